package base;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

/**
 * A notice that shows a web page (url) in a dialog under a title, closed by its OK button; with
 * cancelable false, back and outside taps do not close it.
 */
public class NoticeDialog {
    public String url = "";
    public String title = "";
    public boolean cancelable = true;

    public AlertDialog show(Context context) {
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(cancelable)
                .create();
        dialog.show();
        return dialog;
    }
}
