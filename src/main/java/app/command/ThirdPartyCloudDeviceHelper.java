/*
 * Finds, for a device record, a CloudOAuthApi that fetches the device's full state from a
 * third-party cloud, and keeps that API's access token in SharedPreferences across runs.
 * getOAuth2Api parses the OAuth block from the device's keymap JSON and shares one credential
 * provider per account through AuthTokenStore. It caches the result per record id and restores any
 * stored token. invokeApi logs in when no token is held, saves the new token and fetches the
 * state. init must be called before tokens can be read or written.
 */
package app.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import oauth.AccessToken;
import oauth.AccessTokenBuilder;
import oauth.AuthTokenStore;
import oauth.AuthExpiredException;
import oauth.OAuthApi;
import app.device.command.DeviceControllerObject;
import app.heatpump.DeviceState;
import app.util.DebugLog;
import cloud.velraria.AccountDeviceInfo;
import cloud.velraria.CloudDevice115Api;
import cloud.velraria.CloudOAuthApi;
import cloud.velraria.DeviceInfo;

public class ThirdPartyCloudDeviceHelper {

  public SharedPreferences prefs;
  private Context context;

  /**
   * This sentinel is cached for records whose provider is not a CloudOAuthApi, so later lookups
   * return null without parsing the keymap again.
   */
  private static final CloudOAuthApi nullApi = new CloudOAuthApi(null) {

    @Override
    public OAuthApi login() {
      return null;
    }

    @Override
    public DeviceState getFullStatus(DeviceInfo deviceInfo) {
      return null;
    }
  };

  /**
   * recordId为key，DeviceAuth2_0Api为value
   */
  private HashMap<Long, CloudOAuthApi> apiCache = new HashMap<Long, CloudOAuthApi>(20);

  public static final ThirdPartyCloudDeviceHelper INSTANCE = new ThirdPartyCloudDeviceHelper();

  private ThirdPartyCloudDeviceHelper() {
  }

  public static ThirdPartyCloudDeviceHelper getInstance() {
    return INSTANCE;
  }

  /**
   * Returns null when keymap is empty, or when the JSON or its "the_3thd_oauth_info" object cannot
   * be read, because getJSONObject throws on a missing key. Protocol 115 uses the account-specific
   * parser.
   */
  public static DeviceInfo parseOAuthInfo(DeviceControllerObject controllerObject) {
    if (!TextUtils.isEmpty(controllerObject.keymap)) {
      try {
        JSONObject jsonObject = new JSONObject(controllerObject.keymap);
        DeviceInfo deviceInfo;
        if (controllerObject.protocol == 115) {
          deviceInfo = AccountDeviceInfo.fromJson2(jsonObject.getJSONObject("the_3thd_oauth_info"));
        } else {
          deviceInfo = DeviceInfo.fromJson(jsonObject.getJSONObject("the_3thd_oauth_info"));
        }
        deviceInfo.recordId = controllerObject.recordId;
        return deviceInfo;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;

  }

  public DeviceState invokeApi(DeviceInfo deviceInfo) throws Exception {
    CloudOAuthApi api = getOAuth2Api(deviceInfo.recordId);
    try {
      // A token restored by getOAuth2Api skips the login. Otherwise the new token is saved right
      // after afterLogin.
      if (api.getAccessToken() == null) {
        api.login();
        api.afterLogin();
        persistAccessToken(api);
      }
      return api.getFullStatus(deviceInfo);
    } catch (AuthExpiredException ex) {
      api.login();
      api.afterLogin();
      persistAccessToken(api);
      return api.getFullStatus(deviceInfo);
    }
  }

  public synchronized CloudOAuthApi getOAuth2Api(long recordId) {
    CloudOAuthApi auth2_0Api = apiCache.get(recordId);
    DeviceInfo the3thdCloudDeviceInfo = null;
    if (auth2_0Api != null) {
      if (auth2_0Api == nullApi) {
        return null;
      }
      return auth2_0Api;
    }
    // The device is looked up only on a cache miss, so a keymap change after the first successful
    // lookup is not seen for this record.
    DeviceControllerObject device = ControllerManager.getInstance().findSmartDeviceControllerObject(recordId);

    // 从抽象设备找到对应的具体实例
    if (device != null) {
      if (!TextUtils.isEmpty(device.keymap)) {
        try {
          JSONObject jsonObject = new JSONObject(device.keymap);
          if (jsonObject.has("the_3thd_oauth_info")) {
            if (device.protocol == 115) {
              the3thdCloudDeviceInfo = AccountDeviceInfo.fromJson2(jsonObject.getJSONObject("the_3thd_oauth_info"));
            } else {
              the3thdCloudDeviceInfo = DeviceInfo.fromJson(jsonObject.getJSONObject("the_3thd_oauth_info"));
            }
            the3thdCloudDeviceInfo.recordId = device.recordId;
            // Providers are shared by account key, so records on one cloud account reuse one
            // login. Only protocol 115 can create and register a new provider here, so other
            // protocols resolve only to a provider already registered for that account.
            AuthTokenStore authCredential = AuthTokenStore.findProvider(the3thdCloudDeviceInfo.getAccountKey());
            if (authCredential == null) {
              AccessTokenBuilder api2_0AccountInfo = new AccessTokenBuilder();
              api2_0AccountInfo.accountId = the3thdCloudDeviceInfo.platformAccountId;
              api2_0AccountInfo.accountPwd = the3thdCloudDeviceInfo.platformAccountPwd;
              api2_0AccountInfo.clientId = the3thdCloudDeviceInfo.clientId;
              api2_0AccountInfo.platformId = the3thdCloudDeviceInfo.platformId;
              if (device.protocol == 115) {
                // 目前只支持115这种自定义协议
                authCredential = new CloudDevice115Api(api2_0AccountInfo);
                AuthTokenStore.registerProvider(the3thdCloudDeviceInfo.getAccountKey(), authCredential);
              }

            }
            // A null provider, or one that is not a CloudOAuthApi, caches the sentinel, so this
            // record returns null from then on. A keymap without the OAuth block caches nothing
            // and is parsed again on the next call.
            if (authCredential instanceof CloudOAuthApi) {
              auth2_0Api = (CloudOAuthApi) authCredential;
              apiCache.put(recordId, auth2_0Api);
            } else {
              auth2_0Api = nullApi;
              apiCache.put(recordId, auth2_0Api);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      if (auth2_0Api != null && auth2_0Api != nullApi) {

        DebugLog.debugPrint("The3thdCloudDeviceHelper", "Step1 getOAuth2_0Api find auth2_0Api=" + auth2_0Api
            + ", the3thdCloudDeviceInfo=" + the3thdCloudDeviceInfo + ", device=" + device.getDisplayName());
        // 加载缓存中的token
        String string = prefs.getString(auth2_0Api.getCacheKey(), "");
        AccessToken token = auth2_0Api.getAccessToken();
        // A stored token is applied only when the API holds none, so a shared provider that has
        // already logged in keeps its current token.
        if (!TextUtils.isEmpty(string) && token == null) {
          try {
            AccessToken auth2_0AccessTokenResult = AccessToken.fromJson(new JSONObject(string));
            auth2_0Api.setAccessToken(auth2_0AccessTokenResult);
            DebugLog.debugPrint("The3thdCloudDeviceHelper", "Step2 getOAuth2_0Api find from cache"
                + ", auth2_0AccessTokenResult=" + auth2_0AccessTokenResult);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    } else {
      DebugLog.debugPrint("The3thdCloudDeviceHelper", "getOAuth2_0Api not find cloudDeviceOAuth2_0Api, " + "recordId="
          + recordId);
    }
    return auth2_0Api;
  }

  /**
   * 持久化
   */
  public synchronized void persistAccessToken(CloudOAuthApi api2_0Api) throws JSONException {
    // Before init, prefs is null and nothing is written. A null token deletes the stored entry, so
    // a stale token is not restored later.
    if (prefs != null) {
      if (api2_0Api.getAccessToken() == null) {
        prefs.edit().remove(api2_0Api.getCacheKey()).commit();
      } else {
        prefs.edit().putString(api2_0Api.getCacheKey(), api2_0Api.getAccessToken().toJson().toString()).commit();
      }
    }
  }

  public void init(Context context) {
    this.context = context;
    prefs = context.getSharedPreferences("the_3thd_oauth_2_0.xml", Context.MODE_PRIVATE);

  }
}
