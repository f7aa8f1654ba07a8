/*
 * Builds a home dashboard screen with three parts: per-device statistics for the current day and
 * the previous day, a scene panel, and a defense on/off switch, plus an ambient light reading.
 * Statistics live in a static ExpiringValue shared by every instance of this fragment. onCreate
 * resets that cache when the home changes and seeds placeholders. loadStatisticsData fills the
 * cache from the gateway, and refreshStatisticsViews rebuilds the rows from it. Scenes come from
 * the content provider or, when none are stored, from a request whose result comes back as an
 * EventBus event. setMenuVisibility drives the sensor listener and reloads while the page is
 * shown, and command results arrive through controllerResultReceiveEvent.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.RoomObject;
import app.device.command.SceneRecord;

import app.address.AddressInfo;
import app.address.ColumnNames;
import app.address.DeviceBase;

import app.heatpump.DeviceRegistry;

import app.permission.ExpiringValue;

import dialog.DialogHelper;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import account.Account;
import account.AccountManager;

import account.AccountInfo;

import app.common.toast.SmartLinkApplication;

import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.ui.fragment.HomeDevicesCheckFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.jalrolor.app.smartlink.yzk.widget.HomeSceneView;
import com.jalrolor.app.smartlink.yzk.widget.HomeStatisticsItemWithTodayAndYesterday;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.alnorix.core.view.DrawableTextView;

import event.ControllerResultEvent;

import event.DeviceChangeEvent;

import app.command.ControllerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.command.GatewayRequestHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.jalrolor.app.smartlink.R;

public class MyHomeFragment extends HomeDevicesCheckFragment implements View.OnClickListener {

    /**
     * Because this field is static, the cached figures outlive a single fragment instance. The
     * static block seeds it, onCreate sets its timeout and replaces it on a home change,
     * loadStatisticsData refills it, and refreshStatisticsViews reads it.
     */
    private static final ExpiringValue<StatisticsCache> statisticsCache = new ExpiringValue<>();
    /**
     * Each row holds one item view per device and is filled by refreshStatisticsViews. onClick
     * keeps exactly one row of each tab group visible.
     */
    private LinearLayout electricityRow, gasRow, waterRow, cameraRow, alarmRow;
    private DrawableTextView electricityTab, gasTab, waterTab, cameraTab, alarmTab;
    /**
     * These hold the highlighted tab of each of the two independent groups. selectedTab covers the
     * electricity, gas and water tabs, and selectedSecondaryTab covers the camera and alarm tabs.
     * Both are null until the first click.
     */
    private DrawableTextView selectedTab, selectedSecondaryTab;
    private CachedAspectRatioImageView backgroundImage;
    /**
     * This is a room picked at random in onViewCreated to supply the header image. It is replaced
     * by a new empty RoomObject when there are no rooms.
     */
    private RoomObject homeImage;
    private HomeSceneView sceneView;
    /**
     * Holds the last value passed to setMenuVisibility and starts false. It gates the light
     * listener registration in onCreate, the error dialog in loadStatisticsData and all handling
     * in controllerResultReceiveEvent.
     */
    private boolean statisticsVisible = false;
    private SwitchCompat defenseSwitch;

    private TextView lightText;
    private TextView emptyHint;
    /**
     * Both are set in onCreate. lightSensor is null on devices without an ambient light sensor,
     * and every register or unregister call checks for that.
     */
    private SensorManager sensorManager;
    private Sensor lightSensor;

    static {
        // The cache starts with an empty StatisticsCache so getValue never yields null before
        // onCreate runs.
        statisticsCache.setValue(new StatisticsCache());
    }

    /**
     * Per-home snapshot of the dashboard figures. Each category keeps a today list and a yesterday
     * list in parallel, so index i of both describes the same device. refreshStatisticsViews needs
     * each yesterday list to be at least as long as its today list. initialized records that
     * onCreate has already inserted the placeholder entries into this instance.
     */
    private static class StatisticsCache {
        boolean initialized = false;
        /**
         * The home these figures belong to. onCreate compares it with HomeManagerFragment's
         * current home and discards the whole cache on a mismatch.
         */
        private String homeId = "";
        /**
         * Every list pairs with the yesterday list that follows it. The loaders always add to or
         * clear both lists together, which keeps them the same length.
         */
        private List<HomeStatisticsItemWithTodayAndYesterday.StatisticsItem> electricityToday = new ArrayList<>();
        private List<HomeStatisticsItemWithTodayAndYesterday.StatisticsItem> electricityYesterday = new ArrayList<>();
        private List<HomeStatisticsItemWithTodayAndYesterday.StatisticsItem> waterToday = new ArrayList<>();
        private List<HomeStatisticsItemWithTodayAndYesterday.StatisticsItem> waterYesterday = new ArrayList<>();
        private List<HomeStatisticsItemWithTodayAndYesterday.StatisticsItem> gasToday = new ArrayList<>();
        private List<HomeStatisticsItemWithTodayAndYesterday.StatisticsItem> gasYesterday = new ArrayList<>();
        private List<HomeStatisticsItemWithTodayAndYesterday.StatisticsItem> alarmToday = new ArrayList<>();
        private List<HomeStatisticsItemWithTodayAndYesterday.StatisticsItem> alarmYesterday = new ArrayList<>();
        private List<HomeStatisticsItemWithTodayAndYesterday.StatisticsItem> cameraToday = new ArrayList<>();
        private List<HomeStatisticsItemWithTodayAndYesterday.StatisticsItem> cameraYesterday = new ArrayList<>();

        public StatisticsCache() {
        }
    }

    /**
     * Rebuilds all five statistic rows from the cached lists. Children are removed first, so the
     * repeated calls after each load or failure never stack duplicate items. Each today entry gets
     * a new item view paired with the yesterday entry at the same index. A yesterday list shorter
     * than its today list would make get throw IndexOutOfBoundsException.
     */
    private void refreshStatisticsViews() {
        electricityRow.removeAllViews();
        gasRow.removeAllViews();
        waterRow.removeAllViews();
        alarmRow.removeAllViews();
        cameraRow.removeAllViews();

        StatisticsCache cache = statisticsCache.getValue();
        
        int electricityYesterdayIndex=0;
        for (HomeStatisticsItemWithTodayAndYesterday.StatisticsItem todayItem : cache.electricityToday) {
            HomeStatisticsItemWithTodayAndYesterday item = HomeStatisticsItemWithTodayAndYesterday.create(getContext(), electricityRow);
            item.setStatistics(todayItem, cache.electricityYesterday.get(electricityYesterdayIndex));
            // The device name appears only when the category has more than one entry. With one
            // meter the item shows just its figures; with two meters each item is labelled with
            // its deviceName hint.
            if (cache.electricityToday.size() > 1) {
                item.setDeviceName(todayItem.hint);
            }
            electricityRow.addView(item);
            electricityYesterdayIndex++;
        }

        int gasYesterdayIndex=0;
        for (HomeStatisticsItemWithTodayAndYesterday.StatisticsItem todayItem : cache.gasToday) {
            HomeStatisticsItemWithTodayAndYesterday item = HomeStatisticsItemWithTodayAndYesterday.create(getContext(), gasRow);
            item.setStatistics(todayItem, cache.gasYesterday.get(gasYesterdayIndex));
            if (cache.gasToday.size() > 1) {
                item.setDeviceName(todayItem.hint);
            }
            gasRow.addView(item);
            gasYesterdayIndex++;
        }

        int waterYesterdayIndex=0;
        for (HomeStatisticsItemWithTodayAndYesterday.StatisticsItem todayItem : cache.waterToday) {
            HomeStatisticsItemWithTodayAndYesterday item = HomeStatisticsItemWithTodayAndYesterday.create(getContext(), waterRow);
            item.setStatistics(todayItem, cache.waterYesterday.get(waterYesterdayIndex));
            if (cache.waterToday.size() > 1) {
                item.setDeviceName(todayItem.hint);
            }
            waterRow.addView(item);
            waterYesterdayIndex++;
        }
        int alarmYesterdayIndex=0;
        for (HomeStatisticsItemWithTodayAndYesterday.StatisticsItem todayItem : cache.alarmToday) {
            HomeStatisticsItemWithTodayAndYesterday item = HomeStatisticsItemWithTodayAndYesterday.create(getContext(), alarmRow);
            item.setStatistics(todayItem, cache.alarmYesterday.get(alarmYesterdayIndex));
            // Unlike the other four categories, alarm items always show their device name, even
            // when there is a single entry.
            item.setDeviceName(todayItem.hint);
            alarmRow.addView(item);
            alarmYesterdayIndex++;
        }

        int cameraYesterdayIndex=0;
        for (HomeStatisticsItemWithTodayAndYesterday.StatisticsItem todayItem : cache.cameraToday) {
            HomeStatisticsItemWithTodayAndYesterday item = HomeStatisticsItemWithTodayAndYesterday.create(getContext(), cameraRow);
            item.setStatistics(todayItem, cache.cameraYesterday.get(cameraYesterdayIndex));
            if (cache.cameraToday.size() > 1) {
                item.setDeviceName(todayItem.hint);
            }
            cameraRow.addView(item);
            cameraYesterdayIndex++;
        }
    }

    /**
     * Asks the gateway for the current home's defense state. Nothing is sent when no account is
     * logged in, and a JSONException while building the query is only printed.
     */
    private void loadDefenseStatus() {
        if (AccountManager.getInstance().isLoggedIn()) {
            try {
                AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
                JSONObject queryObject = new JSONObject();
                queryObject.put("method", "xygj.iclick.home.defense.status");
                JSONObject para = new JSONObject();
                para.put("uid", accountInfo.uid);
                para.put("pwd", accountInfo.pwd);
                para.put("home_id", HomeManagerFragment.getCurrentHomeId());
                queryObject.put("para", para);
                DebugLog.debugPrint("MyHomeFragment", "loadHomeDefenceConfig queryObject " + queryObject.toString());
                // The outcome arrives through two callbacks, onResult and onComplete. The switch
                // is changed only in onComplete.
                GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {

                    @Override
                    public void onResult(ApiResponse response) {
                        if (!response.isSuccess()) {

                        }
                    }

                    @Override
                    public void onComplete(ApiResponse response) {
                        if (response.isSuccess()) {
                            // A body of exactly "1" checks the switch, and any other successful
                            // body unchecks it. Failures leave the switch as it was.
                            defenseSwitch.setChecked(response.body.equals("1"));
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the current home's statistics and updates the shared cache. onResult parses only
     * the "dianliang", "alarm" and "camera" arrays, so the gas and water lists keep whatever
     * onCreate put in them. onComplete then redraws the rows. Nothing is requested when no account
     * is logged in.
     */
    private void loadStatisticsData() {
        if (AccountManager.getInstance().isLoggedIn()) {
            try {
                final AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
                JSONObject queryObject = new JSONObject();
                queryObject.put("method", "app.home.statistics");
                JSONObject para = new JSONObject();
                para.put("uid", accountInfo.uid);
                para.put("pwd", accountInfo.pwd);
                para.put("home_id", HomeManagerFragment.getCurrentHomeId());
                queryObject.put("para", para);
                DebugLog.debugPrint("MyHomeFragment", "loadStatisticsData queryObject " + queryObject.toString());
                GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {

                    @Override
                    public void onResult(ApiResponse response) {
                        // Parsing is skipped once the fragment has no activity, because the
                        // getString calls below need an attached fragment.
                        if (response.isSuccess() && getActivity() != null) {
                            StatisticsCache cache = statisticsCache.getValue();
                            JSONArray electricityData = response.json.optJSONArray("dianliang");
                            // A missing or empty array leaves the previous entries of that
                            // category, including the "--" placeholders, in the cache. Only a
                            // non-empty array clears the category and refills it.
                            if (electricityData != null && electricityData.length() > 0) {
                                cache.electricityToday.clear();
                                cache.electricityYesterday.clear();
                                for (int i = 0, length = electricityData.length(); i < length; i++) {
                                    try {
                                        JSONObject itemObject = electricityData.getJSONObject(i);
                                        HomeStatisticsItemWithTodayAndYesterday.StatisticsItem todayItem = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
                                        // Trend stays 0 when the two values are equal or either
                                        // fails to parse. It becomes 1 when today is larger than
                                        // yesterday and 2 when it is smaller.
                                        todayItem.trendType = 0;
                                        todayItem.title = getString(R.string.yzk_my_home_text_05f4);
                                        todayItem.value = itemObject.optString("today", "--");
                                        // The hint carries the device name, falling back to "--".
                                        // refreshStatisticsViews shows it as the item's device
                                        // name.
                                        todayItem.hint = itemObject.optString("deviceName", "--");

                                        HomeStatisticsItemWithTodayAndYesterday.StatisticsItem yesterdayItem = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
                                        yesterdayItem.trendType = 0;
                                        yesterdayItem.title = getString(R.string.yzk_my_home_text_05f9);
                                        yesterdayItem.value = itemObject.optString("yesterday", "--");;
                                        yesterdayItem.hint = itemObject.optString("deviceName", "--");;

                                        // Electricity entries are added before the numbers are
                                        // parsed, so an unreadable value still produces a row. For
                                        // example, today "12.5" and yesterday "10" give trend 1. A
                                        // today value of "--" still adds the pair, and the
                                        // NumberFormatException from Float.valueOf is caught with
                                        // trend left at 0.
                                        cache.electricityToday.add(todayItem);
                                        cache.electricityYesterday.add(yesterdayItem);

                                        float thisElectricityData = Float.valueOf(todayItem.value);
                                        float thisYesterdayElectricityData = Float.valueOf(yesterdayItem.value);
                                        if (thisElectricityData > thisYesterdayElectricityData) {
                                            todayItem.trendType = 1;
                                        } else if (thisElectricityData < thisYesterdayElectricityData) {
                                            todayItem.trendType = 2;
                                        }
                                    } catch (JSONException | NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            JSONArray alarmData = response.json.optJSONArray("alarm");
                            if (alarmData != null && alarmData.length() > 0) {
                                cache.alarmToday.clear();
                                cache.alarmYesterday.clear();
                                for (int i = 0, length = alarmData.length(); i < length; i++) {
                                    try {
                                        JSONObject itemObject = alarmData.getJSONObject(i);
                                        HomeStatisticsItemWithTodayAndYesterday.StatisticsItem todayItem = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
                                        todayItem.trendType = 0;
                                        todayItem.title = getString(R.string.yzk_my_home_text_05f2);
                                        todayItem.value = itemObject.optString("today", "--");
                                        todayItem.hint = itemObject.optString("deviceName", "--");

                                        HomeStatisticsItemWithTodayAndYesterday.StatisticsItem yesterdayItem = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
                                        yesterdayItem.trendType = 0;
                                        yesterdayItem.title = getString(R.string.yzk_my_home_text_05f7);
                                        yesterdayItem.value = itemObject.optString("yesterday", "--");
                                        yesterdayItem.hint = itemObject.optString("deviceName", "--");

                                        // Here parsing happens before the add. An alarm entry
                                        // whose today or yesterday value is not a number throws,
                                        // is caught, and is left out of both lists. The lists stay
                                        // equal in length because both adds run together after the
                                        // parse.
                                        float thisElectricityData = Float.valueOf(todayItem.value);
                                        float thisYesterdayElectricityData = Float.valueOf(yesterdayItem.value);
                                        if (thisElectricityData > thisYesterdayElectricityData) {
                                            todayItem.trendType = 1;
                                        } else if (thisElectricityData < thisYesterdayElectricityData) {
                                            todayItem.trendType = 2;
                                        }

                                        cache.alarmToday.add(todayItem);
                                        cache.alarmYesterday.add(yesterdayItem);
                                    } catch (JSONException | NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            JSONArray cameraData = response.json.optJSONArray("camera");
                            if (cameraData != null && cameraData.length() > 0) {
                                cache.cameraToday.clear();
                                cache.cameraYesterday.clear();
                                for (int i = 0, length = cameraData.length(); i < length; i++) {
                                    try {
                                        JSONObject itemObject = cameraData.getJSONObject(i);
                                        HomeStatisticsItemWithTodayAndYesterday.StatisticsItem todayItem = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
                                        todayItem.trendType = 0;
                                        todayItem.title = getString(R.string.yzk_my_home_text_05f2);
                                        todayItem.value = itemObject.optString("today", "--");
                                        todayItem.hint = itemObject.optString("deviceName", "--");

                                        HomeStatisticsItemWithTodayAndYesterday.StatisticsItem yesterdayItem = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
                                        yesterdayItem.trendType = 0;
                                        yesterdayItem.title = getString(R.string.yzk_my_home_text_05f7);
                                        yesterdayItem.value = itemObject.optString("yesterday", "--");
                                        yesterdayItem.hint = itemObject.optString("deviceName", "--");

                                        // Camera entries follow the alarm order: parse first, then
                                        // add. Non-numeric values drop the whole entry.
                                        float thisElectricityData = Float.valueOf(todayItem.value);
                                        float thisYesterdayElectricityData = Float.valueOf(yesterdayItem.value);
                                        if (thisElectricityData > thisYesterdayElectricityData) {
                                            todayItem.trendType = 1;
                                        } else if (thisElectricityData < thisYesterdayElectricityData) {
                                            todayItem.trendType = 2;
                                        }
                                        cache.cameraToday.add(todayItem);
                                        cache.cameraYesterday.add(yesterdayItem);
                                    } catch (JSONException | NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The updated cache is passed back through setValue after all three
                            // arrays have been processed.
                            statisticsCache.setValue(cache);
                        }
                    }

                    @Override
                    public void onComplete(ApiResponse response) {
                        // When the fragment is still attached, the rows are redrawn on success and
                        // on failure. A failure also shows emptyHint, which is the button_refresh
                        // view. A dialog with the server message appears only while the page is
                        // visible.
                        if (getActivity() != null) {
                            if (response.isSuccess()) {
                                refreshStatisticsViews();
                            } else {
                                refreshStatisticsViews();
                                emptyHint.setVisibility(View.VISIBLE);
                                if (statisticsVisible) {
                                    DialogHelper.showMessage(getContext(), response.message);
                                }
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the home's scenes from the network when none are stored locally. onResult stores
     * them in the content provider under the account uid and passes the parsed list to onComplete
     * through response.result.
     */
    private void loadScenes() {
        // Reached only from onViewCreated, when the local query found no unlabelled scenes for
        // this account and home.
        if (AccountManager.getInstance().isLoggedIn()) {
            try {
                final Account accountInfo = AccountManager.getInstance().getAccountInfo();
                JSONObject queryObject = new JSONObject();
                queryObject.put("uid", accountInfo.uid);
                queryObject.put("pwd", accountInfo.pwd);
                queryObject.put("home_id", HomeManagerFragment.getCurrentHomeId());

                queryObject = GatewayRequestHelper.buildRequestChecked("xygj.iclick.scene.getihome", queryObject, false);
                // The application context is taken before the asynchronous call, so onResult can
                // write to the content resolver without using the fragment.
                final Context appContext = getContext().getApplicationContext();
                GatewayRequestHelper.requestAsync(true, queryObject, new RequestHelper.RequestCallback() {

                    @Override
                    public void onResult(ApiResponse response) {
                        if (response.isSuccess()) {
                            List<SceneRecord> tmpData = DeviceBase.parseList(SceneRecord.class, response.body);
                            ContentValues values = new ContentValues();
                            // The account uid is put under COLUMNS[10] in the ContentValues given
                            // to saveList together with the parsed records. The count saveList
                            // returns is only logged.
                            values.put(ColumnNames.COLUMNS[10], accountInfo.uid);
                            int saved = DeviceBase.saveList(tmpData, appContext.getContentResolver(), values);
                            DebugLog.debugPrint("MyHomeFragment", "refreshInBackground saveList " + saved);
                            // response.result is set only on success, and onComplete reads it only
                            // on success.
                            response.result = tmpData;
                        }
                    }

                    @Override
                    public void onComplete(ApiResponse response) {
                        // The list goes out as an EventBus event instead of straight to sceneView.
                        // The model_refresh_iclick_ihome_scene_list case in deviceChangeEvent
                        // installs it.
                        if (response.isSuccess()) {
                            DeviceChangeEvent changeEvent = new DeviceChangeEvent();
                            changeEvent.eventId = R.id.model_refresh_iclick_ihome_scene_list;
                            changeEvent.data = (List<SceneRecord>) response.result;
                            EventBus.getDefault().post(changeEvent);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles controller command results on the main thread, and only while the fragment is added
     * and visible. Three cases are tried in order: the defense status command, any set command
     * whose retryDelay is not -1, and other set commands of the IR/RF433-to-gateway type, where
     * the first raw response byte picks a follow-up.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void controllerResultReceiveEvent(final ControllerResultEvent event) {
        DebugLog.debugPrint("MyHomeFragment", "controllerResultReceiveEvent " + event.command.tag);
        if (isAdded() && statisticsVisible) {
            if (event.command.commandId == R.id.command_config_home_defence_status) {
                // Dialog 10008 is closed here, the same id setDefenseStatus closes, before the
                // outcome is reported.
                dismissDialog(10008);
                if (event.command.retryDelay != -1) {
                    // When retryDelay is not -1, the switch is set to checked unless resultCode is
                    // 1, and errorMessage turns retryDelay into the text shown. Otherwise
                    // resultCode 1 shows one confirmation and any other code shows the second.
                    defenseSwitch.setChecked(event.command.resultCode == 1 ? false : true);
                    DialogHelper.showMessage(getActivity(), CommandList.Command.errorMessage(getContext(), event.command.retryDelay));
                } else if (event.command.resultCode == 1) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.yzk_my_home_message_02bd));
                } else {
                    DialogHelper.showMessage(getActivity(), getString(R.string.yzk_my_home_message_02ba));
                }
                return;
            }
            if (event.command.isSetCommand && event.command.retryDelay != -1) {
                // A retryDelay of 3 gets a fixed message, and any other value besides -1 is turned
                // into text by CommandList.Command.errorMessage. The method returns either way.
                if (event.command.retryDelay == 3) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.yzk_my_home_message_0a01));
                } else {
                    DialogHelper.showMessage(getActivity(), CommandList.Command.errorMessage(getContext(), event.command.retryDelay));
                }
                return;
            }
            if (event.command.isSetCommand) {
                CommandList.Command command = event.command;
                // Only commands whose iconResId is command_type_ir_or_rf433_to_gateway are
                // inspected further. The two scene sync command ids are excluded.
                if (command.iconResId == R.id.command_type_ir_or_rf433_to_gateway && command.commandId != R.id.command_sync_home_scene && command.commandId != R.id.command_sync_home_scene_package) {
                    byte[] bytes = event.response.rawBytes;
                    if (bytes != null && bytes.length > 0) {
                        // The first raw byte selects the branch. A value of 1 shows a toast, 0
                        // shows DeviceRegistry's text for 0, and 2 and 3 act only when retryLimit
                        // is 2. Other values, and a null or empty payload, do nothing.
                        byte requestFrom = bytes[0];
                        if (requestFrom == 1) {
                            SmartLinkApplication.current().showToast(R.string.super_repeater_error_01);
                        } else if (requestFrom == 0) {
                            DialogHelper.showMessage(getContext(), DeviceRegistry.getErrorText(getContext(), requestFrom));
                        } else if (requestFrom == 2) {
                            if (event.command.retryLimit == 2) {
                                // The scene is found by matching sceneId against the command's
                                // subDevice. If no scene matches, nothing happens. A matched scene
                                // has its deviceMac cleared before sceneView syncs it.
                                SceneRecord matchedScene = null;
                                for (SceneRecord scene : sceneView.sceneList) {
                                    if (scene.sceneId.equals(event.command.subDevice)) {
                                        matchedScene = scene;
                                        break;
                                    }
                                }
                                if (matchedScene != null) {
                                    matchedScene.deviceMac = "";
                                    sceneView.syncSceneToPelriRo(matchedScene);
                                }
                            }
                        } else if (requestFrom == 3) {
                            if (event.command.retryLimit == 2) {
                                // Looks in ControllerManager's sub-device list for the controller
                                // whose mac equals the matched scene's deviceMac. With an empty
                                // list or no match, matchedMac stays null, and that decides the
                                // confirm branch below.
                                List<DeviceControllerObject> macList = ControllerManager.getInstance().getSubDeviceList();
                                DeviceControllerObject matchedMac = null;
                                SceneRecord matchedScene = null;
                                if (macList.size() > 0) {
                                    for (SceneRecord scene : sceneView.sceneList) {
                                        if (scene.sceneId.equals(event.command.subDevice)) {
                                            matchedScene = scene;
                                            break;
                                        }
                                    }
                                    if (matchedScene != null) {
                                        for (DeviceControllerObject mac : macList) {
                                            if (matchedScene.deviceMac.equals(mac.mac)) {
                                                matchedMac = mac;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The confirm dialog is shown whenever a scene matched, even when
                                // no controller did.
                                if (matchedScene != null) {
                                    // These locals are copied into finals so the anonymous dialog
                                    // callback can capture them.
                                    final SceneRecord finalMatchedScene = matchedScene;
                                    final DeviceControllerObject finalMatchedMac = matchedMac;
                                    DialogHelper.showDialog(getContext(), getString(R.string.yzk_my_home_text_08b2), new DialogHelper.DialogCallback() {

                                        @Override
                                        public void onConfirm(DialogInterface dialog) {
                                            super.onConfirm(dialog);
                                            // With a matching controller, confirming opens
                                            // SyncDataToPelriRoDialogActivity with the scene JSON,
                                            // the controller JSON and command_sync_home_scene as
                                            // the origin. Without one, the scene's deviceMac is
                                            // cleared and sceneView syncs it, as in the byte 2
                                            // case.
                                            if (finalMatchedMac != null) {
                                                Bundle extra = new Bundle();
                                                extra.putString("Intents:extra_json_query", finalMatchedScene.json);
                                                extra.putString("extra_super_repeater_json_string", finalMatchedMac.json);
                                                extra.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_home_scene);
                                                SyncDataToPelriRoDialogActivity.launch(getContext(), extra);
                                            } else {
                                                finalMatchedScene.deviceMac = "";
                                                sceneView.syncSceneToPelriRo(finalMatchedScene);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts to model change events on the main thread and ignores them while the fragment is not
     * added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        if (!isAdded()) {
            return;
        }
        switch (event.eventId) {
            case R.id.model_refresh_iclick_ihome_scene_list: {
                DebugLog.debugPrint("MyHomeFragment", "onSceneChange model_refresh_iclick_ihome_scene_list");
                // The list posted by loadScenes is installed as is and the slots are redrawn.
                sceneView.setSceneObjectList((List<SceneRecord>) event.data);
                sceneView.refreshSlots();
                break;
            }
            case R.id.model_refresh_iclick_scene_list: {
                DebugLog.debugPrint("MyHomeFragment", "onSceneChange model_refresh_iclick_scene_list");
                // Scenes for the current account and home are re-read from the content provider,
                // keeping only those with an empty label, the same filter onViewCreated uses. A
                // null account skips the reload, and an empty result leaves the current slots
                // untouched.
                final AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
                if (accountInfo != null) {
                    List<SceneRecord> tmpData = SceneRecord.queryByDevice(getActivity().getContentResolver(), accountInfo.uid, HomeManagerFragment.getCurrentHomeId(), null);
                    List<SceneRecord> data = new ArrayList<>(tmpData.size());
                    for (SceneRecord scene : tmpData) {
                        if (TextUtils.isEmpty(scene.label)) {
                            data.add(scene);
                        }
                    }

                    if (data.size() > 0) {
                        sceneView.setSceneObjectList(data);
                        sceneView.refreshSlots();
                    }
                }
                break;
            }
            case R.id.model_update_iclick_scene:
            case R.id.model_add_iclick_scene: {
                // Payloads that are not a SceneRecord are ignored. Otherwise only the slot for
                // that one scene is updated.
                if (event.data instanceof SceneRecord) {
                    SceneRecord sceneRecord = (SceneRecord) event.data;
                    DebugLog.debugPrint("MyHomeFragment", "onSceneChange model_update_iclick_scene model_add_iclick_scene " + sceneRecord.sceneName);
                    sceneView.updateSceneSlot(sceneRecord);
                }
                break;
            }
            case R.id.model_update_device_controller:
            case R.id.model_add_device_controller:
            case R.id.model_delete_device_controller:
            case R.id.model_delete_default_device_controller: {
                if (event.data instanceof DeviceControllerObject){
                    DeviceControllerObject deviceControllerObject = (DeviceControllerObject)event.data;
                    // A controller with deviceType "4" resets the cache timestamp to -1 and
                    // reloads the statistics. This break leaves the outer switch, so such a device
                    // never reaches the camera handling below.
                    if (deviceControllerObject.deviceType.equals("4")) {
                        DebugLog.debugPrint("MyHomeFragment", "deviceChangeEvent() model_add_device_controller model_update_device_controller 电表 "+deviceControllerObject.getDisplayName());
                        statisticsCache.setTimestamp(-1);//强制刷新
                        loadStatisticsData();
                        break;
                    }
                    // For isModelB74 controllers, the add and update ids pass the device to
                    // sceneView.addCamera, and both delete ids pass it to deleteCamera. Other
                    // device types are ignored.
                    if (deviceControllerObject.isModelB74()) {
                        switch (event.eventId) {
                            case R.id.model_add_device_controller:
                            case R.id.model_update_device_controller: {
                                DebugLog.debugPrint("MyHomeFragment", "deviceChangeEvent() model_add_device_controller model_update_device_controller 设备 "+deviceControllerObject.getDisplayName());
                                sceneView.addCamera(deviceControllerObject);
                                break;
                            }
                            case R.id.model_delete_device_controller:
                            case R.id.model_delete_default_device_controller: {
                                DebugLog.debugPrint("MyHomeFragment", "deviceChangeEvent() model_delete_device_controller model_delete_default_device_controller IpCam设备 "+deviceControllerObject.getDisplayName());
                                sceneView.deleteCamera(deviceControllerObject);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean isDeviceCheckEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_refresh: {
                // The retry hint is hidden before reloading, and loadStatisticsData shows it again
                // if the request fails.
                emptyHint.setVisibility(View.GONE);
                loadStatisticsData();
                break;
            }
            case R.id.dianliang_tab:
            case R.id.enter_water_quality_tab:
            case R.id.clean_water_quality_tab: {
                // Exactly one of the three rows becomes visible. For example, tapping
                // enter_water_quality_tab shows gasRow and hides electricityRow and waterRow.
                electricityRow.setVisibility(view.getId() == R.id.dianliang_tab ? View.VISIBLE : View.GONE);
                gasRow.setVisibility(view.getId() == R.id.enter_water_quality_tab ? View.VISIBLE : View.GONE);
                waterRow.setVisibility(view.getId() == R.id.clean_water_quality_tab ? View.VISIBLE : View.GONE);

                // The previous tab loses its checked state and background. Tapping the tab that is
                // already selected just reapplies the same selection.
                if (selectedTab != null) {
                    selectedTab.setChecked(false);
                    selectedTab.setBackground(null);
                }
                selectedTab = (DrawableTextView) view;
                selectedTab.setChecked(true);
                selectedTab.setBackgroundResource(R.drawable.yzk_my_home_image_0303);
                break;
            }
            case R.id.ihome_camera_zhuapai_tab:
            case R.id.ihome_security_tab: {
                // The secondary group works the same way over cameraRow and alarmRow. Its own
                // selection field means the two groups never clear each other's highlight.
                cameraRow.setVisibility(view.getId() == R.id.ihome_camera_zhuapai_tab ? View.VISIBLE : View.GONE);
                alarmRow.setVisibility(view.getId() == R.id.ihome_security_tab ? View.VISIBLE : View.GONE);

                if (selectedSecondaryTab != null) {
                    selectedSecondaryTab.setChecked(false);
                    selectedSecondaryTab.setBackground(null);
                }
                selectedSecondaryTab = (DrawableTextView) view;
                selectedSecondaryTab.setChecked(true);
                selectedSecondaryTab.setBackgroundResource(R.drawable.yzk_my_home_image_0303);
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment framework adds the
        // returned view to the container.
        return inflater.inflate(R.layout.iclick_ihome_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getContext is available. A missing
        // light sensor leaves lightSensor null, and onViewCreated then hides the light row.
        sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        DebugLog.debugPrint("MyHomeFragment", "onCreate lightSensor="+lightSensor);
        // Registers here only if setMenuVisibility(true) has already set statisticsVisible.
        // Otherwise registration happens in setMenuVisibility.
        if (lightSensor != null && statisticsVisible) {
            sensorManager.registerListener(lightSensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // The timeout is set to 5 * 60 * 1000 = 300000 on every onCreate, before onViewCreated
        // consults isExpired.
        statisticsCache.setTimeout(5 * 60 * 1000);
        StatisticsCache cache = statisticsCache.getValue();
        // 用户切换了家庭, 则刷新统计数据
        if (!HomeManagerFragment.getCurrentHomeId().equals(cache.homeId)) {
            // A fresh cache with timestamp -1 replaces the old one. The new home id is recorded so
            // a later onCreate for the same home keeps the cache.
            statisticsCache.setValue(new StatisticsCache()).setTimestamp(-1);
            statisticsCache.getValue().homeId = HomeManagerFragment.getCurrentHomeId();
            cache = statisticsCache.getValue();
        }
        // Placeholder entries are added once per cache instance: one per list, value "--", trend
        // 0. Every today list then has a matching yesterday entry, so refreshStatisticsViews can
        // draw each row before any data arrives.
        if (cache.initialized == false) {
            HomeStatisticsItemWithTodayAndYesterday.StatisticsItem item = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
            item.trendType = 0;
            item.title = getString(R.string.yzk_my_home_text_05f3);
            item.value = "--";
            cache.electricityToday.add(item);

            item = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
            item.trendType = 0;
            item.title = getString(R.string.yzk_my_home_text_05f8);
            item.value = "--";
            cache.electricityYesterday.add(item);

            item = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
            item.trendType = 0;
            item.title = getString(R.string.yzk_my_home_text_05f5);
            item.value = "--";
            cache.gasToday.add(item);

            item = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
            item.trendType = 0;
            item.title = getString(R.string.yzk_my_home_text_05fa);
            item.value = "--";
            cache.gasYesterday.add(item);

            item = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
            item.trendType = 0;
            item.title = getString(R.string.yzk_my_home_text_05f5);
            item.value = "--";
            cache.waterToday.add(item);

            item = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
            item.trendType = 0;
            item.title = getString(R.string.yzk_my_home_text_05fa);
            item.value = "--";
            cache.waterYesterday.add(item);

            item = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
            item.trendType = 0;
            item.title = getString(R.string.yzk_my_home_text_05f2);
            item.value = "--";
            cache.alarmToday.add(item);
            // References to the alarm placeholders are kept, and the camera lists below receive
            // these same objects.
            HomeStatisticsItemWithTodayAndYesterday.StatisticsItem alarmTodayItem = item;

            item = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
            item.trendType = 0;
            item.title = getString(R.string.yzk_my_home_text_05f7);
            item.value = "--";
            cache.alarmYesterday.add(item);
            HomeStatisticsItemWithTodayAndYesterday.StatisticsItem alarmYesterdayItem = item;

            // 摄像头列表与报警列表共用同一组初始项
            item = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
            item.trendType = 0;
            item.title = getString(R.string.yzk_my_home_text_05f2);
            item.value = "--";
            cache.cameraToday.add(alarmTodayItem);

            item = new HomeStatisticsItemWithTodayAndYesterday.StatisticsItem();
            item.trendType = 0;
            item.title = getString(R.string.yzk_my_home_text_05f7);
            item.value = "--";
            cache.cameraYesterday.add(alarmYesterdayItem);

            cache.initialized = true;
        }
    }

    /**
     * Binds the views and wires the listeners, picks the header image, then draws or loads
     * statistics, scenes and the defense state. It relies on onCreate having prepared the cache
     * and the sensor fields.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View itemView  = view.findViewById(R.id.lightSensorContentLayout);
        lightText = itemView.findViewById(R.id.lightSensorContentInput);
        // The light row is hidden when the device has no light sensor. lightText is still bound,
        // but it receives no updates in that case.
        if (lightSensor == null) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
        sceneView = (HomeSceneView) view.findViewById(R.id.sceneView);
        // The fragment itself is handed to sceneView through setOnSendCommand.
        sceneView.setOnSendCommand(this);

        // The button_refresh view serves as the empty hint. It starts hidden and reloads
        // statistics when tapped.
        emptyHint = (TextView) view.findViewById(R.id.button_refresh);
        emptyHint.setVisibility(View.GONE);
        emptyHint.setOnClickListener(this);
        electricityTab = (DrawableTextView) view.findViewById(R.id.dianliang_tab);
        gasTab = (DrawableTextView) view.findViewById(R.id.enter_water_quality_tab);
        waterTab = (DrawableTextView) view.findViewById(R.id.clean_water_quality_tab);
        electricityRow = (LinearLayout) view.findViewById(R.id.dianliang_tabContent);
        gasRow = (LinearLayout) view.findViewById(R.id.enter_water_quality_tabContent);
        waterRow = (LinearLayout) view.findViewById(R.id.clean_water_quality_tabContent);
        electricityTab.setOnClickListener(this);
        gasTab.setOnClickListener(this);
        waterTab.setOnClickListener(this);

        cameraTab = (DrawableTextView) view.findViewById(R.id.ihome_camera_zhuapai_tab);
        alarmTab = (DrawableTextView) view.findViewById(R.id.ihome_security_tab);
        cameraRow = (LinearLayout) view.findViewById(R.id.ihome_camera_zhuapai_tabContent);
        alarmRow = (LinearLayout) view.findViewById(R.id.ihome_security_tabContent);
        cameraTab.setOnClickListener(this);
        alarmTab.setOnClickListener(this);

        // Simulated clicks go through onClick and select each group's default tab: camera for the
        // secondary group, electricity for the primary.
        cameraTab.performClick();
        electricityTab.performClick();

        backgroundImage = (CachedAspectRatioImageView) view.findViewById(R.id.avator);
        List<RoomObject> allRooms =  ControllerManager.getInstance().getAllRoomObjectList();
        if (allRooms.size() > 0) {
            // A random pick among all rooms supplies the header image, so it can differ each time
            // the view is created.
            homeImage = allRooms.get(new Random().nextInt(allRooms.size()));
        }
        if (homeImage == null) {
            homeImage = new RoomObject();
        }
        // The bundled drawable is used when the room's id is -1 or its icon is empty. Otherwise
        // the icon is loaded.
        if (homeImage.id == -1 || TextUtils.isEmpty(homeImage.icon)) {
            backgroundImage.setImageResource(R.drawable.yzk_my_home_image_03a3);
        } else {
            backgroundImage.loadImage(homeImage.icon);
        }
        if (AccountManager.getInstance().isLoggedIn()) {
            // Statistics are fetched only when AddressInfo.current is set and the cache has
            // expired. Otherwise the cached or placeholder entries are drawn without a request.
            if (AddressInfo.current != null && statisticsCache.isExpired()) {
                loadStatisticsData();
            } else {
                refreshStatisticsViews();
            }

            final AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            // Locally stored scenes for this account and home are read and filtered to those with
            // an empty label. An empty result calls loadScenes, whose event fills sceneView later.
            List<SceneRecord> tmpData = SceneRecord.queryByDevice(getActivity().getContentResolver(), accountInfo.uid, HomeManagerFragment.getCurrentHomeId(), null);
            List<SceneRecord> data = new ArrayList<>(tmpData.size());
            for (SceneRecord scene : tmpData) {
                if (TextUtils.isEmpty(scene.label)) {
                    data.add(scene);
                }
            }

            if (data.size() == 0) {
                loadScenes();
            } else {
                sceneView.setSceneObjectList(data);
                sceneView.refreshSlots();
            }
        }

        defenseSwitch = view.findViewById(R.id.ihome_defense_switch);
        // SwitchCompat toggles its checked state before onClick runs, so isChecked already holds
        // the requested state. Each branch asks for confirmation with its own text. Cancel flips
        // the switch back, and confirm sends the new state to setDefenseStatus.
        defenseSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (defenseSwitch.isChecked()) {
                    DialogHelper.showConfirm(getActivity(), null, getString(R.string.yzk_my_home_confirm_02b7), new DialogHelper.DialogCallback() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            super.onCancel(dialog);
                            defenseSwitch.setChecked(!defenseSwitch.isChecked());
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            super.onConfirm(dialog);
                            setDefenseStatus(defenseSwitch.isChecked());
                        }
                    });
                } else {
                    DialogHelper.showConfirm(getActivity(), null, getString(R.string.yzk_my_home_confirm_02b6), new DialogHelper.DialogCallback() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            super.onCancel(dialog);
                            defenseSwitch.setChecked(!defenseSwitch.isChecked());
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            super.onConfirm(dialog);
                            setDefenseStatus(defenseSwitch.isChecked());
                        }
                    });
                }
            }
        });
        // INVISIBLE, not GONE, so the switch keeps its space in the layout when the feature is
        // absent (no account signed in).
        if (AccountManager.getInstance().isLoggedIn()) {
            // The switch is visible only with an account logged in. Otherwise it is INVISIBLE but
            // still bound and listening.
            defenseSwitch.setVisibility(View.VISIBLE);
        } else {
            defenseSwitch.setVisibility(View.INVISIBLE);
        }

        // This is called even when nobody is logged in, and loadDefenseStatus then returns without
        // a request.
        loadDefenseStatus();
    }

    /**
     * Sends the requested defense state as status 1 for checked and 0 otherwise. Unlike
     * loadDefenseStatus, there is no login check here, so getAccountInfo must return an account.
     * Dialog 10008 is closed when the request completes, whatever the outcome.
     */
    private void setDefenseStatus(final boolean checked) {
        try {
            final AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject queryObject = new JSONObject();
            queryObject.put("method", "xygj.iclick.home.defense.setting");
            JSONObject para = new JSONObject();
            para.put("uid", accountInfo.uid);
            para.put("pwd", accountInfo.pwd);
            para.put("home_id", HomeManagerFragment.getCurrentHomeId());
            para.put("status", checked  ? 1 : 0);
            queryObject.put("para", para);
            DebugLog.debugPrint("MyHomeFragment", "loadHomeDefenceConfig queryObject " + queryObject.toString());
            GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {

                @Override
                public void onResult(ApiResponse response) {

                }

                @Override
                public void onComplete(ApiResponse response) {
                    dismissDialog(10008);
                    if (!response.isSuccess()) {
                        // On failure the switch goes back to the state before the tap, and the
                        // server message is shown. On success, one of two messages matching the
                        // requested state appears.
                        defenseSwitch.setChecked(!checked);
                        DialogHelper.showMessage(getContext(), response.message);
                    } else {
                        if (checked) {
                            DialogHelper.showMessage(getActivity(), getString(R.string.yzk_my_home_message_02bd));
                        } else {
                            DialogHelper.showMessage(getActivity(), getString(R.string.yzk_my_home_message_02ba));
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        DebugLog.debugPrint("MyHomeFragment", "setMenuVisibility " + menuVisible);
        statisticsVisible = menuVisible;
        if (lightSensor != null) {
            if (menuVisible) {
                sensorManager.registerListener(lightSensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
                DebugLog.debugPrint("MyHomeFragment", "setMenuVisibility true sensorManager.registerListener(lightSensorListener, lightSensor)");
            } else {
                sensorManager.unregisterListener(lightSensorListener, lightSensor);
                DebugLog.debugPrint("MyHomeFragment", "setMenuVisibility false sensorManager.unregisterListener(lightSensorListener, lightSensor)");
            }
        }
        if (menuVisible && getView() != null) {
            DebugLog.debugPrint("MyHomeFragment", "setMenuVisibility loadStatisticsData");
            loadDefenseStatus();
            loadStatisticsData();
        }
    }
    private SensorEventListener lightSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The first value, in lux for TYPE_LIGHT, falls into one of three bands: below 750,
            // above 1000, or 750 to 1000 inclusive. Each band has its own format string. For
            // example, 800 lands in the middle band and is formatted with yzk_my_home_text_0443.
            if (event.values[0] < 750.0f ) {
                lightText.setText(getString(R.string.yzk_my_home_text_0445, event.values[0]));
            } else if (event.values[0] > 1000.0f) {
                lightText.setText(getString(R.string.yzk_my_home_text_0444, event.values[0]));
            } else {
                lightText.setText(getString(R.string.yzk_my_home_text_0443, event.values[0]));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is also removed on destroy, covering the case where the page was still
        // visible and setMenuVisibility(false) never arrived.
        if (lightSensor != null) {
            DebugLog.debugPrint("MyHomeFragment", "onDestroy sensorManager.unregisterListener(lightSensorListener, lightSensor)");
            sensorManager.unregisterListener(lightSensorListener, lightSensor);
        }
    }
}
