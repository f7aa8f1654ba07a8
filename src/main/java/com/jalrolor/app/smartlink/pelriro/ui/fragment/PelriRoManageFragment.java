/*
 * Shows the signed-in account's repeater controllers in a recycler list and lets the user open,
 * configure, update, rename, delete or add them. The adapter is built once in onCreate from
 * ControllerManager's sub-device list and keeps its rows across view recreation, while
 * recyclerView exists only between onViewCreated and view teardown. After that, the list changes
 * only through EventBus: delete, add and update DeviceChangeEvents patch single rows, and a delete
 * request patches its own row when it completes. The sync menu item posts a
 * LoadLocalTcpConfigEvent and waits for a LanConfigSyncEvent to close its progress dialog and
 * redraw. The nested chooser fragment maps category buttons to add-device pages, or creates one
 * device kind directly.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import account.Account;
import account.AccountManager;
import app.command.ControllerManager;
import app.command.FabScrollController;
import app.command.GatewayRequestHelper;
import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceControllerObject;
import app.device.command.RoomObject;
import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import event.DeviceChangeEvent;
import app.ui.holder.DeviceViewHolder;

import app.pelriro.PelriRoHelper;
import app.controller.ControllerTcpService;
import event.LanConfigSyncEvent;
import account.AccountInfo;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.DensityUtil;
import app.util.RequestHelper;
import account.AccountManager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iCLICKApplication;
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.PelriRoConfigFragmentV2;
import com.jalrolor.app.smartlink.pelriro.ota.dfu.PelriRoDfuWrapperFragment;
import com.jalrolor.app.smartlink.ui.fragment.RoomSelectDialogFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RenameAndRoomFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PelriRoManageFragment extends QADKFragment {
    /**
     * Assigned in onViewCreated, so it is null before the first view; the sync handler and
     * setMenuVisibility test for that before using it.
     */
    protected QADKRecyclerView recyclerView;
    /**
     * Rows whose id is zero or negative are drawn as an add-button row (view type 1); every other
     * row is a device row (view type 0).
     */
    protected RecyclerBaseAdapter<DeviceControllerObject> adapter;
    /**
     * Never null after onCreate, since missing arguments are replaced by an empty Bundle; each
     * launched page gets a new Bundle copied from it, so per-row extras never leak into this base.
     */
    private Bundle arguments;
    /**
     * Compared by identity with each dismissed dialog and reset to null when it matches.
     */
    private QADKDialogFragment renameDialogFragment;
    /**
     * Non-null while the rename dialog is open; the rename button checks it so a second tap cannot
     * stack another dialog, and the dismiss event clears it.
     */
    private RenameAndRoomFragment renameAndRoomFragment;
    /**
     * Created in onCreate, shown by the sync menu item and dismissed by the LanConfigSyncEvent
     * handler.
     */
    private QADKProgressDialogFragment progressDialogFragment;
    /**
     * Mirrors the last value passed to setMenuVisibility; a finished sync redraws the list only
     * while this is true.
     */
    private boolean menuVisible = true;
    /**
     * One listener shared by all device rows; each button's tag holds its DeviceViewHolder, and
     * the row's item is found from the holder's current adapter position, not from a position
     * captured at bind time.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_detail: {
                    DeviceViewHolder deviceViewHolder = (DeviceViewHolder) v.getTag();
                    DeviceControllerObject device = adapter.getItem(deviceViewHolder.getAdapterPosition());

                    // The detail page gets the device JSON under two keys, plus its display name
                    // as the title.
                    Bundle bundle = new Bundle(arguments);
                    bundle.putString("Intents:extra_title", device.getDisplayName());
                    bundle.putString("extra_super_repeater_json_string", device.json);
                    bundle.putString("Intents:extra_json_query", device.json);
                    bundle.putString("extra_className", PelriRoDetailFragment_v2.class.getName());
                    FragmentHostActivity.launch(getActivity(), bundle);
                    break;
                }
                case R.id.button_delete: {
                    DeviceViewHolder deviceViewHolder = (DeviceViewHolder) v.getTag();
                    DebugLog.debugPrint("PelriRoManageFragment", "onClick button_delete adapterPosition=" + deviceViewHolder.getAdapterPosition() + ", LayoutPosition=" + deviceViewHolder.getLayoutPosition());
                    DeviceControllerObject device = adapter.getItem(deviceViewHolder.getAdapterPosition());

                    // Nothing changes here; deleteDevice first checks login and asks for
                    // confirmation.
                    deleteDevice(device);
                    break;
                }
                case R.id.button_rename: {
                    // While a rename dialog is still tracked, the tap is ignored.
                    if (renameAndRoomFragment == null) {
                        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) v.getTag();
                        DebugLog.debugPrint("PelriRoManageFragment", "onClick button_rename adapterPosition=" + deviceViewHolder.getAdapterPosition() + ", LayoutPosition=" + deviceViewHolder.getLayoutPosition());

                        DeviceControllerObject device = adapter.getItem(deviceViewHolder.getAdapterPosition());

                        Bundle bundle = new Bundle(arguments);
                        bundle.putString("Intents:extra_json_query", device.json);
                        renameAndRoomFragment = new RenameAndRoomFragment();
                        renameAndRoomFragment.setArguments(bundle);
                        renameAndRoomFragment.show2(getChildFragmentManager(), "PelriRoManageFragment:RenameAndRoomFragment");
                    }
                    break;
                }
                case R.id.button_empty_do_none: {
                    //啥都不做，只是占个位置
                    break;
                }
                case R.id.button_setting: {
                    DeviceViewHolder deviceViewHolder = (DeviceViewHolder) v.getTag();
                    DeviceControllerObject device = adapter.getItem(deviceViewHolder.getAdapterPosition());

                    Bundle bundle = new Bundle(arguments);
                    // The config page title depends on PelriRoHelper.isWirelessType: wireless
                    // devices get the Wi-Fi gateway title, others the wired one.
                    bundle.putString("Intents:extra_title", getString(PelriRoHelper.isWirelessType(device) ? R.string.title_wifi_gateway_config : R.string.title_wire_gateway_config));
                    bundle.putString("extra_super_repeater_json_string", device.json);
                    bundle.putString("Intents:extra_json_query", device.json);
                    bundle.putInt("Intents:extra_theme", R.style.AppTheme_PelriRoConfig);
                    bundle.putString("extra_className", PelriRoConfigFragmentV2.class.getName());
                    FragmentHostActivity.launch(getActivity(), bundle);
                    break;
                }
                case R.id.button_update_firmware: {
                    DeviceViewHolder deviceViewHolder = (DeviceViewHolder) v.getTag();
                    DeviceControllerObject device = adapter.getItem(deviceViewHolder.getAdapterPosition());

                    // The firmware page gets only the device JSON, a fixed title and the orange
                    // toolbar theme; the row's display name is not passed.
                    Bundle bundle = new Bundle(arguments);
                    bundle.putString("Intents:extra_title", getString(R.string.label_super_repeater_update_firmware));
                    bundle.putString("Intents:extra_json_query", device.json);
                    bundle.putInt("Intents:extra_theme", R.style.MelritorKitTheme_Toolbar_Orange);
                    bundle.putString("extra_className", PelriRoDfuWrapperFragment.class.getName());
                    FragmentHostActivity.launch(getActivity(), bundle);
                    break;
                }
            }
        }
    };

    /**
     * True only until the first onViewCreated, so the slide-in animation and delayed adapter
     * attach happen once; later view recreations attach the adapter right away.
     */
    private boolean shouldAnimateLayout = true;

    /**
     * Deletes one device after confirmation. A logged-out user gets the login dialog and no
     * request is sent. On confirm, a progress dialog is shown and the record id, uid and pwd are
     * sent as "xygj.device.controller.delete". onResult updates the shared ControllerManager state
     * and stores the row index in the response, then onComplete dismisses the progress dialog and
     * edits the adapter from that index.
     */
    private void deleteDevice(final DeviceControllerObject device) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            SmartLinkApplication.current().createLoginDialog(getActivity()).show();
            return;
        }
        DialogHelper.showConfirmDialog(getActivity(), null, getString(R.string.label_delete_device_confirm), getString(android.R.string.ok), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                super.onConfirm(dialog);
                showDialog(10008);
                try {
                    AccountInfo account = AccountManager.getInstance().getAccount();
                    JSONObject requestData = new JSONObject();
                    // The server is told which record to delete by device.id, the same id used
                    // below to find the row.
                    requestData.put("deviceinfo_userinfo_id", device.id);
                    requestData.put("uid", account.uid);
                    requestData.put("pwd", account.pwd);

                    GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.device.controller.delete", requestData), new RequestHelper.RequestCallback() {
                        @Override
                        public void onResult(ApiResponse serviceResultObject) {
                            DebugLog.debugPrint("PelriRoManageFragment", "deleteDevice deviceChangeEvent serviceResultObject=" + serviceResultObject.json);

                            if (serviceResultObject.isSuccess()) {
                                DebugLog.debugPrint("PelriRoManageFragment", "deleteDevice deviceChangeEvent 删除设备");
                                // The shared cache is updated before the delete is posted, so any
                                // list rebuilt from getSubDeviceList afterwards no longer includes
                                // this device.
                                ControllerManager.getInstance().removeSmartDeviceControllerObject(device);
                                ControllerManager.getInstance().postDeleteController(device);
                                // Stays -1 when no row has this id, and then response.result is
                                // left as the server set it. Example: rows with ids [5, 9] and
                                // deleting id 9 stores 1.
                                int position = -1;
                                int itemCount = adapter.getItemCount();
                                for (int i = 0; i < itemCount; i++) {
                                    if (adapter.getItem(i).id == device.id) {
                                        position = i;
                                        break;
                                    }
                                }

                                if (position >= 0) {
                                    serviceResultObject.result = position;
                                }

                            }
                        }

                        @Override
                        public void onComplete(ApiResponse response) {
                            // Runs on success and failure alike, so the progress dialog never
                            // outlives the request's completion.
                            dismissProgressDialog();
                            if (response.isSuccess()) {
                                SmartLinkApplication.current().showToast(response.message);

                                // The instanceof check also rejects null, so a missing index drops
                                // to a full refresh. A delete event posted above may already have
                                // removed the row through deviceChangeEvent; then the list is rebuilt.
                                if (response.result instanceof Integer && (Integer) response.result < adapter.getItemCount() && adapter.getItem((Integer) response.result).id == device.id) {
                                    Integer arrayList = (Integer) response.result;
                                    // The index from onResult is used only after it is checked
                                    // again against the current rows, so a shifted list cannot
                                    // lose the wrong row.
                                    adapter.removeItem((Integer) response.result);
                                    DebugLog.logMessage("PelriRoManageFragment", "deleteDevice complete remove position " + arrayList);
                                } else {
                                    DebugLog.logMessage("PelriRoManageFragment", "deleteDevice complete re-changeData()");
                                    // Same rebuild as refreshList: the whole list is replaced from
                                    // the shared cache.
                                    List<DeviceControllerObject> subDeviceList = ControllerManager.getInstance().getSubDeviceList();
                                    adapter.replaceItems(subDeviceList);
                                }

                            } else {
                                // On failure the server message is shown and the list is left
                                // unchanged.
                                DialogHelper.showMessage(getActivity(), response.message);
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A JSONException here means the body could not be built; it is printed and
                    // the request is not sent.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holder for the placeholder row; the add button's click handler is attached in the adapter's
     * onBindViewHolder, not here.
     */
    private class AddButtonViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceControllerObject> {
        public View addButton;

        public AddButtonViewHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.button_add_device);
        }

        @Override
        public void bindData(DeviceControllerObject object) {
            super.bindData(object);
            // textView comes from the base holder; the placeholder row shows the object's alias,
            // or its name when there is no alias.
            textView.setText(object.getAliasOrName());
        }
    }

    /**
     * Replaces every row with the current sub-device list from ControllerManager; onCreate calls
     * it once, after the adapter exists.
     */
    private void refreshList() {
        List<DeviceControllerObject> subDeviceList = ControllerManager.getInstance().getSubDeviceList();
        adapter.replaceItems(subDeviceList);
    }

    /**
     * Floating-button handler. A logged-out user gets a plain message here, unlike deleteDevice,
     * which opens the login dialog.
     */
    private void onAddDeviceClick(View view) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            DialogHelper.showMessage(getActivity(), getString(R.string.label_login_first));
            return;
        }
        PelriRoHelper.openCategoryPage(getActivity(), null);
    }


    /**
     * Opens this fragment in FragmentHostActivity. The passed extras bundle is changed in place: a
     * default title is added only when the caller gave none, and the class name is always set.
     */
    public static void launch(Context context, Bundle extras, int theme) {
        if (extras == null) {
            extras = new Bundle();
        }
        if (!extras.containsKey("Intents:extra_title")) {
            extras.putString("Intents:extra_title", context.getString(PelriRoHelper.getTitleResId(-1)));
        }
        extras.putString("extra_className", PelriRoManageFragment.class.getName());
        // A theme of zero or less adds no theme extra, so any theme the caller already put in
        // extras stays.
        if (theme > 0) {
            extras.putInt("Intents:extra_theme", theme);
        }
        FragmentHostActivity.launch(context, extras);
    }

    /**
     * Patches the list from change events on the main thread. A delete event removes the row with
     * the same id, but only for devices PelriRoHelper.isPelriRo accepts. An add or update event
     * with protocol 64 replaces the row with the same id or adds a new one. Any other event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        if (event.eventId == R.id.model_delete_default_device_controller || event.eventId == R.id.model_delete_device_controller) {
            if ((event.data instanceof DeviceControllerObject) && PelriRoHelper.isPelriRo((DeviceControllerObject) event.data)) {
                DeviceControllerObject device = (DeviceControllerObject) event.data;
                DeviceControllerObject deviceToRemove = null;
                // Counts the rows before the match. Example: ids [3, 7, 8] and a delete of 7 give
                // index 1. With no match, deviceToRemove stays null and the index is not used.
                int removeIndex = 0;
                for (DeviceControllerObject item : adapter.getItems()) {
                    if (item.id == device.id) {
                        deviceToRemove = item;
                        break;
                    }
                    removeIndex++;
                }
                if (deviceToRemove != null) {
                    DebugLog.debugPrint("PelriRoManageFragment", "deviceChangeEvent model_delete_device_controller model_delete_default_device_controller remove " + deviceToRemove.getDisplayName());
                    adapter.removeItem(removeIndex);
                }
            }
        } else if ((event.eventId == R.id.model_add_device_controller || event.eventId == R.id.model_update_device_controller) && (event.data instanceof DeviceControllerObject)) {
            DebugLog.debugPrint("PelriRoManageFragment", "deviceChangeEvent model_add_device_controller model_update_device_controller");
            DeviceControllerObject object = (DeviceControllerObject) event.data;
            // The add and update path filters on protocol 64 alone, while the delete path above
            // asks PelriRoHelper.
            if (object.protocol == 64) {
                //超级增强器
                DeviceControllerObject deviceToReplace = null;
                int replaceIndex = 0;
                for (DeviceControllerObject item : adapter.getItems()) {
                    if (item.id == object.id) {
                        deviceToReplace = item;
                        break;
                    }
                    replaceIndex++;
                }
                // An unknown id is added through add2; a known id is replaced in place, so the row
                // keeps its position.
                if (deviceToReplace == null) {
                    adapter.add2(object);
                } else {
                    adapter.replaceItem(replaceIndex, object);
                }
            }
        }
    }

    /**
     * Registers on EventBus before the adapter is built. The subscribers run on the main thread,
     * as onCreate does, so none of them can run before the adapter below is assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);

        progressDialogFragment = new QADKProgressDialogFragment();
        progressDialogFragment.setCancelableOnTouchOutside(true);
        // All three button labels are empty strings.
        progressDialogFragment.setButtonTexts("", "", "");

        arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // Starts with no items; refreshList at the end of onCreate fills it.
        adapter = new RecyclerBaseAdapter<DeviceControllerObject>(null) {
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Matches getItemViewType below: 0 is a device row and 1 the add-button row; any
                // other type returns null.
                if(viewType == 0) {
                    return new DeviceViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.sr_device_controller_list_item_v2, parent, false)) {
                        @Override
                        public void bindData(DeviceControllerObject object) {
                            super.bindData(object);
                            bindDevice(object);
                        }
                    };
                } else if (viewType == 1) {
                    return new AddButtonViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.device_controller_add_button, parent, false));
                }
                return null;
            }

            @Override
            public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
                // Listeners are set again on every bind because holders are recycled; the
                // long-click lambda captures the item at this position when the row is bound.
                super.onBindViewHolder(holder, position);
                int viewType = getItemViewType(position);
                if(viewType == 1) {
                    AddButtonViewHolder addButtonViewHolder = (AddButtonViewHolder) holder;
                    addButtonViewHolder.addButton.setOnClickListener(view -> onAddButtonClick(view));
                } else if (viewType == 0) {
                    DeviceViewHolder myHolder = (DeviceViewHolder) holder;
                    myHolder.setClickListener(itemClickListener);
                    DeviceControllerObject device = getItem(position);
                    // A long press copies the device MAC in upper case to the clipboard, and
                    // returning true consumes it.
                    myHolder.itemView.setOnLongClickListener(view -> copyDeviceMac(device, view));
                }
            }

            @Override
            public int getItemViewType(int position) {
                DeviceControllerObject item = getItem(position);
                // A non-positive id marks the add-button placeholder. Example: id 0 gives type 1,
                // id 12 gives type 0.
                if(item.id <= 0) {
                    return 1;
                }
                return 0;
            }

            // Same login check and category page as the floating button's onAddDeviceClick.
            private void onAddButtonClick(View view) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.label_login_first));
                    return;
                }
                PelriRoHelper.openCategoryPage(getActivity(), null);
            }

            // Returns true so the long press counts as handled.
            private static boolean copyDeviceMac(DeviceControllerObject device, View view) {
                DebugLog.debugPrint("PelriRoManageFragment", "copyToClipboard deviceMac " + device.mac.toUpperCase());
                SmartLinkApplication.current().copyToClipboard(device.mac.toUpperCase());
                return true;
            }
        };

        refreshList();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The string resource id doubles as the menu item id, which is how onOptionsItemSelected
        // recognizes it; order 2, always shown as an action.
        MenuItem item = menu.add(0, R.string.action_update_mesh_config, 2, R.string.action_update_mesh_config);
        item.setIcon(R.drawable.ic_sync_white_24dp);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the recyclerView and fab ids that onViewCreated looks up.
        return inflater.inflate(R.layout.sr_fragment_super_repeater_manage, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop only when the fragment itself
        // is destroyed, not when its view goes away.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reply to the sync started from the menu: the progress dialog is closed first, then every row
     * is rebound and the slide-in animation replays, but only while the page is visible and has a
     * view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanTcpConfigSyncFinishEvent(LanConfigSyncEvent event) {
        DebugLog.debugPrint("PelriRoManageFragment", "onLanTcpConfigSyncFinishEvent()");
        if(progressDialogFragment != null) {
            progressDialogFragment.dismissIfShown();
        }
        if (menuVisible && recyclerView != null) {
            adapter.notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
            recyclerView.requestLayout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shows the progress dialog and asks the TCP service to reload the local config through an
        // event; the work finishes asynchronously in onLanTcpConfigSyncFinishEvent.
        if(item.getItemId() == R.string.action_update_mesh_config) {
            progressDialogFragment.setMessage2(getString(R.string.label_sync_mesh_message));
            progressDialogFragment.show2(getFragmentManager(), "PelriRoManageFragment");

            ControllerTcpService.LoadLocalTcpConfigEvent keyGroupList = new ControllerTcpService.LoadLocalTcpConfigEvent();
            EventBus.getDefault().post(keyGroupList);
            return true;
        } else if (item.getItemId() == R.string.action_add_device) {
            // Returns true even when login blocks the action, so the selection counts as handled
            // either way.
            if (!AccountManager.getInstance().isLoggedIn()) {
                DialogHelper.showMessage(getActivity(), getString(R.string.label_login_first));
                return true;
            }
            PelriRoHelper.openCategoryPage(getActivity(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every base dialog broadcasts its dismissal, so the dialog is matched by identity; clearing
     * renameAndRoomFragment lets the rename button open a new dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQADKDialogFragmentDismissEvent(BaseDialogFragment.DismissEvent event) {
        BaseDialogFragment dialogFragment = event.dialogFragment;
        if (dialogFragment == renameDialogFragment) {
            DebugLog.debugPrint("PelriRoManageFragment", "onQADKDialogFragmentDismissEvent pelriRoRenameDialogFragment");
            renameDialogFragment = null;
        } else if (dialogFragment == renameAndRoomFragment) {
            DebugLog.debugPrint("PelriRoManageFragment", "onQADKDialogFragmentDismissEvent renameAndRoomFragment");
            renameAndRoomFragment = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        // 16 dp top and bottom padding; with clipToPadding off, rows scroll through the padding
        // instead of being cut at it.
        recyclerView.setPadding(0, DensityUtil.dpToPx(getContext(), 16.0F), 0, DensityUtil.dpToPx(getContext(), 16.0F));
        recyclerView.setClipToPadding(false);
        recyclerView.initLinearLayout(1, -1, 16, -1);

        FloatingActionButton floatingActionButton = view.findViewById(R.id.fab);
        //超级增强器新增设备
        floatingActionButton.setVisibility(View.VISIBLE);
        floatingActionButton.setOnClickListener(view1 -> onAddDeviceClick(view1));

        new FabScrollController().bindScrollListener(recyclerView, floatingActionButton);

        // On the first view only, the layout animation is set and the adapter is attached 200 ms
        // later, so rows slide in once the screen is shown; the flag is cleared at once, so a
        // second view attaches directly.
        if (shouldAnimateLayout) {
            LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.sr_layout_animation_slide_from_right);
            recyclerView.setLayoutAnimation(animationController);

            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Attaching the adapter here, not in onViewCreated, keeps the list empty until
                    // the animation can run.
                    recyclerView.setAdapter(adapter);
                    recyclerView.scheduleLayoutAnimation();
                }
            }, 200L);
            shouldAnimateLayout = false;
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Menu visibility is used as the signal that this page is on screen; becoming visible with a
     * view replays the row animation.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        this.menuVisible = menuVisible;
        if (menuVisible) {
            if (recyclerView != null) {
                recyclerView.scheduleLayoutAnimation();
                recyclerView.requestLayout();
            }
        }
        DebugLog.debugPrint("PelriRoManageFragment", "setMenuVisibility() " + menuVisible);
    }

    /**
     * Category chooser hosted through start. Each button opens an add-device page through
     * PelriRoHelper.openAddDevice with a numeric type, using a copy of the extras stored under
     * extra_next_args. When extra_finish_after_next is set, the host activity is closed after the
     * next page opens. The third curtain entry instead creates a device directly after a room is
     * picked.
     */
    public static class ChoosePelriRoCategoryFragment extends QADKDialogFragment implements View.OnClickListener {

        /**
         * The dialog tag is also looked up in deviceChangeEvent, to tell whether the room picker
         * is still open.
         */
        private void showRoomSelector(final String categoryName) {
            RoomSelectDialogFragment roomSelectDialogFragment = new RoomSelectDialogFragment();
            roomSelectDialogFragment.setCallback(roomObject -> addDevice(categoryName, roomObject));
            roomSelectDialogFragment.show(getChildFragmentManager(), "QADKDialogFragment:RoomSelectDialogFragment");
        }

        /**
         * Runs when the direct add returns. The progress dialog closes first; on success the new
         * device is posted as an add event and the host activity is finished; on failure an error
         * dialog shows the server message. It returns null only so it fits the callback used in
         * addDevice.
         */
        private Void onAddDeviceResult(ApiResponse response) {
            dismissProgressFragment();
            if (response.isSuccess()) {

                DeviceControllerObject deviceControllerObject = (DeviceControllerObject) response.result;
                DeviceChangeEvent event1 = new DeviceChangeEvent();
                event1.eventId = R.id.model_add_device_controller;
                event1.data = deviceControllerObject;
                EventBus.getDefault().post(event1);

                getActivity().finish();

            } else {
                SmartLinkApplication.current().showErrorDialog(requireActivity(), response.message);
            }
            return null;
        }

        /**
         * Builds the new device locally: the chosen room's full name goes in bxkLabel, the
         * category label in setName, and the manual and icon use the same helper index 9 as
         * protocolIndex. A progress dialog stays up until onAddDeviceResult runs.
         */
        private void addDevice(String categoryName, RoomObject roomObject) {

            iCLICKApplication clickApplication = (iCLICKApplication) requireActivity().getApplication();
            Account account = AccountManager.getInstance().getAccount();
            DeviceControllerObject newObject = new DeviceControllerObject();
            newObject.mac = "000000000000";
            newObject.bxkLabel = roomObject.getFullName();
            newObject.setName = categoryName;
            newObject.deviceType = "3";
            newObject.protocolCategory = 1;
            // Protocol 64 is what the manage list's deviceChangeEvent checks, so the posted add
            // event adds a row there.
            newObject.protocol = 64;
            newObject.protocolIndex = String.valueOf(9);
            newObject.configGuide = PelriRoHelper.getManualUrl(9);
            newObject.icon = PelriRoHelper.getIconUrl(9);
            showProgressDialog("");
            clickApplication.getSyncService().addDevice(account, newObject, "", "", response -> onAddDeviceResult(response));
        }

        /**
         * The four light entries map in order to types 13, 10, 6 and 1; example: entry 1 opens
         * type 10. Any other index returns without opening or finishing.
         */
        private void onLightCategorySelected(Bundle arguments, boolean finishAfterNext, DialogInterface dialog, int which) {
            arguments.putString("Intents:extra_title", getString(R.string.title_add_light_device));
            switch (which) {
                case 0:
                    PelriRoHelper.openAddDevice(getContext(), 13, arguments);
                    break;
                case 1:
                    PelriRoHelper.openAddDevice(getContext(), 10, arguments);
                    break;
                case 2:
                    PelriRoHelper.openAddDevice(getContext(), 6, arguments);
                    break;
                case 3:
                    PelriRoHelper.openAddDevice(getContext(), 1, arguments);
                    break;
                default:
                    return;
            }
            if (finishAfterNext) {
                getActivity().finish();
            }
        }

        /**
         * Entries 0 and 1 open types 9 and 8. Entry 2 returns early, so the activity stays open
         * while the room picker is showing. An index past 2 opens nothing but still finishes when
         * the flag is set.
         */
        private void onCurtainCategorySelected(Bundle arguments, String[] categoryArray, boolean finishAfterNext, DialogInterface dialog, int which) {
            arguments.putString("Intents:extra_title", getString(R.string.title_add_curtain_device));
            switch (which) {
                case 0:
                    PelriRoHelper.openAddDevice(getContext(), 9, arguments);
                    break;
                case 1:
                    PelriRoHelper.openAddDevice(getContext(), 8, arguments);
                    break;
                case 2:
                    // the third entry creates the device directly after a room is chosen
                    showRoomSelector(categoryArray[which]);
                    return;
            }
            if (finishAfterNext) {
                getActivity().finish();
            }
        }

        /**
         * An add or update of a protocol-64 device closes the host activity, but only while no
         * room picker is open under its tag.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void deviceChangeEvent(DeviceChangeEvent event) {
            if ((event.eventId == R.id.model_add_device_controller || event.eventId == R.id.model_update_device_controller) && (event.data instanceof DeviceControllerObject)) {
                DebugLog.debugPrint("QADKDialogFragment", "deviceChangeEvent model_add_device_controller model_update_device_controller");
                //只处理超级增强器添加以及修改的数据
                if (((DeviceControllerObject) event.data).protocol == 64 && getChildFragmentManager().findFragmentByTag("QADKDialogFragment:RoomSelectDialogFragment") == null) {
                    getActivity().finish();
                }
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_super_repeate_add, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.findViewById(R.id.button_room_light).setOnClickListener(this);
            view.findViewById(R.id.button_room_hvac).setOnClickListener(this);
            view.findViewById(R.id.button_room_curtain).setOnClickListener(this);
            view.findViewById(R.id.button_super_repeater).setOnClickListener(this);
            view.findViewById(R.id.button_super_repeater_dimming).setOnClickListener(this);

            ((CachedAspectRatioImageView) view.findViewById(R.id.imageView_super_repeater)).loadImage(PelriRoHelper.getIconUrl(9));
            ((CachedAspectRatioImageView) view.findViewById(R.id.imageView_super_repeater_dimming)).loadImage(PelriRoHelper.getIconUrl(11));
            ((CachedAspectRatioImageView) view.findViewById(R.id.imageView_room)).loadImage(PelriRoHelper.getIconUrl(12));
        }

        @Override
        public void onClick(View v) {
            // The nested arguments are copied into a new Bundle, so the titles added by the
            // category handlers never change the stored extra_next_args.
            final boolean finishAfterNext = getArguments().getBoolean("ChoosePelriRoCategoryFragment:extra_finish_after_next", false);
            final Bundle nextArgs = getArguments().getBundle("ChoosePelriRoCategoryFragment:extra_next_args");
            final Bundle arguments = new Bundle();
            if(nextArgs != null) {
                arguments.putAll(nextArgs);
            }

            switch (v.getId()) {
                case R.id.button_super_repeater:
                    // Each direct button maps to one type: the first repeater button to 11, the
                    // dimming one to 12, HVAC to 4.
                    PelriRoHelper.openAddDevice(getContext(), 11, arguments);
                    if (finishAfterNext) {
                        getActivity().finish();
                    }
                    break;
                case R.id.button_super_repeater_dimming:
                    PelriRoHelper.openAddDevice(getContext(), 12, arguments);
                    if (finishAfterNext) {
                        getActivity().finish();
                    }
                    break;
                case R.id.button_room_hvac:
                    PelriRoHelper.openAddDevice(getContext(), 4, arguments);
                    if (finishAfterNext) {
                        getActivity().finish();
                    }
                    break;
                case R.id.button_room_curtain: {
                    // The order of this string array must match the index handling in
                    // onCurtainCategorySelected, whose third entry is passed on as the new
                    // device's name.
                    final String[] categoryArray = getResources().getStringArray(R.array.choose_super_repeater_room_devices);
                    new AlertDialogBuilder(getContext())
                            .setTitle(getString(R.string.label_device_category))
                            .setItems(categoryArray, (dialog, which) -> onCurtainCategorySelected(arguments, categoryArray, finishAfterNext, dialog, which))
                            .setNegativeButton(getString(android.R.string.cancel))
                            .show();
                    break;
                }
                case R.id.button_room_light: {
                    // The order of this string array must match the four-index switch in
                    // onLightCategorySelected.
                    final String[] categoryArray = getResources().getStringArray(R.array.choose_super_repeater_devices_2);
                    new AlertDialogBuilder(getContext())
                            .setTitle(getString(R.string.label_device_category))
                            .setItems(categoryArray, (dialog, which) -> onLightCategorySelected(arguments, finishAfterNext, dialog, which))
                            .setNegativeButton(getString(android.R.string.cancel))
                            .show();
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Unlike launch, any title the caller put in extras is always replaced with the default
         * one.
         */
        public static void start(Context context, Bundle extras) {
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putString("Intents:extra_title", context.getString(PelriRoHelper.getTitleResId(-1)));
            extras.putString("extra_className", ChoosePelriRoCategoryFragment.class.getName());
            FragmentHostActivity.launch(context, extras);
        }
    }
}
