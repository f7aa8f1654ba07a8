/*
 * A quick-setup screen for a CC device with a 2.4G address. A button panel drives a chain of
 * device commands, and a network panel can host the BLE Wi‑Fi setup fragment in place. A bound
 * device (positive id) is first asked whether it is on the LAN, and the buttons are enabled only
 * if it answers online. An unbound device waits instead for a DeviceSelection posted after BLE
 * provisioning. interceptResult catches each reply, writes the 2.4g address and the rebuilt node
 * tree into the "keymap" string inside params, and finally opens the architecture diagram page
 * with params.
 */
package com.jalrolor.app.smartlink.cc;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.common.toast.SmartLinkApplication;
import app.command.CommandReply;
import app.command.ControllerManager;
import app.device.CcConfig;
import event.ControllerResultEvent;
import dialog.DialogHelper;
import event.DeviceChangeEvent;
import handler.BackKeyHandler;
import app.device.command.Address24g;
import app.device.command.DeviceControllerObject;
import app.transport.LocalTcpServerConfig;
import panel.AbstractPanel;
import smartlink.DeviceSelection;
import app.util.ApiResponse;
import app.util.DebugLog;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Add2_4GCCDeviceQuickGuildFragment extends CCControllerPanelFragment implements View.OnClickListener, BackKeyHandler {
    private static final String TAG = "Add2_4GCCDeviceQuickGuildFragment";
    private ButtonPanel buttonPanel;
    private NetworkPanel networkPanel;
    /**
     * True when the saved keymap yields no config tree, meaning nodes have never been fetched. It
     * is also set after a scan reply, so that Next fetches nodes instead of opening the diagram.
     */
    private boolean deviceNotFound = false;
    /**
     * True while the device id is zero or negative. It is cleared after a scan reply, so that the
     * next press of Next skips the HDMI scan.
     */
    private boolean isUnbound = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The network panel starts hidden and the button panel visible; onBackKey relies on this
        // starting state.
        networkPanel = new NetworkPanel(view.findViewById(R.id.panel_network));
        networkPanel.setVisible(false);
        buttonPanel = new ButtonPanel(view.findViewById(R.id.panel_button));
        buttonPanel.setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_2_4gcc_device_quick_guide, container, false);
    }

    @Override
    public boolean onBackPressed() {
        return onBackKey();
    }

    @Override
    public boolean onBackKey() {
        // Back is consumed only while the network panel shows: the panels are swapped back and
        // true is returned. Otherwise false lets the host handle Back.
        boolean back = networkPanel.isVisible();
        if (back) {
            networkPanel.setVisible(false);
            buttonPanel.setVisible(true);
        }
        return back;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty or missing keymap is parsed as "", so a missing keymap ends with deviceNotFound
        // set whenever that parse gives no tree.
        CcConfig config = null;
        // An empty keymap is still parsed (as "") so config is never taken from a null string.
        if (!TextUtils.isEmpty(device.keymap)) {
            config = CcConfig.parse(device.keymap);
        } else {
            config = CcConfig.parse("");
        }
        deviceNotFound = config.configTree == null;//表明还没有搜索过

        // An id of 0 counts as unbound, just like a negative one.
        isUnbound = device.id <= 0;

        fillDeviceJson();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        // Only update or add events whose controller has this device's MAC are handled. A bound
        // device closes the hosting activity; an unbound one adopts the new controller object and
        // re-enables the buttons.
        if (event.eventId == R.id.model_update_device_controller || event.eventId == R.id.model_add_device_controller) {
            if (event.data instanceof DeviceControllerObject) {
                DeviceControllerObject updateCCDevice = (DeviceControllerObject) event.data;
                DebugLog.debugPrint(TAG, "deviceChangeEvent model_update_device_controller model_add_device_controller updateCCDevice " + updateCCDevice);
                if (updateCCDevice.mac.equals(device.mac)) {
                    if (device.id > 0) {
                        getActivity().finish();
                    } else {
                        setDevice(updateCCDevice);
                        buttonPanel.setButtonsEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSmartLinkedModule(DeviceSelection selection) {
        buttonPanel.setButtonsEnabled(true);
        if (device.id > 0) {
            if (!deviceNotFound) {
                //进入查看关系图
                openDiagramPage();
            }
        } else {
            // Separators are stripped and letters lowered, e.g. "AA:BB-CC:DD:EE:FF" becomes
            // "aabbccddeeff", matching how CCBleConfigNetworkFragment stores the MAC.
            device.mac = selection.getMac().replaceAll("[-:]", "").toLowerCase();
            try {
                params.put("device_mac", device.mac);
                DebugLog.debugPrint("Add2_4GCCDeviceQuickGuildFragment", "onSmartLinkedModule device_mac=" + device.mac);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Registers the picked device's IP as a LAN endpoint for this MAC, so that later
            // commands for the MAC can use it.
            LocalTcpServerConfig serverConfig = new LocalTcpServerConfig();
            serverConfig.localIp = selection.getIp();//设备IP
            serverConfig.isInLan = true;//局域网
            serverConfig.deviceMac = device.mac;//配置对应的mac
            ControllerManager.getInstance().setLocalTcpServerConfigByMac(device.mac, serverConfig);
        }
    }

    /**
     * 记录一下服务器连接信息
     *
     * @param mac
     */
    final void fetchDeviceInfo(String mac) {
        showProgressDialog("");

        ControllerManager.sendIslanCommand(mac, response -> onDeviceFetched(mac, response));
    }

    private void openDiagramPage() {
        // The whole params JSON, including any rebuilt keymap, becomes the query for the diagram
        // fragment in a new host activity.
        Bundle bundle = new Bundle();
        bundle.putString("Intents:extra_json_query", params.toString());
        bundle.putString("Intents:extra_title", getString(R.string.sm_system_architecture_diagram));
        bundle.putString("extra_className", CCSystemArchitectureDiagramFragment.class.getName());
        FragmentHostActivity.launch(getActivity(), bundle);
    }

    private void onDeviceFetched(String mac, ApiResponse response) {
        // A returned server config is cached for the MAC even when it reports offline. Only an
        // online result enables the buttons. A failure, an unexpected result type or an offline
        // device all lead to the retry prompt.
        dismissProgressDialog();
        if (response.isSuccess()) {
            Object object = response.result;
            if (object instanceof LocalTcpServerConfig) {
                LocalTcpServerConfig serverConfig = (LocalTcpServerConfig) object;
                ControllerManager.getInstance().setLocalTcpServerConfigByMac(mac, serverConfig);
                if (!serverConfig.isOffline) {
                    buttonPanel.setButtonsEnabled(true);
                    return;//success
                }
            }
        }

        //失败或者设备离线，都进行提示
        DialogHelper.showConfirmDialog(getContext(), getString(R.string.sm_control_device_not_online), getString(R.string.sm_ensure), getString(android.R.string.cancel), new RetryDialogListener(this, mac));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean interceptResult(CommandReply reply, ControllerResultEvent event) {
        if (ResultCode.OK.code == reply.code) {
            if (reply.cmd.equals("get_node_data")) {
                //需要解析底层的节点
                if (reply.req.equals("hdmi")) {
                    try {
                        // Custom names from the previous keymap are collected by node key and
                        // reapplied when the tree is rebuilt from the reply.
                        JSONObject keymap = new JSONObject(params.getString("keymap"));

                        HashMap<String, String> overrideNameMap = new HashMap<>();
                        //读取旧的keymap
                        CcConfig oldConfig = CcConfig.parse(device.keymap);
                        if (oldConfig.configTree != null) {
                            //自定义名称设置
                            buildOverrideNameMap(oldConfig.configTree, overrideNameMap);
                        }
                        //重新生成配置
                        CcConfig config = CCSystemArchitectureDiagramFragment.parseDeviceTree(getActivity(), reply.reply, overrideNameMap);
                        // A TV root with no children and an empty vendorId is reported as address
                        // not found; the keymap and params are left unchanged.
                        if (config.configTree != null && config.configTree.isTv() && config.configTree.getChildren().size() == 0) {
                            if (TextUtils.isEmpty(config.configTree.vendorId)) {
                                SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.sm_cc_address_not_found));
                                return true;
                            }
                        }
                        // The rebuilt config is merged into the existing keymap JSON, which keeps
                        // other entries such as "2.4g", and stored back in params as a string
                        // before the diagram opens.
                        config.writeJson(keymap);
                        params.put("keymap", keymap.toString());

                        openDiagramPage();//进入解析关系图界面

                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (reply.cmd.equals("scan_node_data")) {
                // After a scan, Next is clicked programmatically with isUnbound false and
                // deviceNotFound true. That routes it to the stored-address check, then to node
                // fetch or an address query, rather than to another scan. This branch does not
                // return here, so the reply also reaches super.
                isUnbound = false;
                deviceNotFound = true;
                DialogHelper.showConfirmDialog(getContext(), getString(R.string.sm_node_not_found), getString(R.string.sm_yes_i_do_know), null, new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive(DialogInterface dialogInteface) {
                        super.onPositive(dialogInteface);
                        buttonPanel.nextButton.performClick();
                    }
                });
            } else if (reply.cmd.equals("set_address")) {
                try {
                    // The address stored is the one the set command carried (its subDevice), not
                    // one from the reply. Nodes are then requested, and true is returned even if
                    // the JSON update failed.
                    Address24g address24g = new Address24g();
                    address24g.setAddress(event.command.subDevice);

                    JSONObject keymap = new JSONObject(params.getString("keymap"));

                    keymap.put("2.4g", address24g.toJson());
                    params.put("keymap", keymap.toString());


                    sendGetHdmiNodesCommand2();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (reply.cmd.equals("get_address")) {
                DebugLog.debugPrint(TAG, "onHandleResponse cmd_get_address=" + reply.reply);
                // A reply of "00000000" drops any stored 2.4g entry. Further down, the same reply
                // leads to an address set command.
                if ("00000000".equals(reply.reply)) {
                    try {
                        JSONObject keymap = new JSONObject(params.getString("keymap"));
                        //清除旧的2.4g地址
                        keymap.remove("2.4g");
                        params.put("keymap", keymap.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A broadcast query ends after the clearing step above, without setting or storing
                // an address.
                if (event.command.isBroadcast) {
                    return true;
                }

                if ("00000000".equals(reply.reply)) {
                    sendAddressSetCommand();
                } else {
                    // An empty, non-zero reply is reported and stops the chain, with no address
                    // stored.
                    if (TextUtils.isEmpty(reply.reply)) {
                        SmartLinkApplication.current().showMessage(getActivity(), "CC 2.4g address empty");
                        return true;
                    }
                    try {
                        Address24g address24g = new Address24g();
                        address24g.setAddress(reply.reply);

                        JSONObject keymap = new JSONObject(params.getString("keymap"));
                        keymap.put("2.4g", address24g.toJson());
                        params.put("keymap", keymap.toString());
                        sendGetHdmiNodesCommand2();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return true;
            } else if (reply.cmd.equals("set_hdmi_source_list")) {
                return true;
            }
        } else if (ResultCode.UN_SUPPORT.code == reply.code) {
            // A device that does not support get_address is given an address directly. Every
            // UN_SUPPORT reply, whatever its command, is consumed here.
            if (reply.cmd.equals("get_address")) {
                DebugLog.debugPrint(TAG, "onHandleResponse UN_SUPPORT cmd_get_address, send2_4GAddressSetCommand");
                sendAddressSetCommand();
            }
            return true;
        }
        return super.interceptResult(reply, event);
    }

    /**
     * Depth-first walk that maps each node's key to its deviceName. Nodes with an empty key are
     * skipped, but their children are still visited. A later node with a duplicate key overwrites
     * the earlier entry.
     */
    private void buildOverrideNameMap(CecDevice configTree, HashMap<String, String> overrideNameMap) {
        if (!TextUtils.isEmpty(configTree.getKey())) {
            overrideNameMap.put(configTree.getKey(), configTree.deviceName);
            DebugLog.debugPrint(TAG, "buildOverrideNameMap overrideNamekey=" + configTree.getKey() + ", device_name=" + configTree.deviceName);
        }
        if (configTree.getChildren() != null) {
            for (Iterator<CecDevice> iterator = configTree.getChildren().iterator(); iterator.hasNext(); ) {
                CecDevice childDevice = iterator.next();
                buildOverrideNameMap(childDevice, overrideNameMap);
            }
        }
    }

    private class ButtonPanel extends AbstractPanel {
        private Button networkButton;
        private Button deviceButton;
        private Button nextButton;
        private Button retryButton;

        private Button skipButton;

        public ButtonPanel(View rootView) {
            super(rootView);
        }

        private void setButtonsEnabled(boolean enable) {
            networkButton.setEnabled(enable);
            retryButton.setEnabled(enable);
            nextButton.setEnabled(enable);
            deviceButton.setEnabled(enable);
            skipButton.setEnabled(enable);
        }

        @Override
        protected void initViews(View view) {
            networkButton = (Button) view.findViewById(R.id.btn_network_setting);
            networkButton.setOnClickListener(this);
            deviceButton = (Button) view.findViewById(R.id.btn_device_setting);
            deviceButton.setOnClickListener(this);
            nextButton = (Button) view.findViewById(R.id.btn_next_step);
            nextButton.setOnClickListener(this);
            retryButton = (Button) view.findViewById(R.id.btn_retry);
            retryButton.setOnClickListener(this);
            skipButton = (Button) view.findViewById(R.id.btn_skip);
            skipButton.setOnClickListener(this);
            // Skip is hidden, and every button except network setup stays disabled.
            // onSmartLinkedModule, deviceChangeEvent or a successful online check enables them.
            skipButton.setVisibility(View.GONE);
            setButtonsEnabled(false);
            networkButton.setEnabled(true);
            // Bound devices start the online check as soon as the views exist.
            if (device.id > 0) {
                fetchDeviceInfo(device.mac);//已绑定
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_network_setting:
                    Bundle bundle = new Bundle();
                    bundle.putInt("Intents:extra_theme", R.style.AlertDialog_Material_Light_FullScreen);
                    bundle.putString("Intents:extra_title", getString(R.string.sm_add_config_network_title));
                    bundle.putString("extra_className", CCBleConfigNetworkFragment.class.getName());
                    FragmentHostActivity.launch(getActivity(), bundle);
                    break;
                case R.id.btn_skip:
                    // true is passed here, whereas Next passes false. The get_address reply path
                    // stops early for broadcast commands.
                    sendAddressGetCommand(true);
                    break;
                case R.id.btn_device_setting:
                    sendGetVersionCommand2();
                    break;
                case R.id.btn_retry:
                    sendScanHdmiNodesCommand2();
                    break;
                case R.id.btn_next_step:
                    // Unbound devices must scan HDMI nodes first; the scan reply then re-enters
                    // this case.
                    if (isUnbound) {
                        //发送Scan进行HDMI扫描
                        sendScanHdmiNodesCommand2();
                        return;
                    }

                    try {
                        // With an address already in the keymap, Next opens the diagram if a tree
                        // exists and fetches nodes otherwise. When there is no address or the
                        // keymap cannot be read, it falls through to an address query.
                        if (Address24g.fromJson(params.getString("keymap")).hasAddress()) {

                            if (!deviceNotFound) {
                                //进入查看关系图
                                openDiagramPage();
                            } else {
                                sendGetHdmiNodesCommand2();
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    sendAddressGetCommand(false);
                    break;
            }
        }


    }

    private class NetworkPanel extends AbstractPanel {
        private CCBleConfigNetworkFragment networkFragment;

        public NetworkPanel(View rootView) {
            super(rootView);
        }

        @Override
        protected void initViews(View view) {
            //view是根elements
            ((ViewGroup) view).removeAllViews();
        }

        @Override
        protected void onFirstShow() {
            // Runs once, on first show, and passes the device JSON as the fragment's query.
            networkFragment = new CCBleConfigNetworkFragment();
            Bundle bundle = new Bundle();
            bundle.putString("Intents:extra_json_query", device.json);
            networkFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().replace(R.id.panel_network, networkFragment).commit();
        }

        @Override
        public void setVisible(boolean visiblity) {
            super.setVisible(visiblity);
            if (visiblity) {
                getActivity().setTitle(R.string.sm_add_config_network_title);
            }
        }

        @Override
        public void onClick(View v) {

        }
    }
}
