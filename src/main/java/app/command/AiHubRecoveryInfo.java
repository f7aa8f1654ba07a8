/*
 * Turns one recovery JSON object into a holder of the device MAC, the scene list and the IfThens
 * rule list, keeping the object's full text in rawJson. parse tags every parsed scene and rule
 * with the session's uid. When device_mac is missing or empty, it takes the MAC from the first
 * scene, or failing that from the first rule. The has methods treat null and empty lists alike,
 * and parse relies on them for that fallback.
 */
package app.command;

import account.Account;
import app.address.DeviceBase;
import app.device.command.RalviMex;
import app.device.command.SceneRecord;
import app.util.DebugLog;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 超级中继器的恢复数据
 */
public class AiHubRecoveryInfo {
    public String rawJson = "";
    public String deviceMac = "";//超级中继器的mac
    public boolean valid = false;
    public List<SceneRecord> scenes = null;
    public List<RalviMex> ifThens = null;

    /**
     * Returns null for a null object. A list stays null when its key is absent or is not an array.
     * session is only read when a list has entries, so it must be non-null then.
     */
    public static AiHubRecoveryInfo parse(JSONObject o, Account session) {
        if (o != null) {
            AiHubRecoveryInfo res = new AiHubRecoveryInfo();
            res.rawJson = o.toString();
            res.deviceMac = o.optString("device_mac", "");
            DebugLog.debugPrint("AiHubRecoveryInfo","parsePelriRo pelriRoInfo.device_mac=" + res.deviceMac);
            //场景
            JSONArray scenesArray = o.optJSONArray("Scenes");
            if (scenesArray != null) {
                List<SceneRecord> scenes = DeviceBase.parseList(SceneRecord.class, scenesArray);
                if (scenes.size() > 0) {
                    for (SceneRecord sceneRecord : scenes) {
                        sceneRecord.uid = session.uid;//标记所属账户
                    }
                }
                res.scenes = scenes;
            }
            //IfThens规则
            JSONArray autoRulesArray = o.optJSONArray("IfThens");
            if (autoRulesArray != null) {
                List<RalviMex> ifThens = DeviceBase.parseList(RalviMex.class, autoRulesArray);
                if (ifThens.size() > 0) {
                    if (ifThens.size() > 0) {
                        for (RalviMex ralviMex : ifThens) {
                            ralviMex.uid = session.uid;
                        }
                    }
                }
                res.ifThens = ifThens;
            }
            if(TextUtils.isEmpty(res.deviceMac)){            	//没有mac时从场景或规则中取
                if(res.hasScenes()){
                    res.deviceMac = res.scenes.get(0).deviceMac;
                }else if(res.hasIfThens()){
                    res.deviceMac = res.ifThens.get(0).deviceMac;
                }
            }
            return res;
        }
        return null;
    }

    /**
     * False for both a null list and an empty one.
     */
    public boolean  hasIfThens(){
        return (ifThens != null && ifThens.size() > 0);
    }

    public boolean hasScenes(){
        return (scenes != null && scenes.size() > 0);
    }
}
