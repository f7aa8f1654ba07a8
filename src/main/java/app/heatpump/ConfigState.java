/*
 * Holds a device's configuration in two integer maps: settings, filled from a hex "key:value" list
 * by parseSettings, and values, which round-trip through JSON. toJson writes values into the
 * inherited jsonText before handing off to the superclass, and fromJson reads jsonText back only
 * after the superclass has run. Both getters report a missing key as -1, so a stored -1 cannot be
 * told apart from an absent one. Static helpers turn small codes into colour names, colours and
 * mode string resources.
 */
package app.heatpump;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class ConfigState extends DeviceState {
    /**
     * Setting key 0 is copied into mode by parseSettings, and hasModeOne tests whether key 1 is
     * present.
     */
    public HashMap<Integer,Integer> settings = new HashMap<Integer,Integer>();
    public HashMap<Integer,Integer> values = new HashMap<Integer,Integer>();
    /**
     * Stays 1 when a parsed settings list has no key 0.
     */
    public int mode = 1;

    public ConfigState(){
        // The no-argument constructor uses valueId 41.
        this(41);
    }

    public ConfigState(int valueId) {
        super(valueId);
        this.stateValid = true;
    }

    public boolean hasModeOne(){
        return getSetting(1)!=-1;
    }
    public void putValue(int key,int val){
        values.put(key,val);
    }

    /**
     * Returns the value of the first pair only, parsed as hex: "3:0a,1:2" gives 10.
     */
    public static int parseFirstValue(String settingHex){
        int mode = 1;
        String [] kvs = settingHex.split(",");
        if(kvs.length > 0){
            String [] kv = kvs[0].split(":");
            int k = Integer.parseInt(kv[0],16);
            int mm = Integer.parseInt(kv[1],16);
            mode = mm;
        }
        return mode;
    }

    // settings are comma separated "key:value" pairs in hex
    public void parseSettings(String setting){
        // Clearing first means empty or null input leaves no settings and no stale keys, but the
        // early return skips the mode update, so mode keeps its previous value.
        this.settings.clear();
        if(TextUtils.isEmpty(setting)){
            return;
        }
        String [] kvs = setting.split(",");
        for(String s:kvs){
            String [] kv = s.split(":");
            // Both halves are hex, so "0:1f" stores key 0 with value 31; a pair without ':' or
            // with non-hex text throws.
            int k = Integer.parseInt(kv[0],16);
            int v = Integer.parseInt(kv[1],16);
            this.settings.put(k,v);
        }
        Integer modeVal = this.settings.get(0);
        // Example: "1:2,0:3" sets mode to 3, while "1:2" alone sets it back to 1.
        this.mode = (modeVal == null ? 1:modeVal);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Entries equal to -1 are left out, matching getValue's use of -1 for absent keys: values
        // {5:3, 6:-1} give jsonText {"5":3}.
        Set<Integer> allKeys = this.values.keySet();
        JSONObject jsonObject = new JSONObject();
        for(Integer key:allKeys){
            int v = this.getValue(key);
            if(v !=-1){
                jsonObject.put(String.valueOf(key),v);
            }
        }
        this.jsonText = jsonObject.toString();
        return super.toJson();
    }

    @Override
    public void fromJson(org.json.JSONObject obj) {
        super.fromJson(obj);
        // values is not cleared here, so parsed keys overwrite existing entries and keys missing
        // from the JSON keep their old values.
        if(!TextUtils.isEmpty(jsonText)){
            try {
                JSONObject json = new JSONObject(jsonText);
                JSONArray ja = json.names();
                if(ja == null){
                    return;
                }
                for(int i=0;i<ja.length();i++){
                    // The per-entry try means a non-numeric key or value skips only that entry,
                    // and the rest still load.
                    try {
                        String key = ja.getString(i);
                        int k = json.getInt(key);
                        this.values.put(Integer.valueOf(key), k);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 for a missing key.
     */
    public int getValue(int key){
        Integer v =  this.values.get(key);
        return v == null ? -1 : v;
    }
    public int getSetting(int key){
        Integer v =  this.settings.get(key);
        return v == null ? -1 : v;
    }
    /**
     * Only indices 0x0A to 0x10 (10 to 16) have names; any other value gives an empty string.
     */
    public static String colorName(int colorIndex){
        if(colorIndex == 0x0A){
            return "红";
        } else if(colorIndex == 0x0B){
            return "蓝";
        } else if(colorIndex == 0x0C){
            return "黄";
        } else if(colorIndex == 0x0D){
            return "蓝绿";
        } else if(colorIndex == 0x0E){
            return "紫";
        } else if(colorIndex == 0x0F){
            return "绿";
        } else if(colorIndex == 0x10){
            return "白";
        }
        return "";
    }

    /**
     * Codes 10 to 15 get distinct colours; every other code, including 16, which colorName does
     * name, falls to white.
     */
    public static int colorForCode(int code){
        if (code == 10) {
            return Color.RED;
        } else if (code == 11) {
            return Color.BLUE;
        } else if (code == 12) {
            return Color.YELLOW;
        } else if (code == 13) {
            int lgreen = Color.parseColor("#007c72");
            return lgreen;
        } else if (code == 14) {
            return Color.parseColor("#550081");
        } else if (code == 15) {
            return Color.GREEN;
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Mode indices 2 to 5 have their own string; 1 and every other value fall back to
     * keymap_mode_1.
     */
    public static int getStringResId(int modeIndex){
        int stringId = R.string.keymap_mode_1;
        switch (modeIndex) {
            case 2:
                stringId = R.string.keymap_mode_2;
                break;
            case 3:
                stringId = R.string.keymap_mode_3;
                break;
            case 4:
                stringId = R.string.keymap_mode_4;
                break;
            case 5:
                stringId = R.string.keymap_mode_5;
                break;
            default:
                stringId = R.string.keymap_mode_1;
                break;
        }
        return stringId;
    }
}
