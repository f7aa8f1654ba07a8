/*
 * Base for screens that send device commands through a bound ControllerTcpService and need its LAN
 * configuration loaded first. onStart calls the subclass's loadLanConfig while the user is logged
 * in; when a service connects through serviceConnection it is stored and, if its LAN config is not
 * ready, a wait dialog is shown and loading starts. A LanConfigSyncEvent on the main thread closes
 * that dialog, and onStop unbinds the service and dismisses the dialog. Commands go through the
 * held service and return false while none is bound.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import account.AccountManager;
import app.common.toast.SmartLinkApplication;
import app.controller.ControllerTcpService;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import event.ControllerResultEvent;
import event.LanConfigSyncEvent;
import app.util.BeepVibrator;
import app.util.DebugLog;

import listener.ControllerCommandListener;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.ui.fragment.QADKSimpleProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.jalrolor.app.smartlink.R;

public abstract class AbstractDevicesCheckFragment extends QADKFragment implements ControllerCommandListener,View.OnClickListener{
	protected List<DeviceControllerObject> devices = new ArrayList<DeviceControllerObject>(100);
	/**
	 * Set on connection and cleared on disconnect or unbind; null means commands are refused.
	 */
	protected ControllerTcpService service;

	protected void refreshDevice(long timeout) {
		requestManager.vibrate(timeout);
	}
	
	/**
	 * Returns false without a bound service, otherwise the service's own result.
	 */
	public boolean onCommand(CommandList.Command command) {
		if (service != null) {
			return service.sendCommand2(command);
		}
		return false;
	}
	
	protected ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			ControllerTcpService.LocalBinder localBinder = (ControllerTcpService.LocalBinder) binder;
			service = localBinder.getService();
			// 自动开始一次loadLanConfig
			startLanConfigLoad(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};
	/**
	 * Unbinding happens only when a service is held; service is cleared here, because
	 * onServiceDisconnected is not called for a normal unbind.
	 */
	protected void unbindConfigService() {
		if (service !=null) {
			getActivity().unbindService(serviceConnection);
			service = null;
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void controllerResultReceiveEvent(ControllerResultEvent event) {
		DebugLog.debugPrint("AbstractDevicesCheckFragment",
				"controllerResultReceiveEvent "+event.command.tag);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void lanTcpConfigSyncFinishEvent(LanConfigSyncEvent event) {
		DebugLog.debugPrint("AbstractDevicesCheckFragment", "lanTcpConfigSyncFinishEvent");
		// getWaitDialog creates the dialog if none exists yet, so this call also runs when no wait
		// dialog was shown.
		getWaitDialog().dismiss();
		if (!TextUtils.isEmpty(event.name)) {
			SmartLinkApplication.current().showToast(event.name);
		}
	} 
	
	@Override
	public void onClick(View v) {
	}
	private QADKSimpleProgressDialogFragment progressDialog;
	protected BeepVibrator requestManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestManager = BeepVibrator.getInstance();
		// Registered from onCreate to onDestroy, so events also arrive while the fragment is
		// stopped.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		startLanSyncIfLoggedIn();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Unbinding happens only when logged in, but an existing wait dialog is dismissed either
		// way.
		stopLanSyncIfLoggedIn();
		if (progressDialog !=null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 加载LAN配置时是否显示等待对话框
	 */
	protected boolean needLoadDialog() {
		return true;
	}

	/**
	 * 开始进行LAN配置的封装
	 */
	protected void startLanConfigLoad(ControllerTcpService service) {
		// Skipped when the service already has its LAN config or the activity is gone or
		// finishing.
		if (!service.isLanConfigReady2() && getActivity() != null && !getActivity().isFinishing()) {
			if (needLoadDialog()) {
			getWaitDialog().show(getChildFragmentManager(), "AbstractDevicesCheckFragment:waitLoadLanConfigDialog");
			}
			DebugLog.debugPrint("AbstractDevicesCheckFragment",
					"onServiceConnected startLoadLanConfigPlan loadLocalTcpConfigEvent");
			service.startLoadLanConfigPlan2(250L);
		}
	}
	
	/**
	 * Created once and reused; the same instance is shown in startLanConfigLoad and dismissed on
	 * sync or stop.
	 */
	protected QADKSimpleProgressDialogFragment getWaitDialog() {
		if (progressDialog ==null) {
			progressDialog = new QADKSimpleProgressDialogFragment();
			progressDialog.setMessage3(getString(R.string.wait_system_ready));
		}
		return progressDialog;
	}
	
	protected void startLanSyncIfLoggedIn() {
		if (AccountManager.getInstance().isLoggedIn()) {
			loadLanConfig();
		}
	}
	
	protected void stopLanSyncIfLoggedIn() {
		if (AccountManager.getInstance().isLoggedIn()) {
			unbindConfigService();
		}
	}
	/**
	 * 继承类需要重载此方法，用于开启设备LAN配置的加载
	 */
	protected abstract boolean loadLanConfig();
	/**
	 * Behaves exactly like onCommand.
	 */
	public boolean sendCommand(CommandList.Command command) {
		if (service != null) {
			return service.sendCommand2(command);
		}
		return false;
	}
}
