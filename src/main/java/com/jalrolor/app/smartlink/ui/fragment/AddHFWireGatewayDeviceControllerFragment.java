/*
 * Lets the user register a wired controller, either by typing or scanning its MAC, or by picking
 * it from a repeated LAN search. startAutoSearch runs autoSearchRunnable, which calls
 * searchLanDevices; each successful reply refills deviceAdapter and schedules another run 3
 * seconds later until a minute has passed. Tapping a found device copies its network data into the
 * inherited tcpConfig. Depending on the arguments, the device is then posted back over EventBus,
 * or the manual form is filled in. Submitting the form validates the input and calls the inherited
 * updateConfigAsync. buildRequestJson and handleUpdateResult override base-class hooks that build
 * the add request and turn its reply into a stored device.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import account.AccountManager;
import app.address.AddressInfo;
import app.address.DeviceBase;
import app.command.ControllerManager;
import app.command.GatewayRequestHelper;
import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo2;
import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import event.DeviceChangeEvent;
import event.ScanCodeEvent;
import app.util.DebugLog;
import event.DeviceNetworkConfigEvent;
import app.transport.LocalTcpServerConfig;
import account.AccountInfo;
import app.util.ApiResponse;
import app.util.FragmentArguments;
import app.util.RequestHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.QADKScanCodeActivity;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddHFWireGatewayDeviceControllerFragment extends AbstractAddDeviceFragment implements View.OnClickListener {
    protected EditText macInput;
    protected Button submitButton;
    private QADKRecyclerView deviceRecyclerView;
    private View manualLayout;
    private View emptyStateView;
    private View searchingLayout;
    private View searchStoppedView;
    /**
     * Theme attribute resolved when the first row view is created, then reused for every later
     * row's background.
     */
    private TypedValue mTypedValueLanDevice;
    /**
     * Epoch milliseconds set by startAutoSearch, and -1 before that; onComplete compares it with
     * the current time to decide whether to keep polling.
     */
    private long searchStartTime = -1;
    /**
     * Holds the devices from the latest search, and replaceItems swaps the whole list on each
     * successful reply. Rows use the platform two-line item layout: text1 shows the name and text2
     * shows the IP.
     */
    private RecyclerBaseAdapter<LanDevice> deviceAdapter = new RecyclerBaseAdapter<LanDevice>() {
        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            // The attribute is resolved only once; if the theme doesn't define it, resourceId
            // stays 0 and rows keep their default background.
            if (mTypedValueLanDevice == null) {
                mTypedValueLanDevice = new TypedValue();
                parent.getContext().getTheme().resolveAttribute(R.attr.bjy_bg_popuplist_item_selector, mTypedValueLanDevice, true);
            }
            if (mTypedValueLanDevice != null && mTypedValueLanDevice.resourceId != 0) {
                itemView.setBackgroundResource(mTypedValueLanDevice.resourceId);
            }

            return new DeviceViewHolder(itemView);
        }
    };

    public AddHFWireGatewayDeviceControllerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Registered here and unregistered in onDestroy, so scanCodeEvent can arrive before the
        // view exists or after it is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_hf_wire_gateway_device, container, false);
    }

        @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (avatarView != null) {
            avatarView.setVisibility(View.GONE);
        }
        macInput = (EditText) view.findViewById(R.id.device_mac);
        submitButton = (Button) view.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        view.findViewById(R.id.scan).setOnClickListener(this);
        View button = view.findViewById(R.id.manual);
        button.setOnClickListener(this);

        if (getArguments() != null) {
            // In picker mode the manual-entry button is hidden, and onClick returns the chosen
            // device instead of filling in the form.
            if (getArguments().getBoolean("extra_search_lan_devices", false)) {
                button.setVisibility(View.GONE);
            }
        }

        manualLayout = view.findViewById(R.id.manual_layout);
        emptyStateView = view.findViewById(R.id.empty);
        searchingLayout = view.findViewById(R.id.searching);
        deviceRecyclerView = ((QADKRecyclerView) view.findViewById(R.id.recyclerview));
        deviceRecyclerView.initLinearLayout(1, ViewGroup.LayoutParams.MATCH_PARENT, 1, ViewGroup.LayoutParams.WRAP_CONTENT);
        deviceRecyclerView.setAdapter(deviceAdapter);
        searchStoppedView = view.findViewById(R.id.searching_stopped);
        view.findViewById(R.id.start_scan).setOnClickListener(this);
        // The screen starts in the stopped state; nothing is searched until the start_scan button
        // calls startAutoSearch.
        stopAutoSearch();
    }

    public class DeviceViewHolder extends QADKRecyclerView.BaseViewHolder<LanDevice> {

        private TextView nameView;
        private TextView macView;
        protected View itemView;
        private LanDevice device = null;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(android.R.id.text1);
            macView = (TextView) itemView.findViewById(android.R.id.text2);
        }

        @Override
        public void bind(LanDevice device) {
            super.bind(device);
            this.device = device;
            itemView.setOnClickListener(this);
            setClickListener(AddHFWireGatewayDeviceControllerFragment.this);
            // onClick checks this tag with instanceof DeviceViewHolder to tell a row tap from a
            // button tap, and reads the bound device through it.
            itemView.setTag(this);

            // The name shows as name[mac], e.g. Hall[a0b1c2], or as the bare MAC when the server
            // sent no name.
            if (TextUtils.isEmpty(device.deviceSetName)) {
                nameView.setText(device.deviceMac);
            } else {
                nameView.setText(device.deviceSetName + "[" + device.deviceMac + "]");
            }
            macView.setText(device.localIp);
        }
    }

    private Runnable autoSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted with a delay, so it can fire after the fragment is detached;
            // in that case nothing runs and nothing is reposted, which ends the chain.
            if (isAdded()) {
                searchLanDevices();
            }
        }
    };

    /**
     * Asks the server for the account's LAN devices. onResult parses and filters the array into
     * result.result, then onComplete shows the list and decides whether to poll again.
     */
    private void searchLanDevices() {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject data = new JSONObject();
            data.put("uid", accountInfo.uid);
            data.put("pwd", accountInfo.pwd);
            data.put("needOffline", false);
            JSONObject remot = GatewayRequestHelper.buildRequestChecked("app.user.lan.device.search", data, false);
            GatewayRequestHelper.requestAsync(true, remot, new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse result) {
                    if (result.isSuccess()) {
                        List<LanDevice> deviceList = new ArrayList(20);
                        if (result.dataArray != null) {
                            int size = result.dataArray.length();
                            DebugLog.logMessage("AddHFWireGatewayDeviceControllerFragment", "executeTcpConfigLoadPlanTask 返回记录数" + size);
                            // split(",") on an empty filter still gives one empty string, so
                            // filterMacs.length is never 0 and every MAC passes the startsWith("")
                            // test. A MAC is kept when it starts with any of the filter
                            // entries.
                            String[] filterMacs = FragmentArguments.getArgs(AddHFWireGatewayDeviceControllerFragment.this).getString("extra_search_lan_devices_filter", "").split(",");
                            for (int i = 0; i < size; i++) {
                                try {
                                    // A row that fails to parse is logged and skipped, and the
                                    // remaining rows are still processed.
                                    LanDevice planControllerDevice = LanDevice.fromJson3(result.dataArray.getJSONObject(i));
                                    //按照前缀排除不能添加的设备
                                    boolean add = filterMacs.length == 0;
                                    for (String filterMac : filterMacs) {
                                        // Case is ignored on both sides. For example, filter A0
                                        // keeps the lowercased MAC a0b1c2, because A0B1C2 starts
                                        // with A0.
                                        add = add || planControllerDevice.deviceMac.toUpperCase().startsWith(filterMac.toUpperCase());
                                    }
                                    if (add) {
                                        deviceList.add(planControllerDevice);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Replaces the response payload with the filtered list, which onComplete
                        // casts back to List<LanDevice>.
                        result.result = deviceList;
                    }
                }

                @Override
                public void onComplete(ApiResponse result) {
                    if (result.isSuccess()) {
                        deviceAdapter.replaceItems((List<LanDevice>) result.result);
                        Date now = new Date();
                        //搜索开始后的一分钟内, 每隔3秒继续搜索
                        if (now.getTime() - searchStartTime < 60 * 1000) {
                            SmartLinkApplication.current().postDelayed(autoSearchRunnable, 3 * 1000);
                        } else {
                            emptyStateView.setVisibility(View.GONE);
                        }
                    } else {
                        // A failed search ends polling, because nothing is reposted, and the
                        // server message is shown in a dialog.
                        emptyStateView.setVisibility(View.GONE);
                        DialogHelper.showMessage(getContext(), result.message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    protected void stopAutoSearch() {
        searchingLayout.setVisibility(View.GONE);
        manualLayout.setVisibility(View.GONE);
        searchStoppedView.setVisibility(View.VISIBLE);
        // Removing the pending run ends polling, since a run reposts itself only after a
        // successful reply.
        SmartLinkApplication.current().removeCallbacks(autoSearchRunnable);
    }

    protected void startAutoSearch() {
        searchStoppedView.setVisibility(View.GONE);
        emptyStateView.setVisibility(View.VISIBLE);
        searchingLayout.setVisibility(View.VISIBLE);
        manualLayout.setVisibility(View.GONE);
        autoSearchRunnable.run();
        // The one-minute window checked in onComplete is measured from this timestamp.
        searchStartTime = new Date().getTime();
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof DeviceViewHolder) {
            // Cancels any pending search run once a row is chosen.
            SmartLinkApplication.current().removeCallbacks(autoSearchRunnable);
            //选择局域网发现的设备
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) v.getTag();
            LanDevice lanDevice = deviceViewHolder.device;
            if (getArguments() != null) {
                if (getArguments().getBoolean("extra_search_lan_devices", false)) {
                    // In picker mode the device goes back to the caller in a DeviceChangeEvent and
                    // the host activity closes, so tcpConfig is not touched and nothing is
                    // registered.
                    DeviceChangeEvent event = new DeviceChangeEvent();
                    event.data = lanDevice;
                    // This is a literal resource-style int; it has to match whatever the event
                    // receiver compares event.eventId against.
                    event.eventId = R.id.button_choose_device;
                    EventBus.getDefault().post(event);
                    getActivity().finish();
                    return;
                }
            }
            // The discovered network data is copied into the inherited tcpConfig and handed to
            // ControllerManager before either branch below runs.
            tcpConfig.deviceMac = lanDevice.deviceMac;
            tcpConfig.isInLan = lanDevice.isInLan;
            tcpConfig.localIp = lanDevice.localIp;
            tcpConfig.isOffline = lanDevice.isOffline;
            ControllerManager.getInstance().setLocalTcpServerConfig(tcpConfig);
            // 获取到网络信息之后就退出, 不需要执行注册功能
            if (getArguments().getBoolean("DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_ONLY", false)) {
                DebugLog.logMessage("AddHFWireGatewayDeviceControllerFragment", "choose localTcpDevice EVENT_NETWORK_CONFIG_ONLY");
                // DeviceNetworkConfigEvent is posted and the activity is finished only from this
                // dialog's confirm listener.
                new AlertDialogBuilder(getContext()).setListener(new AlertDialogBuilder.DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog) {
                        super.onClick(dialog);
                        DebugLog.logMessage("AddHFWireGatewayDeviceControllerFragment", "choose localTcpDevice  post DeviceNetworkConfigEvent device_mac=" + lanDevice.deviceMac);
                        DeviceNetworkConfigEvent.post("DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_ONLY", tcpConfig, null);
                        getActivity().finish();
                    }
                }).show(getString(R.string.your_gateway_and_device_are_in_same_lan), null);
            } else {
                // Otherwise the form is prefilled with the MAC, and with the device name when one
                // exists, and the manual layout replaces the search layout.
                macInput.setText(lanDevice.deviceMac);
                if (nameEdit != null) {
                    if (!TextUtils.isEmpty(lanDevice.deviceSetName)) {
                        nameEdit.setText(lanDevice.deviceSetName);
                    }
                }
                searchingLayout.setVisibility(View.GONE);
                manualLayout.setVisibility(View.VISIBLE);
            }
        } else {
            switch (v.getId()) {
                case R.id.submit: {
                    String deviceMac = macInput.getText().toString().trim();
                    if (TextUtils.isEmpty(deviceMac)) {
                        SmartLinkApplication.current().showToast(getString(R.string.alert_device_mac_cannot_be_empty));
                        return;
                    }
                    //我们仍然需要看一下mac有误变化,mac变化,则表示设备换了,需要取消'isOffline'标记
                    if (!tcpConfig.deviceMac.equals(deviceMac)) {
                        tcpConfig.deviceMac = deviceMac;
                        tcpConfig.isInLan = false;
                        tcpConfig.localIp = "";
                        tcpConfig.isOffline = false;
                        ControllerManager.getInstance().setLocalTcpServerConfig(tcpConfig);
                    }
                    // Name and room are checked in that order, and either failed check aborts the
                    // submit before any request is built.
                    if (!validateName(getString(R.string.alert_device_set_name_cannot_be_empty))) {
                        return;
                    }
                    if (!validateRoom(getString(R.string.device_bind_room_hint))) {
                        return;
                    }
                    updateConfigAsync();
                }
                break;
                case R.id.scan:
                    // The class hash code is passed as the scan source; scanCodeEvent accepts only
                    // events that carry the same value.
                    QADKScanCodeActivity.requestCameraAndScan(getActivity(), null, getClass().hashCode());
                    break;
                case R.id.start_scan: {
                    startAutoSearch();
                    break;
                }
                case R.id.manual: {
                    // Switches to manual entry and cancels any pending search run.
                    SmartLinkApplication.current().removeCallbacks(autoSearchRunnable);
                    searchingLayout.setVisibility(View.GONE);
                    manualLayout.setVisibility(View.VISIBLE);
                }
                break;
                default:
                    super.onClick(v);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanCodeEvent(ScanCodeEvent event) {
        // Ignores scans started by other screens. macInput is null until onViewCreated has run,
        // even though the subscription starts in onCreate.
        if (event.source == getClass().hashCode()) {
            if (macInput != null) {
                macInput.setText(event.content);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.logMessage("AddHFWireGatewayDeviceControllerFragment", "onStop removeRunnable autoSearchRunnable");
        // Stopping the fragment cancels the pending poll, so no further search runs are scheduled
        // from here.
        SmartLinkApplication.current().removeCallbacks(autoSearchRunnable);
    }

    /**
     * One LAN search result: the network fields inherited from LocalTcpServerConfig plus the
     * display name the server holds.
     */
    private static class LanDevice extends LocalTcpServerConfig {
        public String deviceSetName = "";

        public static LanDevice fromJson3(JSONObject json) {
            LanDevice device = new LanDevice();
            device.localIp = json.optString("localip", "").trim();
            device.lastUpdateTime = new Date().getTime();
            if ("0.0.0.0".equals(device.localIp)) {
                device.localIp = "";
            }
            // The isOffline field is accepted either as the boolean true or as the integer 1.
            device.isOffline = json.optBoolean("isOffline", false) || json.optInt("isOffline", 0) == 1;
            device.isInLan = true;
            if (TextUtils.isEmpty(device.localIp)) {
                DebugLog.logMessage("AddHFWireGatewayDeviceControllerFragment", "loadLocalTcpConfigEvent 发现判定为同一个局域网，但服务端返回的设备局域网ip是空的, 我们人为修改为不在一个局域网");
                device.isInLan = false;
            }
            device.deviceSetName = json.optString("device_setname", "");
            // The MAC is lowercased, the same case buildRequestJson sends, so selected and typed
            // MACs compare alike.
            device.deviceMac = json.optString("mac", "").toLowerCase();
            device.deviceScanCode = json.optString("device_scan_code", "");
            device.localPort = 48899;
            return device;
        }
    }


    /**
     * Builds the add request from the inherited device template plus the form input. device.mac is
     * overwritten with the trimmed, lowercased MAC field, and handleUpdateResult later uses it as
     * the key for the LAN config.
     */
    @Override
    protected JSONObject buildRequestJson() throws JSONException {
        JSONObject para = new JSONObject();
        device.mac = macInput.getText().toString().trim().toLowerCase();
        para.put("device_mac", device.mac);
        para.put("device_name", device.deviceName);
        para.put("device_config_guild", device.configGuide);
        para.put("device_protocol", device.protocol);
        para.put("device_protocol_category", device.protocolCategory);
        para.put("device_scan_code", device.scanCode);
        para.put("device_scan_ssid", device.scanSsid);
        para.put("device_type", device.deviceType);
        para.put("icon", device.icon);
        para.put("uid", userInfo.uid);
        para.put("pwd", userInfo.pwd);
        para.put("record_id", device.id);
        // localip and ssid are always sent empty, whatever the search found.
        para.put("localip", "");
        para.put("ssid", "");
        para.put("home_id", AddressInfo.current.homeId);
        String name = getNameInput();
        // device_setname is sent only when a name was entered.
        if (!TextUtils.isEmpty(name)) {
            para.put("device_setname", name);
        }
        para.put("bxk_label", getRoomInput());
        // AviableDeviceId carries the record id only for DeviceInfo2 templates; otherwise it is an
        // empty string.
        if (device instanceof DeviceInfo2) {
            para.put("AviableDeviceId", ((DeviceInfo2) device).recordId);
        } else {
            para.put("AviableDeviceId", "");
        }
        // device_icon falls back to the template's general icon when no device-specific icon is
        // set.
        if (!TextUtils.isEmpty(device.deviceIcon)) {
            para.put("device_icon", device.deviceIcon);
        } else {
            para.put("device_icon", device.icon);
        }
        para.put("protocol_index", device.protocolIndex);
        return GatewayRequestHelper.buildRequestChecked("xygj.device.controller.addwire_v2", para, false);
    }

    /**
     * On success, turns the returned device JSON into a DeviceControllerObject, stores it in
     * ControllerManager, and places it in result.result. Any exception turns the response into a
     * failure with code -1 and a readable message. A failed response is left unchanged.
     */
    @Override
    protected void handleUpdateResult(ApiResponse result) {
        if (result.isSuccess()) {
            try {
                JSONObject deviceJson = result.data.getJSONObject("device");
                //判断是否是换用户
                String deviceUid = deviceJson.optString("uid", "");
                // A device registered under another uid is stored under the current user, with
                // ShareFrom holding the original owner; for example, server uid u2 and app uid u1
                // give uid u1 and ShareFrom u2.
                if (!deviceUid.equals(userInfo.uid)) {
                    //App记录的uid和设备注册时选择的用户id不一致
                    deviceJson.put("uid", userInfo.uid);
                    deviceJson.put("ShareFrom", deviceUid);
                }
                DeviceControllerObject device = DeviceBase.fromJson(DeviceControllerObject.class, deviceJson);
                result.result = device;
                //先加入到container中
                ControllerManager.getInstance().addOrUpdateSmartDevice(device);

                //收到网络信息
                if (result.data.has("networkInfo")) {
                    // networkInfo from the server replaces the tcpConfig that was built during the
                    // search.
                    tcpConfig = LocalTcpServerConfig.fromScanJson(result.data.getJSONObject("networkInfo"));
                    DebugLog.logMessage("AddHFWireGatewayDeviceControllerFragment", "updateConfigAsync doInBackground networkInfo " + result.data.getJSONObject("networkInfo").toString());
                }
                // The LAN config is stored against the MAC only when an IP is known, whether it
                // came from networkInfo or from the selected row.
                if (tcpConfig != null && !TextUtils.isEmpty(tcpConfig.localIp)) {
                    DebugLog.debugPrint("AddHFWireGatewayDeviceControllerFragment", "updateConfigAsync doInBackground deviceChangeEvent setMacLocalTcpServerConfigMap " + tcpConfig);
                    ControllerManager.getInstance().setLocalTcpServerConfigByMac(this.device.mac, tcpConfig);
                }

            } catch (Exception e) {
                e.printStackTrace();
                result.code = -1;
                result.message = SmartLinkApplication.current().getExceptionMessage(e);
            }
        }
    }


}
