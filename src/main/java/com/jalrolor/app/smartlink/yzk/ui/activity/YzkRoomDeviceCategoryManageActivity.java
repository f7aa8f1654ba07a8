/*
 * Shows the devices of one room as a two-tab grid, keeps that grid in step with device change
 * events, and sends each row's buttons to share, edit, copy, delete and code-transfer screens.
 * onCreate takes the room from the static RoomObject.instance slot and groups the matching devices
 * from ControllerManager into devicesByTab with getDeviceTabType. It then adds tabs, and selecting
 * a tab copies one group into deviceAdapter. deviceChangeEvent and the search task both write to
 * the adapter, so at any moment it holds either a whole tab group or a search result. Code
 * transfer runs from an address dialog, through a save method that sets pendingCodeSource, into
 * transferDeviceCodes, which rewrites key codes with convertRemoteCodes on a worker thread and
 * hands a new device to ICLICKAddDeviceHelper.
 */
package com.jalrolor.app.smartlink.yzk.ui.activity;

import com.jalrolor.app.smartlink.R;

import account.Account;
import account.AccountManager;
import app.common.toast.SmartLinkApplication;
import dialog.DialogHelper;
import app.address.DeviceBase;
import event.DeviceChangeEvent;
import app.ui.holder.ActionViewHolder;
import app.command.ControllerManager;
import app.command.DeviceKeyListBuilder;
import app.command.GatewayRequestHelper;
import app.command.RF433Helper;
import app.command.StudyCodeCodec;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.RoomObject;
import app.device.command2.ProtocolFactory;
import iclick.remote.ICLickRemoteHelper;
import app.pelriro.PelriRoHelper;
import transfer.TransferTarget;
import dialog.AlertDialogBuilder;
import app.util.ApiResponse;
import app.util.BaseAsyncTask;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.PreferenceHelper;
import app.util.RequestHelper;
import app.util.SessionManager;
import app.util.TaskCanceller;
import app.device.edit.ICLICKAddDeviceHelper;
import app.device.edit.KeyLabelUtil;
import app.device.edit.TwoFourGHelper;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseDeviceFragment;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.superbridge.ir.RF2_4GIROutputConfigDialogFragment;
import com.jalrolor.app.smartlink.superbridge.uart.RF2_4GAndModbusAddressInputDialogFragment;
import com.jalrolor.app.smartlink.superpanel.ui.fragment.SuperPanelDetailFragment;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoDetailFragment_v2;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.DataMigrationToPelriRoDialogFragment;
import com.jalrolor.app.smartlink.ui.fragment.BxkEditFragment;
import com.jalrolor.app.smartlink.ui.fragment.BxkViewFragment;
import com.jalrolor.app.smartlink.ui.fragment.ChangeHFWifiDeviceControllerFragment;
import com.jalrolor.app.smartlink.ui.fragment.HFGatewayTestModeFragment;
import com.jalrolor.app.smartlink.ui.fragment.ShareDevicesFragment;
import com.jalrolor.app.smartlink.ui.fragment.SupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.RemoteDeviceShareFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.CloneGatewayDeviceToOtherRoomFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RenameAndRoomFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkControllerPanelContainerFragment;
import com.melritor.app.kit.ui.activity.AbstractHomePageActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.QADKCenterTitleActivity;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button in every row, because each ActionViewHolder gets
 * this activity from setClickListener. onClick then reads the holder back from the pressed view's
 * tag to find the row's device.
 */
public class YzkRoomDeviceCategoryManageActivity extends QADKCenterTitleActivity implements View.OnClickListener {
    private static final String TAG = "YzkRoomDeviceCategoryManageActivity";
    /**
     * Read once in onCreate and not refreshed afterwards; confirmDeleteDevice takes the uid and
     * pwd for its delete request from here.
     */
    private Account accountInfo;
    /**
     * Shows either the whole device group of the selected tab or the filtered result of the last
     * search, so its positions can differ from those in devicesByTab.
     */
    private RecyclerBaseAdapter<DeviceControllerObject> deviceAdapter;
    private QADKRecyclerView deviceRecyclerView;
    private TextView roomNameView;
    /**
     * Every room filter in this class compares a device's getBxkLabel() against this room's
     * getFullName(); buildDeviceTabs and deviceChangeEvent both need it non-null.
     */
    private RoomObject room;
    private TabLayout tabLayout;

    /**
     * Holds the row holder whose button was pressed last, taken from the view tag; it is only read
     * within the same onClick call that sets it.
     */
    private ActionViewHolder selectedViewHolder;
    private View guideLayout;
    private MaterialToolbar toolbar;
    /**
     * Comes from the launching intent and decides which tabs exist: "all", "iCLICK&nuantong",
     * "iCLICK" and "nuantong" are handled, and any other non-empty value adds no tab, so
     * selectedTabType stays -1.
     */
    public String deviceFilter = "all";

    /**
     * Keys are the tab types 1 and 2 returned by getDeviceTabType, matching the tab tags; -1 is
     * never stored. deviceChangeEvent changes these lists in place, and the search task reads them
     * on a background thread.
     */
    private HashMap<Integer, List<DeviceControllerObject>> devicesByTab = new HashMap<>();
    /** 当前页签类型 -1表示未选中任何页签 */
    private int selectedTabType = -1;

    /**
     * At most one search should run; the old task is cancelled before a new one starts, when the
     * query is cleared, and in onDestroy.
     */
    private SearchDevicesTask searchTask;
    /** 沉浸效果 */
    private Boolean fabShown, fabHidden = fabShown = false;
    /**
     * An empty value means the adapter shows a whole tab group; it is set on submit and cleared
     * when the query text becomes empty. deviceChangeEvent checks it to decide whether to keep a
     * filtered list after a gateway deletion.
     */
    private String searchKeyword = "";
    /**
     * A snapshot, taken at creation, of whether ICLickRemoteHelper.getHomeRemotes() has any entry;
     * it is not updated while the screen lives and gates the copy button for devices that need
     * extra payload.
     */
    private boolean hasRemoteCodes = false;
    /**
     * One-shot key source: a save method sets it just before calling transferDeviceCodes, and
     * convertRemoteCodes reads it and nulls it. Targets 2, 4 and 5 call getName() on it, so it
     * must be set for them; target 1 does not use it.
     */
    private TwoFourGHelper.KeyBase pendingCodeSource;
    /**
     * The three dialog fragments below are created lazily on first use and reused afterwards;
     * settings made at creation apply once, while note, default text and listener are set again on
     * every show.
     */
    private RF2_4GIROutputConfigDialogFragment irOutputDialog = null;
    private QADKInputDialogFragment inputDialog = null;
    private RF2_4GAndModbusAddressInputDialogFragment addressUartDialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any early return so that deviceChangeEvent receives updates; onDestroy
        // unregisters, including when the screen finishes at once because no room was set.
        EventBus.getDefault().register(this);
        accountInfo = AccountManager.getInstance().getAccount();
        setContentView(R.layout.themefavor_room_device_category_manage);

        // A missing or empty extra falls back to "all", which gives both tabs with type 1
        // selected.
        deviceFilter = getIntent().getStringExtra("roomDevicesManage:action:showParams");
        if (TextUtils.isEmpty(deviceFilter)) {
            deviceFilter = "all";
        }

        // Each holder gets this activity as its click listener, so every row button ends up in
        // onClick, which looks up the device through the holder's adapter position.
        deviceAdapter = new RecyclerBaseAdapter<DeviceControllerObject>() {
            @Override
            public QADKRecyclerView.BaseViewHolder<DeviceControllerObject> onCreateViewHolder(ViewGroup parent, int viewType) {
                QADKRecyclerView.BaseViewHolder<DeviceControllerObject> holder = new ActionViewHolder(LayoutInflater.from(asContext())
                        .inflate(R.layout.room_device_manage_item, parent, false));
                holder.setClickListener(YzkRoomDeviceCategoryManageActivity.this);
                return holder;
            }
        };
        final CachedAspectRatioImageView backgroundView = (CachedAspectRatioImageView) findViewById(R.id.avator);
        // Clears the image padding after the first layout pass and then removes itself, so it runs
        // only once per screen.
        backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                backgroundView.setPadding(0, 0, 0, 0);
                backgroundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        roomNameView = (TextView) findViewById(R.id.name);
        deviceRecyclerView = (QADKRecyclerView) findViewById(R.id.listView);
        deviceRecyclerView.initGridLayout(1, 2, -1, 10, 10, -1);
        deviceRecyclerView.setAdapter(deviceAdapter);
        // The launching screen must fill the shared static slot first; if it is empty the screen
        // finishes and returns before anything reads room.
        room = RoomObject.instance;

        if (room == null) {
            DebugLog.logError(TAG, "onCreate roomObject == null, getActivity().finish()");
            asAppCompatActivity().finish();
            return;
        }
        roomNameView.setText(room.getDisplayName());
        // A resource icon wins when iconResId is not -1; otherwise a non-empty URL icon is loaded
        // with a bundled bitmap passed along as the second argument; with neither, the layout's
        // own image stays.
        if (room.iconResId != -1) {
            backgroundView.setImageResource(room.iconResId);
        } else if (!TextUtils.isEmpty(room.icon)) {
            Bitmap toolbarBg = BitmapFactory.decodeResource(getResources(), R.drawable.yzk_yzk_room_device_category_manage_image_03a2);
            backgroundView.setImageUrl(room.icon, toolbarBg);
        }
        // Must run before any tab is added: adding a tab as selected fires onTabSelected, which
        // looks up devicesByTab, so the groups have to exist by then.
        buildDeviceTabs();
        /** 页签 */
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Attached before the tabs are added so that the initial selection made by addTab also
        // reaches this listener.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab g_) {

            }
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the tab type 1 or 2; it becomes the key into devicesByTab and decides
                // which add flow openAddDevice opens.
                selectedTabType = (int) tab.getTag();
                DebugLog.debugPrint(TAG, "onTabSelected " + selectedTabType);
                // The group is looked up now and captured; after 200 ms the layout animation is
                // scheduled, the adapter gets the group and invalidateOptionsMenu runs
                // onPrepareOptionsMenu again. Switching tabs replaces any search result, but
                // searchKeyword is left as it was.
                final List<DeviceControllerObject> list = devicesByTab.get(selectedTabType);
                SmartLinkApplication.current().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deviceRecyclerView.scheduleLayoutAnimation();
                        deviceAdapter.replaceItems(list);
                        asAppCompatActivity().invalidateOptionsMenu();
                    }
                }, 200);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
        });
        // "all" and "iCLICK&nuantong" both show the two tabs with type 1 selected; "iCLICK" makes
        // the same selection but hides the tab strip; "nuantong" selects type 2 and hides the
        // strip, so each single-type mode shows one group only.
        if (deviceFilter.equals("all")) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(R.string.yzk_yzk_room_device_category_manage_text_058d);
            tab.setTag(1);
            tabLayout.addTab(tab, true);

            tab = tabLayout.newTab();
            tab.setText(R.string.yzk_yzk_room_device_category_manage_text_0967);
            tab.setTag(2);
            tabLayout.addTab(tab);
        } else if (deviceFilter.equals("iCLICK&nuantong")) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(R.string.yzk_yzk_room_device_category_manage_text_058d);
            tab.setTag(1);
            tabLayout.addTab(tab, true);

            tab = tabLayout.newTab();
            tab.setText(R.string.yzk_yzk_room_device_category_manage_text_0967);
            tab.setTag(2);
            tabLayout.addTab(tab);
        } else if (deviceFilter.equals("iCLICK")) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(R.string.yzk_yzk_room_device_category_manage_text_058d);
            tab.setTag(1);
            tabLayout.addTab(tab, true);

            tab = tabLayout.newTab();
            tab.setText(R.string.yzk_yzk_room_device_category_manage_text_0967);
            tab.setTag(2);
            tabLayout.addTab(tab);

            tabLayout.setVisibility(View.GONE);

        } else if (deviceFilter.equals("nuantong")) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(R.string.yzk_yzk_room_device_category_manage_text_058d);
            tab.setTag(1);
            // The first tab is added unselected and the second as selected, so type 2 is the only
            // selection that onTabSelected sees for this filter.
            tabLayout.addTab(tab, false);

            tab = tabLayout.newTab();
            tab.setText(R.string.yzk_yzk_room_device_category_manage_text_0967);
            tab.setTag(2);
            tabLayout.addTab(tab, true);

            tabLayout.setVisibility(View.GONE);
        }

        // May be null; onFirstResume checks for that before hiding it or offering the guide.
        guideLayout = findViewById(R.id.action_guide_layout);

        toolbar = (MaterialToolbar) findViewById(R.id.toolBar);
        // The toolbar is optional in the layout; when present it becomes the action bar that
        // carries the options menu built in onCreateOptionsMenu.
        if (toolbar != null) {
            // 设置 Toolbar 为 Activity 的 Actionbar
            setSupportActionBar(toolbar);
            // 设置导航栏图标点击事件
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Only the click listener is guarded by this null check; the scroll listener below calls
        // hide() and show() on the same fab reference.
        if (fab != null) {
            fab.setOnClickListener(this::onFabClick);
        }
        // Resetting both flags means the first scroll in either direction acts on the button.
        fabShown = fabHidden = false;
        deviceRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //滑动时候回调该方法，dx，dy分别表示屏幕在水平和竖直方向滑动的位移，dy>0说明内容向上滑动，dx>0说明内容向左滑动
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy greater than 0 means the content moves up, which hides the button; dy less
                // than 0 shows it; dy of 0 changes nothing.
                if (dy > 0) {
                    if (!fabHidden) {
                        fabHidden = true;
                        fabShown = false;
                        fab.hide();
                    }
                } else if (dy < 0) {
                    if (!fabShown) {
                        fabShown = true;
                        fabHidden = false;
                        fab.show();
                    }
                }
            }

        });
        // Taken once here; remotes added later while this screen is open are not seen by the copy
        // button.
        hasRemoteCodes = ICLickRemoteHelper.getHomeRemotes().size() > 0 ? true : false;

    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();

        // The guide always starts hidden; it is only offered when the selected tab position is 0
        // or 1, so with no tab selected (position -1) the method returns here.
        if (guideLayout != null) {
            guideLayout.setVisibility(View.GONE);
            if (tabLayout.getSelectedTabPosition() != 0 && tabLayout.getSelectedTabPosition() != 1){
                return;
            }
            // The preference defaults to true. "Don't remind again" writes false with apply(), so
            // the guide is not offered on later screens; the confirm button only hides it for now.
            if (PreferenceHelper.getInstance().defaultPrefs.getBoolean("key_show_iclick_remote_action_guide_v6", true)) {
                View.OnClickListener clickListener = new View.OnClickListener() {
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.menu_dont_remind_agian:
                                PreferenceHelper.getInstance().defaultPrefs.edit().putBoolean("key_show_iclick_remote_action_guide_v6", false).apply();
                                guideLayout.setVisibility(View.GONE);
                                break;
                            case R.id.button_confirm:
                                guideLayout.setVisibility(View.GONE);
                                break;
                        }

                    }
                };
                guideLayout.findViewById(R.id.button_confirm).setOnClickListener(clickListener);
                guideLayout.findViewById(R.id.menu_dont_remind_agian).setOnClickListener(clickListener);

                // Tries the group stored under key 0 and falls back to key 1; the guide appears
                // 500 ms later only when one of them holds at least one device.
                List<DeviceControllerObject> list = devicesByTab.get(0);
                if (list == null || list.size() == 0) {
                    list = devicesByTab.get(1);
                }
                if (list != null && list.size() > 0) {
                    DebugLog.debugPrint(TAG, "onFirstResume iclick_remote_action_guide_layout show");
                    SmartLinkApplication.current().postDelayed(new Runnable() {
                        public void run() {
                            guideLayout.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            }
        }

    }

    /**
     * Returns -1 for devices in special mode six, which are left out of every tab, 1 for devices
     * that need extra payload, and 2 for all others; the special-mode check comes first, so such a
     * device gets -1 even if it also needs extra payload.
     */
    protected int getDeviceTabType(DeviceControllerObject deviceControllerObject) {
        if (StudyCodeCodec.isSpecialModeSix(deviceControllerObject)) {
            return -1;
        }
        if (StudyCodeCodec.needsExtraPayload(deviceControllerObject)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Runs on the main thread, as set by the annotation, so it can touch devicesByTab and the
     * adapter directly. A device already present in a tab is updated or removed in place; an
     * unknown device is only considered as a new addition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        DeviceControllerObject existingTabDevice = null;


        // Only the update, add, delete and delete-default event ids are handled, and only when the
        // event data is a DeviceControllerObject; everything else is ignored.
        if (event.eventId == R.id.model_update_device_controller || event.eventId == R.id.model_add_device_controller
                || event.eventId == R.id.model_delete_device_controller || event.eventId == R.id.model_delete_default_device_controller) {

            if (event.data instanceof DeviceControllerObject) {
                DeviceControllerObject deviceControllerObject = (DeviceControllerObject) event.data;


                // Linear search over every tab group for a device with the same id; it stops at
                // the first match, leaving tabKey on that group and position on its index. Without
                // a match tabKey ends on the last key visited and is overwritten later.
                Iterator<Integer> keys = devicesByTab.keySet().iterator();
                int i = 0;
                int tabKey = -1;
                List<DeviceControllerObject> tabDevices = null;
                int position = -1;
                while (keys.hasNext()) {
                    tabKey = keys.next();
                    tabDevices = devicesByTab.get(tabKey);
                    i = 0;
                    for (DeviceControllerObject d : tabDevices) {
                        if (d.id == deviceControllerObject.id) {
                            existingTabDevice = d;
                            position = i;
                            break;
                        }
                        i ++;
                    }
                    if (existingTabDevice != null) {
                        break;
                    }
                }



                if (existingTabDevice != null) {
                    tabDevices = devicesByTab.get(tabKey);
                    if (event.eventId == R.id.model_update_device_controller || event.eventId == R.id.model_add_device_controller) {
                        DebugLog.debugPrint(TAG, "deviceChangeEvent model_add_device_controller "
                                + " model_update_device_controller existed device#" + deviceControllerObject.getDisplayName());
                        // The adapter index is searched separately because the adapter may hold a
                        // search result whose order differs from the tab list; when no match
                        // exists, i ends equal to the item count, which is why each use is guarded
                        // by adapterDevice.
                        i = 0;
                        DeviceControllerObject adapterDevice = null;
                        for (DeviceControllerObject d : deviceAdapter.getItems()) {
                            if (d.id == deviceControllerObject.id) {
                                adapterDevice = d;
                                break;
                            }
                            i ++;
                        }
                        // Same label as before: the new object replaces the old one at the same
                        // position in the tab and, when that tab is shown, in the adapter. A
                        // changed label means the device no longer carries this room's label, so
                        // it is removed from both instead.
                        if (deviceControllerObject.getBxkLabel().equals(existingTabDevice.getBxkLabel())) {
                            tabDevices.set(position, deviceControllerObject);
                            DebugLog.debugPrint(TAG, "deviceChangeEvent model_add_device_controller "
                                    + " model_update_device_controller set tabDevices#position " + position);
                            if (tabKey == selectedTabType) {
                                if (adapterDevice != null) {
                                    DebugLog.debugPrint(TAG, "deviceChangeEvent model_add_device_controller " +
                                            " model_update_device_controller update devicesAdapter#position " + i);
                                    deviceAdapter.replaceItem(i, deviceControllerObject);
                                }
                            }
                        } else {
                            DebugLog.debugPrint(TAG, "deviceChangeEvent model_add_device_controller "
                                    + " model_update_device_controller remove tabDevices#position " + position);
                            tabDevices.remove(position);
                            if (tabKey == selectedTabType) {
                                if (adapterDevice != null) {
                                    DebugLog.debugPrint(TAG, "deviceChangeEvent model_add_device_controller model_update_device_controller " +
                                            "remove devicesAdapter#position " + i);
                                    deviceAdapter.removeItem(i);
                                }
                            }
                        }

                    } else if (event.eventId == R.id.model_delete_device_controller || event.eventId == R.id.model_delete_default_device_controller) {
                        // Deleting a device whose deviceType is "3" removes every device in the
                        // found tab that shares its mac, itself included; for example a type-3
                        // device and two others with the same mac all leave the group.
                        if (deviceControllerObject.deviceType.equals("3")) {
                            DebugLog.debugPrint(TAG, "deviceChangeEvent model_delete_device_controller " +
                                    "model_delete_default_device_controller delete a gateway, clear nuantongDevices");

                            if (tabDevices != null && tabDevices.size() > 0) {
                                Iterator<DeviceControllerObject> iterator = tabDevices.iterator();
                                while (iterator.hasNext()) {
                                    DeviceControllerObject d = iterator.next();

                                    if (d.mac.equals(deviceControllerObject.mac)) {
                                        iterator.remove();
                                    }
                                }
                            }
                            // When that tab is shown and no search is active, the adapter gets the
                            // whole trimmed group. With a search active, the adapter's own items
                            // are filtered by the same mac and fed back, so the filtered view is
                            // kept.
                            if (selectedTabType == tabKey) {
                                DebugLog.debugPrint(TAG, "deviceChangeEvent model_delete_device_controller " +
                                        "model_delete_default_device_controller delete a gateway, 当前TAB选中，重新设置devicesAdapter数据源");

                                if (searchKeyword.isEmpty()) {
                                    deviceAdapter.replaceItems(tabDevices);
                                } else {
                                    tabDevices = deviceAdapter.getItems();
                                    Iterator<DeviceControllerObject> iterator = tabDevices.iterator();
                                    while (iterator.hasNext()) {
                                        DeviceControllerObject d = iterator.next();

                                        if (d.mac.equals(deviceControllerObject.mac)) {
                                            iterator.remove();
                                        }
                                    }
                                    deviceAdapter.replaceItems(tabDevices);
                                }
                            }
                            // Returns so the single-item removal below does not run for type-3
                            // deletions.
                            return;
                        }

                        DebugLog.debugPrint(TAG, "deviceChangeEvent model_delete_device_controller " +
                                "model_delete_default_device_controller delete existed device#" + existingTabDevice.getDisplayName());
                        DebugLog.debugPrint(TAG, "deviceChangeEvent model_delete_device_controller " +
                                "model_delete_default_device_controller remove tabDevices#position " + position);
                        // An ordinary delete removes the device from its tab by position, then
                        // from the adapter by its own index when that tab is the one shown.
                        tabDevices.remove(position);
                        if (tabKey == selectedTabType) {
                            i = 0;
                            DeviceControllerObject adapterDevice = null;
                            for (DeviceControllerObject d : deviceAdapter.getItems()) {
                                if (d.id == deviceControllerObject.id) {
                                    adapterDevice = d;
                                    break;
                                }
                                i ++;
                            }
                            if (adapterDevice != null) {
                                DebugLog.debugPrint(TAG, "deviceChangeEvent model_delete_device_controller " +
                                        "model_delete_default_device_controller remove devicesAdapter#position " + i);
                                deviceAdapter.removeItem(i);
                            }
                        }
                    }
                    // Every event for a known device ends here, so a device already in a tab never
                    // reaches the add path below.
                    return;
                }

                // 以下视为新添加设备
                if (event.eventId != R.id.model_add_device_controller && event.eventId != R.id.model_update_device_controller) {
                    return;
                }

                // Devices labelled for another room are skipped; an update that gives a device
                // this room's label is added here as a new entry.
                if (!deviceControllerObject.getBxkLabel().equals(room.getFullName())) {
                    //其他房间的设备先不添加
                    DebugLog.debugPrint(TAG, "deviceChangeEvent model_add_device_controller " +
                            "model_update_device_controller 忽略，非当前房间 " + room.getFullName()
                            + "" + deviceControllerObject.getDisplayName());
                    return;
                }

                DebugLog.debugPrint(TAG, "deviceChangeEvent add a device, model_add_device_controller " +
                        "model_update_device_controller " + deviceControllerObject.getDisplayName());

                // A tab type of -1 leaves the device out. Otherwise its group is created with
                // capacity 100 if missing, the device is appended and the group sorted, and the
                // adapter receives the whole group only when that tab is shown, which replaces any
                // current search result.
                tabKey = getDeviceTabType(deviceControllerObject);

                if (tabKey != -1) {
                    tabDevices = devicesByTab.get(tabKey);
                    if (tabDevices == null) {
                        tabDevices = new ArrayList<>(100);
                        devicesByTab.put(tabKey, tabDevices);
                    }
                    tabDevices.add(deviceControllerObject);
                    ControllerManager.sortDevices(tabDevices);
                    //只有在当前TAB的时候才需要进行UI显示处理
                    if (selectedTabType == tabKey) {
                        deviceAdapter.replaceItems(tabDevices);
                    }
                }

            }
        }
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }


    private void onFabClick(View view) {
        openAddDevice();
    }

    private void openAddDevice() {
        // Needs an account; without one a message is shown and nothing opens.
        if (!AccountManager.getInstance().hasAccount(null)) {
            DialogHelper.showMessage(asAppCompatActivity(), getString(R.string.yzk_yzk_room_device_category_manage_message_0533));
            return;
        }

        // Puts this screen's room back into the shared static slot before the next screen starts.
        RoomObject.instance = room;
        // Tab 2 opens the supported smart-device chooser, tab 1 opens a fragment host with the
        // iCLICK device chooser and an add title, and type 0 calls goToOneKeyZuhe with a null list
        // and mode 0; with type -1 nothing opens.
        if (selectedTabType == 2) {
            Bundle args = new Bundle();
            SupportedSmartDeviceControllerChooseFragment.launch(asContext(), args);
        } else if (selectedTabType == 1) {
            //提供选择设备的UI
            Bundle args = new Bundle();
            args.putString("Intents:extra_title", getString(R.string.title_add_device));
            args.putString("extra_className", iCLICKChooseDeviceFragment.class.getName());
            FragmentHostActivity.launch(asAppCompatActivity(), args);

        } else if (selectedTabType == 0) {
            ICLICKAddDeviceHelper.goToOneKeyZuhe(asAppCompatActivity(), null, 0, room.getFullName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // String resource ids double as menu item ids and titles, which is why
        // onOptionsItemSelected compares getItemId() against R.string values. The order values 0
        // to 3 fix the item order.
        MenuItem menuItem = menu.add(0, R.string.yzk_yzk_room_device_category_manage_menu_0975, 0, R.string.yzk_yzk_room_device_category_manage_menu_0975);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem = menu.add(0, R.string.menu_search, 1, R.string.menu_search);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The search item gets a custom SearchView as its action view, so the search happens
        // inside the toolbar.
        setupSearchView(menuItem);
        menuItem = menu.add(0, R.string.yzk_yzk_room_device_category_manage_menu_0728, 2, R.string.yzk_yzk_room_device_category_manage_menu_0728);
        menuItem.setIcon(R.drawable.yzk_yzk_room_device_category_manage_image_01a9);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem = menu.add(0, R.string.menu_add, 3, R.string.menu_add);
        menuItem.setIcon(R.drawable.ic_add_black_24dp);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /** 搜索菜单*/
    private void setupSearchView(MenuItem menuItem) {
        // Inflating through a ContextThemeWrapper applies the SearchView overlay style to the
        // inflated view; the view starts iconified and, if the icon view with this id exists, its
        // drawable is cleared.
        SearchView searchView = (SearchView) LayoutInflater.from(new ContextThemeWrapper(asContext(), R.style.ThemeOverlay_app_SearchView)).inflate(R.layout.menu_search_view, null);
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(true);
        ImageView searchIcon = (ImageView)searchView.findViewById(R.id.yzk_yzk_room_device_category_manage_id_0847);
        if (searchIcon != null) {
            searchIcon.setImageDrawable(null);
        }
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an empty query is handled here, so typing alone does not filter; clearing
                // the text cancels any search, clears the keyword and puts the whole group of the
                // selected tab back.
                if (newText.isEmpty()) {
                    searchKeyword = "";
                    DebugLog.debugPrint(TAG, "SearchView onQueryTextChange newText.isEmpty()");

                    TaskCanceller.cancelIfRunning(searchTask);

                    // If the selected tab has no group, for example when no tab exists, null is
                    // what gets passed to replaceItems.
                    List<DeviceControllerObject> tabDevices = devicesByTab.get(selectedTabType);
                    deviceAdapter.replaceItems(tabDevices);
                    deviceAdapter.updateEmptyView();
                }
                return true;
            }


            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is trimmed first, so a query of only spaces sets the keyword to "" and
                // starts no search, leaving the adapter unchanged.
                searchKeyword = query.trim();
                DebugLog.debugPrint(TAG, "SearchView onQueryTextSubmit " + searchKeyword);
                if (!searchKeyword.isEmpty()) {
                    searchDevices(searchKeyword);
                }

                return true;
            }
        });
        menuItem.setActionView(searchView);
    }

    /**
     * Starts a search only when the selected tab holds at least one device, cancelling the one
     * before; with an empty tab the adapter is left as it is.
     */
    private void searchDevices(String keyword) {
        List<DeviceControllerObject> tabDevices = devicesByTab.get(selectedTabType);
        if (tabDevices != null && tabDevices.size() > 0) {
            TaskCanceller.cancelIfRunning(searchTask);

            searchTask = new SearchDevicesTask();
            searchTask.execute(keyword);
        }
    }

    /**
     * Filters the selected tab's devices off the main thread and puts the result into the adapter
     * in onPostExecute.
     */
    private class SearchDevicesTask extends BaseAsyncTask<String, Void, List<DeviceControllerObject>> {

        @Override
        protected List<DeviceControllerObject> doInBackground(String... params) {
            // devicesByTab and selectedTabType are read when the task runs, not when it was
            // started, so a tab switch in between filters the new tab.
            String keyword = params[0];
            List<DeviceControllerObject> tabDevices = devicesByTab.get(selectedTabType);
            List<DeviceControllerObject> result = null;
            if (tabDevices != null) {
                result = new ArrayList<DeviceControllerObject>(tabDevices.size());
                for (DeviceControllerObject deviceControllerObject : tabDevices){
                    // Case-insensitive substring match on getAliasOrName(); for example the
                    // keyword "LAMP" matches an alias "Desk lamp". Order follows the tab group.
                    if (deviceControllerObject.getAliasOrName().toLowerCase().contains(keyword.toLowerCase())) {
                        result.add(deviceControllerObject);
                    }
                }
                return result;
            }
            // Reached only when the selected tab has no group, so the result passed on is null.
            return result;
        }

        @Override
        protected void onPostExecute(List<DeviceControllerObject> result) {
            super.onPostExecute(result);

            // Runs on the main thread; the adapter then shows only the matches, and
            // updateEmptyView refreshes the empty state for a result with no items.
            deviceAdapter.replaceItems(result);
            deviceAdapter.updateEmptyView();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the event handler, clears the shared static room so later screens do not see
        // this one, and cancels any running search.
        EventBus.getDefault().unregister(this);
        RoomObject.instance = null;
        TaskCanceller.cancelIfRunning(searchTask);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item leads to the same flow as the floating button.
        if (item.getItemId() == R.string.menu_add) {
            openAddDevice();
            return true;
        } else if (item.getItemId() == R.string.yzk_yzk_room_device_category_manage_menu_0975) {
            // Both choices call goToOneKeyZuhe with the tab 1 group, mode 1 for the positive
            // button and mode 2 for the negative one; a false return shows a tip with a message
            // that differs per mode.
            androidx.appcompat.app.AlertDialog.Builder builder =  new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setMessage(R.string.yzk_yzk_room_device_category_manage_text_0885)
                    .setTitle(R.string.title_one_key_optimize_for_add_device)
                    .setPositiveButton(R.string.yzk_yzk_room_device_category_manage_text_06b3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean ok = ICLICKAddDeviceHelper.goToOneKeyZuhe(asAppCompatActivity(), devicesByTab.get(1), 1, room.getFullName());
                            if (!ok) {
                                SmartLinkApplication.current().showTipDialog(asAppCompatActivity(), getString(R.string.yzk_yzk_room_device_category_manage_text_0964));
                            }
                        }
                    })
                    .setNegativeButton(R.string.yzk_yzk_room_device_category_manage_text_02a5, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean ok = ICLICKAddDeviceHelper.goToOneKeyZuhe(asAppCompatActivity(), devicesByTab.get(1), 2, room.getFullName());
                            if (!ok) {
                                SmartLinkApplication.current().showTipDialog(asAppCompatActivity(), getString(R.string.yzk_yzk_room_device_category_manage_text_0963));
                            }
                        }
                    })

                    .setNeutralButton(android.R.string.cancel, null);
            builder.show();
            return true;
        } else if (item.getItemId() == R.string.yzk_yzk_room_device_category_manage_menu_0728) {
            // The third item opens the home page with null arguments.
            AbstractHomePageActivity.launch(asContext(), null, null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the first item each time the menu is prepared, which includes every tab switch
        // because onTabSelected calls invalidateOptionsMenu.
        MenuItem menuItem = menu.findItem(R.string.yzk_yzk_room_device_category_manage_menu_0975);
        menuItem.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }


    private void buildDeviceTabs() {

        // Cleared first so the grouping is always rebuilt from scratch.
        devicesByTab.clear();
        /** 重新组建LIST*/
        List<DeviceControllerObject> list = ControllerManager.getInstance().getAllDevicesCopy();
        // Works on the list returned by getAllDevicesCopy(); devices keep that list's order here,
        // unlike deviceChangeEvent, which sorts a group after each insert.
        for (DeviceControllerObject deviceControllerObject : list) {

            // Only devices whose label equals this room's full name take part.
            if (!deviceControllerObject.getBxkLabel().equals(room.getFullName())) {

                continue;

            }

            // Special mode six devices are skipped here, and getDeviceTabType would also return -1
            // for them, so they reach no group.
            if (StudyCodeCodec.isSpecialModeSix(deviceControllerObject)) {

                continue;

            }

            int k = getDeviceTabType(deviceControllerObject);

            if (k != -1) {

                List<DeviceControllerObject> tabDevices = devicesByTab.get(k);

                if (tabDevices == null) {

                    // Each group starts with capacity 100 and is stored under its tab type the
                    // first time a device of that type appears.
                    tabDevices = new ArrayList<DeviceControllerObject>(100);

                    devicesByTab.put(k, tabDevices);

                }

                tabDevices.add(deviceControllerObject);

            }

        }
    }

    /**
     * The three entries map in order to the items of the array resource and run the same actions
     * as the popup's change-gateway, engineering-mode and clone-to-room items.
     */
    private void showDeviceActionMenu( final DeviceControllerObject deviceControllerObject) {
        new androidx.appcompat.app.AlertDialog.Builder(asAppCompatActivity())
                .setItems(R.array.yzk_yzk_room_device_category_manage_items_0057, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Protocol 64 opens the migration dialog with the device JSON; any
                                // other protocol opens the gateway change screen.
                                if (deviceControllerObject.protocol == 64) {
                                    //把遥控器数据转移到超级中继器处理
                                    DataMigrationToPelriRoDialogFragment fragment = new DataMigrationToPelriRoDialogFragment();
                                    Bundle args = new Bundle();
                                    args.putString("Intents:extra_json_query", deviceControllerObject.json);
                                    fragment.setArguments(args);
                                    fragment.show2(getSupportFragmentManager(), TAG + ":DataMigrationToPelriRoDialogFragment");
                                } else {
                                    ChangeHFWifiDeviceControllerFragment.launch(asAppCompatActivity(), deviceControllerObject, null);
                                }
                                break;
                            case 1:
                                //出厂测试模式
                                if (PelriRoHelper.isPelriRo(deviceControllerObject) && !PelriRoHelper.hasActiveState(deviceControllerObject)) {
                                    SmartLinkApplication.current().showToast(asContext(), R.string.ble_device_not_ready);
                                    return;
                                }
                                DialogHelper.showConfirm(asAppCompatActivity(), getString(R.string.yzk_yzk_room_device_category_manage_confirm_0292), new DialogHelper.DialogCallback() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        super.onConfirm(dialog);
                                        // The admin check happens after the user confirms;
                                        // non-admin users get a message instead of the test mode
                                        // screen.
                                        if (SessionManager.getInstance().isAdmin()) {
                                            HFGatewayTestModeFragment.launch(asAppCompatActivity(), deviceControllerObject, null);
                                        } else {
                                            DialogHelper.showMessage(asAppCompatActivity(), getString(R.string.yzk_yzk_room_device_category_manage_message_04d3));
                                        }
                                    }
                                });
                                break;
                            case 2:
                                //把设备复制转移到其他房间
                                CloneGatewayDeviceToOtherRoomFragment fragment = new CloneGatewayDeviceToOtherRoomFragment();
                                Bundle args = new Bundle();
                                args.putString("Intents:extra_json_query", deviceControllerObject.json);
                                fragment.setArguments(args);
                                fragment.show2(getSupportFragmentManager(), TAG + ":CloneGatewayDeviceToOtherRoomFragment");
                                break;
                        }
                    }
                }).show();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.button_share) {

            // Sharing needs an account; without one a message is shown.
            if (AccountManager.getInstance().hasAccount(null)) {

                selectedViewHolder = (ActionViewHolder) v.getTag();

                Bundle args = new Bundle();

                final DeviceControllerObject deviceObject = deviceAdapter.getItem(selectedViewHolder.getAdapterPosition());

                // Devices that need extra payload are shared alone by id through
                // RemoteDeviceShareFragment; others pass their JSON to ShareDevicesFragment. Both
                // use the same share type extra and the device's alias or name as title.
                if (StudyCodeCodec.needsExtraPayload(deviceObject)) {

                    //只共享这个遥控器
                    args.putLong("Intents:extra_SID", deviceObject.id);

                    args.putString("extra_className", RemoteDeviceShareFragment.class.getName());

                    args.putString("Intents:extra_title", deviceObject.getAliasOrName());

                    args.putInt("Intents:extra_type", R.id.model_share_remoter_device);

                    FragmentHostActivity.launch(asAppCompatActivity(), args);

                } else {

                    args.putString("Intents:extra_json_query", deviceObject.json);

                    args.putString("extra_className", ShareDevicesFragment.class.getName());

                    args.putString("Intents:extra_title", deviceObject.getAliasOrName());

                    args.putInt("Intents:extra_type", R.id.model_share_remoter_device);

                    FragmentHostActivity.launch(asAppCompatActivity(), args);

                }

            } else {

                DialogHelper.showMessage(asAppCompatActivity(), getString(R.string.yzk_yzk_room_device_category_manage_message_0536));

            }

        } else if (v.getId() == R.id.button_more) {

            selectedViewHolder = (ActionViewHolder) v.getTag();

            // The device is fixed when the popup opens, so the menu actions below act on that
            // device.
            final DeviceControllerObject deviceControllerObject = deviceAdapter.getItem(selectedViewHolder.getAdapterPosition());

            PopupMenu popup = new PopupMenu(this, v);

            PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Menu ids decide the action; every branch returns true, marking the click as
                    // handled.
                    final int i = item.getItemId();

                    if (i == R.id.button_share) {

                        if (AccountManager.getInstance().hasAccount(null)) {

                            Bundle args = new Bundle();

                            if (StudyCodeCodec.needsExtraPayload(deviceControllerObject)) {

                                //只共享这个遥控器
                                args.putLong("Intents:extra_SID", deviceControllerObject.id);

                                args.putString("extra_className", RemoteDeviceShareFragment.class.getName());

                                args.putString("Intents:extra_title", deviceControllerObject.getAliasOrName());

                                args.putInt("Intents:extra_type", R.id.model_share_remoter_device);

                                FragmentHostActivity.launch(asAppCompatActivity(), args);

                            } else {

                                args.putString("Intents:extra_json_query", deviceControllerObject.json);

                                args.putString("extra_className", ShareDevicesFragment.class.getName());

                                args.putString("Intents:extra_title", deviceControllerObject.getAliasOrName());

                                args.putInt("Intents:extra_type", R.id.model_share_remoter_device);

                                FragmentHostActivity.launch(asAppCompatActivity(), args);

                            }

                        } else {

                            DialogHelper.showMessage(asAppCompatActivity(), getString(R.string.yzk_yzk_room_device_category_manage_message_0536));

                        }

                    } else if (i == R.id.menu_edit) {

                        Bundle args = new Bundle();

                        args.putString("Intents:extra_json_query", deviceControllerObject.json);

                        args.putString("Intents:extra_title", deviceControllerObject.getAliasOrName());

                        RenameAndRoomFragment fragment = new RenameAndRoomFragment();

                        fragment.setArguments(args);

                        fragment.show2(getSupportFragmentManager(), TAG + ":RenameAndRoomFragment");

                    } else if (i == R.id.button_clone_iclick_device) {

                        // Starts a labelled iCLICK add for a clone of this device.
                        ICLICKAddDeviceHelper.addDeviceWithLabel(asContext(), null, deviceControllerObject);

                    } else if (i == R.id.button_ir_2_rf433) {

                        // The RF433 item goes through a confirm dialog into transferDeviceCodes
                        // with target 1.
                        confirmSendIrCodes(deviceControllerObject);

                    } else if (i == R.id.button_ir_2_2_4g) {

                        // The 2.4G IR item asks for confirmation and then an address with an
                        // optional label; it ends in target 2.
                        confirmIrOutput(deviceControllerObject);

                    } else if (i == R.id.button_modify_2_4g_and_uart) {
                        // The 2.4G/UART item asks for an address and UART text; it ends in target
                        // 4, which rewrites existing UART keys.
                        showAddressUartDialog(deviceControllerObject);

                    }else if (i == R.id.button_ble_2_2_4g) {
                        // The BLE item asks for an 8-character address; it ends in target 5.
                        show24GAddressDialog(deviceControllerObject);

                    } else if (i == R.id.button_change_gateway_device) {

                        if (deviceControllerObject.protocol == 64) {
                            //把遥控器数据转移到超级中继器处理
                            DataMigrationToPelriRoDialogFragment fragment = new DataMigrationToPelriRoDialogFragment();
                            Bundle args = new Bundle();
                            args.putString("Intents:extra_json_query", deviceControllerObject.json);
                            fragment.setArguments(args);
                            fragment.show2(getSupportFragmentManager(), TAG + ":DataMigrationToPelriRoDialogFragment");
                        } else {

                            ChangeHFWifiDeviceControllerFragment.launch(asAppCompatActivity(), deviceControllerObject, null);

                        }
                    } else if (i == R.id.button_enter_engineering_mode) {
                        // Returns true so the popup treats the click as handled even though only a
                        // toast is shown.
                        if (PelriRoHelper.isPelriRo(deviceControllerObject) && !PelriRoHelper.hasActiveState(deviceControllerObject)) {
                            SmartLinkApplication.current().showToast(asContext(), R.string.ble_device_not_ready);
                            return true;
                        }
                        DialogHelper.showConfirm(asAppCompatActivity(), getString(R.string.yzk_yzk_room_device_category_manage_confirm_0292), new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                super.onConfirm(dialog);
                                if (SessionManager.getInstance().isAdmin()) {
                                    HFGatewayTestModeFragment.launch(asAppCompatActivity(), deviceControllerObject, null);
                                } else {
                                    DialogHelper.showMessage(asAppCompatActivity(), getString(R.string.yzk_yzk_room_device_category_manage_message_04d3));
                                }
                            }
                        });

                    } else if (i == R.id.button_clone_device_to_another_room) {

                        CloneGatewayDeviceToOtherRoomFragment fragment = new CloneGatewayDeviceToOtherRoomFragment();

                        Bundle args = new Bundle();

                        args.putString("Intents:extra_json_query", deviceControllerObject.json);

                        fragment.setArguments(args);

                        fragment.show2(getSupportFragmentManager(), TAG + ":CloneGatewayDeviceToOtherRoomFragment");

                    }

                    return true;
                }
            };

            PopupMenu.OnDismissListener dismissListener = new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {

                }
            };

            // Extra-payload devices get the first menu resource; other devices get the second when
            // isTypeThree() holds and the third otherwise.
            if (StudyCodeCodec.needsExtraPayload(deviceControllerObject)) {

                popup.getMenuInflater().inflate(R.menu.yzk_yzk_room_device_category_manage_menu_0003, popup.getMenu());

            } else {
                if (deviceControllerObject.isTypeThree()) {
                    popup.getMenuInflater().inflate(R.menu.yzk_yzk_room_device_category_manage_menu_0002, popup.getMenu());
                } else {
                    popup.getMenuInflater().inflate(R.menu.yzk_yzk_room_device_category_manage_menu_0001, popup.getMenu());
                }

            }

            popup.setOnMenuItemClickListener(menuItemClickListener);

            popup.setOnDismissListener(dismissListener);

            popup.show();

        } else if (v.getId() == R.id.button_bxk) {

            // Protocol 0x38 opens the view with false as the last argument; every other protocol
            // passes true.
            final int pos = ((ActionViewHolder) v.getTag()).getAdapterPosition();

            DeviceControllerObject deviceObject = deviceAdapter.getItem(pos);

            if(deviceObject.protocol == 0x38){

                BxkViewFragment.launchWithDeleteOption(asContext(), deviceObject, null, false);
            }else{

                BxkViewFragment.launchWithDeleteOption(asContext(), deviceObject, null, true);
            }



        } else if (v.getId() == R.id.button_copy) {

            selectedViewHolder = (ActionViewHolder) v.getTag();
            int pos = selectedViewHolder.getAdapterPosition();
            DeviceControllerObject deviceObject = deviceAdapter.getItem(pos);
            if (StudyCodeCodec.needsExtraPayload(deviceObject)) {

                // A current PelriRo device takes priority: the sync dialog activity gets both that
                // device's JSON and this device's JSON, and nothing else runs.
                if (PelriRoHelper.currentDevice != null) {
                    //转移到超级中继器
                    Bundle args = new Bundle();
                    args.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_device_info);
                    args.putString("extra_super_repeater_json_string", PelriRoHelper.currentDevice.json);
                    args.putString("Intents:extra_json_query", deviceObject.json);
                    SyncDataToPelriRoDialogActivity.launch(asAppCompatActivity(), args);
                    return;
                }

                // Without home remotes, taken from the snapshot in onCreate, only a toast is
                // shown.
                if (!hasRemoteCodes) {
                    SmartLinkApplication.current().showToastResource(R.string.yzk_yzk_room_device_category_manage_toast_05b3);
                    return;
                }
                // Both branches launch the copy screen with the same arguments, the device JSON
                // and a flag asking for a confirm dialog.
                if (ICLickRemoteHelper.currentRemote != null) {
                    //转移到iCLICK中继器
                    Bundle args = new Bundle();
                    args.putString("Intents:extra_json_query", deviceObject.json);
                    args.putBoolean("extra_show_confirm_dialog", true);
                    iCLICKCopyDeviceToRemoteActivity.launch(asContext(), args);
                } else {
                    //裸遥控器
                    Bundle args = new Bundle();
                    args.putString("Intents:extra_json_query", deviceObject.json);
                    args.putBoolean("extra_show_confirm_dialog", true);
                    iCLICKCopyDeviceToRemoteActivity.launch(asContext(), args);
                }
            } else {
                // Protocol 0x4A has no copy action; the click does nothing.
                if(deviceObject.protocol == 0x4A){
                    return;
                }

                // With a current iCLICK remote the device is first turned into a key list; an
                // empty or null list shows a message and stops.
                if (ICLickRemoteHelper.currentRemote != null) {

                    List<DeviceKey> deviceKeysList = DeviceKeyListBuilder.buildDeviceKeyObjectList2(asContext(), deviceObject, room);
                    if (deviceKeysList != null && deviceKeysList.size() > 0) {
                        // Builds the copy from the device JSON, overwriting the listed fields with
                        // fixed values such as protocol_type 4001 and record_id -1, and storing
                        // the keys in ykmessageStr.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(deviceObject.json);
                            jsonObject.put("device_name", deviceObject.deviceName);
                            jsonObject.put("device_setname", deviceObject.setName);
                            jsonObject.put("protocol_type", 4001);
                            jsonObject.put("device_pinpai", "");
                            jsonObject.put("device_icon", deviceObject.deviceIcon);
                            jsonObject.put("pinpai_index", "");
                            jsonObject.put("record_id", -1);
                            jsonObject.put("AviableDeviceId", -1);
                            jsonObject.put("protocol_index", "");
                            JSONArray jsonArray = new JSONArray();
                            for (DeviceKey keySourceObject : deviceKeysList) {
                                // A key with an empty name is only logged and is still added when
                                // it has values; only keys without values are left out.
                                if (TextUtils.isEmpty(keySourceObject.name)) {
                                    DebugLog.debugPrint(TAG, "skip key with empty key_name");
                                }
                                if (keySourceObject.values == null || keySourceObject.values.size() == 0) {
                                    DebugLog.debugPrint(TAG, "skip key with empty keyValueList");
                                    continue;
                                }
                                jsonArray.put(keySourceObject.toJson());
                            }

                            jsonObject.put("ykmessageStr", jsonArray.toString());
                            DeviceBase deviceControllerObject = new DeviceControllerObject();
                            deviceControllerObject.loadFromJson(jsonObject.toString());
                            //转移到iCLICK中继器
                            Bundle args = new Bundle();
                            args.putString("Intents:extra_json_query", deviceControllerObject.json);
                            // Unlike the dialog path further down, this launch also passes the
                            // current remote's JSON.
                            args.putString("EXTRA_iCLICK_JSON", ICLickRemoteHelper.currentRemote.json);
                            args.putBoolean("extra_show_confirm_dialog", true);
                            iCLICKCopyDeviceToRemoteActivity.launch(asContext(), args);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DialogHelper.showMessage(asContext(), getString(R.string.yzk_yzk_room_device_category_manage_message_0581));
                        return;
                    }

                }else if (deviceObject.protocol == 66) {
                    //新版超级面板，跳转到超级面板详情
                    Bundle args = new Bundle();
                    args.putString("Intents:extra_title", deviceObject.getDisplayName());
                    SuperPanelDetailFragment.launch(asContext(), deviceObject, args);
                } else if (deviceObject.protocol == 56) {
                    // Protocol 56 opens the view with false as the last argument.
                    BxkViewFragment.launchWithDeleteOption(asContext(), deviceObject, null, false);
                } else if (deviceObject.isTypeOneTwoOrSix()) {

                    // For these types with at least one key, a two-item chooser appears: item 0
                    // opens the control panel, item 1 copies the device to a remote.
                    final List<DeviceKey> keyList = DeviceKeyListBuilder.buildDeviceKeyObjectList2(asContext(), deviceObject, room);
                    if (keyList != null && keyList.size() > 0) {
                        // 选择：打开控制面板 或 复制到遥控器
                        new androidx.appcompat.app.AlertDialog.Builder(this).setItems(R.array.yzk_yzk_room_device_category_manage_items_0065, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // The panel opens only when ProtocolFactory has a builder for
                                    // the protocol; otherwise an unsupported message is shown.
                                    if (ProtocolFactory.findBuilderByType(deviceObject.protocol) != null) {
                                        Bundle args = new Bundle();
                                        args.putString("Intents:extra_json_query", deviceObject.json);
                                        args.putInt("Intents:extra_theme", R.style.NuanTongDevicePanelHome);
                                        args.putString("extra_className", YzkControllerPanelContainerFragment.class.getName());
                                        args.putBoolean("YzkControllerPanel:device_check_service_disable", true);
                                        FragmentHostActivity.launch(asAppCompatActivity(), args);
                                    } else {
                                        DialogHelper.showMessage(asContext(), getString(R.string.unsupport_device_check_view));
                                    }
                                } else if (which == 1) {
                                    try {
                                        // Builds the same copy JSON as the current-remote path
                                        // above, but the launch carries no remote JSON.
                                        JSONObject jsonObject = new JSONObject(deviceObject.json);
                                        jsonObject.put("device_name", deviceObject.deviceName);
                                        jsonObject.put("device_setname", deviceObject.setName);
                                        jsonObject.put("protocol_type", 4001);
                                        jsonObject.put("device_pinpai", "");
                                        jsonObject.put("device_icon", deviceObject.deviceIcon);
                                        jsonObject.put("pinpai_index", "");
                                        jsonObject.put("record_id", -1);
                                        jsonObject.put("AviableDeviceId", -1);
                                        jsonObject.put("protocol_index", "");
                                        JSONArray jsonArray = new JSONArray();
                                        for (DeviceKey keySourceObject : keyList) {
                                            if (TextUtils.isEmpty(keySourceObject.name)) {
                                                DebugLog.debugPrint(TAG, "skip key with empty key_name");
                                            }
                                            if (keySourceObject.values == null || keySourceObject.values.size() == 0) {
                                                DebugLog.debugPrint(TAG, "skip key with empty keyValueList");
                                                continue;
                                            }
                                            jsonArray.put(keySourceObject.toJson());
                                        }
                                        jsonObject.put("ykmessageStr", jsonArray.toString());
                                        DeviceBase copyDevice = new DeviceControllerObject();
                                        copyDevice.loadFromJson(jsonObject.toString());
                                        Bundle args = new Bundle();
                                        args.putString("Intents:extra_json_query", copyDevice.json);
                                        args.putBoolean("extra_show_confirm_dialog", true);
                                        iCLICKCopyDeviceToRemoteActivity.launch(asContext(), args);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).setPositiveButton(android.R.string.cancel, null).setCancelable(true).show();
                    } else if (ProtocolFactory.findBuilderByType(deviceObject.protocol) != null) {
                        Bundle args = new Bundle();
                        args.putString("Intents:extra_json_query", deviceObject.json);
                        args.putInt("Intents:extra_theme", R.style.NuanTongDevicePanelHome);
                        args.putString("extra_className", YzkControllerPanelContainerFragment.class.getName());
                        args.putBoolean("YzkControllerPanel:device_check_service_disable", true);
                        FragmentHostActivity.launch(asAppCompatActivity(), args);
                    } else {
                        DialogHelper.showMessage(asContext(), getString(R.string.unsupport_device_check_view));
                    }

                } else {

                    // Any other device opens the view with true as the last argument.
                    BxkViewFragment.launchWithDeleteOption(asContext(), deviceObject, null, true);

                }

            }

        } else if (v.getId() == R.id.button_delete) {

            selectedViewHolder = (ActionViewHolder) v.getTag();

            DebugLog.debugPrint(TAG, "onClick button_delete adapterPosition=" + selectedViewHolder.getAdapterPosition()
                    + ", LayoutPosition=" + selectedViewHolder.getLayoutPosition());

            // The device is taken from the adapter position, so deleting during a search removes
            // the device shown in the filtered row.
            DeviceControllerObject deviceObject = deviceAdapter.getItem(selectedViewHolder.getAdapterPosition());

            confirmDeleteDevice(deviceObject);

        } else if (v.getId() == R.id.button_edit) {

            int pos = ((ActionViewHolder) v.getTag()).getAdapterPosition();
            DeviceControllerObject deviceObject = deviceAdapter.getItem(pos);

            // Extra-payload devices go to the iCLICK add flow with the existing device, and
            // PelriRo devices go to their detail screen; all others open the edit fragment.
            if (StudyCodeCodec.needsExtraPayload(deviceObject)) {
                ICLICKAddDeviceHelper.addDevice(asContext(), deviceObject);
                return;
            }

            if (PelriRoHelper.isPelriRo(deviceObject)) {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", deviceObject.getDisplayName());
                args.putString("extra_super_repeater_json_string", deviceObject.json);
                args.putString("Intents:extra_json_query", deviceObject.json);
                args.putString("extra_className", PelriRoDetailFragment_v2.class.getName());
                FragmentHostActivity.launch(asAppCompatActivity(), args);
                return;
            }

            BxkEditFragment.launch(asAppCompatActivity(), deviceObject, null);

        } else if (v.getId() == R.id.itemRoot) {
            // Row taps are ignored while a PelriRo current device is set.
            if(PelriRoHelper.currentDevice != null){
                return;
            }

            int pos = ((ActionViewHolder) v.getTag()).getAdapterPosition();
            DeviceControllerObject deviceObject = deviceAdapter.getItem(pos);

            // Extra-payload devices go straight to the iCLICK add flow with the device.
            if (StudyCodeCodec.needsExtraPayload(deviceObject)) {
                ICLICKAddDeviceHelper.addDevice(asContext(), deviceObject);
                return;
            }

            // Type-three devices need an account; PelriRo ones open their detail screen and the
            // rest show the three-item action menu.
            if (deviceObject.isTypeThree()) {
                if (!AccountManager.getInstance().hasAccount(null)) {
                    DialogHelper.showMessage(asAppCompatActivity(), getString(R.string.yzk_yzk_room_device_category_manage_message_0966));
                    return;
                }

                if (PelriRoHelper.isPelriRo(deviceObject)) {
                    Bundle args = new Bundle();
                    args.putString("Intents:extra_title", deviceObject.getDisplayName());
                    args.putString("extra_super_repeater_json_string", deviceObject.json);
                    args.putString("Intents:extra_json_query", deviceObject.json);
                    args.putString("extra_className", PelriRoDetailFragment_v2.class.getName());
                    FragmentHostActivity.launch(asAppCompatActivity(), args);
                } else {
                    showDeviceActionMenu(deviceObject);
                }

            } else if (deviceObject.isModelB74()) {
                // Within the B74 model check, protocol 74 does nothing; the others open the edit
                // fragment with the panel theme.
                if (deviceObject.protocol == 74) {
                    return;
                }
                Bundle args = new Bundle();
                args.putInt("Intents:extra_theme", R.style.NuanTongDevicePanelHome);
                BxkEditFragment.launch(asAppCompatActivity(), deviceObject, args);
            } else if (deviceObject.protocol == 66) {
                //新版超级面板，跳转到超级面板详情
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", deviceObject.getDisplayName());
                SuperPanelDetailFragment.launch(asContext(), deviceObject, args);
            }else if (deviceObject.protocol == 56) {
                Bundle args = new Bundle();
                args.putInt("Intents:extra_theme", R.style.NuanTongDevicePanelHome);
                BxkViewFragment.launchWithDeleteOption(asContext(), deviceObject, args, false);
            } else if (deviceObject.isTypeOneTwoOrSix()) {

                if (ProtocolFactory.findBuilderByType(deviceObject.protocol) != null) {
                    Bundle args = new Bundle();
                    args.putString("Intents:extra_json_query", deviceObject.json);
                    args.putInt("Intents:extra_theme", R.style.NuanTongDevicePanelHome);
                    args.putString("extra_className", YzkControllerPanelContainerFragment.class.getName());
                    args.putBoolean("YzkControllerPanel:device_check_service_disable", true);
                    FragmentHostActivity.launch(asAppCompatActivity(), args);
                } else {
                    DialogHelper.showMessage(asContext(), getString(R.string.unsupport_device_check_view));
                }

            } else {
                // All remaining devices open the view without the delete option, in the panel
                // theme.
                Bundle args = new Bundle();
                args.putInt("Intents:extra_theme", R.style.NuanTongDevicePanelHome);
                BxkViewFragment.launchWithDeleteOption(asContext(), deviceObject, args, false);
            }

        }
    }


    private void confirmDeleteDevice(DeviceControllerObject deviceObject) {
        // Without a login a session dialog is shown and no confirm dialog appears.
        if (!SessionManager.getInstance().isLoggedIn()) {
            SmartLinkApplication.current().createSessionDialog(asAppCompatActivity()).show();
            return;
        }
        String msg = getString(R.string.yzk_yzk_room_device_category_manage_text_0281);

        // Extra-payload devices get their own confirm message.
        if (StudyCodeCodec.needsExtraPayload(deviceObject)) {
            //删除的时候特殊说明
            msg = getString(R.string.yzk_yzk_room_device_category_manage_text_0272);
        }
        final DeviceControllerObject d = deviceObject;
        DialogHelper.showConfirm(asAppCompatActivity(), null, msg, getString(android.R.string.ok), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                super.onConfirm(dialog);
                // The progress dialog is dismissed in onComplete of the request.
                showProgressDialog("");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceinfo_userinfo_id", d.id);
                    jsonObject.put("uid", accountInfo.uid);
                    jsonObject.put("pwd", accountInfo.pwd);
                    String service = "xygj.device.controller.delete";
                    // The first argument tells the request helper whether deviceType is "3"; the
                    // request carries the device id and the account's uid and pwd.
                    GatewayRequestHelper.requestAsync(d.deviceType.equals("3"), GatewayRequestHelper.buildRequest(service, jsonObject), new RequestHelper.RequestCallback() {
                        @Override
                        public void onComplete(ApiResponse responseObject) {
                            dismissProgressDialogFragment();
                            // onComplete only reports the server message: a toast on success, a
                            // message dialog on failure.
                            if (responseObject.isSuccess()) {
                                SmartLinkApplication.current().showToast(responseObject.message);
                            } else {
                                DialogHelper.showMessage(asAppCompatActivity(), responseObject.message);
                            }
                        }

                        @Override
                        public void onResult(ApiResponse responseObject) {
                            DebugLog.debugPrint(TAG, "deleteDevice deviceChangeEvent serviceResultObject=" + responseObject.json);
                            // On success the device is removed from ControllerManager and a delete
                            // is posted; this method does not touch the adapter or devicesByTab,
                            // so the rows change only through deviceChangeEvent.
                            if (responseObject.isSuccess()) {
                                DebugLog.debugPrint(TAG, "deleteDevice deviceChangeEvent 删除设备");
                                ControllerManager.getInstance().removeSmartDeviceControllerObject(d);
                                ControllerManager.getInstance().postDeleteController(d);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /** 红外设备复制发射*/
    private void confirmIrOutput(final DeviceControllerObject deviceControllerObject) {
        // The address dialog appears only after the user confirms.
        DialogHelper.showConfirmDialog(asContext(),getString(R.string.yzk_yzk_room_device_category_manage_confirm_027e), getString(android.R.string.ok), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                super.onConfirm(dialog);
                showIrOutputDialog(deviceControllerObject);
            }
        });
    }

    private void showIrOutputDialog(final DeviceControllerObject deviceControllerObject) {
        // Created once with empty input not allowed; the note, default text and listener below are
        // refreshed on every show, so the listener always targets the device of this call.
        if (irOutputDialog == null) {
            irOutputDialog = new RF2_4GIROutputConfigDialogFragment();
            irOutputDialog.setAllowEmpty(false);
            irOutputDialog.setHint(getString(R.string.yzk_device2_4_g_address_input_dialog_text_04e9));
        }
        StringBuilder sb = TwoFourGHelper.buildDescription(this,getString(R.string.tip_device_2_4g_address_input));
        irOutputDialog.setNote(sb);

        // The default text is the last address saved under the shared preference key, or "" when
        // none was saved.
        String derText = PreferenceHelper.getInstance().firstLaunchPrefs.getString("KEY_2_4g_address_last","");
        if(!TextUtils.isEmpty(derText)){
            irOutputDialog.setDefaultText(derText);
        }else{
            irOutputDialog.setDefaultText("");
        }
        //提交后触发
        irOutputDialog.setOnConfirmListener((numberStr, addrOrUart, isNum) ->
                saveIrAddressAndTransfer("KEY_2_4g_address_last", deviceControllerObject, numberStr, addrOrUart, isNum));
        irOutputDialog.show2(getSupportFragmentManager(), TAG + ":device2_4G_addressInputDialogFragment");
    }

    /** 复制发射*/
    private void confirmSendIrCodes(final DeviceControllerObject deviceControllerObject) {
        // Confirmed transfers run target 1 with discardKey false, so keys that are not IR keep
        // their original values; pendingCodeSource is not needed for this target.
        DialogHelper.showConfirmDialog(asContext(),getString(R.string.yzk_yzk_room_device_category_manage_confirm_027f), getString(android.R.string.ok), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                super.onConfirm(dialog);
                transferDeviceCodes(deviceControllerObject, 1, false);
            }
        });
    }
    /** 2.4G 地址 设置 */
    private void show24GAddressDialog(final DeviceControllerObject deviceControllerObject) {
        // Created once; note and default text are refreshed per show, and the validator is
        // replaced so it always targets this device.
        if (inputDialog == null) {
            inputDialog = new QADKInputDialogFragment();
            inputDialog.setAllowEmpty(false);
            inputDialog.setHint(getString(R.string.yzk_device2_4_g_address_input_dialog_text_04e9));
        }
        StringBuilder sb = TwoFourGHelper.buildDescription(this, getString(R.string.tip_device_2_4g_address_input));
        inputDialog.setNote(sb);

        String derText = PreferenceHelper.getInstance().firstLaunchPrefs.getString("KEY_2_4g_address_last","");
        if(!TextUtils.isEmpty(derText)){
            inputDialog.setDefaultText(derText);
        }else{
            inputDialog.setDefaultText("");
        }
        // The validator returns what saveAddressAndTransfer returns: true after an invalid
        // address, false after the transfer has started.
        inputDialog.setValidator((numberStr, dismissAfterDone) -> {
            return saveAddressAndTransfer("KEY_2_4g_address_last", deviceControllerObject, numberStr, dismissAfterDone);
        });
        inputDialog.show2(getSupportFragmentManager(), TAG + ":device2_4G_addressInputDialogFragment");
    }
    /** 2.4G + modbus地址 设置 */
    private void showAddressUartDialog(DeviceControllerObject deviceControllerObject) {
        // The settings in this block apply only when the dialog is first created; later shows
        // reuse them.
        if (addressUartDialog == null) {
            addressUartDialog = new RF2_4GAndModbusAddressInputDialogFragment();
            addressUartDialog.setAllowEmpty(false);
            addressUartDialog.setHint(getString(R.string.yzk_device2_4_g_address_input_dialog_text_04e9));
            addressUartDialog.setTitle2(getString(R.string.yzk_yzk_room_device_category_manage_title_031b));
            addressUartDialog.setBottomVisible(true);
            addressUartDialog.setOptionalVisible(false);
            addressUartDialog.setText("");
            addressUartDialog.setTitle2("");
        }
        // The last saved address is set as default even when it is empty.
        String derText = PreferenceHelper.getInstance().firstLaunchPrefs.getString("KEY_2_4g_address_last", "");

        addressUartDialog.setDefaultText(derText);

        // The listener's four values go to submitAddressUart in the same order, together with this
        // activity and the device.
        addressUartDialog.setOnAddressInputListener((addrNum, addrName, addrOrUartStr, dismiss) ->
                submitAddressUart(this, deviceControllerObject, addrNum, addrName, addrOrUartStr, dismiss));
        addressUartDialog.show2(getSupportFragmentManager(), TAG + ":device2_4G_addressAndUartInputDialogFragment");
    }

    /**
     * Target 1 adds one prefix and a label, with the icon from getDeviceIconUrl(30). Targets 2 and
     * 5 share another prefix and the icon from buildIconUrl(4009, 9); 4 keeps the device's own
     * icon with no prefix; 4 and 5 use the unsupported-operation label; any other value leaves
     * both empty.
     */
    private void transferDeviceCodes(final DeviceControllerObject deviceControllerObject,  /*中继器类型*/final int targetType, final boolean discardKey) {
        showProgressDialog("");
        final String deviceIconUrl;
        final String label;
        final String deviceSetNamePrex;
        if (1 == targetType) {
            deviceSetNamePrex = getString(R.string.yzk_yzk_room_device_category_manage_text_0a27);
            label = getString(R.string.yzk_yzk_room_device_category_manage_text_0280);
            deviceIconUrl =  ICLickRemoteHelper.getDeviceIconUrl(30);
        } else if(2 == targetType){
            deviceSetNamePrex = getString(R.string.yzk_yzk_room_device_category_manage_text_0a23);
            label = getString(R.string.yzk_yzk_room_device_category_manage_text_0280);
            deviceIconUrl =  ICLickRemoteHelper.buildIconUrl(4009, 9);
        } else if(4 == targetType){
            deviceSetNamePrex = "";
            label = getString(R.string.msg_unsupport_operation);
            deviceIconUrl =  deviceControllerObject.deviceIcon;
        } else if(5 == targetType){
            deviceSetNamePrex = getString(R.string.yzk_yzk_room_device_category_manage_text_0a23);
            label = getString(R.string.msg_unsupport_operation);
            deviceIconUrl = ICLickRemoteHelper.buildIconUrl(4009, 9);
        } else {
            deviceSetNamePrex = "";
            label = "";
            deviceIconUrl = ICLickRemoteHelper.getDeviceIconUrl(30);
        }
        // JSON parsing and code conversion run on a new worker thread; only the tip for zero
        // conversions is posted back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(deviceControllerObject.json);
                    // Keys come from the device's ykMessage; convertRemoteCodes changes them in
                    // place and may append a power key and a channel-point key.
                    List<DeviceKey> deviceKeyList = DeviceKey.parseList(new JSONArray(deviceControllerObject.ykMessage));
                    JSONArray feibiaoAPPYKMSGJSONArray = new JSONArray();
                    int keyCount = convertRemoteCodes(deviceControllerObject, targetType, deviceKeyList, discardKey);
                    // Only when at least one key was converted is a new device built, and it holds
                    // only the keys still enabled.
                    if (keyCount > 0) {
                        for (DeviceKey d : deviceKeyList) {
                            if (d.isEnabled()) {
                                feibiaoAPPYKMSGJSONArray.put(d.toJson());
                            }
                        }
                        // All targets except 4 clear did, record_id and bxk_label, so the copy
                        // gets -1 ids and no label; target 4 keeps the original ids and label.
                        if (4 != targetType) {
                            jsonObject.put("did", -1);
                            jsonObject.put("record_id", -1);
                            jsonObject.put("bxk_label", "");
                        }

                        // The new name is the target prefix followed by the alias or name; with
                        // target 1, for example, it is the text_0a27 string plus the alias.
                        jsonObject.put("device_setname", deviceSetNamePrex + deviceControllerObject.getAliasOrName());
                        jsonObject.put("device_icon", deviceIconUrl);

                        jsonObject.put("ykmessageStr", feibiaoAPPYKMSGJSONArray.toString());
                        // Target 5 also sets protocol_type 4005 and protocol_index 4010.
                        if (5 == targetType ) {
                            jsonObject.put("protocol_type", 4005);
                            jsonObject.put("protocol_index", 4010);
                        }
                        DeviceControllerObject duplicateDeviceController = new DeviceControllerObject();
                        duplicateDeviceController.initFromJson(jsonObject);

                        ICLICKAddDeviceHelper.addDevice(asContext(), duplicateDeviceController);
                    } else {
                        // With zero converted keys no device is added and the target's label
                        // appears as a tip.
                        SmartLinkApplication.current().postToMainThread(() -> DialogHelper.showTip(asContext(), label,null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after either outcome and after a JSON error.
                dismissProgressDialogFragment();
            }
        }).start();
    }

    /** 把遥控键值转换为目标通道(RF433、2.4G、BLE)的格式，返回转换的键值数 */
    public int convertRemoteCodes(final DeviceControllerObject deviceControllerObject, int targetController, List<DeviceKey> deviceKeyList, boolean discardKey) {
        // Changes deviceKeyList in place: converted keys get new values, dropped keys get enabled
        // set to false, and targets 2 and 5 may add keys. The returned count covers rewritten keys
        // and the target 5 power key, not the channel-point key.
        DebugLog.logMessage(TAG, "convertDeviceRemoteCodeToTarget target " + TransferTarget.nameOf(targetController) + ", discardKey=" + discardKey);
        // Collects enabled keys whose index is 100 or more so they can be renumbered after a
        // channel-point key takes index 100 or above.
        List<DeviceKey> removeKeys = new ArrayList<DeviceKey>(deviceKeyList.size());
        StringBuilder newComValueBuilder = new StringBuilder();
        DeviceKey.KeyValue keyValue;
        int convertCount = 0;
        // Records the indexes of enabled keys so that free slots in the range 3 to 10 can be found
        // later.
        HashMap<Integer,Boolean> numKeyMap = new HashMap<>(100);
        // Read once and cleared at once, so a later call cannot reuse an old address.
        TwoFourGHelper.KeyBase keyBase = pendingCodeSource;
        pendingCodeSource = null; // 仅本次使用，用完即清
        for (DeviceKey deviceKey : deviceKeyList) {
            if (deviceKey.isEnabled()) {
                // Only the first value of each key is examined; disabled keys skip this block, and
                // the check below also keeps them out of the index bookkeeping.
                keyValue = deviceKey.values.get(0);
                // Target 1 converts IR control keys into RF433 frames; any other key is disabled
                // only when discardKey is true.
                if (1 == targetController) {
                    if (keyValue.type == DeviceKey.TYPE_CONTROL && keyValue.command == DeviceKey.COMMAND_IR) {
                        //遥控器IR 转移到 iCLICK
                        newComValueBuilder.setLength(0);
                        newComValueBuilder.append("55");
                        if (keyValue.command == DeviceKey.COMMAND_IR) {
                            newComValueBuilder.append("3000");
                        } else {
                            newComValueBuilder.append("3001");
                        }
                        // A 20-character value keeps characters 4 to 17. Other values must give
                        // exactly 14 characters from index 4 onward, which means a length of 18;
                        // for example a 19-character value gives 15 characters, so the key is
                        // disabled and skipped.
                        if (keyValue.value.length() == 20) {
                            newComValueBuilder.append(keyValue.value.substring(4, 18));
                        } else {

                            String irCode = keyValue.value.substring(4);
                            if (irCode.length() != 14) {
                                DebugLog.logMessage(TAG, "convertDeviceRemoteCodeToTarget TARGET_RF433 find and discard  error ir " + keyValue.value);
                                deviceKey.enabled = false;
                                continue;
                            }
                            //只取红外码
                            newComValueBuilder.append(irCode);
                        }

                        // The prefix and the 14 characters go to RF433Helper.buildRfFrame; the
                        // result becomes the new value and the command changes to COMMAND_RF433.
                        String newKeyValueComValue = RF433Helper.buildRfFrame(newComValueBuilder.toString(), false);

                        DebugLog.debugPrint(TAG, "convertDeviceRemoteCodeToTarget TARGET_RF433_IR find ir key " + deviceKey.name + ", value=" + keyValue.value
                                + ", newValue=" + newKeyValueComValue);
                        keyValue.type = DeviceKey.TYPE_CONTROL;
                        keyValue.command = DeviceKey.COMMAND_RF433;
                        keyValue.value = newKeyValueComValue;
                        convertCount ++;
                    }else if (discardKey) {
                        //丢弃其他
                        DebugLog.debugPrint(TAG, "convertDeviceRemoteCodeToTarget TARGET_RF433_IR discardKey " + keyValue);
                        deviceKey.enabled = false;
                    }

                } else if (2 == targetController) {
                    // Target 2 only rewrites IR control keys; other keys are disabled when
                    // discardKey is true, which is always the case from saveIrAddressAndTransfer.
                    if (keyValue.type != DeviceKey.TYPE_CONTROL || keyValue.command != DeviceKey.COMMAND_IR) {
                        if (discardKey) {
                            DebugLog.debugPrint(TAG, "convertDeviceRemoteCodeToTarget TARGET_2_4G_IR discardKey " + keyValue);
                            deviceKey.enabled = false;
                        }
                    } else {
                        newComValueBuilder.setLength(0);
                        // When the key source implements TwoFourGHelper.Labeled, the value from
                        // nameDifferentFrom goes between the command and the old value. Either way
                        // the new value is the two-character hex type, the hex command, the old
                        // value and then keyBase.getName().
                        if (keyBase instanceof TwoFourGHelper.Labeled) {
                            newComValueBuilder.append(ByteUtils.toPaddedHex2(keyValue.type));
                            newComValueBuilder.append(ByteUtils.toPaddedHex2(keyValue.command));
                            newComValueBuilder.append(KeyLabelUtil.nameDifferentFrom(keyBase, ""));
                            newComValueBuilder.append(keyValue.value);
                            newComValueBuilder.append(keyBase.getName());
                            DebugLog.debugPrint(TAG, "convertDeviceRemoteCodeToTarget TARGET_2_4G_IR find ir key " + deviceKey.name + ", value=" + keyValue.value
                                    + ", newComValue=" + newComValueBuilder.toString());
                        } else {
                            newComValueBuilder.append(ByteUtils.toPaddedHex2(keyValue.type));
                            newComValueBuilder.append(ByteUtils.toPaddedHex2(keyValue.command));
                            newComValueBuilder.append(keyValue.value);
                            newComValueBuilder.append(keyBase.getName());
                            DebugLog.debugPrint(TAG, "convertDeviceRemoteCodeToTarget TARGET_2_4G_IR find ir key " + deviceKey.name + ", value=" + keyValue.value
                                    + ", newValue=" + newComValueBuilder.toString());
                        }
                        // The key keeps its control type but its command becomes COMMAND_2_4G.
                        keyValue.value = newComValueBuilder.toString();
                        keyValue.type = DeviceKey.TYPE_CONTROL;
                        keyValue.command = DeviceKey.COMMAND_2_4G;
                        convertCount ++;
                    }

                } else if (4 == targetController) {
                    // Target 4 regenerates channel-point keys with the new name at the same index,
                    // disables obsolete keys, keeps non-UART keys unless discardKey is true, and
                    // rewrites UART keys. The continue statements skip the index bookkeeping, so
                    // channel-point and obsolete keys are not recorded in numKeyMap.
                    if(deviceKey.isChannelPointKey()){
                        DeviceKey newKeyGroup = TwoFourGHelper.createKeyGroup(asContext(), keyBase.getName(), deviceKey.keyIndex);
                        DebugLog.debugPrint(TAG, "convertDeviceRemoteCodeToTarget TARGET_MODIFY_2_4G_UART find old CHPoint key oldValue=" + deviceKey.getKeyValue(0).value + ", newValue=" + newKeyGroup.getKeyValue(0).value);
                        deviceKey.getKeyValue(0).value = newKeyGroup.getKeyValue(0).value;
                        continue;
                    }else if(deviceKey.isObsoleteKey()){
                        //丢弃
                        deviceKey.enabled = false;
                        continue;
                    }else if(!deviceKey.isUartKey()){
                        if (discardKey) {
                            DebugLog.debugPrint(TAG, "convertDeviceRemoteCodeToTarget TARGET_2_4G_IR discardKey " + keyValue);
                            deviceKey.enabled = false;
                        }
                    }else{
                        newComValueBuilder.setLength(0);

                        // The first 10 characters stay, then the label from nameDifferentFrom
                        // follows, then the middle part, then the new name; the last 8 characters
                        // of the old value are dropped.
                        newComValueBuilder.append(keyValue.value.substring(0, 10));
                        newComValueBuilder.append(KeyLabelUtil.nameDifferentFrom(keyBase, ""));

                        // If characters 10-11 read as hex between 0xF1 and 0xF6, for example "F3"
                        // giving 243, the middle part starts at index 12; otherwise, for example
                        // with "05", it starts at index 10. Either way it ends 8 characters before
                        // the end.
                        int key_type = Integer.valueOf(keyValue.value.substring(10, 12), 16);
                        if (key_type >= 0xF1 && key_type <= 0xF6) {
                            newComValueBuilder.append(keyValue.value.substring(12, keyValue.value.length() - 8));
                        } else {
                            newComValueBuilder.append(keyValue.value.substring(10, keyValue.value.length() - 8));
                        }
                        newComValueBuilder.append(keyBase.getName());
                        DebugLog.debugPrint(TAG, "convertDeviceRemoteCodeToTarget TARGET_MODIFY_2_4G_UART find old key " + deviceKey.name
                                + ", value=" + keyValue.value
                                + ", newValue=" + newComValueBuilder.toString());
                        keyValue.value = newComValueBuilder.toString();
                        convertCount ++;
                    }
                } else if (5 == targetController) {
                    // Target 5 rewrites BLE control keys into the same layout as the 2.4G case and
                    // changes their command to COMMAND_2_4G; other keys are disabled when
                    // discardKey is true.
                    if (keyValue.type != DeviceKey.TYPE_CONTROL || keyValue.command != DeviceKey.COMMAND_BLE) {
                        if (discardKey) {
                            DebugLog.debugPrint(TAG, "convertDeviceRemoteCodeToTarget TARGET_2_4G_IR discardKey " + keyValue);
                            deviceKey.enabled = false;
                        }
                    } else {
                        newComValueBuilder.setLength(0);

                        newComValueBuilder.append(ByteUtils.toPaddedHex2(keyValue.type));
                        newComValueBuilder.append(ByteUtils.toPaddedHex2(keyValue.command));
                        newComValueBuilder.append(keyValue.value);
                        newComValueBuilder.append(keyBase.getName());
                        DebugLog.debugPrint(TAG, "convertDeviceRemoteCodeToTarget TARGET_2_4G_BLE find ble key " + deviceKey.name + ", value=" + keyValue.value
                                + ", newComValue=" + newComValueBuilder.toString());
                        keyValue.value = newComValueBuilder.toString();
                        keyValue.type = DeviceKey.TYPE_CONTROL;
                        keyValue.command = DeviceKey.COMMAND_2_4G;
                        convertCount ++;
                    }
                }
            }

            // Every key still enabled marks its index as used, and those with index 100 or more
            // are queued for renumbering.
            if (deviceKey.isEnabled()) {
                numKeyMap.put(deviceKey.keyIndex, Boolean.TRUE);
                if (deviceKey.keyIndex >= 100) {
                    removeKeys.add(deviceKey);
                }
            }
        }
        // Index 100 is used when slots 3 to 10 are full; it moves to 101 if the power key takes
        // 100.
        int keyNumber = 100;

        //增加电源键
        if (5 == targetController ) {
            // Target 5 adds a power key created from the device; it gets the same BLE-to-2.4G
            // value rewrite and counts as a converted key.
            DeviceKey deviceKey = DeviceKey.createDeviceKey(asAppCompatActivity(), 1, deviceControllerObject);
            if (deviceKey != null) {
                keyValue = deviceKey.getKeyValue(0);
                newComValueBuilder.setLength(0);

                newComValueBuilder.append(ByteUtils.toPaddedHex2(keyValue.type));
                newComValueBuilder.append(ByteUtils.toPaddedHex2(keyValue.command));
                newComValueBuilder.append(keyValue.value);
                newComValueBuilder.append(keyBase.getName());
                DebugLog.debugPrint(TAG, "convertDeviceRemoteCodeToTarget TARGET_2_4G_BLE find ble power on key " + deviceKey.name + ", value=" + keyValue.value
                        + ", newComValue=" + newComValueBuilder.toString());
                keyValue.value = newComValueBuilder.toString();
                keyValue.type = DeviceKey.TYPE_CONTROL;
                keyValue.command = DeviceKey.COMMAND_2_4G;
                convertCount ++;

                boolean findPos = false;
                //电源键优先占用 3-10 中的空位
                for (int i = 3; i <= 10; i++) {
                    if (numKeyMap.get(i) == null) {
                        deviceKey.keyIndex = i;
                        findPos = true;
                        numKeyMap.put(deviceKey.keyIndex , Boolean.TRUE);
                        deviceKeyList.add(deviceKey);
                        break;
                    }
                }
                // With all eight slots taken, the power key gets index 100, is queued for
                // renumbering, and keyNumber becomes 101.
                if (!findPos) {
                    deviceKey.keyIndex = 100;
                    deviceKeyList.add(deviceKey);
                    removeKeys.add(deviceKey);
                    keyNumber = 101;
                }
            }
        }
        // Targets 2 and 5 add a channel-point key when the key source's name has 8 characters and
        // its first two hex characters give a value of 3 or more.
        if (2 == targetController || 5 == targetController) {
            String oldNumKeyCode = keyBase.getName();
            if (oldNumKeyCode.length() == 8 && Integer.valueOf(oldNumKeyCode.substring(0,2),16) >= 0x03) {
                int newNumKeyCode = keyNumber;
                int nextKeyNumber = keyNumber;
                boolean findPos = false;
                // The first free slot from 3 to 10 is chosen but not marked in numKeyMap.
                for (int i = 3; i <= 10; i++) {
                    if (numKeyMap.get(i) == null) {
                        newNumKeyCode = i;
                        findPos = true;
                        break;
                    }
                }
                if (!findPos) {
                    // 3-10 已占满时该键编号取 100 以上，其后的键依次顺延
                    nextKeyNumber = keyNumber + 1;
                }
                // The key group is built from the old name and the chosen index; if nothing comes
                // back, no key is added and no renumbering happens.
                DeviceKey deviceKey = TwoFourGHelper.createKeyGroup(asContext(), oldNumKeyCode, newNumKeyCode);
                if (deviceKey != null) {
                    DebugLog.debugPrint(TAG, "convertDeviceRemoteCodeToTarget TARGET_2_4G_IR add CHPointKey " + deviceKey);
                    deviceKeyList.add(deviceKey);

                    // If the new key sits at 100 or above, the queued keys are renumbered from
                    // nextKeyNumber and the list is sorted. Example for target 5 with full slots
                    // and an old key at 100: the power key took 100 and keyNumber 101, the group
                    // key gets 101, and the old key becomes 102 and the power key 103.
                    if (deviceKey.keyIndex >= 100) {
                        for (DeviceKey d : removeKeys) {
                            d.keyIndex = nextKeyNumber;
                            nextKeyNumber ++;
                        }
                        if (removeKeys.size() > 0) {
                            DeviceKey.sortKeys(deviceKeyList);
                        }
                        return convertCount;
                    }
                }

            }
        }
        return convertCount;
    }

    /** 2.4G 地址 */
    public static boolean submitAddressUart(YzkRoomDeviceCategoryManageActivity YzkRoomDeviceCategoryManageActivity, DeviceControllerObject deviceControllerObject, String addrNum, String addrOrUart, String numberStr, boolean dismiss) {
        // Static forwarder: passes the three strings in the order received, with the flag, to
        // saveUartAddressAndTransfer and returns its result.
        return YzkRoomDeviceCategoryManageActivity.saveUartAddressAndTransfer(deviceControllerObject, addrNum, addrOrUart, numberStr, dismiss);

    }
    private boolean saveAddressAndTransfer (String key, DeviceControllerObject deviceControllerObject, String numberStr, boolean dismissAfterDone){
        // Accepts exactly 8 characters; for example "1A2B3C4D" passes this check while "1A2B3C"
        // shows the toast, and the method returns true.
        if (TextUtils.isEmpty(numberStr) || numberStr.length() != 8) {
            SmartLinkApplication.current().showToastResource(R.string.yzk_yzk_room_device_category_manage_toast_031a);
            return true;
        }
        try {
            // The conversion is only a check; its bytes are discarded and a NumberFormatException
            // leads to the same toast and a true return.
            ByteUtils.hexToBytes(numberStr);
            // commit() writes the address synchronously, so the next dialog shows it as its
            // default text.
            PreferenceHelper.getInstance().firstLaunchPrefs.edit().putString(key, numberStr).commit();
            // A plain key source with discardKey true turns the transfer into target 5, which
            // keeps only BLE keys plus the added power and channel-point keys.
            pendingCodeSource = new TwoFourGHelper.PlainKey(numberStr);
            transferDeviceCodes(deviceControllerObject, 5, true);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            SmartLinkApplication.current().showToastResource(R.string.yzk_yzk_room_device_category_manage_toast_031a);
            return true;
        }
        return false;
    }

    private boolean saveIrAddressAndTransfer (String key, DeviceControllerObject deviceControllerObject, String addrNum, String addrOrUart, boolean dismissAfterDone){
        // Same 8-character and hex checks as the BLE path, with the same toast and true return on
        // bad input.
        if (TextUtils.isEmpty(addrNum) || addrNum.length() != 8) {
            SmartLinkApplication.current().showToastResource(R.string.yzk_yzk_room_device_category_manage_toast_031a);
            return true;
        }
        try {
            ByteUtils.hexToBytes(addrNum);
            PreferenceHelper.getInstance().firstLaunchPrefs.edit().putString(key, addrNum).commit();

            // A non-empty label makes a labelled basic key source, otherwise a basic one; both run
            // target 2 with discardKey true, so only IR keys remain.
            if (!TextUtils.isEmpty(addrOrUart)) {
                pendingCodeSource = new TwoFourGHelper.LabeledBasicKey(addrNum, addrOrUart);
                transferDeviceCodes(deviceControllerObject, 2, true);
            } else {
                pendingCodeSource = new TwoFourGHelper.BasicKey(addrNum);
                transferDeviceCodes(deviceControllerObject, 2, true);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            SmartLinkApplication.current().showToastResource(R.string.yzk_yzk_room_device_category_manage_toast_031a);
            return true;
        }
        return false;
    }

    /** 提交设备地址与 UART 参数后，按新地址改写已有的 2.4G UART 键值 */
    private boolean saveUartAddressAndTransfer(DeviceControllerObject deviceControllerObject, String addrNum, String addrName, String addrOrUartStr, boolean dismissAfterDone) {
        // Same validation as the other save methods; the address is stored under the fixed
        // preference key that every dialog here reads for its default text.
        if (TextUtils.isEmpty(addrNum) || addrNum.length() != 8) {
            SmartLinkApplication.current().showToastResource(R.string.yzk_yzk_room_device_category_manage_toast_031a);
            return true;
        }
        try {
            ByteUtils.hexToBytes(addrNum);
            PreferenceHelper.getInstance().firstLaunchPrefs.edit().putString("KEY_2_4g_address_last", addrNum).commit();
            // The label is the third string passed to submitAddressUart, which was the listener's
            // third value; with discardKey false, target 4 keeps non-UART keys unchanged.
            pendingCodeSource = new TwoFourGHelper.LabeledKey(addrNum, addrOrUartStr);
            transferDeviceCodes(deviceControllerObject, 4, false);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            SmartLinkApplication.current().showToastResource(R.string.yzk_yzk_room_device_category_manage_toast_031a);
            return true;
        }
        return false;
    }

}
