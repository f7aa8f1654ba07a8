/*
 * Configures an MQTT bridge device. When the view is created it asks for the device's local TCP
 * server state by MAC, and it offers a retry dialog while the device is missing or offline. It
 * also shows the up and down topics built from the MAC so the user can copy them. Three buttons
 * send set commands through CommandList.CommandEvent: the UART status command, the full broker
 * settings and the UART info read. Their replies arrive as ControllerResultEvent on the main
 * thread and are matched by iconResId and commandId, and a status reply also fills the broker
 * fields. When smart-link Wi-Fi provisioning completes, the device's LAN IP is recorded.
 */
package com.jalrolor.app.smartlink.superbridge.mqtt;

import app.util.ApiResponse;
import app.util.WifiHelper;

import app.device.command.CommandList;
import app.device.command.Credentials;

import app.transport.LocalTcpServerConfig;

import app.heatpump.DeviceRegistry;
import app.heatpump.DeviceState;

import app.command.ControllerManager;
import app.command.CommandFactory;

import dialog.DialogHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.common.toast.SmartLinkApplication;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.AddHFBleWifiDeviceControllerFragment;
import com.jalrolor.app.smartlink.ui.fragment.BleDeviceScanFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import event.ControllerResultEvent;

import java.io.UnsupportedEncodingException;

import smartlink.DeviceSelection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MQTTBridgeDeviceConfigFragment extends AddHFBleWifiDeviceControllerFragment {
    private EditText serverEdit, portEdit, usernameEdit, passwordEdit;
    private TextView downTopicView, upTopicView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mqtt_config_panel_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus so that no further ControllerResultEvent reaches this fragment
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows progress and asks ControllerManager for the device's state by MAC, and the callback
     * passes the same MAC on to handleQueryResult. It is package-private so that
     * RetryDialogCallback can call it again.
     */
    final void queryDeviceState(final String mac) {
        showProgress("");
        ControllerManager.sendIslanCommand(mac, response -> handleQueryResult(mac, response));
    }

    /**
     * The only silent outcome is a successful reply holding a LocalTcpServerConfig that is not
     * offline. A failed reply, any other result type or an offline config all fall through to the
     * retry dialog, and an offline config is still stored for the MAC before the dialog appears.
     */
    private void handleQueryResult(String mac, ApiResponse response) {
        hideLoading();
        if (response.isSuccess()) {
            if (response.result instanceof LocalTcpServerConfig) {
                LocalTcpServerConfig data = (LocalTcpServerConfig) response.result;
                ControllerManager.getInstance().setLocalTcpServerConfigByMac(mac, data);
                if (!data.isOffline) {
                    return;
                }
            }
        }
        // The dialog's positive action runs queryDeviceState again through RetryDialogCallback, so
        // the user can keep retrying until the device reports online.
        DialogHelper.showConfirmDialog(getContext(), getString(R.string.text_mqtt_bridge_config), getString(R.string.mqtt_bridge_offline_tips),
                getString(android.R.string.cancel), new RetryDialogCallback(this, mac));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        serverEdit = view.findViewById(R.id.super_bridge_mqtt_server);
        portEdit = view.findViewById(R.id.super_bridge_mqtt_server_port);
        usernameEdit = view.findViewById(R.id.super_bridge_mqtt_server_username);
        passwordEdit = view.findViewById(R.id.super_bridge_mqtt_server_password);

        view.findViewById(R.id.read_from_device).setOnClickListener(this);
        view.findViewById(R.id.save_username_password).setOnClickListener(this);
        view.findViewById(R.id.save_all_config).setOnClickListener(this);
        // The state query only runs for a saved device, meaning an id other than -1 and a
        // non-empty MAC.
        if (device != null && device.id != -1 && !TextUtils.isEmpty(device.mac)) {
            queryDeviceState(device.mac);
        }

        downTopicView = view.findViewById(R.id.down_topic);
        upTopicView = view.findViewById(R.id.up_topic);
        // Each topic is the upper-cased MAC plus a suffix. For example, mac a0b1c2d3e4f5 gives
        // A0B1C2D3E4F5/down and A0B1C2D3E4F5/up, and tapping either one copies its text.
        downTopicView.setText(device.mac.toUpperCase() + "/down");
        downTopicView.setOnClickListener(v -> copyDownTopic(v));
        upTopicView.setText(device.mac.toUpperCase() + "/up");
        upTopicView.setOnClickListener(v -> copyUpTopic(v));
    }

    /**
     * Ignores the view argument and copies the topic text that is currently shown.
     */
    private void copyDownTopic(View viewById) {
        SmartLinkApplication.current().copyText("MQTTBridgeDeviceConfigFragment", downTopicView.getText().toString());
    }

    private void copyUpTopic(View viewById) {
        SmartLinkApplication.current().copyText("MQTTBridgeDeviceConfigFragment", upTopicView.getText().toString());
    }

    @Override
    public void onClick(View v) {
        // The three panel buttons map to the three set commands. config_device and cancel_config
        // handle smart-link provisioning, and any other id goes to the base class.
        int id = v.getId();
        if (id == R.id.read_from_device) {
            submitDefaultCommand();
        } else if (id == R.id.save_username_password) {
            submitSimpleConfig();
        } else if (id == R.id.save_all_config) {
            submitFullConfig();
        } else if (id == R.id.config_device) {
            // Provisioning stops silently on an unknown SSID or an empty password, and with a
            // toast when the module is not ready. Smart link starts only after all three checks
            // pass, and the base handler runs after it.
            String ssid = ssidInput.getText().toString().trim();
            if (WifiHelper.isUnknownSsid(ssid)) {
                return;
            }
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                return;
            }
            if (!moduleReady) {
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.module_is_not_ready));
                return;
            }
            startSmartLink(ssid, password);
            super.onClick(v);
        } else if (id == R.id.cancel_config) {
            // Opens a BLE scan screen in FragmentHostActivity, filtered by the name MQTT Bridge.
            Bundle bundle = new Bundle();
            bundle.putString("Intents:extra_title", getString(R.string.ble_device_list_title));
            bundle.putString("extra_search_name", "MQTT Bridge");
            bundle.putString("extra_className", BleDeviceScanFragment.class.getName());
            FragmentHostActivity.launch(getActivity(), bundle);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Sends the UART status command tagged with commandId save_username_password. That tag is what
     * makes controllerResultReceiveEvent copy the returned Credentials into the form fields.
     */
    private void submitSimpleConfig() {
        CommandList.Command command = CommandFactory.buildUartStatusCommand();
        command.isSetCommand = true;
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        command.commandId = R.id.save_username_password;
        command.updateFrom(this.device);
        command.flags = 64;
        showProgress("");
        CommandList.CommandEvent.send(command);
    }

    /**
     * All four fields must be non-empty after trimming; otherwise nothing is sent and no message
     * is shown. The port is passed on as text and is not parsed as a number here.
     */
    private void submitFullConfig() {
        String server = serverEdit.getText().toString().trim();
        String port = portEdit.getText().toString().trim();
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(port) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }
        try {
            // buildMqttBrokerParamSetCommand declares UnsupportedEncodingException, which is shown as a
            // toast and nothing is sent.
            CommandList.Command command = CommandFactory.buildMqttBrokerParamSetCommand(server, port, username, password);
            command.isSetCommand = true;
            command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
            command.commandId = R.id.save_all_config;
            command.updateFrom(this.device);
            command.flags = 64;
            showProgress("");
            CommandList.CommandEvent.send(command);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            SmartLinkApplication.current().showToast(getActivity(), SmartLinkApplication.current().getErrorMessage(e));
        }
    }

    /**
     * Bound to the read_from_device button. It is tagged save_all_config, so its reply shows the
     * success or error message but does not fill the form fields.
     */
    private void submitDefaultCommand() {
        CommandList.Command command = CommandFactory.buildUartInfoReadCommand();
        command.isSetCommand = true;
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        command.commandId = R.id.save_all_config;
        command.updateFrom(this.device);
        command.flags = 64;
        showProgress("");
        CommandList.CommandEvent.send(command);
    }

    @Override
    protected void updateConfigAsync() {

    }

    @Override
    protected void onSmartLinkCompleted(DeviceSelection deviceSelection) {
        // After the base handling runs, the IP found by smart link is stored as an in-LAN local
        // TCP config under the device's MAC, and then a success toast is shown.
        super.onSmartLinkCompleted(deviceSelection);
        // 更新设备的内部ip
        LocalTcpServerConfig localTcpServerConfig = new LocalTcpServerConfig();
        localTcpServerConfig.localIp = deviceSelection.getIp();
        localTcpServerConfig.isInLan = true;
        localTcpServerConfig.deviceMac = this.device.mac;
        ControllerManager.getInstance().setLocalTcpServerConfigByMac(device.mac, localTcpServerConfig);
        SmartLinkApplication.current().showToast(getActivity(), getString(R.string.smart_link_config_ok));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void controllerResultReceiveEvent(ControllerResultEvent controllerResultEvent) {
        if (!isAdded()) {
            return;
        }
        if (controllerResultEvent.command.iconResId == R.id.command_type_ir_or_rf433_to_gateway &&
                (controllerResultEvent.command.commandId == R.id.save_username_password || controllerResultEvent.command.commandId == R.id.save_all_config)) {
            hideLoading();
            // A retryDelay of -1 marks a reply that arrived; any other value is passed to
            // errorMessage to get the failure text. A reply that is not a DeviceRegistry only
            // clears the progress.
            if (controllerResultEvent.command.retryDelay == -1) {
                DeviceState deviceState = controllerResultEvent.response;
                if (deviceState instanceof DeviceRegistry) {
                    byte[] result = deviceState.rawBytes;
                    // A first raw byte of 0x01 means success. Any other value is looked up as an
                    // error code through DeviceRegistry.getErrorText.
                    if (result[0] == 0x01) {
                        showCommandSuccess(controllerResultEvent.command, controllerResultEvent.response);
                        if (controllerResultEvent.command.commandId == R.id.save_username_password) {
                            Credentials credentials = ((Credentials)controllerResultEvent.response.payload);
                            fillConfigFields(credentials);
                        }
                    } else {
                        showCommandError(controllerResultEvent.command, controllerResultEvent.response);
                    }
                }
            } else {
                showCommandFailure(controllerResultEvent.command, controllerResultEvent.response);
            }
        }
    }

    /**
     * Set commands show the error in a dialog unless flagZ is set, and other commands show a
     * toast. All three commands sent from this panel are set commands, so they take the dialog
     * path.
     */
    public void showCommandError(CommandList.Command command, DeviceState deviceState) {
        if (command.isSetCommand) {
            if (!command.flagZ) {
                DialogHelper.showMessage(getContext(), DeviceRegistry.getErrorText(getContext(), deviceState.rawBytes[0]));
            }
        } else {
            SmartLinkApplication.current().showToastText(DeviceRegistry.getErrorText(getContext(), deviceState.rawBytes[0]));
        }
    }

    /**
     * Only set commands without flagZ get a success toast; otherwise nothing is shown.
     */
    public void showCommandSuccess(CommandList.Command command, DeviceState deviceState) {
        if (command.isSetCommand) {
            if (!command.flagZ) {
                SmartLinkApplication.current().showToastRes(R.string.setup_controller_success);
            }
        }
    }

    /**
     * Uses the same routing as showCommandError, but the text comes from the command's retryDelay.
     */
    public void showCommandFailure(CommandList.Command command, DeviceState deviceState) {
        if (command.isSetCommand) {
            if (!command.flagZ) {
                DialogHelper.showMessage(getContext(), CommandList.Command.errorMessage(getContext(), command.retryDelay));
            }
        } else {
            SmartLinkApplication.current().showToastText(CommandList.Command.errorMessage(getContext(), command.retryDelay));
        }
    }

    /**
     * Fills the four broker fields from the Credentials carried by a status reply, with
     * credentials.ip going into the server field.
     */
    protected void fillConfigFields(Credentials credentials) {
        serverEdit.setText(credentials.ip);
        portEdit.setText(credentials.port);
        usernameEdit.setText(credentials.username);
        passwordEdit.setText(credentials.password);
    }
}
