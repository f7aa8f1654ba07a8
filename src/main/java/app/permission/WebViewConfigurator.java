package app.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView settings (applyDefaults, applyContextSettings), and the open answer of a
 * page's file input: the page waits on uploadMessage (old WebViews) or filePathCallbacks until
 * sendResult or clearCallbacks answers it.
 */
public class WebViewConfigurator {
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> filePathCallbacks;
    public WebChromeClient.FileChooserParams fileChooserParams;

    /** Scripts, DOM storage, zoom controls hidden, pages fit the screen. */
    @SuppressLint("SetJavaScriptEnabled")
    public static void applyDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /** Settings that need the context: the app's cache folder for the page cache. */
    public static void applyContextSettings(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setTextZoom(100);
    }

    /**
     * Answers the waiting page with the picked file (data's uri). type: 1 camera, 2 file picker,
     * 3 gallery (all answer the same way). A cancelled or empty result answers "no file".
     */
    public void sendResult(int type, int resultCode, Intent data) {
        Uri uri = (resultCode == android.app.Activity.RESULT_OK && data != null) ? data.getData() : null;
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            filePathCallbacks = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
            uploadMessage = null;
        }
        fileChooserParams = null;
    }

    /** Tells a waiting page that no file was chosen. */
    public void clearCallbacks() {
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        fileChooserParams = null;
    }
}
