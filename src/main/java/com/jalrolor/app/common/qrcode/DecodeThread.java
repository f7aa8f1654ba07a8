/*
 * Decodes barcodes on a dedicated looper thread, so camera frames and gallery bitmaps are
 * processed off the caller's thread. The constructor sets one MultiFormatReader's hints. run()
 * then creates a Handler, releases a latch so getHandler() can return it, and loops on messages. A
 * decode message carries either a Bitmap, handled by decodeBitmap with a second binarizer as
 * fallback, or a preview byte array with width and height in arg1 and arg2, handled by
 * decodeFrame. Each attempt reports through DecodeCallback, and a quit message ends the loop.
 */
package com.jalrolor.app.common.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

import com.google.zxing.ReaderException;

import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import camera.CameraManager;
import app.camera.preview.CroppedLuminanceSource;
import app.camera.preview.GrayscaleLuminanceSource;

import app.util.DebugLog;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalrolor.library.scan.R;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 *
 */
public final class DecodeThread extends Thread{

	private Handler handler;
	/**
	 * Counted down once in run() after handler is assigned; getHandler() waits on it, and an
	 * interrupted wait returns whatever handler holds at that moment.
	 */
	private final CountDownLatch handlerLatch;
	private final MultiFormatReader reader;
	/**
	 * Receives every decode outcome; while it is null, outcomes are dropped without notice.
	 */
	private DecodeCallback callback;

  DecodeThread(Vector<BarcodeFormat> decodeFormats,
               String characterSet,
               ResultPointCallback resultPointCallback) {

    handlerLatch = new CountDownLatch(1);
      reader = new MultiFormatReader();
    Hashtable<DecodeHintType,Object> hints = new Hashtable<DecodeHintType,Object>(3);

    // Without given formats, decode all 1D, QR and Data Matrix formats.
    if (decodeFormats == null || decodeFormats.isEmpty()) {
      Vector<BarcodeFormat> decodeFormats1 = new Vector<BarcodeFormat>();
      decodeFormats1.addAll(BarcodeFormats.ONE_D_FORMATS);
      decodeFormats1.addAll(BarcodeFormats.QR_FORMATS);
      decodeFormats1.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
      decodeFormats = decodeFormats1;
    }
    // POSSIBLE_FORMATS restricts the reader to this list; with the defaults that is the nine 1D
    // formats plus QR and Data Matrix, eleven in all.
    hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }
    // TRY_HARDER makes ZXing spend more time searching each image, a cost this separate thread
    // absorbs.
    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    // Lets the reader report candidate points while it searches, for example to a viewfinder that
    // draws them.
    hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
      
    reader.setHints(hints);
  }

    /**
     * The camera manager crops the raw frame to a luminance source. A null source or a
     * ReaderException counts as failure and leads to onFrameDecodeFailed. A hit passes the result
     * together with a thumbnail bitmap of the cropped area.
     */
    private void decodeFrame(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        Result rawResult = null;
        CroppedLuminanceSource sourceData = CameraManager.getInstance().buildLuminanceSource(data, width, height);
        DebugLog.debugPrint("DecodeThread", "decode data.length=" + data.length + ", width=" + width + ", height=" + height + ",source=" + sourceData);
        if (sourceData != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(sourceData));
            try {
                rawResult = reader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // continue
            } finally {
                // Runs in finally so per-decode state is cleared even after a miss; the hints from
                // the constructor stay, because decodeWithState reuses them.
                reader.reset();
            }
        }
        DebugLog.debugPrint("DecodeThread", "DecodeThread decode rawResult=" + rawResult);
        if (rawResult != null) {
            long end = System.currentTimeMillis();
            String message = "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString();
            if (callback != null) {
                callback.onDecoded(rawResult, toBitmap(sourceData));
            }
        } else {
            if (callback != null) {
                callback.onFrameDecodeFailed();
            }
        }
    }

    /**
     * The thumbnail array is half the crop's width by half its height, and the stride equals the
     * width, so rows are packed back to back.
     */
    private static Bitmap toBitmap(CroppedLuminanceSource cls) {
        int[] pixels = cls.renderThumbnail();
        int width = cls.getHalfWidth();
        int height = cls.getHalfHeight();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * Gallery path: the bitmap's ARGB pixels feed a grayscale source that is first binarized with
     * HybridBinarizer. If that finds nothing, GlobalHistogramBinarizer is tried on the same
     * source. Any failure of the second try is swallowed, which leaves rawResult null and leads to
     * onBitmapDecodeFailed.
     */
    public void decodeBitmap(Bitmap bitmap) {
        long start = System.currentTimeMillis();
        Result rawResult = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel; for example, a 640x480 bitmap needs 307,200 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        GrayscaleLuminanceSource source = new GrayscaleLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            rawResult = reader.decodeWithState(binaryBitmap);
        } catch (ReaderException re) {
            re.printStackTrace();
            //使用另一种二值化算法重新尝试解码
            try {
                binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                rawResult = reader.decodeWithState(binaryBitmap);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } finally {
            reader.reset();
        }
        DebugLog.debugPrint("DecodeThread", "DecodeThread decode bitmap rawResult=" + rawResult);
        if (rawResult != null) {
            long end = System.currentTimeMillis();
            String message = "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString();
            if (callback != null) {
                callback.onDecoded(rawResult, bitmap);
            }
        } else {
            if (callback != null) {
                callback.onBitmapDecodeFailed();
            }
        }
    }

  /**
   * Blocks the caller until run() has created the handler, so calling it before start() waits
   * until the thread is running.
   */
  Handler getHandler() {
    try {
      handlerLatch.await();
    } catch (InterruptedException ie) {
      // continue
    }
    return handler;
  }

    public void setCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    @Override
  public void run() {
      // prepare() must come before the Handler is created so that the no-argument Handler binds to
      // this thread's looper.
      Looper.prepare();
      handler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
              if (msg.what == R.id.decode) {
                  Object obj = msg.obj;
                  if (obj instanceof Bitmap) {
                      decodeBitmap((Bitmap) obj);
                  } else {
                      // Any payload that is not a Bitmap is cast to byte[]; arg1 and arg2 carry
                      // the frame's width and height.
                      decodeFrame((byte[]) obj, msg.arg1, msg.arg2);
                  }
              } else if (msg.what == R.id.quit) {
                  // Makes Looper.loop() return, which ends run() and the thread; messages still in
                  // the queue are discarded.
                  Looper.myLooper().quit();
              }
          }
      };
      // Released only after handler is assigned, so waiting callers never get it before it is
      // ready.
      handlerLatch.countDown();
      Looper.loop();
  }

    /**
     * Every method is invoked on the decode thread, not on the UI thread.
     */
    public interface DecodeCallback {
        void onBitmapDecodeFailed();

        void onFrameDecodeFailed();

        void onDecoded(Result result, Bitmap bitmap);
    }
}
