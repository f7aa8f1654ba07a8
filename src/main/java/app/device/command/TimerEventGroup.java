/*
 * Holds a timer group record parsed from server JSON together with the timed events listed in its
 * rows array. fromJsonObject creates the group, runs readFromJson and keeps the source text in
 * json. readFromJson copies the scalar fields and turns rows into TimerEvent objects through
 * TimerEvent.listFromJson. getRepeatDescription renders the repeat settings as a Chinese weekday
 * phrase for display.
 */
package app.device.command;

import app.address.DeviceBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerEventGroup extends DeviceBase {

    public int category = 0;
    public boolean enabled = true;
    public boolean repeat = false;
    public String repeatDays = "";
    /**
     * Both default to 199, here and in readFromJson when the keys are missing.
     */
    public int protocol = 199;
    public int protocolCategory = 199;
    public String mac = "";
    public String homeId = "";
    public String deviceinfoUserinfoId = "";
    public String groupId = "";
    /**
     * -1 marks a time that was not given.
     */
    public long timeStart = -1;
    @Deprecated
    public long timeEnd = -1;
    public String title = "";
    public long recordId = -1;
    public String name = "";
    public String mobile = "";

    /**
     * The raw rows array, kept next to the parsed events; readFromJson leaves neither of them
     * null.
     */
    public JSONArray rowsJson;
    public List<TimerEvent> events;

    public TimerEventGroup() {
        typeName = "com.jalrolor.app.smartlink.model.TimerEventGroupObject";
    }

    /**
     * Returns the group even if parsing throws partway: fields read before the failure stay set,
     * and json keeps its prior value.
     */
    public static TimerEventGroup fromJsonObject(JSONObject json) {
        TimerEventGroup self = new TimerEventGroup();
        self.typeName = "com.jalrolor.app.smartlink.model.TimerEventGroupObject";
        try {
            self.readFromJson(json);
            self.json = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return self;
    }

    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        this.uid = json.optString("uid", "");
        this.groupId = json.optString("group_id", "");
        // id and recordId are both read from recordid with the same default, so they always agree
        // after parsing.
        this.id = json.optLong("recordid", -1);
        this.category = json.optInt("category", 0);
        // A missing enable key means enabled.
        this.enabled = json.optBoolean("enable", true);
        this.repeat = json.optBoolean("repeat", false);
        this.repeatDays = json.optString("repeat_day", "");
        this.rowsJson = json.optJSONArray("rows");
        if (this.rowsJson == null) {
            this.rowsJson = new JSONArray();
        }
        if (rowsJson != null) {
            events = TimerEvent.listFromJson(rowsJson);
        } else {
            this.rowsJson = new JSONArray();
            events = new ArrayList<TimerEvent>(5);
        }
        this.protocol = json.optInt("protocol", 199);
        this.protocolCategory = json.optInt("protocol_category", 199);
        this.mac = json.optString("mac", "");
        this.homeId = json.optString("home_id", "");
        this.deviceinfoUserinfoId = json.optString("deviceinfo_userinfo_id", "");
        this.timeStart = json.optLong("time_start", -1);
        this.timeEnd = json.optLong("time_end", -1);
        this.title = json.optString("title", "");
        this.recordId = json.optLong("recordid", -1);
        this.name = json.optString("name", "");
        this.mobile = json.optString("mobile", "");
    }

    /**
     * Gives "" when repeat is false. Digits 1 to 7 in repeatDays mark Monday to Sunday by presence
     * alone, in any order, and other characters are ignored. All seven days, Monday to Friday
     * only, or Saturday and Sunday only each get a single phrase. Any other mix lists the day
     * names joined by commas, so "135" gives Monday, Wednesday and Friday.
     */
    public String getRepeatDescription() {
        StringBuilder builder = new StringBuilder();
        if (repeat) {
            boolean hasMon = repeatDays.contains("1");
            boolean hasTue = repeatDays.contains("2");
            boolean hasWed = repeatDays.contains("3");
            boolean hasThu = repeatDays.contains("4");
            boolean hasFri = repeatDays.contains("5");
            boolean hasSat = repeatDays.contains("6");
            boolean hasSun = repeatDays.contains("7");
            if (hasMon && hasTue && hasWed && hasThu && hasFri && hasSat && hasSun) {
                builder.append("每天");
            } else if (hasMon && hasTue && hasWed && hasThu && hasFri && !hasSat && !hasSun) {
                builder.append("每个工作日");
            } else if (!hasMon && !hasTue && !hasWed && !hasThu && !hasFri && hasSat && hasSun) {
                builder.append("每个周末");
            } else {
                // With repeat on but no digit present, nothing is appended, and the length guard
                // below keeps deleteCharAt off an empty builder, giving "".
                if (hasMon) {
                    builder.append("周一,");
                }
                if (hasTue) {
                    builder.append("周二,");
                }
                if (hasWed) {
                    builder.append("周三,");
                }
                if (hasThu) {
                    builder.append("周四,");
                }
                if (hasFri) {
                    builder.append("周五,");
                }
                if (hasSat) {
                    builder.append("周六,");
                }
                if (hasSun) {
                    builder.append("周日,");
                }
                // drop the trailing comma
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            }
        }
        return builder.toString();
    }

    public static class TimerEvent {
        public long timeStart = -1;
        public long timeRealExecute = -1;
        public String sendValue = "";
        public String value = "";
        public String responseValue = "";
        public int type = 0;
        public int status = 0;
        public int tryCount = 0;
        public int repeatCount = 0;
        public int retryCount = 0;
        public long recordId = -1;
        public String groupId = "";
        public String json = "";

        /**
         * Keeps the raw object text in json and gives each missing key a default: -1 for times and
         * the record id, 0 for counters and codes, "" for text.
         */
        public static TimerEvent fromJson(JSONObject json) {
            TimerEvent event = new TimerEvent();
            event.json = json.toString();
            event.recordId = json.optLong("recordid", -1);
            event.timeStart = json.optLong("time_start", -1);
            event.timeRealExecute = json.optLong("time_real_execute", -1);
            event.sendValue = json.optString("sendValue", "");
            event.responseValue = json.optString("responseValue", "");
            event.value = json.optString("value", "");
            event.type = json.optInt("type", 0);
            event.status = json.optInt("status", 0);
            event.tryCount = json.optInt("try_count", 0);
            event.repeatCount = json.optInt("repeat_count", 0);
            event.retryCount = json.optInt("try_count", 0);
            event.groupId = json.optString("group_id", "");
            return event;
        }

        /**
         * Entries that are not JSON objects are logged and skipped, so the list can be shorter
         * than the array.
         */
        public static List<TimerEvent> listFromJson(JSONArray jsonArray) {
            final int count = jsonArray.length();
            final List<TimerEvent> events = new ArrayList<TimerEvent>(count);
            for (int i = 0; i < count; i++) {
                try {
                    events.add(TimerEvent.fromJson(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return events;
        }
    }

}
