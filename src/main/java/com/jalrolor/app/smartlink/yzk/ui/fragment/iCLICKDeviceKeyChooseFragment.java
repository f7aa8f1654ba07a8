/*
 * Lets the user pick one or more keys of a device and hands the picks back to the screen that
 * opened it. The static start method packs the device JSON and a title into the arguments.
 * onCreate then rebuilds the device, builds or parses its key list, filters that list by the
 * QueryParams filter and fills the adapter before any view exists. The adapter and item-click
 * listener share selectedIds, which decides every row's checked state; in single-choice mode
 * checkedPosition also tracks the one checked row. Pressing the choose button posts the chosen
 * keys on the EventBus and finishes the host activity.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.DebugLog;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.QueryParams;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.holder.LabelViewHolder;

import org.greenrobot.eventbus.EventBus;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.alnorix.core.view.CheckedTextView;

import dialog.DialogHelper;

import event.DeviceChangeEvent;

import ir.prinorix.AcIrCode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.command.RF433Helper;
import app.command.StudyCodeCodec;

import org.json.JSONArray;
import org.json.JSONException;

@Deprecated
public class iCLICKDeviceKeyChooseFragment extends QADKFragment implements View.OnClickListener {
    private QADKRecyclerView recyclerView;
    /**
     * Filtered key list shown by the adapter; onClick walks it to turn selected ids back into
     * DeviceKey objects, so it must be assigned before the choose button can act.
     */
    private List<DeviceKey> keys;
    /**
     * Device rebuilt from the JSON argument; each chosen key is pointed at it before being posted.
     */
    private DeviceControllerObject query;
    private RecyclerBaseAdapter<DeviceKey> adapter;
    /**
     * Ids of the checked keys; onBindViewHolder reads the checked state from here, so rows stay
     * correct when views are recycled or rebound.
     */
    private HashSet<Integer> selectedIds = new HashSet(39);
    /**
     * Parsed in onCreate from "extra_choose_params"; chooseMode selects single choice, while from,
     * extraJson and bParam decide which keys survive filtering.
     */
    private QueryParams params = null;
    /**
     * Adapter position of the row checked in single-choice mode, or -1 when none is checked; other
     * modes do not touch it.
     */
    private int checkedPosition = -1;

    /**
     * A null args bundle is replaced with a new one, so callers may pass null; the device goes in
     * as its JSON string and onCreate parses it back.
     */
    public static void start(Context context, Bundle args, DeviceControllerObject queryObject) {
        if (args == null) {
            args = new Bundle();
        }
        // A title the caller already put in args is kept; the default title is used only when the
        // key is absent.
        if (!args.containsKey("Intents:extra_title")) {
            args.putString("Intents:extra_title", context.getString(R.string.title_choose_iclick_key));
        }
        args.putString("Intents:extra_json_query", queryObject.json);
        // The host activity is given this class's name under "extra_className" along with the
        // other arguments.
        args.putString("extra_className", iCLICKDeviceKeyChooseFragment.class.getName());
        FragmentHostActivity.startFragment(context, args);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.choose) {
            // With nothing selected the press is ignored and the screen stays open.
            if (selectedIds.size() > 0) {
                List<DeviceKey> selectedKey  = new ArrayList<DeviceKey>(selectedIds.size());
                // Walking keys in list order means the result follows the on-screen order, not the
                // order of taps; a key is added once per matching selected id.
                for(DeviceKey key : keys) {
                    for (int id : selectedIds) {
                        if (key.id == id) {
                            // The chosen key object itself is changed here, not a copy.
                            key.device = query;
                            DebugLog.debugPrint("ICLICKDeviceKeyChooseFragment", "copy key "+key.toString());
                            selectedKey.add(key);
                        }
                    }
                }
                DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                deviceChangeEvent.eventId = R.id.model_choose_iclick_device_key;
                deviceChangeEvent.data = selectedKey;
                EventBus.getDefault().post(deviceChangeEvent);
                // Posting comes first, so subscribers get the event before the activity closes.
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays empty unless the screen was opened from addScene with an "identifier" in
        // extraJson; only the RF filters below read it.
        String identifier = "";
        params = QueryParams.fromJson(getArguments().getString("extra_choose_params", ""));
        query = new DeviceControllerObject();
        query.parseJson(getArguments().getString("Intents:extra_json_query"));
        // Created in onCreate so it can be filled before onViewCreated attaches it to the recycler
        // view.
        adapter = new RecyclerBaseAdapter<DeviceKey>() {
            @Override
            public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                LabelViewHolder labelViewHolder = (LabelViewHolder) holder;
                DeviceKey key = adapter.getItem(position);
                // The checked state comes only from selectedIds. The single-choice branch relies
                // on this: replaceItem rebinds the old row, and the row comes back unchecked once
                // its id is removed.
                if (selectedIds.contains(key.id)) {
                    labelViewHolder.label.setChecked(true);
                } else {
                    labelViewHolder.label.setChecked(false);
                }
            }

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LabelViewHolder labelViewHolder = new LabelViewHolder(LayoutInflater.from(iCLICKDeviceKeyChooseFragment.this.getContext()).inflate(R.layout.iclick_device_key_choose_item, parent, false)) {
                    @Override
                    public void bindData(DeviceKey deviceKey) {
                        super.bindData(deviceKey);
                    }
                };
                // Every row holder reports clicks to the fragment's onClick, which acts only on
                // the choose button's id.
                labelViewHolder.setClickListener(iCLICKDeviceKeyChooseFragment.this);
                return labelViewHolder;
            }
        };
        adapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View clickedView, int position) {
                // The key is found from the clicked view's position in the recycler view, so the
                // checked state shown and the id in selectedIds always belong to the same key.
                int adapterPosition = recyclerView.getChildAdapterPosition(clickedView);
                DeviceKey key = adapter.getItem(adapterPosition);
                boolean contained = selectedIds.contains(key.id);
                CheckedTextView checkedTextView = (CheckedTextView) clickedView;
                if (!contained) {
                    selectedIds.add((int) key.id);
                    checkedTextView.setChecked(true);
                } else {

                    selectedIds.remove(key.id);
                    checkedTextView.setChecked(false);
                }

                // 单选模式: 取消之前选中的项
                if (params.chooseMode == 1) {
                    // Example in single-choice mode: tapping row 0 checks it and sets
                    // checkedPosition to 0. Tapping row 2 checks it, removes row 0's id, rebinds
                    // row 0 as unchecked, and sets checkedPosition to 2. Tapping row 2 again
                    // unchecks it, and checkedPosition returns to -1.
                    if (checkedPosition != -1) {
                        DeviceKey checkedKey = adapter.getItem(checkedPosition);
                        selectedIds.remove(checkedKey.id);
                        adapter.replaceItem(checkedPosition, checkedKey);
                    }
                    if (checkedTextView.isChecked()) {
                        // Stores the listener's position argument, not the adapterPosition used
                        // for the lookup above.
                        checkedPosition = position;
                    } else {
                        checkedPosition = -1;
                    }
                }
            }
        });
        try {
            // Devices of protocol type 1 get a fixed set of up to four generated AC
            // keys in place of the stored key JSON. If no AC code is found for the device the list
            // is empty, and the no-keys dialog follows.
            if (StudyCodeCodec.getProtocolType(query) == 1) {
                List<DeviceKey> acDeviceKeys = new ArrayList<DeviceKey>(15);
                // When forDevice returns null, none of the four keys is built and keys becomes an
                // empty list.
                AcIrCode acIrCode = AcIrCode.forDevice(query);
                if (acIrCode != null) {
                    DeviceKey deviceKey = new DeviceKey();
                    // Each generated key gets its id from DeviceKey.idMap and parentType -1, plus
                    // exactly one text code value built by acIrCode.
                    deviceKey.id = DeviceKey.idMap.get("one");
                    deviceKey.parentType = -1;
                    deviceKey.name = getString(R.string.yzk_i_c_l_i_c_k_device_key_choose_text_057c);
                    DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                    keyValue.keyType = DeviceKey.TYPE_CODE;
                    keyValue.valueType = DeviceKey.TYPE_TEXT;
                    keyValue.value = acIrCode.buildCode("09", 27, true);
                    deviceKey.values.add(keyValue);
                    acDeviceKeys.add(deviceKey);

                    deviceKey = new DeviceKey();
                    deviceKey.id = DeviceKey.idMap.get("two");
                    deviceKey.parentType = -1;
                    deviceKey.name = getString(R.string.yzk_i_c_l_i_c_k_device_key_choose_text_057a);
                    keyValue = new DeviceKey.KeyValue();
                    keyValue.keyType = DeviceKey.TYPE_CODE;
                    keyValue.valueType = DeviceKey.TYPE_TEXT;
                    keyValue.value = acIrCode.buildCode("08", 26, true);
                    deviceKey.values.add(keyValue);
                    acDeviceKeys.add(deviceKey);

                    deviceKey = new DeviceKey();
                    deviceKey.id = DeviceKey.idMap.get("three");
                    deviceKey.parentType = -1;
                    deviceKey.name = getString(R.string.yzk_i_c_l_i_c_k_device_key_choose_text_057b);
                    keyValue = new DeviceKey.KeyValue();
                    keyValue.keyType = DeviceKey.TYPE_CODE;
                    keyValue.valueType = DeviceKey.TYPE_TEXT;
                    keyValue.value = acIrCode.buildCode("104", 27, true);
                    deviceKey.values.add(keyValue);
                    acDeviceKeys.add(deviceKey);

                    deviceKey = new DeviceKey();
                    deviceKey.id = DeviceKey.idMap.get("four");
                    deviceKey.parentType = -1;
                    deviceKey.name = getString(R.string.yzk_i_c_l_i_c_k_device_key_choose_text_0579);
                    keyValue = new DeviceKey.KeyValue();
                    keyValue.keyType = DeviceKey.TYPE_CODE;
                    keyValue.valueType = DeviceKey.TYPE_TEXT;
                    keyValue.value = acIrCode.buildCode("103", 26, true);
                    deviceKey.values.add(keyValue);
                    acDeviceKeys.add(deviceKey);
                }
                keys = acDeviceKeys;
            } else {
                // Every other protocol reads its keys from the stored ykMessage JSON array; a
                // parse failure jumps to the catch below.
                JSONArray jsonArray = new JSONArray(query.ykMessage);
                keys = DeviceKey.fromJsonArray(jsonArray);
            }
            // The identifier is taken only for the addScene caller and defaults to empty when
            // extraJson lacks it.
            if (params.from == R.id.addScene) {
                if (params.extraJson != null) {
                    identifier = params.extraJson.optString("identifier", "");
                }
            }

            // Keeps a key when any of its values has type RF433. With the condition-item
            // identifier, a value whose parsed frame has at least 9 bytes and starts with 0x55,
            // 0xff does not count. The loop moves on to the key's next value, so the key may still
            // qualify through another one.
            if (params.bParam == DeviceKey.TYPE_RF433) {
                List<DeviceKey> forElagiblekeys = new ArrayList<DeviceKey>(keys.size());
                for (DeviceKey key : keys) {
                    for (DeviceKey.KeyValue value : key.values) {
                        if (value.valueType == DeviceKey.TYPE_RF433) {
                            if ("RalviMexConditionItemObject".equals(identifier)) {
                                //跳过
                                byte[] originalData = RF433Helper.parseFrame(value.value).iv;
                                if (originalData.length >= 9) {
                                    if ((originalData[0] & 0xff) == 0x55 && (originalData[1] & 0xff) == 0xff) {
                                        DebugLog.debugPrint("ICLICKDeviceKeyChooseFragment", "B_isRF_433 RalviMexConditionItemObject.identifier skip 特殊433射频码 key_name=" + key.name + ", key_value=" + value.value);
                                        continue;
                                    }
                                }
                            }
                            forElagiblekeys.add(key);
                            // The break stops at the first qualifying value, so each key is added
                            // at most once.
                            break;
                        }
                    }
                }
                keys = forElagiblekeys;
            } else if (params.bParam == DeviceKey.TYPE_RF315) {
                List<DeviceKey> forElagiblekeys = new ArrayList<DeviceKey>(keys.size());
                for (DeviceKey key : keys) {
                    for (DeviceKey.KeyValue value : key.values) {
                        if (value.valueType == DeviceKey.TYPE_RF315) {
                            if ("RalviMexConditionItemObject".equals(identifier)) {
                                //跳过
                                byte[] originalData = RF433Helper.parseFrame(value.value).iv;
                                if (originalData.length >= 9) {
                                    if ((originalData[0] & 0xff) == 0x55 && (originalData[1] & 0xff) == 0xff) {
                                        DebugLog.debugPrint("ICLICKDeviceKeyChooseFragment", "B_isRF_315 RalviMexConditionItemObject.identifier skip 特殊433射频码 key_name=" + key.name + ", key_value=" + value.value);
                                        continue;
                                    }
                                }
                            }
                            forElagiblekeys.add(key);
                            break;
                        }
                    }
                }
                keys = forElagiblekeys;
            } else if (params.bParam == QueryParams.unsetIntMin) {
                JSONArray bParamList = params.extraJson.getJSONArray("bParamList");
                int bparams[] = new int[bParamList.length()];
                for (int i = 0; i < bparams.length; i++) {
                    bparams[i] = bParamList.getInt(i);
                }
                List<DeviceKey> forElagiblekeys = new ArrayList<DeviceKey>(keys.size());
                for (DeviceKey key : keys) {
                    valueLoop:
                    for (DeviceKey.KeyValue value : key.values) {
                        for (int i : bparams) {
                            if (value.valueType == i) {
                                //如果是射频码
                                if (value.valueType == DeviceKey.TYPE_RF433 || value.valueType == DeviceKey.TYPE_RF315) {
                                    if ("RalviMexConditionItemObject".equals(identifier)) {
                                        //跳过
                                        byte[] originalData = RF433Helper.parseFrame(value.value).iv;
                                        if (originalData.length >= 9) {
                                            if ((originalData[0] & 0xff) == 0x55 && (originalData[1] & 0xff) == 0xff) {
                                                DebugLog.debugPrint("ICLICKDeviceKeyChooseFragment", "B_isList RalviMexConditionItemObject.identifier skip 特殊433射频码 key_name=" + key.name + ", key_value=" + value.value);
                                                // This continue only moves to the next allowed type
                                                // for the same value; it does not drop the key.
                                                continue;
                                            }
                                        }
                                    }
                                }
                                // The break leaves the value loop, so a key is added at most once.
                                forElagiblekeys.add(key);
                                break valueLoop;
                            }
                        }
                    }
                }
                keys = forElagiblekeys;
            } else {
                // Without a type filter, a key is kept when at least one of its values has a type
                // other than TYPE_UNKNOWN; keys with no values are dropped.
                List<DeviceKey> forElagiblekeys = new ArrayList<DeviceKey>(keys.size());
                for (DeviceKey key : keys) {
                    for (DeviceKey.KeyValue value : key.values) {
                        if (value.valueType != DeviceKey.TYPE_UNKNOWN) {
                            forElagiblekeys.add(key);
                            break;
                        }
                    }
                }
                keys = forElagiblekeys;
            }
            // The adapter receives the list the fragment keeps, so keys and the rows shown stay
            // the same list for onClick.
            adapter.replaceItems(keys);
            // An empty result still shows the screen and adds a dialog telling the user there are
            // no keys.
            if (keys.size() == 0) {
                DialogHelper.show(getContext(), getString(R.string.yzk_i_c_l_i_c_k_device_key_choose_text_0872));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A new empty list is assigned and pushed to the adapter, then the user is told there
            // are no keys.
            keys = new ArrayList<DeviceKey>();
            adapter.replaceItems(keys);
            DialogHelper.show(getContext(), getString(R.string.yzk_i_c_l_i_c_k_device_key_choose_text_0872));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iclick_device_key_choose_gridview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter already holds the filtered keys from onCreate, so attaching it shows them at
        // once.
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.initGridLayout(1, 4, -1, 10, 10, Color.parseColor("#00000000"));
        recyclerView.scheduleLayoutAnimation();
        // The choose button shares this fragment's onClick with the row holders.
        view.findViewById(R.id.choose).setOnClickListener(this);
    }
}
