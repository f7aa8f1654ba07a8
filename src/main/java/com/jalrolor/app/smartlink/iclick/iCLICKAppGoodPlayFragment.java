/*
 * A browser fragment that loads a fixed recommendation page with the display language as lang and
 * hides its finish button. It keeps its view visible only while its menu visibility is true, and
 * clears the WebView cache when destroyed.
 */
package com.jalrolor.app.smartlink.iclick;

import app.util.DebugLog;

import app.permission.LanguageManager;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;

public class iCLICKAppGoodPlayFragment extends QADKBrowserFragment {
    @Override
    protected void readArguments() {
        url = "https://www.vendor.example/fun/recommend.html?lang=" + LanguageManager.getInstance().getDisplayName();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        ImageView button = this.finishButton;
        if (button != null) {
            button.setVisibility(View.GONE);
            // finishButton is nulled after it is hidden, so any later null check in this class
            // hierarchy treats the button as absent.
            finishButton = null;
        }
        // Applies the current menu visibility once views exist, because setMenuVisibility may run
        // before the view is created and then skips the update.
        getView().setVisibility(isMenuVisible() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        WebView view = this.webView;
        if (view != null) {
            // clearCache(true) clears disk cache files as well as the in-memory cache, before the
            // base class tears down.
            view.clearCache(true);
        }
        super.onDestroy();
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        DebugLog.debugPrint("iCLICKAppGoodPlayFragment", "setMenuVisibility " + menuVisible);

        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
