package com.melritor.app.kit.widget.webview;

import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Full-screen views (video) and new windows asked for by a QADKWebView's page. */
public interface WebCustomViewCallback {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onCustomViewHidden();

    default boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }
}
