/*
 * Lets the user build one multi-function key out of two chosen keys, one per slot, and edit such a
 * key that already exists. The existing key and its device come in as JSON arguments in onCreate,
 * and onViewCreated decodes the stored key back into the two slots. Tapping a slot remembers it in
 * pendingSlot and opens SceneAndDeviceKeyChooseFragment; the chooser's result comes back as a
 * DeviceChangeEvent to onKeyGet, which fills the remembered slot. The done button packs both slots
 * into one KeyValue, posts it as an update event and closes the host activity.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import app.util.DebugLog;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.QueryParams;
import app.device.command.SceneRecord;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import iclick.remote.ICLickRemoteHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import event.DeviceChangeEvent;

import app.command.CommandFactory;

/**
 * 多功能键配置
 */
public class MultiFunctionKeyConfigFragment extends QADKFragment implements View.OnClickListener{
 
    /**
     * Device the key belongs to, read from the arguments in onCreate; its id is used both for the
     * chooser query and to tell foreign keys apart in onKeyGet.
     */
    private DeviceControllerObject query;
    /**
     * Key being edited. onCreate makes sure it is never null, and the done button overwrites its
     * name, device and values.
     */
    private DeviceKey deviceKey;

    private EditText nameInput;
    private TextView firstKeyView;
    private ImageView firstClearButton;
    private TextView secondKeyView;
    private ImageView secondClearButton;

    /**
     * Resource id of the slot row that opened the chooser; -1 means no slot is waiting, and
     * setKeySlot ignores any id that is not one of the two slot rows.
     */
    private int pendingSlot = -1;

    /**
     * Shows a key in a slot, or empties the slot when key is null. The chosen DeviceKey is kept as
     * the name view's tag, which is what the done button reads back, and the clear button is
     * visible only while the slot holds a key.
     */
    private void setKeySlot(int slotResId, DeviceKey key) {
        if (key != null) {
            if (slotResId == R.id.tv_first_device) {
                firstKeyView.setTag(key);
                firstKeyView.setText(key.name);
                firstClearButton.setVisibility(View.VISIBLE);
            } else if (slotResId == R.id.tv_second_device) {
                secondKeyView.setTag(key);
                secondKeyView.setText(key.name);
                secondClearButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (slotResId == R.id.tv_first_device) {
                firstKeyView.setTag(null);
                firstKeyView.setText("");
                firstClearButton.setVisibility(View.GONE);
            } else if (slotResId == R.id.tv_second_device) {
                secondKeyView.setTag(null);
                secondKeyView.setText("");
                secondClearButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        // Every click is recorded, not only slot clicks; for the clear and done ids setKeySlot
        // later matches nothing, so a late chooser result does not land in a slot.
        pendingSlot = clickId;
        switch (clickId) {
            case R.id.tv_first_device:
            case R.id.tv_second_device:
                try {
                    Bundle bundle = new Bundle();
                    QueryParams params = new QueryParams();
                    params.deviceSid = query.id;
                    params.includeDeviceMacro = true;
                    params.includeBleDevice = true;
                    params.includeDevicePowerHelp = false;
                    // Device-link entries are offered only when the current remote is a
                    // non-classic model.
                    params.includeDeviceLink = ICLickRemoteHelper.isNonClassicModel(ICLickRemoteHelper.currentRemote);
                    params.room = query.getBxkLabel();
                    if (!ICLickRemoteHelper.isClassicTuyaRemote(ICLickRemoteHelper.currentRemote)) {
                        //如果不是传统涂鸦遥控器, 那么要加上过滤条件
                        JSONArray bParamArray = new JSONArray();
                        bParamArray.put(DeviceKey.DEFAULT_B_PARAM);
                        // For remotes that are not classic Tuya remotes the chooser leaves out
                        // keys whose kind is in bParamList (bParam's unsetIntMinPlusOne: exclude).
                        params.bParam = QueryParams.unsetIntMinPlusOne;
                        params.extraJson = new JSONObject();
                        params.extraJson.put("bParamList", bParamArray);
                    }
                    bundle.putString("extra_choose_params", params.toJson().toString());
                    // The query goes to the chooser as JSON, and it is asked to restore its last
                    // state.
                    bundle.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", true);
                    SceneAndDeviceKeyChooseFragment.launch(getContext(), bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Clearing a slot drops its tag, so the done button treats the slot as empty.
            case R.id.iv_delete_first:
                setKeySlot(R.id.tv_first_device, null);
                break;
            case R.id.iv_delete_second:
                setKeySlot(R.id.tv_second_device, null);
                break;
            case R.id.tv_done_button:
                String name = nameInput.getText().toString().trim();
                // Saving needs a non-blank name and at least one filled slot; otherwise the click
                // does nothing and the screen stays open.
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                DeviceKey first = (firstKeyView.getTag() instanceof DeviceKey) ? (DeviceKey) firstKeyView.getTag() : null;
                DeviceKey second = (secondKeyView.getTag() instanceof DeviceKey) ? (DeviceKey) secondKeyView.getTag() : null;
                if (first == null && second == null) {
                    return;
                }
                deviceKey.name = name;
                deviceKey.device = query;
                // The key's old values are replaced by a single multi-function KeyValue, so
                // editing never appends to what was stored.
                deviceKey.values.clear();
                DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                keyValue.type = DeviceKey.TYPE_MULTI_FUN;
                keyValue.keyMode = DeviceKey.KEY_MODE;
                // Each slot becomes "type/keyMode:value" from its key's first KeyValue. The slots
                // are joined by "%%" and the names by ";", with an empty string for an empty slot.
                // Example: first type 1, mode 2, value A named Fan, second empty gives value
                // "1/2:A%%" and names "Fan;"; only the second filled gives "%%3/0:B" and ";Light".
                StringBuilder keyValueFormat = new StringBuilder();
                StringBuilder keyNameSB = new StringBuilder();
                StringBuilder keyKeyCodeSB = new StringBuilder();
                if (first == null) {
                    keyNameSB.append("");
                    keyKeyCodeSB.append("");
                } else {
                    DeviceKey.KeyValue kv0 = first.getKeyValue(0);
                    keyNameSB.append(first.name);
                    keyValueFormat.append(kv0.type).append("/").append(kv0.keyMode).append(":").append(kv0.value);
                    keyKeyCodeSB.append(keyValueFormat);
                }
                keyNameSB.append(";");
                keyKeyCodeSB.append("%%");
                // The builder still holds the first slot's text; without this reset the second
                // code would repeat it.
                keyValueFormat.setLength(0);
                if (second == null) {
                    keyNameSB.append("");
                    keyKeyCodeSB.append("");
                } else {
                    DeviceKey.KeyValue kv1 = second.getKeyValue(0);
                    keyNameSB.append(second.name);
                    keyKeyCodeSB.append(keyValueFormat.append(kv1.type).append("/").append(kv1.keyMode).append(":").append(kv1.value));
                }
                keyValue.value = keyKeyCodeSB.toString();
                keyValue.extra = new JSONObject();
                try {
                    // The names are stored in extra under macroKeyNames, because the value string
                    // carries only codes; onViewCreated splits them back on ";".
                    keyValue.extra.put("macroKeyNames", keyNameSB.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                deviceKey.values.add(keyValue);
                DeviceChangeEvent getDeviceKeyEventPost = new DeviceChangeEvent();
                getDeviceKeyEventPost.eventId = R.id.model_update_iclick_device_key;
                getDeviceKeyEventPost.data = deviceKey;
                // The caller receives the edited key through the update event, not through a
                // result intent, and the host activity is closed right after.
                EventBus.getDefault().post(getDeviceKeyEventPost);
                getActivity().finish();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the fragment subscribed
        // while the chooser screen is in front, so its result can reach onKeyGet.
        EventBus.getDefault().register(this);
        query = new DeviceControllerObject();
        // getArguments() must not be null here; a missing query JSON leaves a blank
        // DeviceControllerObject.
        String queryJson = getArguments().getString("Intents:extra_json_query", "");
        if (!TextUtils.isEmpty(queryJson)) {
            query.loadFromJson(queryJson);
        }
        String deviceKeyJson = getArguments().getString("DeviceKeyObject", "");
        if (!TextUtils.isEmpty(deviceKeyJson)) {
            try {
                DeviceKey devKey = DeviceKey.fromJsonObject(new JSONObject(deviceKeyJson));
                if (devKey != null) {
                    deviceKey = devKey;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A missing or unparsable DeviceKeyObject argument falls back to an empty key, so the done
        // button always has an object to fill.
        if (deviceKey == null) {
            deviceKey = new DeviceKey();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iclick_remote_multifunction_key_config_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread so it can update slot views directly; priority 1000 puts it ahead of
     * lower-priority subscribers to the same event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1000)
    public void onKeyGet(DeviceChangeEvent payload) {
        int eventId = payload.eventId;
        // Every DeviceChangeEvent reaches this method, so anything other than the two chooser
        // results, including this fragment's own update event, is ignored.
        if (eventId != R.id.model_choose_iclick_device_key && eventId != R.id.model_choose_iclick_scene_key) {
            return;
        }
        List<DeviceKey> deviceKeys = null;
        if (eventId == R.id.model_choose_iclick_device_key) {
            DebugLog.debugPrint("MultiFunctionKeyConfigFragment", "onKeyGet model_choose_iclick_device_key");
            // A device result may be one key or a list; each is taken as a clone() result, and
            // only the first one is used below.
            if (payload.data instanceof List<?>) {
                List<DeviceKey> keys = (List<DeviceKey>) payload.data;
                deviceKeys = new ArrayList<DeviceKey>(keys.size());
                for (DeviceKey key : keys) {
                    deviceKeys.add(key.clone());
                }
            } else if (payload.data instanceof DeviceKey) {
                deviceKeys = new ArrayList<DeviceKey>();
                deviceKeys.add(((DeviceKey)payload.data).clone());
            }
            // 按键来自其他设备时, 名称前面加上该设备的名称
            DeviceKey key = deviceKeys.get(0);
            // Example: picking key "Power" from another device shown as "TV" names the slot "TV
            // Power"; keys of this device keep their name.
            if (key.device != null && key.device.id != query.id) {
                key.name = key.device.getDisplayName() + " " + key.name;
            }
        } else if (eventId == R.id.model_choose_iclick_scene_key) {
            DebugLog.debugPrint("MultiFunctionKeyConfigFragment", "onKeyGet model_choose_iclick_scene_key");
            SceneRecord sceneRecord = (SceneRecord) payload.data;
            // A chosen scene is turned into a key by CommandFactory and its name is prefixed with
            // the localized scene label.
            DeviceKey deviceKey = CommandFactory.buildScene2iCLICKKeyObject2(sceneRecord);
            deviceKey.name = getString(R.string.scene_kind_name) + " " + deviceKey.name;
            deviceKeys = new ArrayList<DeviceKey>();
            deviceKeys.add(deviceKey);
        }
        DeviceKey key = deviceKeys.get(0);
        setKeySlot(pendingSlot, key);
        // Resetting the slot makes a second result without a new slot click fill nothing.
        pendingSlot = -1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameInput = (EditText) view.findViewById(R.id.et_scene_name);
        view.findViewById(R.id.tv_first_device).setOnClickListener(this);
        firstClearButton = (ImageView) view.findViewById(R.id.iv_delete_first);
        firstClearButton.setOnClickListener(this);
        firstKeyView = (TextView) view.findViewById(R.id.tv_first_device_name);
        // Both slots start empty with their clear buttons hidden; the stored key, if any, is
        // decoded into them next.
        setKeySlot(R.id.tv_first_device, null);

        view.findViewById(R.id.tv_second_device).setOnClickListener(this);
        secondClearButton = (ImageView) view.findViewById(R.id.iv_delete_second);
        secondClearButton.setOnClickListener(this);
        secondKeyView = (TextView) view.findViewById(R.id.tv_second_device_name);
        setKeySlot(R.id.tv_second_device, null);

        view.findViewById(R.id.tv_done_button).setOnClickListener(this);

        if (deviceKey != null && deviceKey.hasKeyValues()) {
            DeviceKey.KeyValue keyValue = deviceKey.getKeyValue(0);
            String[] keyNames = null;
            if (keyValue.extra != null) {
                String macroKeyNames = keyValue.extra.optString("macroKeyNames", "");
                // The limit of 2 gives at most two parts: ";Light" becomes "" and "Light", while a
                // name list with no ";" gives one element.
                keyNames = macroKeyNames.split(";", 2);
            }
            // The stored value is taken apart by where "%%" sits: at the start only the second
            // slot was set, at the end only the first, anywhere else both. The start test runs
            // first.
            if (keyValue.value.startsWith("%%")) {
                //第一个节点是空的
                setKeySlot(R.id.tv_first_device, null);
                // Drops the leading "%%"; the code is split at its first ":", so a value part may
                // itself contain ":".
                String secondCode = keyValue.value.substring(2);
                int idx = secondCode.indexOf(":");
                if (idx > 0) {
                    DeviceKey secondKey = new DeviceKey();
                    // A name list with a single element is used for the second slot as well.
                    if (keyNames.length == 1) {
                        secondKey.name = keyNames[0];
                    } else {
                        secondKey.name = keyNames[1];
                    }
                    DeviceKey.KeyValue secondKeyValue = new DeviceKey.KeyValue();
                    // The part before ":" holds type and keyMode separated by "/"; both are parsed
                    // as integers, e.g. "3/0:B" gives type 3, mode 0, value "B".
                    String[] format = secondCode.substring(0, idx).split("/");//分割key type和key mode
                    secondKeyValue.type = Integer.valueOf(format[0]);
                    secondKeyValue.keyMode = Integer.valueOf(format[1]);
                    secondKeyValue.value = secondCode.substring(idx + 1);//分割key code
                    secondKey.values.add(secondKeyValue);
                    setKeySlot(R.id.tv_second_device, secondKey);
                }
            } else if (keyValue.value.endsWith("%%")) {
                //最后一个节点是空的
                String firstCode = keyValue.value.substring(0, keyValue.value.length() - 2);
                // Same decoding as for the second slot, on the text before the trailing "%%"; the
                // first name part always names this slot.
                int idx = firstCode.indexOf(":");
                if (idx > 0) {
                    DeviceKey firstKey = new DeviceKey();
                    firstKey.name = keyNames[0];
                    DeviceKey.KeyValue firstKeyValue = new DeviceKey.KeyValue();
                    String[] format = firstCode.substring(0, idx).split("/");//分割key type和key mode
                    firstKeyValue.type = Integer.valueOf(format[0]);
                    firstKeyValue.keyMode = Integer.valueOf(format[1]);
                    firstKeyValue.value = firstCode.substring(idx + 1);//分割key code
                    firstKey.values.add(firstKeyValue);

                    setKeySlot(R.id.tv_first_device, firstKey);
                }
                //第二个节点是空的
                setKeySlot(R.id.tv_second_device, null);
            } else {
                //第一个和第二个节点都不是空的
                int idx = keyValue.value.indexOf("%%");
                // Splits at the first "%%": "1/2:A%%3/0:B" gives "1/2:A" for the first slot and
                // "3/0:B" for the second.
                String firstCode = keyValue.value.substring(0, idx);//得到key code
                String secondCode = keyValue.value.substring(idx + 2);//得到key code
                // A code with no ":", or one starting with ":", leaves its slot empty instead of
                // being decoded.
                idx = firstCode.indexOf(":");
                if (idx > 0) {
                    DeviceKey firstKey = new DeviceKey();
                    firstKey.name = keyNames[0];
                    DeviceKey.KeyValue firstKeyValue = new DeviceKey.KeyValue();
                    String[] format = firstCode.substring(0, idx).split("/");//分割key type和key mode
                    firstKeyValue.type = Integer.valueOf(format[0]);
                    firstKeyValue.keyMode = Integer.valueOf(format[1]);
                    firstKeyValue.value = firstCode.substring(idx + 1);//分割key code
                    firstKey.values.add(firstKeyValue);

                    setKeySlot(R.id.tv_first_device, firstKey);
                }
                // The second slot takes the second name part when there is one, e.g. "Light" from
                // "Fan;Light".
                idx = secondCode.indexOf(":");
                if (idx > 0) {
                    DeviceKey secondKey = new DeviceKey();
                    if (keyNames.length == 1) {
                        secondKey.name = keyNames[0];
                    } else {
                        secondKey.name = keyNames[1];
                    }
                    DeviceKey.KeyValue secondKeyValue = new DeviceKey.KeyValue();
                    String[] format = secondCode.substring(0, idx).split("/");//分割key type和key mode
                    secondKeyValue.type = Integer.valueOf(format[0]);
                    secondKeyValue.keyMode = Integer.valueOf(format[1]);
                    secondKeyValue.value = secondCode.substring(idx + 1);//分割key code
                    secondKey.values.add(secondKeyValue);

                    setKeySlot(R.id.tv_second_device, secondKey);
                }
            }
            // The name box is filled only when the stored key already has values.
            nameInput.setText(deviceKey.name);
        }
    }
}
