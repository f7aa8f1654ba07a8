/*
 * Launch screen that has the base class obtain network and Wi-Fi permissions and then routes the
 * user. A logged-out user goes to login; a logged-in account with neither type 1 nor type 5 goes
 * to the normal home through LaunchHomeHelper with the intent extras; all other accounts go to the
 * factory tools. Each branch finishes this activity so it is not left on the back stack.
 */
package com.jalrolor.app.smartlink.iclick;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import account.Account;
import account.AccountManager;

import app.launch.LaunchHomeHelper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.LoginFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.product.FactoryToolsFragment;
import com.melritor.app.kit.ui.activity.WelcomeActivity;

public class iCLICKWelcomeActivity extends WelcomeActivity {
	private String[] permissions = new String[]{
			Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_WIFI_STATE
	};


	@Override
	protected String[] getRequiredPermissions() {
		return permissions;
	}

	@Override
	protected void startNextPage() {
		if (!AccountManager.getInstance().isLoggedIn()) {
			LoginFragment.start(this, new Bundle());
			finish();
			return;
		}

		if (!Account.hasType(AccountManager.getInstance().getAccount(), 1) && !Account.hasType(AccountManager.getInstance().getAccount(), 5)) {
			LaunchHomeHelper.instance.navigate(this, getIntent().getExtras());
			finish();
			return;
		}


		/**
		 * 生产工具测试
		 */
		FactoryToolsFragment.start(getContext());
		finish();
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			final View content = findViewById(android.R.id.content);
			// On Android 12 and later, returning false cancels each draw of the content view while
			// the listener is registered, so the platform splash screen stays visible until the
			// next page takes over.
			content.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							return false; // 不绘制内容
						}
					}
			);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.iclick_welcome_layout;
	}
}
