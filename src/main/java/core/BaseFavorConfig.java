package core;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import account.AccountInfo;
import app.core.MainHandler;
import app.util.ApiResponse;

/**
 * The app's configuration ("favor"): one implementation is installed (setImpl) and reached
 * through getDefault(). The Application hands itself over (setApplication) and calls
 * initFromApplication(); install() runs once the application is set up. It also adds the common
 * parameters to every cloud request (prepareRequest).
 */
public class BaseFavorConfig {
    private static BaseFavorConfig impl;

    protected Application application;
    protected Context context;
    protected ContentResolver contentResolver;
    private final HashMap<String, String> deviceParams = new HashMap<>();

    public static synchronized BaseFavorConfig getDefault() {
        if (impl == null) {
            impl = new BaseFavorConfig();
        }
        return impl;
    }

    public synchronized void setImpl(BaseFavorConfig config) {
        impl = config;
    }

    public BaseFavorConfig setApplication(Application application) {
        this.application = application;
        this.context = application;
        return this;
    }

    public Context getContext() {
        return context;
    }

    /** Called by the Application's onCreate (through initFavorConfig). */
    public void initFromApplication() {
        initContentResolver(context.getContentResolver());
        String processName = MainHandler.getInstance() != null ? MainHandler.getInstance().getCurrentProcessName() : context.getPackageName();
        onProcessCreate(application, processName, context.getPackageName().equals(processName));
        initExtraParams();
    }

    public void initContentResolver(ContentResolver baseResolver) {
        this.contentResolver = baseResolver;
    }

    protected void onProcessCreate(Application app, String processName, boolean mainProcess) {
        onApplicationCreate(app, mainProcess);
    }

    protected void onApplicationCreate(Application application, boolean mainProcess) {
    }

    protected void initExtraParams() {
    }

    /** Runs after the application finished its set-up. */
    public void install() {
    }

    /** The home screen (main activity) started. */
    /** A home page has started: the app's update check runs (UpdateService). */
    public void mainActivityOnStart(Activity activity) {
        activity.startService(new android.content.Intent(activity, com.melritor.app.kit.update.UpdateService.class));
    }

    protected void onLogin(AccountInfo account) {
    }

    protected void loginOut() {
    }

    /** Where the app of this key (its package, or package.channel) asks for updates; the app's config fills in the address. */
    public util.ServerConfig getServerConfig(String serverKey) {
        return new util.ServerConfig(context, serverKey);
    }

    /** Which app of the family this is (sent to the cloud with some requests). */
    public int getPrincipalNo() {
        return 0;
    }

    public void setDeviceParams(Map<String, String> params) {
        deviceParams.clear();
        deviceParams.putAll(params);
    }

    /** Adds the device's parameters (type, model) to a request. */
    public void appendParams(JSONObject object) {
        try {
            for (Map.Entry<String, String> entry : deviceParams.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Adds the common parameters to a request {method, para}. */
    public void prepareRequest(JSONObject request, JSONObject para) {
        appendParams(request);
    }

    public void addCommonParams(JSONObject request, JSONObject para) { prepareRequest(request, para); }
    public void addParams(JSONObject request, JSONObject para) { prepareRequest(request, para); }
    public void applyParams(JSONObject request, JSONObject para) { prepareRequest(request, para); }

    /** Sends the push token of this device to the cloud, once logged in. */
    public void postDeviceTokenToServiceLocked() {
    }

    /** Uploads the user's photo; the base has no cloud for it. */
    public ApiResponse uploadPhoto(File f) {
        ApiResponse response = new ApiResponse();
        response.code = -1;
        return response;
    }
}
