/*
 * Edits one scene, made of a name and an ordered list of steps. The steps list is copied from the
 * record when the fragment is created, and after that it is the only list that changes. Each add
 * or remove sets dataChanged and rebuilds every row through showSteps. Saving hands the record,
 * the name field, this list and the flag to SceneEditFragment.validateAndSave.
 */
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.command.ControllerManager;
import app.device.command.Attribute;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.KeyGroup;
import app.device.command.RalviMex;
import app.device.command.SceneRecord;
import event.DeviceChangeEvent;

/**
 * The scene editor as a key panel (PelriRoActionsStudyCodeModeFragment hosts it by class name):
 * the scene's name and its steps in order. Steps come from the base's action sheet
 * (saveActionItem), from the key chooser and from the delay chooser (DeviceChangeEvent, as in
 * SceneEditFragment); the menu saves the scene through SceneEditFragment's validateAndSave ("xygj.iclick.scene.add").
 */
public class SceneEditFragment_v2 extends ActionsEditModePanelFragment implements View.OnClickListener {
    /**
     * Loaded from the JSON argument when one is given; otherwise it is a fresh SceneRecord with no
     * steps and no device MAC.
     */
    protected SceneRecord sceneInfo;
    /** The panel's view (the inflated layout). */
    protected View contentView;
    /**
     * Holds the working steps. Edits change this list, not the record's items, which is why save
     * passes it in separately.
     */
    protected final List<KeyGroup> steps = new ArrayList<KeyGroup>();
    private EditText nameEdit;
    private LinearLayout stepsView;
    /**
     * Set by every add or remove and never reset here. It goes to validateAndSave together with
     * the steps.
     */
    private boolean dataChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called, and the save item would not
        // appear.
        setHasOptionsMenu(true);
        sceneInfo = new SceneRecord();
        // A missing argument bundle and a missing or empty key both leave sceneInfo as a new,
        // empty scene.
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
        // stepsView is assigned just above, so this first call draws the rows. Calls made before
        // the view exists return early.
        showSteps();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_add_key) {
            // The add button opens the panel; picks made there arrive through saveActionItem.
            setPanelExpanded(true);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The string resource id doubles as the menu item id, and onOptionsItemSelected matches on
        // that same id.
        menu.add(0, R.string.action_button_save, 0, R.string.action_button_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.action_button_save) {
            SceneEditFragment.validateAndSave(this, sceneInfo, nameEdit, steps, dataChanged);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The hub the scene belongs to (by the scene's device MAC); an empty device when it is unknown. */
    @Override
    protected DeviceControllerObject createDeviceModel() {
        // With no MAC, or with one that ControllerManager does not know, an empty device carrying
        // that MAC (possibly null) is returned, so callers never receive null.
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
        // Each picked action becomes a single step whose only key value is the action's type and
        // code. Steps are appended, so they keep the order they were picked in.
        KeyGroup step = new KeyGroup();
        step.name = action.actionName;
        step.typeName = action.deviceName;
        step.icon = action.deviceIcon;
        DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
        keyValue.type = action.type;
        keyValue.value = action.code;
        step.keys.add(keyValue);
        steps.add(step);
        dataChanged = true;
        showSteps();
        return true;
    }

    /** Scenes have no conditions. */
    @Override
    protected boolean saveConditionItem(RalviMex.RalviMexCondition condition) {
        // Every condition is refused, and nothing is added to the steps.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyGet(DeviceChangeEvent event) {
        // Only the key-choice and delay-choice event ids change the steps. Any other id returns
        // before dataChanged or the list is touched.
        if (event.eventId == R.id.model_choose_iclick_device_key) {
            SceneEditFragment.addKeySteps(event.data, steps);
        } else if (event.eventId == R.id.model_choose_time && event.data instanceof Attribute) {
            steps.add(SceneEditFragment.delayStep(getContext(), (Attribute) event.data));
        } else {
            return;
        }
        dataChanged = true;
        showSteps();
    }

    private void showSteps() {
        if (stepsView == null) {
            return;
        }
        // The whole list is rebuilt on each change, so the rows always follow the order of steps.
        stepsView.removeAllViews();
        for (final KeyGroup step : steps) {
            TextView row = new TextView(getContext());
            // Typename "TV" with name "Power" gives "TV Power"; an empty typename shows just
            // "Power".
            row.setText(TextUtils.isEmpty(step.typeName) ? step.name : step.typeName + " " + step.name);
            row.setPadding(24, 16, 24, 16);
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press removes this row's step, meaning the first element of steps
                    // equal to it, then marks the scene changed and redraws.
                    steps.remove(step);
                    dataChanged = true;
                    showSteps();
                    return true;
                }
            });
            stepsView.addView(row);
        }
    }
}
