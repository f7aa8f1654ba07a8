/*
 * Takes a picture from the camera preview, or an image picked from the gallery, and shows it
 * shrinking in a preview panel. It then sends the image to the gateway capture query to find
 * matching devices. A camera frame flows from onPreviewFrame, and a gallery pick from onPickResult
 * through imageUri into onResume; both end in queryImage. A non-empty device list is passed to
 * notifyDecoded with the bitmap. Otherwise the panels are hidden, autofocus restarts and the
 * message is toasted. autoFocusEnabled stops request_nofocus_preview_frame from asking for another
 * frame while one is still pending.
 */
package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment;

import com.jalrolor.app.smartlink.R;

import app.util.ApiResponse;
import util.HostInfoEvent;
import app.util.RequestHelper;

import app.permission.ExpiringValue;

import app.address.DeviceBase;

import app.command.GatewayRequestHelper;

import app.common.toast.SmartLinkApplication;

import model.CloudCodeItem;

import account.AccountInfo;

import account.AccountManager;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  拍照识别
 */
public class RemoterCaptureModeFragment extends CaptureModeFragment {
    /**
     * Both panels are made visible while a query runs, and queryImage's onComplete hides them
     * again.
     */
    protected View previewPanel, hintPanel;
    private ImageView previewImage;

    @Override
    protected void onPickResult(int requestCode, int resultCode, Intent data) {
        // 11001 matches the code passed to pickImageLegacy. The URI is only stored here and is
        // decoded later, in onResume.
        if (requestCode == 11001 && resultCode == Activity.RESULT_OK) {
            imageUri = data.getData();
        }
    }

    /**
     * Cleared by onResume once read, so each picked image is queried once.
     */
    protected Uri imageUri;

    @Override
    protected void onPreviewFrame(byte[] data, int width, int height) {
        super.onPreviewFrame(data, width, height);
        // Clearing the flag and the pending auto_focus and restart_preview messages halts the
        // focus loop while this frame is handled. A later tap on request_nofocus_preview_frame
        // sets the flag and asks for the next frame.
        autoFocusEnabled = false;
        handler.removeMessages(R.id.auto_focus);
        handler.removeMessages(R.id.restart_preview);
        // The NV21 frame is compressed to JPEG at quality 60 and decoded back, because YuvImage
        // only offers JPEG output and not a Bitmap.
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 60, baos);
        byte[] bytes = baos.toByteArray();
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(90); /*翻转90度*/
        int x = bmp.getWidth();
        int y = bmp.getHeight();
        // Rotates the whole image with the 90 degree matrix, so a 640x480 frame becomes 480x640.
        bmp = Bitmap.createBitmap(bmp, 0, 0, x, y, matrix, true);
        previewImage.setImageBitmap(bmp);
        previewPanel.setVisibility(View.VISIBLE);
        hintPanel.setVisibility(View.VISIBLE);
        // Shrinks the panel to 40 percent of its size over 400 ms while the query is pending.
        previewPanel.animate()
                .scaleX(0.4f)
                .scaleY(0.4f)
                .setDuration(400L)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

        queryImage(bmp, HostInfoEvent.encodeBitmap(bmp, 100));
    }

    /**
     * Sends the image to "app.cloudcode.capture.query". onResult stores the parsed devices in
     * result.result, which onComplete reads.
     */
    protected void queryImage(final Bitmap bmp, String imageData) {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccount();
            JSONObject request = new JSONObject();
            request.put("uid", accountInfo.uid);
            request.put("pwd", accountInfo.pwd);
            request.put("image_data", imageData);
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("app.cloudcode.capture.query", request, false),
                    new RequestHelper.RequestCallback() {

                        @Override
                        public void onResult(ApiResponse result) {
                            // A missing CloudCodeDevice array or a parse error sets code -1 and
                            // the exception's message, so onComplete toasts it instead of
                            // decoding.
                            if (result.isSuccess()) {
                                try {
                                    JSONArray devices = result.json.getJSONArray("CloudCodeDevice");
                                    result.result = ExpiringValue.of(DeviceBase.parseList(CloudCodeItem.class, devices));
                                } catch (Exception e) {
                                    result.code = -1;
                                    result.message = SmartLinkApplication.current().getMessage(e);
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onComplete(ApiResponse result) {
                            // Hides the panels and resets their scale to 1 for every outcome, so
                            // the next preview starts at full size.
                            previewPanel.setVisibility(View.GONE);
                            hintPanel.setVisibility(View.GONE);
                            previewPanel.setScaleX(1f);
                            previewPanel.setScaleY(1f);
                            if (result.isSuccess()) {
                                try {
                                    ExpiringValue resultData = (ExpiringValue) result.result;
                                    // A null or empty list counts as no match; the message becomes
                                    // No result found and control falls through to the focus
                                    // restart and toast.
                                    if (resultData != null && resultData.getList() != null && resultData.getList().size() > 0) {
                                        // On a match the response and bitmap go to notifyDecoded,
                                        // and the early return skips the focus restart.
                                        notifyDecoded(null, result, bmp);
                                        return;
                                    } else {
                                        result.message = "No result found";
                                    }
                                } catch (Exception e) {
                                    result.code = -1;
                                    result.message = SmartLinkApplication.current().getMessage(e);
                                    e.printStackTrace();
                                }
                            }
                            // Reached on a failed response, an empty list or a cast error, so the
                            // user can aim and try again.
                            requestAutoFocus2();
                            SmartLinkApplication.current().showToast(result.message);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // interceptClick takes priority; when it returns true, none of the branches below run.
        if (interceptClick(v)) {
        } else if (id == R.id.viewfinder_view) {
            requestAutoFocus2();
        } else if (id == R.id.close_preview) {
            previewImage.setVisibility(View.GONE);
        } else if (id == R.id.request_nofocus_preview_frame) {
            // The flag stays true until onPreviewFrame clears it, so repeated taps before a frame
            // arrives request only one frame.
            if (!autoFocusEnabled) {
                autoFocusEnabled = true;
                this.requestPreviewFrame();
            }
        } else if (id == R.id.select_image) {
            // The picked image comes back through onPickResult under the same code, 11001.
            pickImageLegacy(11001);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cloudcodeplan_v1_fragment_remoter_capture, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bitmap bmp = null;
        if (imageUri != null) {
            try {
                // try-with-resources closes the stream. A failed open, or an undecodable image,
                // leaves bmp null, and then nothing is queried.
                try (InputStream in = getContext().getContentResolver().openInputStream(imageUri)) {
                    bmp = BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared before the query, so a later resume does not send the same image again.
            imageUri = null;
            if (bmp != null) {
                previewImage.setImageBitmap(bmp);
                previewPanel.setVisibility(View.VISIBLE);
                hintPanel.setVisibility(View.VISIBLE);
                previewPanel.animate()
                        .scaleX(0.4f)
                        .scaleY(0.4f)
                        .setDuration(400L)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                queryImage(bmp, HostInfoEvent.encodeBitmap(bmp, 60));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onPreviewFrame, onResume and queryImage use these views without null checks, so the
        // layout must contain them.
        previewImage = (ImageView) view.findViewById(R.id.preview);
        previewPanel = view.findViewById(R.id.preview_panel);
        hintPanel = view.findViewById(R.id.hint_panel);
        // These buttons route their taps to onClick.
        view.findViewById(R.id.flashlight_button).setOnClickListener(this);
        view.findViewById(R.id.request_nofocus_preview_frame).setOnClickListener(this);
        view.findViewById(R.id.select_image).setOnClickListener(this);
    }
}
