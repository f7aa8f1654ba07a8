/*
 * Shows the device controllers that belong to one repeater, optionally narrowed to those matching
 * one bus CWP rule's protocol type, and offers sync, reload, add, delete, copy and panel actions.
 * onCreate reads the repeater and the rule from JSON arguments, finds the room whose full name
 * equals the repeater's label, builds the adapter and fills it through refreshDeviceList.
 * onViewCreated then attaches that adapter. Event bus registration lasts from onCreate to
 * onDestroy, and add or update events insert or replace rows in place. Server replies are handled
 * with data changes in onResult and dialogs, toasts and adapter updates in onComplete.
 */
package com.jalrolor.app.smartlink.pelriro.bus;

import app.util.ApiResponse;
import account.AccountManager;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.device.command.RoomObject;
import app.device.command.DeviceControllerObject;
import app.device.command.BusCwpRule;
import app.device.command.DeviceCache;

import app.address.ColumnNames;
import app.address.DeviceBase;

import app.command.ControllerManager;
import app.command.GatewayRequestHelper;
import app.command.StudyCodeCodec;

import app.common.toast.SmartLinkApplication;

import app.pelriro.PelriRoHelper;



import event.DeviceChangeEvent;

import dialog.DialogHelper;

import account.Account;
import account.AccountManager;

import account.AccountInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoRemoteControlPanelModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示 协议管理器下的设备列表
 */
public class CWPDeviceListFragment extends QADKFragment implements View.OnClickListener {

    /**
     * The room whose full name equals the repeater's label. It stays null when none matches, and
     * refreshDeviceList then keeps no rows.
     */
    private RoomObject deviceController = null;
    private DeviceControllerObject pelriRoDevice;

    protected RecyclerBaseAdapter<DeviceControllerObject> deviceAdapter;
    protected QADKRecyclerView recyclerView;
    private View emptyView;
    /**
     * Optional rule from the arguments. When present, it restricts rows to its protocolType, adds
     * the toolbar add item and makes that item open the device editor directly.
     */
    private BusCwpRule busCWPObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cwp_device_list, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so change events reach the adapter for
        // the fragment's whole life, not only while its view exists.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both arguments are JSON strings. A missing or empty key leaves the matching field
            // null.
            String deviceString = bundle.getString("extra_super_repeater_json_string", "");
            if (!TextUtils.isEmpty(deviceString)) {
                pelriRoDevice = new DeviceControllerObject();
                pelriRoDevice.loadFromJson(deviceString);
            }
            deviceString = bundle.getString("extra_BusCWPObject", "");
            if (!TextUtils.isEmpty(deviceString)) {
                busCWPObject = new BusCwpRule();
                busCWPObject.loadFromJson(deviceString);
            }
        }
        // Without repeater JSON the method stops here. The room lookup, the adapter and the first
        // list fill below run only when a repeater was passed.
        if (pelriRoDevice == null) {
            return;
        }

        List<RoomObject> allRoomObjectList = ControllerManager.getInstance().getAllRoomObjectList();
        // The first room whose full name equals the repeater label wins.
        for (RoomObject roomObject : allRoomObjectList) {
            if (roomObject.getFullName().equals(pelriRoDevice.getBxkLabel())) {
                deviceController = roomObject;
                break;
            }
        }
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // The adapter starts with no items, and refreshDeviceList supplies them below. After the
        // base binding, each holder gets the shared itemClickListener.
        deviceAdapter = new RecyclerBaseAdapter<DeviceControllerObject>(null) {
            @Override
            public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.setClickListener(itemClickListener);
            }

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                DeviceViewHolder deviceViewHolder = new DeviceViewHolder(inflater.inflate(R.layout.listitem_cwp_device, parent, false));
                return deviceViewHolder;
            }
        };
        // The list is filled before any view exists, so onViewCreated only has to attach the
        // adapter and update its empty view.
        refreshDeviceList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The add item appears only when a rule was passed.
        if (busCWPObject != null) {
            MenuItem addMenuItem = menu.add(Menu.NONE, R.id.action_add, 0, R.string.menu_action_add);
            addMenuItem.setIcon(R.drawable.ic_action_add_gray);
            addMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add) {
            // With a rule, the add action opens the device editor fragment for that rule and
            // repeater right away.
            if (busCWPObject != null) {
                //直接跳转到链接页面
                Bundle bundle = new Bundle();
                bundle.putString("Intents:extra_title", getString(R.string.menu_action_device_controller_edit));
                bundle.putString("extra_className", CWPAddModbus485DeviceControllerFragment.class.getName());
                PelriRoHelper.openDeviceDetail(getActivity(), busCWPObject, pelriRoDevice, bundle);
                return true;
            }
            //要选择协议类型
            if (deviceController == null || TextUtils.isEmpty(deviceController.roomId)) {
                DialogHelper.showMessage(getActivity(), getString(R.string.error_no_gateway));
                return true;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("extra_AddSmartDeviceControllerObject_type", 1);
            bundle.putString("Intents:extra_title", getString(R.string.menu_action_add_cwp));
            bundle.putInt("Intents:extra_theme", R.style.MyTheme_Transparent);
            bundle.putString("extra_super_repeater_json_string", pelriRoDevice.json);
            bundle.putString("extra_className", CWPConfigGuildFragment.class.getName());
            FragmentHostActivity.launch(getActivity(), bundle);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.initLinearLayout(1, -1, 1, -1);
        recyclerView.setAdapter(deviceAdapter);
        emptyView = view.findViewById(R.id.currentContact);

        // The adapter toggles android.R.id.empty against the list. Updating now reflects the rows
        // already filled in onCreate.
        deviceAdapter.setEmptyView(recyclerView, view.findViewById(android.R.id.empty));
        deviceAdapter.updateEmptyView();

        view.findViewById(R.id.button_sync).setOnClickListener(this);
        view.findViewById(R.id.button_add).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Sync asks for confirmation first. It then launches the sync activity with the repeater
        // JSON and command_sync_bus_cwp_devices as its source. With no repeater it shows an error
        // instead.
        if (id == R.id.button_sync) {
            //同步数据
            DialogHelper.showDialog(getContext(), getResources().getString(R.string.dialog_message_sync_to_repeater), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    if (pelriRoDevice != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_super_repeater_json_string", pelriRoDevice.json);
                        bundle.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_bus_cwp_devices);
                        SyncDataToPelriRoDialogActivity.launch(getContext(), bundle);
                    } else {
                        DialogHelper.showMessage(getContext(), getResources().getString(R.string.error_no_active_repeater));
                    }
                }
            });
        } else if (id == R.id.button_add) {
            try {
                // The progress dialog opened here is closed in onComplete, or in the catch block
                // if building or sending the request throws.
                showProgressDialog("");
                Account account = AccountManager.getInstance().getCurrent();
                JSONObject json = new JSONObject();
                json.put("uid", account.uid);
                json.put("pwd", account.pwd);
                json.put("protocol_type", "");
                json.put("device_protocol", -1);
                json.put("protocol_index", -1);
                GatewayRequestHelper.requestAsync(true, GatewayRequestHelper.buildRequest("app.user.buscwp.list", json), new RequestHelper.RequestCallback() {

                    @Override
                    public void onResult(ApiResponse resultObject) {
                        // Local rows are deleted and replaced by the server's list, so a
                        // successful empty reply clears them.
                        if (resultObject.isSuccess() && resultObject.dataArray != null) {
                            // The delete targets this account's rows stored under the BusCWPObject
                            // class name. The returned count is only logged.
                            DebugLog.debugPrint("CWPDeviceListFragment",
                                    "refreshInBackground parseBusCWP delete oldRecords " + DeviceBase.deleteAll(SmartLinkApplication.current().getContentResolver(), account.uid, "com.jalrolor.app.smartlink.model.BusCWPObject"));
                            // The reply array is parsed as BusCwpRule rows and saved with the
                            // account uid in ColumnNames.columns[10], so the new rows carry the
                            // same account as the ones just deleted.
                            List<? extends DeviceBase> deviceBases = DeviceBase.fromJsonArray(BusCwpRule.class, resultObject.dataArray);
                            ContentValues values = new ContentValues();
                            values.put(ColumnNames.columns[10], account.uid);
                            DebugLog.debugPrint("CWPDeviceListFragment",
                                    "refreshInBackground parseBusCWP save busCWPs " + DeviceBase.saveList(deviceBases, SmartLinkApplication.current().getContentResolver(), values));
                            // Replacing the cache lets DeviceViewHolder.bindData look up the new
                            // rule names through findByIndex.
                            DeviceCache.getInstance().replaceAll((List<BusCwpRule>) deviceBases);
                        }
                    }

                    @Override
                    public void onComplete(ApiResponse resultObject) {
                        dismissProgressDialog();
                        if (resultObject.isSuccess()) {
                            // Rebinding every row makes the holders read the refreshed cache. On
                            // failure the server message is shown and the rows stay as they were.
                            deviceAdapter.notifyDataSetChanged();
                            SmartLinkApplication.current().showToast(R.string.message_cwp_load_success);
                        } else {
                            SmartLinkApplication.current().showMessage(getActivity(), resultObject.message);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
        }
    }

    /**
     * Deletion needs a logged-in account and then a confirm dialog. The request sends the device
     * id with the account uid and pwd. Dialog 10008 stays open until onComplete dismisses it by
     * the same id.
     */
    private void deleteDevice(final DeviceControllerObject device) {

        if (!AccountManager.getInstance().isLoggedIn()) {
            SmartLinkApplication.current().createDialog(getActivity()).show();
            return;
        }
        DialogHelper.showConfirmDialog(getActivity(), null, getString(R.string.dialog_message_delete_device), getString(android.R.string.ok), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                super.onConfirm(dialog);
                showDialog(10008);
                try {
                    AccountInfo info = AccountManager.getInstance().getCurrent();
                    JSONObject json = new JSONObject();
                    json.put("deviceinfo_userinfo_id", device.id);
                    json.put("uid", info.uid);
                    json.put("pwd", info.pwd);
                    GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.device.controller.delete", json), new RequestHelper.RequestCallback() {

                        @Override
                        public void onResult(ApiResponse resultObject) {
                            DebugLog.debugPrint("CWPDeviceListFragment", "deleteDevice deviceChangeEvent serviceResultObject=" + resultObject.json );
                            if (resultObject.isSuccess()) {
                                DebugLog.debugPrint("CWPDeviceListFragment", "deleteDevice deviceChangeEvent 删除设备");
                                //删除成功，更新UI必须在onComplete中做
                                ControllerManager.getInstance().removeSmartDeviceControllerObject(device);
                                ControllerManager.getInstance().postDeleteController(device);

                                // The search is linear by id. With rows of ids 7, 12 and 30,
                                // deleting 12 stores position 1. No match leaves result as the
                                // reply set it.
                                int position = -1;
                                int totalCout = deviceAdapter.getItemCount();
                                for(int i=0; i<totalCout; i++) {
                                    if (deviceAdapter.getItem(i).id == device.id) {
                                        position = i;
                                        break;
                                    }
                                }
                                if (position >= 0){

                                    resultObject.result = position;
                                }
                            }
                        }

                        @Override
                        public void onComplete(ApiResponse resultObject) {
                            dismissDialog(10008);
                            if (resultObject.isSuccess()) {
                                SmartLinkApplication.current().showToast(resultObject.message);
                                // An Integer result removes just that row. Otherwise the whole
                                // list is replaced with ControllerManager's sub-device list.
                                if (resultObject.result != null && resultObject.result instanceof Integer) {
                                    deviceAdapter.removeItem((Integer) resultObject.result);
                                    DebugLog.logMessage("CWPDeviceListFragment", "deleteDevice complete remove position " + ((Integer) resultObject.result));
                                } else {
                                    DebugLog.logMessage("CWPDeviceListFragment", "deleteDevice complete re-changeData()");
                                    List<DeviceControllerObject> devices = ControllerManager.getInstance().getSubDeviceList();
                                    deviceAdapter.replaceItems(devices);
                                }
                            } else {
                                DialogHelper.showMessage(getActivity(), resultObject.message);
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A device is kept only when all of these hold: the room exists and its full name equals the
     * device's label, the device has a non-empty protocolIndex, isInfraredRange is true, and, when
     * a rule is set, its protocolType equals the rule's.
     */
    private void refreshDeviceList() {
        List<DeviceControllerObject> allList = ControllerManager.getInstance().getAllDevicesCopy();
        List<DeviceControllerObject> filterList = new ArrayList<DeviceControllerObject>(allList.size());
        for (DeviceControllerObject one : allList) {
            if (deviceController != null && deviceController.getFullName().equals(one.getBxkLabel())) {
                if ((!TextUtils.isEmpty(one.protocolIndex)) && one.isInfraredRange()) {
                    if (busCWPObject != null) {
                        // protocolType is parsed with Integer.valueOf, so it must be a decimal
                        // string here. For example, "12" matches a rule whose protocolType is 12.
                        if (busCWPObject.protocolType == Integer.valueOf(one.protocolType)) {
                            filterList.add(one);
                        }
                    } else {
                        filterList.add(one);
                    }
                }
            }
        }
        deviceAdapter.replaceItems(filterList);
    }


    /**
     * Runs on the main thread because it changes the adapter. Only add or update events carrying a
     * DeviceControllerObject are handled, and only for devices that
     * StudyCodeCodec.needsExtraPayload accepts and whose label equals the room's full name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        int eventType = event.eventId;
        if (((eventType == R.id.model_add_device_controller || eventType == R.id.model_update_device_controller))
                && event.data instanceof DeviceControllerObject) {
            DebugLog.debugPrint("CWPDeviceListFragment", "deviceChangeEvent model_add_device_controller model_update_device_controller");
            DeviceControllerObject changedDevice = (DeviceControllerObject) event.data;
            if (StudyCodeCodec.needsExtraPayload(changedDevice) && deviceController.getFullName().equals(changedDevice.getBxkLabel())) {
                int protocolType = StudyCodeCodec.getProtocolType(changedDevice);
                // With a rule set, a device of another protocol type is logged and ignored.
                if (busCWPObject != null && busCWPObject.protocolType != protocolType) {

                 DebugLog.debugPrint("CWPDeviceListFragment", "deviceChangeEvent model_add_device_controller model_update_device_controller 期待protocol_type= "
                         + busCWPObject.protocolType + ", 实际是 " + protocolType + " 忽略'");
                    return;
                }
                DeviceControllerObject deviceControllerObject = null;
                List<DeviceControllerObject> deviceControllerObjects = deviceAdapter.getItems();
                // pos counts rows until the id matches, so it ends as the matched row's index.
                // With ids 4 and 9, a change to 9 replaces row 1, while an unknown id 11 is
                // inserted at the top, giving 11, 4, 9.
                int pos = 0;
                for(DeviceControllerObject d : deviceControllerObjects) {
                    if (d.id == changedDevice.id) {
                        deviceControllerObject = d;
                        break;
                    }
                    pos++;
                }
                if (deviceControllerObject == null) {
                    deviceAdapter.addItem(0, changedDevice);
                    return;
                }
                //替换已有的设备
                deviceAdapter.replaceItem(pos, changedDevice);
            }
        }
    }

    /**
     * Row holder for one device. bindData stores the device and puts the holder itself as the tag
     * on the row and on each button, which itemClickListener reads back.
     */
    public class DeviceViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceControllerObject> {

        public TextView nameText, infoText;
        public ImageView deleteButton, copyButton, panelButton;
        public DeviceControllerObject device;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.button_delete);
            copyButton = itemView.findViewById(R.id.button_copy);
            panelButton = itemView.findViewById(R.id.button_panel);
            nameText = itemView.findViewById(android.R.id.text1);
            infoText = itemView.findViewById(android.R.id.text2);
        }

        @Override
        public void bindData(DeviceControllerObject model) {
            super.bindData(model);
            device = model;
            getView().setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            copyButton.setOnClickListener(this);
            panelButton.setOnClickListener(this);
            deleteButton.setTag(this);
            copyButton.setTag(this);
            panelButton.setTag(this);
            getView().setTag(this);

            nameText.setText(model.getDisplayName());
            // The info line starts with the default-timeout text. It switches to the rule's
            // protocolName when the cache holds a rule at the device's protocolIndex, which must
            // be a decimal string. The final step hides the line either way.
            infoText.setText(getString(R.string.action_id_cwpcwp_message, getString(R.string.action_id_cwpcwp_timeout_default)));
            if (!TextUtils.isEmpty(model.protocolIndex)) {
                BusCwpRule busCwpRule = DeviceCache.getInstance().findByIndex(Integer.valueOf(model.protocolIndex));
                if (busCwpRule != null) {
                    infoText.setText(getString(R.string.action_id_cwpcwp_message, busCwpRule.protocolName));
                }
            }
            infoText.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by all rows; the tag set in bindData gives the holder and so the device. Delete goes
     * through deleteDevice's confirmation. Copy opens the copy-to-remote screen with the device
     * JSON and its confirm dialog turned on. Panel opens the remote control panel for the device
     * and repeater unless protocolType.equals(5003) returns true.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            DeviceViewHolder holder = (DeviceViewHolder) v.getTag();
            if (id == R.id.button_delete) {
                //删除设备
                DebugLog.debugPrint("CWPDeviceListFragment",
                        "onClick button_delete adapterPosition=" + holder.getAdapterPosition() + ", LayoutPosition=" + holder.getLayoutPosition());

                deleteDevice(holder.device);
            } else if (id == R.id.button_copy) {
                //复制到终端设备
                Bundle bundle = new Bundle();
                bundle.putString("Intents:extra_json_query", holder.device.json);
                bundle.putBoolean("extra_show_confirm_dialog", true);//显示复制到遥控器的确认对话框
                iCLICKCopyDeviceToRemoteActivity.launch(getContext(), bundle);
            } else if (id == R.id.button_panel) {
                if (!holder.device.protocolType.equals(5003)) {

                    PelriRoRemoteControlPanelModeFragment.launch(getContext(), holder.device, pelriRoDevice, null);
                }
            }
        }
    };
}
