package com.melritor.app.kit.widget.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** A page's file input asks for a file; the screen answers through the given callback. */
public interface WebViewFileChooserCallback {
    void onOpenFileChooser(ValueCallback<Uri> uploadMessage);

    void onOpenFileChooserAccept(ValueCallback<Uri> uploadMessage, String acceptType, String capture);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
