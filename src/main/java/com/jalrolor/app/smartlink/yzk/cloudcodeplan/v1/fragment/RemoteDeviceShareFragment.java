package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment;

import app.address.DeviceBase;

import app.command.ControllerManager;
import app.command.GatewayRequestHelper;

import app.common.toast.SmartLinkApplication;

import app.core.MainHandler;

import app.device.command.DeviceControllerObject;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.FileUtil;
import app.util.Md5Util;
import app.util.RequestHelper;

import dialog.AlertDialogBuilder;

import account.AccountManager;
import account.AccountInfo;
import event.DeviceChangeEvent;
import qrcode.QRCodeEncoder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.SupportDownloadSingleTouchImageViewActivity;
import com.melritor.app.kit.ui.fragment.AbstractTaskProgressDialogFragment;
import com.melritor.app.kit.ui.fragment.PhotoTaskProgressDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKSupportCapturePhotoBDLocationFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDeviceShareFragment extends QADKSupportCapturePhotoBDLocationFragment implements View.OnClickListener {
	private View emptyView;
	private ImageView refreshButton;
	private CachedAspectRatioImageView shareImageView;
	private ImageView qrCodeView;
	/**
	 * Stays null when there is no SID argument or no device matches it. In that case no share code
	 * is requested and the placeholder ignores taps.
	 */
	private DeviceControllerObject device;
	private Dialog moreDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			long sid = bundle.getLong("Intents:extra_SID", -1);
			if (sid != -1) {
				// -1 is the sentinel for a missing SID.
				device = ControllerManager.getInstance().findSmartDeviceControllerObject(sid);
			}
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remote_device_share, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyView = view.findViewById(R.id.loading3);
		emptyView.setOnClickListener(this);
		refreshButton = (ImageView)view.findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(this);
		shareImageView = (CachedAspectRatioImageView) view.findViewById(R.id.device_icon);
		shareImageView.setOnClickListener(this);
		qrCodeView = (ImageView)view.findViewById(R.id.qr_code);
		
		// The placeholder shows and the image and refresh button are hidden until a device image
		// or a share response arrives.
		emptyView.setVisibility(View.VISIBLE);
		shareImageView.setVisibility(View.GONE);
		refreshButton.setVisibility(View.GONE);
		
		if (device != null) {
			if (!TextUtils.isEmpty(device.deviceImage)) {
				shareImageView.loadImage(device.deviceImage);
				shareImageView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			// Reached only with a known device, because requestShareCode reads device.id. The
			// first load does not force a new code.
			requestShareCode(false);
		}
	}
	
	private void requestShareCode(final boolean needRefresh) {
        try {
    		showProgressDialog("");
	        AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
	        JSONObject queryObject = new JSONObject();
	        // The account uid and pwd, the refresh flag and the device id are wrapped by
	        // buildRequestChecked under the share method name.
	        queryObject.put("uid", accountInfo.uid);
	        queryObject.put("pwd", accountInfo.pwd);
	        queryObject.put("refresh", needRefresh);
	        queryObject.put("sid", device.id);

			GatewayRequestHelper.requestAsync(false, 
					app.permission.GatewayRequestHelper.buildRequestChecked("app.cloudcode.device.share", queryObject, false),
					new RequestHelper.RequestCallback() {
					
					// Left empty; all handling happens in onComplete.
					@Override
					public void onResult(ApiResponse result) {
						
					}
					
					@Override
					public void onComplete(ApiResponse result) {
						dismissProgressDialog();
						if (result.isSuccess()) {
							showQrCode(result.body);
						} else {
							SmartLinkApplication.getInstance().showToast(getActivity(), result.message);
						}
						// Shown after every response, success or failure, so the user can retry or
						// ask for a new code.
						refreshButton.setVisibility(View.VISIBLE);
					}
				});
	           
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void showQrCode(String shareUrl) {
        int qrSizePx;
        // Converts 170dp to pixels, rounding by adding 0.5 before truncation. At density 1.5, 255
        // + 0.5 truncates to 255; at 3.0, 510.5 gives 510.
        qrSizePx = (int) (MainHandler.getInstance()
                .displayMetrics.density * 170.0f + 0.5f);
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder("yzk://remote/device/share/" + shareUrl);
        // Dims the current code to 125 of 255 while a new one is generated; full alpha is restored
        // when the bitmap is set.
        qrCodeView.setAlpha(125);
        qrCodeEncoder.setSize(qrSizePx, qrSizePx, 1);
        qrCodeEncoder.setOnQRCodeListener(new QRCodeEncoder.OnQRCodeListener() {
            @Override
            public void onQRCodeGenerated(final Bitmap bitmap) {
                // The encoder calls back after it finishes, which may be after the activity has
                // gone, so the result is dropped.
                if (getActivity() == null || getActivity().isFinishing()) {
                    DebugLog.debugPrint("RemoteDeviceShareFragment", "onQRGeneratorFinish Activity.isFinishing(), so we just return");
                    return;
                }
                if (bitmap != null) {
                	// The bitmap is applied in a Runnable posted to MainHandler rather than
                	// directly in the callback.
                	MainHandler.getInstance().post(new Runnable() {
						
						@Override
						public void run() {
							qrCodeView.setImageBitmap(bitmap);
			                qrCodeView.setAlpha(255);
						}
					});
                }
            }
        });
        qrCodeEncoder.start();
	}

	@Override
	protected void onPhotoResult(int imageSource) {
    	// Only source 1 is handled, and both choosePhoto calls in this class pass 1.
    	if (imageSource == 1) {
    		MyPhotoTaskProgressDialogFragment progressDialogFragment = new MyPhotoTaskProgressDialogFragment();
        	// Copies the arguments so the SID reaches runTask, and adds the photo source.
        	Bundle bundle = new Bundle(getArguments());
            bundle.putString("extra_image_source", getPhotoSource());
            progressDialogFragment.setResultListener(new AbstractTaskProgressDialogFragment.ResultListener() {
                @Override
            public void onResult(ApiResponse result) {
                    if (result.isSuccess()) {
                    	if (result.result != null) {
                    	// Replaces the held device with the server's copy, so the image loaded
                    	// below is the new URL.
                    	device = (DeviceControllerObject) result.result;
        				DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
        				deviceChangeEvent.eventId = R.id.model_update_device_controller;
        				deviceChangeEvent.data = device;
        				org.greenrobot.eventbus.EventBus.getDefault().post(deviceChangeEvent);
        				DebugLog.debugPrint("RemoteDeviceShareFragment", "updateAvatorAsync deviceChangeEvent 通知model_update_device_controller事件 " + device.getDisplayName());
                        shareImageView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        shareImageView.loadImage(device.deviceImage);
                    	}
                    } else {
                    	SmartLinkApplication.getInstance().showToast(getActivity(), result.message);
                    }
                    // Runs on both success and failure.
                    finishPhotoTask();
                }
            });
        progressDialogFragment.setArguments(bundle);
        progressDialogFragment.show2(getChildFragmentManager(), "RemoteDeviceShareFragment"
                    + ":PhotoTaskProgressDialogFragment");
		}
	}

	/**
	 * Public and static, as Android needs for fragments it may recreate from their arguments.
	 */
	public static class MyPhotoTaskProgressDialogFragment extends PhotoTaskProgressDialogFragment {
		@Override
		protected Object runTask() {
			Bundle args = getArguments();
			ApiResponse apiResponse = new ApiResponse();
			File file = getPhotoFile();
			try {
				AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
				JSONObject data = new JSONObject();
				data.put("uid", accountInfo.uid);
				data.put("pwd", accountInfo.pwd);
				// Read with no default, so a missing SID is sent as 0.
				data.put("sid", args.getLong("Intents:extra_SID"));
				// The photo file is sent Base64-encoded inside the JSON payload.
				data.put("image_data", FileUtil.encodeBase64(file));
				
				apiResponse = GatewayRequestHelper.requestSync(false, 
						app.permission.GatewayRequestHelper.buildRequestChecked("app.cloudcode.device.image.update",
								data, false));
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON build error is turned into code -1 with the exception message instead of
				// a thrown error.
				apiResponse.code = -1;
				apiResponse.message = MainHandler.getInstance().getExceptionMessage(e);
			}
			if (apiResponse.isSuccess()) {
				try {
				DeviceControllerObject device = DeviceBase.parse(DeviceControllerObject.class, apiResponse.body);
				// Updates the shared device list before the listener posts its change event.
				ControllerManager.getInstance().addOrUpdateSmartDevice(device);
				apiResponse.result = device;
				// After a successful upload, the photo file is renamed to the MD5 of the new image
				// URL, within the cache folder (where the image loader looks). A parse or rename failure is only logged, and the
				// response still reports success.
				String newImageName = Md5Util.md5(device.deviceImage);
				file.renameTo(new File(MainHandler.getInstance().getCacheDir(), newImageName));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			return apiResponse;
		}
	}

	@Override
	public void onClick(View v) {
		// A placeholder tap picks a photo, the refresh button forces a new code, and an image tap
		// opens the options menu.
		switch(v.getId()) {
		case R.id.loading3:
			if (device != null) {
    			choosePhoto(getContext(), 1);
    		}
			break;
		case R.id.refresh_button:
			requestShareCode(true);
		break;
		case R.id.device_icon:
			// The menu is built once and reused. Item 0 picks a new photo and item 1 previews the
			// current image full-screen.
			if (moreDialog == null) {
				moreDialog = new AlertDialogBuilder(getContext()).setItems(R.array.yzk_remote_device_share_items_002f, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case 0:
								choosePhoto(getContext(), 1);
								break;
							case 1:
								SupportDownloadSingleTouchImageViewActivity.startPreviewIntent(getActivity(), device.deviceImage, null, null, null);
								break;
						}
					}
				}).setNegativeButton(android.R.string.cancel).create();
			}
			moreDialog.show();
		break;
		}
	}
}
