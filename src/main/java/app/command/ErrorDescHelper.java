/*
 * Looks up fault descriptions for a device type and error code in a content provider. Each row
 * found is cached in a static map keyed by type and code. getErrorDesc returns an ErrorDesc or
 * null. ErrorDesc picks which text to show and falls back to "--" when none fits.
 */
package app.command;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import app.common.toast.SmartLinkApplication;
import app.util.DebugLog;

import com.jalrolor.app.smartlink.database.MyDeviceProvider;

import java.util.HashMap;

public class ErrorDescHelper {
    private final static HashMap<String, ErrorDesc> cache = new HashMap<String, ErrorDesc>();
    /**
     * Column order here fixes the cursor indexes 0 to 7 read below.
     */
    private final static String[] PROJECTION = {"leixing_NO", "CentralizedController_code", "Troubleshooting", "FaultDescription", "APP_Description", "APP_Deal", "APP_plan", "inputPort"};
    public static ErrorDesc getErrorDesc(String leixing_NO, String errorCode){
        // An empty type returns null before the cache or provider is touched; errorCode itself is
        // not checked.
        if (TextUtils.isEmpty(leixing_NO)) {
            return null;
        }

        // Type "A1" and code "E05" give "A1_E05". Only rows actually found are cached, so a miss
        // queries the provider again on every call.
        final String cacheKey = leixing_NO + "_" + errorCode;
        boolean fromCache = true;
        ErrorDesc errorDesc = cache.get(leixing_NO + "_" + errorCode);
        if (errorDesc == null) {
            fromCache = false;
            ContentResolver cr = SmartLinkApplication.current().getContentResolver();
            Cursor cursor = cr.query(MyDeviceProvider.faultUri, PROJECTION, "CentralizedController_code=? and leixing_NO=?", new String[]{errorCode, leixing_NO}, null);
            if (cursor != null) {
                // Only the first matching row is used. errorCode is copied from the argument,
                // while leixingNo and controllerCode come from the row.
                if (cursor.moveToNext()) {
                    errorDesc = new ErrorDesc();
                    errorDesc.errorCode = errorCode;
                    errorDesc.leixingNo = cursor.getString(0);
                    errorDesc.controllerCode = cursor.getString(1);
                    errorDesc.troubleshooting = cursor.getString(2);
                    errorDesc.faultDescription = cursor.getString(3);
                    errorDesc.appDescription = cursor.getString(4);
                    errorDesc.appDeal = cursor.getString(5);
                    errorDesc.appPlan = cursor.getString(6);
                    errorDesc.inputPort = cursor.getString(7);
                    cache.put(cacheKey, errorDesc);
                }
                cursor.close();
            }
        }
        DebugLog.debugPrint("Error_060_helper", "getErrorDesc leixing_NO=" + leixing_NO + ", errorCode=" + errorCode + ", errorDesc=" + errorDesc + ", from cache " + fromCache);
        return errorDesc;
    }
    public static class ErrorDesc {
        public String leixingNo;
        public String controllerCode = "";
        public String errorCode;
        public String troubleshooting;// 故障排查
        public String faultDescription;// 故障描述
        public String appDescription;//app_描述
        public String appDeal;// app_处理建议
        public String appPlan;//app_方案
        public String inputPort = "";


        /**
         * Uses appDeal only when asked and non-empty, otherwise troubleshooting, otherwise "--".
         */
        public String getDealOrTroubleshooting(boolean userAppDeal) {
            if (userAppDeal && !TextUtils.isEmpty(appDeal)) {
                return appDeal;
            }
            if (!TextUtils.isEmpty(troubleshooting)) {
                return troubleshooting;
            }
            return "--";
        }

        /**
         * Only the app description gets the code prefix: code "E05" with "Low pressure" gives
         * "[E05]Low pressure". faultDescription is returned as is.
         */
        public String getDescription(boolean useAppDesc) {
            if (useAppDesc && !TextUtils.isEmpty(appDescription)) {
                return "[" + errorCode + "]" + appDescription;
            }
            if (!TextUtils.isEmpty(faultDescription)) {
                return faultDescription;
            }
            return "--";
        }

        /**
         * There is no second source: anything but a requested, non-empty appPlan yields "--".
         */
        public String getAppPlan(boolean useAppPlan) {
            if (useAppPlan && !TextUtils.isEmpty(appPlan)) {
                return appPlan;
            }
            return "--";
        }


    }
}
