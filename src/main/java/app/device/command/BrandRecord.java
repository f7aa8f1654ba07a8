/*
 * Brand record filled from a JSON object on top of DeviceInfo2's parsing. readFromJson lets the
 * base class read first, then overwrites recordId and forces id to -1. It reads each brand field
 * with a default. When the JSON has a brand name but no pinyin, it builds an upper-case pinyin and
 * also writes it into the caller's JSONObject under "pinyin_sort".
 */
package app.device.command;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.PinyinConverter;
import pinyin.DataException;

/**
 * 品牌
 * */
public class BrandRecord extends DeviceInfo2 {
    public String brandPinyin = ""; //品牌拼音
    public String filter = ""; //过滤规则
    public int brandType = DeviceKey.DEFAULT_TYPE;
    public boolean needAiPhoto = false; // 是否需要AI拍照
    public String aiBrandId = ""; // AI品牌ID
    public boolean hasChild = false; // 品牌下是否有子项
    public int ipControlPort = 0; // IP控制端口
    public String ipControlMethod = ""; // IP控制方法
    public String ipControlProtocol = ""; // IP控制协议
    public String pinpaiIndex = "";
    public String brandName = "";
    public String shortName = "";
    public JSONObject bridgeInfo;

    @Override
    public void readFromJson(JSONObject jsonObject) throws JSONException {
        // Runs first so the brand fields below take precedence over anything the base class read.
        // id is then set to -1 whatever the JSON holds.
        super.readFromJson(jsonObject);
        pinpaiIndex = jsonObject.optString("pinpai_index", "");
        filter = jsonObject.optString("filter", "");
        recordId = jsonObject.optString("record_id", "");
        id = -1;
        brandName = jsonObject.optString("device_pinpai", "");
        brandPinyin = jsonObject.optString("device_pinpai_pinyin", "");
        // Conversion only happens when the pinyin is missing and a name exists. The syllables are
        // joined with "_" and upper-cased. The put changes the JSON object that was passed in. On
        // DataException the pinyin stays empty.
        if (TextUtils.isEmpty(brandPinyin) && !TextUtils.isEmpty(brandName)) {
            try {
                brandPinyin = PinyinConverter.toPinyinFull(
                        brandName, "_", PinyinConverter.CaseMode.UPPERCASE, true).toUpperCase();
                jsonObject.put("pinyin_sort", brandPinyin);
            } catch (DataException e) {
                e.printStackTrace();
            }
        }

        brandType = jsonObject.optInt("b_type", DeviceKey.DEFAULT_TYPE);
        // Read only when the key exists, so a missing key leaves shortName at its previous value
        // instead of resetting it like the other fields.
        if (jsonObject.has("short_name")) {
            shortName = jsonObject.getString("short_name");
        }

        needAiPhoto = jsonObject.optBoolean("need_ai_photo", false);
        aiBrandId = jsonObject.optString("ai_brand_id", "");
        hasChild = jsonObject.optBoolean("isHasChild", false);
        // Without explicit defaults, missing keys give 0 and "".
        ipControlPort = jsonObject.optInt("ip_control_port");
        ipControlMethod = jsonObject.optString("ip_control_method");
        ipControlProtocol = jsonObject.optString("ip_control_protocol");
    }
}
