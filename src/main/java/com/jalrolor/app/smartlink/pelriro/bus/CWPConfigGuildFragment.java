/*
 * Starts the bus CWP protocol setup. It offers a dialog of protocols taken from
 * R.array.bus_protocols, and each entry is split at ":" into a type, a display name and a set
 * name. Picking one builds a device JSON query and opens a FragmentHostActivity. Type 5500 goes to
 * PelriRoCWPConfigFragment. Types 5003, 5001, 5004 and 5002 go to the AC, light or curtain rule
 * screens, which also receive a seed rule under "extra_BusCWPObject". The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy. While registered, any add, update or delete
 * event for a bus rule closes this screen, so saving on a child screen also ends this one. The
 * layout shows a local help page in a web view.
 */
package com.jalrolor.app.smartlink.pelriro.bus;

import app.device.command.BusCwpRule;
import app.device.command.DeviceControllerObject;
import app.device.command.RoomObject;
import app.util.DebugLog;

import event.DeviceChangeEvent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.webview.QADKWebView;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CWPConfigGuildFragment extends QADKFragment implements View.OnClickListener {
    /**
     * Built in onCreate. The add button's click calls show() on it, so onCreate must have run
     * first.
     */
    private Dialog protocolDialog = null;
    /**
     * Three parallel arrays with one slot per protocol entry; the dialog's item index selects the
     * same slot in all three.
     */
    private String[] protocolTypes = null, deviceNames = null, deviceSetNames = null;
    private QADKWebView helpWebView;
    private FrameLayout dialogContainer;

    /**
     * The controller passed in under "extra_super_repeater_json_string". When its recordId is
     * above zero, the new device takes its label, home and MAC.
     */
    private DeviceControllerObject pelriRoObject;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusCWPObjectEvent(DeviceChangeEvent event) {
        // The screen closes only for these three event ids and only when the payload is a
        // BusCwpRule. CWPConfigBaseFragment posts the stored rule in that form after a successful
        // save.
        if (event.eventId == R.id.model_add_bus_cwp || event.eventId == R.id.model_update_bus_cwp || event.eventId == R.id.model_delete_bus_cwp) {
            if (event.data instanceof BusCwpRule) {
                DebugLog.debugPrint("CWPConfigGuildFragment", "onBusCWPObjectEvent model_add_bus_cwp model_update_bus_cwp "+((BusCwpRule) event.data).protocolName);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.icon_back) {
            getActivity().finish();
        } else if (id == R.id.add_button) {
            protocolDialog.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received for the whole life
        // of the fragment, not only while it is visible.
        EventBus.getDefault().register(this);
        final Bundle bundle = getArguments();
        if (bundle!=null) {
            String super_repeater_json_string = bundle.getString("extra_super_repeater_json_string", "");
            if (!TextUtils.isEmpty(super_repeater_json_string)) {
                pelriRoObject = new DeviceControllerObject();
                pelriRoObject.loadFromJson(super_repeater_json_string);
            }
        }

        String[] protocolLabelColon = getResources().getStringArray(R.array.bus_protocols);
        protocolTypes = new String[protocolLabelColon.length];
        deviceNames = new String[protocolLabelColon.length];
        deviceSetNames = new String[protocolLabelColon.length];
        for (int i = 0; i < protocolLabelColon.length; i++) {
            // Each entry needs at least two ":" separators, or reading index 2 throws
            // ArrayIndexOutOfBoundsException; any later parts are ignored. Example: "5003:A:B"
            // gives type "5003", name "A" and set name "B".
            String[] nameAtoms = protocolLabelColon[i].split(":");
            protocolTypes[i] = nameAtoms[0];
            deviceNames[i] = nameAtoms[1];
            deviceSetNames[i] = nameAtoms[2];
        }
        // The dialog lists the display names, so which is the index into all three arrays.
        protocolDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.text_select_cwp_protocol).setItems(deviceNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String protocol_type = protocolTypes[which];
                final String busName = deviceNames[which];
                final String busDevicesetName = deviceSetNames[which];
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("device_name", busName);
                    jsonObject.put("device_setname", busDevicesetName);
                    jsonObject.put("protocol_type", protocol_type);
                    jsonObject.put("device_icon", "https://assets.example/image/bus.png");
                    jsonObject.put("protocol_index", "");
                    jsonObject.put("device_protocol_category", 0);
                    jsonObject.put("device_protocol", 0);
                    // pelriRoObject is null when the "extra_super_repeater_json_string"
                    // argument is missing or empty, and the add branch is then taken.
                    if (pelriRoObject != null && pelriRoObject.recordId > 0) {
                        // modify
                        jsonObject.put("bxk_label", pelriRoObject.getBxkLabel());
                        jsonObject.put("home_id", pelriRoObject.homeId);
                        jsonObject.put("device_mac", pelriRoObject.mac);
                    } else {
                        //add
                        if (RoomObject.instance!=null) {
                            jsonObject.put("bxk_label", RoomObject.instance.getFullName());
                            jsonObject.put("home_id", RoomObject.instance.homeId);
                            jsonObject.put("device_mac", "");
                        }
                    }
                    jsonObject.put("device_type", "20");
                    jsonObject.put("pinpai_index", -1);
                    jsonObject.put("device_pinpai", "");
                    jsonObject.put("record_id", -1);
                    jsonObject.put("isStudy", false);
                    jsonObject.put("iclick_bt_mac", "");
                    // The protocol type must be a decimal integer; otherwise Integer.valueOf
                    // throws NumberFormatException, which the JSONException handler here does not
                    // catch.
                    int protocol_type_int = Integer.valueOf(protocol_type);
                    if (protocol_type_int == 5500) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Intents:extra_title", busName);
                        bundle.putString("Intents:extra_json_query", jsonObject.toString());
                        // The controller's JSON is forwarded as it was received, or null when none
                        // was given.
                        bundle.putString("extra_super_repeater_json_string", pelriRoObject != null ? pelriRoObject.json : null);

                        bundle.putInt("Intents:extra_theme", R.style.Theme_Base);
                        bundle.putString("extra_className", PelriRoCWPConfigFragment.class.getName());

                        FragmentHostActivity.startFragment(getActivity(), bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("Intents:extra_title", busName);
                        bundle.putString("Intents:extra_json_query", jsonObject.toString());
                        bundle.putString("extra_super_repeater_json_string", pelriRoObject != null ? pelriRoObject.json : null);

                        // Seed for CWPConfigBaseFragment.onCreate: the set name becomes
                        // protocol_name, which the rule screen shows as the default device name.
                        // No record_id is included.
                        JSONObject cwpRuleJson = new JSONObject();
                        cwpRuleJson.put("protocol_type", protocol_type);
                        cwpRuleJson.put("protocol_icon", "https://assets.example/image/bus.png");
                        cwpRuleJson.put("protocol_name", busDevicesetName);
                        cwpRuleJson.put("protocol_index", "");
                        bundle.putString("extra_BusCWPObject", cwpRuleJson.toString());

                        bundle.putInt("Intents:extra_theme", R.style.Theme_Base);
                        // A type other than 5003, 5001, 5004 or 5002 leaves extra_className unset
                        // before startFragment is called.
                        if (protocol_type_int == 5003) {
                            bundle.putString("extra_className", CWPAcConfigFragment.class.getName());
                        } else if (protocol_type_int == 5001) {
                            bundle.putString("extra_className", CWPLightConfigFragment.class.getName());
                        } else if (protocol_type_int == 5004) {
                            bundle.putString("extra_className", CWPLightConfigFragment.class.getName());
                        } else if (protocol_type_int == 5002) {
                            bundle.putString("extra_className", CWPCurtainConfigFragment.class.getName());
                        }
                        FragmentHostActivity.startFragment(getActivity(), bundle);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cwp_config_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        dialogContainer = view.findViewById(R.id.dialog_container);
        view.findViewById(R.id.icon_back).setOnClickListener(this);
        view.findViewById(R.id.add_button).setOnClickListener(this);
        helpWebView = view.findViewById(R.id.webview_container);
        // The help page is loaded from the app's bundled assets.
        helpWebView.loadUrl("file:///android_asset/www/html/how_to_config_bus_device_protocol_v2.html");
    }
}
