/*
 * Keeps a process-wide table of static LAN addresses keyed by lower-cased MAC, saved as a JSON
 * array in SharedPreferences. init must run first to open the preferences. Every public accessor
 * then calls loadFromPrefs, which parses the stored array into the map only once. setEntry changes
 * only memory, so saveToPrefs has to be called to write the map back. getEntryByMac can skip the
 * table entirely when the develop configuration supplies a LAN host.
 */
package app.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebugLog;

public class StaticIpManager {

  private static final StaticIpManager instance = new StaticIpManager();

  private StaticIpManager() {
  }

  public static StaticIpManager getInstance() {
    return instance;
  }

  /**
   * One MAC-to-address record, whose port defaults to 9999 whenever none is given or parsed.
   */
  public static class StaticIpEntry {

    public String ip = "";
    public String mac = "";
    public int port = 9999;

    public static StaticIpEntry fromJson(JSONObject jsonObject) {
      return new StaticIpEntry(jsonObject.optString("mac", "'"), jsonObject.optString("ip", "'"),
          jsonObject.optInt("port", 9999));
    }

    public boolean hasIp() {
      return !TextUtils.isEmpty(ip);
    }

    /**
     * ipOrIpPort is either an ip or ip:port, e.g. 203.0.113.11:7898
     */
    public StaticIpEntry(String mac, String ipOrIpPort) {
      this.mac = mac.toLowerCase();
      String[] array = ipOrIpPort.split(":");
      this.ip = array[0];
      if (array.length == 2) {
        if (!TextUtils.isEmpty(array[1])) {
          try {
            port = Integer.valueOf(array[1]);
          } catch (NumberFormatException e) {
          }
        }
      }
    }

    public StaticIpEntry() {

    }

    public StaticIpEntry(String mac, String ip, int port) {
      super();
      this.mac = mac.toLowerCase();
      this.ip = ip;
      this.port = port;
    }

    public JSONObject toJson() throws JSONException {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("ip", ip);
      jsonObject.put("mac", mac);
      jsonObject.put("port", port);
      return jsonObject;
    }

  }

  private HashMap<String, StaticIpEntry> entries = new HashMap<String, StaticIpEntry>();

  private SharedPreferences prefs;

  private Context context;

  private boolean loaded = false;

  /**
   * Parses at most once per process. The flag is set before parsing, so a malformed stored string
   * is not retried, and any entries added before a parse failure stay in the map.
   */
  private synchronized void loadFromPrefs() {
    if (loaded) {
      return;
    }
    loaded = true;
    String json = prefs.getString("static_ip_port_list", "");
    if (!TextUtils.isEmpty(json)) {
      try {
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
          JSONObject jsonObject = jsonArray.optJSONObject(i);
          if (jsonObject != null) {
            StaticIpEntry ipEntry = StaticIpEntry.fromJson(jsonObject);
            // Entries are keyed by the MAC that the constructor lower-cased, so when a MAC repeats
            // in the array the later record wins.
            this.entries.put(ipEntry.mac, ipEntry);
            DebugLog.debugPrint("StaticIpManager", "init add mac=" + ipEntry.mac + ", ip=" + ipEntry.ip);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public synchronized StaticIpEntry getEntryByMac(String mac) {
    loadFromPrefs();
    boolean developmodeEnable = DevelopConfigManager.getInstance().getBoolean("develop_mode_enable",
        false);
    String lan_host = DevelopConfigManager.getInstance().getString("lan_host", "");
    // With develop mode on and lan_host set, a new entry built from that host:port is returned for
    // any MAC, and the stored table is not consulted.
    if (developmodeEnable && !TextUtils.isEmpty(lan_host)) {
      DebugLog.debugPrint("StaticIpManager", "DevelopModeHelper has the lan host configuration, " + "hostAndPort "
          + lan_host);
      return new StaticIpEntry(mac, lan_host);
    }
    // Lower-casing here matches the keys the constructors produce, so "AA:BB" and "aa:bb" find the
    // same entry.
    return entries.get(mac.toLowerCase());
  }

  public synchronized List<StaticIpEntry> getAllEntries() {
    loadFromPrefs();
    Collection<StaticIpEntry> staticIpEntries = entries.values();
    List<StaticIpEntry> list = new ArrayList<StaticIpEntry>(staticIpEntries.size());
    for (StaticIpEntry en : staticIpEntries) {
      list.add(en);
    }
    return list;
  }

  public boolean saveToPrefs() {
    loadFromPrefs();
    Collection<StaticIpEntry> staticIpEntries = entries.values();
    JSONArray jsonArray = new JSONArray();
    for (StaticIpEntry en : staticIpEntries) {
      // Records with an empty MAC or address are left out of the stored array, but they stay in
      // memory.
      if (!TextUtils.isEmpty(en.mac) && !TextUtils.isEmpty(en.ip)) {
        try {
          jsonArray.put(en.toJson());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

    }
    DebugLog.debugPrint("StaticIpManager", "save " + jsonArray.toString());
    return prefs.edit().putString("static_ip_port_list", jsonArray.toString()).commit();
  }

  public void init(Context context) {
    this.context = context;
    prefs = context.getSharedPreferences("static_ip_port_list", Context.MODE_PRIVATE);

  }

  public synchronized StaticIpEntry setEntry(String mac, StaticIpEntry entry) {
    loadFromPrefs();
    if (entry == null) {
      return this.entries.remove(mac);
    }
    return this.entries.put(mac, entry);

  }
}
