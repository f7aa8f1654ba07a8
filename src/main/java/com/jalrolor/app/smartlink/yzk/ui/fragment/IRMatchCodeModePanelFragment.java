/*
 * Runs a guided IR learning flow: the keys named by the device protocol are learned one at a time,
 * and once the last code arrives the learned codes are sent to a remote matching service. Step
 * panels are Scenes that replace one another in one container through TransitionManager. The study
 * panel shows while learning and the match panel while waiting. A single match leads to the submit
 * panel, several to the result panel, and none to the restart panel. A progress ring animates to
 * each selected key, and study of that key starts only when the animation ends. onCreate must fill
 * keyList and keyCount before bindKeyViews reads them.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.ApiResponse;
import app.util.BeepVibrator;
import app.util.DebugLog;
import app.util.RequestHelper;

import study.FileStudyController;

import app.device.command.DeviceKey;
import app.device.command.DeviceKey.KeyValue;

import androidx.transition.Scene;
import androidx.transition.TransitionManager;
import androidx.transition.Fade;

import app.common.toast.SmartLinkApplication;

import app.device.edit.GatewayRequestHelper;

import account.AccountManager;

import account.AccountInfo;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.widget.CircleStepProgressBar;
import com.alnorix.core.view.CheckedTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.command.CodeUtils;
import app.command.StudyCodeCodec;

import iclick.remote.ICLickRemoteHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRMatchCodeModePanelFragment extends StudyCodeModePanelFragment {


    /**
     * The scene last passed to TransitionManager.go; it is assigned just before each transition.
     */
    private Scene currentPanel;
    /** The parent the step panels (scenes) take turns in. */
    private ViewGroup copyDeviceButton;
    /**
     * Instruction view for the key now being learned; it is hidden when a code arrives or when
     * another key is started.
     */
    protected View currentStepView;
    /**
     * Four instruction views, indexed by keyIndex - 1 because key indexes start at 1.
     */
    private View[] stepViews;
    /**
     * Filled only when the match service returns exactly one result; SubmitPanel's save reads it.
     */
    private List<DeviceKey> matchedKeys = null;
    /**
     * Number of key names given by the protocol. Key views past this count are hidden, and a code
     * for key number keyCount ends learning.
     */
    protected int keyCount = 0;
    /**
     * True from animation start to end or cancel; key clicks are dropped while it is set.
     */
    protected boolean progressAnimating = false;
    /**
     * Time in ms of the last accepted key click; -1 means no click yet.
     */
    private long lastClickTime = -1L;
    // keys parsed from the protocol's key names, in study order
    protected List<DeviceKey> keyList = new ArrayList<>(39);
    /**
     * Panels built in bindKeyViews; they share the same root container, so entering one replaces
     * whatever was shown.
     */
    private MatchPanel matchPanel;
    private RestartPanel restartPanel;
    private ResultPanel resultPanel;
    private SubmitPanel submitPanel;
    private CircleStepProgressBar progressBar;
    private Scene studyPanel;

    /**
     * Restarts learning at the first key by simulating a click, so onClick's animation and
     * double-click guards still apply.
     */
    @Override
    public void onEnterModeCleared() {
        keyViews.get(0).performClick();
    }

    @Override
    public void onStudyButtonClick(final CheckedTextView keyView) {
        startStudyForKey(keyView);
    }

    /**
     * Takes a learned code for keyIndex, stores it on the selected key, then moves on to the next
     * key or, after the last one, to the match panel.
     */
    @Override
    public void onStudyCodeGet(int keyIndex, KeyValue keyValue) {

        // Only the currently selected key view can receive a code; with no selection the code is
        // dropped.
        CheckedTextView keyView = selectedView;
        if (keyView == null) {
            return;
        }
        DeviceKey key = (DeviceKey) keyView.getTag();
        // A code for any key other than the selected one, such as a late code for an earlier key,
        // is ignored.
        if (keyIndex != key.keyIndex) {
            return;
        }

        if (keyIndex != key.keyIndex) {
            return;
        }
        BeepVibrator.getInstance().playDefaultBeep();
        if (inStudyMode) {
            inStudyMode = false;
        }

        // Cancels the pending timeout so onStudyOverTime2 does not restart study for a key that
        // has already answered.
        SmartLinkApplication.current().removeCallback(overtimeRunnable);

        setBlinking(selectedView, false);

        // A null value means study could not be started (see onStudyOverTime2 and onAnimationEnd),
        // so only the key background is refreshed.
        if (keyValue != null) {
            // Each key keeps only its most recent code.
            key.values.clear();
            key.values.add(keyValue);

            bindKey(keyView, key);

            if (currentStepView != null) {
                currentStepView.setVisibility(View.GONE);
            }
            // keyIndex is 1-based while keyViews is 0-based, so keyViews.get(keyIndex) is the next
            // key. With keyCount 4, a code for key 2 clicks keyViews.get(2), which is key 3.
            if (keyIndex < keyCount) {
                DebugLog.debugPrint("IRMatchCodeModePanelFragment", "onStudyCodeGet keyIndex=" + keyIndex + ", 继续学习下一个按键");
                keyViews.get(keyIndex).performClick();

            } else if (keyIndex == keyCount) {
                DebugLog.debugPrint("IRMatchCodeModePanelFragment", "onStudyCodeGet keyIndex=" + keyIndex + ", 没有更多要学习的按键了");
                // Entering the match panel runs its enter action, which starts the match request.
                currentPanel = matchPanel;
                TransitionManager.go(currentPanel, new Fade(1));
            }
        } else {
            updateKeyBackground(selectedView);
        }
    }

    @Override
    public void onStudyOverTime2() {
        DebugLog.debugPrint("IRMatchCodeModePanelFragment", "onStudyOverTime() 重新doStartStudy()");
        DeviceKey key = (DeviceKey) selectedView.getTag();
        inStudyMode = true;
        if (studyManager.startStudy(key.keyIndex, DeviceKey.STUDY_CODE_FLAG)) {
            setStudyTimeoutMillis(-1L);
        } else {
            onStudyCodeGet(key.keyIndex, null);
        }
    }

    @Override
    protected void bindKeyViews(final View view) {
        progressBar = (CircleStepProgressBar) view.findViewById(R.id.cover);
        // The ring starts at 0 and has one step per protocol key.
        progressBar.setProgressAndCount(0f, keyCount);

        key1View = (CheckedTextView) view.findViewById(R.id.key_1);
        key2View = (CheckedTextView) view.findViewById(R.id.key_2);
        key3View = (CheckedTextView) view.findViewById(R.id.key_3);
        key4View = (CheckedTextView) view.findViewById(R.id.key_4);

        stepViews = new View[4];
        stepViews[0] = view.findViewById(R.id.step_1);
        stepViews[1] = view.findViewById(R.id.step_2);
        stepViews[2] = view.findViewById(R.id.step_3);
        stepViews[3] = view.findViewById(R.id.step_4);
        for (View v : stepViews) {
            v.setVisibility(View.GONE);
        }

        keyViews.add(key1View);
        keyViews.add(key2View);
        keyViews.add(key3View);
        keyViews.add(key4View);

        // Tags each slot with its DeviceKey by position. The loop stops when keyList runs out, so
        // surplus slots get no tag or listeners.
        int i = 0;
        for (CheckedTextView kv : keyViews) {
            if (i > keyList.size() - 1) {
                break;
            }
            kv.setBackgroundResource(R.drawable.list_item_bg);
            bindKey(kv, keyList.get(i));
            kv.setOnClickListener(this);
            kv.setOnLongClickListener(this);
            i++;
        }

        // Counting from 1 keeps slots 1..keyCount visible. With keyCount 3, only the fourth slot
        // is hidden.
        i = 1;
        for (CheckedTextView kv : keyViews) {
            if (i > keyCount) {
                kv.setVisibility(View.GONE);
            } else {
                kv.setVisibility(View.VISIBLE);
            }
            i++;
        }

        copyDeviceButton = (ViewGroup) view.findViewById(R.id.learn_result);
        View matchPanelView = view.findViewById(R.id.match_panel);
        // Each panel view is made visible before it is wrapped; which panel shows is decided by
        // the scene entered, not by visibility.
        matchPanelView.setVisibility(View.VISIBLE);
        matchPanel = new MatchPanel(copyDeviceButton, matchPanelView);
        // Every transition into the match panel, including a restart, fires a new match request.
        matchPanel.setEnterAction(new Runnable() {
            @Override
            public void run() {
                matchPanel.startMatch();
            }
        });
        View restartPanelView = view.findViewById(R.id.restart_panel);
        restartPanelView.setVisibility(View.VISIBLE);
        restartPanel = new RestartPanel(copyDeviceButton, restartPanelView);

        View submitPanelView = view.findViewById(R.id.submit_panel);
        submitPanelView.setVisibility(View.VISIBLE);
        submitPanel = new SubmitPanel(copyDeviceButton, submitPanelView);

        View resultPanelView = view.findViewById(R.id.result_panel);
        resultPanelView.setVisibility(View.VISIBLE);
        resultPanel = new ResultPanel(copyDeviceButton, resultPanelView);

        View studyView = view.findViewById(R.id.study_view);
        studyPanel = new Scene(copyDeviceButton, studyView);
        // The container is emptied after all scenes exist, so no panel shows until the first
        // TransitionManager.go.
        copyDeviceButton.removeAllViews();
    }

    /**
     * Shows the study panel, animates the progress ring from its current value to the key's index,
     * and starts hardware study only when that animation ends.
     */
    public void startStudyForKey(final CheckedTextView keyView) {
        if (isStudyBlocked(DeviceKey.STUDY_CODE_FLAG, keyView)) {
            return;
        }

        currentPanel = studyPanel;
        TransitionManager.go(currentPanel, new Fade(1));

        selectedView = keyView;

        // Current progress is read before the animation changes it; it marks how far learning has
        // got.
        int progress = progressBar.getProgress();
        final DeviceKey key = (DeviceKey) keyView.getTag();
        if (currentStepView != null) {
            currentStepView.setVisibility(View.GONE);
        }
        // True when the chosen key comes before the current progress, for example key 1 while
        // progress is 3. In that case, later keys lose their codes at animation start and must be
        // learned again.
        final boolean forward = key.keyIndex < progress;
        // Animates the ring's "progress" property from the old value to keyIndex; for key 2 from
        // progress 1, the value goes from 1 to 2.
        ObjectAnimator progressChangeAnim = ObjectAnimator.ofFloat(progressBar, "progress", new float[]{progress, key.keyIndex});
        progressChangeAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                progressAnimating = true;
                if (forward) {
                    for (CheckedTextView kv : keyViews) {

                        DeviceKey d = (DeviceKey) kv.getTag();
                        if (d != null && d.keyIndex > key.keyIndex) {
                            d.values.clear();
                            updateKeyBackground(kv);
                        }
                    }

                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progressAnimating = false;
                inStudyMode = true;
                // If study starts, the key blinks and its instruction view appears; if it fails,
                // onStudyCodeGet(null) only refreshes the key background.
                if (studyManager.startStudy(key.keyIndex, DeviceKey.STUDY_CODE_FLAG)) {
                    vibrate(300L);
                    setBlinking(keyView, true);
                    // keyIndex 1 maps to stepViews[0].
                    currentStepView = stepViews[key.keyIndex - 1];
                    currentStepView.setVisibility(View.VISIBLE);
                    setStudyTimeoutMillis(-1L);
                } else {
                    onStudyCodeGet(key.keyIndex, null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                progressAnimating = false;
            }

        });
        progressChangeAnim.start();
    }

    @Override
    public void onClick(View view) {
        if (view instanceof CheckedTextView) {
            if (progressAnimating) {
                DebugLog.debugPrint("IRMatchCodeModePanelFragment", "onClick ignore, progressChangeAnim is running");
                return;
            }
            // The 5000 ms window applies only while study is running; outside it, repeated clicks
            // are accepted.
            if (inStudyMode) {
                // 避免快速双击某个按键，或者前一个按键打开后，就切换
                if (new Date().getTime() - lastClickTime < 5000L) {
                    DebugLog.debugPrint("IRMatchCodeModePanelFragment", "onClick ignore, inStudyMode");
                    return;
                }
            }
            // The time is recorded for every accepted key click, so the window counts from the
            // most recent one.
            lastClickTime = new Date().getTime();
            final CheckedTextView keyView = (CheckedTextView) view;

            // clear last selected anim
            CheckedTextView previousView = selectedView;

            // Stops the blink on the key that was selected before, because only the new key should
            // blink.
            if (previousView != null) {
                setBlinking(previousView, false);
            }
            startStudyForKey(keyView);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String protocolKeys = CodeUtils.getKeyNames(deviceConfig.protocolType);
        String[] keyNames = protocolKeys.split("/");
        keyCount = keyNames.length;
        int i = 1;
        for (String name : keyNames) {
            keyList.add(new DeviceKey(i, name));
            i++;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.study_mode_ir_match, parent, false);
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }

    /**
     * Shown when the match service finds nothing. Restart returns to the study panel and clicks
     * the first key; cancel exits study.
     */
    private class RestartPanel extends Scene implements View.OnClickListener {

        private View panel;
        private Button restartButton;
        private Button cancelButton;

        public RestartPanel(ViewGroup parent, View child) {
            super(parent, child);
            panel = child;
            restartButton = (Button) panel.findViewById(R.id.restart_button);
            restartButton.setOnClickListener(this);
            cancelButton = (Button) panel.findViewById(R.id.restart_cancel_button);
            cancelButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.restart_button:
                    currentPanel = studyPanel;
                    TransitionManager.go(studyPanel, new Fade(1));
                    // The simulated click passes through onClick, which may ignore it within 5000
                    // ms of the last click while study is running.
                    keyViews.get(0).performClick();
                    break;
                case R.id.restart_cancel_button:
                    studyManager.exitStudy();
                    break;
            }
        }

    }

    /**
     * Shown after a single match. Save stores the matched keys in the device config and submits
     * it.
     */
    private class SubmitPanel extends Scene implements View.OnClickListener {
        private Button saveButton;
        private Button cancelButton;

        public SubmitPanel(ViewGroup parent, View child) {
            super(parent, child);
            cancelButton = (Button) child.findViewById(R.id.submit_cancel_button);
            cancelButton.setOnClickListener(this);
            saveButton = (Button) child.findViewById(R.id.save_button);
            saveButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit_cancel_button:
                    studyManager.exitStudy();
                    break;
                case R.id.save_button:
                    try {
                        // The request starts from the device's existing JSON and adds the matched
                        // protocol index and the serialized matched keys under "ykmessageStr".
                        JSONObject jsonRequest = new JSONObject(deviceConfig.json);
                        jsonRequest.put("protocol_index", deviceConfig.protocolIndex);

                        JSONArray jsonKeyList = new JSONArray();
                        for (DeviceKey key : matchedKeys) {
                            jsonKeyList.put(key.toJson());
                        }
                        deviceConfig.ykMessage = jsonKeyList.toString();
                        jsonRequest.put("ykmessageStr", deviceConfig.ykMessage);
                        // The config is reloaded from the merged JSON before submitting, so
                        // submitRemote receives the updated fields.
                        deviceConfig.loadFromJson(jsonRequest);
                        studyManager.submitRemote(deviceConfig);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }

    }

    /**
     * Shown after the last key is learned. Entering it starts the match request; retry repeats the
     * request and cancel exits study.
     */
    private class MatchPanel extends Scene implements View.OnClickListener {

        private Button helpButton;
        private Button retryButton;
        private Button cancelButton;
        private TextView statusText;

        public MatchPanel(ViewGroup parent, View child) {
            super(parent, child);
            statusText = (TextView) child.findViewById(R.id.match_text);

            cancelButton = (Button) child.findViewById(R.id.match_cancel_button);
            cancelButton.setOnClickListener(this);
            retryButton = (Button) child.findViewById(R.id.retry_button);
            retryButton.setOnClickListener(this);

            helpButton = (Button) child.findViewById(R.id.help_button);
            helpButton.setOnClickListener(this);
        }

        private void startMatch() {
            setRetryVisible(false);
            setStatus(getString(R.string.status_match_wait));
            // Clears any protocol index from an earlier match, so only a successful single match
            // sets it again.
            deviceConfig.protocolIndex = "";
            // The request is built on a worker thread. Failures while building it are posted back
            // to the main thread before touching views.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        AccountInfo account = AccountManager.getInstance().getCurrentAccount();
                        JSONObject jsonRequest = new JSONObject();
                        jsonRequest.put("method", "xygj.iclick.code.match.smart_v2");
                        JSONObject jsonPara = new JSONObject();
                        jsonPara.put("uid", account.uid);
                        jsonPara.put("pwd", account.pwd);
                        jsonPara.put("pinpai_index", brandRecord.pinpaiIndex);
                        jsonPara.put("protocol_type", deviceConfig.protocolType);

                        // Codes are collected in slot order from the tagged key views, and each
                        // stored value is decoded before it is sent.
                        JSONArray jsonArray = new JSONArray();
                        for (CheckedTextView keyView : keyViews) {
                            if (keyView.getTag() instanceof DeviceKey) {
                                for (KeyValue value : ((DeviceKey) keyView.getTag()).values) {
                                    jsonArray.put(StudyCodeCodec.decodeStudyCodes(value.value));
                                }
                            }
                        }
                        jsonPara.put("study_codes", jsonArray);

                        // Key names come from keyList in index order, next to the codes gathered
                        // from the slots.
                        jsonArray = new JSONArray();
                        for (DeviceKey key : keyList) {
                            jsonArray.put(key.name);
                        }

                        jsonPara.put("study_codes_key_name", jsonArray);

                        jsonRequest.put("para", jsonPara);
                        GatewayRequestHelper.requestAsync(true, jsonRequest, new RequestHelper.RequestCallback() {

                            @Override
                            public void onResult(ApiResponse response) {

                                if (response.isSuccess()) {
                                    if (response.dataArray.length() == 0) {
                                        response.code = 0;
                                        response.message = "No match";
                                    }
                                }

                            }

                            @Override
                            public void onComplete(ApiResponse response) {
                                dismissDialog(10008);
                                if (response.isSuccess()) {
                                    JSONObject jsonBrand;
                                    try {
                                        DebugLog.debugPrint("IRMatchCodeModePanelFragment", "prepareAndCommit match " + response.dataArray.length());
                                        // Exactly one result is taken as the device. Protocol type
                                        // 1 builds keys with the current remote's generation; any
                                        // other type, including a missing one (-1), builds by
                                        // type.
                                        if (response.dataArray.length() == 1) {
                                            jsonBrand = response.dataArray.getJSONObject(0);
                                            int protocolType = jsonBrand.optInt("protocol_type", -1);
                                            if (protocolType == 1) {
                                                matchedKeys = DeviceKey.fromJsonWithRemote(jsonBrand, ICLickRemoteHelper.getRemoteGeneration(ICLickRemoteHelper.currentRemote));
                                            } else {
                                                matchedKeys = DeviceKey.fromJsonWithType(jsonBrand, protocolType);
                                            }
                                            deviceConfig.protocolIndex = jsonBrand.optString("protocol_index");
                                            currentPanel = submitPanel;
                                            TransitionManager.go(currentPanel);
                                        } else {
                                            currentPanel = resultPanel;
                                            resultPanel.showResults(response.dataArray);
                                            TransitionManager.go(currentPanel);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        response.code = -1;
                                        response.message = SmartLinkApplication.current().getExceptionMessage(e);
                                        setRetryVisible(true);
                                        setStatus(response.message);
                                    }
                                } else {
                                    // Code 0 (no match) switches to the restart panel; any other
                                    // failure shows its message with retry.
                                    if (response.code == 0) {
                                        currentPanel = restartPanel;
                                        TransitionManager.go(restartPanel);
                                    } else {
                                        setRetryVisible(true);
                                        setStatus(response.message);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        SmartLinkApplication.current().postToMain(new Runnable() {
                            @Override
                            public void run() {
                                matchPanel.setRetryVisible(true);
                                matchPanel.setStatus(SmartLinkApplication.current().getExceptionMessage(e));
                            }
                        });

                    }

                }
            }).start();
        }

        /**
         * Sets the match panel's status line text.
         */
        public void setStatus(String msg) {
            statusText.setText(msg);
        }

        /**
         * Retry is shown only after a failure and hidden when a new match starts.
         */
        public void setRetryVisible(boolean retry) {
            retryButton.setVisibility(retry ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.match_cancel_button:
                    studyManager.exitStudy();
                    break;
                case R.id.retry_button:
                    startMatch();
                    break;
            }
        }
    }

    /**
     * Lists how many matches were found. Save-as-file works only when the study controller is a
     * FileStudyController; otherwise that button does nothing.
     */
    private class ResultPanel extends Scene implements View.OnClickListener {
        private TextView countText;
        private JSONArray matchResults = null;

        public ResultPanel(ViewGroup parent, View child) {
            super(parent, child);
            child.findViewById(R.id.result_exit_button).setOnClickListener(this);
            child.findViewById(R.id.result_restart_button).setOnClickListener(this);
            child.findViewById(R.id.save_as_file_button).setOnClickListener(this);
            countText = (TextView) child.findViewById(R.id.match_result_text);
        }

        public void showResults(JSONArray results) {
            // Kept so a later save-as-file writes the same results that were counted.
            matchResults = results;
            countText.setText(getString(R.string.text_result_count, String.valueOf(results.length())));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.result_restart_button:
                    // Restarts learning from the first key through onClick's guards.
                    keyViews.get(0).performClick();
                    break;
                case R.id.result_exit_button:
                    studyManager.exitStudy();
                    break;
                case R.id.save_as_file_button:
                    if (studyManager instanceof FileStudyController) {
                        ((FileStudyController) studyManager).saveStudyCodes(matchResults);
                    }
                    break;
            }
        }


    }
}
