/*
 * Configures this app on top of PlatformFavorConfigImpl: it registers itself as the
 * BaseFavorConfig implementation, sets up the event bus, languages, skins and device helpers at
 * start-up, and handles incoming push messages. SmartLinkApplication calls initFromApplication and
 * then install, each first running the parent's version; the heavy start-up work in both runs only
 * in the process whose name equals the package name. The push handler set in onApplicationCreate
 * raises alarms for the logged-in account and stores each message once, keyed by msg_id, in the
 * message content provider. getServerConfig adds a version-check URL for the app's own server key.
 */
package app.common.toast;

import app.core.AppSubscriberIndex;
import core.BaseFavorConfig;
import app.core.MainHandler;
import app.bluetooth.BleManager;
import app.command.AppConfig;
import app.command.AppPreferenceManager;
import app.command.GatewayRequestHelper;
import app.command.StudyCodeCodec;
import app.device.command.DeviceCache;
import app.permission.LanguageManager;
import app.skin.SkinManager;
import app.pelriro.PelriRoHelper;
import app.util.ApiResponse;
import app.util.AssetReader;
import app.util.DebugLog;
import app.util.LocalConfigProvider;
import app.util.PreferenceHelper;
import util.ServerConfig;
import app.util.SoundPlayer;
import app.util.TaskRunner;
import account.AccountManager;
import account.AccountInfo;
import push.PushManager;
import push.PushMessageHandler;
import bootstrap.AppBootstrap;
import extra.ExtraSubscriberIndex;
import module.ModuleLoader;
import network.NetworkStateMonitor;
import event.CustomMessageEvent;
import org.greenrobot.eventbus.EventBus;
import theme.ThemeResources;
import iclick.remote.ICLickRemoteHelper;
import com.melritor.app.kit.database.DatabaseContract;
import com.melritor.app.kit.widget.webview.QADKWebView;
import com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderDataSource;
import com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderRepository;
import com.jalrolor.app.smartlink.ui.fragment.AymDevicesCheckFragment;
import com.jalrolor.app.smartlink.ui.fragment.DevicesCheckFragment;
import com.jalrolor.app.smartlink.ui.fragment.LoginFragment;
import com.jalrolor.app.smartlink.yzk.ui.activity.AlarmNotificationActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkLoginFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.product.ProductionEnvDataSource;
import com.umeng.message.entity.UMessage;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class FavorConfigImpl extends PlatformFavorConfigImpl{


	/**
	 * Created eagerly at class load, so getInstance never returns null and every caller shares
	 * this one object.
	 */
	private static FavorConfigImpl INSTANCE = new FavorConfigImpl();

	/**
	 * Registers the singleton with BaseFavorConfig on every call, so any path that reaches the
	 * config through here leaves the base default pointing at this class; repeated calls register
	 * the same object again.
	 */
	public static FavorConfigImpl getInstance(){
		BaseFavorConfig.getDefault().setImpl(INSTANCE);
		return INSTANCE;
	}

	@Override
	public void postDeviceTokenToServiceLocked() {
		DebugLog.debugPrint("FavorConfigImpl", "postDeviceTokenToServiceLocked()");
		try {
			String deviceToken = PushManager.getInstance().getDeviceToken();
			// Registration runs only for a logged-in account with a non-empty token not yet marked
			// registered, so once a call succeeds later calls do nothing.
			if (AccountManager.getInstance().hasLogin() && !TextUtils.isEmpty(deviceToken)
					&& !PushManager.getInstance().isDeviceTokenRegistered()) {
				JSONObject object = new JSONObject();
				object.put("method", "xygj.umeng.push.token.register");
				JSONObject object2 = new JSONObject();
				object2.put("uid", AccountManager.getInstance().getAccount().uid);
				object2.put("pwd", AccountManager.getInstance().getAccount().pwd);
				object2.put("devicetoken", deviceToken);
				object2.put("devicetype", "0");
				object.put("para", object2);
				// Both the envelope and its para object go to prepareRequest before sending, after
				// uid, pwd, devicetoken and devicetype are in place.
				getInstance().prepareRequest(object, object2);
				DebugLog.debugPrint("FavorConfigImpl", "request=" + object.optString("method"));
				ApiResponse response = GatewayRequestHelper.requestSync(false, object);
				// The registered flag is set only on success; a failed response or any exception,
				// caught below, leaves it unset so the next call tries again.
				if (response.isSuccess()) {
					PushManager.getInstance().setDeviceTokenRegistered(response.isSuccess());
					DebugLog.debugPrint("FavorConfigImpl", response.body);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void appendParams(JSONObject object) {
		// The base parameters go in first, so a lang key written by super is replaced by the
		// display name, since JSONObject.put overwrites an existing key.
		super.appendParams(object);
		try {
			object.put("lang", LanguageManager.getInstance().getDisplayName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getPrincipalNo() {
		return 2;
	}

	@Override
	public void initFromApplication() {
		// The default bus is installed with the generated subscriber indexes before anything else;
		// EventBus throws if the default instance already exists, so this must run before any
		// EventBus.getDefault call.
		EventBus.builder().addIndex(new AppSubscriberIndex()).addIndex(new EventSubscriberIndex())
				.addIndex(new ExtraSubscriberIndex()).installDefaultEventBus();
		LoginFragment.className = YzkLoginFragment.class.getName();

		// Language names are registered before super.initFromApplication runs.
		LanguageManager.getInstance().putName(LanguageManager.LanguageOption.SIMPLIFIED_CHINESE, "zh");
		LanguageManager.getInstance().putName(LanguageManager.LanguageOption.ENGLISH, "en");
		
		DebugLog.debugPrint("FavorConfigImpl", "initFromApplication SystemCurrentLocal=" + LanguageManager.getInstance().getSystemLocale().toString());
		super.initFromApplication();
        //初始化日志输出
        DebugLog.loggingEnabled = true;
        AssetReader.setDebug(true);
        // Passes the flag set just above, so this must stay after that assignment.
        LocalConfigProvider.setDebug(DebugLog.loggingEnabled);

		DevicesCheckFragment.fragmentClass = AymDevicesCheckFragment.class;
		AppPreferenceManager.getInstance().init(context);
		app.util.WifiHelper.getInstance().init(context);
		// Only the main process, whose name equals the package name, initializes devices,
		// Bluetooth, sounds, the hidden web view and network monitoring; other processes of the
		// app skip this block.
		if (context.getPackageName().equals(MainHandler.getInstance().getCurrentProcessName())) {
			AppBootstrap.getInstance().init(context);
			StudyCodeCodec.init(context);
			PelriRoHelper.init(context);
			ICLickRemoteHelper.init(context);
			ModuleLoader.getInstance().load();
			BleManager.getInstance().init(context);
			SoundPlayer.getInstance().load(R.raw.error);
			//在后台加载噪声页面
			(noiseWebView = new QADKWebView(context)).setTag("noise");
			QADKWebView webView = noiseWebView;
			webView.hidden = true;
			webView.loadUrl("file:///android_asset/www/html/noise.html");
			// The default is written only when the key is absent, so a value already changed is
			// kept; commit writes synchronously.
			if (!PreferenceHelper.getInstance().defaultPrefs.contains("key_auto_refresh_lan_config_v2")) {
				DebugLog.debugPrint("FavorConfigImpl", "设置 autoRefreshEnabled true");
				PreferenceHelper.getInstance().defaultPrefs.edit().putBoolean("key_auto_refresh_lan_config_v2", true).commit();
			}
			NetworkStateMonitor.getInstance().init(context);
			DeviceCache.getInstance().setContext(context);
		}
		SkinManager.getInstance().setSkinEnabled(true);
		// The built-in classic theme is saved only when no theme is chosen; its resource map is
		// registered either way.
		if (TextUtils.isEmpty(SkinManager.getInstance().getCurrentTheme())) {
			SkinManager.getInstance().saveBuildInTheme("classic_theme");
		}
		SkinManager.getInstance().putResourceMap(true, "classic_theme", ThemeResources.get("classic_theme"));
		DebugLog.debugPrint("FavorConfigImpl", "initFromApplication isHarmonyOs=" + MainHandler.isHarmonyOs());
		ProductionEnvDataSource.getInstance().init(context);
		IntegratorOrderRepository.replaceInstance(new IntegratorOrderRepository(new IntegratorOrderDataSource()));
	}

	/**
	 * Empty override, so the base class's version does not run for this app.
	 */
	@Override
	protected void initExtraParams(){
	}

	@Override
	protected void onApplicationCreate(Application app, boolean processMainProc) {
		// Runs after the parent's onApplicationCreate, which sets its own handler, so the handler
		// passed here is the last one given to setMessageHandler.
		super.onApplicationCreate(app, processMainProc);
		PushManager.getInstance().setMessageHandler(new PushMessageHandler(){
			@Override
			public void dealWithCustomMessage(Context context, UMessage msg) {
				DebugLog.debugPrint("FavorConfigImpl", "dealWithCustomMessage " + msg.getRaw().toString() + ", process=" + MainHandler.getInstance().getCurrentProcessName());
				// Wraps the message in a CustomMessageEvent tagged with R.id.model_umessage and
				// posts it on the default bus.
				CustomMessageEvent event = new CustomMessageEvent();
				event.message = msg;
				event.code = R.id.model_umessage;
				EventBus.getDefault().post(event);
			}

			@Override
			public void onMessage(final UMessage msg) {
                if(msg.extra != null){
                    String messageType = msg.extra.get("type");
                    String extraUid = msg.extra.get("uid");
                    // Type "8" is an alarm: when it carries a uid other than the logged-in one,
                    // the method returns before the save below, so the message is neither shown
                    // nor stored. A matching uid shows the alarm; an empty uid shows nothing;
                    // every case that does not return still saves the message.
                    if(!TextUtils.isEmpty(messageType) && messageType.equals("8")) {
                        if (!TextUtils.isEmpty(extraUid)) {
                            if (!extraUid.equals(AccountManager.getInstance().getUid())) {
                                DebugLog.debugPrint("FavorConfigImpl", "SaveYmengMessageAsyncTask 不是当前登录账户的推送信息，忽略");
                                return;
                            }
                            //是报警信息
                            AlarmNotificationActivity.showAlarm(FavorConfigImpl.this.context, msg.title, msg.text, null);
                        }
                    }
                }

                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public Object doInBackground() {
                        ApiResponse favorResponse = new ApiResponse();
                        DebugLog.debugPrint("FavorConfigImpl", "SaveYmengMessageAsyncTask save UMessage = " + msg.getRaw().toString());
                        boolean saved = false;
                        Uri contentUri = DatabaseContract.MessageColumns.CONTENT_URI;
                        Cursor cusor = FavorConfigImpl.this.contentResolver.query(contentUri, DatabaseContract.MessageColumns.PROJECTION, "msg_id=?", new String[]{msg.msg_id}, null);
                        // A null cursor leaves saved false, so the message is inserted.
                        if (cusor != null) {
                            if (cusor.moveToNext()) {
                                DebugLog.debugPrint("FavorConfigImpl", "SaveYmengMessageAsyncTask UMessage has existed with msg_id = " + msg.msg_id);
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
                            // category starts as 0 and service_time as now in milliseconds; both
                            // are replaced only when extra has a non-empty type. Example: extra
                            // {type: "3"} without servertime stores category "3" and the current
                            // time.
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
                            Uri uri = FavorConfigImpl.this.contentResolver.insert(contentUri, values);
                            DebugLog.debugPrint("FavorConfigImpl", "SaveYmengMessageAsyncTask UMessage need to save with msg_id = " + msg.msg_id + ", uri = " + uri);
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
	protected void onProcessCreate(Application app,String processName,  boolean processMainProc) {
		super.onProcessCreate(app, processName, processMainProc);
	}

	@Override
	protected void onLogin(AccountInfo acount) {
		super.onLogin(acount);
		// Clears the stored default floor on every login by writing an empty string.
		AppPreferenceManager.getInstance().edit().putString("key_default_floor","").commit();
	}
	@Override
	public ServerConfig getServerConfig(String serverKey) {
		// Only the app's own package key gets a version URL; any other key gets a plain
		// ServerConfig, and a null key throws here.
		if (serverKey.equals(context.getPackageName())) {
			String channel = MainHandler.getMetaData(context, "APP_CHANNEL");
			if ("Google Play".equals(channel)) {
				// With channel "Google Play" the key becomes the package name plus ".google_play",
				// lower-cased with the space turned into an underscore.
				serverKey = serverKey + "." + channel.toLowerCase().replaceAll(" ", "_");
			}
			ServerConfig config = new ServerConfig(context, serverKey);
			// The version URL uses the possibly suffixed key, and lang is appended with '&'
			// because buildVersionUrl already opened the query.
			config.setVersionUrl(ApiUrls.buildVersionUrl(serverKey) + "&lang=" + LanguageManager.getInstance().getDisplayName());
			return config;
		}
		return new ServerConfig(context, serverKey);
	}

	@Override
	public void install() {
		// super.install runs first, which initializes ControllerManager in the main process before
		// the bootstrap starts here.
		super.install();

		if (context.getPackageName().equals(MainHandler.getInstance().getCurrentProcessName())) {
            // start follows the AppBootstrap init done in initFromApplication, which
            // SmartLinkApplication calls before install.
            AppBootstrap.getInstance().start();
            AppConfig.getInstance().putValue("conf_collect_data_ability", "0");

            DebugLog.debugPrint("FavorConfigImpl", "install BusCWPObjectCache.initCache()");
            DeviceCache.getInstance().reload();
        }
	}

}
