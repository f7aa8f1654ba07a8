package com.jalrolor.app.smartlink.yzk.ui.fragment;

import android.os.Bundle;

import com.alnorix.core.view.CheckedTextView;
import com.jalrolor.app.smartlink.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceKey;
import app.util.BeepVibrator;
import app.util.DebugLog;

/**
 * Learns a list of keys one after the other without the user picking each key: when one key is
 * learned the next one starts. When the last key is learned the keys go, as the device's key
 * list, to the study host (onDeviceSelected), which opens them for editing and saving.
 */
public class IRAutoStudyCodeModePanelFragment extends StudyCodeModePanelFragment {
    /** The keys to learn, in the order they are asked for. */
    protected List<DeviceKey> backSwitch = new ArrayList<>(39);
    /** The keys learned in this run. */
    protected List<DeviceKey> batteryIndicatorSwitch = new ArrayList<>(39);
    /** The keys the device had before. */
    protected List<DeviceKey> otaMacText = new ArrayList<>(39);
    /** Name of the panel class that runs (the host can tell the panels apart). */
    protected String otaContainer;
    /** The device's keys as JSON, set when the run ends. */
    protected String resultJson;
    /** Position in backSwitch of the key being learned, -1 before the run starts. */
    protected int studyPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        otaContainer = IRAutoStudyCodeModePanelFragment.class.getName();
        otaMacText.addAll(allKeys);
        backSwitch.clear();
        backSwitch.addAll(defaultKeys);
    }

    /** The host shows the panel: learning starts with the first key. */
    @Override
    public void onEnterModeCleared() {
        batteryIndicatorSwitch.clear();
        studyPosition = 0;
        startNumberKeyStudy();
    }

    /** Asks the host to learn the key at studyPosition. */
    public void startNumberKeyStudy() {
        if (studyManager == null || studyPosition < 0 || studyPosition >= backSwitch.size()) {
            return;
        }
        DeviceKey key = backSwitch.get(studyPosition);
        CheckedTextView view = findKeyView(key.keyIndex);
        if (selectedView != null && selectedView != view) {
            setBlinking(selectedView, false);
        }
        selectedView = view;
        inStudyMode = true;
        if (studyManager.startStudy(key.keyIndex, studyType)) {
            if (selectedView != null) {
                setBlinking(selectedView, true);
            }
            setStudyTimeoutMillis(-1L);
        } else {
            inStudyMode = false;
            speakText(true, getString(R.string.study_code_failed_00));
        }
    }

    @Override
    public void onStudyCodeGet(int keyIndex, DeviceKey.KeyValue keyValue) {
        if (!inStudyMode || studyPosition < 0 || studyPosition >= backSwitch.size()) {
            return;
        }
        DeviceKey key = backSwitch.get(studyPosition);
        if (keyIndex != key.keyIndex) {
            return;
        }
        inStudyMode = false;
        SmartLinkApplication.current().removeCallbacks(overtimeRunnable);
        if (selectedView != null) {
            setBlinking(selectedView, false);
        }
        if (keyValue == null || keyValue.value == null || keyValue.value.isEmpty()) {
            // Nothing learned: the same key is asked for again.
            DebugLog.debugPrint("IRAutoStudyCodeModePanelFragment", "no code for key " + keyIndex + ", again");
            speakText(true, getString(R.string.study_code_failed_00));
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        startNumberKeyStudy();
                    }
                }
            }, 300);
            return;
        }
        BeepVibrator.getInstance().playDefaultBeep();
        DeviceKey learned = new DeviceKey(key.keyIndex, key.name);
        learned.values.add(keyValue);
        batteryIndicatorSwitch.add(learned);
        if (selectedView != null) {
            bindKey(selectedView, learned);
        }
        studyPosition++;
        if (studyPosition < backSwitch.size()) {
            startNumberKeyStudy();
        } else {
            onAllKeysStudied();
        }
    }

    /** The time for one key ran out: that key is asked for again. */
    @Override
    public void onStudyOverTime2() {
        if (studyPosition >= 0 && studyPosition < backSwitch.size()) {
            inStudyMode = false;
            startNumberKeyStudy();
        } else {
            super.onStudyOverTime2();
        }
    }

    /** Every key is learned: the learned keys become the device's keys. */
    protected void onAllKeysStudied() {
        JSONArray jsonArray = new JSONArray();
        for (DeviceKey deviceKey : batteryIndicatorSwitch) {
            jsonArray.put(deviceKey.toJson());
        }
        resultJson = jsonArray.toString();
        finishPanel();
    }

    /** Hands the device with the keys of resultJson to the study host. */
    protected void finishPanel() {
        studyPosition = -1;
        deviceConfig.ykMessage = resultJson;
        try {
            deviceConfig.json = deviceConfig.toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (studyManager != null) {
            studyManager.onDeviceSelected(deviceConfig);
        }
    }

    private CheckedTextView findKeyView(int keyIndex) {
        for (CheckedTextView view : keyViews) {
            if (view.getTag() instanceof DeviceKey && ((DeviceKey) view.getTag()).keyIndex == keyIndex) {
                return view;
            }
        }
        return null;
    }
}
