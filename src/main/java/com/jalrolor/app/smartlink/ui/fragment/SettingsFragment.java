/*
 * Runs the settings screen on top of AppSettingMenuFragment. bindViews attaches the inherited
 * click handling to the account header and to whichever optional rows the layout has;
 * handleMenuClick routes each row, and onAccountChanged redraws the header for a given or absent
 * account. Most rows require login, and home-bound rows also need a selected home from
 * HomeManagerFragment before another fragment opens through FragmentHostActivity. A nickname
 * change goes from an input dialog to resetUserName, then to an async gateway request whose
 * NameResetCallback calls onAccountChanged. An avatar change goes from onPhotoResult to an upload
 * progress dialog.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.ApiResponse;
import app.util.DebugLog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import account.Account;
import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.AbstractTaskProgressDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

import app.command.GatewayRequestHelper;

import app.common.toast.SmartLinkApplication;

import dialog.DialogHelper;


import org.json.JSONException;
import org.json.JSONObject;

import account.AccountInfo;

public class SettingsFragment extends AppSettingMenuFragment {
	
	protected TextView nameText;
	private CachedAspectRatioImageView avatarView;
	/**
	 * Taken from the avatar view's starting drawable in bindViews and passed as the second
	 * argument of every loadImage call.
	 */
	private Bitmap avatarBitmap;
	private LinearLayout loginInfoLayout;
	private View loginLayout ;
	
	@Override
	public void onAccountChanged(AccountInfo account) {
		// loginLayout is set in bindViews, so a call made before the views are bound is logged and
		// ignored.
		if(loginLayout == null) {
			DebugLog.debugPrint("SettingsFragment", "onAccountChanged loginLayout == nulll");
			return;
		}
		// A null account means the logged-out look: no info rows, no logout row, the
		// account_unknown text and no image URL.
		if(account == null) {
			if(loginInfoLayout != null) {
				loginInfoLayout.setVisibility(View.GONE);
			}
			logoutView.setVisibility(View.GONE);
			nameText.setText(R.string.account_unknown);
			avatarView.loadImage(null, avatarBitmap);
		} else {
			if(loginInfoLayout != null) {
				loginInfoLayout.setVisibility(View.VISIBLE);
			}
			logoutView.setVisibility(View.VISIBLE);
			nameText.setText(account.name);
			// The cache directory is chosen per uid, so avatars of different accounts are cached
			// apart.
			avatarView.setCachedDir(SmartLinkApplication.current().getCacheDir(account.uid, null));
			avatarView.loadImage(account.avatarUrl, avatarBitmap);
		}
	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		loginLayout = view.findViewById(R.id.loginLayout);
		loginLayout.setOnClickListener(this);
		loginInfoLayout = (LinearLayout)view.findViewById(R.id.loginInfoLayout);
		avatarView = (CachedAspectRatioImageView) view.findViewById(R.id.avatarView);
		nameText = (TextView) view.findViewById(R.id.nameText);
		View modifyNameLayout=view.findViewById(R.id.modifyNameLayout);
		// Each of these rows is optional in the layout, and only the rows found get the click
		// listener.
		if (modifyNameLayout != null) {
			modifyNameLayout.setOnClickListener(this);
		}
		View homeAdminResetLayout=view.findViewById(R.id.homeAdminResetLayout);
		if (homeAdminResetLayout != null) {
			homeAdminResetLayout.setOnClickListener(this);
		}
		View activeHomeDeviceController=view.findViewById(R.id.activeHomeDeviceController);
		if (activeHomeDeviceController != null) {
			activeHomeDeviceController.setOnClickListener(this);
		}
		View homeManagerLayout=view.findViewById(R.id.homeManagerLayout);
		if (homeManagerLayout != null) {
			homeManagerLayout.setOnClickListener(this);
		}
		View shareDeviceLayout=view.findViewById(R.id.shareDeviceLayout);
		if (shareDeviceLayout != null) {
			shareDeviceLayout.setOnClickListener(this);
		}
		View semaphoreDeviceLayout=view.findViewById(R.id.semaphoreDeviceLayout);
		if (semaphoreDeviceLayout != null) {
			semaphoreDeviceLayout.setOnClickListener(this);
		}
		
		View udpModifyLayout=view.findViewById(R.id.udpModifyLayout);
		if (udpModifyLayout != null) {
			udpModifyLayout.setOnClickListener(this);
		}
		
		View airDataDimension=view.findViewById(R.id.airDataDimension);
		if (airDataDimension != null) {
			airDataDimension.setOnClickListener(this);
		}
		
		
		// Read right after the view is found and before any loadImage, so this is the layout's own
		// drawable; avatarBitmap stays null if it is not a BitmapDrawable.
		Drawable drawable = avatarView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			avatarBitmap =  ((BitmapDrawable) drawable).getBitmap();
		}
		
		
	}
	
	private void resetUserName(Account currentAccount, String newName, boolean isHide) {
		// Empty or unchanged names stop here, before any dialog or request. Example: with the
		// current name "Li", confirming "Li" does nothing.
		if(TextUtils.isEmpty(newName)) {
			return;
		}
		if(currentAccount.name.equals(newName)) {
			return;
		}
		try {
			JSONObject requestInfo = new JSONObject();
			requestInfo.put("uid", currentAccount.uid);
			requestInfo.put("pwd", currentAccount.pwd);
			requestInfo.put("name", newName);
			// Dialog 10008 stays up until NameResetCallback.onComplete dismisses the same id.
			showDialog(10008);
			GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.user.name.reset", requestInfo), new NameResetCallback(this, newName));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Built once on the first modifyNameLayout tap, so its default text and the account captured
	 * by its listener come from that tap; later taps only show it again.
	 */
	QADKInputDialogFragment commandCodeInputDialog;
	@Override
	protected void handleMenuClick(int resId) {
		Account currentAccount = AccountManager.getInstance().getCurrentAccount();
		switch (resId) {
		case R.id.homeAdminResetLayout:
			if(!AccountManager.getInstance().isLoggedIn()) {
				//未登录拦截
				DialogHelper.showMessage(getContext(), getString(R.string.warn_login_first));
				return;
			}

			// If ensureHomeSelected returns false, nothing more happens here; otherwise
			// isHomeSelected decides between opening the screen and showing a warning.
			if(HomeManagerFragment.ensureHomeSelected(getContext(), true)) {
				//已经选定家庭界面拦截
				if(HomeManagerFragment.isHomeSelected()) {
					//已经选定家庭
					Bundle bundle = new Bundle();
					bundle.putInt("Intents:extra_type", R.id.model_home);
					SupportedSmartDeviceControllerChooseFragment.launch(getActivity(), getArguments());

				} else {
					DialogHelper.showMessage(getActivity(), getString(R.string.warn_home_need_select3));
				}
			}
			
			break;
		case R.id.shareDeviceLayout:
			//设备分享
			if(!AccountManager.getInstance().isLoggedIn()) {
				//未登录拦截
				DialogHelper.showMessage(getContext(), getString(R.string.warn_login_first));
				return;
			}

			if(HomeManagerFragment.ensureHomeSelected(getContext(), true)) {
				//已经选定家庭界面拦截
				if(HomeManagerFragment.isHomeSelected()) {
					//已经选定家庭
					Bundle bundle = new Bundle();
					// FragmentHostActivity reads the class to host, its title and a type from
					// these extras.
					bundle.putString("extra_className", ShareDevicesFragment.class.getName());
					bundle.putString("Intents:extra_title", getString(R.string.share_device_title));
					bundle.putInt("Intents:extra_type", R.id.model_share_home_devices);
					FragmentHostActivity.startFragment(getActivity(), bundle);
				} else {
					DialogHelper.showMessage(getActivity(), getString(R.string.warn_home_need_select));
				}
			}
			
			break;
		case R.id.modifyNameLayout:
			//用户昵称修改
			if(!AccountManager.getInstance().isLoggedIn()) {
				//未登录拦截
				DialogHelper.showMessage(getContext(), getString(R.string.warn_login_first));
				return;
			}
			
			if(commandCodeInputDialog == null) {
				commandCodeInputDialog = new QADKInputDialogFragment();
				commandCodeInputDialog.setCancelOptions(false, true);
				commandCodeInputDialog.setTitle(getString(R.string.command_code_settings));
				commandCodeInputDialog.setAllowEmpty(false);
				commandCodeInputDialog.setDefaultText(currentAccount.name);
				commandCodeInputDialog.setOnConfirmListener((newName, isHide) -> {
					resetUserName(currentAccount, newName, isHide);
				});
			}
			
			commandCodeInputDialog.show(getChildFragmentManager(), "SettingsFragment:commandCodeInputDialogFragment");
			
			break;
		case R.id.activeHomeDeviceController:
			//家庭管理员
			if(!AccountManager.getInstance().isLoggedIn()) {
				//未登录拦截
				DialogHelper.showMessage(getContext(), getString(R.string.warn_login_first));
				return;
			}
			
			if(HomeManagerFragment.ensureHomeSelected(getContext(), true)) {
				//已经选定家庭界面拦截
				if(HomeManagerFragment.isHomeSelected()) {
					//已经选定家庭
					Bundle bundle = new Bundle();
					bundle.putInt("Intents:extra_type", R.id.model_home);
					bundle.putString("extra_className", HomeOwnerChangeFragment.class.getName());
					bundle.putString("Intents:extra_title", getString(R.string.home_owner_change));
					FragmentHostActivity.startFragment(getActivity(), bundle);
					
				} else {
					DialogHelper.showMessage(getActivity(), getString(R.string.warn_home_need_select2));
				}
			}
			
			break;
		case R.id.homeManagerLayout:
			//家庭管理
			if(!AccountManager.getInstance().isLoggedIn()) {
				//未登录拦截
				DialogHelper.showMessage(getContext(), getString(R.string.warn_login_first));
				return;
			}
			// Declared at switch level, so the udpModifyLayout case below assigns to this same
			// variable without declaring it again; moving this declaration breaks that case.
			Bundle bundle = new Bundle();
			bundle.putString("extra_className", HomeManagerFragment.class.getName());
			bundle.putString("Intents:extra_title", getString(R.string.home_manager_title));
			FragmentHostActivity.startFragment(getActivity(), bundle);
			
			break;
		case R.id.udpModifyLayout:
			//设置UDP信息
			if(!AccountManager.getInstance().isLoggedIn()) {
				//未登录拦截
				DialogHelper.showMessage(getContext(), getString(R.string.warn_login_first));
				return;
			}
			if(HomeManagerFragment.ensureHomeSelected(getContext(), true)) {
				//已经选定家庭界面拦截
				if(HomeManagerFragment.isHomeSelected()) {
					//已经选定家庭
					bundle = new Bundle();
					bundle.putString("extra_className", WifiDeviceControllerUdpConfigFragment.class.getName());
					bundle.putString("Intents:extra_title", getString(R.string.device_controller_udp_infomation));
					FragmentHostActivity.startFragment(getActivity(), bundle);
					
				} else {
					DialogHelper.showMessage(getActivity(), getString(R.string.warn_home_need_select4));
				}
			}
			
			break;
			
		case R.id.loginLayout:
			//修改头像
			if(!AccountManager.getInstance().isLoggedIn()) {
				//未登录拦截
				DialogHelper.showMessage(getContext(), getString(R.string.warn_login_first));
				return;
			}
			choosePhoto(getActivity(), 2);
			break;

			
		default:
			super.handleMenuClick(resId);
			break;
		}
	}

	
	/** Drops the shown avatar so the next header refresh loads the new one. */
	private void reloadAvatar() {
		if (avatarView != null) {
			avatarView.setImageBitmap(null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.menu_settings);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the avatar image when the fragment is destroyed.
		if(avatarView != null) {
			avatarView.setImageBitmap(null);
		}
	}
	
	@Override
	protected void onLogoutFinished() {
		//登出账户成功回跳界面
		Activity activity = getActivity();
		// getActivity() must be non-null here: the login screen opens, then the current activity
		// finishes.
		LoginFragment.start(activity, getArguments());
		activity.finish();
	}
	@Override
	protected void onPhotoResult(int selectType) {
		Bundle data = new Bundle();
		String data_ = getPhotoSource();
		// Without a picked photo source nothing is uploaded.
		if(TextUtils.isEmpty(data_)) {
			return;
		}
		data.putString("extra_image_source", data_);
		// The upload dialog is asked for a 400 by 400 image.
		data.putInt("extra_image_width", 400);
		data.putInt("extra_image_height", 400);
		AccountPhotoTaskProgressDialogFragment fragment = AccountPhotoTaskProgressDialogFragment.newInstance(data);
		fragment.setResultListener(new AbstractTaskProgressDialogFragment.ResultListener() {
					@Override
					public void onResult(ApiResponse reponse) {
						if(reponse.isSuccess()) {
							// The shown image is cleared first, then the header is redrawn from
							// AccountManager's current account so loadImage can fetch the new
							// avatar.
							reloadAvatar();
							onAccountChanged(AccountManager.getInstance().getCurrentAccount());
							SmartLinkApplication.current().showToastInActivity(getActivity(), getString(R.string.toast_avatar_changed));
						} else {
							DialogHelper.showMessage(getActivity(), reponse.message);
						}
					}} );
		fragment.setCancelable(true);
		fragment.setMessage3(getString(R.string.msg_is_uploading));
		fragment.show(getChildFragmentManager(), getClass().getName());
	}
}
