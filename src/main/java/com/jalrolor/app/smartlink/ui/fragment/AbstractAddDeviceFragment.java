/*
 * Base for device add-and-edit screens: it builds the device from the arguments, fills the name
 * and room inputs, validates them and sends the subclass's request to the gateway. onCreate picks
 * the device class from the type argument and loads it from the JSON argument; onViewCreated shows
 * an optional guide image, then initNameView and initRoomView bind the inputs. A subclass supplies
 * buildRequestJson and calls updateConfigAsync; handleUpdateResult parses the reply into a device,
 * registers it with ControllerManager and stores any local TCP config, and onComplete posts an add
 * or update event and then finishes the host or calls onInlineSaved. The static helpers map
 * protocol numbers to field visibility and text normalization.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import account.Account;
import account.AccountManager;
import app.address.DeviceBase;
import app.command.ControllerManager;
import app.command.GatewayRequestHelper;
import app.command.ModbusAddressParser;
import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo2;
import app.device.command.RoomObject;
import event.DeviceChangeEvent;
import app.util.DebugLog;
import app.transport.LocalTcpServerConfig;
import dialog.DialogHelper;
import widget.ProgressDialogHelper;
import app.util.ApiResponse;
import app.util.RequestHelper;

import org.greenrobot.eventbus.EventBus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melritor.app.kit.ui.activity.SupportDownloadSingleTouchImageViewActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public abstract class AbstractAddDeviceFragment extends QADKFragment implements View.OnClickListener{
	/**
	 * Replaced by the device parsed from the server reply after a successful save; before that it
	 * holds the state loaded from the arguments.
	 */
	protected DeviceControllerObject device;
	/**
	 * Cleared in onComplete whatever the result.
	 */
	protected boolean updating = false;
	/**
	 * Saved against the device's MAC after a successful save, but only when localIp is non-empty.
	 */
	protected LocalTcpServerConfig tcpConfig = new LocalTcpServerConfig();
	protected ProgressDialog progressDialog;
	protected View optionalRow;
	protected CachedAspectRatioImageView avatarView;
	protected Bundle arguments;
	protected EditText roomEdit, nameEdit;
	protected Account userInfo;
	private List<String> pendingUids = new ArrayList<String>(100);
	/**
	 * Read from the arguments in onCreate, which overrides any value set earlier through
	 * setInlineMode.
	 */
	protected boolean inlineMode = false;
	
	/**
	 * Hides the optional row first, then shows it only for protocols 3, 88, 93, 105, 107, 111 and
	 * 114. For example protocol 93 gets hint_2 with the modbus host number label, 88 gets the VRF
	 * address label and 107 the relay output label; for protocol 5 the row stays hidden and the
	 * edit text is left untouched. descView and optionEdit must be non-null for the listed
	 * protocols.
	 */
	public static void bindMachineNoView(DeviceControllerObject device, View optionalRow, TextView descView, EditText optionEdit) {
		if (optionalRow != null) {
			optionalRow.setVisibility(View.GONE);
		}
		boolean show = false;
		int protocolType = device.protocol;
		switch (protocolType) {
		case 3:
		case 88:
		case 93:
		case 105:
		case 107:
		case 111:
		case 114:
			show = true;
			break;
		}
		if (show) {
		if (optionalRow != null) {
			optionalRow.setVisibility(View.VISIBLE);
		}
		if (protocolType==88) {
			optionEdit.setHint(R.string.add_device_hint_1);
			descView.setText(R.string.text_vrf_address);
		} else if (protocolType==107) {
			optionEdit.setHint(R.string.add_device_hint_2);
			descView.setText(R.string.text_relay_out_number);
		} else {
		    optionEdit.setHint(R.string.add_device_hint_2);
			descView.setText(R.string.text_modbus_hostno);
		}
			optionEdit.setText(device.getMachineNoText());
		} 
	}
	
	public static void bindModbusAddress(DeviceControllerObject device, EditText edit) {
		edit.setText(device.getModbusAddressText());
	}

	private void onRoomSelected(RoomObject room){
		if (room != null) {
			roomEdit.setText(room.getFullName());
		} else {
			SmartLinkApplication.current().showWarning(R.string.yzk_clone_gateway_device_to_other_room_toast_0879);
		}
	}
	
	protected String getRoomInput() {
		if (roomEdit != null) {
			return roomEdit.getText().toString().trim();
		}
		return "";
	}
	protected String getNameInput() {
		if (nameEdit != null) {
			return nameEdit.getText().toString().trim();
		}
		return "";
	} 
	
	/**
	 * Empty or null text yields an empty string; protocol 88 keeps the text as typed and every
	 * other protocol passes it through ModbusAddressParser.convert.
	 */
	public static String normalizeTextField(DeviceControllerObject device, String text){
		String value = "";
		if (!TextUtils.isEmpty(text)) {
			value = text; 
			switch (device.protocol) {
			case 88:
				break;
			default:
				value = ModbusAddressParser.convert(text);
			}
		}
		return value;
	}
	/**
	 * Unlike normalizeTextField there is no empty check: only protocol 62 returns the text
	 * unchanged, all others go through ModbusAddressParser.convert.
	 */
	public static String normalizeRawField(DeviceControllerObject device, String text){
		switch (device.protocol) {
		case 62:
			return text;
		default:
			return ModbusAddressParser.convert(text);
		}
	}
	
	/**
	 * Passed to getNameOrAlias when filling the name field; subclasses can override it.
	 */
	protected boolean isEditable() {
		return true;
	}

	/**
	 * Does nothing unless the layout has set_room_layout. The device's own label is shown, and
	 * only when that is empty does the full name of RoomObject.instance, if one exists, take its
	 * place.
	 */
	protected void initRoomView(View rootView) {
		View roomParent = rootView.findViewById(R.id.set_room_layout);
		if (roomParent != null) {
			roomEdit = (EditText) roomParent.findViewById(R.id.bxk_label);
		View v = rootView.findViewById(R.id.button_select_room);
		if (v != null) {
			v.setOnClickListener(this);
		}
		
		roomEdit.setText(device.getBxkLabel());
		if (RoomObject.instance != null && TextUtils.isEmpty(device.getBxkLabel())) {
			roomEdit.setText(RoomObject.instance.getFullName());
		}
		// 房间只能通过选择按钮修改，吞掉输入框的触摸事件
		roomEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
				default:
					break;
				}
				// Returning true consumes every touch whatever the action, so the switch above
				// does not change the result.
				return true;
			}
		});
		}
	}
	
	/**
	 * optionalRow is taken from set_name_layout here; the name input is filled only when both that
	 * row and the input exist.
	 */
	protected void initNameView(View rootView) {
		optionalRow =  rootView.findViewById(R.id.set_name_layout);
		nameEdit = (EditText) rootView.findViewById(R.id.set_name_input);
		if (optionalRow != null) {
			if (nameEdit != null) {
				nameEdit.setText(device.getNameOrAlias(isEditable()));
			}
		}
	}
	protected void finishHost() {
		getActivity().finish();
	}
	protected void onInlineSaved() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_select_room:
			RoomSelectDialogFragment dialogFragment = new RoomSelectDialogFragment();
			// A null room from the dialog shows a warning instead of clearing the field.
			dialogFragment.setCallback(room -> onRoomSelected(room));
			dialogFragment.show(getChildFragmentManager(), "AbstractAddDeviceFragment:RoomSelectDialogFragment");
			break;

		default:
			break;
		}
	}
	
	public void setInlineMode(boolean inlineMode) {
		this.inlineMode = inlineMode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = AccountManager.getInstance().getAccountInfo();
		arguments = getArguments();
		
		inlineMode = arguments.getBoolean("extra_is_inline_fragment", false);
		
		// Type 1 builds a DeviceInfo2 and type 0 a plain DeviceControllerObject; any other value
		// leaves device null and the JSON argument unread.
		int deviceType = arguments.getInt("extra_AddSmartDeviceControllerObject_type");
		if (deviceType == 1) {
		    device = new DeviceInfo2();
		} else if (deviceType == 0) {
			device = new DeviceControllerObject();
		}
		if (device != null) {
		    device.initFromJson(arguments.getString("Intents:extra_json_query"));
		}
		progressDialog = ProgressDialogHelper.create(getActivity());
		// The dialog cannot be cancelled by back or an outside touch, and the negative button's
		// listener does nothing itself.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(this.getString(R.string.msg_progressdialog_wait_2));
	    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View avatarParent = view.findViewById(R.id.guild_image_container);
		if (avatarParent != null) {
			avatarParent.setVisibility(View.GONE);
		}
		// The guide container is hidden first and shown only when the device has a configGuide
		// URL.
		if (!TextUtils.isEmpty(device.configGuide)) {
			if (avatarParent != null) {
				avatarParent.setVisibility(View.VISIBLE);
			}
			View avatar = view.findViewById(R.id.guild_image);
			if (avatar != null && avatar instanceof CachedAspectRatioImageView) {
				avatarView = (CachedAspectRatioImageView) avatar;
				avatarView.loadImage(device.configGuide, null);
				
				avatarView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The preview opens only once the image is cached, using the cached file's
						// URI.
						if (avatarView.isCached()) {
							SupportDownloadSingleTouchImageViewActivity.launchPreview(getActivity(),
									avatarView.getCachedFileUriString(), null, null, null);
						}
					}
				});
			}
		}
		initNameView(view);
		initRoomView(view);
	}
	
	/**
	 * Returns true when the layout has no room input, so screens without one pass this check.
	 */
	protected boolean validateRoom(String errorMessage) {
		if (roomEdit != null) {
			if (TextUtils.isEmpty(roomEdit.getText().toString().trim())) {
				SmartLinkApplication.current().showWarning(errorMessage);
				return false;
			}
		}
		return true;
	}
	/**
	 * Same rule as validateRoom, applied to the name input.
	 */
	protected boolean validateName(String errorMessage) {
		if (nameEdit != null) {
			if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
				SmartLinkApplication.current().showWarning(errorMessage);
				return false;
			}
		}
		return true;
	}
	
	protected void updateConfigAsync() {
		DebugLog.debugPrint("AbstractAddDeviceFragment", "updateConfigAsync() deviceChangeEvent");
		// Reuses the progress dialog when it is already showing, and resets its message either
		// way.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setMessage(getString(R.string.msg_progressdialog_wait_2));
		try {
			JSONObject queryObject = buildRequestJson();
			GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {

				@Override
				public void onComplete(ApiResponse response) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					updating = false;
					if (response.isSuccess()) {
						// response.result holds the device that handleUpdateResult parsed and
						// stored.
						DeviceControllerObject newDevice = (DeviceControllerObject) response.result;
			        	DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
			        	// A positive id on the device being edited means it already existed, so
			        	// listeners get an update event; otherwise they get an add event.
			        	if (device.id > 0) {
			        		deviceChangeEvent.eventId = R.id.model_update_device_controller;
			        		DebugLog.logMessage("AbstractAddDeviceFragment", "updateConfigAsync deviceChangeEvent update a controller device, newDevice is "+newDevice.getDisplayName());
			        	} else {
			        		deviceChangeEvent.eventId = R.id.model_add_device_controller;
			        		DebugLog.logMessage("AbstractAddDeviceFragment", "updateConfigAsync deviceChangeEvent add a controller device  "+newDevice.getDisplayName());
			        	}
			        	deviceChangeEvent.data = newDevice;
			        	EventBus.getDefault().post(deviceChangeEvent);
			        	device = newDevice;
						if (inlineMode) {
							onInlineSaved();
						} else {
							SmartLinkApplication.current().showToast(response.message);
							finishHost();
						}
					} else {
						// For protocol 0 the device's MAC is appended to the error message.
						if (device.protocol == 0) {
							DialogHelper.showMessageDialog(getActivity(), response.message+"\nmac="+device.mac);
						} else {
						DialogHelper.showMessageDialog(getActivity(), response.message);
						}
					}
				}

				@Override
				public void onResult(ApiResponse response) {
					handleUpdateResult(response);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns a successful reply into a device object and places it in response.result for
	 * onComplete to read.
	 */
	protected void handleUpdateResult(ApiResponse response) {
		if (response.isSuccess()) {
			try {
				JSONObject jsonData = response.data;
				String responseUid = jsonData.optString("uid", "");
				// 设备来自其他用户分享时，记录原uid
				if (!responseUid.equals(userInfo.uid)) {
					// For example a reply carrying another account's uid gets the signed-in uid,
					// and the reply's uid is kept under ShareFrom.
					jsonData.put("uid", userInfo.uid);
					jsonData.put("ShareFrom", responseUid);
				}
				
				DeviceControllerObject deviceBase = DeviceBase.parse(DeviceControllerObject.class, jsonData);
				response.result = deviceBase;
				ControllerManager.getInstance().addOrUpdateSmartDevice(deviceBase);
				// The local TCP config is stored under the MAC of the current device field, then
				// persisted.
				if (tcpConfig != null && !TextUtils.isEmpty(tcpConfig.localIp)) {
					DebugLog
							.debug("AbstractAddDeviceFragment",
									"updateConfigAsync deviceChangeEvent setMacLocalTcpServerConfigMap "
											+ tcpConfig);
					ControllerManager.getInstance()
							.setLocalTcpServerConfigByMac(device.mac, tcpConfig);
					ControllerManager.getInstance().saveLocalTcpServerConfig();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A parse or storage failure turns the reply into an error with code -1 and a
				// readable message.
				response.code = -1;
				response.message = SmartLinkApplication.current().getExceptionMessage(e);
			} 
		}
	
	}
	
	/**
	 * Supplies the complete gateway request that updateConfigAsync sends.
	 */
	protected abstract JSONObject buildRequestJson() throws JSONException;
}
