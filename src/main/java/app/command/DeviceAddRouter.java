/*
 * Chooses which add-device screen to open from a device's protocol category and, within categories
 * 1 and 2, its protocol number. It then starts the fragment host activity with a bundle naming the
 * fragment class, its title and the device's JSON. routeToDeviceFragment writes the class and
 * title keys into the caller's bundle, or a new one, and hands it to launchHostActivity, which
 * copies it and adds the JSON query before launching. Unsupported categories or protocols show a
 * dialog and return false instead of launching.
 */
package app.command;

import com.jalrolor.app.smartlink.R;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo2;
import dialog.DialogHelper;

import android.content.Context;
import android.os.Bundle;

import com.jalrolor.app.smartlink.pelriro.ui.fragment.AddPelriRoDeviceControllerFragment;
import com.jalrolor.app.smartlink.ui.fragment.AddCLIMAVENETAACHostDeviceControllerFragment;
import com.jalrolor.app.smartlink.ui.fragment.AddHFWifiDeviceControllerFragment;
import com.jalrolor.app.smartlink.ui.fragment.AddHFWireGatewayDeviceControllerFragment;
import com.jalrolor.app.smartlink.ui.fragment.AddModbus485DeviceControllerFragment;
import com.jalrolor.app.smartlink.ui.fragment.AddRF433DeviceControllerFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

/**
 * 根据用户选择的类型决定后续跳转和动作；
 *
 */

public class DeviceAddRouter {
    /**
     * @param device
     * @return true,跳转成功，false，有可能设备信息不支持当前功能
     */
    public static boolean routeToDeviceFragment(Context context, DeviceControllerObject device, Bundle data) {
        // device must be non-null, since protocolCategory is read below. A non-null data bundle is
        // written into directly, so the caller sees every key added here.
        if (data == null) {
            data = new Bundle();
        }
        // The flag is set for every DeviceInfo2, whichever screen is chosen, and stays in the
        // caller's bundle even when the method then returns false.
        if (device instanceof DeviceInfo2) {
            data.putInt("extra_AddSmartDeviceControllerObject_type", 1);
        }

        if (device.protocolCategory == 0) {
            DialogHelper.show(context, context.getString(R.string.smartlink_device_unsupported));
            return false;
        }

        if (device.protocolCategory == 1) {

            switch (device.protocol) {
                case 0:
                case 1:
                case 8:
                case 61:
                    // These protocols always overwrite any class or title the caller already put
                    // in the bundle.
                    data.putString("extra_className", AddHFWifiDeviceControllerFragment.class.getName());
                    data.putString("Intents:extra_title", context.getString(R.string.smartlink_add_device_title_wifi_normal));
                    DeviceAddRouter.launchHostActivity(context, device, data);
                    break;
                case 64: //超级中继器
                    // The caller's class and title win here. With no break this case falls into
                    // default, which launches with whatever the bundle now holds.
                    if (!data.containsKey("extra_className")) {
                        data.putString("extra_className", AddPelriRoDeviceControllerFragment.class.getName());
                    }
                    if (!data.containsKey("Intents:extra_title")) {
                        data.putString("Intents:extra_title", context.getString(R.string.smartlink_add_device_title_wifi_normal));
                    }
                // Other protocols in this category get no class or title from this method, so only
                // keys the caller supplied reach the host.
                default:
                    DeviceAddRouter.launchHostActivity(context, device, data);
                    break;
            }
        } else if (device.protocolCategory == 2) {

            // Category 2 also requires isSupportedProtocol. Protocol 19 gets its own fragment and
            // every other supported protocol gets the Modbus 485 one, both under the same title.
            if (!device.isSupportedProtocol() ) {
                DialogHelper.show(context, context.getString(R.string.smartlink_device_unsupported));
                return false;
            }
            if (device.protocol == 19) {
                data.putString("extra_className", AddCLIMAVENETAACHostDeviceControllerFragment.class.getName());
                data.putString("Intents:extra_title", context.getString(R.string.smartlink_add_device_title_485));
            }else{
                data.putString("extra_className", AddModbus485DeviceControllerFragment.class.getName());
                data.putString("Intents:extra_title", context.getString(R.string.smartlink_add_device_title_485));
            }

            DeviceAddRouter.launchHostActivity(context, device, data);
        } else if (device.protocolCategory == 3) {
            // Categories 3 and 5 open the same wire-gateway fragment and differ only in title;
            // both set extra_device_need_setname.
            data.putString("Intents:extra_title", context.getString(R.string.smartlink_add_device_dds_title));
            data.putString("extra_className", AddHFWireGatewayDeviceControllerFragment.class.getName());
            data.putBoolean("extra_device_need_setname", true);
            DeviceAddRouter.launchHostActivity(context, device, data);
        }else if (device.protocolCategory == 5) {
            data.putString("Intents:extra_title", context.getString(R.string.smartlink_add_device_gms_title));
            data.putString("extra_className", AddHFWireGatewayDeviceControllerFragment.class.getName());
            data.putBoolean("extra_device_need_setname", true);
            DeviceAddRouter.launchHostActivity(context, device, data);
        } else if (device.protocolCategory == 4) {
            data.putString("extra_className", AddRF433DeviceControllerFragment.class.getName());
            data.putString("Intents:extra_title", context.getString(R.string.smartlink_add_device_title_433M));
            DeviceAddRouter.launchHostActivity(context, device, data);
        } else {
            // Category 0 was rejected above; any category outside 1 to 5 also ends here.
            DialogHelper.show(context, context.getString(R.string.smartlink_device_unsupported));
            return false;
        }
        return true;
    }

    /**
     * Copies the bundle, so adding the JSON query leaves the caller's bundle unchanged. A query
     * key that is already present is kept. Nothing is launched when device is null, though
     * routeToDeviceFragment dereferences device before it gets here.
     */
    public static void launchHostActivity(Context context, DeviceControllerObject device, Bundle bundle) {
        Bundle activityBundle = new Bundle();
        if (bundle != null) {
            activityBundle.putAll(bundle);
        }
        if (device != null) {
            if (!activityBundle.containsKey("Intents:extra_json_query")) {
                activityBundle.putString("Intents:extra_json_query", device.json);
            }
            FragmentHostActivity.launch(context, activityBundle);
        }
    }
}
