package keylist;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import app.command.CodeUtils;
import app.command.RemoteKeyFactory;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.RemotePinpaiImageListFragment;

/**
 * Key lists of the bridge key edit panels: the bridge's own key list built from its RF address,
 * and the brand list whose pick adds keys of a brand's device to the panel.
 */
public class KeyListHelper {

    /**
     * Opens the cloud brand list with the caller's extras (its title, its device under
     * "Intents:extra_json_query"), as the key edit panel's "device code" opens it: the picked
     * BrandInfo goes to the panel's onIRPinpaiReturn, whose test-code page hands the confirmed keys
     * to its onKeyGet.
     */
    public static void openKeyPicker(Context context, Bundle extras) {
        DeviceControllerObject device = new DeviceControllerObject();
        device.loadFromJson(extras.getString("Intents:extra_json_query"));
        extras.putInt("Intents:extra_theme", R.style.iCLICK);
        extras.putString("cloudcodeplan.v1:from", CodeUtils.isSpecialDevice(device) ? "from_ble" : "from_2_4g");
        extras.putInt("cloudcodeplan.v1:protocol_type", 2);
        RemotePinpaiImageListFragment.launch(context, extras);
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
