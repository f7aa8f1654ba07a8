/*
 * Lists the devices of one room, matched by exact equality of each device's getBxkLabel() with the
 * room name. newInstance stores the name in the arguments; onCreate reads it, creates the adapter
 * and registers for DeviceChangeEvent; onViewCreated binds the list and loads devices in the
 * background through TaskRunner. Tapping a row asks ControllerManager to switch the control panel
 * and, on success, moves the check icon to that row. Change events either patch the adapter in
 * place or, when a type "8" device is deleted, rebuild the list from scratch.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.ApiResponse;
import app.util.TaskRunner;

import app.device.command.DeviceControllerObject;
import app.device.command.RoomObject;

import app.command.ControllerManager;

import event.DeviceChangeEvent;

import app.util.DebugLog;

import account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class RoomDeviceListFragment extends QADKFragment implements AdapterView.OnItemClickListener {

    private ListView deviceListView;
    private DeviceAdapter adapter;
    private String roomName = "";
    /**
     * Compared by id only; it decides which row shows the icon.
     */
    private DeviceControllerObject selectedDevice;

    public static RoomDeviceListFragment newInstance(RoomObject room, Bundle extras) {
        RoomDeviceListFragment fragment = new RoomDeviceListFragment();
        Bundle bundle = new Bundle();
        // extras are added after the name, so an extras key "roomName" would replace it.
        bundle.putString("roomName", room.name);
        if (extras != null) {
            bundle.putAll(extras);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new DeviceAdapter();
        roomName = getArguments().getString("roomName");
        // Registered for the whole fragment lifetime, so events are handled even while no view
        // exists; the adapter lives from here on.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.room_device_list_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadLocalData2() {
        DebugLog.debugPrint("RoomDeviceListFragment", "loadLocalData()");
        TaskRunner.run(new TaskRunner.TaskCallback() {
            // Each loadLocalData2 call builds a new callback, so results do not pile up across
            // reloads.
            private List<DeviceControllerObject> devices = new ArrayList<DeviceControllerObject>(100);

            @Override
            public void onRequestStart() {
            }

            @Override
            public Object runInBackground() {
                ApiResponse apiResponse = new ApiResponse();
                if (AccountManager.getInstance().isLoggedIn()) {
                    // onResult applies the list only when isSuccess() holds; when logged out the
                    // code is 0 and the list shown stays as it was.
                    apiResponse.code =1;
                    List<DeviceControllerObject> arrayList = ControllerManager.getInstance().getAllDevices();
                    Iterator<DeviceControllerObject> iterator = arrayList.iterator();
                    DeviceControllerObject gatewayDevice = null;
                    while (iterator.hasNext()) {
                        DeviceControllerObject next = iterator.next();
                        if (next.getBxkLabel().equals(roomName)) {
                            // Devices passing isTypeOneTwoOrSix are all kept, but only the first
                            // type "8" device is; e.g. three qualifying devices plus two type "8"
                            // ones give four rows, in getAllDevices order and unsorted.
                            if (next.isTypeOneTwoOrSix()) {
                                devices.add(next);
                            } else if (next.deviceType.equals("8") && gatewayDevice == null) {
                                //添加一台网关
                                devices.add(next);
                                gatewayDevice = next;
                            }
                        }
                    }
                    apiResponse.result = devices;
                } else {
                    apiResponse.code = 0;
                }

                return apiResponse;
            }

            @Override
            public void onResult(Object data) {
                if (data instanceof ApiResponse) {
                    ApiResponse apiResponse = (ApiResponse)data;
                    if (apiResponse.isSuccess()) {
                        // The selection is re-read from the most recently used device on each
                        // load.
                        selectedDevice = ControllerManager.getInstance().getLatestUsedDevice();
                        // The cast holds because result was set to the ArrayList built above.
                        adapter.setDevices((ArrayList<DeviceControllerObject>) apiResponse.result);
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        titleTextView.setText(R.string.room_title);
        deviceListView = (ListView) view.findViewById(R.id.listview);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(this);
        loadLocalData2();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The device comes from the row's ViewHolder, not from position.
        DeviceControllerObject device = ((ViewHolder) view.getTag()).device;
        // Tapping the selected device does nothing; if the panel switch returns false, the
        // selection stays unchanged.
        if (selectedDevice == null || ((selectedDevice != null && selectedDevice.id != device.id))) {
            if (ControllerManager.getInstance().postSwitchControllerPanel(getActivity(), device)) {
                selectedDevice = device;
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEventResult(DeviceChangeEvent deviceChangeEvent) {
        switch (deviceChangeEvent.eventId) {
            case R.id.model_delete_device_controller:
                DeviceControllerObject device = (DeviceControllerObject) deviceChangeEvent.data;
                // Deleting a type "8" device reloads everything so another such device in the room
                // can take its slot; other deletions are removed by id.
                if (device.deviceType.equals("8")) {
                    //删除的是网关，需要重新加载本地数据
                    DebugLog.debugPrint("RoomDeviceListFragment", "onDeviceControllerChanged() deviceChangeEvent delete a gateway, need loadLocalData");
                    loadLocalData2();
                } else {
                    if (adapter != null) {
                        adapter.delete((DeviceControllerObject) deviceChangeEvent.data);
                    }
                }
                break;
            case R.id.model_update_device_alias_name:
            case R.id.model_update_device_controller_name:
                if (adapter != null) {
                    DebugLog.debugPrint("RoomDeviceListFragment", "onDeviceControllerChanged() deviceChangeEvent model_update_device_controller_name");
                    adapter.update((DeviceControllerObject) deviceChangeEvent.data);
                }
                break;
            case R.id.model_update_deviceroom:
            case R.id.model_update_device_controller:
                DebugLog.debugPrint("RoomDeviceListFragment", "onDeviceControllerChanged() deviceChangeEvent model_update_device_controller");
                if (adapter != null) {
                    adapter.update((DeviceControllerObject) deviceChangeEvent.data);
                }
                break;
        }
    }

    private class DeviceAdapter extends BaseAdapter {
        /**
         * setDevices replaces this list with the one passed in rather than copying into it.
         */
        List<DeviceControllerObject> devices = new ArrayList<DeviceControllerObject>(100);

        public synchronized void setDevices(ArrayList<DeviceControllerObject> deviceControllerObjects) {
            devices = deviceControllerObjects;
            notifyDataSetChanged();
        }

        public synchronized void delete(DeviceControllerObject device) {
            if (devices != null) {
                Iterator<DeviceControllerObject> iterator = devices.iterator();
                int position = 0;
                while (iterator.hasNext()) {
                    DeviceControllerObject object = iterator.next();
                    if (object.id == device.id) {
                        DebugLog.debugPrint("RoomDeviceListFragment", "MyAdapter.delete() record has existed, delete position " + position + ", device="
                                + device.getDisplayName());
                        // Removal by index happens just before returning, so the iterator is never
                        // advanced after the list changes.
                        devices.remove(position);
                        notifyDataSetChanged();
                        return;
                    }
                    position++;
                }
            }
        }

        /**
         * A matching device that moved to another room is removed and the method returns without
         * sorting; a match that stayed is replaced in place; no match adds it only if it
         * qualifies; then the list is re-sorted.
         */
        public synchronized void update(DeviceControllerObject device) {
            if (devices != null) {
                Iterator<DeviceControllerObject> iterator = devices.iterator();
                int position = 0;
                while (iterator.hasNext()) {
                    DeviceControllerObject object = iterator.next();
                    if (object.id == device.id) {
                        DebugLog.debugPrint("RoomDeviceListFragment",
                                "MyAdapter.update() deviceChangeEvent record has existed, update position " + position + ", device="
                                        + device.getDisplayName());
                        if (!device.getBxkLabel().equals(roomName)) {
                            devices.remove(position);
                            notifyDataSetChanged();
                            return;
                        }
                        devices.set(position, device);
                        break;
                    }
                    position++;
                }
                // position reaches size only when the loop ends without a match, because break
                // leaves position at the matched index, which is below size.
                if (position == devices.size()) {
                    //没有找到要更新的设备
                    if (device.isTypeOneTwoOrSix() && device.getBxkLabel().equals(roomName)) {
                        DebugLog.debugPrint("RoomDeviceListFragment", "MyAdapter.update() deviceChangeEvent add new DeviceController in the room");
                        // Inserted at the top, but the sort below decides where it finally sits.
                        devices.add(0, device);
                    } else {
                        DebugLog.debugPrint("RoomDeviceListFragment", "MyAdapter.update() deviceChangeEvent add new DeviceController, not in the room, ignore");
                    }
                }
                //名字修改，还要马上让排序生效
                Collections.sort(devices, new Comparator<DeviceControllerObject>() {
                    @Override
                    public int compare(DeviceControllerObject lhs, DeviceControllerObject rhs) {
                        // Ascending order of the sortByPinyin strings.
                        return lhs.sortByPinyin.compareTo(rhs.sortByPinyin);
                    }
                });
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return devices == null ? 0 : devices.size();
        }

        @Override
        public DeviceControllerObject getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, not device ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.device_list_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.text1);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.device = getItem(position);
            // Type "8" devices show a fixed gateway label instead of their own name.
            if (holder.device.deviceType.equals("8")) {
                holder.nameView.setText(R.string.bx_gateway);
            } else {
                holder.nameView.setText(holder.device.getAliasOrName());
            }
            // Recycled views keep their old visibility, so the icon is hidden first and shown only
            // for the selected device.
            holder.iconView.setVisibility(View.GONE);
            if (selectedDevice != null && (selectedDevice.id == holder.device.id)) {
                holder.iconView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        private TextView nameView;
        private ImageView iconView;
        /**
         * Lets onItemClick get the device straight from the tapped view.
         */
        private DeviceControllerObject device;
    }
}
