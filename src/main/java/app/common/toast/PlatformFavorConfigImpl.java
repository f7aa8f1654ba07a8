/*
 * Shared platform layer of the app's configuration, extending BaseFavorConfig and extended by
 * FavorConfigImpl. At start-up it sets up accounts, update and weather settings, and, in the main
 * process only, device parameters, developer-mode defaults and the static IP and controller
 * managers; it may also start the push SDK for a logged-in account. It uploads the user photo
 * through the gateway, stores incoming push messages once per msg_id in the message content
 * provider, resets controller caches on logout and can empty the cache folders. Its static web
 * view fields let subclasses keep views referenced across calls.
 */
package app.common.toast;

import core.BaseFavorConfig;
import app.core.MainHandler;
import update.UpdateServiceConfig;
import app.util.DebugLog;
import util.DeviceModeHelper;
import app.util.DeviceInfo;
import util.HostInfoEvent;
import app.util.PreferenceHelper;
import app.util.ApiResponse;
import app.util.TaskRunner;
import app.command.DevelopConfigManager;
import app.command.ControllerManager;
import app.command.StaticIpManager;
import app.command.ThirdPartyCloudDeviceHelper;
import app.command.GatewayRequestHelper;
import app.address.WeatherCache;
import security.ErrorFormatter;
import account.AccountInfo;
import account.AccountManager;
import push.PushManager;
import push.PushMessageHandler;
import event.CustomMessageEvent;
import org.greenrobot.eventbus.EventBus;
import com.melritor.app.kit.database.DatabaseContract;
import com.melritor.app.kit.widget.webview.QADKWebView;
import com.umeng.message.entity.UMessage;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class PlatformFavorConfigImpl extends BaseFavorConfig{
	
	/**
	 * Set by FavorConfigImpl.initFromApplication to the hidden web view it creates.
	 */
	public static QADKWebView noiseWebView;

	public static QADKWebView secondaryWebView;

	protected void initDevelopModeParams() {
		// The v3_has_inited flag and all defaults go out in one commit, so the defaults are
		// written only on the first run and later launches keep any values changed since.
		if (!DevelopConfigManager.getInstance().getBoolean("v3_has_inited", false)) {
			//第一次进行大初始化设置
			DebugLog.debugPrint("PlatformFavorConfigImpl", "initDevelopModeHelperParams() KEY_v3_has_inited");
			SharedPreferences preferences = DevelopConfigManager.getInstance().getPreferences();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("v3_has_inited", true);
			editor.putString("wan_host", "");
			// Cloud connection is allowed by default except on devices that ErrorFormatter reports
			// as pads.
			editor.putBoolean("connect_cloud_allow", !ErrorFormatter.getInstance().isPadDevice());
			editor.putBoolean("connect_lan_allow", true);
			editor.putBoolean("connect_uart_allow", false);
			editor.putString("lan_host", "");
			editor.commit();
		}
	}

	@Override
	public ApiResponse uploadPhoto(File f) {
		// Sends uid, pwd and the encoded file under para with the photo upload method; the
		// response from requestSync replaces this initial object.
		ApiResponse favorResponse = new ApiResponse();
		try {
			AccountInfo myAccount = AccountManager.getInstance().getAccount();
			JSONObject object = new JSONObject();
			object.put("method", "xygj.user.photo.upload");
			JSONObject object2 = new JSONObject();
			object2.put("uid", myAccount.uid);
			object2.put("data", HostInfoEvent.encodeFile(f));
			object2.put("pwd", myAccount.pwd);
			object.put("para", object2);
			DebugLog.debugPrint("PlatformFavorConfigImpl", "doInBackground queryObject "
					+ object.optString("method"));
			favorResponse = GatewayRequestHelper.requestSync(false, object);
			favorResponse.isSuccess();

		} catch (Exception e) {
			// Any exception while building or sending, including one thrown by requestSync,
			// becomes code -1 with a readable message on the response returned below.
			e.printStackTrace();
			favorResponse.code = -1;
			favorResponse.message = MainHandler.getInstance().getErrorMessage(e);
		}

		return favorResponse;
	}

	@Override
	public void initContentResolver(ContentResolver baseResolver) {
		super.initContentResolver(baseResolver);
		// Message table access is initialized with the same resolver right after the base class
		// receives it.
		DatabaseContract.Initializer.init(baseResolver);
	}

	@Override
	public void initFromApplication() {
		// The base setup runs before anything here, and FavorConfigImpl reaches this through super
		// before its own main-process work.
		super.initFromApplication();
		//第三方云设备管理者
		ThirdPartyCloudDeviceHelper.getInstance().init(context);
		AccountManager.getInstance().init(context);
		UpdateServiceConfig.enabled = ErrorFormatter.getInstance().isUpdateEnabled();
		WeatherCache.getManager().setCredentials("https://www.service.example/app/getweather.ashx", "SECRET_KEY_PLACEHOLDER");
		// Main process only: DevelopConfigManager is initialized before initDevelopModeParams,
		// which reads and writes its preferences.
		if (context.getPackageName().equals(MainHandler.getInstance().getCurrentProcessName())) {
			DeviceModeHelper.setDevelopMode(false);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("device_type", "Android");
			params.put("device_model", DeviceInfo.getInstance().getModel());
			setDeviceParams(params);
			DevelopConfigManager.getInstance().init(context);
			//静态ip初始化
			StaticIpManager.getInstance().init(context);
			ControllerManager.getInstance().init(context);
			initDevelopModeParams();
		}

		// For a logged-in account whose privacy flag is not set in preferences, the push SDK is
		// marked as agreed and started.
		if (AccountManager.getInstance().hasLogin() && !PreferenceHelper.getInstance().isPrivacyAgreed()) {
			DebugLog.debugPrint("PlatformFavorConfigImpl", "initFromApplication() YouMengMessageHelper setPrivacyAgreementStatus true and startSDK");
			PushManager.getInstance().setPrivacyAgreementStatus(true);
			PushManager.getInstance().startSdk();
		}
	}

	@Override
	protected void onApplicationCreate(Application application, boolean mainProcess) {
		super.onApplicationCreate(application, mainProcess);
        PushManager.getInstance().setPackageName("com.jalrolor.app.smartlink");
        // FavorConfigImpl replaces this handler after calling this method; this one posts custom
        // messages on the event bus and saves every incoming message without any alarm check.
        PushManager.getInstance().setMessageHandler(new PushMessageHandler(){
			@Override
			public void dealWithCustomMessage(Context context, UMessage msg) {
				DebugLog.debugPrint("PlatformFavorConfigImpl", "dealWithCustomMessage " + msg.getRaw().toString() + ", process=" + MainHandler.getInstance().getCurrentProcessName());
				CustomMessageEvent event = new CustomMessageEvent();
				event.message = msg;
				event.code = R.id.model_umessage;
				EventBus.getDefault().post(event);
			}

			@Override
			public void onMessage(final UMessage msg) {
				TaskRunner.run(new TaskRunner.TaskCallback() {
					@Override
					public void onRequestStart() {

					}

					@Override
					public Object doInBackground() {
						ApiResponse favorResponse = new ApiResponse();
						DebugLog.debugPrint("PlatformFavorConfigImpl", "SaveYmengMessageAsyncTask save UMessage = " + msg.getRaw().toString());
						boolean saved = false;
						Uri contentUri = DatabaseContract.MessageColumns.CONTENT_URI;
						Cursor cusor = PlatformFavorConfigImpl.this.contentResolver.query(contentUri, DatabaseContract.MessageColumns.PROJECTION, "msg_id=?", new String[]{msg.msg_id}, null);
						if (cusor != null) {
							if (cusor.moveToNext()) {
								DebugLog.debugPrint("PlatformFavorConfigImpl", "SaveYmengMessageAsyncTask UMessage has existed with msg_id = " + msg.msg_id);
								saved = true;
							}
							cusor.close();
						}

						if (!saved) {
							MainHandler.getInstance().setHasNewMessage(true);
							ContentValues values = new ContentValues();
							values.put("msg_id", msg.msg_id);
							values.put("title", msg.title);
							values.put("text", msg.text);
							values.put("activity", msg.activity);
							values.put("url", msg.url);
							values.put("custom", msg.custom);
							values.put("raw_json", msg.getRaw().toString());
							values.put("date", (new Date()).getTime());
							values.put("category", 0);
							values.put("service_time", (new Date()).getTime());
							if(msg.extra != null){
								String category = msg.extra.get("type");
								if(!TextUtils.isEmpty(category)) {
									values.put("category", category);
									String extraServiceTime = msg.extra.get("servertime");
									if(!TextUtils.isEmpty(extraServiceTime)){
										values.put("service_time", extraServiceTime);
									}
								}
							}
							Uri uri = PlatformFavorConfigImpl.this.contentResolver.insert(contentUri, values);
							DebugLog.debugPrint("PlatformFavorConfigImpl", "SaveYmengMessageAsyncTask UMessage need to save with msg_id = " + msg.msg_id + ", uri = " + uri);
						}


						return favorResponse;
					}

					@Override
					public void onCancelled() {

					}

					@Override
					public void onPostExecute(Object result) {

					}
				});
			}
		});
	}

	@Override
	public void install() {
		super.install();
		// In the main process ControllerManager is initialized here as well as in
		// initFromApplication.
		if (context.getPackageName().equals(MainHandler.getInstance().getCurrentProcessName())) {
            ControllerManager.getInstance().init(context);
        }
	}

	@Override
	protected void loginOut() {
		super.loginOut();
		DebugLog.debugPrint("PlatformFavorConfigImpl", "loginOut() ControllerManager.getInstance().resetCaches(true)");
		// Controller caches are reset after the base logout steps have run.
		ControllerManager.getInstance().resetCaches(true);
	}
	/** Deletes the app's cached files (internal and external cache folders); runs off the main thread. */
	public void clearCache() {
		// Only the contents are deleted; the cache folders themselves remain.
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static void deleteContents(File dir) {
		// A null folder, such as an unavailable external cache, or one that cannot be listed gives
		// a null array and nothing is deleted.
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children are removed before their folder because File.delete fails on a
				// non-empty directory; failed deletions are ignored.
				deleteContents(file);
			}
			file.delete();
		}
	}

	@Override
	public void mainActivityOnStart(Activity act) {
		// On pad devices the base start handling is skipped entirely.
		if (!ErrorFormatter.getInstance().isPadDevice()) {
			DebugLog.debugPrint("PlatformFavorConfigImpl", "mainActivityOnStart UpdateService not PAD Device");
			super.mainActivityOnStart(act);
		}
	}
}
