/*
 * Launches and backs a multi-select chooser that turns the chosen device keys and scenes into JSON
 * for the combination-key editor. launch fills in defaults (title, chooseMode 3 parameters with a
 * bParamList) only when the caller has not given them. It then starts FragmentHostActivity hosting
 * this class. The Next menu item either opens the editor empty or goes through the parent's
 * onDoneClicked. prepareMultiKeysDataAndDone renames duplicates and numbers the keys on a worker
 * thread, then opens the editor on the main thread.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import app.util.DebugLog;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.ItemWrapper;
import app.device.command.LabelProvider;
import app.device.command.QueryParams;

import app.command.CommandFactory;

import app.common.toast.SmartLinkApplication;

import iclick.remote.ICLickRemoteHelper;

import scene.MultiChooseItem;
import scene.ProxyKey;

import app.device.edit.ICLICKAddDeviceHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class SceneAndDeviceKeyChooseBatchReturnFragment extends SceneAndDeviceKeyChooseFragment {
    /**
     * Existing title and choose-params extras are kept; the class name and theme are always
     * overwritten.
     */
    public static void launch(Context context, Bundle extras, DeviceControllerObject clickDevice) {
        if (extras == null) {
            extras = new Bundle();
        }
        if (!extras.containsKey("Intents:extra_title")) {
            extras.putString("Intents:extra_title", context.getString(R.string.title_choose_room_scene_and_device_key));
        }


        //构造一下默认的chooseParam哈
        if (!extras.containsKey("extra_choose_params")) {
            // The choose params are built only if the caller did not pass any.
            QueryParams queryParams = new QueryParams();
            queryParams.includeBleDevice = ICLickRemoteHelper.isFeatureDisabled();
            queryParams.includeDeviceMacro = ICLickRemoteHelper.isNonClassicDevice(clickDevice);
            queryParams.includeDeviceLink = ICLickRemoteHelper.isNonClassicModel(clickDevice);

            // Mode 3 is the multi-select mode the detail key list checks for.
            queryParams.chooseMode = 3;
            // This later assignment is the includeBleDevice value that gets serialized.
            queryParams.includeBleDevice = false;
            JSONArray bParamList = new JSONArray();
            bParamList.put(DeviceKey.BPARAM_X);
            bParamList.put(DeviceKey.BPARAM_Y);
            bParamList.put(DeviceKey.BPARAM_E);
            bParamList.put(DeviceKey.BPARAM_Q);
            bParamList.put(DeviceKey.BPARAM_T);
            // bParam is set to the unset marker, and the accepted values go in extraJson as
            // "bParamList" instead.
            queryParams.bParam = QueryParams.unsetIntMin;
            queryParams.extraJson = new JSONObject();
            try {
                queryParams.extraJson.put("bParamList", bParamList);
                // If a JSONException occurs, no choose params are stored.
                extras.putString("extra_choose_params", queryParams.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        extras.putString("extra_className", SceneAndDeviceKeyChooseBatchReturnFragment.class.getName());
        extras.putInt("Intents:extra_theme", R.style.iCLICK);
        FragmentHostActivity.launch(context, extras);
    }

    @Override
    protected void prepareMultiKeysDataAndDone(final LabelProvider finalLastKeyWrapper) {
        showProgressDialog("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashSet<String> usedKeyNameSet = new HashSet<>(100);
                HashSet<String> usedSceneKeyNameSet = new HashSet<>(100);
                // The running index starts at 1, is shared by device and scene entries, and goes
                // 1…39, then 100, 101, ….
                int keyCodeIndexInsertForWriteLocalKeyName = 1;
                final JSONArray alldata = new JSONArray();
                // This suffix is appended to every scene key name.
                String sceneKeyNameSufix = getString(R.string.yzk_device_key_with_study_edit_mode_panel_text_0a37);
                if (finalLastKeyWrapper instanceof MultiChooseItem) {
                    for (LabelProvider wrapper : ((MultiChooseItem) finalLastKeyWrapper).children) {
                        if (wrapper instanceof ItemWrapper) {
                            String keyName = ((ItemWrapper) wrapper).item.name;
                            // On a duplicate, the name is prefixed with the device alias or name:
                            // a second "Power" from device "TV" becomes "TVPower".
                            if (usedKeyNameSet.contains(keyName)) {//查看有没有保存过这个KEY_NAME哈
                                //ok,现在我们给一个DeviceSetName+keyName哈
                                String tempKeyName = ((ItemWrapper) wrapper).item.device.getAliasOrName() + ((ItemWrapper) wrapper).item.name;
                                // If that is still taken, one more prefix is added from the device
                                // label: the part after "-" when the label splits into exactly two
                                // parts. For example, "A-2" gives "2TVPower".
                                if (usedKeyNameSet.contains(tempKeyName)) {
                                    String[] array = ((ItemWrapper) wrapper).item.device.getBxkLabel().split("-");
                                    if (array.length == 2) {
                                        tempKeyName = array[1] + tempKeyName;
                                    } else {
                                        // With no single "-", the whole label is put in front.
                                        tempKeyName = ((ItemWrapper) wrapper).item.device.getBxkLabel() + tempKeyName;
                                    }
                                    DebugLog.debugPrint("SceneAndDeviceKeyChooseBatchReturnFragment", "prepareMultiKeysDataAndDone (DeviceSetName + keyName) " + keyName + " has existed, rename as " + tempKeyName);
                                } else {
                                    DebugLog.debugPrint("SceneAndDeviceKeyChooseBatchReturnFragment", "prepareMultiKeysDataAndDone keyName " + keyName + " has existed, rename as " + tempKeyName);
                                }
                                keyName = tempKeyName;
                            }
                            // Names are recorded after any renaming, so later duplicates are
                            // compared against the renamed form.
                            usedKeyNameSet.add(keyName);
                            try {
                                JSONObject keyObjectCopy = ((ItemWrapper) wrapper).item.toJsonObject();
                                keyObjectCopy.put("key_name", keyName);
                                /**
                                 * 交互修改数据,这里需要自己注意key_index和key_index_source
                                 */
                                keyObjectCopy.put("key_index", keyCodeIndexInsertForWriteLocalKeyName);
                                // key_index and key_index_source both get the same running index.
                                keyObjectCopy.put("key_index_source", keyCodeIndexInsertForWriteLocalKeyName);
                                alldata.put(keyObjectCopy);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (wrapper instanceof ProxyKey) {
                            // Scene names are deduplicated in their own set, so a scene name can
                            // equal a device key name.
                            String log_info = ((ProxyKey) wrapper).scene.sceneName;
                            log_info += sceneKeyNameSufix;
                            // A duplicate scene name gets one prefix from the scene label, using
                            // the same "-" split rule.
                            if (usedSceneKeyNameSet.contains(log_info)) {
                                String[] array = ((ProxyKey) wrapper).scene.label.split("-");
                                if (array.length == 2) {
                                    log_info = array[1] + log_info;
                                } else {
                                    log_info = ((ProxyKey) wrapper).scene.label + log_info;
                                }
                                DebugLog.debugPrint("SceneAndDeviceKeyChooseBatchReturnFragment", "prepareMultiKeysDataAndDone scene_name " + ((ProxyKey) wrapper).scene.sceneName + " has existed, rename as " + log_info);

                            }
                            usedSceneKeyNameSet.add(log_info);

                            // The scene is turned into a key object, and its JSON is renamed and
                            // indexed like a device key.
                            DeviceKey deviceKey = CommandFactory.buildScene2iCLICKKeyObject2(((ProxyKey) wrapper).scene);
                            try {
                                JSONObject keyObjectCopy = deviceKey.toJsonObject();
                                keyObjectCopy.put("key_name", log_info);
                                /**
                                 * 交互修改数据,这里需要自己注意key_index和key_index_source
                                 */
                                keyObjectCopy.put("key_index", keyCodeIndexInsertForWriteLocalKeyName);
                                keyObjectCopy.put("key_index_source", keyCodeIndexInsertForWriteLocalKeyName);
                                alldata.put(keyObjectCopy);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The index advances for every child, including ones whose JSON failed or
                        // whose type matched neither branch.
                        keyCodeIndexInsertForWriteLocalKeyName++;
                        // The jump happens when the index reaches 40, so index 40 is never used;
                        // the child after index 39 gets 100.
                        if (keyCodeIndexInsertForWriteLocalKeyName == 40) {
                            DebugLog.debugPrint("SceneAndDeviceKeyChooseBatchReturnFragment", "prepareMultiKeysDataAndDone nextKeyIndex=" + keyCodeIndexInsertForWriteLocalKeyName + ", reset more_Key_start_index=100");
                            keyCodeIndexInsertForWriteLocalKeyName = 100;
                        }
                    }
                    // The progress dialog is dismissed and the editor opened on the main thread,
                    // after all children have been processed.
                    SmartLinkApplication.current().post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            ICLICKAddDeviceHelper.goToZuheEdit(getActivity(), "", "", alldata.toString());
                        }
                    });

                }
            }
        }
        ).

                start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The menu item's id is the string resource id R.string.button_next, matching
        // onCreateOptionsMenu.
        if (itemId == R.string.button_next) {
            LabelProvider selectedItem = this.selectedItem;
            // With nothing selected, the editor opens with empty data.
            if (selectedItem == null) {
                ICLICKAddDeviceHelper.goToZuheEdit(getActivity(), "", "", "");
            } else {
                onDoneClicked(selectedItem);
            }
        }

        // The superclass also receives every item, including Next.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Always shown as an action, in place of any menu the parent builds.
        MenuItem menuItem = menu.add(Menu.NONE, R.string.button_next, 1, R.string.button_next);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * An empty override, so the parent's onPrepareOptionsMenu is not called.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
    }
}
