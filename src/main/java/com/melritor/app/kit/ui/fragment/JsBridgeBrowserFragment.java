/*
 * Extends the browser fragment with a two-way JavaScript bridge. The page reaches this object as
 * JsBridgeNative to read and write values through pluggable getter and setter callbacks, and
 * native code calls a page function named by bridgeFunctionName. Requests for http resources whose
 * last path segment names a file under the www/static assets are answered from those assets.
 * finishWithResult closes the host activity with a result string.
 */
package com.melritor.app.kit.ui.fragment;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.melritor.app.kit.widget.webview.QADKWebView;

import java.io.IOException;

import org.json.JSONObject;

import app.util.DebugLog;

public class JsBridgeBrowserFragment extends QADKBrowserFragment {
	/**
	 * Global page function that callJsFunc2 invokes with the function name and the data as two
	 * string arguments.
	 */
	public String bridgeFunctionName =  "jsbridge";

	private String logTag2;
	
	@Override
	protected void configureWebView(QADKWebView webView) {
		super.configureWebView(webView);
		// Registers this fragment, so each @JavascriptInterface method below can be called from
		// page script under this name.
		webView.addJavascriptInterface(this, "JsBridgeNative");
	}
	public void callJsFunc2(final String funcName, final String data) {
		if (webView != null) {
			// Posted to the WebView's thread; webView is checked again when the task runs because
			// it may have been cleared in the meantime.
			webView.post(new Runnable() {
				@Override public void run() {
					if (webView != null) {  
						if (isWebViewActive()) {
							jsCalled = true;
							DebugLog.debug(logTag2,  "callJsFunc evaluateJavascript funcName="+funcName+", data=\n\n"+data+"");
							// JSONObject.quote turns both arguments into string literals, so
							// quotes or newlines in data cannot break the expression: funcName a
							// with data say "hi" becomes jsbridge("a","say \"hi\"").
							webView.evaluateJavascript(bridgeFunctionName+"("+JSONObject.quote(funcName)+","+JSONObject.quote(data)+")", null);
						} else {
							DebugLog.debug(logTag2, "callJsFunc() ignore, isPageFinished() false, funcName="+funcName);
						}
					}
				}
			});
		}
	}
	
	private DataGetter dataGetter = null;
	/**
	 * Returns "" when no getter is set, and passes "" to the getter as its default value.
	 */
	public String fetchData(String key) {
		if (dataGetter != null) {
			return dataGetter.fetch(key, "");
		} else {
			return "";
		}
	}

	private DataSetter dataSetter = null;
	/**
	 * Returns the setter's answer, or "fail" when no setter is set.
	 */
	public String storeData(String key, String data) {
		if (dataSetter != null) {
			return dataSetter.store(key, data);
		} else {
			return "fail";
		}
	}

	public static interface DataGetter {
		public String fetch(String key, String defValue);
	}

	public void setDataGetter(DataGetter dataGetter) {
		this.dataGetter = dataGetter;
	}
	
	public static interface DataSetter {
		public String store(String key, String value);
	}

	public void setDataSetter(DataSetter dataSetter) {
		this.dataSetter = dataSetter;
	}
	private boolean jsCalled = false;
	
	/**
	 * Page script calls bridge methods on a WebView background thread, so the getter and setter
	 * run off the main thread.
	 */
	@JavascriptInterface
	public String getData(String key) {
		return fetchData(key);
	}
	
	@JavascriptInterface
	public String getData(final String key, String paramsJSON) {
		return fetchData(key);
	}
	
	@JavascriptInterface
	public String setData(String key, String data) {
		return storeData(key, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logTag2 = getFragmentName() +":JsBridgeBrowserFragment";
	}
	
	private  String[] assetFileNames;

	public static class StringPair {
		public String key = "";
		public String value = "";
	}

	// Serves requested files from the local "www/static" assets when a file with the same name exists there.
	@Override
	public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String resourceUrl) {
		DebugLog.debug(logTag2, "shouldInterceptRequest resouceUrl= "+resourceUrl);
		if (resourceUrl.startsWith("http")) {
			int pos = resourceUrl.lastIndexOf("/");
			if (pos != -1) {
				String wwwFileName = resourceUrl.substring(pos+1);
				try {
					if (assetFileNames == null) {
						assetFileNames = getActivity().getAssets().list("www/static");
					} 
					for (String fileName : assetFileNames) {
						if (fileName.equals(wwwFileName)) {
							DebugLog.debug(logTag2, "shouldInterceptRequest find local wwwFileName="+wwwFileName+" by "+logTag2);
							// A matched file is streamed from assets with a JavaScript MIME type
							// and UTF-8 encoding.
							return new WebResourceResponse("application/x-javascript", "utf-8", getActivity().getAssets().open("www/static/"+fileName));
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		// Returning null lets the WebView load the resource as usual.
		return null;
	}

	/**
	 * Closes the page: the host activity finishes with RESULT_OK and the page's result text under
	 * "Intents:extra_result". Safe to call from the bridge's own thread.
	 */
	public void finishWithResult(final String result) {
		// The activity is captured now; when the fragment is detached the call does nothing.
		final android.app.Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					activity.setResult(android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("Intents:extra_result", result));
					activity.finish();
				}
			});
		}
	}
}
