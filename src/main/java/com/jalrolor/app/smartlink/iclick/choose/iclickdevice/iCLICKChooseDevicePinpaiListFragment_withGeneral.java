/*
 * Shows two sets of brands from a single request: the "normal" brands in the main list and the
 * "general" brands in a three-column grid under a header, held on the snapshot as backupDevices. A
 * pick from either list is written into the shared study.StudyController state (brand, selected
 * record, AI brand). openNextStep then reads that state to open the AC quick guide, the code test,
 * remote navigation, cloud-code capture or the match result. The clear button wipes the brand
 * choice and goes straight to remote navigation. The header and clear button stay hidden until
 * general items exist and the protocol type allows it.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.util.ApiResponse;
import app.util.DebugLog;

import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.command.StudyCodeCodec;
import app.device2.DeviceListSnapshot;
import app.command.GatewayRequestHelper;
import app.device.edit.ICLICKAddDeviceHelper;
import app.common.toast.SmartLinkApplication;
import iclick.remote.ICLickRemoteHelper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.AddIRACDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.themefavor.AppStudyRemoteNavigationFragment;
import com.jalrolor.app.smartlink.iclick.themefavor.cloudcodeplan.iCLICKRemoteMatchResultFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteCaptureActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展现品牌和通用品牌
 *
 */
public class iCLICKChooseDevicePinpaiListFragment_withGeneral extends iCLICKChooseDevicePinpaiPinnedListFragment implements View.OnClickListener {
	/**
	 * Both start hidden in setupViews and are shown only once general brands are available.
	 */
	private View groupHeader, clearButton;
	private QADKRecyclerView deviceList;

	/**
	 * Holds the general brands.
	 */
	protected DeviceAdapter deviceAdapter;

	/**
	 * Outside the cloud-code plan, the next screen depends on the protocol type: "1" opens the AC
	 * quick guide, any other type opens the code test with the selected record, and no type opens
	 * remote navigation. Inside the plan, the controller decides between capture and match result.
	 */
	protected void openNextStep() {
		if (!study.StudyController.getInstance().isCloudCodePlan()) {

			//是否有指定协议
			if (study.StudyController.getInstance().hasProtocolType()) {
				if (study.StudyController.getInstance().protocolType.equals(String.valueOf(1))) {
					Bundle extra = new Bundle();
					extra.putString("Intents:extra_title", study.StudyController.getInstance().title);
					extra.putString("extra_className", AddIRACDeviceQuickGuildFragment.class.getName());
					FragmentHostActivity.start(getActivity(), extra);
				} else {
					ICLICKAddDeviceHelper.goToTestCode(getActivity(), R.id.studyDevice_iCLICK, study.StudyController.getInstance().selectedRecord);
				}
			} else {
				Bundle extra = new Bundle();
				extra.putString("Intents:extra_title", study.StudyController.getInstance().title);
				extra.putString("extra_className", AppStudyRemoteNavigationFragment.class.getName());
				FragmentHostActivity.start(getActivity(), extra);
			}
		} else {
			if (study.StudyController.getInstance().isCaptureRequired()) {
				openCloudCodeCapture();
			}else {
				iCLICKRemoteMatchResultFragment.launch(getContext(), null, null);
			}
		}
	}

	protected void openCloudCodeCapture() {
		CloudCodeRemoteCaptureActivity.startWithCameraPermission(getActivity(), R.id.model_choose_device_controller, false);
	}

	/**
	 * 选择品牌
	 */
	protected void selectDevice(BrandRecord record) {
		// A general brand is matched case-insensitively against the normal list, so "SONY" finds a
		// normal "Sony" record.
		List<BrandRecord> list = getDevices();
		BrandRecord existsRecord = null;
		for (BrandRecord bl : list) {
			if (bl.brand.equalsIgnoreCase(record.brand)) {
				//找到了相同品牌的设备
				existsRecord = bl;
				break;
			}
		}

		// The AI brand always comes from the tapped record, even when a matched normal record
		// exists.
		study.StudyController.getInstance().setAiBrand(record.aiBrandId, record.needAiPhoto);

		study.StudyController.getInstance().brand = record.brand;
		if (existsRecord != null) {//找到了相同品牌的设备
			study.StudyController.getInstance().matchedRecord = existsRecord;
			study.StudyController.getInstance().selectedRecord = existsRecord;

		} else {
			study.StudyController.getInstance().brand = record.brand;
			// With no match, later steps have only the brand name to work with.
			study.StudyController.getInstance().selectedRecord = null;
		}

		openNextStep();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_ichoose_device_pinpai_list_with_general;
	}

	@Override
	protected void onLoadResult(Object rawData) {
		// The base class handles the normal list; this adds the general grid.
		super.onLoadResult(rawData);

		if(rawData instanceof ApiResponse) {
			ApiResponse response = (ApiResponse) rawData;
			// The snapshot is read only on success; on failure result may not be set.
			DeviceListSnapshot snapshot = (DeviceListSnapshot) response.result;
			if(response.isSuccess()) {

				int studyProtocolType = StudyCodeCodec.parseProtocolType(study.StudyController.getInstance().protocolType);
				deviceAdapter.replaceItems(snapshot.backupDevices);
				if(deviceAdapter.getItemCount() > 0) {
					groupHeader.setVisibility(View.VISIBLE);
				}
				// The clear button stays hidden when the protocol type parses to 1.
				if (1 != studyProtocolType) {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected Object loadInBackground() {
		try {
			ApiResponse response = requestDeviceList();
			if(response.isSuccess()) {
				// optJSONArray returns null when "normal" or "general" is absent. The length()
				// call then throws, which ends in the catch block's error response.
				JSONArray array = response.data.optJSONArray("normal");
				int size = array.length();
				List<BrandRecord> list = new ArrayList<BrandRecord>(size);
				JSONObject categoryDeviceJson = new JSONObject();

				for(int i = 0; i < size; i++) {
					JSONObject json = array.getJSONObject(i);
					BrandRecord devicesObject = new BrandRecord();
					categoryDeviceJson.put("protocol_count", json.optInt("protocol_count", 0));
					String type = json.optString("protocol_type", "");
					// Protocol type falls back from the row to the category and then to the
					// controller. The icon below follows the same chain.
					if(TextUtils.isEmpty(type)) {
						type = categoryObject.protocolType;
					}
					if (TextUtils.isEmpty(type)) {
						type = study.StudyController.getInstance().protocolType;
					}
					categoryDeviceJson.put("protocol_type", type);
					categoryDeviceJson.put("protocol_index", json.optString("protocol_index", ""));
					// Normal rows take the category's device name; the brand goes only to the set
					// name and the brand field.
					categoryDeviceJson.put("device_name", categoryObject.deviceName);
					String txt = json.optString("brand", "");
					categoryDeviceJson.put("device_setname", txt);
					categoryDeviceJson.put("device_pinpai", txt);
					txt = json.optString("device_icon", "");
					if(TextUtils.isEmpty(txt)) {
						txt = categoryObject.deviceIcon;
					}
					if(TextUtils.isEmpty(txt)) {
						txt = study.StudyController.getInstance().deviceIcon;
					}
					categoryDeviceJson.put("device_icon", txt);
					categoryDeviceJson.put("pinpai_index", json.optString("recordId", ""));
					categoryDeviceJson.put("need_ai_photo", json.optBoolean("need_ai", false));
					txt = json.optString("brand_id", "");
					// A literal "null" string, in any case, is stored as an empty AI brand id.
					if ("null".equalsIgnoreCase(txt)) {
						txt = "";
					}
					categoryDeviceJson.put("ai_brand_id", txt);

					devicesObject.loadFromJson(categoryDeviceJson);
					list.add(devicesObject);
				}
				DeviceListSnapshot snapshot = new DeviceListSnapshot();
				snapshot.devices = list;
				snapshot.sequenceId = new Date().getTime();
				response.result = snapshot;
				// Pinned index positions are computed from the normal list only, before the
				// general list is attached.
				updatePinnedIndex(snapshot);

				array = response.data.optJSONArray("general");
				DebugLog.debugPrint("iCLICKChooseDevicePinpaiListFragment_withGeneral", "refreshInBackground() general " + array.toString());
				size = array.length();
				list = new ArrayList<BrandRecord>(size);
				for (int i = 0; i < size; i++) {
					JSONObject json = array.getJSONObject(i);
					BrandRecord devicesObject = new BrandRecord();
					categoryDeviceJson.put("protocol_count", json.optInt("protocol_count", 0));
					categoryDeviceJson.put("protocol_type", json.optString("protocol_type", ""));
					categoryDeviceJson.put("protocol_index", json.optString("protocol_index", ""));
					String txt = json.optString("brand", "");
					// General rows use the brand itself as the device name. Their protocol type
					// has no fallback.
					categoryDeviceJson.put("device_name", txt);
					categoryDeviceJson.put("device_setname", txt);
					categoryDeviceJson.put("device_pinpai", txt.trim());
					txt = json.optString("device_icon", "");
					if(TextUtils.isEmpty(txt)) {
						txt = categoryObject.deviceIcon;
					}
					categoryDeviceJson.put("device_icon", txt);
					categoryDeviceJson.put("pinpai_index", json.optString("recordId", ""));
					categoryDeviceJson.put("need_ai_photo", json.optBoolean("need_ai", false));
					txt = json.optString("brand_id", "");
					if ("null".equalsIgnoreCase(txt)) {
						txt = "";
					}
					categoryDeviceJson.put("ai_brand_id", txt);

					devicesObject.loadFromJson(categoryDeviceJson);
					list.add(devicesObject);
				}
				// Both lists travel on the same snapshot; setupViews reads backupDevices back from
				// getCachedData.
				snapshot.backupDevices = list;
			}
			return response;

		} catch (Exception e) {
			e.printStackTrace();
			ApiResponse response = new ApiResponse();
			response.code = -1;
			response.message = SmartLinkApplication.current().getErrorMessage(e);
			return response;
		}
	}

	@Override
	protected void setupViews(View v) {
		super.setupViews(v);

		groupHeader = v.findViewById(R.id.group_header);
		groupHeader.setVisibility(View.GONE);
		clearButton = v.findViewById(R.id.clear_choose_brand_button);
		clearButton.setOnClickListener(this);
		clearButton.setVisibility(View.GONE);
		deviceList = (QADKRecyclerView) v.findViewById(R.id.device_list);
		deviceAdapter = new DeviceAdapter(getActivity());
		DeviceListSnapshot snapshot = getCachedData();
		// When no load is pending the grid is filled from the cache at once; otherwise
		// onLoadResult fills it.
		if(!needRefresh) {
			if(snapshot != null) {
				deviceAdapter.replaceItems(snapshot.backupDevices);
				groupHeader.setVisibility(deviceAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
				int protocolType = StudyCodeCodec.parseProtocolType(study.StudyController.getInstance().protocolType);
				if (1 != protocolType) {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		}
		deviceList.initGridLayout(1, 3, -1, 8*1, 8*1, -1);
		deviceList.setAdapter(deviceAdapter);
		// Taps on the general grid go through selectDevice, which looks for a matching normal
		// record, rather than onDeviceChosen.
		deviceList.addOnItemTouchListener(new QADKRecyclerView.GestureItemTouchListener(deviceList) {
			@Override
			public void onItemClick(RecyclerView.ViewHolder e) {
				DeviceViewHolder deviceViewHolder = (DeviceViewHolder) e;
				if (deviceViewHolder != null) {
					selectDevice(deviceViewHolder.item);
				}
			}

			@Override
			public void onItemLongClick(RecyclerView.ViewHolder e) {

			}
		});
	}

	@Override
	protected void onDeviceChosen(BrandRecord group) {

		// A normal-list pick is used directly as the selected record, with no brand lookup.
		study.StudyController.getInstance().brand = group.brand;
		study.StudyController.getInstance().selectedRecord = group;

		study.StudyController.getInstance().setAiBrand(group.aiBrandId, group.needAiPhoto);

		openNextStep();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.clear_choose_brand_button) {
			// Clears the AI brand, brand and selected record before opening navigation, so later
			// steps see no brand choice.
			study.StudyController.getInstance().setAiBrand("", false);
			study.StudyController.getInstance().brand = "";
			study.StudyController.getInstance().selectedRecord = null;
			openRemoteNavigation();

		}
	}


	protected void openRemoteNavigation() {
		study.StudyController.getInstance().brand = "";
		Bundle extra = new Bundle();
		extra.putString("Intents:extra_title", getString(R.string.app_locate_test_standby));
		extra.putString("extra_className", AppStudyRemoteNavigationFragment.class.getName());
		FragmentHostActivity.start(getActivity(), extra);
	}

	@Override
	protected boolean isPinnedEnabled() {
		return true;
	}
	/**
	 * Adds the current remote's mac, template and model only when a remote is set.
	 */
	protected ApiResponse requestDeviceList()  throws JSONException{
		JSONObject jsonData = new JSONObject();
		jsonData.put("uid", account.uid);
		jsonData.put("pwd", account.pwd);
		jsonData.put("protocol_type", categoryObject.protocolType);
		DeviceControllerObject currentRemote = ICLickRemoteHelper.currentRemote;
		if (currentRemote != null) {
			jsonData.put("iclick_mac", currentRemote.mac);
			jsonData.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
			jsonData.put("iCLICK_Type", ICLickRemoteHelper.parseRemoteInfo(ICLickRemoteHelper.currentRemote).model);
		}

		return GatewayRequestHelper.requestSync(false, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.pinpai.get_v6", jsonData));
	}

	/**
	 * Binds each general brand's name into the grid item's text view.
	 */
	public class DeviceAdapter extends RecyclerBaseAdapter<BrandRecord> {
		private LayoutInflater inflater;
		private Context context;

		public DeviceAdapter(Context context) {
			this.context = context;
			inflater= LayoutInflater.from(context);
		}

		@Override
		public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
			viewHolder.item = (BrandRecord) getItem(position);
			if (viewHolder.titleView != null) {
				viewHolder.titleView.setText(viewHolder.item.brand);
			} else {
				viewHolder.buttonView.setText(viewHolder.item.brand);
			}
			// The holder is stored as the item view's tag.
			viewHolder.itemView.setTag(holder);
		}

		@Override
		public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new DeviceViewHolder(inflater.inflate(R.layout.layout_general_pinpai_item, parent, false));
		}
	}

	/**
	 * item is set at bind time and read by the grid's click listener.
	 */
	public class DeviceViewHolder extends QADKRecyclerView.BaseViewHolder<BrandRecord> {
		private BrandRecord item;
		private TextView titleView;
		private TextView buttonView;
		public DeviceViewHolder(View v) {
			super(v);
			if (v instanceof TextView) {
				titleView = (TextView) v;
			} else  if (v instanceof Button){
				buttonView = (Button) v;
			}
		}
	}

}
