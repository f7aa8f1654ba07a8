/*
 * An input dialog that adds a favourite channel for a set-top box remote. The view pre-fills the
 * name and key-index fields from remoteInfo. Confirm sends both fields only when neither is empty.
 * addChannel then shows a progress dialog and builds a JSON request from the account credentials
 * and remoteInfo's ids, and GatewayRequestHelper sends it asynchronously. onResult turns a
 * successful body into a ModeUtils, and onComplete passes that to the listener and closes the
 * dialog, or shows the server message on failure. remoteInfo must be set before the view is
 * created.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles;

import app.command.GatewayRequestHelper;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import account.AccountManager;

import account.AccountInfo;

import tvchannel.ModeUtils;

import dialog.DialogHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电视盒子添加收藏的频道
 * 
 */

public class IRStbChannelAddDialogFragment extends QADKInputDialogFragment {
	QADKProgressDialogFragment progressDialog;
	/**
	 * onViewCreated reads remoteInfo with no null check. addChannel takes the home, device and
	 * record ids from it.
	 */
	public ModeUtils remoteInfo;
	/**
	 * Optional: when it is null, a successful add just closes the dialog.
	 */
	protected OnChannelAddedListener listener;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_confirm:
				String channelName = inputView.getText().toString().trim();
				String keyIndexes = keyIndexesInput.getText().toString().trim();
				// If either field is blank after trimming, nothing is sent and the dialog stays
				// open.
				if (!TextUtils.isEmpty(channelName)&&!TextUtils.isEmpty(keyIndexes)) {
					addChannel(channelName, keyIndexes);
				}
				break;
			default:
				super.onClick(v);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_irstb_channel_update, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setDefaultText(remoteInfo.name);
		// The field is only looked up here, so onClick depends on the view already having been
		// created.
		keyIndexesInput = (EditText) view.findViewById(R.id.edittext_channel_keyindexes);
		keyIndexesInput.setText(remoteInfo.number);
	}

	private EditText keyIndexesInput;
	private void addChannel(String channelName, String keyIndexes) {
		// The progress dialog is built once and reused if the user confirms again after a failure.
		if (progressDialog == null) {
			progressDialog = new QADKProgressDialogFragment();
			progressDialog.setMessage2(getString(R.string.please_wait));
			progressDialog.setCancelable(false);
		}
		try {
			// It is shown before the request is built, so it is already visible if building the
			// JSON throws.
			progressDialog.show2(getChildFragmentManager(), "IRStbChannelAddDialogFragment:QADKProgressDialogFragment");
			AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
			JSONObject root = new JSONObject();
			root.put("method", "app.remote.channel.collections.add");
			JSONObject para = new JSONObject();
			// The credentials travel inside para next to the ids, under the method name set above.
			para.put("uid", accountInfo.uid);
			para.put("pwd", accountInfo.pwd);
			para.put("home_id", remoteInfo.homeId);
			para.put("device_id", remoteInfo.deviceId);
			para.put("name", channelName);
			para.put("record_id", remoteInfo.recordId);
			para.put("key_indexes", keyIndexes);
			root.put("para", para);
			DebugLog.debugPrint("IRStbChannelAddDialogFragment", "addChannel method " + root.optString("method"));
			GatewayRequestHelper.requestAsync(false, root, new RequestHelper.RequestCallback() {
				@Override
				public void onComplete(ApiResponse response) {
					// The progress flag is cleared before branching, so both outcomes release it.
					progressDialog.clearShownFlag();
					if (response.isSuccess()) {
						if (listener != null) {
							listener.onChannelAdded((ModeUtils) response.result);
						}
						// Only success closes this dialog. On failure it stays open with the typed
						// values so the user can retry.
						clearShownFlag();
					} else {
						DialogHelper.showMessage(getContext(), response.message);
					}
				}

				// 解析返回的频道记录
				@Override
				public void onResult(ApiResponse response) {
					if(response.isSuccess()){
						// Sets response.result, which onComplete casts to ModeUtils for the
						// listener.
						response.result = ModeUtils.fromBytes(response.body);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setListener(OnChannelAddedListener listener) {
		this.listener = listener;
	}

	public interface OnChannelAddedListener {
		public void onChannelAdded(ModeUtils modeUtils);
	}
}
