package keylist;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import app.command.RemoteKeyFactory;
import app.device.command.DeviceKey;

import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseDeviceFragment;

/**
 * Key lists of the bridge key edit panels: the bridge's own key list built from its RF address,
 * and the picker screen that adds keys of a brand's device.
 */
public class KeyListHelper {

    /**
     * Opens the device / brand chooser with the caller's extras (its title replaces the default
     * one), as the room screen opens it to add a device.
     */
    public static void openKeyPicker(Context context, Bundle extras) {
        iCLICKChooseDeviceFragment.start(context, extras);
    }

    /**
     * The keys of a bridge with the given RF address, by bridge type (the protocol index of a
     * type 4009 bridge, as SmartDeviceQrParser builds them): 0 the Mi bridge keys, 1 the first 27
     * smart home bridge keys, 2 the first 18, 255 eight keys on channel 7. Any other type has no
     * fixed list and gives null.
     */
    public static List<DeviceKey> createKeyList(String rfAddress, int bridgeType) {
        switch (bridgeType) {
            case 0:
                return RemoteKeyFactory.getMiBridgeDeviceKeys(rfAddress);
            case 1:
                return RemoteKeyFactory.getSmartHomeBridgeDeviceKeys(rfAddress, 27);
            case 2:
                return RemoteKeyFactory.getSmartHomeBridgeDeviceKeys(rfAddress, 18);
            case 255:
                return RemoteKeyFactory.getSmartHomeBridgeDeviceKeysWithSid(rfAddress, 8, 7);
            default:
                return null;
        }
    }
}
