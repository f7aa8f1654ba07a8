/*
 * Routes each decoded QR code to a handler, trying in turn a remote-share pattern, a backup
 * pattern, a super-room pattern and then a general device parse; the first match wins.
 * Remote-share and device codes open their screens at once. Backup and super-room codes start a
 * backend request behind the shared progress dialog, and the callback dismisses it. Returning true
 * from handleDecodeResult marks the code as handled even while that request is still running. When
 * a super-room lookup ends in a dialog, dismissing the dialog restarts decoding and asks for a new
 * preview frame.
 */
package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.command.BackupRestoreHelper;
import app.command.DeviceAddRouter;
import app.command.GatewayRequestHelper;
import app.command.SmartDeviceQrParser;

import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device.command.KeyValueItem;

import app.device.edit.ICLICKAddDeviceHelper;

import app.address.DeviceBase;

import app.common.toast.SmartLinkApplication;

import iclick.remote.ICLickRemoteHelper;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import account.AccountManager;
import account.AccountInfo;
import event.ScanCodeEvent;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.common.qrcode.ScanQrcodeCaptureModeFragment;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKAddDeviceStartGuildFragment;
import com.jalrolor.app.smartlink.ui.fragment.AddScanWifiDeviceControllerFragment;
import com.jalrolor.app.smartlink.ui.fragment.AppBrowserFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.DeviceShareCodeResultImageViewActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.SupportDownloadSingleTouchImageViewActivity;
import com.melritor.app.kit.ui.fragment.QADKSimpleProgressDialogFragment;

import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class MyScanQrcodeCaptureModeFragment extends ScanQrcodeCaptureModeFragment {
	/**
	 * Created lazily by getProgressDialog, shown by showProgress and closed by dismissProgress.
	 * The backup flow, the super-room flow and onDestroy all share this one instance.
	 */
	protected QADKSimpleProgressDialogFragment progressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_code_mode_capture, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.debugPrint("MyScanQrcodeCaptureModeFragment", "view.getMeasuredHeight() " + view.getMeasuredHeight() + ", padding "
                + view.getPaddingTop());
        View qrModeView = view.findViewById(R.id.qr_mode);
        qrModeView.setOnClickListener(this);
        view.findViewById(R.id.qr_icon_hint).setOnClickListener(this);
        // With no arguments the mode view keeps its layout visibility. The flag chooses INVISIBLE,
        // which hides the view but keeps its space, or VISIBLE.
        if (getArguments() != null) {
        	boolean showQrModeOnly = getArguments().getBoolean("EXTRA:SHOW_QR_MODE_ONLY", false);
        	if (showQrModeOnly) {
        		qrModeView.setVisibility(View.INVISIBLE);
        	} else {
        		qrModeView.setVisibility(View.VISIBLE);
        	}
        }
    }

    @Override
    public boolean handleDecodeResult(com.google.zxing.Result result, final Bitmap barcode) {
    	// Read with no default, so a missing key gives 0. The != -1 check below still forwards
    	// that 0.
    	int scanTaskFrom = getArguments().getInt("extra_scan_task_from");
        if (barcode != null) {
        	// Marks the detected points on the captured frame before the code is routed.
        	drawResultPoints(barcode, result);
        }
        // Checked first, so a code matching both this and a later pattern is treated as a remote
        // share. Group 1 is the id passed on.
        Matcher matcher = SmartDeviceQrParser.remoteSharePattern.matcher(result.getText());
    	if (matcher.find()) {
    		// The raw text is the key and the captured id is the value. The same item goes to
    		// notifyDecoded and to the result viewer.
    		KeyValueItem keyItem = new KeyValueItem();
    		keyItem.key = result.getText();
    		keyItem.value = matcher.group(1);
			notifyDecoded(result, keyItem, barcode);
    		
			Bundle args = new Bundle();
			if(scanTaskFrom != -1){
				args.putInt("extra_scan_task_from", scanTaskFrom);
			}
			int theme = R.style.AppKitTheme_Base_TransparentActionBar;
			args.putInt("Intents:extra_theme", theme);
			args.putString("Intents:extra_title", getString(R.string.yzk_my_scan_qrcode_capture_mode_title_0a74));
			String extraAction = getContext().getPackageName() + ".intent.action.DeviceShareCodeResultViewUrlImage";
			args.putString("Intents:extra_action", extraAction);
			// The item reaches the viewer activity through this static field, because the args
			// carry only the scan source, theme, title and action. It must be set before
			// startPreviewIntent is called.
			DeviceShareCodeResultImageViewActivity.pendingItem = keyItem;
			SupportDownloadSingleTouchImageViewActivity.startPreviewIntent(getContext(), null, args, null, null);

			return true; 
		}
    	matcher = SmartDeviceQrParser.backupPattern.matcher(result.getText());
    	if (matcher.find()) {
    		// Keeps the zxing result and the frame so the async callback can call notifyDecoded
    		// with them later.
    		final PendingScanResult pendingScanResult = new PendingScanResult(result, barcode);
    		pendingScanResult.key = result.getText();
    		pendingScanResult.value = matcher.group(1);
    		pendingScanResult.priority = 2;
    		prepareRecoveryDataFlow(pendingScanResult);
			// Returns before the backup query finishes; handleRecoveryResult calls notifyDecoded
			// when the response arrives.
			return true; 
    	}
    	
    	matcher = SmartDeviceQrParser.superRoomPattern.matcher((result.getText()));
    	if (matcher.find()) {
    		requestQRcode(result, barcode);
			return true;
    	}
    	// A null result means no branch matched, so the code is logged and false is returned.
    	final DeviceControllerObject device = SmartDeviceQrParser.parseQrcode(result.getText());

        if (device != null) {
			// In the smart-device search task, the parsed device goes to EventBus subscribers and
			// no screen is opened.
			if(scanTaskFrom == R.id.scan_task_search_for_smart_device){
				ScanCodeEvent scanCodeEvent = new ScanCodeEvent();
				scanCodeEvent.source = scanTaskFrom;
				scanCodeEvent.content = result.getText();
				scanCodeEvent.data = device;
				DebugLog.debugPrint("MyScanQrcodeCaptureModeFragment", "requestQRcode post ScanCodeEvent codeContent=" + scanCodeEvent.content);
				org.greenrobot.eventbus.EventBus.getDefault().post(scanCodeEvent);
				notifyDecoded(result, device, barcode);
				return true;
			} else {
				// Category -1 treats tag as a URL string and opens it in the in-app browser.
				// Category -2 shows a message and returns false, although notifyDecoded is still
				// called.
				if(device.protocolCategory == -1){
					AppBrowserFragment.startFragmentForUrl(getContext(), (String) device.tag, "");
					notifyDecoded(result, device, barcode);
					return true;
				} else if(device.protocolCategory == -2){
					DialogHelper.showMessage(getActivity(), getString(R.string.yzk_my_scan_qrcode_capture_mode_message_0a34));
					notifyDecoded(result, device, barcode);
					return false;
				} else {
					Bundle data = new Bundle();
					// Only String or JSONObject tags are forwarded as text under
					// extra_scan_params; any other tag leaves the key unset.
					if (device.tag instanceof String) {
						data.putString("extra_scan_params", (String)device.tag);
					} else if(device.tag instanceof JSONObject){
						data.putString("extra_scan_params", ((JSONObject) device.tag).toString());
					}
					// BrandRecord is tested before category 1, so a BrandRecord whose category is
					// 1 still goes to the add-device helper.
					if(device instanceof BrandRecord){
						ICLICKAddDeviceHelper.goToAddFragment(getActivity(), device, data);
					} else if(device.protocolCategory == 1){
						//直连设备，跳到输入WiFi密码页面
						data.putString("extra_className", AddScanWifiDeviceControllerFragment.class.getName());
						data.putString("Intents:extra_title", getString(R.string.title_scan_wifi_config));
						data.putString("Intents:extra_json_query", device.json);
						FragmentHostActivity.startFragmentHost(getActivity(), data);
					} else {
						DeviceAddRouter.routeToDeviceFragment(getActivity(), device, data);
					}
		        	notifyDecoded(result, device, barcode);
					return true;
				}
			}
        }
        DebugLog.debugPrint("MyScanQrcodeCaptureModeFragment", "handleDecode " + result.getText());
    	return false;
    }
    
	private void handleRecoveryResult(PendingScanResult pendingScanResult,
			ApiResponse apiResponse) {
		// Dismissed before the branch, so the dialog closes on both success and failure.
		dismissProgress();
		if (apiResponse.isSuccess()) {
			BackupRestoreHelper.restorePelriRoOrIclick(getActivity(), apiResponse);
		} else {
			SmartLinkApplication.getInstance().showToast(apiResponse.message);
		}
		// The pending result is itself the KeyValueItem passed on, so listeners receive the backup
		// text and id.
		notifyDecoded(pendingScanResult.scanResult, pendingScanResult, pendingScanResult.bitmap);
	}
	
	protected void dismissProgress() {
		// Acts only while the dialog fragment is attached, so calling this when no request is
		// running, as onDestroy may, does nothing.
		if ((progressDialog != null) && progressDialog.isAdded()) {
			progressDialog.dismissIfShown();
		}
	}
	
	protected void prepareRecoveryDataFlow(final PendingScanResult pendingScanResult) {
		DebugLog.debugPrint("MyScanQrcodeCaptureModeFragment", "prepareRecoveryDataFlow backupID="+pendingScanResult.value);
		showProgress("");
		// Queries by the id captured from the backup pattern; the callback hands the response to
		// handleRecoveryResult.
		BackupRestoreHelper.queryBackup(pendingScanResult.value, new ApiResponse.ApiCallback() {
			@Override
			public void onResponse(ApiResponse apiResponse) {
				handleRecoveryResult(pendingScanResult, apiResponse);
			}
		});
	}
		
	/**
	 * Extends KeyValueItem so notifyDecoded can take it like a plain item while it also carries
	 * the scan result and the frame.
	 */
	private class PendingScanResult extends KeyValueItem {
		private com.google.zxing.Result scanResult;
		private Bitmap bitmap;
		private PendingScanResult(com.google.zxing.Result scanFresult, Bitmap bitmap) {
			this.scanResult = scanFresult;
			this.bitmap = bitmap;
		}
	}
	protected void requestQRcode(final com.google.zxing.Result result, final Bitmap barcode) {
        DebugLog.debugPrint("MyScanQrcodeCaptureModeFragment", "requestQRcode " + result.getText());
		try {
			showProgress("");
			// The payload holds the account uid and pwd, the current remote's category as
			// template_id, and the raw scan text as data.
			AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
	        JSONObject queryObject = new JSONObject();
			queryObject.put("method", "app.scan.qrcode.query_v6");
			JSONObject data = new JSONObject();
			data.put("uid", accountInfo.uid);
			data.put("pwd", accountInfo.pwd);
			data.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
			data.put("data", result.getText());
			queryObject.put("para", data);
			DebugLog.debugPrint("MyScanQrcodeCaptureModeFragment", "requestQRcode " + "queryObject " + queryObject.optString("method"));
	        GatewayRequestHelper.requestAsync(true, queryObject, new RequestHelper.RequestCallback() {
				
				@Override
				public void onResult(ApiResponse apiResponse) {
					// Stores the parsed BrandRecord list, which onComplete reads. A parse error is
					// only printed, so the list check in onComplete fails and the no-match message
					// is shown.
					if (apiResponse.isSuccess()) {
				        try {
				            apiResponse.result = DeviceBase.parseList(BrandRecord.class, apiResponse.body);
				        } catch (Exception e) {
				        	e.printStackTrace();
				        }
					}
				}
				
				@Override
				public void onComplete(ApiResponse apiResponse) {
					dismissProgress();
					if (apiResponse.isSuccess()) {
						final Object object = apiResponse.result;
						if (object instanceof List && !((List<?>) object).isEmpty()) {
							// Unlike in handleDecodeResult, a missing key here reads as -1.
							final int scanTaskFrom = getArguments().getInt("extra_scan_task_from", -1);
							final List<BrandRecord> mList = (List<BrandRecord>) object;
							// One match is opened directly. Several matches let the user pick from
							// a list of device names.
							if (mList.size() == 1) {
									DeviceControllerObject device = mList.get(0);
									// The add guide opens unless the device has a ykMessage and
									// the scan came from the smart-device search task; only that
									// combination posts a ScanCodeEvent. Extras are sent only for
									// a positive task id.
									if(TextUtils.isEmpty(device.ykMessage) || scanTaskFrom != R.id.scan_task_search_for_smart_device) {
										Bundle extras = null;
										if(scanTaskFrom > 0){
											extras = new Bundle();
											extras.putInt("extra_scan_task_from", scanTaskFrom);
										}
											iCLICKAddDeviceStartGuildFragment.openGuild(getActivity(),
													"FROM_QRCODE",
													device, extras);

									} else {
										//带有yk_message类型的设备在此扫码任务中以ScanCodeEvent事件交给订阅方添加
										ScanCodeEvent scanCodeEvent = new ScanCodeEvent();
										scanCodeEvent.source = scanTaskFrom;
										scanCodeEvent.content = result.getText();
										scanCodeEvent.data = device;
										DebugLog.debugPrint("MyScanQrcodeCaptureModeFragment", "requestQRcode post ScanCodeEvent codeContent=" + scanCodeEvent.content);
										org.greenrobot.eventbus.EventBus.getDefault().post(scanCodeEvent);
									}

									notifyDecoded(result, device, barcode);
								return;
							}

							// Names are indexed the same way as mList, so the clicked position
							// selects the matching record.
							String[] items = new String[mList.size()];
							
							for (int i = 0; i < mList.size(); i++) {
								items[i] = mList.get(i).deviceName;
							}
							
							// The dialog cannot be cancelled from outside. Whenever it is
							// dismissed, decoding restarts and a new preview frame is requested,
							// so scanning resumes.
							new AlertDialogBuilder(getActivity())
							.setCancelable(false)
							.setTitle(R.string.title_choose_device)
							.setNegativeButton(getString(android.R.string.cancel))
							.setOnDismissListener(new AlertDialogBuilder.DialogListener(){
								 @Override
								public void onDismiss(DialogInterface dialog) {
									super.onDismiss(dialog);
									startDecoding();
									requestPreviewFrame();
								}})
							.setItems(items, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
										DeviceControllerObject device = mList.get(which);
										if(TextUtils.isEmpty(device.ykMessage) || scanTaskFrom != R.id.scan_task_search_for_smart_device){
										Bundle extras = null;
										if(scanTaskFrom > 0){
											extras = new Bundle();
											extras.putInt("extra_scan_task_from", scanTaskFrom);
										}
											iCLICKAddDeviceStartGuildFragment.openGuild(getActivity(),
													"FROM_QRCODE", device, extras);
										} else {
											//带有yk_message类型的设备在此扫码任务中以ScanCodeEvent事件交给订阅方添加
											ScanCodeEvent scanCodeEvent = new ScanCodeEvent();
											scanCodeEvent.source = scanTaskFrom;
											scanCodeEvent.content = result.getText();
											scanCodeEvent.data = device;
											DebugLog.debugPrint("MyScanQrcodeCaptureModeFragment", "requestQRcode post ScanCodeEvent codeContent=" + scanCodeEvent.content);
											org.greenrobot.eventbus.EventBus.getDefault().post(scanCodeEvent);
										}
										notifyDecoded(result, device, barcode);
								}
							}).show();
						} else {
							// The response was not a list or was an empty list (for example,
							// parsing failed or nothing matched), so a
							// message is shown; dismissing it restarts scanning.
							new AlertDialogBuilder(getContext())
							.setCancelable(false)
							.setOnDismissListener(new AlertDialogBuilder.DialogListener(){
								 @Override
								public void onDismiss(DialogInterface dialog) {
									super.onDismiss(dialog);
									startDecoding();
									requestPreviewFrame();
								}})
							.showMessage(getString(R.string.yzk_my_scan_qrcode_capture_mode_message_0a33), "");
						}
					} else {
						// A failed request shows the server message; dismissing it resumes
						// scanning the same way.
						new AlertDialogBuilder(getContext())
						.setCancelable(false)
						.setOnDismissListener(new AlertDialogBuilder.DialogListener(){
							 @Override
							public void onDismiss(DialogInterface dialog) {
								super.onDismiss(dialog);
								startDecoding();
								requestPreviewFrame();
							}})
						.showMessage(apiResponse.message, "");
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still showing when the fragment goes away.
		dismissProgress();
	}
	
	protected QADKSimpleProgressDialogFragment getProgressDialog() {
		// Built once and reused, so each show and dismiss acts on the same fragment.
		if (progressDialog == null) {
			progressDialog = new QADKSimpleProgressDialogFragment();
			progressDialog.setCancelable(false);
		}
		return progressDialog;
	}

    protected void showProgress(String hint) {
    	// A null or empty hint is replaced by the standard wait text.
    	if (TextUtils.isEmpty(hint)) {
    		hint = getString(R.string.msg_progressdialog_wait);
    	}
		getProgressDialog().setCancelable(false);
		getProgressDialog().setMessage3(hint);
    	// Shown under a fixed tag in the child fragment manager.
    	getProgressDialog().show2(getChildFragmentManager(), "MyScanQrcodeCaptureModeFragment"
        		+ ":QADKProgressDialogFragment");
    }
}
