/*
 * Runs camera-preview and gallery-image barcode scanning on top of CaptureModeFragment.
 * onViewCreated sets up the status text, flashlight toggle and gallery button, then starts a
 * DecodeThread. Each preview frame is posted to that thread's handler, and a failed decode calls
 * requestPreviewFrame for another frame. A gallery pick stores its URI, and onResume decodes that
 * image once on the same thread, while isGalleryDecode keeps camera frames from being posted. A
 * successful decode is recorded in history, its points are marked, it is passed to notifyDecoded,
 * and then the decode thread is quit.
 */
package com.jalrolor.app.common.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import scanner.CommandResultEvent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import camera.CameraManager;
import camera.FlashlightController;

import app.util.DebugLog;

import com.jalrolor.app.common.qrcode.result.ResultHandler;
import com.jalrolor.library.scan.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ScanQrcodeCaptureModeFragment extends CaptureModeFragment {
    private HistoryManager historyManager;
    /**
     * Volatile because the UI thread replaces it while the decode thread's callbacks call
     * quitDecodeThread2, which may clear it; methods copy it to a local before use.
     */
    private volatile com.jalrolor.app.common.qrcode.DecodeThread decodeThread;
    private String characterSet;
    private boolean hasPendingScan;
    protected View statusView;
    protected View resultView;
    private View statusTextView;

    private Vector<BarcodeFormat> decodeFormats;

    protected ToggleButton flashlightToggle;
    protected Uri galleryImageUri;
    /**
     * Set while a gallery bitmap is queued or decoding; camera frames are not forwarded then, and
     * the failure callbacks reset it and show an error.
     */
    private boolean isGalleryDecode = false;


    @Override
    protected void onAutoFocus() {
        super.onAutoFocus();
        requestAutoFocus2();
    }

    @Override
    protected void startCameraPreview() {
        super.startCameraPreview();
        // Asks for the first frame once the preview runs; later frames are requested from the
        // decode callbacks.
        requestPreviewFrame();
    }

    @Override
    protected void onPickResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11001 with RESULT_OK is taken; the image is not decoded here but on
        // the next onResume.
        if (requestCode == 11001 && resultCode == Activity.RESULT_OK) {
            galleryImageUri = data.getData();
        }
    }

    @Override
    protected void onPreviewFrame(byte[] data, int width, int height) {
        super.onPreviewFrame(data, width, height);
        // Local copy, so a concurrent quit that nulls the field cannot cause a null dereference
        // between the check and the use.
        com.jalrolor.app.common.qrcode.DecodeThread thread = decodeThread;
        if (!isGalleryDecode && thread != null) {
            // Width and height travel in arg1 and arg2 and the bytes in obj, matching
            // DecodeThread's handler; getHandler may block briefly until that thread's looper is
            // ready.
            thread.getHandler().obtainMessage(R.id.decode, width, height, data).sendToTarget();
        }
    }

    @Override
    public void requestPreviewFrame() {
        super.requestPreviewFrame();
    }

    /**
     * Superimpose a line for 1D or dots for 2D to highlight the key features of the barcode.
     *
     * @param barcode   A bitmap of the captured image.
     * @param rawResult The decoded results which contains the points to draw.
     */
    protected void drawResultPoints(Bitmap barcode, Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            Canvas canvas = barcode.isMutable()? new Canvas(barcode) : new Canvas();
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.result_image_border));
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.STROKE);
            // Inset by 2 px so the 3 px stroke, which is centred on the edge, stays inside the
            // bitmap.
            Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
            canvas.drawRect(border, paint);

            paint.setColor(getResources().getColor(R.color.result_points));
            // Two points form a segment, such as the ends of a 1D code; any other count, such as
            // QR finder patterns, is drawn as 10 px dots.
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                canvas.drawLine(points[0].getX(), points[0].getY(), points[1].getX(), points[1].getY(), paint);
            } else {
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    canvas.drawPoint(point.getX(), point.getY(), paint);
                }
            }
        }
    }

    // Records the result in the history, marks the points and passes the result on.
    public boolean handleDecodeResult(Result rawResult, Bitmap barcode) {
        ResultHandler resultHandler =
                DeveloperSettings.createResultHandler(getActivity(), rawResult);
        // Only decodes that come with an image go into history and are marked; the result is
        // passed on either way.
        if (barcode != null) {
            historyManager.addHistoryItem(rawResult, resultHandler);
            drawResultPoints(barcode, rawResult);
        }
        notifyDecoded(rawResult, resultHandler.getDisplayText(), barcode);
        // Returning true makes onDecoded quit the decode thread instead of requesting another
        // frame.
        return true;
    }

    /**
     * Posts a quit message and, unless called on the decode thread itself (its callbacks do this),
     * waits up to 500 ms for it to end. The field is cleared only if it still refers to this
     * thread, so a newer thread started during the wait is kept.
     */
    public void quitDecodeThread2() {
        com.jalrolor.app.common.qrcode.DecodeThread thread = decodeThread;
        DebugLog.debugPrint("ScanQrcodeCaptureModeFragment", "quitDecodeThread() decodeThread=" + thread);
        if (thread != null) {
            Message.obtain(thread.getHandler(), R.id.quit).sendToTarget();
            // A thread joining itself cannot finish while it waits, so it would just sleep out the
            // whole timeout.
            if (thread != Thread.currentThread()) {
                try {
                    // Wait at most half a second
                    thread.join(500L);
                } catch (InterruptedException e) {
                    // continue
                }
            }
            if (decodeThread == thread) {
                decodeThread = null;
            }
        }
    }

    /**
     * Restarts decoding with the current viewfinder, for example after a result has quit the
     * thread.
     */
    public void startDecoding() {
        startDecodeThread2(getViewfinderView());
    }
    /**
     * Starts a new decode thread, quitting a running one first.
     */
    protected void startDecodeThread2(CommandResultEvent viewfinderView) {
        DebugLog.debugPrint("ScanQrcodeCaptureModeFragment", "startDecodeThread() viewfinderView=" + viewfinderView);
        if (decodeThread != null) {
            quitDecodeThread2();
        }
        // A null decodeFormats, as set in onCreate, makes DecodeThread fall back to its default
        // format list.
        decodeThread = new com.jalrolor.app.common.qrcode.DecodeThread(decodeFormats, characterSet,
                new ViewfinderResultPointCallback(viewfinderView));
        decodeThread.setCallback(new com.jalrolor.app.common.qrcode.DecodeThread.DecodeCallback() {
            @Override
            public void onBitmapDecodeFailed() {
                // Only a failed gallery image shows the unsupported-content error; the flag is
                // cleared first so a later failure does not show it again.
                if (isGalleryDecode) {
                    isGalleryDecode = false;
                    showErrorDialog(getString(R.string.unsupport_scan_qrcode_content));
                }
                // Camera scanning resumes in both cases by requesting a new preview frame.
                requestPreviewFrame();
            }

            @Override
            public void onFrameDecodeFailed() {
                requestPreviewFrame();
            }

            @Override
            public void onDecoded(Result result, Bitmap barcode) {
                // Runs on the decode thread; a null activity means the fragment is detached, so
                // the result is dropped.
                if (getActivity() != null) {
                    if (handleDecodeResult(result, barcode)) {
                        // The quit message lands on this same thread's queue, so the current
                        // message finishes before the loop stops.
                        quitDecodeThread2();
                    } else {
                        if (isGalleryDecode) {
                            isGalleryDecode = false;
                            showErrorDialog(getString(R.string.unsupport_scan_qrcode_content));
                        }
                        requestPreviewFrame();
                    }
                }
            }
        });
        decodeThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasPendingScan = false;
        historyManager = new HistoryManager(getActivity());
        historyManager.initialize();
        decodeFormats = null;
        // Passed on as the CHARACTER_SET hint for text decoded from codes.
        characterSet = "UTF8";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(com.jalrolor.library.scan.R.layout.scan_code_mode_capture, container, false);
        return contentView;
    }

    /**
     * 关闭界面的时候自动退出解码线程
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.debugPrint("ScanQrcodeCaptureModeFragment", "onDestroyView() quitDecodeThread");
        quitDecodeThread2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The URI is used once; if no decode thread exists it is discarded rather than kept for a
        // later resume.
        if (galleryImageUri != null) {
            Uri currentGalleryImageUri = galleryImageUri;
            galleryImageUri = null;
            if (decodeThread == null) {
                return;
            }
            DebugLog.debugPrint("ScanQrcodeCaptureModeFragment", "onResume decode galleryImageUri " + currentGalleryImageUri.toString());
            Bitmap galleryBitmap = null;
            InputStream galleryStream = null;
            try {
                galleryStream = getContext().getContentResolver().openInputStream(currentGalleryImageUri);
                galleryBitmap = BitmapFactory.decodeStream(galleryStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (galleryStream != null) {
                    try {
                        galleryStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            if (galleryBitmap != null) {
                isGalleryDecode = true;
                // Removes queued preview frames so the gallery image is decoded next; with
                // isGalleryDecode set, no new frames are posted.
                decodeThread.getHandler().removeMessages(R.id.decode);
                // arg1 and arg2 are 0 because a Bitmap payload carries its own size.
                decodeThread.getHandler().obtainMessage(R.id.decode, 0, 0, galleryBitmap).sendToTarget();
            }
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusTextView = view.findViewById(R.id.status_text_view);
        if (statusTextView != null) {
            statusTextView.setVisibility(View.GONE);
        }
        final CommandResultEvent viewfinderView = getViewfinderView();
        if (statusTextView != null && viewfinderView != null) {
            // Waits for the first layout so the framing rect is known, then unregisters itself so
            // it runs only once.
            viewfinderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewfinderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) statusTextView
                            .getLayoutParams();
                    Rect framingRect = CameraManager.getInstance().getFramingRect();
                    if (framingRect != null) {
                        // Places the text 8 dp below the framing rect; for example, a bottom of
                        // 900 px at density 3.0 gives a top margin of 924 px.
                        lp.topMargin = (int) (framingRect.bottom + 8 * getResources().getDisplayMetrics().density);
                        lp.gravity = Gravity.CENTER_HORIZONTAL;
                        statusTextView.setLayoutParams(lp);
                        statusTextView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (viewfinderView != null) {
            viewfinderView.drawViewfinder();
        }

        resultView = view.findViewById(R.id.result_view);
        statusView = view.findViewById(R.id.status_view);
        flashlightToggle = (ToggleButton) view.findViewById(R.id.status_view_flashlight);
        if (flashlightToggle != null) {
            flashlightToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        FlashlightController.turnOn();
                    } else {
                        FlashlightController.turnOff();
                    }
                }
            });
        }
        DebugLog.debugPrint("ScanQrcodeCaptureModeFragment", "onViewCreated() startDecodeThread");
        // Started here because the thread needs the viewfinder for result-point callbacks; any
        // earlier thread is quit first.
        startDecodeThread2(viewfinderView);
        View galleryButton = view.findViewById(R.id.button_gallery);
        if (galleryButton != null) {
            galleryButton.setOnClickListener(ScanQrcodeCaptureModeFragment.this);
        }
    }
}
