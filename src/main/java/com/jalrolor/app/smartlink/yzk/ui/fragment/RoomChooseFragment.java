/*
 * Lists the current home's rooms as a grid split into floor tabs, and routes a tapped room to a
 * different screen or action depending on the action id read from the fragment arguments. Rooms
 * are grouped into floorRoomMap by floor, and selecting a tab swaps that floor's list into the
 * adapter after a short delay. The DeviceChangeEvent subscriber keeps the map and tabs in step
 * with room additions, edits and deletions, or rebuilds everything when an event carries no room.
 * Deleting a room sends a gateway request, removes the room's devices and the room from
 * ControllerManager, then posts the delete event that this same fragment consumes to update its
 * own tabs and grid.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import account.AccountManager;
import account.Account;

import app.common.toast.SmartLinkApplication;

import app.command.ControllerManager;
import app.command.GatewayRequestHelper;

import app.address.AddressInfo;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import event.DeviceChangeEvent;
import event.RoomChangeEvent;

import holder.GridItemViewHolder;



import app.device.command.QueryParams;
import app.device.command.DeviceControllerObject;
import app.device.command.RoomObject;



import app.util.DebugLog;
import app.util.DensityUtil;
import app.util.RequestHelper;
import app.util.ApiResponse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseDeviceFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.jalrolor.app.smartlink.ui.fragment.ShareDevicesFragment;
import com.jalrolor.app.smartlink.ui.fragment.SupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomDeviceCategoryManageActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted through FragmentHostActivity via launch. It registers with EventBus in onCreate and
 * unregisters in onDestroy, so its two subscribers receive events for that whole span.
 */
public class RoomChooseFragment extends QADKFragment {

    /**
     * Chooses what a tap on a room does and whether a menu is shown. It is read from the arguments
     * in onCreate and falls back to 1 when absent, matching the default that launch writes.
     */
    int actionId;
    private QADKRecyclerView recyclerView;
    private TabLayout tabLayout;
    /**
     * Maps a floor name to that floor's rooms. Insertion order fixes the tab order, and the tab
     * text is used as the lookup key, so each tab's text must equal its map key exactly.
     */
    private LinkedHashMap<String, List<RoomObject>> floorRoomMap = new LinkedHashMap<String, List<RoomObject>>();
    /**
     * Holds only the rooms of the floor whose tab is selected. Its contents are swapped by
     * onTabSelected and by the event handler, never filled directly from ControllerManager.
     */
    RecyclerBaseAdapter<RoomObject> adapter = new RecyclerBaseAdapter<RoomObject>() {

        private String defaultFloor = SmartLinkApplication.current().getString(R.string.room_default_floor);

        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GridItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.common_smartlink_grid_item_style1, parent, false)) {

                @Override
                public void bind(RoomObject hcsRoom) {
                    // A room with no icon gets the bundled default image. Otherwise the icon value
                    // is loaded as an image source.
                    if (TextUtils.isEmpty(hcsRoom.icon)) {
                        imageView.setImageResource(R.drawable.room_image_1);
                    } else {
                        imageView.loadImage(hcsRoom.icon);
                    }
                    titleView.setText(hcsRoom.name);
                }
            };
        }

        @Override
        public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }
    };
    /**
     * Created lazily on first use by showProgress and reused for every later request.
     */
    private ProgressDialog progressDialog;

    /**
     * Asks the gateway to delete one room, identified by home_id and record_id, using the
     * account's uid and pwd captured in onCreate. The request object has the shape {"method": ...,
     * "para": {uid, pwd, home_id, record_id}}. A JSONException while building it only prints a
     * stack trace, and in that case no request is sent and no progress dialog is shown.
     */
    final void removeRoomObject(RoomObject hcsRoomObject) {
        try {
            JSONObject json = new JSONObject();
            json.put("method", "xygj.room.delete");

            JSONObject paraObject = new JSONObject();
            paraObject.put("uid", accountObject.uid);
            paraObject.put("pwd", accountObject.pwd);
            paraObject.put("home_id", hcsRoomObject.homeId);
            paraObject.put("record_id", hcsRoomObject.recordId);
            json.put("para", paraObject);
            DebugLog.debugPrint("RoomChooseFragment", "removeRoomObject record_id " + hcsRoomObject.recordId);
            // Shown before the async call and hidden in onComplete. The dialog is not cancellable,
            // so the user waits for the reply.
            showProgress(true);
            // Gives the anonymous callback below a final reference to the room to capture.
            final RoomObject finalHcsRoomObject = hcsRoomObject;
            GatewayRequestHelper.requestAsync(false, json, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse responsePojo) {
                    // onComplete handles user feedback for both outcomes: a short message on
                    // success, a dialog with the server message on failure.
                    showProgress(false);
                    if (responsePojo.isSuccess()) {
                        SmartLinkApplication.current().showMessage(responsePojo.message);
                    } else {
                        DialogHelper.showMessage(getActivity(), responsePojo.message);
                    }
                }

                @Override
                public void onResult(ApiResponse data) {
                    // Local cleanup happens only when the server reports success. A failed delete
                    // leaves the devices, the room and this fragment's map untouched.
                    if (data.isSuccess()) {
                        // 删除room对应的device
                        List<DeviceControllerObject> deviceObjectList = ControllerManager.getInstance().getAllDevicesCopy();
                        // Loops over the device list returned by getAllDevicesCopy and removes,
                        // through the manager, every device whose label equals the room's full
                        // name.
                        for (DeviceControllerObject child : deviceObjectList) {
                            if (child.getBxkLabel().equals(finalHcsRoomObject.getFullName())) {
                                ControllerManager.getInstance().removeSmartDeviceControllerObject(child);
                            }
                        }
                        // If removing the room throws, the stack trace is printed and the delete
                        // event is not posted, so the room stays visible here.
                        try {
                            ControllerManager.getInstance().removeRoomObject(finalHcsRoomObject);
                            DeviceChangeEvent event = new DeviceChangeEvent();
                            event.eventId = R.id.event_room_delete;
                            event.data = finalHcsRoomObject;
                            // The event_room_delete event reaches deviceChangeEvent in this
                            // fragment, which drops the room from its floor list and refreshes the
                            // grid if that floor is shown.
                            EventBus.getDefault().post(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Lazily builds the dialog, then shows or dismisses it only when its state differs from the
     * request, so repeated calls with the same flag do nothing.
     */
    private void showProgress(boolean show) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.smartlink_query_savehomeobject));
        }
        if (show && !progressDialog.isShowing()) {
            progressDialog.show();
        } else if (!show && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * Fills in a default title and action id 1 only when the caller did not supply them, then
     * names this class so FragmentHostActivity hosts it. The caller's bundle is modified in place.
     */
    public static void launch(Context context, Bundle bundle) {
        if (!bundle.containsKey("Intents:extra_title")) {
            bundle.putString("Intents:extra_title", context.getString(R.string.add_room));
        }
        if (!bundle.containsKey("RoomChooseFragment:extra_action_id")) {
            bundle.putInt("RoomChooseFragment:extra_action_id", 1);
        }
        bundle.putString("extra_className", RoomChooseFragment.class.getName());
        FragmentHostActivity.startFragment(context, bundle);
    }

    /**
     * Adds the tab as the selected one, which fires onTabSelected. That callback loads the floor's
     * list into the grid, so the caller only has to put the room into floorRoomMap first.
     */
    private void addFloorTab(RoomObject hcsRoomObject) {
        // 刚添加的一项，则新建一个floor即可把它加入
        TabLayout.Tab newTab = tabLayout.newTab();
        newTab.setText(hcsRoomObject.floor);
        tabLayout.addTab(newTab, true);
    }

    /**
     * Handles the room change, add and delete events. When the event carries a RoomObject, the map
     * and tabs are patched incrementally. Any other payload triggers a full rebuild from
     * ControllerManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        if (event.eventId == R.id.event_room_changed || event.eventId == R.id.event_room_add || event.eventId == R.id.event_room_delete) {
            if (event.data instanceof RoomObject) {
                RoomObject hcsRoomObject = (RoomObject) event.data;
                DebugLog.debugPrint("RoomChooseFragment", "deviceChangeEvent addOrUpdateRoomObject event_room_changed event_room_add event_room_delete "+hcsRoomObject.getFullName());
                // 找到那个楼层， 然后把它从原来的楼层移动到新的楼层
                int currentTabSelect = tabLayout.getSelectedTabPosition();
                String currentSelectFloor = "";
                if (currentTabSelect != android.widget.TabHost.NO_ID) {
                    currentSelectFloor = tabLayout.getTabAt(currentTabSelect).getText().toString();
                }
                RoomObject existRoomOjbect = null;
                // After the search, existIndex is the room's position inside its own floor list,
                // and targetList is that list. Example: with floors 1F [A, B] and 2F [C, D],
                // searching for D resets the index to 0 after 1F, counts 1 past C, then breaks on
                // D, giving index 1 in the 2F list.
                int existIndex = 0;
                List<RoomObject> targetList = null;
                for (String key : floorRoomMap.keySet()) {
                    targetList = floorRoomMap.get(key);
                    for (RoomObject child : targetList) {
                        // Rooms are matched by recordId, not by name, so a renamed room is still
                        // found.
                        if (child.recordId == (hcsRoomObject.recordId)) {
                            existRoomOjbect = child;
                            break;
                        }
                        existIndex += 1;
                    }
                    if (existRoomOjbect != null) {
                        break;
                    }
                    existIndex = 0;
                }
                if (existRoomOjbect != null) {
                    if (event.eventId == R.id.event_room_changed || event.eventId == R.id.event_room_add) {
                        // 修改房间信息后，需要找到原来位置并把它移到新的楼层
                        DebugLog.debugPrint("RoomChooseFragment", "deviceChangeEvent addOrUpdateRoomObject event_room_changed event_room_add find existed " + existRoomOjbect.getFullName());
                        // Same floor: the room is replaced in place, keeping its position, and the
                        // grid is updated only if that floor is on screen.
                        if (existRoomOjbect.floor.equals(hcsRoomObject.floor)) {
                            // 可能房间名字修改
                            targetList.set(existIndex, hcsRoomObject);
                            if (currentSelectFloor.equals(hcsRoomObject.floor)) {
                                adapter.replaceItem(existIndex, hcsRoomObject);
                            }
                        } else {
                            // 楼层修改了， 需要移动到新的楼层
                            floorRoomMap.get(existRoomOjbect.floor).remove(existIndex);
                            // 修改到新的楼层
                            targetList = floorRoomMap.get(hcsRoomObject.floor);
                            // The target floor did not exist yet, so a new list and a new selected
                            // tab are created for it. The old floor keeps its tab even if it is
                            // now empty.
                            if (targetList == null) {
                                targetList = new ArrayList<RoomObject>(20);
                                targetList.add(hcsRoomObject);
                                floorRoomMap.put(hcsRoomObject.floor, targetList);
                                // 需要加新楼层的tab
                                addFloorTab(hcsRoomObject);
                            } else {
                                // The moved room goes to the front of an existing floor, and that
                                // floor's tab is selected so the grid reloads from the updated
                                // list.
                                targetList.add(0, hcsRoomObject);
                                int tabCount = tabLayout.getTabCount();
                                for (int index = 0; index < tabCount; index++) {
                                    TabLayout.Tab tab = tabLayout.getTabAt(index);
                                    if (tab.getText().toString().equals(hcsRoomObject.floor)) {
                                        // 切换到当前的tab
                                        tab.select();
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (event.eventId == R.id.event_room_delete) {
                        DebugLog.debugPrint("RoomChooseFragment", "deviceChangeEvent addOrUpdateRoomObject event_room_delete delete existed " + existRoomOjbect.getFullName());
                        // The room is removed by its position within its floor. An emptied floor
                        // keeps its map key and its tab.
                        targetList = floorRoomMap.get(existRoomOjbect.floor);
                        if (targetList != null) {
                            targetList.remove(existIndex);
                            if (currentSelectFloor.equals(existRoomOjbect.floor)) {
                                adapter.replaceItems(targetList);
                            }
                        }
                    }
                } else {
                    // add and update
                    if (event.eventId == R.id.event_room_changed || event.eventId == R.id.event_room_add) {
                        DebugLog.debugPrint("RoomChooseFragment", "deviceChangeEvent addOrUpdateRoomObject event_room_changed event_room_add add " + hcsRoomObject.getFullName());
                        targetList = floorRoomMap.get(hcsRoomObject.floor);
                        if (targetList == null) {
                            targetList = new ArrayList<RoomObject>(20);
                            targetList.add(hcsRoomObject);
                            floorRoomMap.put(hcsRoomObject.floor, targetList);
                            // 需要加新楼层的tab
                            addFloorTab(hcsRoomObject);
                        } else {
                            targetList.add(0, hcsRoomObject);
                            if (currentSelectFloor.equals(hcsRoomObject.floor)) {
                                adapter.replaceItems(targetList);
                            }
                        }
                    }
                }
            } else {
                // 重建模式
                floorRoomMap.clear();
                List<RoomObject> objects = ControllerManager.getInstance().getRoomObjectList(AddressInfo.current);
                for (RoomObject child : objects) {
                    List<RoomObject> list = floorRoomMap.get(child.floor);
                    if (list == null) {
                        list = new ArrayList<RoomObject>(30);
                        floorRoomMap.put(child.floor, list);
                    }
                    list.add(child);
                }
                int currentTabSelect = tabLayout.getSelectedTabPosition();
                // Keeps the previous tab position but clamps it to the new floor count. Example:
                // tab 3 selected and now only 2 floors gives min(1, 3) = 1. With no floors at all,
                // the position is -1 and no tab is added.
                if (currentTabSelect == android.widget.TabHost.NO_ID) {
                    rebuildTabs(floorRoomMap.keySet(), 0);
                } else {
                    rebuildTabs(floorRoomMap.keySet(), Math.min(floorRoomMap.keySet().size() - 1, currentTabSelect));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Registration here and unregistration in onDestroy bracket the whole fragment lifetime,
        // not just the view.
        EventBus.getDefault().register(this);
        // Stored for removeRoomObject, which sends the uid and pwd with every delete request.
        accountObject = AccountManager.getInstance().getAccountObject();
        actionId = getArguments().getInt("RoomChooseFragment:extra_action_id", 1);
        // Only action ids 1 and 2 get an options menu. All other actions show none.
        if (actionId == 1 || actionId == 2) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * Clears all tabs and re-adds one per floor name in set order. Only the tab at position is
     * selected; the comparison uses index before it is incremented, so position 1 selects the
     * second tab. Selecting that tab fires onTabSelected, which refills the grid.
     */
    private void rebuildTabs(Set<String> floorAnme, int position) {
        tabLayout.removeAllTabs();
        int index = 0;
        for (String string : floorAnme) {
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setText(string);
            tabLayout.addTab(newTab, position == index++);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // No menu items are added until a current home exists. Action 1 gets the edit/add item.
        // Other actions get an item that reopens this fragment through launch, which then uses
        // action id 1 by default.
        if (AddressInfo.current != null) {
            MenuItem even_add_smartlink = null;
            if (actionId == 1) {
                even_add_smartlink = menu.add(0, R.string.menu_edit, 0, R.string.menu_edit);
                even_add_smartlink.setIcon(R.drawable.ic_add_white_24dp);
                even_add_smartlink.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                // Reached only for action 2, because onCreate enables the menu just for ids 1 and
                // 2.
                even_add_smartlink = menu.add(0, R.string.menu_add_smartlink_nuantong, 1, R.string.menu_add_smartlink_nuantong);
                even_add_smartlink.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain device_list and tab_layout, which onViewCreated looks up.
        return inflater.inflate(R.layout.iclick_room_choose, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, EventBus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyGet(DeviceChangeEvent event) {
        // Applies only when the screen was opened as part of a choose flow that carries
        // extra_choose_params.
        if (getArguments().containsKey("extra_choose_params")) {
            int eventId = event.eventId;
            // 单选模式下选好后关闭自己
            if ((eventId == R.id.model_choose_iclick_device_key || eventId == R.id.model_choose_iclick_scene_key || eventId == R.id.auto_rule_choose_condition)
                    && QueryParams.fromJson(getArguments().getString("extra_choose_params", "")).chooseMode == 1) {
                DebugLog.debugPrint("RoomChooseFragment", "onKeyGet CHOOSE_MODE_SINGLE finish self");
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        // The edit item starts RoomEditFragment with a JSON query holding only the currently
        // selected floor name, which is empty when no tab is selected.
        if (menuId == R.string.menu_edit) {
            int currentTabSelect = tabLayout.getSelectedTabPosition();
            String currentSelectFloor = "";
            if (currentTabSelect != android.widget.TabHost.NO_ID) {
                currentSelectFloor = tabLayout.getTabAt(currentTabSelect).getText().toString();
            }
            JSONObject json = new JSONObject();
            try {
                json.put("floor", currentSelectFloor);
                Bundle bundle = new Bundle();
                bundle.putString("Intents:extra_json_query", json.toString());
                RoomEditFragment.launch(getContext(), bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } else if (menuId == R.string.menu_add_smartlink_nuantong) {
            Bundle bundle = new Bundle();
            bundle.putString("Intents:extra_title", getString(R.string.device_type_smartlink));
            launch(getContext(), bundle);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set in onCreate and read by removeRoomObject. It stays null until onCreate runs.
     */
    Account accountObject = null;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        recyclerView = (QADKRecyclerView) v.findViewById(R.id.device_list);
        recyclerView.addOnItemTouchListener(new QADKRecyclerView.ItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                if (vh instanceof GridItemViewHolder) {
                    GridItemViewHolder deviceViewHolder = (GridItemViewHolder) vh;
                    // The adapter position maps directly to the room in the currently shown floor
                    // list.
                    int position = deviceViewHolder.getAdapterPosition();
                    final RoomObject room = (RoomObject) adapter.getItem(position);
                    // Actions 2, 4, 5 and 10 all open the room device screen for the tapped room.
                    // They differ only in the showParams filter. RoomObject.instance is set
                    // first so the next screen can read it.
                    if (actionId == 5 || actionId == 2 || actionId == 4 || actionId == 10) {
                        // Placed before the shared-element setup so the next screen can read
                        // RoomObject.instance when it starts. The image and title views are paired
                        // with the transition names roomImage and roomName.
                        RoomObject.instance = room;
                        Pair<View, String>[] pairs = new Pair[]{
                                Pair.create(deviceViewHolder.imageView, "roomImage"),
                                Pair.create(deviceViewHolder.titleView, "roomName")
                        };
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pairs);
                        Bundle bundle = new Bundle();
                        if (actionId == 4) {
                            bundle.putString("Intents:extra_title", getString(R.string.menu_nuantong));
                            bundle.putString("roomDevicesManage:action:showParams", "iCLICK&nuantong");
                        } else if (actionId == 2) {
                            bundle.putString("Intents:extra_title", getString(R.string.menu_nuantong));
                            bundle.putString("roomDevicesManage:action:showParams", "all");
                        } else if (actionId == 5) {
                            bundle.putString("Intents:extra_title", getString(R.string.menu_nuantong));
                            bundle.putString("roomDevicesManage:action:showParams", "nuantong");
                        } else if (actionId == 10) {
                            bundle.putString("Intents:extra_title", getString(R.string.menu_nuantong));
                            bundle.putString("roomDevicesManage:action:showParams", "iCLICK");
                        }
                        Intent intent = new Intent(getContext(),
                                YzkRoomDeviceCategoryManageActivity.class);
                        intent.putExtras(bundle);
                        // add shared element transition
                        ContextCompat.startActivity(getContext(), intent, compat.toBundle());
                    } else if (actionId == 3) {
                        RoomObject.instance = room;
                        List<?> device = ControllerManager.getInstance().getAllDevices();
                        if (device.size() == 0) {
                            DialogHelper.showMessage(getContext(), getString(R.string.tips_add_device_list_null));
                        } else {
                            Bundle bundle = new Bundle();
                            iCLICKChooseDeviceFragment.start(getContext(), bundle);
                        }
                    } else if (actionId == 6) {
                        RoomObject.instance = room;
                        Bundle bundle = new Bundle();
                        SupportedSmartDeviceControllerChooseFragment.start(getContext(), bundle);
                    } else if (actionId == 1) {
                        // Action 1 shows the room options dialog. Item 0 edits the room using its
                        // JSON, item 1 shares it when logged in, and item 2 deletes it after a
                        // confirmation.
                        new AlertDialogBuilder(getActivity())
                                .setItems(getResources().getStringArray(R.array.room_manger_options),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which == 0) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString(
                                                            "Intents:extra_json_query",
                                                            room.json);
                                                    RoomEditFragment.launch(getContext(), bundle);
                                                } else if (which == 1) {
                                                    // Sharing needs a logged-in account. Otherwise only
                                                    // an explanatory message is shown.
                                                    if (AccountManager.getInstance().isLoggedIn()) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("Intents:extra_json_query", room.json);
                                                        bundle.putString("extra_className", ShareDevicesFragment.class.getName());
                                                        bundle.putString("Intents:extra_title", room.getFullName());
                                                        bundle.putInt("Intents:extra_type", R.id.model_share_room);
                                                        FragmentHostActivity.startFragment(getActivity(), bundle);
                                                    } else {
                                                        DialogHelper.showMessage(getActivity(), getString(R.string.yzk_room_choose_text_0538));
                                                    }
                                                } else if (which == 2) {
                                                    // 删除前先确认
                                                    new AlertDialogBuilder(getContext()).setMessage(getString(R.string.when_delete_room_and_delete_all_devices_in_it))
                                                            .setPositiveButton(getString(android.R.string.ok))
                                                            .setNegativeButton(getString(android.R.string.cancel))
                                                            .setDialogListener(new AlertDialogBuilder.DialogListener() {
                                                                @Override
                                                                public void onPositive(DialogInterface dialogInterface) {
                                                                    super.onPositive(dialogInterface);
                                                                    // Runs the gateway delete only after the user
                                                                    // confirms. The grid updates later through the
                                                                    // delete event.
                                                                    removeRoomObject(room);
                                                                }
                                                            })
                                                            .show();
                                                }
                                            }
                                        }).show();
                    } else if (actionId == 7) {
                        // Actions 7 and 8 copy the incoming arguments and rewrite the choose
                        // parameters to filter by this room's full name with includeRoomOnly set.
                        // The following screen therefore inherits the original choose mode and
                        // other keys.
                        Bundle bundle = new Bundle(getArguments());
                        QueryParams params = QueryParams.fromJson(getArguments().getString(
                                "extra_choose_params", ""));
                        params.room = room.getFullName();
                        params.includeRoomOnly = true;
                        // If serialising fails, the copied bundle still carries the original,
                        // unfiltered parameters.
                        try {
                            bundle.putString("extra_choose_params", params.toJson().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Action 7 opens the device chooser through the fragment host, titled for
                        // adding a timer device.
                        bundle.putString("extra_className", iCLICKDeviceChooseFragment.class.getName());
                        bundle.putString("Intents:extra_title", getString(R.string.add_timer_device));
                        FragmentHostActivity.startFragment(getContext(), bundle);
                    } else if (actionId == 8) {
                        Bundle bundle = new Bundle(getArguments());
                        QueryParams params = QueryParams.fromJson(getArguments().getString(
                                "extra_choose_params", ""));
                        params.room = room.getFullName();
                        params.includeRoomOnly = true;
                        try {
                            bundle.putString("extra_choose_params", params.toJson().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        bundle.putString("Intents:extra_title", "");
                        // Action 8 opens the scene and device key chooser with an empty title and
                        // the room-filtered parameters.
                        SceneAndDeviceKeyChooseFragment.launch(getContext(), bundle);
                    } else if (actionId == 9) {
                        // Action 9 closes this screen and posts the tapped room as a room choice.
                        getActivity().finish();
                        // The event is posted after finish, so listeners receive the room while
                        // this screen is closing.
                        RoomChangeEvent.post(room, R.id.event_room_choose);
                    }
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {

            }
        });
        // Grid layout values are passed straight to the custom QADKRecyclerView setup, followed by
        // the adapter.
        recyclerView.setupGridLayout(1, 2, -1, 10, 10, RecyclerView.NO_POSITION);
        recyclerView.setAdapter(adapter);
        // 16dp of padding on every side. Turning off clipToPadding lets items scroll through the
        // padded area instead of being cut off at it.
        int padding = DensityUtil.dipToPx(getContext(), 16.0f);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setClipToPadding(false);
        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 显示对应的设备列表
                final List<RoomObject> list = floorRoomMap.get(tab
                        .getText());
                // The 200 ms delay lets the tab switch finish before the layout animation is
                // scheduled and the adapter's items are replaced.
                SmartLinkApplication.current().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scheduleLayoutAnimation();
                        adapter.replaceItems(list);
                    }
                }, 200);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Without a login the method returns here, so no rooms are loaded, no tabs are built and
        // the action 2 layout change below is skipped.
        if (!HomeManagerFragment.checkLogin(getContext(), true)) {
            // 房间管理必须登录
            return;
        }
        // Rooms are grouped by floor in the order the manager returns them, which fixes the tab
        // order. Each floor list is then sorted with sortRooms before the tabs are built.
        List<RoomObject> objects = ControllerManager.getInstance().getRoomObjectList(AddressInfo.current);
        if (objects.size() != 0) {
            for (RoomObject child : objects) {
                List<RoomObject> list = floorRoomMap.get(child.floor);
                if (list == null) {
                    list = new ArrayList<RoomObject>(30);
                    floorRoomMap.put(child.floor, list);
                }
                list.add(child);
            }
            for (String key : floorRoomMap.keySet()) {
                List<RoomObject> objList = floorRoomMap.get(key);
                if (objList != null) {
                    RoomObject.sortRooms(objList, 1);
                }
            }
            // Selecting the first tab here is what first fills the grid, through onTabSelected.
            rebuildTabs(floorRoomMap.keySet(), 0);
        }
        // Action 2 hides the device option panel when the layout contains it.
        if (actionId == 2) {
            View deviceOptionLayout = v.findViewById(R.id.device_option_layout);
            if (deviceOptionLayout != null) {
                deviceOptionLayout.setVisibility(View.GONE);
            }
        }
    }
}
