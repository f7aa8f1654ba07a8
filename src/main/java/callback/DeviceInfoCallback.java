package callback;

/**
 * Answer of the device-info query (GetDeviceInfoDialogFragment): the info text the device sent, or
 * the error text when it failed or did not answer.
 */
public interface DeviceInfoCallback {
    void onSuccess(String deviceInfo);

    void onFailure(String message);
}
