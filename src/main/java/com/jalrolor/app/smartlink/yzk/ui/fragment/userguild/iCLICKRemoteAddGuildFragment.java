/*
 * A subclass of iCLICKRemoteManageFragment's add screen that, once an iCLICK remote is added or
 * updated, opens iCLICKDeviceAddGuildFragment for that remote and closes itself. The remote
 * travels as JSON under the key that the guide's onCreate reads.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment.userguild;

import app.util.DebugLog;

import app.device.command.DeviceControllerObject;

import event.DeviceChangeEvent;

import android.content.Context;
import android.os.Bundle;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteManageFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;

@Deprecated
public class iCLICKRemoteAddGuildFragment extends iCLICKRemoteManageFragment.iCLICKRemoteAddFragment {

    /**
     * A null bundle becomes an empty one, and a caller-supplied title is kept. The class name is
     * always set to this fragment.
     */
    public static void launchAddDevice(Context context, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!bundle.containsKey("Intents:extra_title")) {
            bundle.putString("Intents:extra_title", context.getString(R.string.add_iclick_remote_fragment_title));
        }
        bundle.putString("extra_className", iCLICKRemoteAddGuildFragment.class.getName());
        FragmentHostActivity.launch(context, bundle);
    }

    @Override
    public void onDeviceChanged(DeviceChangeEvent deviceChangeEvent) {
        // Only the plain add and update iCLICK ids are handled here. Other device events are
        // ignored.
        if (deviceChangeEvent.eventId == R.id.model_add_iclick_remote || deviceChangeEvent.eventId == R.id.model_update_iclick_remote) {
            if (deviceChangeEvent.data instanceof DeviceControllerObject) {
                DebugLog.debugPrint("iCLICKRemoteAddGuildFragment", "onDeviceChanged model_add_iclick_remote model_update_iclick_remote");
                DeviceControllerObject deviceControllerObject = (DeviceControllerObject) deviceChangeEvent.data;
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_iCLICK_JSON", deviceControllerObject.json);
                // The follow-up guide is launched first, and then this fragment's host is
                // dismissed.
                iCLICKDeviceAddGuildFragment.launchAddGuild(getActivity(), bundle);
                BaseDialogFragment.dismissHostFragment(iCLICKRemoteAddGuildFragment.this);
            }
        }
    }
}
