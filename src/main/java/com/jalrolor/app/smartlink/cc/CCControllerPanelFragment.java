/*
 * Drives a CC controller panel over the app's event bus. Each send method turns a request from
 * DeviceCommands into a CommandEvent posted on the bus. controllerResultReceiveEvent picks up the
 * matching ControllerResultEvent, closes the progress dialog, and then, depending on the reply,
 * may show a success toast, offer a retry that re-runs the same send method, or open the device
 * update screen. The device and its params JSON are set up from the fragment arguments in
 * onCreate, and the send methods and fillDeviceJson read them. Subclasses extend the panel through
 * the protected senders and the interceptResult hook.
 */
package com.jalrolor.app.smartlink.cc;

import app.util.DebugLog;

import app.address.AddressInfo;

import app.common.toast.SmartLinkApplication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import app.device.DeviceCommands;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;
import app.device.command.RoomObject;
import app.heatpump.DeviceRegistry;
import app.command.CommandReply;

import com.jalrolor.app.smartlink.pelriro.ota.dfu.PelriRoDfuFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import event.ControllerResultEvent;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import iclick.remote.ICLickRemoteHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import dialog.DialogHelper;
import com.jalrolor.app.smartlink.R;

public class CCControllerPanelFragment extends QADKFragment {
	private static final String TAG="CCControllerPanelFragment";
    /**
     * Created on first use by getCommandBuilder and then reused for every command.
     */
    private DeviceCommands commandBuilder;
    /**
     * The controller this panel talks to: its mac is matched against incoming results, and its
     * values are copied into each outgoing command.
     */
    protected DeviceControllerObject device;
    /**
     * Device attributes as JSON, seeded from the device json and extended by fillDeviceJson; they
     * are passed on to the update screen when the device has no saved id.
     */
    protected JSONObject params;

    /**
     * Stores the device and rebuilds params from its json text, or uses an empty object when that
     * text is empty. When the device has no keymap, params gets a "keymap" entry that holds the
     * string "{}", not a nested object. If the json text fails to parse, the exception is only
     * printed and params keeps its previous value, which is null on the first call from onCreate.
     */
    protected void setDevice(DeviceControllerObject deviceObject) {
        device = deviceObject;

        try {
            if (!TextUtils.isEmpty(deviceObject.json)) {
                params = new JSONObject(deviceObject.json);
            } else {
                params = new JSONObject();
            }

            if (TextUtils.isEmpty(deviceObject.keymap)) {
                JSONObject keyMapObject = new JSONObject();

                params.put("keymap", keyMapObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles command results on the main thread. A result is ignored when the fragment is
     * detached, when it belongs to another MAC, or when its command id is not one of the three
     * this panel sends; only a result that passes all three checks closes the progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void controllerResultReceiveEvent(final ControllerResultEvent event) {
        if (isAdded()==false) {
            return;
        }
        if (!event.command.deviceMac.equals(device.mac)) {
            return;
        }
        if (!(event.command.commandId == R.id.command_id_get_device_info || event.command.commandId == R.id.command_set_params || event.command.commandId == R.id.command_read_params)) {
            return;
        }

        dismissProgressDialog();

        // A retryDelay of -1 marks a command whose reply came back; any other value means sending
        // failed, and the else branch turns that value into an error message.
        if (event.command.retryDelay == -1) {
    		DebugLog.debugPrint(TAG, "controllerResultReceiveEvent 收到新数据事件 " + event.command.tag);
            try {
                CommandReply reply = CommandReply.parse(event.response.jsonText);
                // Subclasses see the parsed reply first; returning true skips all handling below,
                // including the error dialog.
                if (interceptResult(reply, event)) {
                    return;
                }

                // Any code other than ResultCode.OK (1) is a device-side error: the dialog shows
                // its text, and Retry re-sends the command chosen by commandId and extraString. An
                // extraString that matches none of the listed values makes Retry send nothing.
                if (reply.code != ResultCode.OK.code) {
                    DialogHelper.showConfirmDialog(getContext(), DeviceRegistry.getErrorText(getContext(), reply.code), getString(R.string.menu_retry), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            super.onConfirm(dialog);
                            if (event.command.commandId == R.id.command_id_get_device_info) {
                                if (event.command.extraString.equals("get_device_info:hdmi")) {
                                    sendGetHdmiNodesCommand2();
                                } else if (event.command.extraString.equals("get_device_info:version")) {
                                    sendGetVersionCommand2();
                                } else if (event.command.extraString.equals("scan_node_data:hdmi")) {
                                    sendScanHdmiNodesCommand2();
                                }
                            } else if (event.command.commandId == R.id.command_set_params) {
                                if (event.command.extraString.equals("set_address")) {
                                    // The address is derived again from device.mac, so while the
                                    // MAC is unchanged a retry sends the same value as the first
                                    // attempt.
                                    sendAddressSetCommand();
                                } else if (event.command.extraString.equals("active_hdmi")) {
                                    sendActiveHdmiNodeCommand2(event.command.subDevice);
                                } else if (event.command.extraString.equals("set_hdmi_source_list")) {
                                    sendSetHdmiSourceListCommand2(event.command.subDevice);
                                }
                            } else if (event.command.commandId == R.id.command_read_params) {
                                if (event.command.extraString.equals("get_address")) {
                                    // The broadcast flag of the failed command is kept for the
                                    // retry.
                                    sendAddressGetCommand(event.command.isBroadcast);
                                }
                            }
                        }
                    });
                } else {
                    // An empty get_node_data reply offers to ask again; a non-empty one gets no
                    // handling here, so subclasses read it through interceptResult.
                    if (reply.cmd.equals("get_node_data")) {
                        if (TextUtils.isEmpty(reply.reply)) {
                            DialogHelper.showConfirmDialog(getContext(), getString(R.string.cc_panel_text_2), getString(R.string.menu_retry), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    super.onConfirm(dialog);
                                    sendGetHdmiNodesCommand2();
                                }
                            });
                        }
                    } else if (reply.cmd.equals("scan_node_data") ||
                            reply.cmd.equals("active_hdmi") ||
                            reply.cmd.equals("set_address") ||
                            reply.cmd.equals("set_hdmi_source_list")) {
                        // These four commands only need a success toast; their reply body is not
                        // read here.
                        SmartLinkApplication.current().showMessage(R.string.msg_op_successed);
                    } else if (reply.cmd.equals("get_device_info") && reply.req.equals("version")) {
                        // Only the version query leads on to the update screen; other
                        // get_device_info replies fall through with nothing done.
                        try {
                            // The update screen gets a copy of this fragment's arguments plus the
                            // device JSON: the stored json for a saved device (id > 0), otherwise
                            // the locally built params.
                            Bundle bundle = new Bundle(getArguments());
                            if (device.id > 0) {
                                bundle.putString("Intents:extra_json_query", device.json);
                            } else {
                                bundle.putString("Intents:extra_json_query", params.toString());
                            }
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.info = reply.reply;
                            // The version reply is split on dashes into four fields; for example
                            // "M1-A2-1.0.3-17" gives modelName "M1", model "A2", versionName
                            // "1.0.3" and versionCode 17.
                            String[] info = deviceInfo.info.split("-");
                            deviceInfo.modelName = info[0];
                            deviceInfo.model = info[1];
                            deviceInfo.versionName = info[2];

                            deviceInfo.versionCode = Integer.valueOf(info[3]);

                            bundle.putString("OtaDeviceInfo:extra_json_string", deviceInfo.toJson().toString());

                            bundle.putString("extra_className", PelriRoDfuFragment.class.getName());
                            bundle.putString("Intents:extra_title", getString(R.string.title_device_update));
                            FragmentHostActivity.start(getContext(), bundle);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //命令下发失败
            DialogHelper.showConfirmDialog(getContext(), CommandList.Command.errorMessage(getContext(), event.command.retryDelay), getString(R.string.menu_retry), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    // Uses the same retry dispatch as for device-side errors: the failed command
                    // is re-sent according to its commandId and extraString.
                    if (event.command.commandId == R.id.command_id_get_device_info) {
                        if (event.command.extraString.equals("get_device_info:hdmi")) {
                            sendGetHdmiNodesCommand2();
                        } else if (event.command.extraString.equals("get_device_info:version")) {
                            sendGetVersionCommand2();
                        } else if (event.command.extraString.equals("scan_node_data:hdmi")) {
                            sendScanHdmiNodesCommand2();
                        }
                    } else if (event.command.commandId == R.id.command_set_params) {
                        if (event.command.extraString.equals("set_address")) {
                            sendAddressSetCommand();
                        } else if (event.command.extraString.equals("active_hdmi")) {
                            sendActiveHdmiNodeCommand2(event.command.subDevice);
                        } else if (event.command.extraString.equals("set_hdmi_source_list")) {
                            sendSetHdmiSourceListCommand2(event.command.subDevice);
                        }
                    } else if (event.command.commandId == R.id.command_read_params) {
                        if (event.command.extraString.equals("get_address")) {
                            sendAddressGetCommand(event.command.isBroadcast);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers for bus events before the device is set up, then reads the device from the
        // "Intents:extra_json_query" argument; with no arguments or an empty value, the panel
        // works with a blank DeviceControllerObject.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        DeviceControllerObject deviceObject = new DeviceControllerObject();
        if (getArguments() != null) {
            String param_device = getArguments().getString("Intents:extra_json_query", "");
            if (!TextUtils.isEmpty(param_device)) {
                deviceObject.parseJson(param_device);
            }
        }

        setDevice(deviceObject);
    }

    @Override
    public void onDestroy() {
        // Ends the registration made in onCreate, so results stop reaching a destroyed fragment.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected DeviceCommands getCommandBuilder() {
        if (commandBuilder == null) {
            commandBuilder = new DeviceCommands();
        }
        return commandBuilder;
    }

    /**
     * Fills in defaults and copies the device fields into params, but only for a device not yet
     * saved (id <= 0); a saved device is left as it is. A missing deviceName falls back to the
     * default panel name, and setName copies deviceName. A missing protocol type or icon falls
     * back to code 4013.
     */
    protected void fillDeviceJson() {
        if (device.id <= 0) {
            if (TextUtils.isEmpty(device.deviceName)) {
                device.deviceName = getString(R.string.cc_panel_text_1);
            }
            if (TextUtils.isEmpty(device.setName)) {
                device.setName = device.deviceName;
            }

            try {
                params.put("device_name", device.deviceName);
                params.put("device_setname", device.setName);
                if (TextUtils.isEmpty(device.protocolType)) {
                    device.protocolType = String.valueOf(4013);
                }
                if (TextUtils.isEmpty(device.deviceIcon)) {
                    device.deviceIcon = ICLickRemoteHelper.getDeviceIconUrl(4013);
                }
                params.put("protocol_type", device.protocolType);
                params.put("device_pinpai", device.brand);
                params.put("device_icon", device.deviceIcon);
                params.put("protocol_index", device.protocolIndex);
                params.put("device_protocol_category", 8);
                params.put("device_protocol", 0);
                // The room label is added only when a current room exists.
                if (RoomObject.instance != null) {
                    params.put("bxk_label", RoomObject.instance.getFullName());
                }
                params.put("home_id", AddressInfo.current.homeId);
                params.put("isStudy", false);
                params.put("device_type", "20");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hook for subclasses, called with each delivered reply before the default handling; return
     * true to mark the reply as handled. The base version handles nothing.
     */
    protected boolean interceptResult(CommandReply reply, ControllerResultEvent event) {
        return false;
    }

    /**
     * Each send method follows the same steps: build the command, show a progress message, copy
     * the device's values into it, set an empty tag to "CC Remote" and post it as a CommandEvent.
     * A null command sends nothing, and any exception is only printed. The reply arrives later as
     * a ControllerResultEvent.
     */
    protected void sendAddressGetCommand(boolean isBroadcast) {
		DebugLog.debugPrint("CCControllerPanelFragment", "send2_4GAddressGetCommand()");
        try {
            CommandList.Command command = getCommandBuilder().getAddressCommand();
            if (command != null) {
                showProgressDialog(getString(R.string.wait_for_init_device));

                CommandList.setCommandValue(command, device);

                if (TextUtils.isEmpty(command.tag)) {
                    command.tag = "CC Remote";
                }

                // isBroadcast is the only per-call setting this sender adds to the command.
                command.isBroadcast = isBroadcast;

                CommandList.CommandEvent event = new CommandList.CommandEvent();
                event.command = command;
                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void sendAddressSetCommand() {
		DebugLog.debugPrint("CCControllerPanelFragment", "send2_4GAddressSetCommand()");
        try {
            // The address is "02" followed by characters 6 to 11 of the MAC; for example, mac
            // "A1B2C3D4E5F6" gives "02D4E5F6". A MAC shorter than 12 characters throws here, so
            // nothing is shown or sent.
            String sn = "02" + device.mac.substring(6, 12);
            CommandList.Command command = getCommandBuilder().setAddressCommand(sn);
            if (command != null) {
                showProgressDialog(getString(R.string.wait_for_init_device));

                CommandList.setCommandValue(command, device);

                if (TextUtils.isEmpty(command.tag)) {
                    command.tag = "CC Remote";
                }

                CommandList.CommandEvent event = new CommandList.CommandEvent();
                event.command = command;
                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Builds the command from the given physical address; a retry passes the failed command's
	 * subDevice here.
	 */
	protected void sendActiveHdmiNodeCommand2(String physical_address) {
		DebugLog.debugPrint("CCControllerPanelFragment", "sendActiveHdmiNodeCommand() physical_address=" + physical_address);
        try {
            CommandList.Command command = getCommandBuilder().activeHdmiCommand(physical_address);
            if (command != null) {
                showProgressDialog(getString(R.string.wait_for_active_hdmi_device));

                CommandList.setCommandValue(command, device);

                if (TextUtils.isEmpty(command.tag)) {
                    command.tag = "CC Remote";
                }

                CommandList.CommandEvent event = new CommandList.CommandEvent();
                event.command = command;
                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the HDMI node data; an empty get_node_data reply offers this same request again.
     */
    protected void sendGetHdmiNodesCommand2() {
		DebugLog.debugPrint("CCControllerPanelFragment", "sendGetHdmiNodesCommand()");
        try {
            CommandList.Command command = getCommandBuilder().getHdmiNodeDataCommand();
            if (command != null) {
                showProgressDialog(getString(R.string.wait_for_get_hdmi_info));

                CommandList.setCommandValue(command, device);

                if (TextUtils.isEmpty(command.tag)) {
                    command.tag = "CC Remote";
                }

                CommandList.CommandEvent event = new CommandList.CommandEvent();
                event.command = command;
                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries for the "get_device_info:version" extra come back here.
     */
    protected void sendGetVersionCommand2() {
		DebugLog.debugPrint("CCControllerPanelFragment", "sendGetVersionCommand()");
        try {
            CommandList.Command command = getCommandBuilder().getDeviceVersionCommand();
            if (command != null) {
                showProgressDialog(getString(R.string.cc_panel_show_progress_dialog_1));

                CommandList.setCommandValue(command, device);

                if (TextUtils.isEmpty(command.tag)) {
                    command.tag = "CC Remote";
                }

                CommandList.CommandEvent event = new CommandList.CommandEvent();
                event.command = command;
                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries for the "scan_node_data:hdmi" extra come back here.
     */
    protected void sendScanHdmiNodesCommand2() {
		DebugLog.debugPrint("CCControllerPanelFragment", "sendScanHdmiNodesCommand()");
        try {
            CommandList.Command command = getCommandBuilder().scanHdmiNodeDataCommand();
            if (command != null) {
                showProgressDialog(getString(R.string.wait_for_scan_hdmi_device));

                CommandList.setCommandValue(command, device);

                if (TextUtils.isEmpty(command.tag)) {
                    command.tag = "CC Remote";
                }

                CommandList.CommandEvent event = new CommandList.CommandEvent();
                event.command = command;

                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ycMessage is passed to setHdmiSourceListCommand as given; a retry passes the failed
     * command's subDevice here.
     */
    protected void sendSetHdmiSourceListCommand2(String ycMessage) {
		DebugLog.debugPrint("CCControllerPanelFragment", "sendSetHdmiSourceListCommand()");
        try {
            CommandList.Command command = getCommandBuilder().setHdmiSourceListCommand(ycMessage);
            if (command != null) {
                showProgressDialog(getString(R.string.wait_for_set_hdmi_resource_list));

                CommandList.setCommandValue(command, device);

                if (TextUtils.isEmpty(command.tag)) {
                    command.tag = "CC Remote";
                }

                CommandList.CommandEvent event = new CommandList.CommandEvent();
                event.command = command;

                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Device reply codes. Only OK is compared against, so any other code, listed or not, takes the
     * error path.
     */
    public enum ResultCode {
        ERROR(0),
        OK(1),
        UN_SUPPORT(6);

        public int code;

        ResultCode(int code) {
            this.code = code;
        }
    }
}
