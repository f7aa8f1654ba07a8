/*
 * Base fragment for camera scan modes that drives the shared CameraManager through one Handler:
 * the camera sends auto-focus and preview-frame messages to it, and the handler passes them to
 * overridable hooks that subclasses fill in. Preview starts in onStart when the camera is ready,
 * and queued messages are dropped in onStop. Decode results go out through notifyDecoded to a
 * DecodeListener. Picking an image goes through GalleryPicker when one exists, or through a
 * GET_CONTENT intent otherwise, and both end in onPickResult. Clicks pass a ClickInterceptor
 * before the default viewfinder and gallery actions run.
 */
package com.jalrolor.app.common.qrcode;

import scanner.CommandResultEvent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import camera.CameraManager;
import com.jalrolor.library.scan.R;
import com.google.zxing.Result;
import dialog.AlertDialogBuilder;
import app.util.DebugLog;

public abstract class CaptureModeFragment extends Fragment implements View.OnClickListener {

    private ClickInterceptor clickInterceptor;

    private FocusController focusController;
    protected boolean autoFocusEnabled = false;
    protected boolean previewRunning = false;

    private GalleryPicker galleryPicker;
    /**
     * Set only on the intent path in pickImage, so onActivityResult forwards a result once, and
     * only when that path started it.
     */
    private boolean awaitingGalleryResult = false;

    private CommandResultEvent viewfinderView;

    /**
     * Receives the camera's auto-focus and preview-frame messages and also runs posted decode and
     * dialog work.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // Messages can still arrive after the fragment is detached; they are ignored then.
            if (!isAdded()) {
                return;
            }

            if (message.what == R.id.auto_focus) {
                // Clearing other queued messages of the same kind means each dispatch handles only
                // the current one, so a backlog of focus callbacks or stale frames is not
                // processed.
                removeMessages(R.id.auto_focus);
                onAutoFocus();
            } else if (message.what == R.id.preview_frame) {
                // The frame bytes come in obj, and arg1 and arg2 are handed on as width and
                // height.
                byte[] data = (byte[]) message.obj;
                removeMessages(R.id.preview_frame);
                onPreviewFrame(data, message.arg1, message.arg2);
            }
        }
    };

    protected void onAutoFocus() {
        // Overridden by subclasses
    }

    protected void onPreviewFrame(byte[] data, int width, int height) {
        // Overridden by subclasses
    }

    protected void onPickResult(int requestCode, int resultCode, Intent data) {
        // Overridden by subclasses
    }

    protected void startCameraPreview() {
        CameraManager.getInstance().startPreview();
        requestAutoFocus2();
    }

    /**
     * The listener runs later through the handler, not on the calling thread. If the fragment is
     * not added at call time, nothing is posted. A null listener is skipped when the post runs.
     */
    public void notifyDecoded(final Result result, final Object shutterSrc, final Bitmap sourceBitmap) {
        if (this.isAdded()) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (decodeListener != null) {
                        decodeListener.onDecoded(CaptureModeFragment.this, result, shutterSrc, sourceBitmap);
                    }
                }
            });
        }
    }

    protected GalleryPicker getGalleryPicker() {
        return galleryPicker;
    }

    protected CommandResultEvent getViewfinderView() {
        return viewfinderView;
    }

    public void requestAutoFocus2() {
        if (handler != null) {
            DebugLog.debugPrint("CaptureModeFragment", "requestAutoFocus() " + getClass().getSimpleName());
            // Dropping a queued auto-focus message before asking again keeps an old callback from
            // triggering onAutoFocus after the new request.
            handler.removeMessages(R.id.auto_focus);
            CameraManager.getInstance().requestAutoFocus(handler, R.id.auto_focus);
        }
    }

    public void requestPreviewFrame() {
        CameraManager.getInstance().requestPreviewFrame(handler, R.id.preview_frame);
    }

    public void pickImage(final int requestCode) {
        GalleryPicker syncPicker = getGalleryPicker();
        // GalleryPicker exists only when onCreate found it available. It reports a Uri, possibly
        // null, which deliverPickedUri turns into the same result shape the intent path gives.
        if (syncPicker != null) {
            syncPicker.pick(uri -> deliverPickedUri(requestCode, uri), null);
            return;
        }

        // Fallback: the system picker's answer comes back through onActivityResult.
        awaitingGalleryResult = true;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, requestCode);
    }

    @Deprecated
    public void pickImageLegacy(int requestCode) {
        pickImage(requestCode);
    }

    private void deliverPickedUri(int requestCode, Uri uri) {
        // A null Uri is reported as RESULT_CANCELED with no data; otherwise the Uri is wrapped in
        // an Intent with RESULT_OK.
        if (uri != null) {
            Intent result = new Intent();
            result.setData(uri);
            onPickResult(requestCode, Activity.RESULT_OK, result);
        } else {
            onPickResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    public interface DecodeListener {
        public void onDecoded(final CaptureModeFragment self, final Result result, final Object shutterSrc,
                              final Bitmap sourceBitmap);
    }

    private DecodeListener decodeListener;

    public void setDecodeListener(DecodeListener decodeListener) {
        this.decodeListener = decodeListener;
    }

    public interface ClickInterceptor {
        public boolean shouldIntercept(final View view, final CaptureModeFragment self);
    }

    public void setClickInterceptor(ClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    public boolean interceptClick(final View view) {
        // With no interceptor set, clicks are never intercepted.
        return clickInterceptor != null ? clickInterceptor.shouldIntercept(view, this) : false;
    }

    protected void showErrorDialog(final String msg) {
        // On the main thread the dialog is shown at once; from any other thread it is posted
        // through the handler.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            new AlertDialogBuilder(getActivity()).setMessage(msg).setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            handler.post(() -> showDialogOnUi(msg));
        }
    }

    private void showDialogOnUi(String msg) {
        new AlertDialogBuilder(getActivity()).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is forwarded while the flag is set. The flag is cleared first, so a
        // later unrelated result is not passed on.
        if (awaitingGalleryResult) {
            awaitingGalleryResult = false;
            onPickResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // An interceptor returning true suppresses both default actions.
        if (interceptClick(view)) {
            return;
        }
        final int id = view.getId();
        // Tapping the viewfinder asks for a new auto-focus.
        if (id == R.id.viewfinder_view) {
            requestAutoFocus2();
        } else if (id == R.id.button_gallery) {
            pickImage(11001);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        focusController = new FocusController(this);
        if (GalleryPicker.isAvailable(getActivity())) {
            galleryPicker = new GalleryPicker(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the camera is not ready yet, no preview or focus request is started here.
        if (CameraManager.getInstance().isCameraReady()) {
            DebugLog.debugPrint("CaptureModeFragment", "onStart() cameraReady() " + getClass().getSimpleName());
            startCameraPreview();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.debugPrint("CaptureModeFragment","onStop()" + getClass().getSimpleName());
        // Dropping pending messages stops focus and frame callbacks from reaching the hooks after
        // the fragment stops.
        handler.removeMessages(R.id.auto_focus);
        handler.removeMessages(R.id.preview_frame);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.debugPrint("CaptureModeFragment","onViewCreated()" + getClass().getSimpleName());
        this.viewfinderView = view.findViewById(R.id.viewfinder_view);
        // The layout may lack a viewfinder, which leaves the field null and makes
        // getViewfinderView return null.
        if (this.viewfinderView != null) {
            this.viewfinderView.setOnClickListener(this);
        }
    }

}
