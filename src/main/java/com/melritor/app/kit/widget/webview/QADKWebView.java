/*
 * Sets up a WebView with a transparent background, an app-prefixed user agent and its own
 * WebViewClient and WebChromeClient, and tracks the state of the current load. Page events flow
 * from those two clients into three optional callbacks: WebViewCallback for lifecycle, titles,
 * errors, URL overrides and local resources, WebViewFileChooserCallback for uploads, and
 * WebCustomViewCallback for custom views and new windows. onPageStarted clears pageFinished,
 * loadedUrl and errorOccurred, onPageFinished sets them, and loadUrl reads them to skip reloading
 * a page that already finished without error. Links with schemes other than http, https and file
 * are handed to other apps through intents.
 */
package com.melritor.app.kit.widget.webview;

import app.util.DebugLog;

import app.permission.WebViewConfigurator;


import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alnorix.core.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QADKWebView extends WebView {

	private static final String TAG = "QADKWebView";

	/**
	 * Static, so a single monitor guards the load flags of every instance, not just this one.
	 */
	protected static Object lock = new Object();

	public QADKWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs after super() returns, when the field initializers for webViewClient and
		// chromeClient have already run, so real client objects are installed.
		initWebView(this);
	}

	public QADKWebView(Context context) {
		this(context, null);
	}


	/**
	 * 初始化webview
	 */
	protected void initWebView(WebView webView) {
		WebViewConfigurator.applyDefaults(webView);
		// Alpha zero makes the view transparent, so the parent shows through until page content
		// paints.
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));

		// 更新UA标识
		String appUA = getContext().getString(R.string.app_userAgentString);
		if (!TextUtils.isEmpty(appUA)) {
			// The app string is prepended: "App" with a default "Mozilla/5.0 ..." becomes "App
			// Mozilla/5.0 ..."; an empty resource leaves the default untouched.
			String newUserAgent = appUA + " " + webView.getSettings().getUserAgentString();
			webView.getSettings().setUserAgentString(newUserAgent);
			DebugLog.debugPrint(TAG, "initWebView UserAgent=" + webView.getSettings().getUserAgentString());
		}

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		WebViewConfigurator.applyContextSettings(getContext(), webView);
	}

	/**
	 * 当页面被加载完成后调用
	 *
	 * @param view
	 * @param url
	 */
	public void onPageLoaded(WebView view, String url) {
	}

	/**
	 * 当前缩放比例
	 */
	protected float scale = 1.0f;

	/**
	 * 记录页面是否打开
	 */
	public boolean pageFinished = false;
	/**
	 * 记录网络请求故障
	 */
	public boolean errorOccurred = false;
	/**
	 * 记录页面的标题
	 */
	private String pageTitle = "";


	//======webkit相关=========

	/**
	 * @see WebChromeClient
	 **/
	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		@JavascriptInterface
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// A callback that returns true resolves the result itself; otherwise it is confirmed
			// here, so page scripts never block waiting for a user choice.
			if (webViewCallback != null && webViewCallback.onJsAlert(view, url, message, result)) {
				return true;
			}
			result.confirm();//点击确认，对话框消失
			return true;
		}

		@Override
		@JavascriptInterface
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			// As with alerts, a callback returning true gives the user's answer itself.
			if (webViewCallback != null && webViewCallback.onJsConfirm(view, url, message, result)) {
				return true;
			}
			result.confirm();//点击确认，对话框消失
			return true;
		}

		@Override
		public View getVideoLoadingProgressView() {
			FrameLayout loadingView = new FrameLayout(getContext());
			// -1 is MATCH_PARENT, so the empty frame fills the video area while a video loads.
			loadingView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
			return loadingView;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (webViewCallback != null) {
				webViewCallback.onProgressChanged(view, newProgress);
			}
			if (newProgress == 100) {
				// Cookies are flushed once the page reaches 100 percent; onPageStarted calls
				// resetSync at the start of each load.
				CookieSyncManager.getInstance().sync();
			}
		}

		/**
		 * 低于 Android 6.0 时根据标题判断错误页
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			DebugLog.logError(TAG, "onReceivedTitle " + title);
			// Only below Android 6.0 is the title used to detect error pages. For example, "Error
			// 500" has no "404", so errorCode becomes 500, while "Server Error" keeps 100. The
			// title is cleared, so loadUrl has none to replay.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
					(title.contains("404") || title.contains("500") || title.contains("Error"))) {
				pageTitle = "";
				synchronized (lock) {
					errorOccurred = true;
				}

				int errorCode = 100;
				if (title.contains("404")) {
					errorCode = 404;

				} else if (title.contains("500")) {
					errorCode = 500;
				}

				if (webViewCallback != null) {
					webViewCallback.onReceivedError(view, errorCode, title, view.getUrl());
				}

			} else {
				// Stored so that a skipped repeat load in loadUrl can replay the title.
				pageTitle = title;

				if (webViewCallback != null) {
					webViewCallback.onReceivedTitle(view, title);
				}
			}
		}


		@Override
		@JavascriptInterface
		@Deprecated
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			super.onConsoleMessage(message, lineNumber, sourceID);
			DebugLog.debugPrint(TAG, "sourceID=" + sourceID + ", lineNumber=" + lineNumber + ", message=" + message);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);

			if (customViewCallback != null) {
				customViewCallback.onShowCustomView(view, callback);
			}
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();

			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
			}
		}

		@JavascriptInterface
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			if (fileChooserCallback != null) {
				fileChooserCallback.onOpenFileChooser(uploadMsg);
			}
		}

		@JavascriptInterface
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (fileChooserCallback != null) {
				fileChooserCallback.onOpenFileChooserAccept(uploadMsg, acceptType, capture);
			}
		}

		@Override
		@JavascriptInterface
		// 文件上传
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			if (fileChooserCallback != null) {
				// With no callback, false is returned, so no chooser is shown and filePathCallback
				// is not used here.
				return fileChooserCallback.onShowFileChooser(webView, filePathCallback, fileChooserParams);
			}
			return false;
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			if (customViewCallback != null) {
				// With a customViewCallback, its answer decides whether a new window is created;
				// without one, the default WebChromeClient handling applies.
				return customViewCallback.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			}
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

	};


	/**
	 * @see WebViewClient
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The callback sees the URL first, then handleExternalUrl; only when both decline does
			// the WebView load it itself.
			if (webViewCallback != null && webViewCallback.shouldOverrideUrlLoading(view, url)) {
				return true;
			}

			if (handleExternalUrl(view, url)) {
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			DebugLog.debugPrint(TAG, "onPageStarted " + url);
			synchronized (lock) {
				// Cleared under the lock at the start of each navigation, so loadUrl never treats
				// a page that is still loading as finished.
				pageFinished = false;
				loadedUrl = null;
				errorOccurred = false;
			}

			CookieSyncManager.getInstance().resetSync();

			if (webViewCallback != null) {
				webViewCallback.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DebugLog.debugPrint(TAG, "onPageFinished " + url);
			synchronized (lock) {
				pageFinished = true;
				// The URL recorded here is the one loadUrl compares against to skip a repeat load.
				loadedUrl = url;
			}

			// The onPageLoaded hook, empty here for subclasses, runs before the external callback
			// is told.
			onPageLoaded(view, url);

			if (webViewCallback != null) {
				webViewCallback.onPageFinished(view, url);
			}

		}

		@Override
		public void onReceivedError(WebView view, int errCode, String desc, String url) {
			super.onReceivedError(view, errCode, desc, url);
			// -2, -6 and -8 are WebViewClient.ERROR_HOST_LOOKUP, ERROR_CONNECT and ERROR_TIMEOUT.
			// Only these are logged, but every error sets errorOccurred and reaches the callback.
			if (errCode == -2 || errCode == -6 || errCode == -8) {
				DebugLog.logError(TAG, "onReceivedError " + errCode);
			}

			synchronized (lock) {
				errorOccurred = true;
			}

			if (webViewCallback != null) {
				webViewCallback.onReceivedError(view, errCode, desc, view.getUrl());
			}
		}


		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			// The request form is reduced to its URL string, so both overloads share one check.
			return shouldInterceptRequest(view, url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// The suffix test runs on the full URL string, so "app.js" matches but "app.js?v=2"
			// does not and is fetched normally.
			if (url.endsWith(".js") || url.endsWith(".css") || url.endsWith(".png") || url.endsWith(".jpg")) {
				if (webViewCallback != null) {
					WebResourceResponse response = webViewCallback.shouldInterceptRequest(view, url);
					if (response != null) { //找到本地资源
						DebugLog.logMessage(TAG, "shouldInterceptRequest local find " + url);
						return response;
					}
				}
			}
			// The default WebViewClient returns null here, which lets the WebView load the
			// resource itself.
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
			DebugLog.debugPrint(TAG, "onScaleChanged oldScale=" + oldScale + ", newScale=" + newScale);

			scale = newScale;
		}


	};

	/**
	 * 自定义URL跳转的事件
	 *
	 * @param view WebView
	 * @param url  Url
	 * @return 返回true则url被处理,否则继续处理
	 */
	protected boolean handleExternalUrl(WebView view, String url) {
		DebugLog.debugPrint(TAG, "shouldOverrideUrlLoading " + url);
		Context context = getContext();
		Intent intent = null;
		// Among http and https links, only those ending in .apk leave the WebView, through a
		// new-task VIEW intent; if no app takes it, false lets the WebView try. All other web URLs
		// return false.
		if (url.startsWith("http:") || url.startsWith("https:")) {
			//如果是apk下载链接，则交给系统处理
			if (url.endsWith(".apk")) {
				try {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

					return true;

				} catch (ActivityNotFoundException ane) {
					ane.printStackTrace();
					return false;
				}

			} else {
				return false;
			}

		} else if (url.startsWith("file:")) {
			// file URLs always stay in the WebView.
			return false;
		} else {
			try {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// With component and selector cleared, the system picks any app that handles the
				// browsable link, for example a tel: or mailto: URL.
				intent.setComponent(null);
				intent.setSelector(null);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

				return true;

			} catch (ActivityNotFoundException ane) {
				ane.printStackTrace();
			}
		}
		// Reached only when no activity handles a non-web scheme; false hands the URL back to the
		// WebView.
		return false;
	}

	private WebViewCallback webViewCallback;
	private WebViewFileChooserCallback fileChooserCallback;
	private WebCustomViewCallback customViewCallback;
	/** The app's background page view (not shown to the user). */
	public boolean hidden;
	public String chromeVersion;
	public boolean overrideUrlEnabled = false;
	private String loadedUrl = null;

	public String getChromeVersion() {
		String ua = getSettings().getUserAgentString();
		// The result is cached even when empty, so the user agent is parsed once, and a failed
		// match keeps returning "" on later calls.
		if (chromeVersion == null) {
			chromeVersion = "";
			// 正则提取Chrome版本号
			String reg = ".*\\sChrome/(\\S+)\\s.*";
			Pattern p = Pattern.compile(reg);
			if (!TextUtils.isEmpty(ua)) {
				Matcher matcher = p.matcher(ua);
				if (matcher.find()) {
					chromeVersion = matcher.group(1);
				}
			}
		}

		DebugLog.debugPrint(TAG, "getChromeVersion() chromeVersion=" + chromeVersion + ", userAgentString=" + ua);
		return chromeVersion;
	}


	@Override
	public void loadUrl(String url) {
		// A repeat of the last URL that finished without error is not reloaded; the callback
		// instead gets onPageFinished again, plus the stored title if one exists.
		if (url != null && url.equals(loadedUrl) && pageFinished && !errorOccurred) {
			DebugLog.logMessage(TAG, "loadUrl url has loaded before, ignore, just notify onPageFinished " + url);
			if (webViewCallback != null) {
				webViewCallback.onPageFinished(this, url);
			}
			if (!TextUtils.isEmpty(pageTitle)) {
				if (webViewCallback != null) {
					webViewCallback.onReceivedTitle(this, pageTitle);
				}
			}
			return;
		}
		// Cleared so that a new load never replays the previous page's title.
		pageTitle = "";
		DebugLog.logMessage(TAG, "loadUrl url " + url);
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http://")
					|| url.startsWith("https://")
					|| url.startsWith("www.")
					|| url.startsWith("file:///android_asset")) {
				super.loadUrl(url);
			} else {
				// 其他内容按html文本加载
				loadDataWithBaseURL("about:blank", url, "text/html", "utf-8", null);
			}
		}
	}

	public void setWebCustomViewCallback(WebCustomViewCallback callback) {
		customViewCallback = callback;
	}

	/**
	 * Replaces any earlier callback; passing null stops forwarding, and the clients then use their
	 * built-in defaults.
	 */
	public void setWebViewCallback(WebViewCallback callback) {
		webViewCallback = callback;
	}

	public void setWebViewFileChooserCallback(WebViewFileChooserCallback callback) {
		fileChooserCallback = callback;
	}

}
