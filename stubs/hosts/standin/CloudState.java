// Part of the cloud HTTP API stand-in (stubs/hosts): the accounts and the stored records (homes, rooms,
// devices, keys, scenes, rules, timers, backups, ...) kept in memory, so what one call stores another
// returns. Records are JSON objects in named tables; see CloudServer for how a method name maps to a
// table and a verb.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudState {
    /** Keys by which an update/delete request names its record, first present wins. */
    static final String[] ID_KEYS = {"record_id", "recordId", "deviceinfo_userinfo_id", "id", "rule_id",
            "scene_id", "room_id", "home_id", "device_mac", "mac"};

    private final Map<String, JSONObject> accountsByUid = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Random random = new Random();
    private long nextUid = 1000000010001L; // 13 digits at least: the settings page shows a uid's first 13 characters
    private long nextRecordId = 1;

    /** A new account; mobile null gives a privacy-mode account named by its uid. Null when it exists. */
    public synchronized JSONObject createAccount(String mobile, String pwd, int type) throws JSONException {
        if (mobile != null && accountByMobile(mobile) != null) {
            return null;
        }
        JSONObject a = new JSONObject();
        String uid = Long.toString(nextUid++);
        if (mobile == null) {
            mobile = uid;
        }
        a.put("uid", uid);
        a.put("mobile", mobile);
        a.put("username", mobile);
        a.put("name", mobile);
        a.put("pwd", pwd);
        a.put("password", pwd);
        a.put("type", type);
        accountsByUid.put(uid, a);
        return a;
    }

    public synchronized JSONObject accountByMobile(String mobile) {
        for (JSONObject a : accountsByUid.values()) {
            if (a.optString("mobile").equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    public synchronized JSONObject account(String uid) {
        return accountsByUid.get(uid);
    }

    public synchronized boolean checkLogin(String uid, String pwd) {
        JSONObject a = accountsByUid.get(uid);
        return a != null && a.optString("pwd").equals(pwd);
    }

    /** A new 6-digit code for an SMS request; register/reset accept only the code sent. */
    public synchronized String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Stores a copy of record with a new record_id (and id when it has none); a new home also gets its home_id and home_sid, a device its deviceid. */
    public synchronized JSONObject insert(String table, String uid, JSONObject record) throws JSONException {
        JSONObject r = new JSONObject(record.toString());
        long id = nextRecordId++;
        r.put("record_id", id);
        if (!r.has("id")) {
            r.put("id", id);
        }
        if (table.equals("home") || table.equals("user.home")) {
            r.put("home_id", r.optLong("home_id", id));
            r.put("home_sid", r.optString("home_sid", "home-" + r.getLong("home_id")));
        }
        if (table.equals("device.controller")) {
            r.put("deviceid", String.valueOf(id)); // the user's device record id, as a delete's deviceinfo_userinfo_id names it
        }
        if (uid != null) {
            r.put("uid", uid);
        }
        r.remove("pwd");
        table(table).add(r);
        return r;
    }

    /** The key by which the request names a record, or null. */
    static String idKey(JSONObject para) {
        for (String k : ID_KEYS) {
            if (para.has(k) && !para.optString(k).isEmpty()) {
                return k;
            }
        }
        return null;
    }

    public synchronized List<JSONObject> find(String table, String uid, JSONObject para, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table(table)) {
            if (uid != null && r.has("uid") && !r.optString("uid").equals(uid)) {
                continue;
            }
            if (key == null || r.optString(key).equalsIgnoreCase(para.optString(key))) {
                out.add(r);
            }
        }
        return out;
    }

    public synchronized int update(String table, String uid, JSONObject para, String key) throws JSONException {
        List<JSONObject> hits = find(table, uid, para, key);
        for (JSONObject r : hits) {
            for (Iterator<String> it = para.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!k.equals("pwd") && !k.equals("record_id")) {
                    r.put(k, para.get(k));
                }
            }
        }
        return hits.size();
    }

    public synchronized int delete(String table, String uid, JSONObject para, String key) {
        List<JSONObject> hits = find(table, uid, para, key);
        table(table).removeAll(hits);
        return hits.size();
    }
}
