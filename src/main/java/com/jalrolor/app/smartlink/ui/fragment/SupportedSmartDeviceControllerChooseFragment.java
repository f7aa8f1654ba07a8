/*
 * Lists the device kinds the add flow supports, one row per ROWS entry, and starts the matching
 * add screen. onItemClick builds a DeviceControllerObject for the row with deviceFor and hands it,
 * with a copy of this screen's arguments, to DeviceAddRouter. Rows with category -1 open their own
 * fragment class in a host activity, and the router picks the screen for the others from their
 * category and protocol. Between onCreate and onDestroy the fragment is registered on the default
 * EventBus, so a ScanCodeEvent is parsed as a device QR code and routed the same way.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.command.DeviceAddRouter;
import app.command.SmartDeviceQrParser;
import app.device.command.DeviceControllerObject;
import dialog.DialogHelper;
import event.ScanCodeEvent;

/**
 * The "+" chooser: one row per kind of device the add screens handle (the protocol categories and
 * protocols app.command.DeviceAddRouter routes), plus the BLE add screens the router does not name.
 * A scanned device QR code routes the same way.
 */
public class SupportedSmartDeviceControllerChooseFragment extends QADKFragment implements AdapterView.OnItemClickListener {

    /**
     * Rows: title, protocol category, protocol (category -1 = the BLE screen class below); the Wi-Fi row also gives its
     * module kind's access point name and discovery word (the AP-mode add looks for them).
     */
    static final Object[][] ROWS = {
            {R.string.smartlink_add_device_title_wifi_normal, 1, 1, null, "HF-LPB100", "HF-A11ASSISTHREAD"},
            {R.string.smartlink_add_device_title_485, 2, 2, null},
            {R.string.smartlink_add_device_title_485_climaveneta, 2, 19, null},
            {R.string.smartlink_add_device_dds_title, 3, 0, null},
            {R.string.smartlink_add_device_gms_title, 5, 0, null},
            {R.string.smartlink_add_device_title_433M, 4, 0, null},
            {R.string.device_attach_guide_title_ble, -1, 0, AddBleDeviceControllerFragment.class},
            {R.string.smartlink_add_device_title_ble_flow_meter, -1, 0, AddBleFlowMeterDeviceControllerFragment.class},
    };

    public static void launch(Context context, Bundle extras) {
        // The class name and title are put first, so a key of the same name in extras overrides
        // them.
        Bundle bundle = new Bundle();
        bundle.putString("extra_className", SupportedSmartDeviceControllerChooseFragment.class.getName());
        bundle.putString("Intents:extra_title", context.getString(R.string.title_choose_supported_smart_device));
        if (extras != null) {
            bundle.putAll(extras);
        }
        FragmentHostActivity.launch(context, bundle);
    }

    public static void start(Context context, Bundle extras) {
        // Same as launch; both names open the same screen.
        launch(context, extras);
    }

    /** A device of the given kind as the add screens read it (Intents:extra_json_query). */
    static DeviceControllerObject deviceFor(int protocolCategory, int protocol, Object[] row) {
        // Only rows longer than four entries, the Wi-Fi row, carry a scan ssid and code at indexes
        // 4 and 5; the other rows have four entries and skip them.
        DeviceControllerObject device = new DeviceControllerObject();
        try {
            JSONObject json = new JSONObject();
            json.put("device_protocol_category", protocolCategory);
            json.put("device_protocol", protocol);
            if (row.length > 4) {
                json.put("device_scan_ssid", row[4]);
                json.put("device_scan_code", row[5]);
            }
            device.initFromJson(json);
            device.json = json.toString();
        } catch (JSONException e) {
            // Rethrown unchecked, so callers in onItemClick need no catch of their own.
            throw new IllegalStateException(e);
        }
        return device;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; without it the bus would keep a reference to this
        // fragment and go on delivering scan events to it after it is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_supported_device_choose_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.supported_device_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        for (Object[] row : ROWS) {
            // row[0] is a string resource id, and rows are added in ROWS order, so the list
            // position clicked indexes ROWS directly in onItemClick.
            adapter.add(getString((Integer) row[0]));
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object[] row = ROWS[position];
        int category = (Integer) row[1];
        // A copy, so the edits below leave this fragment's own arguments untouched; the chooser's
        // own class name is then dropped so it is not passed on.
        Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        args.remove("extra_className");
        args.putString("Intents:extra_title", getString((Integer) row[0]));
        // BLE rows use a category-1, protocol-0 device and the fragment class at row[3], and they
        // keep this row's title for the host activity.
        if (category == -1) {
            DeviceControllerObject device = deviceFor(1, 0, row);
            args.putString("extra_className", ((Class<?>) row[3]).getName());
            DeviceAddRouter.launchHostActivity(getContext(), device, args);
        } else {
            // Other rows pass no title. For example, the Climaveneta 485 row routes with category
            // 2 and protocol 19.
            args.remove("Intents:extra_title");
            DeviceAddRouter.routeToDeviceFragment(getContext(), deviceFor(category, (Integer) row[2], row), args);
        }
    }

    /** A device QR code scanned while this screen is open routes to its add screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanCodeEvent(ScanCodeEvent event) {
        DeviceControllerObject device = SmartDeviceQrParser.parseQrcode(event.content);
        // A code the parser cannot read gives null and shows the unsupported-device message
        // instead of routing.
        if (device == null) {
            DialogHelper.showMessage(getContext(), getString(R.string.smartlink_device_unsupported));
            return;
        }
        // Routed with a fresh Bundle, so this screen's arguments do not reach the scanned device's
        // add screen.
        DeviceAddRouter.routeToDeviceFragment(getContext(), device, new Bundle());
    }
}
