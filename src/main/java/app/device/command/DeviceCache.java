/*
 * Keeps an in-memory list of bus device rules for the current account, filled from the content
 * resolver on first use and then changed in place. Each lookup and mutator first checks the loaded
 * flag and calls reload if it is false, so setContext must be called before the first access. The
 * methods that touch the list synchronize on the singleton.
 */
package app.device.command;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import account.AccountManager;
import app.address.DeviceBase;

import java.util.ArrayList;
import java.util.List;

public class DeviceCache {
    public static DeviceCache INSTANCE = new DeviceCache();
    /**
     * Shared and mutable. listByRoom(-1) hands this list out directly, so callers see later
     * reloads and edits.
     */
    public final List<BusCwpRule> devices = new ArrayList<BusCwpRule>(1000);

    private Context context;

    private DeviceCache(){
        context = null;
    }

    public static DeviceCache getInstance(){
        return INSTANCE;
    }

    /**
     * Linear scan matching deviceProtocol against the argument. The first match wins, and no match
     * returns null.
     */
    public synchronized BusCwpRule findByUid(int uid){
        if (!isLoaded()){
            reload();
        }
        BusCwpRule result = null;
        for (BusCwpRule d : devices){
            if (d.deviceProtocol == uid){
                result = d;
                break;
            }
        }
        return result;
    }

    public synchronized BusCwpRule findByIndex(int index){

        if (!isLoaded()){
            reload();
        }
        BusCwpRule result = null;
        for (BusCwpRule d : devices){
            if (d.protocolIndex == index){
                result = d;
                break;
            }
        }
        return result;
    }
    /**
     * Room -1 returns the live list itself. Any other value returns a new list filtered on
     * protocolType; for example, room 3 returns only the rules whose protocolType is 3.
     */
    public synchronized List<BusCwpRule> listByRoom(int room){
        if (!isLoaded()){
            reload();
        }
        if (room == -1){
            return devices;
        }

        List<BusCwpRule> result = new ArrayList<BusCwpRule>(devices.size());
        for (BusCwpRule d : devices){
            if (d.protocolType == room){
                result.add(d);
            }
        }

        return result;
    }

    public synchronized boolean hasDevices(){
        if (!isLoaded()){
            reload();
        }
        return devices.size() > 0;
    }
    /**
     * Clears the list first. With no account uid, the cache ends up empty but marked loaded, and
     * later calls do not load again until reload is called directly.
     */
    public synchronized void reload(){
        devices.clear();
        String home = AccountManager.getInstance().getUid();
        if (!TextUtils.isEmpty(home)){
            Cursor c = DeviceBase.queryCursor(context.getContentResolver(), home, "com.jalrolor.app.smartlink.model.BusCWPObject");

            if (c != null){
                while (c.moveToNext()){
                    BusCwpRule d = DeviceBase.fromCursor(c, BusCwpRule.class);
                    devices.add(d);
                }

                c.close();
            }
        }
        loaded = true;
    }

    /**
     * Static, so every instance shares it; the private constructor leaves only INSTANCE.
     */
    public static boolean loaded = false;
    public synchronized boolean isLoaded(){
        return loaded;
    }
    /**
     * Matches on id rather than object identity, so a different object with the same id removes
     * the cached entry. Returns false when no id matches.
     */
    public synchronized boolean removeDevice(BusCwpRule toRemoPowerHelp) {
        if (!DeviceCache.this.isLoaded()) {
            DeviceCache.this.reload();
        }
        BusCwpRule found = null;
        for (BusCwpRule target : devices) {
            if (target.id == toRemoPowerHelp.id) {
                found = target;
                break;
            }
        }
        if (found != null) {
            return devices.remove(found);
        }

        return false;
    }

    /**
     * index counts the entries scanned, so after a match it points at that entry, which set
     * replaces; otherwise the rule is appended. For example, with ids [5, 8, 9], an update for 8
     * stops at index 1.
     */
    public synchronized void addOrUpdate(BusCwpRule airCondition) {
        if (!DeviceCache.this.isLoaded()) {
            DeviceCache.this.reload();
        }
        int index = -1;
        BusCwpRule found = null;
        for (BusCwpRule target : devices) {
            index++;
            if (target.id == airCondition.id) {
                found = target;
                break;
            }
        }

        if (found != null) {
            devices.set(index, airCondition);
        } else {
            devices.add(airCondition);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Marks the cache loaded without touching the content resolver, so the given list is used
     * until the next reload.
     */
    public synchronized void replaceAll(List<BusCwpRule> list) {
        this.devices.clear();
        this.devices.addAll(list);
        loaded = true;
    }
}
