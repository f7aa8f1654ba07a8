/*
 * Builds a media activity template from a media device category: up to four source controllers,
 * all-on and all-off power macros, and a Power Help key. It then uploads them along with one
 * combined activity controller. prepareDeviceData builds the sources and powerHelpKey once,
 * guarded by dataPrepared, which onCreate clears. saveConfigRequest calls it first, uploads each
 * present source, then builds targetDevice from the saved sources and the tertiary output entries
 * and uploads that too. Absent sources hold the defaultDevice sentinel, which saveConfigRequest
 * and getDevicesToSync both skip. getDevicesToSync lists the sources, then targetDevice, so it
 * expects saveConfigRequest to have run.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media;

import app.util.ApiResponse;
import app.util.DebugLog;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.ActivityTemplateKey16Key17SettingFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKKey16Key17CodeModeFragment;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.remote.DeviceCategory;
import app.remote.KeyItem;
import app.remote.RemoteItem;
import app.remote.RemoteEntry;

import iclick.remote.ICLickRemoteHelper;

import org.json.JSONArray;

/**
 * 影音活动模板：配置最多四个播放源设备、全开/全关宏和Power Help键
 */
public class MediaActivityTemplateKey16Key17SettingFragment extends ActivityTemplateKey16Key17SettingFragment {

    private static final String TAG = "MediaActivityTemplateKey16Key17SettingFragment";

    /**
     * Opens the host screen with SuperiCLICKKey16Key17CodeModeFragment as its class. It passes the
     * current remote's JSON, a title, and this fragment's class name under that fragment's own
     * extra key. A null args is replaced by a new Bundle; a passed Bundle is filled in place, so
     * any values it already had under these keys are overwritten.
     */
    public static void launch(Context context, Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        // The current remote must already be set, since its json field is read directly here.
        args.putString("Intents:extra_json_query", ICLickRemoteHelper.currentRemote.json);
        args.putString("Intents:extra_title", context.getString(R.string.title_activity_template_shortcut_config));
        args.putString("extra_className", SuperiCLICKKey16Key17CodeModeFragment.class.getName());
        args.putString("SuperiCLICKKey16Key17CodeModeFragment:extra_set_class_name", MediaActivityTemplateKey16Key17SettingFragment.class.getName());
        AdjustPanFragmentHostActivity.start(context, args);
    }

    /**
     * Source devices for category types 1 to 4. All are null until prepareDeviceData runs. After
     * it, each is either a freshly built controller or the defaultDevice sentinel. A successful
     * upload in saveConfigRequest replaces a field with the object the server returns.
     */
    private DeviceControllerObject sourceDevice1, sourceDevice2, sourceDevice3, sourceDevice4;
    /**
     * Built in prepareDeviceData; added to targetDevice only when it is non-null and enabled.
     */
    private DeviceKey powerHelpKey;
    /**
     * Keeps prepareDeviceData from rebuilding, so repeated save attempts reuse the same source
     * objects and the record ids they got from earlier uploads.
     */
    private boolean dataPrepared = false;

    @Override
    protected ApiResponse saveConfigRequest() {
        // Must come before the source checks below, because it fills the four source fields, which
        // are null until then. It does its work only once, so a retry after a failed upload keeps
        // the sources already saved.
        prepareDeviceData();
        ApiResponse apiResponse = null;
        // Only used below when targetDevice is first built, for its label and its tertiary output
        // entries.
        DeviceCategory.MediaCategory mediaCategory = getConfigData();
        // The sourceDevice fields are compared against defaultDevice by reference, which marks
        // "no source of this kind". Only sources still carrying record id -1 are uploaded. That id
        // is set by resetRecordIds in prepareDeviceData, and a source already saved on an earlier
        // attempt is skipped. The first failed upload returns at once, so later sources and
        // targetDevice are left unsaved.
        if (sourceDevice1 != defaultDevice && sourceDevice1.getRecordIdOrDefault() == -1) {
            // On success the server's object replaces the field, so the target's link keys and
            // getDevicesToSync use the saved version rather than the local one.
            apiResponse = saveConfigToServer(sourceDevice1);
            if (apiResponse.isSuccess()) {
                sourceDevice1 = (DeviceControllerObject) apiResponse.result;
            } else {
                return apiResponse;
            }
        }
        if (sourceDevice2 != defaultDevice && sourceDevice2.getRecordIdOrDefault() == -1) {
            apiResponse = saveConfigToServer(sourceDevice2);
            if (apiResponse.isSuccess()) {
                sourceDevice2 = (DeviceControllerObject) apiResponse.result;
            } else {
                return apiResponse;
            }
        }

        if (sourceDevice3 != defaultDevice && sourceDevice3.getRecordIdOrDefault() == -1) {
            apiResponse = saveConfigToServer(sourceDevice3);
            if (apiResponse.isSuccess()) {
                sourceDevice3 = (DeviceControllerObject) apiResponse.result;
            } else {
                return apiResponse;
            }
        }

        if (sourceDevice4 != defaultDevice && sourceDevice4.getRecordIdOrDefault() == -1) {
            apiResponse = saveConfigToServer(sourceDevice4);
            if (apiResponse.isSuccess()) {
                sourceDevice4 = (DeviceControllerObject) apiResponse.result;
            } else {
                return apiResponse;
            }
        }

        // targetDevice is built only once. If its upload failed before, a retry reuses the same
        // object and only calls saveConfigToServer again. Its key list is not rebuilt from the
        // current source devices.
        if (targetDevice == null) {
            // The activity controller is labelled with the category device's display name, and its
            // key list is built from the four source fields as they stand at this point, after the
            // uploads above.
            targetDevice = createRemoteDevice(1004);
            targetDevice.bxkLabel = mediaCategory.device.getDisplayName();
            List<DeviceKey> items = new ArrayList<>(100);

            // Picks one output entry per source from the tertiary sub-items by type, 1001 to 1004.
            // If two entries share a type, the later one wins; other types are ignored. With no
            // tertiary item, every source falls back to a plain link key.
            RemoteItem tertiary = mediaCategory.tertiary;
            RemoteEntry hdmi1Output = null;
            RemoteEntry hdmi2Output = null;
            RemoteEntry usb1Output = null;
            RemoteEntry usb2Output = null;

            if (tertiary != null) {
                List<RemoteEntry> subItems = tertiary.getSubItems();
                for (RemoteEntry remoteEntry : subItems) {
                    if (remoteEntry.type == 1001) {
                        hdmi1Output = remoteEntry;
                    } else if (remoteEntry.type == 1002) {
                        hdmi2Output = remoteEntry;
                    } else if (remoteEntry.type == 1003) {
                        usb1Output = remoteEntry;
                    } else if (remoteEntry.type == 1004) {
                        usb2Output = remoteEntry;
                    }
                }
            }
            // One list holds the two steps of each source macro: a copy of the output key, then a
            // key for the source device with key code 0. It is cleared at the start of each source
            // block.
            List<DeviceKey> subHdmi = new ArrayList<>(10);
            if (sourceDevice1 != defaultDevice) {
                subHdmi.clear();
                // With a matching output, two keys are added: the output key itself under
                // mapKeyCode(1001), and a macro under mapKeyCode(2001) that selects the output and
                // then links to sourceDevice1. Without one, a single link key under
                // mapKeyCode(2001) carries the label instead.
                if (hdmi1Output != null) {
                    DeviceKey deviceKey = hdmi1Output.copyItem();
                    deviceKey.keyCode = mapKeyCode(1001);
                    items.add(deviceKey);//添加原始Hdmi模式

                    // 添加Hdmi模式
                    subHdmi.add(hdmi1Output.copyItem());
                    subHdmi.add(DeviceKey.createDeviceKey(getContext(), 0, sourceDevice1));
                    items.add(DeviceKey.createMacroKey(mapKeyCode(2001), getString(R.string.text_activity_template_device_key_movie), subHdmi));
                    DebugLog.debugPrint(TAG,"saveConfigFlowProgress() activityDevice createdMovieSourceDevice HDMI1 and Link KEY");
                } else {
                    DebugLog.debugPrint(TAG,"saveConfigFlowProgress() activityDevice createdMovieSourceDevice Link KEY");
                    DeviceKey deviceKeyGroup = DeviceKey.createDeviceKey(getContext(), mapKeyCode(2001), sourceDevice1);
                    deviceKeyGroup.name = getString(R.string.text_activity_template_device_key_movie);
                    items.add(deviceKeyGroup);
                }
            }
            if (sourceDevice2 != defaultDevice) {
                subHdmi.clear();
                // Same layout as the first source, using hdmi2Output and key codes 1002 and 2002.
                if (hdmi2Output != null) {
                    DeviceKey deviceKey = hdmi2Output.copyItem();
                    deviceKey.keyCode = mapKeyCode(1002);
                    items.add(deviceKey);//添加原始Hdmi模式

                    // 添加Hdmi模式
                    subHdmi.add(hdmi2Output.copyItem());
                    subHdmi.add(DeviceKey.createDeviceKey(getContext(), 0, sourceDevice2));
                    items.add(DeviceKey.createMacroKey(mapKeyCode(2002), getString(R.string.text_activity_template_device_key_tv), subHdmi));
                    DebugLog.debugPrint(TAG,"saveConfigFlowProgress() activityDevice createdTVSourceDevice HDMI2 and Link KEY");
                } else {
                    DebugLog.debugPrint(TAG,"saveConfigFlowProgress() activityDevice createdTVSourceDevice Link KEY");
                    DeviceKey deviceKeyGroup = DeviceKey.createDeviceKey(getContext(), mapKeyCode(2002), sourceDevice2);
                    deviceKeyGroup.name = getString(R.string.text_activity_template_device_key_tv);
                    items.add(deviceKeyGroup);
                }
            }
            if (sourceDevice3 != defaultDevice) {
                subHdmi.clear();
                // Same layout, using usb1Output and key codes 1003 and 2003.
                if (usb1Output != null) {
                    DeviceKey deviceKey = usb1Output.copyItem();
                    deviceKey.keyCode = mapKeyCode(1003);
                    items.add(deviceKey);//添加原始Hdmi模式

                    // 添加Hdmi模式
                    subHdmi.add(usb1Output.copyItem());
                    subHdmi.add(DeviceKey.createDeviceKey(getContext(), 0, sourceDevice3));
                    items.add(DeviceKey.createMacroKey(mapKeyCode(2003), getString(R.string.text_activity_template_device_key_music), subHdmi));
                    DebugLog.debugPrint(TAG,"saveConfigFlowProgress() activityDevice createdMusicSourceDevice HDMI3 and Link KEY");
                } else {
                    DebugLog.debugPrint(TAG,"saveConfigFlowProgress() activityDevice createdMusicSourceDevice Link KEY");
                    DeviceKey deviceKeyGroup = DeviceKey.createDeviceKey(getContext(), mapKeyCode(2003), sourceDevice3);
                    deviceKeyGroup.name = getString(R.string.text_activity_template_device_key_music);
                    items.add(deviceKeyGroup);
                }
            }
            if (sourceDevice4 != defaultDevice) {
                subHdmi.clear();
                // Same layout, using usb2Output and key codes 1004 and 2004.
                if (usb2Output != null) {
                    DeviceKey deviceKey = usb2Output.copyItem();
                    deviceKey.keyCode = mapKeyCode(1004);
                    items.add(deviceKey);//添加原始Hdmi模式

                    // 添加Hdmi模式
                    subHdmi.add(usb2Output.copyItem());
                    subHdmi.add(DeviceKey.createDeviceKey(getContext(), 0, sourceDevice4));
                    items.add(DeviceKey.createMacroKey(mapKeyCode(2004), getString(R.string.text_activity_template_device_key_game), subHdmi));
                    DebugLog.debugPrint(TAG,"saveConfigFlowProgress() activityDevice createdGameSourceDevice HDMI4 and Link KEY");
                } else {
                    DebugLog.debugPrint(TAG,"saveConfigFlowProgress() activityDevice createdGameSourceDevice Link KEY");
                    DeviceKey deviceKeyGroup = DeviceKey.createDeviceKey(getContext(), mapKeyCode(2004), sourceDevice4);
                    deviceKeyGroup.name = getString(R.string.text_activity_template_device_key_game);
                    items.add(deviceKeyGroup);
                }
            }
            // The Power Help key goes after all source keys, and only when enabled.
            if (powerHelpKey != null && powerHelpKey.isEnabled()) {
                DebugLog.debugPrint(TAG,"saveConfigFlowProgress() activityDevice add powerHelpKey " + powerHelpKey.name + ", items.count=" + powerHelpKey.values.size());
                items.add(powerHelpKey);
            }

            // Only enabled keys reach the JSON, so a disabled key from any block above is dropped
            // here. The order follows items: sources 1 to 4, then Power Help.
            JSONArray jsonArray = new JSONArray();
            for (DeviceKey key : items) {
                if (key.isEnabled()) {
                    jsonArray.put(key.toJson());
                }
            }
            targetDevice.ykMessage = jsonArray.toString();
        }
        // A targetDevice that already has a record id is treated as saved. A success response with
        // code 1 is made up locally, without any server call.
        if (targetDevice.getRecordIdOrDefault() == -1) {
            // The user's name text is applied on each upload try, so a retry picks up edits to the
            // name field.
            targetDevice.setName = getNameText();
            apiResponse = saveConfigToServer(targetDevice);
            if (apiResponse.isSuccess()) {
                // If the upload fails, targetDevice keeps record id -1, so the next call uploads
                // the same object again.
                targetDevice = (DeviceControllerObject) apiResponse.result;
            }
        } else {
            apiResponse = new ApiResponse();
            apiResponse.code = 1;
        }
        return apiResponse;
    }


    @Override
    protected void startGuideFlow() {
        // Replaces this screen with the guide: it launches the guide, then the host activity
        // finishes with its exit transition.
        DebugLog.debugPrint(TAG, "startGuildFlow");
        MediaActivityTemplateGuildFragment.launchGuild(getActivity(), null);
        getActivity().finishAfterTransition();
    }

    /**
     * Returns a JSON array of extraKeys plus a copy of each sub-item of item, with key codes
     * remapped by mapShortcutKey, all sorted together by DeviceKey.sortKeys. When constProtocol is
     * true, power entries of types -1, 2 and 0 are left out. Every call in this class passes
     * false, so a source's own power keys stay in. Example: two extra macros and five sub-items
     * give seven keys.
     */
    protected String buildDeviceJson(KeyItem item, List<DeviceKey> extraKeys, boolean constProtocol) {
        ArrayList<DeviceKey> groupKeyList = new ArrayList<>(100);
        groupKeyList.addAll(extraKeys);
        List<RemoteEntry> subItems = item.item.getSubItems();
        for (RemoteEntry remoteEntry : subItems) {
            if (constProtocol) {
                if (remoteEntry.type == -1 || remoteEntry.type == 2 || remoteEntry.type == 0) {
                    //跳过电源开，电源关，和电源
                    continue;
                }
            }
            DeviceKey deviceKey = remoteEntry.copyItem();
            deviceKey.keyCode = mapShortcutKey(remoteEntry);
            groupKeyList.add(deviceKey);
        }
        DeviceKey.sortKeys(groupKeyList);
        JSONArray jsonArray = new JSONArray();
        for (DeviceKey key : groupKeyList) {
            jsonArray.put(key.toJson());
        }
        return jsonArray.toString();
    }

    /**
     * The category is looked up by the page config's label and cast to MediaCategory; a category
     * of another kind makes the cast throw.
     */
    protected DeviceCategory.MediaCategory getConfigData() {
        return (DeviceCategory.MediaCategory) DeviceCategory.forType(getPageConfig().label);
    }

    protected void prepareDeviceData() {
        // The body runs once until onCreate clears the flag; everything it sets stays as built
        // across save retries.
        if (!dataPrepared) {

            List<RemoteEntry> powerAllList = new ArrayList<>(100);
            DeviceCategory.MediaCategory deviceCategory = getConfigData();
            // From the display device's sub-items, picks one power-on and one power-off entry,
            // skipping Power Help and multifunction keys. A later entry of the same kind replaces
            // an earlier one, and a type 2 entry fills both slots. Example: entries of type -1
            // then 2 leave both slots on the type 2 entry.
            RemoteItem secondaryRemoteItem = deviceCategory.secondary;
            if (secondaryRemoteItem != null && secondaryRemoteItem.hasSubItems()) {
                //专门处理显示设备
                List<RemoteEntry> remoteItemSubItems = deviceCategory.secondary.getSubItems();
                RemoteEntry powerOnDeviceKeyChooseKey = null;//for displayDevice
                RemoteEntry powerOffDeviceKeyChooseKey = null;//for displayDevice
                for (RemoteEntry remoteEntry : remoteItemSubItems) {
                    if (remoteEntry.isPowerType()) {
                        // Both checks read values.get(0), so every power-type entry must carry at
                        // least one value; an empty list throws here.
                        if (remoteEntry.item.isPowerKey()) {
                            //跳过Power Help键
                            DebugLog.logMessage(TAG, "saveConfigFlowProgress prepareData displayDevice powerAllList，发现有Power Help键，我们忽略 " + remoteEntry.item.values.get(0).toString());
                            continue;
                        } else if (DeviceKey.isMultifunction(remoteEntry.item.values.get(0))) {
                            //跳过多功能键
                            DebugLog.logMessage(TAG, "saveConfigFlowProgress prepareData displayDevice powerAllList，发现有多功能键，我们忽略 " + remoteEntry.item.values.get(0).toString());
                            continue;
                        }
                        if (remoteEntry.type == -1) {
                            powerOnDeviceKeyChooseKey = remoteEntry;
                        } else if (remoteEntry.type == 0) {
                            powerOffDeviceKeyChooseKey = remoteEntry;
                        } else if (remoteEntry.type == 2) {
                            //单电源键同时作为开机键和关机键
                            powerOnDeviceKeyChooseKey = remoteEntry;
                            powerOffDeviceKeyChooseKey = remoteEntry;
                        }
                    }
                }

                // Both power slots can point to one entry when a type-2 key was seen last, or when
                // neither slot was ever set. In the second case both are null, and no display
                // power key is added. When only one slot is set, only that entry is added.
                if (powerOnDeviceKeyChooseKey == null || powerOffDeviceKeyChooseKey == null) {
                    if (powerOnDeviceKeyChooseKey != null) {
                        powerAllList.add(powerOnDeviceKeyChooseKey);
                    }
                    if (powerOffDeviceKeyChooseKey != null) {
                        powerAllList.add(powerOffDeviceKeyChooseKey);
                    }
                } else if (powerOnDeviceKeyChooseKey == powerOffDeviceKeyChooseKey) {
                    DebugLog.logMessage(TAG, "saveConfigFlowProgress prepareData displayDevice powerAllList，powerOnDeviceKeyChooseKey == powerOffDeviceKeyChooseKey, reset as KEY_TYPE_POWER");
                    powerOnDeviceKeyChooseKey.type = 2;
                    powerOffDeviceKeyChooseKey.type = 2;
                    powerAllList.add(powerOnDeviceKeyChooseKey);
                } else if (powerOnDeviceKeyChooseKey.keyOf().equals(powerOffDeviceKeyChooseKey.keyOf())) {
                    DebugLog.debugPrint(TAG, "saveConfigFlowProgress prepareData displayDevice powerAllList，powerOn == powerOff, reset as KEY_TYPE_POWER");
                    powerOnDeviceKeyChooseKey.type = 2;
                    powerOffDeviceKeyChooseKey.type = 2;
                    powerAllList.add(powerOnDeviceKeyChooseKey);
                } else {
                    powerAllList.add(powerOnDeviceKeyChooseKey);
                    powerAllList.add(powerOffDeviceKeyChooseKey);
                }
            }


            // For the audio device, only the first usable power entry of any power type is taken.
            // Power Help and multifunction entries are passed over and the search goes on.
            RemoteItem primaryRemoteItem = deviceCategory.primary;
            if (primaryRemoteItem != null && primaryRemoteItem.hasSubItems()) {
                //专门处理声音设备,只需要一个电源键
                List<RemoteEntry> remoteItemSubItems = deviceCategory.primary.getSubItems();
                for (RemoteEntry remoteEntry : remoteItemSubItems) {
                    if (remoteEntry.isPowerType()) {//发现一个就退出
                        if (remoteEntry.item.isPowerKey()) {
                            //跳过Power Help键
                            DebugLog.logMessage(TAG, "saveConfigFlowProgress prepareData audioDevice powerAllList，发现有Power Help键，我们忽略 " + remoteEntry.item.values.get(0).toString());
                            continue;
                        } else if (DeviceKey.isMultifunction(remoteEntry.item.values.get(0))) {
                            //跳过多功能键
                            DebugLog.logMessage(TAG, "saveConfigFlowProgress prepareData audioDevice powerAllList，发现有多功能键，我们忽略 " + remoteEntry.item.values.get(0).toString());
                            continue;
                        }
                        powerAllList.add(remoteEntry);
                        break;
                    }
                }
            }

            // Each source entry adds at most its first usable power entry, by the same rules as
            // the audio device. An entry with no usable power key adds nothing.
            if (deviceCategory.entries.size() > 0) {//遍历所有源设备，取出它们的电源键，之后判定能否组成全开全关
                Iterator<KeyItem> iterator = deviceCategory.entries.iterator();
                while (iterator.hasNext()) {
                    KeyItem keyItem = iterator.next();
                    List<RemoteEntry> remoteItemSubItems = keyItem.item.getSubItems();
                    for (RemoteEntry remoteEntry : remoteItemSubItems) {
                        if (remoteEntry.isPowerType()) {//发现一个就退出
                            if (remoteEntry.item.isPowerKey()) {
                                //跳过Power Help键
                                DebugLog.logMessage(TAG, "saveConfigFlowProgress prepareData sourceDevice powerAllList，发现有Power Help键，我们忽略 " + remoteEntry.item.values.get(0).toString());
                                continue;
                            } else if (DeviceKey.isMultifunction(remoteEntry.item.values.get(0))) {
                                //跳过多功能键
                                DebugLog.logMessage(TAG, "saveConfigFlowProgress prepareData sourceDevice powerAllList，发现有多功能键，我们忽略 " + remoteEntry.item.values.get(0).toString());
                                continue;
                            }
                            powerAllList.add(remoteEntry);
                            break;//退出
                        }
                    }
                }
            }

            //用这个Set优化，主机，显示，音频，播放源里面可能会有相同的电源/电源开/电源关
            Set<Object> keyValueSet = new HashSet<>(100);
            keyValueSet.clear();
            // Keeps only the first entry for each keyOf value, in collection order: display, then
            // audio, then sources. Example: if the audio device and a source both send value X,
            // only the audio entry stays.
            List<RemoteEntry> powerAll = new ArrayList<>(powerAllList.size());
            for (RemoteEntry remoteEntry : powerAllList) {
                if (keyValueSet.contains(remoteEntry.keyOf())) {
                    DebugLog.logMessage(TAG, "saveConfigFlowProgress prepareData 去重电源键，发现有电源键值相同的，我们忽略 " + remoteEntry.item.values.get(0).toString());
                    continue;
                } else {
                    keyValueSet.add(remoteEntry.keyOf());
                    powerAll.add(remoteEntry);
                }
            }

            // The all-on macro takes every kept entry except pure power-off (type 0). The all-off
            // macro below takes every kept entry except pure power-on (type -1), so a type 2 entry
            // appears in both.
            List<DeviceKey> deviceKeysAllOn = new ArrayList<>(100);
            List<DeviceKey> deviceKeysAllOff = new ArrayList<>(100);
            for (RemoteEntry remoteEntry : powerAll) {
                if (remoteEntry.type == 0) {
                    DebugLog.logMessage(TAG, "saveConfigFlowProgress prepareData 准备全开宏，发现有电源关机键，我们忽略 " + remoteEntry.item.values.get(0).toString());
                    continue;
                } else {
                    DebugLog.debugPrint(TAG, "saveConfigFlowProgress prepareData 准备全开宏，增加电源键 " + remoteEntry.item.values.get(0).toString());
                    keyValueSet.add(remoteEntry.keyOf());
                    deviceKeysAllOn.add(remoteEntry.copyItem());
                }
            }
            //设置小标题
            for (DeviceKey deviceKey : deviceKeysAllOn) {
                // Each macro step is labelled with its device's alias-or-name in front of the key
                // name, with no separator. Example: TV and Power give TVPower.
                deviceKey.name = deviceKey.device.getAliasOrName() + deviceKey.name;

            }
            DeviceKey powerAllOnGroup = DeviceKey.createMacroKey(mapKeyCode(3001), getString(R.string.iclick_media_activity_template_key1_group_name_0620), deviceKeysAllOn);

            for (RemoteEntry remoteEntry : powerAll) {
                if (remoteEntry.type == -1) {
                    DebugLog.logMessage(TAG, "saveConfigFlowProgress prepareData 准备全关宏，发现有电源开机键，我们忽略 " + remoteEntry.item.values.get(0).toString());
                    continue;
                } else {
                    DebugLog.debugPrint(TAG, "saveConfigFlowProgress prepareData 准备全关宏，增加电源键 " + remoteEntry.item.values.get(0).toString());
                    keyValueSet.add(remoteEntry.keyOf());
                    deviceKeysAllOff.add(remoteEntry.copyItem());
                }
            }


            //设置小标题
            for (DeviceKey deviceKey : deviceKeysAllOff) {
                deviceKey.name = deviceKey.device.getAliasOrName() + deviceKey.name;
            }
            DeviceKey powerAllOffGroup = DeviceKey.createMacroKey(mapKeyCode(3002), getString(R.string.iclick_media_activity_template_key1_group_name_061f), deviceKeysAllOff);

            // Starts with the two macros and later gains the audio device's non-power keys. This
            // same list is passed to every source as extra keys in buildDeviceJson.
            List<DeviceKey> powerHelpKeys = new ArrayList<>(100);
            powerHelpKeys.add(powerAllOnGroup);
            powerHelpKeys.add(powerAllOffGroup);

            List<DeviceKey> powerHelpKeyEntries = new ArrayList<>(powerAllList.size());
            ArrayList<Integer> fullSlotValuesOn = new ArrayList<>(10);
            ArrayList<Integer> fullSlotValuesOff = new ArrayList<>(10);
            int index = 0;
            // Power Help lists each kept power entry once and records by index which entries play
            // in the on slot and which in the off slot. Example: display on (-1), display off (0),
            // audio power (2) get indexes 0, 1, 2, giving on slots [0, 2] and off slots [1, 2].
            for (RemoteEntry remoteEntry : powerAll) {
                DebugLog.debugPrint(TAG, "saveConfigFlowProgress prepareData 准备Power Help，增加电源键 " + remoteEntry.item.values.get(0).toString());
                DeviceKey deviceKey = remoteEntry.copyItem();
                deviceKey.name = deviceKey.device.getAliasOrName() + deviceKey.name;
                powerHelpKeyEntries.add(deviceKey);
                if (remoteEntry.type == -1) {
                    //仅有电源开机键，在全开位置播放
                    fullSlotValuesOn.add(index);
                } else if (remoteEntry.type == 0) {
                    //仅有电源关机键，在全关位置播放
                    fullSlotValuesOff.add(index);
                } else {
                    //位于全开和全关位置同时播放
                    fullSlotValuesOn.add(index);
                    fullSlotValuesOff.add(index);
                }
                index++;
            }
            // DeviceKey.create receives fullTicWidth with the on slot list and zeroTicWidth with
            // the off slot list, under key code mapKeyCode(3000).
            int fullTicWidth = 10;
            int zeroTicWidth = 8;
            powerHelpKey = DeviceKey.create(getContext(), mapKeyCode(3000), getString(R.string.iclick_media_activity_template_key1_group_name_0623), powerHelpKeyEntries, fullTicWidth, fullSlotValuesOn, zeroTicWidth, fullSlotValuesOff);

            // The audio device's non-power keys are remapped with mapShortcutKey and added after
            // the two macros, so each source's key list also carries them.
            if (deviceCategory.primary != null) {
                List<RemoteEntry> childKeyList = deviceCategory.primary.getSubItems();
                for (RemoteEntry childKeyItem : childKeyList) {
                    if (childKeyItem.type == 2 || childKeyItem.type == -1 || childKeyItem.type == 0) {
                        //跳过电源开，电源关，和电源
                        continue;
                    }
                    DeviceKey deviceKey = childKeyItem.copyItem();
                    deviceKey.keyCode = mapShortcutKey(childKeyItem);
                    powerHelpKeys.add(deviceKey);
                }
            }
            KeyItem keyItem = deviceCategory.findByType(1);
            if (keyItem == null) {
                // A source type with no KeyItem gets the defaultDevice sentinel. It is then
                // skipped by saveConfigRequest and getDevicesToSync.
                sourceDevice1 = defaultDevice;
            } else {
                // A present source is a new controller loaded from its device JSON, with record
                // ids reset so saveConfigRequest uploads it. Type 1 gets protocolIndex 1001, type
                // 2 gets 1000, type 3 gets 1003 and type 4 gets 1002, all with protocolCategory
                // 11. Its keys are the shared powerHelpKeys list plus its own keys.
                sourceDevice1 = new DeviceControllerObject();
                sourceDevice1.loadFromJson(keyItem.item.device.json);
                sourceDevice1.resetRecordIds();
                sourceDevice1.protocolCategory = 11;
                sourceDevice1.protocolIndex = String.valueOf(1001);
                sourceDevice1.setName = getString(R.string.text_activity_template_device_key_movie);
                sourceDevice1.ykMessage = buildDeviceJson(keyItem, powerHelpKeys, false);
                sourceDevice1.bxkLabel = deviceCategory.device.getDisplayName();
            }

            keyItem = deviceCategory.findByType(2);
            if (keyItem == null) {
                sourceDevice2 = defaultDevice;
            } else {
                sourceDevice2 = new DeviceControllerObject();
                sourceDevice2.loadFromJson(keyItem.item.device.json);
                sourceDevice2.resetRecordIds();
                sourceDevice2.protocolCategory = 11;
                sourceDevice2.protocolIndex = String.valueOf(1000);
                sourceDevice2.setName = getString(R.string.text_activity_template_device_key_tv);
                sourceDevice2.ykMessage = buildDeviceJson(keyItem, powerHelpKeys, false);
                sourceDevice2.bxkLabel = deviceCategory.device.getDisplayName();
            }
            keyItem = deviceCategory.findByType(3);
            if (keyItem == null) {
                sourceDevice3 = defaultDevice;
            } else {
                sourceDevice3 = new DeviceControllerObject();
                sourceDevice3.loadFromJson(keyItem.item.device.json);
                sourceDevice3.resetRecordIds();
                sourceDevice3.protocolCategory = 11;
                sourceDevice3.protocolIndex = String.valueOf(1003);
                sourceDevice3.setName = getString(R.string.text_activity_template_device_key_music);
                sourceDevice3.ykMessage = buildDeviceJson(keyItem, powerHelpKeys, false);
                sourceDevice3.bxkLabel = deviceCategory.device.getDisplayName();
            }
            keyItem = deviceCategory.findByType(4);
            if (keyItem == null) {
                sourceDevice4 = defaultDevice;
            } else {
                sourceDevice4 = new DeviceControllerObject();
                sourceDevice4.loadFromJson(keyItem.item.device.json);
                sourceDevice4.resetRecordIds();
                sourceDevice4.protocolCategory = 11;
                sourceDevice4.protocolIndex = String.valueOf(1002);
                sourceDevice4.setName = getString(R.string.text_activity_template_device_key_game);
                sourceDevice4.ykMessage = buildDeviceJson(keyItem, powerHelpKeys, false);
                sourceDevice4.bxkLabel = deviceCategory.device.getDisplayName();
            }


            // Set only after all four sources are assigned, so an exception above leaves the flag
            // clear and the next call rebuilds everything.
            dataPrepared = true;
        }
    }

    @Override
    protected void bindViews(View view) {
        // Overwrites the name field with the default media template name and sets the notice bar
        // text for this template.
        super.bindViews(view);
        nameInput.setText(R.string.text_default_media_activity_template_name);
        ((TextView) view.findViewById(R.id.wakeupSensitivityNoticeBar)).setText(R.string.iclick_media_activity_template_key1_text_0aef);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ensures prepareDeviceData builds the sources on the first save after creation, rather
        // than treating them as ready.
        dataPrepared = false;
    }

    @Override
    protected List<DeviceControllerObject> getDevicesToSync() {
        // Sources are listed in order 1 to 4, skipping defaultDevice sentinels, followed by
        // targetDevice. If this runs before prepareDeviceData, the sources are still null; null is
        // not the sentinel, so those nulls are added too.
        List<DeviceControllerObject> deviceControllerObjects = new ArrayList<>(20);
        if (sourceDevice1 != defaultDevice) {
            deviceControllerObjects.add(sourceDevice1);
        }
        if (sourceDevice2 != defaultDevice) {
            deviceControllerObjects.add(sourceDevice2);
        }
        if (sourceDevice3 != defaultDevice) {
            deviceControllerObjects.add(sourceDevice3);
        }
        if (sourceDevice4 != defaultDevice) {
            deviceControllerObjects.add(sourceDevice4);
        }
        // targetDevice is always added, with no null check. Calling this before saveConfigRequest
        // has built it adds a null entry to the list.
        deviceControllerObjects.add(targetDevice);
        return deviceControllerObjects;
    }

    @Override
    protected RemoteItem createPageConfig() {
        return new RemoteItem(100, null, "media");
    }
}
