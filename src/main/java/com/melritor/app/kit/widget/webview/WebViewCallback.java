package com.melritor.app.kit.widget.webview;

import android.graphics.Bitmap;
import android.webkit.JsResult;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/** Page events of a QADKWebView, passed on to its screen; each does nothing unless overridden. */
public interface WebViewCallback {
    default void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    default void onPageFinished(WebView view, String url) {
    }

    /** The page moved to another address inside the same view. */
    default void onPageNavigationChanged(WebView view, String url) {
    }

    default void onReceivedTitle(WebView view, String title) {
    }

    default void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    default void onProgressChanged(WebView view, int newProgress) {
    }

    /** True when the screen handled the address itself. */
    default boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /** A response to use instead of loading the address, or null. */
    default WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    default boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    default boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }
}
