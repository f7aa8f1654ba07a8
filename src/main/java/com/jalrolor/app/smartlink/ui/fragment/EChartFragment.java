/*
 * Web page screen built on JsBridgeBrowserFragment. It draws the page over a transparent WebView
 * background, copies each received page title into its own toolbar label, and turns off the
 * options menu.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.JsBridgeBrowserFragment;
import com.melritor.app.kit.widget.webview.QADKWebView;

public class EChartFragment extends JsBridgeBrowserFragment {
    protected TextView titleView;
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Looked up after super.bindViews so the base views are bound first. findViewById gives
        // null if the layout has no such id, hence the null check in onReceivedTitle.
        titleView = (TextView) view.findViewById(R.id.toolbar_title);
        ActionMenuView menuView = this.menuView;
        if (menuView != null) {
            menuView.setPopupTheme(R.style.ThemeOverlay_AppCompat_Dark);
        }
    }

    @Override
    protected void configureWebView(QADKWebView webView) {
        super.configureWebView(webView);
        // "#00000000" is fully transparent ARGB, so whatever lies behind the WebView shows
        // through.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //控制是否展示菜单Menu
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_echart_layout, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The reload item reloads while bypassing the cache; any other item goes to the base
        // class.
        if (item.getItemId() == R.id.echart_reload){
            reloadWithoutCache();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
}
