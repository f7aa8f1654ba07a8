/*
 * Registers a device with the user's current home in the cloud. buildAddRequest packs the
 * account's credentials, the home id, the device's fields and the caller's available-device id and
 * keymap into a method/para request. addDevice sends it in a background task and hands the
 * response to the callback.
 */
package sync;

import account.Account;
import app.address.DeviceBase;
import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.TaskRunner;
import core.UserAccount;
import ui.AcCheckView;

import org.json.JSONObject;

import java.util.function.Function;

/**
 * The app's sync service (iCLICKApplication.getSyncService()): adds a device controller to the
 * signed-in account in the cloud and keeps the cloud's copy in ControllerManager.
 */
public class ModeUtils {
    private final AcCheckView cloud;
    private final UserAccount user;

    public ModeUtils(AcCheckView cloud, UserAccount user) {
        this.cloud = cloud;
        this.user = user;
    }

    /**
     * Sends the device to the cloud ("xygj.device.controller.add485.v2") in the background. On
     * success the cloud's record becomes a DeviceControllerObject, which ControllerManager keeps and
     * response.result carries. The callback runs on the main thread.
     */
    public void addDevice(final Account account, final DeviceControllerObject device, final String aviableDeviceId,
                          final String keymap, final Function<ApiResponse, ?> callback) {
        TaskRunner.run(new TaskRunner.TaskCallback() {
            @Override
            public Object doInBackground() {
                // Any exception from building, sending or parsing is caught below and becomes a
                // response with code -1, so the callback gets a response rather than a throw.
                ApiResponse response;
                try {
                    response = cloud.request(buildAddRequest(account, device, aviableDeviceId, keymap));
                    if (response.isSuccess()) {
                        // A success without a data object is parsed from an empty JSON object
                        // instead of null.
                        JSONObject data = response.data != null ? response.data : new JSONObject();
                        DeviceControllerObject added = DeviceBase.parse(DeviceControllerObject.class, data);
                        // The local controller list is updated in the background step, before the
                        // callback runs, so the callback already sees the new device. A failed
                        // response passes through with result left unset.
                        ControllerManager.getInstance().addOrUpdateSmartDevice(added);
                        response.result = added;
                    }
                } catch (Exception e) {
                    DebugLog.debugPrint("ModeUtils", "addDevice " + e);
                    response = new ApiResponse();
                    response.code = -1;
                    // A null exception message becomes the text "null" here.
                    response.message = String.valueOf(e.getMessage());
                }
                return response;
            }

            @Override
            public void onPostExecute(Object result) {
                // The cast holds because doInBackground only ever returns an ApiResponse.
                callback.apply((ApiResponse) result);
            }
        });
    }

    /**
     * Throws if a put fails. addDevice calls this inside its try, so such a failure reaches the
     * caller as a code -1 response.
     */
    JSONObject buildAddRequest(Account account, DeviceControllerObject device, String aviableDeviceId, String keymap) throws Exception {
        JSONObject para = new JSONObject();
        para.put("uid", account.uid);
        para.put("pwd", account.pwd);
        // The home id comes from the UserAccount given to the constructor, not from the account
        // argument.
        para.put("home_id", user.getHomeId());
        para.put("device_mac", device.mac);
        para.put("device_name", device.deviceName);
        para.put("device_setname", device.setName);
        para.put("device_type", device.deviceType);
        para.put("device_protocol", device.protocol);
        para.put("device_protocol_category", device.protocolCategory);
        para.put("device_icon", device.icon);
        para.put("modbus_address", device.modbusAddress);
        para.put("modbus_machineno", device.modbusMachineNo);
        para.put("device_RFAddress", device.rfAddress);
        para.put("bxk_label", device.bxkLabel);
        para.put("AviableDeviceId", aviableDeviceId);
        para.put("keymap", keymap);
        JSONObject request = new JSONObject();
        request.put("method", "xygj.device.controller.add485.v2");
        request.put("para", para);
        return request;
    }
}
