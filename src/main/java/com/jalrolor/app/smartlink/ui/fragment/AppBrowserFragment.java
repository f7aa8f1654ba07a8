package com.jalrolor.app.smartlink.ui.fragment;

import app.util.DebugLog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;

/**
 * Browser fragment that opens a URL in a hosted fragment and appends " YZK" to the WebView user
 * agent once the parent has built the view.
 */
public class AppBrowserFragment extends QADKBrowserFragment {
	/**
	 * 打开网页
	 * @param activity
	 * @param url
	 * @param title
	 */
	public static void startFragmentForUrl(Context activity, String url, String title) { 
		DebugLog.debugPrint("AppBrowserFragment", "startFragment url " + url);
		Bundle arguments = QADKBrowserFragment.createDesktopArguments(url, title, false);
		// The "extra_className" key, which the settings menu also uses, points the host activity
		// at this subclass rather than the base browser.
		arguments.putString("extra_className", AppBrowserFragment.class.getName());
		FragmentHostActivity.startFragment(activity, arguments);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super so that webView is available. The existing agent string is kept and
		// only suffixed.
		String ua = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(ua + " YZK");
	}
}
