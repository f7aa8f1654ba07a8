/*
 * Shows a help web page in the shared browser fragment, with the current display language added to
 * the URL as the lang parameter. The root view is visible only while the fragment's menu is
 * visible, and the web view's cache is cleared on destroy.
 */
package com.jalrolor.app.smartlink.iclick;

import app.util.DebugLog;

import app.permission.LanguageManager;

import android.os.Bundle;
import android.view.View;

import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;

public class iCLICKAppHelpFragment extends QADKBrowserFragment {
	
	@Override
	protected void readArguments() {
		super.readArguments();
		// This runs after super.readArguments(), so it replaces any URL read from the arguments.
		url = "https://www.smarthome.example/instroduce/helper.html?lang=" + LanguageManager.getInstance().getDisplayName();
	}

	@Override
	protected void bindViews(View rootView) {
		super.bindViews(rootView);
		// Visibility is also set here because setMenuVisibility can run before the view exists,
		// and then its null check skips the change.
		getView().setVisibility(isMenuVisible() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.clearCache(true);
		}

		super.onDestroy();
	}

	@Override
	public void setMenuVisibility(boolean menuVisibility) {
		super.setMenuVisibility(menuVisibility);
		DebugLog.debugPrint("iCLICKAppGoodPlayFragment", "setMenuVisibility " + menuVisibility);
		if (getView() != null) {
			getView().setVisibility(menuVisibility ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
