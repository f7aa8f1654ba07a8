/*
 * Base settings screen; subclasses complete it by implementing onLogoutFinished. onCreate
 * registers an account listener and loads the default preferences, which bindViews reads when it
 * wires whichever menu rows the layout contains. Clear cache, logout and data backup each open a
 * confirm dialog, and OK starts background work under progress dialog 10008. The vibrate row flips
 * and saves a preference. Every other id passes an optional login check and goes to
 * handleMenuClick. onDestroy removes the listener and cancels pending tasks.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.FileSizeFormatter;
import app.util.TaskRunner;
import app.util.ApiResponse;
import app.util.BaseAsyncTask;
import app.util.TaskCanceller;

import dialog.DialogHelper;
import dialog.AlertDialogBuilder;

import account.AccountManager;

import event.LoginOutEvent;
import org.greenrobot.eventbus.EventBus;

import app.common.toast.FavorConfigImpl;
import app.common.toast.SmartLinkApplication;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKAppAboutFragment;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKSupportCapturePhotoBDLocationFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import account.AccountInfo;
import account.AccountManager.AccountListener;

/**
 * 显示软件设置的界面
 */
public abstract class AppSettingMenuFragment extends QADKSupportCapturePhotoBDLocationFragment implements View.OnClickListener, AccountListener {
	private int dialogState = 0;
	/**
	 * Loaded in onCreate and read by bindViews, so views must not be bound before onCreate has
	 * run.
	 */
	private SharedPreferences preferences;
	protected View aboutView;
	protected View logoutView;
	public View hiddenView;
	private LinearLayout clearCacheView;
	/**
	 * Kept so that a repeat click or onDestroy can cancel a task that is still running.
	 */
	private ClearCacheTask clearCacheTask;
	private LogoutTask logoutTask;
	private SwitchCompat vibrateSwitch;

	/**
	 * Each row lookup is null-checked, so a subclass layout may leave out any row. Only rows that
	 * are present get this fragment as their click listener.
	 */
	protected void bindViews(View view) {
		View sw = view.findViewById(R.id.vibrate_menu);
		if (sw != null) sw.setOnClickListener(this);
		View export = view.findViewById(R.id.data_backup);
		if (export != null) {
			export.setOnClickListener(this);
			// The backup row gets a listener but is hidden, so its export path runs only if the
			// row is made visible again.
			export.setVisibility(View.GONE);
		}
		View develop = view.findViewById(R.id.developer_setting);
		if (develop != null) develop.setOnClickListener(this);
		View option = view.findViewById(R.id.option_setting);
		if (option!= null) option.setOnClickListener(this);
		vibrateSwitch = (SwitchCompat)view.findViewById(R.id.vibrate_switch);
		if (vibrateSwitch != null) {
			// The switch defaults to on when the key has never been saved.
			vibrateSwitch.setChecked(preferences.getBoolean("key_vibrate_enable", true));
		}
		aboutView = view.findViewById(R.id.info_says);
		if (aboutView != null) aboutView.setOnClickListener(this);
		clearCacheView = (LinearLayout) view.findViewById(R.id.clear_cache);
		if (clearCacheView != null) clearCacheView.setOnClickListener(this);
		logoutView = view.findViewById(R.id.logout);
		if (logoutView != null) logoutView.setOnClickListener(this);
		hiddenView = view.findViewById(R.id.hidden_view);
		if (hiddenView != null) hiddenView.setVisibility(View.GONE);
		View web = view.findViewById(R.id.refer_us);
		if (web != null) web.setOnClickListener(this);
		View info = view.findViewById(R.id.about);
		if (info != null) info.setOnClickListener(this);
	}
	
	protected abstract void onLogoutFinished();


	protected void showInfoDialog() {
		AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
		builder.showMessage(getString(R.string.setting_info_says), null);
	}

	/**
	 * Ids not matched here are ignored. This runs only from onClick's default branch, after the
	 * login check.
	 */
	protected void handleMenuClick(int viewId) {
		if (viewId == R.id.developer_setting ) {//开发者设置
			Bundle intentData = new Bundle();
			intentData.putString("extra_className", DevelopModeFragment.class.getName());
			intentData.putString("Intents:extra_title", getString(R.string.action_develop_mode));
			FragmentHostActivity.startFragment(getActivity(), intentData);
		} else if (viewId == R.id.info_says) {
			QADKAppAboutFragment.start(getActivity(), null);
		} else if (viewId == R.id.refer_us) {
			Bundle intentData = QADKBrowserFragment.createDesktopArguments(getString(R.string.qadk_issue_url), "", false);
			FragmentHostActivity.startFragment(getContext(), intentData);
		} else if (viewId == R.id.about) {//关于
			showInfoDialog();
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.clear_cache:
				new AlertDialogBuilder(getActivity()).setMessage(R.string.clear_cache_message).setPositiveButton(android.R.string.ok).setNegativeButton(android.R.string.cancel)
						.setListener(new AlertDialogBuilder.DialogListener() {
							@Override
							public void onConfirm(DialogInterface dialog) {
								super.onConfirm(dialog);
								clearCache();
							}
						}).show();
				break;
			case R.id.logout://退出登录
				new AlertDialogBuilder(getActivity()).setMessage(R.string.logout_message).setPositiveButton(android.R.string.ok).setNegativeButton(android.R.string.cancel)
						.setListener(new AlertDialogBuilder.DialogListener() {
							@Override
							public void onConfirm(DialogInterface dialog) {
							super.onConfirm(dialog);
							logout();
						}}).show();
				break;
			case R.id.data_backup://导出数据库
				new AlertDialogBuilder(getActivity()).setMessage(R.string.data_backup_message).setPositiveButton(android.R.string.ok).setNegativeButton(android.R.string.cancel)
						.setListener(new AlertDialogBuilder.DialogListener() {
							@Override
							public void onConfirm(DialogInterface dialog) {
								super.onConfirm(dialog);
								exportDatabase(AccountManager.DATABASE_NAME);
							}
						}).show();
				break;
			case R.id.vibrate_menu://保存震动开关还是关闭
				// The row click drives the switch. For example, a checked switch gives on = false,
				// unchecks it and saves false; commit writes synchronously.
				boolean on = !vibrateSwitch.isChecked();
				vibrateSwitch.setChecked(on);
				preferences.edit().putBoolean("key_vibrate_enable", on).commit();
				break;
			default:
				// Because the base isLoginRequired returns false, every default click reaches
				// handleMenuClick unless a subclass overrides it.
				if (isLoginRequired() && !AccountManager.getInstance().isLoggedIn()) {
					DialogHelper.showMessage(getContext(), getString(R.string.warn_login_first));
					break;
				}
				handleMenuClick(viewId);
				break;
		}
		
	}

	/** Whether the menu's other entries want a signed-in account (a click while signed out asks to log in first). */
	protected boolean isLoginRequired() {
		return false;
	}

	/**
	 * Copies the named database file to "export_" plus the name in the storage directory "db", off
	 * the main thread. A missing source file gives code -1 with the error text. Otherwise the code
	 * is 1, with a message saying success or failure plus the target path. onPrepare shows dialog
	 * 10008, and onResult dismisses it and shows the message.
	 */
	protected void exportDatabase(final String databaseName) {
		TaskRunner.run(new TaskRunner.TaskCallback() {
			@Override
			public Object runInBackground() {
				File exportFile = SmartLinkApplication.current().getStorageFile("db", "export_" + databaseName);
				StringBuilder message = new StringBuilder();
				ApiResponse apiResponse = new ApiResponse();
				try {
					boolean exportsuccess = FileSizeFormatter.copyToFile(new FileInputStream(getActivity().getDatabasePath(databaseName)), exportFile);
					if (exportsuccess) {
						message.append("\n");
						message.append("数据库生成成功，保存在");
						message.append(exportFile.getAbsolutePath());
					} else {
						message.append("\n");
						message.append("数据库生成失败");
						message.append(exportFile.getAbsolutePath());
					}
					apiResponse.code = 1;
					apiResponse.message = message.toString();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					apiResponse.code = -1;
					apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
				}
				return apiResponse;
			}

			@Override
			public void onResult(Object result) {
				dismissDialog(10008);
				ApiResponse apiResponse = (ApiResponse) result;
				app.util.DebugLog.debugPrint("AppSettingMenuFragment", String.valueOf(apiResponse));
				DialogHelper.showMessage(getActivity(), apiResponse.message);
				
			}

			@Override
			public void onRequestStart() {}

			@Override
			public void onPrepare() {
				showDialog(10008);
			}
		});
	}
	
	@Override
	public void onAccountChanged(AccountInfo userDetail) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AccountManager.getInstance().addListener(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_app_setting_menu, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pushes the current account through the listener on every start so that overriding
		// subclasses can refresh. The base override does nothing.
		onAccountChanged(AccountManager.getInstance().getAccountInfo());
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the listener balances the add in onCreate, and both tasks are cancelled if they
		// are still running.
		AccountManager.getInstance().removeListener(this);
		TaskCanceller.cancelIfRunning(clearCacheTask);
		TaskCanceller.cancelIfRunning(logoutTask);
	}

	private void clearCache() {
		// Any earlier task is cancelled before a new one starts, so the field always holds the
		// newest clear.
		TaskCanceller.cancelIfRunning(clearCacheTask);
		showDialog(10008);
		clearCacheTask = new ClearCacheTask();
		clearCacheTask.execute();
	}
	
	protected void logout() {
		TaskCanceller.cancelIfRunning(logoutTask);
		showDialog(10008);
		logoutTask = new LogoutTask();
		logoutTask.execute();
	}
	
	/**
	 * If cancelled, it removes dialog 10008 and shows the clear_cache_running toast. On completion
	 * it removes the dialog and shows clear_cache_over.
	 */
	private class ClearCacheTask extends BaseAsyncTask<Void, Void, Void> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
			removeDialog(10008);
			SmartLinkApplication.current().showToast(R.string.clear_cache_running);
		}
		@Override
		protected Void doInBackground(Void... params) {
			FavorConfigImpl.getInstance().clearCache();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			removeDialog(10008);
			SmartLinkApplication.current().showToast(R.string.clear_cache_over);
		}
		
	}
	
	/**
	 * Logs out in the background. On completion it dismisses the dialog, shows a toast, posts a
	 * LoginOutEvent to the default EventBus and then calls onLogoutFinished, in that order. On
	 * cancel only the dialog is dismissed, so neither the event nor the callback runs.
	 */
	private class LogoutTask extends BaseAsyncTask<Void, Void, Void> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dismissDialog(10008);
		}
		@Override
		protected Void doInBackground(Void... params) {
			AccountManager.getInstance().logout();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissDialog(10008);
			SmartLinkApplication.current().showToast(R.string.clear_cache_over);
			LoginOutEvent loginOutEvent = new LoginOutEvent();
			EventBus.getDefault().post(loginOutEvent);
			onLogoutFinished();
		}
		
	}
}
