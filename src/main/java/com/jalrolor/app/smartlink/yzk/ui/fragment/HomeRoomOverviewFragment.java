/*
 * Shows the rooms of one floor of the current home as a list of environment-check cards, each
 * paired with an indoor environment device found for that room. refreshRoomObjects2 rebuilds
 * roomList from ControllerManager and picks the floor from the "key_default_floor" preference. It
 * also reports every floor to the host activity and fills roomEnvMap and the inherited
 * checkDeviceList. EventBus handlers for home, floor, room and device changes patch or rebuild
 * these collections and, while the menu is visible and a service is connected, resend
 * checkDeviceList to centerControlService. Controller results reach on-screen cards through
 * showViewMap, which the adapter fills on each bind.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.DebugLog;

import app.device.command.RoomObject;
import app.device.command.DeviceControllerObject;

import app.address.AddressInfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.themefavor.FloorChooseBottomSheetDialogFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeDevicesCheckFragment;
import com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomOverviewControlActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.userguild.UserGuildEntryFragment;
import com.jalrolor.app.smartlink.yzk.widget.devicecheck.RoomEnvCheckView;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import app.controller.ControllerTcpService;

import app.command.RoomEnvHelper;
import app.command.ControllerManager;
import app.command.AppPreferenceManager;

import app.ui.callback.ItemCallback;
import app.ui.holder.PhotoViewHolder;

import event.ControllerResultEvent;

import event.DeviceChangeEvent;

import org.greenrobot.eventbus.Subscribe;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Builds on HomeDevicesCheckFragment, whose checkDeviceList, centerControlService and
 * onCenterServiceConnected are shared with this class; checkDeviceList is the device list this
 * class rebuilds and sends to the service.
 */
public class HomeRoomOverviewFragment extends HomeDevicesCheckFragment {

	/**
	 * Rooms on the floor in use, sorted; created once and then cleared and refilled in place, and
	 * it is the list handed to the adapter.
	 */
	private List<RoomObject> roomList;
	/**
	 * Created on first use and reused for every later show.
	 */
	private FloorChooseBottomSheetDialogFragment floorChooseDialog;
	private TextView floorTitleView;
	private View floorTitleContainer;
	protected QADKRecyclerView recyclerView;
	protected RecyclerBaseAdapter<RoomObject> adapter;
	/**
	 * Set from AddressInfo.current in onCreate and replaced on home-changed events; compared by
	 * homeId when a home is deleted.
	 */
	private AddressInfo currentHome;

	/**
	 * Room id to the indoor environment device shown on that room's card; read on bind and on
	 * click.
	 */
	private HashMap<Long, DeviceControllerObject> roomEnvMap = new HashMap<Long, DeviceControllerObject>(30);
	/**
	 * Device id to the adapter position where that device was last bound; written in
	 * onBindViewHolder and read in controllerResultReceiveEvent.
	 */
	protected HashMap<Long, Integer> showViewMap = new HashMap<Long, Integer>();

	/**
	 * Mirrors the last value passed to setMenuVisibility; gates title changes and every request
	 * sent to centerControlService.
	 */
	private boolean menuVisible = false;

	/**
	 * Preselects the stored floor each time, since the dialog instance is kept between shows and
	 * the floor may have changed since the last show.
	 */
	private void showFloorChooser(View view) {
		if (floorChooseDialog == null) {
			floorChooseDialog = new FloorChooseBottomSheetDialogFragment();
		}
		floorChooseDialog.setSelectedFloor(AppPreferenceManager.getInstance().getString("key_default_floor", ""));
		floorChooseDialog.show(getChildFragmentManager(), "HomeRoomOverviewFragment:" + FloorChooseBottomSheetDialogFragment.class.getSimpleName());
	}

	/**
	 * Does nothing until onViewCreated has set the views. An empty floor hides the header but
	 * still sets its text; a floor of "2F" shows "2F" followed by the overview title string.
	 */
	private void updateRoomTitle(String defaultFloor) {
		if (floorTitleView != null) {
			if (TextUtils.isEmpty(defaultFloor)) {
				floorTitleContainer.setVisibility(View.GONE);
			} else {
				floorTitleContainer.setVisibility(View.VISIBLE);
			}
			floorTitleView.setText(defaultFloor + getString(R.string.text_room_overview_title));
		}
	}

	/**
	 * Rebuilds roomList for the floor in use. A stored floor is kept only if some room still lies
	 * on it; otherwise the preference is removed and the first room's floor is used and saved.
	 * Example: stored "3F" with rooms only on "1F" and "2F" removes "3F", then stores and shows
	 * "1F", the first room's floor.
	 */
	public void refreshRoomObjects2() {
		final String defaultFloor = AppPreferenceManager.getInstance().getString("key_default_floor", "");
		List<RoomObject> allRoomObjects = ControllerManager.getInstance().getAllRoomObjectList();
		HashSet<String> floorSet = new HashSet<String>();
		List<String> floorList = new ArrayList<String>(allRoomObjects.size());
		if (roomList == null) {
			roomList = new ArrayList<RoomObject>(allRoomObjects.size());
		} else {
			roomList.clear();
		}

		// The first room's floor is the fallback when nothing valid is stored.
		RoomObject defaultFloorRoom = null;
		if (allRoomObjects.size() > 0) {
			defaultFloorRoom = allRoomObjects.get(0);
		}

		String floorInUse = null;
		// A non-empty stored floor must match at least one room's floor to stay in use.
		if (!TextUtils.isEmpty(defaultFloor)) {
			boolean find = false;
			for (RoomObject roomObject : allRoomObjects) {
				if (defaultFloor.equals(roomObject.floor)) {
					find = true;
					break;
				}
			}
			if (!find) {
				// 当前的楼层标记不存在，对默认楼层重新赋值
				AppPreferenceManager.getInstance().edit().remove("key_default_floor").commit();
			} else {
				floorInUse = defaultFloor;
			}
		}

		// Writing the fallback back keeps the title, the chooser and later refreshes on the same
		// floor.
		if (TextUtils.isEmpty(floorInUse) && defaultFloorRoom != null) {
			floorInUse = defaultFloorRoom.floor;
			AppPreferenceManager.getInstance().edit().putString("key_default_floor", floorInUse).commit();
		}

		for (RoomObject roomObject : allRoomObjects) {
			// Rooms on the default floor fill roomList, and floorList collects each floor once, in
			// first-seen order. If allRoomObjects is empty, floorInUse stays null here and this
			// equals call throws.
			if (floorInUse.equals(roomObject.floor)) {

				roomList.add(roomObject);
			}
			if (!floorSet.contains(roomObject.floor)) {
				floorSet.add(roomObject.floor);
				floorList.add(roomObject.floor);
			}
		}

		// The host activity receives the floor list only if it implements ItemCallback; otherwise
		// the list is dropped.
		if (getActivity() instanceof ItemCallback) {
			((ItemCallback) getActivity()).onResult(floorList);
		}

		// The title is re-read from the preference because the steps above may have removed or
		// rewritten it.
		if (menuVisible) {
			final String storedFloor = AppPreferenceManager.getInstance().getString("key_default_floor", "");
			if (TextUtils.isEmpty(storedFloor)) {
				getActivity().setTitle(getString(R.string.text_room_overview_title));
			} else {
				getActivity().setTitle(storedFloor + getString(R.string.text_room_overview_title));
			}
		}

		// Both collections are emptied first so devices from a previous floor or home are not
		// kept.
		checkDeviceList.clear();
		roomEnvMap.clear();
		// 排序后再显示
		RoomObject.sortRooms(roomList, 1);
		DeviceControllerObject padDeviceControllerObject;
		for (RoomObject room : roomList) {
			// The contains check keeps a single entry when the same device is returned for two
			// rooms.
			padDeviceControllerObject = RoomEnvHelper.findIndoorEnvDevice(room.getFullName(), 64, true);
			if (padDeviceControllerObject != null) {
				roomEnvMap.put(room.id, padDeviceControllerObject);
				if (!checkDeviceList.contains(padDeviceControllerObject)) {
					DebugLog.debugPrint("HomeRoomOverviewFragment", "refreshRoomObjects checkDeviceList add " + padDeviceControllerObject.getDisplayName());
					checkDeviceList.add(padDeviceControllerObject);
				}
			}
		}

		// The adapter is refreshed last so every bind sees the rebuilt roomEnvMap.
		adapter.replaceItems(roomList);
	}

	/**
	 * Always answers false to the base class's device-check switch.
	 */
	@Override
	protected boolean isDeviceCheckEnabled() {
		return false;
	}
	/**
	 * Runs the base handling first, then routes the result to a card by command sid through
	 * showViewMap. It stops when the device has no bound position, when that position is off
	 * screen, or when no holder exists there. The error code is always set; the whole event is
	 * passed on only when retryDelay is -1.
	 */
	@Override
	public void controllerResultReceiveEvent(ControllerResultEvent event) {
		super.controllerResultReceiveEvent(event);
		Integer index = showViewMap.get(event.command.sid);
		if (index  == null) {
			return;
		}
		// The cast holds because onViewCreated sets the list up with LinearLayoutManager.VERTICAL.
		final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int first = layoutManager.findFirstVisibleItemPosition();
		int last = layoutManager.findLastVisibleItemPosition();
		// Example: with rows 2 to 5 visible, a result mapped to position 7 is only logged and
		// dropped.
		if (index < first || index > last) {
			DebugLog.logMessage("HomeRoomOverviewFragment", "controllerResultReceiveEvent no find padDeviceCheckItemView in showViewMap " + event.command.tag);
			return;
		}
		// Can still be null for a position in range that has not been laid out yet.
		RoomViewHolder roomViewHolder = (RoomViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
		if (roomViewHolder==null){
			return;
		}
		if (roomViewHolder.roomView!=null){
			RoomEnvCheckView roomEnvCheckView = roomViewHolder.roomView;
			roomEnvCheckView.setErrorCode(event.command.retryDelay);
			if (event.command.retryDelay == -1) {
				DebugLog.debugPrint("HomeRoomOverviewFragment", "controllerResultReceiveEvent setControllerObject " + event.command.tag);
				roomEnvCheckView.setControllerResultReceiveEvent(event);
			}
		}

	}

	/**
	 * Runs on the main thread because every branch may touch the adapter or views. eventId picks
	 * the branch; each branch checks the data type before casting.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void deviceChangeEvent(DeviceChangeEvent homeChangeEvent) {
		// home changed
		if (homeChangeEvent.eventId == R.id.event_home_changed) {
			if (homeChangeEvent.data instanceof AddressInfo) {
				currentHome = (AddressInfo) homeChangeEvent.data;
				DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent event_home_changed homeChangeEvent now home is " + currentHome.getName());
				refreshRoomObjects2();
				// The request follows the refresh so the service gets the new list: disable when
				// the list is empty, otherwise enable, then send the list.
				if (centerControlService != null) {
					if (menuVisible) {
						DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent event_home_changed centerControlService.requestCheckDeviceList size=" + checkDeviceList.size());
						if (checkDeviceList.size() == 0) {
							centerControlService.requestDisableCheckDevice2();
						} else {
							centerControlService.requestEnableCheckDevice2();
						}
						centerControlService.requestCheckDeviceList2(checkDeviceList);
					}
				}
			}
		// floor changed
		} else if (homeChangeEvent.eventId == R.id.event_floor_changed) {
			DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent event_floor_changed now floor is " + homeChangeEvent.data);
			refreshRoomObjects2();
			// The title is read after the refresh because the refresh may have replaced the stored
			// floor.
			updateRoomTitle(AppPreferenceManager.getInstance().getString("key_default_floor", ""));

			if (centerControlService != null) {
				if (menuVisible) {
					DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent event_floor_changed centerControlService.requestCheckDeviceList size=" + checkDeviceList.size());
					if (checkDeviceList.size() == 0) {
						centerControlService.requestDisableCheckDevice2();
					} else {
						centerControlService.requestEnableCheckDevice2();
					}
					centerControlService.requestCheckDeviceList2(checkDeviceList);
				}
			}

		// device controller added, updated or deleted
		} else if (homeChangeEvent.eventId == R.id.model_update_device_controller || homeChangeEvent.eventId == R.id.model_add_device_controller || homeChangeEvent.eventId == R.id.model_delete_device_controller || homeChangeEvent.eventId == R.id.model_delete_default_device_controller) {
			// Only devices whose protocol is 64 are handled, the same value refreshRoomObjects2
			// passes when looking up room devices.
			if (homeChangeEvent.data instanceof DeviceControllerObject) {
				DeviceControllerObject deviceControllerObject = (DeviceControllerObject) homeChangeEvent.data;
				if (deviceControllerObject.protocol == 64) {
					if (homeChangeEvent.eventId == R.id.model_update_device_controller || homeChangeEvent.eventId == R.id.model_add_device_controller) {
						DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent model_add_device_controller model_update_device_controller");
						DeviceControllerObject foundInCheckList = null;
						DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent model_add_device_controller model_update_device_controller 小飞碟设备变更事件 " + deviceControllerObject.getDisplayName());
						// 更新本地数组里面的数据
						int position = 0;
						for (DeviceControllerObject controllerObject : checkDeviceList) {
							if (controllerObject.id == deviceControllerObject.id) {
								foundInCheckList = controllerObject;
								break;
							}
							position++;
						}
						if (foundInCheckList != null) {
							checkDeviceList.set(position, deviceControllerObject);
						} else {
							checkDeviceList.add(deviceControllerObject);
						}

						// 如果数据被修改，或者新的设备被添加了，显示位置可能需要被刷新
						for (RoomObject roomObject : roomList) {
							if (roomObject.getFullName().equals(deviceControllerObject.getBxkLabel())) {
								// 更新这个RoomObject里面的数据
								DeviceControllerObject envDevice = RoomEnvHelper.findIndoorEnvDevice(deviceControllerObject.getBxkLabel(), -1, true);
								DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent model_add_device_controller  model_update_device_controller 添加到roomEnvMap");
								roomEnvMap.put(roomObject.id, envDevice);
							    adapter.replaceItems(roomList);
								break;
							}
						}
						// Only the list is resent here; enable or disable is not requested again.
						if (menuVisible) {
							if (centerControlService != null) {
								DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent model_add_device_controller  model_update_device_controller centerControlService.requestCheckDeviceList size=" + checkDeviceList.size());
								centerControlService.requestCheckDeviceList2(checkDeviceList);
							}
						}
					} else {
						if (homeChangeEvent.eventId == R.id.model_delete_device_controller || homeChangeEvent.eventId == R.id.model_delete_default_device_controller) {
							DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent model_delete_device_controller  model_delete_default_device_controller "  + deviceControllerObject.getDisplayName());
							// 删除
							DeviceControllerObject foundInCheckList = null;
							int position = 0;
							for (DeviceControllerObject controllerObject : checkDeviceList) {
								if (controllerObject.id == deviceControllerObject.id) {
									foundInCheckList = controllerObject;
									break;
								}
								position++;
							}
							if (foundInCheckList != null) {
								// 从list里面删除这个设备
								checkDeviceList.remove(position);
								if (menuVisible) {
									if (centerControlService != null) {
										DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent model_delete_device_controller  model_delete_default_device_controller centerControlService.requestCheckDeviceList size=" + checkDeviceList.size());
										centerControlService.requestCheckDeviceList2(checkDeviceList);
									}
								}
							}
							// Clears the mapping of the first room whose full name equals the
							// device label, so later binds and clicks no longer see that device.
							for (RoomObject roomObject : roomList) {
								if (roomObject.getFullName().equals(deviceControllerObject.getBxkLabel())) {
									DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent model_delete_device_controller  model_delete_default_device_controller 从roomEnvMap移除");
									roomEnvMap.remove(roomObject.id);
									break;
								}
							}

						}
					}
				}
			}

		// room added or changed
		} else if (homeChangeEvent.eventId == R.id.event_room_add || homeChangeEvent.eventId == R.id.event_room_changed) {
			// A full rebuild is used because an added or edited room may change the floor list,
			// the floor in use or the sort order.
			if (homeChangeEvent.data instanceof RoomObject) {
				RoomObject roomObject = (RoomObject) homeChangeEvent.data;
				DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent event_room_add  event_room_changed 房间 " + roomObject.getFullName());
				refreshRoomObjects2();
				updateRoomTitle(AppPreferenceManager.getInstance().getString("key_default_floor", ""));
			}
		// room deleted
		} else if (homeChangeEvent.eventId == R.id.event_room_delete) {
			if (homeChangeEvent.data instanceof RoomObject) {
				RoomObject roomObject = (RoomObject) homeChangeEvent.data;
				DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent event_room_delete 删除房间 " + roomObject.getFullName());
				RoomObject foundInList = null;
				// 更新本地数组里面的数据
				for (RoomObject room : roomList) {
					if (roomObject.id == room.id) {
						foundInList = roomObject;
						break;
					}
				}
				if (foundInList != null) {
					roomList.remove(foundInList);
					adapter.replaceItems(roomList);
				}
				// Once the floor has no rooms left, refreshing drops the stored floor, since no
				// room matches it any more, and falls back to the first room's floor.
				if (roomList.size() == 0) {
					refreshRoomObjects2();
				}
				updateRoomTitle(AppPreferenceManager.getInstance().getString("key_default_floor", ""));

			}
		// home deleted
		} else if (homeChangeEvent.eventId == R.id.event_home_delete) {
			if (homeChangeEvent.data instanceof AddressInfo) {
				AddressInfo addressInfo = (AddressInfo) homeChangeEvent.data;
				// Reacts only when the deleted home is the one shown, matched by homeId.
				if (currentHome != null && currentHome.homeId == addressInfo.homeId) {
					// 显示的家删除啦
					DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent event_home_delete 删除了显示家 " + addressInfo.getName() + ", refreshRoomObjects()");
					refreshRoomObjects2();
					updateRoomTitle(AppPreferenceManager.getInstance().getString("key_default_floor", ""));
					if (menuVisible) {
						if (centerControlService != null) {
							DebugLog.debugPrint("HomeRoomOverviewFragment", "deviceChangeEvent event_home_delete menuVisibility centerControlService.requestCheckDeviceList size=" + checkDeviceList.size());
							// In this branch a request is sent only when the rebuilt list is
							// empty.
							if (checkDeviceList.size() == 0) {
								centerControlService.requestDisableCheckDevice2();
								centerControlService.requestCheckDeviceList2(checkDeviceList);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The holder comes from the tag set on the card's bottom view in onBindViewHolder, and
	 * getAdapterPosition gives its current position. The five pairs tie card views to transition
	 * names that the opened activity must use for the shared-element animation.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_bottom) {
			RoomViewHolder holder = (RoomViewHolder) v.getTag();
			RoomObject roomObject = adapter.getItem(holder.getAdapterPosition());
			Pair transitionPairs[] = new Pair[5];
			transitionPairs[0] = Pair.create(holder.thumbnail, "roomImage");
			transitionPairs[1] = Pair.create(holder.textView, "roomName");
			transitionPairs[2] = Pair.create(holder.roomView.secondaryTextView, "temp");
			transitionPairs[3] = Pair.create(holder.roomView.primaryTextView, "shidu");
			transitionPairs[4] = Pair.create(holder.roomView.detailsView, "colorBar");
			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), transitionPairs);

			// The room's json is always sent; the environment device's json is added only when
			// roomEnvMap holds one for the room.
			Bundle bundle = new Bundle();
			// 发送房间json
			bundle.putString("Intents:extra_json_query", roomObject.json);
			// 发送当前房间的环境检测设备
			DeviceControllerObject deviceControllerObject = roomEnvMap.get(Long.valueOf(roomObject.id));
			if (deviceControllerObject != null) {
				bundle.putString("extra_env_device", deviceControllerObject.json);
			}
			Intent intent = new Intent(getContext(), YzkRoomOverviewControlActivity.class);
			intent.putExtras(bundle);
			ContextCompat.startActivity(getContext(), intent, options.toBundle());
		}
	}

	/**
	 * The adapter is built here, before any view exists, because refreshRoomObjects2 at the end
	 * calls adapter.replaceItems and onViewCreated later attaches the same adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentHome = AddressInfo.current;
		adapter = new RecyclerBaseAdapter<RoomObject>() {
			@Override
			public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
				// roomViewHolder.room is read after super.onBindViewHolder, so the row's room must
				// be bound by then.
				super.onBindViewHolder(holder, position);
				RoomViewHolder roomViewHolder = (RoomViewHolder) holder;
				// The holder is stored as the tag so onClick can find the row and its room.
				roomViewHolder.roomView.bottomView.setTag(holder);
				roomViewHolder.roomView.bottomView.setOnClickListener(HomeRoomOverviewFragment.this);
				// 更新某一行
				DeviceControllerObject envControllerObject = roomEnvMap.get(Long.valueOf(roomViewHolder.room.id));
				roomViewHolder.roomView.setSmartDeviceControllerObject(envControllerObject);
				roomViewHolder.roomView.updatePanel();
				// Records the row position for the device so controller results can find this
				// card; the most recent bind wins.
				if (envControllerObject != null) {
					showViewMap.put(envControllerObject.id, position);
				}
			}

			@Override
			public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// Each row is a new RoomEnvCheckView; viewType is not used, so all rows share one
				// layout.
				return new RoomViewHolder(new RoomEnvCheckView(HomeRoomOverviewFragment.this.getContext()));
			}

		};
		refreshRoomObjects2();
	}

	/**
	 * Wraps a RoomEnvCheckView item view; room holds the RoomObject from the latest bind so
	 * onBindViewHolder can look up its device.
	 */
	private class RoomViewHolder extends PhotoViewHolder {
		public RoomObject room = null;
		private RoomEnvCheckView roomView;

		public RoomViewHolder(View itemView) {
			super(itemView);
			roomView = (RoomEnvCheckView) itemView;
		}

		@Override
		public void bind(RoomObject item) {
			// Keeps the item so onBindViewHolder can look up its device by room id.
			room = item;
			roomView.setRoomObject(room);
			textView.setText(room.name);
		}
	}

	/**
	 * Items are added only when a current home exists. The guide item gets order 0 but is hidden,
	 * so only refresh appears.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (AddressInfo.current != null) {
			MenuItem refreshItem = menu.add(Menu.NONE, R.string.action_refresh, 1, R.string.action_refresh);
			refreshItem.setIcon(R.drawable.ic_action_refresh_white);
			refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			MenuItem userGuideItem = menu.add(Menu.NONE, R.string.text_user_guild, 0, R.string.text_user_guild);
			userGuideItem.setIcon(R.drawable.ic_action_help_white);
			userGuideItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			userGuideItem.setVisible(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.widget_overview_room, container, false);
	}

	/**
	 * Refresh is handed to the host activity when it implements ItemCallback, and the item counts
	 * as handled either way; the guide item opens the guide entry with the home-as-up extra set.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.action_refresh) {
			if (getActivity() instanceof ItemCallback) {
				((ItemCallback) getActivity()).onRefresh();
			}
			return true;
		} else if (item.getItemId() == R.string.text_user_guild) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("extra_HomeAsUpEnabled", true);
			UserGuildEntryFragment.launchEntry(getActivity(), bundle);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finds the floor header and list, makes the header open the floor chooser, attaches the
	 * adapter from onCreate, and sets the header text from the stored floor.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		DebugLog.debugPrint("HomeRoomOverviewFragment", "onViewCreated()");
		floorTitleContainer = view.findViewById(R.id.overview_title_layout);
		floorTitleContainer.setOnClickListener(clickedView -> showFloorChooser(clickedView));
		floorTitleView = (TextView) view.findViewById(R.id.room_overview_title);
		recyclerView = (QADKRecyclerView) view.findViewById(R.id.recyclerView);
		recyclerView.initLinearLayout(LinearLayoutManager.VERTICAL, -1, 19, -1);
		recyclerView.setAdapter(adapter);

		updateRoomTitle(AppPreferenceManager.getInstance().getString("key_default_floor", ""));
	}

	/**
	 * Treats menu visibility as the fragment's on-screen state. Becoming visible replays the
	 * list's layout animation, sets the activity title from the stored floor and sends the current
	 * check list. Becoming hidden asks the service to disable checks and sends an empty list. The
	 * null checks cover calls made before the view or activity exists.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		DebugLog.debugPrint("HomeRoomOverviewFragment", "setMenuVisibility() " + menuVisible + ", getActivity() " + getActivity());
		this.menuVisible = menuVisible;

		if (menuVisible) {
			if (recyclerView != null) {
				recyclerView.scheduleLayoutAnimation();
				recyclerView.requestLayout();
			}
		}
		if (this.menuVisible && getActivity() != null) {
			String defaultFloor = AppPreferenceManager.getInstance().getString("key_default_floor", "");
			if (TextUtils.isEmpty(defaultFloor)) {
				getActivity().setTitle(getString(R.string.text_room_overview_title));
				DebugLog.debugPrint("HomeRoomOverviewFragment", "setMenuVisibility() menuVisibility true set roomTitle " + getString(R.string.text_room_overview_title));
			} else {
				getActivity().setTitle(defaultFloor + getString(R.string.text_room_overview_title));
				DebugLog.debugPrint("HomeRoomOverviewFragment", "setMenuVisibility() menuVisibility true set roomTitle " + defaultFloor + getString(R.string.text_room_overview_title));
			}
		}
		if (centerControlService != null) {
			if (this.menuVisible) {
				DebugLog.debugPrint("HomeRoomOverviewFragment", "setMenuVisibility() menuVisibility true centerControlService.requestCheckDeviceList size=" + checkDeviceList.size());
				if (checkDeviceList.size() == 0) {
					centerControlService.requestDisableCheckDevice2();
				} else {
					centerControlService.requestEnableCheckDevice2();
				}
				centerControlService.requestCheckDeviceList2(checkDeviceList);
			} else {
				DebugLog.debugPrint("HomeRoomOverviewFragment", "setMenuVisibility() menuVisibility false centerControlService.requestCheckDeviceList emptyCheckDeviceList");
				// 隐藏时候，提交个空的请求，取消检测
				centerControlService.requestDisableCheckDevice2();
				centerControlService.requestCheckDeviceList2(new ArrayList<DeviceControllerObject>());
			}
		}
	}

	/**
	 * Sends the current check list to the newly connected service when the fragment is visible,
	 * using the passed service, and only then passes the service to the base class.
	 */
	@Override
	protected void onCenterServiceConnected(ControllerTcpService centerControlService) {
		DebugLog.debugPrint("HomeRoomOverviewFragment", "onServiceConnected centerControlService.requestCheckDeviceList size=" + checkDeviceList.size());
		if (menuVisible) {
			DebugLog.debugPrint("HomeRoomOverviewFragment", "onServiceConnected menuVisibility centerControlService.requestCheckDeviceList");
			if (checkDeviceList.size() == 0) {
				centerControlService.requestDisableCheckDevice2();
			} else {
				centerControlService.requestEnableCheckDevice2();
			}
			centerControlService.requestCheckDeviceList2(checkDeviceList);
		}
		super.onCenterServiceConnected(centerControlService);
	}
}
