package com.jalrolor.app.smartlink.ui.fragment;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bluetooth.BaseLeScanCallback;
import app.bluetooth.BleManager;
import app.core.MainHandler;
import event.DeviceChangeEvent;

/**
 * Scans for BLE devices and lists them (name and address; only those of the names in extra_search_name, comma
 * separated, when given); the tapped one is posted as a
 * DeviceChangeEvent (eventId confirm_device_info, or model_choose_device_controller for the Wi-Fi
 * module scans that name the modules to look for; data = the BluetoothDevice) to the add screen that
 * opened this one, which then closes.
 */
public class BleDeviceScanFragment extends QADKFragment implements AdapterView.OnItemClickListener {
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    private final BaseLeScanCallback scanCallback = new BaseLeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            MainHandler.getInstance().post(() -> addDevice(device));
        }
    };

    void addDevice(BluetoothDevice device) {
        String names = getArguments() == null ? null : getArguments().getString("extra_search_name");
        if (names != null && !Arrays.asList(names.split(",")).contains(device.getName())) {
            return;
        }
        for (BluetoothDevice known : devices) {
            if (known.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        adapter.add((device.getName() == null ? "" : device.getName()) + "\n" + device.getAddress());
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_ble_device_scan_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.ble_device_list);
        emptyView = view.findViewById(R.id.ble_scan_status);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        BleManager manager = BleManager.getInstance();
        manager.init(getContext());
        if (!manager.isBleSupported() || !manager.isBluetoothEnabled()) {
            emptyView.setText(R.string.ble_not_enabled);
            return;
        }
        manager.addLeScanListener(scanCallback);
        manager.startLeScan();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BleManager.getInstance().removeLeScanListener(scanCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceChangeEvent event = new DeviceChangeEvent();
        // the Wi-Fi module scans (opened with the module names to look for) post the pick as the chosen device
        event.eventId = getArguments() != null && getArguments().containsKey("extra_search_name")
                ? R.id.model_choose_device_controller : R.id.confirm_device_info;
        event.data = devices.get(position);
        EventBus.getDefault().post(event);
        getActivity().finish();
    }
}
