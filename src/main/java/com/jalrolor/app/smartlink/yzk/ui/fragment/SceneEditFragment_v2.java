package com.jalrolor.app.smartlink.yzk.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ActionsEditModePanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import account.AccountInfo;
import account.AccountManager;
import app.command.ControllerManager;
import app.command.GatewayRequestHelper;
import app.device.command.Attribute;
import app.address.DeviceBase;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.KeyGroup;
import app.device.command.RalviMex;
import app.device.command.SceneRecord;
import app.util.ApiResponse;
import app.util.ByteUtils;
import app.util.RequestHelper;
import dialog.DialogHelper;
import event.DeviceChangeEvent;

/**
 * The scene editor as a key panel (PelriRoActionsStudyCodeModeFragment hosts it by class name):
 * the scene's name and its steps in order. Steps come from the base's action sheet
 * (saveActionItem), from the key chooser and from the delay chooser (DeviceChangeEvent, as in
 * SceneEditFragment); the menu saves the scene with "xygj.iclick.scene.add".
 */
public class SceneEditFragment_v2 extends ActionsEditModePanelFragment implements View.OnClickListener {
    protected SceneRecord sceneInfo;
    /** The panel's view (the inflated layout). */
    protected View contentView;
    protected final List<KeyGroup> steps = new ArrayList<KeyGroup>();
    private EditText nameEdit;
    private LinearLayout stepsView;
    private boolean dataChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        sceneInfo = new SceneRecord();
        String sceneJson = getArguments() != null ? getArguments().getString("extra_scene_json_query", "") : "";
        if (!TextUtils.isEmpty(sceneJson)) {
            sceneInfo.loadFromJson(sceneJson);
        }
        steps.addAll(sceneInfo.getItems());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.iclick_scene_edit_v2, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEdit = (EditText) view.findViewById(R.id.scene_name);
        nameEdit.setText(sceneInfo.sceneName);
        stepsView = (LinearLayout) view.findViewById(R.id.device_commands_steps_view);
        view.findViewById(R.id.button_add_key).setOnClickListener(this);
        showSteps();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_add_key) {
            setPanelExpanded(true);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, R.string.action_button_save, 0, R.string.action_button_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.action_button_save) {
            validateAndSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The hub the scene belongs to (by the scene's device MAC); an empty device when it is unknown. */
    @Override
    protected DeviceControllerObject createDeviceModel() {
        DeviceControllerObject device = TextUtils.isEmpty(sceneInfo.deviceMac) ? null
                : ControllerManager.getInstance().findSubDeviceByMac(sceneInfo.deviceMac);
        if (device == null) {
            device = new DeviceControllerObject();
            device.mac = sceneInfo.deviceMac;
        }
        return device;
    }

    /** An action from the sheet becomes a step: its code as the step's one key value. */
    @Override
    protected boolean saveActionItem(RalviMex.RalviMexAction action) {
        KeyGroup step = new KeyGroup();
        step.name = action.actionName;
        step.typeName = action.deviceName;
        step.icon = action.deviceIcon;
        DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
        keyValue.type = action.type;
        keyValue.code = action.code;
        step.keys.add(keyValue);
        addStep(step);
        return true;
    }

    /** Scenes have no conditions. */
    @Override
    protected boolean saveConditionItem(RalviMex.RalviMexCondition condition) {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyGet(DeviceChangeEvent event) {
        if (event.eventId == R.id.model_choose_iclick_device_key) {
            List<DeviceKey> keys = new ArrayList<DeviceKey>();
            if (event.data instanceof List) {
                keys.addAll((List<DeviceKey>) event.data);
            } else if (event.data instanceof DeviceKey) {
                keys.add((DeviceKey) event.data);
            }
            for (DeviceKey deviceKey : keys) {
                KeyGroup step = new KeyGroup();
                step.name = deviceKey.name;
                if (deviceKey.device != null) {
                    step.typeName = deviceKey.device.typeName;
                    step.icon = deviceKey.device.deviceIcon;
                }
                step.keys = deviceKey.values;
                addStep(step);
            }
        } else if (event.eventId == R.id.model_choose_time && event.data instanceof Attribute) {
            Attribute attr = (Attribute) event.data;
            KeyGroup step = new KeyGroup();
            step.typeName = getString(R.string.iclick_timer);
            step.name = attr.label;
            DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
            keyValue.type = DeviceKey.TYPE_TIMER;
            keyValue.kind = DeviceKey.KIND_DELAY;
            // the delay in 500 ms units, as the hex of a short (as SceneEditFragment stores it)
            keyValue.value = ByteUtils.bytesToHex(ByteUtils.shortToBytes(attr.flag / 500), "");
            step.keys.add(keyValue);
            addStep(step);
        }
    }

    private void addStep(KeyGroup step) {
        steps.add(step);
        dataChanged = true;
        showSteps();
    }

    private void showSteps() {
        if (stepsView == null) {
            return;
        }
        stepsView.removeAllViews();
        for (final KeyGroup step : steps) {
            TextView row = new TextView(getContext());
            row.setText(TextUtils.isEmpty(step.typeName) ? step.name : step.typeName + " " + step.name);
            row.setPadding(24, 16, 24, 16);
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    steps.remove(step);
                    dataChanged = true;
                    showSteps();
                    return true;
                }
            });
            stepsView.addView(row);
        }
    }

    /** The name must not be empty and there must be a step; the steps go as a JSON array in ykmessageStr. */
    protected void validateAndSave() {
        sceneInfo.sceneName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(sceneInfo.sceneName)) {
            DialogHelper.showMessage(getContext(), getString(R.string.error_invalid_scene_name));
            return;
        }
        if (steps.isEmpty()) {
            DialogHelper.showMessage(getContext(), getString(R.string.error_invalid_scene_steps));
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (KeyGroup step : steps) {
            jsonArray.put(step.toJson());
        }
        sceneInfo.messageStr = jsonArray.toString();
        saveScene();
    }

    private void saveScene() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            DialogHelper.showMessage(getContext(), getString(R.string.error_user_no_register));
            return;
        }
        AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
        try {
            JSONObject para = new JSONObject();
            para.put("uid", accountInfo.uid);
            para.put("pwd", accountInfo.pwd);
            para.put("home_id", HomeManagerFragment.getCurrentHomeId());
            para.put("record_id", sceneInfo.recordId);
            para.put("ykmessageStr", sceneInfo.messageStr);
            para.put("scene_name", sceneInfo.sceneName);
            para.put("label", sceneInfo.label);
            // changed steps no longer match what the hub holds
            para.put("device_mac", dataChanged ? "" : sceneInfo.deviceMac);
            JSONObject queryObject = new JSONObject();
            queryObject.put("method", "xygj.iclick.scene.add");
            queryObject.put("para", para);
            showProgressDialog(R.string.action_button_save);
            GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        response.result = DeviceBase.fromJson(SceneRecord.class, response.data);
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    dismissProgressDialog();
                    if (response.isSuccess() && response.result != null) {
                        SceneRecord saved = (SceneRecord) response.result;
                        DeviceChangeEvent event = new DeviceChangeEvent();
                        event.eventId = sceneInfo.recordId > 0 ? R.id.model_update_iclick_scene : R.id.model_add_iclick_scene;
                        event.data = saved;
                        event.source = SceneEditFragment_v2.class.getName();
                        EventBus.getDefault().post(event);
                        sceneInfo = saved;
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        DialogHelper.showMessage(getContext(), response.message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
