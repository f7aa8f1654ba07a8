/*
 * Brand list for UART devices, loaded from the gateway with the uart brand query and, when a
 * current iCLICK remote exists, that remote's MAC, template and model. Picking a brand opens the
 * model list for StudyController's selected record. The not-found entry instead opens the
 * study-code screen with an empty device and the custom key panel.
 */
package com.jalrolor.app.smartlink.superbridge.uart;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseDevicePinpaiListFragment_withGeneral;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.command.GatewayRequestHelper;
import iclick.remote.ICLickRemoteHelper;
import app.device.command.DeviceControllerObject;
import study.StudyController;
import app.util.ApiResponse;
import com.jalrolor.app.smartlink.R;

public class ChooseXiaoleiListFragment_uart_brand extends iCLICKChooseDevicePinpaiListFragment_withGeneral {
	/**
	 * Caller extras are copied after the default title, so they can replace it, but the class name
	 * is put last and always overrides them.
	 */
	public static void start(Context context, Bundle bundle) {
		Bundle arguments = new Bundle();
		arguments.putString("Intents:extra_title", context.getString(R.string.title_pinpai_choose));
		if (bundle != null) {
			arguments.putAll(bundle);
		}
		arguments.putString("extra_className", ChooseXiaoleiListFragment_uart_brand.class.getName());
		FragmentHostActivity.start(context, arguments);
	}

	@Override
	protected void openNextStep() {
		// Opens the model list of the brand picked in this list.
		ChooseXiaoleiListFragment_uart_model.start(getContext(), StudyController.getInstance().selectedRecord);
	}

	protected String getDeviceCategory() {
		return categoryObject.deviceType;
	}

	protected boolean isShowGeneral() {
		return false;
	}

	@Override
	public void onClick(View view) {
		// Any other view goes to the base list. This path registers the empty device JSON with
		// StudyController before opening the editor, and the same JSON is also passed as
		// extra_json_query.
		if (view.getId() != R.id.not_found) {
			super.onClick(view);
			return;
		}
		// opens an empty custom remote to be filled with UART keys
		try {
			JSONObject object = new JSONObject();
			object.put("device_name", "");
			object.put("device_setname", "");
			object.put("protocol_type", StudyController.getInstance().protocolType);
			object.put("device_pinpai", "");
			object.put("device_icon", "");
			object.put("pinpai_index", "");
			object.put("record_id", "");
			object.put("protocol_index", "");
			// Apart from the protocol type, only the category, protocol, type and isStudy fields
			// carry values; names, ids, MACs and labels stay empty strings.
			object.put("device_protocol_category", 2);
			object.put("device_protocol", 0);
			object.put("bxk_label", "");
			object.put("home_id", "");
			object.put("isStudy", false);
			object.put("device_mac", "");
			object.put("iclick_bt_mac", "");
			object.put("device_type", "20");
			object.put("ykmessageStr", "'");
			StudyController.getInstance().setDeviceJson(object);
			Bundle bundle = new Bundle();
			bundle.putString("Intents:extra_json_query", object.toString());
			bundle.putString("Intents:extra_title", getActivity().getString(R.string.iclick_choose_xiaolei_list_fragment_title_05e0));
			bundle.putString("SuperiCLICKEditStudyCodeModeFragment:extra_PanelFragment_NAME",
					AddParamsUARTCustomRemoteSimplePanelFragment.class.getName());
			bundle.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
			FragmentHostActivity.start(getActivity(), bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected ApiResponse requestDeviceList() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("uid", account.uid);
		object.put("pwd", account.pwd);
		object.put("protocol_type", categoryObject.protocolType);
		DeviceControllerObject device = ICLickRemoteHelper.currentRemote;
		// Without a current remote, the query carries only the account and the protocol type.
		if (device != null) {
			object.put("iclick_mac", device.mac);
			object.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
			object.put("iCLICK_Type", ICLickRemoteHelper.parseRemoteInfo(ICLickRemoteHelper.currentRemote).model);
		}
		return GatewayRequestHelper.requestSync(false, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.uart.pinpai.get_v6", object));
	}
}
