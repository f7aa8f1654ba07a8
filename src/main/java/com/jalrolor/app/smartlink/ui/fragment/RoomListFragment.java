/*
 * Shows the rooms of the current address as a single-choice list, with a check mark on the room
 * whose name equals defaultRoomId; tapping another room moves the mark and posts a room-changed
 * event. The full list is loaded on a TaskRunner task when the view is created and when the home
 * changes. After that, DeviceChangeEvents from EventBus keep it current: they reload it from
 * ControllerManager, add a room for a renamed controller, or drop a room once no devices remain in
 * it. The adapter is created in onCreate, before registration, so every event handler finds it.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.TaskRunner;

import app.device.command.DeviceControllerObject;
import app.device.command.RoomObject;

import app.address.AddressInfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import event.DeviceChangeEvent;

import event.RoomChangeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.command.AppPreferenceManager;
import app.command.ControllerManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomListFragment extends QADKFragment implements AdapterView.OnItemClickListener {
	
	private ListView listView;
	private RoomAdapter adapter;
	/**
	 * Holds a room name, not an id: onItemClick and getView both compare it with RoomObject.name.
	 * It is read from the "key_default_room" preference only in onCreate, and onItemClick changes
	 * only this field.
	 */
	private String defaultRoomId="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new RoomAdapter();
		defaultRoomId = AppPreferenceManager.getInstance().getString("key_default_room", "");
		// Registration spans onCreate to onDestroy, not the view's lifetime, so events that arrive
		// while no view exists still update the adapter's list.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.room_list_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The adapter is attached first, so the notifyDataSetChanged in setRooms redraws the rows
		// once the task returns.
		loadLocalData3();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
		// The RoomObject comes from the row's ViewHolder, which getView rebinds every time, so it
		// matches the tapped row even for recycled views.
		ViewHolder vh = (ViewHolder) view.getTag();
		final RoomObject roomObject = vh.item;
		// Tapping the room that is already checked posts nothing. Example: with "Kitchen" checked,
		// tapping "Kitchen" does nothing, while tapping "Bedroom" moves the mark and posts the
		// Bedroom room.
		if(!defaultRoomId.equals(roomObject.name)) {
			defaultRoomId = roomObject.name;
			adapter.notifyDataSetChanged();
			RoomChangeEvent.post(roomObject, R.id.event_room_changed);
		}
	}
	
	private static class ViewHolder {
		private TextView nameView;
		private ImageView checkView;
		private RoomObject item;
	}
	
	private class RoomAdapter extends BaseAdapter {
		/**
		 * setRooms(null) is used when loading fails, so getCount, addRoom and deleteRoom each
		 * treat a null list as empty.
		 */
		List<RoomObject> rooms = new ArrayList<RoomObject>(100);
		/**
		 * Keeps the given list itself, so later addRoom and deleteRoom calls change that same list
		 * object.
		 */
		public synchronized void setRooms(List<RoomObject> rooms) {
			this.rooms = rooms;
			notifyDataSetChanged();
		}
		
		public synchronized void addRoom(DeviceControllerObject deviceControllerObject) {
			if(rooms != null) {
				RoomObject roomObject = null;
				for(RoomObject ro : rooms) {
					// Rooms are matched by the controller's getBxkLabel against the room name, so
					// a controller whose label already names a room adds nothing.
					if(deviceControllerObject.getBxkLabel().equals(ro.name)) {
						roomObject = ro;
						break;
					}
				}
				if(roomObject == null) {
					DebugLog.debugPrint("RoomListFragment", "MyAdapter.update() deviceChangeEvent add new room " + deviceControllerObject.getDisplayName());
					roomObject = new RoomObject(deviceControllerObject.getBxkLabel(), deviceControllerObject.sortByPinyin); 
					rooms.add(roomObject);
					
					// Sorted after each insert, so the list ends up in ascending order of the
					// pinyinSort strings, with the new room in its sorted place.
					Collections.sort(rooms, new Comparator<RoomObject>() {
						@Override
						public int compare(RoomObject first, RoomObject second) {
							return first.pinyinSort.compareTo(second.pinyinSort);
						}
					});
					notifyDataSetChanged();
				} else {
					DebugLog.debugPrint("RoomListFragment", "MyAdapter.update() deviceChangeEvent room " + deviceControllerObject.getDisplayName() + " has existed, just ignore");
				}
			}
		}
		
		public synchronized void deleteRoom(DeviceControllerObject deviceControllerObject) {
			if(rooms != null) {
				RoomObject roomObject = null;
				for(RoomObject ro : rooms) {
					// TextUtils.equals also matches when both the room name and the label are
					// null, whereas addRoom calls equals on the label.
					if(TextUtils.equals(ro.name, deviceControllerObject.getBxkLabel())) {
						roomObject = ro;
						break;
					}
				}
				if(roomObject != null) {
					// Only adds a log line; the removal below is the same for every device type.
					if(deviceControllerObject.deviceType.equals("3")) {
						DebugLog.debugPrint("RoomListFragment", "MyAdapter.delete() deviceChangeEvent delete a gateway");
					}
					// The room is removed only when findDevicesByMac, called with the room's name,
					// returns null or an empty list; any device still found keeps the room listed.
					List<DeviceControllerObject> list_ = ControllerManager.getInstance().findDevicesByMac(roomObject.name);
					if(list_ != null && list_.size() !=0) {
						//该房间还有其它的设备，就不删除这个房间信息了
						DebugLog.debugPrint("RoomListFragment", "MyAdapter.delete() deviceChangeEvent room has other devices, not delete room " + deviceControllerObject.getDisplayName());
					} else {
						rooms.remove(roomObject);
						notifyDataSetChanged();
						DebugLog.debugPrint("RoomListFragment", "MyAdapter.delete() deviceChangeEvent room has not any devices, delete " + deviceControllerObject.getDisplayName());
					}
				}
			}
		}

		@Override
		public int getCount() {
			return rooms == null ? 0 : rooms.size();
		}

		@Override
		public RoomObject getItem(int position) {
			return rooms.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row position, so it changes whenever the list is re-sorted or
			// shrinks.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.simple_option_item, parent, false);
				ViewHolder vh = new ViewHolder();
				vh.nameView = (TextView) convertView.findViewById(R.id.nameView);
				vh.checkView = (ImageView) convertView.findViewById(R.id.checkView);
				convertView.setTag(vh);
			} 
			
			final ViewHolder vh = (ViewHolder) convertView.getTag();
			// Rebound on every call, because recycled views keep the holder of an earlier row.
			vh.item = getItem(position);
			// A room with an empty name is shown under the room_default string.
			if(!TextUtils.isEmpty(vh.item.name)) {
				vh.nameView.setText(vh.item.name);
			} else {
				vh.nameView.setText(R.string.room_default);
			}
			// Reset to GONE first, because a recycled row may still show the mark from an earlier
			// room.
			vh.checkView.setVisibility(View.GONE);
			if(defaultRoomId.equals(vh.item.name)) {
				vh.checkView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEventResult(final DeviceChangeEvent deviceChangeEvent) {
		switch (deviceChangeEvent.eventId) {
		case R.id.event_home_changed:
			//家庭切换了，需要更新一下面版信息
			DebugLog.debugPrint("RoomListFragment", "onHomeChanged() event_home_changed deviceChangeEvent");
			loadLocalData3();
			break;
		case R.id.model_update_device_controller:
		case R.id.model_add_device_controller:
			DebugLog.debugPrint("RoomListFragment", "onDeviceControllerChanged() deviceChangeEvent model_add_device_controller model_update_device_controller");
			if(adapter != null) {
				// Unlike loadLocalData3, this reloads on the main thread and does not check login.
				List<RoomObject> roomObjects = ControllerManager.getInstance().getRoomObjectList(AddressInfo.current);
				adapter.setRooms(roomObjects);
			}
			break;
		case R.id.model_update_device_controller_name:
			if(adapter != null) {
				DebugLog.debugPrint("RoomListFragment", "onDeviceControllerChanged() deviceChangeEvent model_update_device_controller_name");
				// A renamed controller is handled only as a possible new room; the room under its
				// old label stays in the list.
				adapter.addRoom((DeviceControllerObject) deviceChangeEvent.data);
			}
			break;
		case R.id.model_delete_default_device_controller:
		case R.id.model_delete_device_controller:
			// Both delete events take the same path, and the data is cast to
			// DeviceControllerObject before the adapter check.
			DeviceControllerObject item = (DeviceControllerObject)deviceChangeEvent.data;
			if(adapter != null) {
				adapter.deleteRoom(item);
			}
			break;
	} 
	}
	
	
	private void loadLocalData3() {
		DebugLog.debugPrint("RoomListFragment", "loadLocalData()");
		TaskRunner.run(new TaskRunner.TaskCallback() {
			private List<RoomObject> rooms = new ArrayList<RoomObject>(100);
			@Override
			public void onRequestStart() {
			}

			@Override
			public Object doInBackground() {
				ApiResponse response = new ApiResponse();
				if(AccountManager.getInstance().isLoggedIn()) {
					// Code 1 carries the room list and code 0 carries a message; onResult branches
					// on isSuccess to pick which one to apply.
					response.code = 1;
					response.result = ControllerManager.getInstance().getRoomObjectList(AddressInfo.current);
				} else {
					response.code = 0;
					response.message = "user not login";
				}
				
				return response;
			}

			@Override
			public void onResult(Object result) {
				// A result that is not an ApiResponse leaves the list unchanged.
				if(result instanceof ApiResponse) {
					ApiResponse response = (ApiResponse) result;
					if(response.isSuccess()) {
						adapter.setRooms((ArrayList<RoomObject>)response.result);
					} else {
						// When the user is not logged in, the list is cleared rather than left as
						// it was, and getCount then returns 0.
						adapter.setRooms(null);
						DebugLog.logMessage("RoomListFragment", "loadLocalData " + response.message);
					}
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}
}
