/*
 * Drives the app as a user would, to reach a device's edit page and the key chooser it opens.
 * learned builds one key's JSON. open writes the keys into the device's ykmessageStr and signs in
 * with the remote "Hall", the device and any other records in room r1. It then walks library ->
 * smart devices -> room -> first device row, waits out dialogs and clicks the panel's "more".
 * cloudKeys reads back what the edit page saved, and choose taps a device and a key in a chooser
 * and confirms with OK.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.themefavor.MyDeviceLibraryNavigationFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/** A device with learned keys in the kitchen, opened as the user does: device library -> smart devices -> room -> the device -> its edit page. */
final class LearnedDeviceEditPage {
    /**
     * The controller is kept so that tests can pause and resume the edit page after a chooser
     * activity finishes.
     */
    final ActivityController<FragmentHostActivity> controller;
    final FragmentHostActivity page;
    final DeviceKeyWithStudyEditModePanelFragment panel;

    /**
     * The page is always the controller's own activity.
     */
    private LearnedDeviceEditPage(ActivityController<FragmentHostActivity> controller, DeviceKeyWithStudyEditModePanelFragment panel) {
        this.controller = controller;
        this.page = controller.get();
        this.panel = panel;
    }

    /** A key as the learning page keeps a learned code. */
    static JSONObject learned(int index, String name, String code) {
        // Returns one key holding one value, a study code of the first study type in short-code
        // format. Callers may append further values to its key_value array, as the two-code test
        // does.
        DeviceKey key = new DeviceKey(index, name);
        DeviceKey.KeyValue value = new DeviceKey.KeyValue();
        value.type = DeviceKey.TYPE_STUDY_CODE;
        value.studyType = StudyCodeModePanelFragment.STUDY_TYPE_FIRST;
        value.format = DeviceKey.FORMAT_SHORT_CODE;
        value.value = code;
        key.values.add(value);
        return key.toJson();
    }

    /** Signs in with the remote "Hall" (current, connected by the page) and the device, opens its edit page and shows the edit panel ("more"). */
    static LearnedDeviceEditPage open(Application app, StandIns hosts, BleRemote remote, JSONObject device, JSONObject... keys) throws Exception {
        // This form has no other records, so the device is the only record after the remote.
        return open(app, hosts, remote, new JSONObject[0], device, keys);
    }

    /** As open, with other devices (whole records) in the kitchen after the device. */
    static LearnedDeviceEditPage open(Application app, StandIns hosts, BleRemote remote, JSONObject[] others, JSONObject device, JSONObject... keys) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject k : keys) {
            list.put(k);
        }
        // The Hall remote comes first and the device second. device.put changes the caller's
        // JSONObject and overwrites any device_type, device_protocol_category, bxk_label or
        // ykmessageStr it already has.
        java.util.List<JSONObject> records = new java.util.ArrayList<>(java.util.Arrays.asList(IclickUser.remote("Hall", "accf23000001"),
                device.put("device_type", "20").put("device_protocol_category", 2).put("bxk_label", "1F-Kitchen").put("ykmessageStr", list.toString())));
        records.addAll(java.util.Arrays.asList(others));
        IclickUser.signIn(app, hosts, new JSONObject[]{new JSONObject().put("floor", "1F").put("name", "Kitchen").put("room_id", "r1")},
                records.toArray(new JSONObject[0]));
        // Only the record with MAC "accf23000001" becomes the current remote; the match is exact
        // and case-sensitive.
        for (DeviceControllerObject d : ControllerManager.getInstance().getAllDevicesCopy()) {
            if ("accf23000001".equals(d.mac)) {
                ICLickRemoteHelper.setCurrentRemote(d);
            }
        }
        IclickUser.bindServices(app);
        Activity library = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                .putExtra("extra_className", MyDeviceLibraryNavigationFragment.class.getName())).setup().get();
        library.findViewById(R.id.btn_smart_device3).performClick();
        ShadowLooper.idleMainLooper();
        // The room activity's class is read from the intent the click started. If nothing was
        // started, this throws a NullPointerException.
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        Activity room = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        RecyclerView devices = room.findViewById(R.id.listView);
        // The list is laid out before reading children, and only the first row is tapped. The
        // device must therefore be shown first in the room.
        IclickUser.waitFor(() -> devices.getAdapter().getItemCount() > 0);
        devices.measure(0, 0);
        devices.layout(0, 0, 1000, 1000);
        devices.getChildAt(0).findViewById(R.id.itemRoot).performClick();
        ActivityController<FragmentHostActivity> controller = Robolectric.buildActivity(FragmentHostActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup();
        FragmentHostActivity page = controller.get();
        ShadowLooper.idleMainLooper();
        // The remote must advertise once scanned so that the page can connect to the current
        // remote.
        IclickUser.advertiseWhenScanned(remote); // the page connects to the current remote
        IclickUser.waitForBle(() -> page.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
        // If several panels match, the last one wins. If none match, the click below throws a
        // NullPointerException.
        DeviceKeyWithStudyEditModePanelFragment panel = null;
        for (Fragment f : page.getContentFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof DeviceKeyWithStudyEditModePanelFragment) {
                panel = (DeviceKeyWithStudyEditModePanelFragment) f;
            }
        }
        panel.getView().findViewById(R.id.button_more).performClick();
        ShadowLooper.idleMainLooper();
        return new LearnedDeviceEditPage(controller, panel);
    }

    /** The keys of the device with this MAC as the edit page last saved it to the cloud stand-in ("xygj.iclick.add.yk_v2"). */
    static JSONArray cloudKeys(StandIns hosts, String mac) {
        // A record with no ykmessageStr, or no matching MAC, yields an empty array. If several
        // records share the MAC, the last one found wins.
        String keys = "[]";
        for (JSONObject d : hosts.cloud.state().find("device.controller", null, new JSONObject(), null)) {
            if (mac.equals(d.optString("device_mac"))) {
                keys = d.optString("ykmessageStr", "[]");
            }
        }
        try {
            // The checked JSONException is wrapped so that callers, including waitFor lambdas,
            // need not declare it.
            return new JSONArray(keys);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** In the key chooser the page opened: the device named {@code device}, then its key {@code key}, then OK. Returns the keys it listed. */
    static java.util.List<String> choose(FragmentHostActivity chooser, String device, String key) throws Exception {
        Fragment content = chooser.getContentFragment();
        // The device list and the key list are separate child fragments, found by their tags. The
        // key list is read only after the device is tapped.
        RecyclerView devices = list(content.getChildFragmentManager().findFragmentByTag("SceneAndDeviceKeyChooseFragment:RoomSceneAndDeviceChooseKeyChooseFragment"));
        tap(devices, device);
        RecyclerView keys = list(content.getChildFragmentManager().findFragmentByTag("SceneAndDeviceKeyChooseFragment:RoomSceneAndDeviceDetailKeyChooseFragment"));
        java.util.List<String> listed = tap(keys, key);
        // OK is clicked as the chooser's menu item whose id is android.R.string.ok.
        Shadows.shadowOf(chooser).clickMenuItem(android.R.string.ok);
        ShadowLooper.idleMainLooper();
        return listed;
    }

    private static RecyclerView list(Fragment f) {
        return UiTestSupport.find(f.getView(), RecyclerView.class);
    }

    /** Taps the row labelled {@code label}; returns the labels of all rows. */
    private static java.util.List<String> tap(RecyclerView rows, String label) throws Exception {
        // The test waits for rows and then lays them out 5000 tall, so every position has a bound
        // holder.
        IclickUser.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        java.util.List<String> labels = new java.util.ArrayList<>();
        android.view.View hit = null;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rows.findViewHolderForAdapterPosition(i);
            // Each holder is cast to scene.BaseItemViewHolder to read its item's label.
            String l = ((scene.BaseItemViewHolder) h).item.getLabel().toString();
            labels.add(l);
            // Matching uses endsWith, so "AC" matches the row "1F-Kitchen--AC". When several rows
            // match, the last one is tapped.
            if (l.endsWith(label)) {
                hit = h.itemView;
            }
        }
        // If no label matched, hit is null and this throws a NullPointerException.
        hit.performClick();
        ShadowLooper.idleMainLooper();
        return labels;
    }
}
