/*
 * Captures a photo of a remote control, either a single camera preview frame or a picked image,
 * and sends it for cloud-code matching. Tapping capture requests one preview frame; onPreviewFrame
 * converts and rotates it, shows it shrinking under a spinner and calls uploadImage. A picked
 * image arrives through onPickResult as a URI and is decoded and uploaded in the next onResume.
 * uploadImage posts the account, the image and the study selection to the gateway. onResult turns
 * the reply into a MatchResult, and onComplete then either hands it to notifyDecoded or restores
 * the preview, re-arms autofocus and shows a toast.
 */
package com.jalrolor.app.smartlink.iclick.themefavor.cloudcodeplan;

import app.util.ApiResponse;
import app.util.DebugLog;
import util.HostInfoEvent;
import app.util.RequestHelper;

import app.command.GatewayRequestHelper;


import app.common.toast.SmartLinkApplication;

import app.address.DeviceBase;

import account.AccountManager;

import account.AccountInfo;

import study.StudyController;

import iclick.remote.ICLickRemoteHelper;

import model.CloudCodeItem;
import cloudcode.CloudCodeDevice;
import model.ImageExtra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrolor.app.common.qrcode.CaptureModeFragment;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

/**
 * iCLICK智能遥控器增加品牌型号：提交图片做识别[CaptureModeFragment]
 *
 */
public class iCLICKRemoteImageCaptureModeFragment extends CaptureModeFragment {
    /**
     * URI from a successful pick result. onResume reads it and then clears it.
     */
    protected Uri imageUri;

    @Override
    protected void onPickResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11001 with RESULT_OK is accepted. Other results, including a cancel,
        // leave imageUri unchanged.
        if (requestCode == 11001 && resultCode == Activity.RESULT_OK) {
            imageUri = data.getData();
        }
    }

    @Override
    protected void onPreviewFrame(byte[] data, int width, int height) {
        super.onPreviewFrame(data, width, height);

        // Clearing this flag lets the next capture tap request a new frame, because onClick only
        // requests one while the flag is false. Pending timeout and retry messages are removed so
        // they don't fire while the frame is being uploaded.
        autoFocusEnabled = false;
        handler.removeMessages(R.id.iclick_msg_capture_timeout);
        handler.removeMessages(R.id.iclick_msg_capture_retry);
        //如果识码成功了，停掉取景，然后开始查码过程
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width,
                height, null);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 60, os);
        byte[] jData = os.toByteArray();
        Bitmap d = BitmapFactory.decodeByteArray(jData, 0, jData.length);
        //然后对d进行逆向旋转，因为在预览的时候是对画面做过旋转，所以实际的图片也是倒的
        Matrix matrix = new Matrix();
        // A 90° turn swaps the dimensions: a 1280×720 frame becomes a 720×1280 bitmap.
        matrix.postRotate(90);
        Bitmap rotatedImage = Bitmap.createBitmap(d, 0, 0, d.getWidth(), d.getHeight(),
                matrix, true);
        previewView.setImageBitmap(rotatedImage);
        scaleView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        // Shrinks the preview to 40% over 400 ms while the loading view shows. onComplete sets the
        // scale back to 1.
        scaleView.animate().scaleX(0.4f).scaleY(0.4f).setDuration(400)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
        // Camera frames are encoded with 100 as the second argument, while picked images use 60 in
        // onResume.
        String imageDataBase64 = HostInfoEvent.toBase64(rotatedImage, 100);
        uploadImage(rotatedImage, imageDataBase64);
    }

    /**
     * Builds the match request and sends it asynchronously. The payload always has uid, pwd,
     * image_data and image_extra (type code, brand and model from StudyController). The iCLICK
     * mac, template id and model are added only when a current remote is set. A JSONException
     * while building is printed and no request is sent.
     */
    protected void uploadImage(final Bitmap rotatedImage, String imageDataBase64) {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", accountInfo.uid);
            jsonObject.put("pwd", accountInfo.pwd);
            jsonObject.put("image_data", imageDataBase64);

            ImageExtra imageExtra = new ImageExtra();
            imageExtra.typeCode = StudyController.getInstance().typeCode;
            imageExtra.brandId = StudyController.getInstance().brandId;
            imageExtra.modelId = StudyController.getInstance().modelId;
            jsonObject.put("image_extra", imageExtra.toJsonString());
            if (ICLickRemoteHelper.currentRemote != null) {
                jsonObject.put("iclick_mac", ICLickRemoteHelper.currentRemote.mac);
                jsonObject.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
                jsonObject.put("iCLICK_Type", ICLickRemoteHelper.parseRemoteInfo(ICLickRemoteHelper.currentRemote).model);
            }
            // onResult fills apiResponse.result with a MatchResult, which onComplete then casts. A
            // parse failure in onResult turns the response into code -1 carrying the exception
            // message.
            GatewayRequestHelper.requestAsync(false,
                    app.permission.GatewayRequestHelper.buildRequestChecked("app.cloudcode.capture.query_v7", jsonObject, false),
                    new RequestHelper.RequestCallback() {
                        @Override
                        public void onComplete(ApiResponse apiResponse) {
                            // The loading views are hidden and the preview scale restored on every
                            // outcome.
                            scaleView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            //预览图片复原
                            scaleView.setScaleX(1f);
                            scaleView.setScaleY(1f);
                            if (apiResponse.isSuccess()) {
                                try {
                                    // Any failed cast lands in the catch below with code -1.
                                    iCLICKRemoteMatchResultFragment.MatchResult matchResult = (iCLICKRemoteMatchResultFragment.MatchResult) apiResponse.result;
                                    // True when either list has at least one item.
                                    if (matchResult.hasResults()) {
                                        // When there are results, the response and the image go to
                                        // notifyDecoded and the method returns without a toast.
                                        notifyDecoded(null, apiResponse, rotatedImage);
                                        return;
                                    } else {
                                        // A success with both lists empty keeps its code but sets
                                        // a "no match found" message for the toast below.
                                        apiResponse.message = "没有找到匹配";
                                    }
                                } catch (Exception e) {
                                    apiResponse.code = -1;
                                    apiResponse.message = SmartLinkApplication.current().getExceptionMessage(e);
                                    e.printStackTrace();
                                }
                            }
                            // Reached after a failure, an empty result or an exception: autofocus
                            // is re-armed and the response message is shown.
                            requestAutoFocus2();
                            SmartLinkApplication.current().showToast(apiResponse.message);
                        }

                        @Override
                        public void onResult(ApiResponse apiResponse) {
                            if (apiResponse.isSuccess()) {
                                try {
                                    iCLICKRemoteMatchResultFragment.MatchResult matchResult = new iCLICKRemoteMatchResultFragment.MatchResult();
                                    // Both ai_result.CloudCodeDevice and model_result must be
                                    // arrays. A missing key throws, and the catch marks the
                                    // response as failed.
                                    matchResult.aiResults = DeviceBase.parseList(CloudCodeItem.class, apiResponse.data.getJSONObject("ai_result").getJSONArray("CloudCodeDevice"));
                                    matchResult.modelResults = DeviceBase.parseList(CloudCodeDevice.class, apiResponse.data.getJSONArray("model_result"));
                                    DebugLog.debugPrint("iCLICKRemoteImageCaptureModeFragment", "doInBackground resultModelList size " + matchResult.modelResults.size());
                                    apiResponse.result = matchResult;
                                } catch (Exception e) {
                                    apiResponse.code = -1;
                                    apiResponse.message = SmartLinkApplication.current().getExceptionMessage(e);
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // interceptClick sees every click first, and a true result consumes it.
        if (interceptClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.button_back) {
            previewView.setVisibility(View.GONE);
        } else if (id == R.id.button_capture) {
            // This guard stops a second frame request while one is still pending; onPreviewFrame
            // clears the flag.
            if (!autoFocusEnabled) {
                autoFocusEnabled = true;
                requestPreviewFrame();
            }
        } else {
            // Other registered ids, such as the skip, QR code and gallery buttons, go to the
            // superclass handler.
            super.onClick(v);
        }
    }

    /**
     * These views are bound in onViewCreated and used by both upload paths and by onComplete.
     */
    private ImageView previewView;
    protected View scaleView, loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_remoter_mode_capture, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // imageUri is cleared after one read, so a picked image is uploaded once rather than on
        // every resume. An IOException or data that can't be decoded leaves bitmap null, and the
        // error dialog is shown instead.
        if (imageUri != null) {
            Bitmap bitmap = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(imageUri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageUri = null;
            if (bitmap != null) {
                previewView.setImageBitmap(bitmap);
                scaleView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                scaleView.animate().scaleX(0.4f).scaleY(0.4f).setDuration(400)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                String imageDataBase64 = HostInfoEvent.toBase64(bitmap, 60);
                uploadImage(bitmap, imageDataBase64);
            } else {
                showErrorDialog(getString(R.string.iclick_remote_image_capture_mode_error_0e6e));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View skipButton = view.findViewById(R.id.button_skip);
        skipButton.setOnClickListener(this);
        skipButton.setVisibility(View.GONE);
        // The skip button is shown only when StudyController reports that the user is logged in.
        if (StudyController.getInstance().isLoggedIn()) {
            skipButton.setVisibility(View.VISIBLE);
        }
        previewView = (ImageView) view.findViewById(R.id.testImage);
        scaleView = view.findViewById(R.id.progressLayout);
        loadingView = view.findViewById(R.id.progressBar);
        view.findViewById(R.id.button_go_qrcode).setOnClickListener(this);
        view.findViewById(R.id.button_capture).setOnClickListener(this);
        view.findViewById(R.id.button_gallery).setOnClickListener(this);
    }
}
