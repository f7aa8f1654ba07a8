/*
 * Remote-control panel mode built on study-code mode. launch packs the device JSON and this class
 * name into a Bundle for the host activity. The panel is a non-AC remote panel, and WiFi and BLE
 * hub keys are dropped before dispatch. Device add or update events with a matching id replace the
 * query device and refresh the panel.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import app.util.DebugLog;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import event.DeviceChangeEvent;

import app.pelriro.PelriRoHelper;

import android.content.Context;
import android.os.Bundle;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.iHomeNonACDeviceRemoteControlPanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

public class PelriRoRemoteControlPanelModeFragment extends PelriRoStudyCodeModeFragment {
  public static void launch(Context context, DeviceControllerObject deviceInfo, DeviceControllerObject currentDevice, Bundle args) {
    Bundle bundle = new Bundle();
    // Caller arguments are copied first, so the keys written below override them, except the
    // title, which is kept when the caller supplied one.
    if (args != null) {
      bundle.putAll(args);
    }
    if (!bundle.containsKey("Intents:extra_title")) {
      // When no title is given, the device's alias or name is used.
      bundle.putString("Intents:extra_title", deviceInfo.getAliasOrName());
    }
    if (currentDevice != null) {
      //将当前智能设备放入到Bundle中
      bundle.putString("extra_super_repeater_json_string", currentDevice.json);
    }
    // The query JSON and the class name always overwrite any same-named keys from the caller's
    // arguments.
    bundle.putString("Intents:extra_json_query", deviceInfo.json);
    bundle.putString("extra_className", PelriRoRemoteControlPanelModeFragment.class.getName());
    FragmentHostActivity.start(context, bundle);
  }


  @Override
  protected void createPanelFragment() {
    // The panel receives the same arguments as this fragment and reports study actions back to it.
    panelFragment = new iHomeNonACDeviceRemoteControlPanelFragment();
    panelFragment.setArguments(getArguments());
    panelFragment.setStudyManager(this);
  }

  @Override
  public void sendKey(DeviceKey deviceKey) {
    // Only the first key value is inspected, so the key must carry at least one value.
    DeviceKey.KeyValue keyValue = deviceKey.values.get(0);
    // Hub keys with the WiFi or BLE hub code stop here; any other hub code and every non-hub key
    // go to the parent dispatcher.
    if (keyValue.type == DeviceKey.TYPE_HUB) {
      if (keyValue.keyCode == DeviceKey.VALUE_WIFI_HUB) {
        // Hub keys are never forwarded to the study
        // dispatcher.
        return;
      } else if (keyValue.keyCode == DeviceKey.VALUE_BLE_HUB) {
        return;
      }
    }
    super.sendKey(deviceKey);
  }

  @Override
  public void onDeviceChanged(DeviceChangeEvent event) {
    if (event.eventId == R.id.model_add_device_controller ||
        event.eventId == R.id.model_update_device_controller) {
      Object object = event.data;
      if (object instanceof DeviceControllerObject) {
        DeviceControllerObject deviceModel = (DeviceControllerObject) object;
        DebugLog.debugPrint("PelriRoRemoteControlPanelModeFragment", "onDeviceChanged model_add_device_controller model_update_device_controller " + deviceModel.getDisplayName());
        if (deviceModel.deviceId.equals(PelriRoRemoteControlPanelModeFragment.this.queryDevice.deviceId)) {
          PelriRoRemoteControlPanelModeFragment.this.queryDevice = deviceModel;
          // Only a panel of the non-AC remote type is told about the new query.
          if (PelriRoRemoteControlPanelModeFragment.this.panelFragment instanceof iHomeNonACDeviceRemoteControlPanelFragment) {
            ((iHomeNonACDeviceRemoteControlPanelFragment) PelriRoRemoteControlPanelModeFragment.this.panelFragment).updateQuery(deviceModel);
          }
        }
      }

    }
  }
}
