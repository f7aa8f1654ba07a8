/*
 * Learns one IR code from a remote, sends it in a gateway match request, and shows the outcome in
 * one of four scenes that take turns in a shared container. A click on the single key view starts
 * study and shows the idle scene. onStudyCodeGet stores the learned code in the key's DeviceKey
 * and enters the match scene, whose enter action runs startMatch. startMatch builds the request on
 * a worker thread from the account, the protocol type, the current remote and the decoded codes of
 * the key views. Its callback moves to the result scene, the no-match action scene, or a retry
 * state. Study state (selectedView, inStudyMode, studyStartTime) is inherited and shared, and each
 * scene's retry or cancel either clicks the first key view to study again or calls
 * studyManager.cancelStudy.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import study.FileStudyController;

import androidx.transition.Scene;
import androidx.transition.TransitionManager;
import androidx.transition.Fade;

import app.command.StudyCodeCodec;
import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.edit.GatewayRequestHelper;
import app.util.ApiResponse;
import app.util.BeepVibrator;
import app.util.DebugLog;
import app.util.RequestHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.alnorix.core.view.CheckedTextView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import account.AccountInfo;
import account.AccountManager;
import iclick.remote.ICLickRemoteHelper;

public class IRACMatchCodeModePanelFragment extends StudyCodeModePanelFragment {
    /**
     * The scene last passed to TransitionManager.go; it is null until the first study start, so
     * that start always goes to the idle scene.
     */
    private Scene currentPanel;
    private CheckedTextView startButton;
    /** The parent the step panels (scenes) take turns in. */
    private ViewGroup panelContainer;
    private ResultPanel resultPanel;
    private ActionPanel actionPanel;
    private MatchPanel matchPanel;
    private Scene idlePanel;
    /**
     * Tag of the only key view, with keyIndex 1; startStudyForView, onStudyCodeGet and startMatch
     * read it back through getTag().
     */
    private DeviceKey defaultTag = new DeviceKey(1, "");

    @Override
    protected void bindViews(View parentView) {
        startButton = (CheckedTextView) parentView.findViewById(R.id.skin_view);
        keyViews.add(startButton);
        startButton.setBackgroundResource(R.drawable.key_skin_rc1_selector);
        bindKey(startButton, defaultTag);
        startButton.setOnClickListener(this);
        startButton.setOnLongClickListener(this);

        panelContainer = (ViewGroup) parentView.findViewById(R.id.panel_container);
        // Scene roots are made visible here because entering a scene only swaps its root into
        // panelContainer and does not change the root's own visibility.
        parentView.findViewById(R.id.idle_panel).setVisibility(View.VISIBLE);

        View rootView = parentView.findViewById(R.id.match_panel);
        rootView.setVisibility(View.VISIBLE);
        matchPanel = new MatchPanel(panelContainer, rootView);
        // Entering the match scene is what starts a match request, so every transition to
        // matchPanel sends one.
        matchPanel.setEnterAction(new Runnable() {
            @Override
            public void run() {
                matchPanel.startMatch();
            }
        });

        rootView = parentView.findViewById(R.id.action_panel);
        rootView.setVisibility(View.VISIBLE);
        actionPanel = new ActionPanel(panelContainer, rootView);

        parentView.findViewById(R.id.result_panel_bar).setVisibility(View.VISIBLE);

        rootView = parentView.findViewById(R.id.result_panel);
        rootView.setVisibility(View.VISIBLE);
        resultPanel = new ResultPanel(panelContainer, rootView);

        idlePanel = new Scene(panelContainer, parentView.findViewById(R.id.idle_panel));

        // Clears the container once the scenes are built, so no step panel shows until the first
        // transition puts a scene root back.
        panelContainer.removeAllViews();
    }

    /**
     * Key view clicks restart study; clicks on other views go to the base class.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof CheckedTextView) {
            // Ignores repeat clicks during study. Example: study started at 10000 ms, a click at
            // 11500 ms gives 1500 < 2000 and is dropped, while a click at 12100 ms starts over.
            if (inStudyMode && (new Date().getTime() - studyStartTime) < 2000) {
                DebugLog.debugPrint("IRACMatchCodeModePanelFragment", "onClick ignore, inStudyMode");
                return;
            }
            studyStartTime = new Date().getTime();
            CheckedTextView keyView = (CheckedTextView) v;
            // Stops the previous view blinking before study moves to the clicked one.
            if (selectedView != null) {
                setBlinking(selectedView, false);
            }
            startStudyForView(keyView, true);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Enters study mode for studyView, speaking the aiming prompt only when needVoice is true, and
     * does nothing if isStudyBlocked returns true. When studyManager cannot study the key, it
     * calls onStudyCodeGet with a null result at once. That leaves study mode and relabels the key
     * without entering the match scene.
     */
    public void startStudyForView(CheckedTextView studyView, boolean needVoice) {
        if (isStudyBlocked(DeviceKey.STUDY_TYPE, studyView)) {
            return;
        }

        // Changes scene only when another one is shown, so repeated starts from the idle scene do
        // not replay the fade.
        if (currentPanel != idlePanel) {
            currentPanel = idlePanel;
            TransitionManager.go(idlePanel, new Fade(1));
        }

        selectedView = studyView;
        DeviceKey key = (DeviceKey) selectedView.getTag();

        // Set before the canStudy check because onStudyCodeGet, reached on the null-result path,
        // only acts while inStudyMode is true.
        inStudyMode = true;
        if (studyManager.canStudy(key.keyIndex, DeviceKey.STUDY_TYPE)) {
            selectedView.setText(R.string.Label_studying);
            if (needVoice) {
                speakText(true, getString(R.string.text_please_point_the_remote_control_to_the_center_of_the_device));
            }
            setBlinking(studyView, true);
            setStudyTimeoutMillis(-1);
        } else {
            onStudyCodeGet(key.keyIndex, null);
        }
    }

    /**
     * Same start as a click but with a 300 ms vibration and without the 2000 ms guard in onClick.
     */
    @Override
    public void onStudyButtonClick(CheckedTextView keyView) {
        vibrate(300);
        startStudyForView(keyView, true);
    }

    /**
     * Restarts study by clicking the first key view, so it passes through onClick and its 2000 ms
     * guard.
     */
    @Override
    public void onEnterModeCleared() {
        keyViews.get(0).performClick();
    }

    /**
     * 执行认码
     */
    private class MatchPanel extends Scene implements View.OnClickListener {
        private TextView tvStatus;
        private Button btnBack;
        private Button btnRetry;
        private Button extraButton;

        public MatchPanel(ViewGroup panelContainer, View rootView) {
            super(panelContainer, rootView);
            tvStatus = (TextView) rootView.findViewById(R.id.tv_match_status);
            btnBack = (Button) rootView.findViewById(R.id.btn_match_back);
            btnBack.setOnClickListener(this);
            btnRetry = (Button) rootView.findViewById(R.id.btn_match_retry);
            btnRetry.setOnClickListener(this);
            extraButton = (Button) rootView.findViewById(R.id.btn_match_extra);
            extraButton.setOnClickListener(this);
        }

        /**
         * Hides retry and shows the in-progress status on the calling thread, then builds and
         * sends the request on a new thread.
         */
        private void startMatch() {
            setRetryVisible(false);
            setStatusText(getString(R.string.text_match_doing));
            // protocolIndex is emptied before each match attempt.
            deviceConfig.protocolIndex = "";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null account or a JSON error throws here and ends in the catch below,
                        // which shows retry and the exception message.
                        AccountInfo info = AccountManager.getInstance().getCurrentAccount();
                        JSONObject json = new JSONObject();
                        json.put("method", "xygj.iclick.code.match.smart_v2");

                        JSONObject para = new JSONObject();
                        para.put("uid", info.uid);
                        para.put("pwd", info.pwd);
                        para.put("protocol_type", deviceConfig.protocolType);

                        DeviceControllerObject remote = ICLickRemoteHelper.currentRemote;
                        // Remote MAC, template and model are only sent when a remote is current;
                        // otherwise the request goes without them.
                        if (remote != null) {
                            para.put("iclick_mac", remote.mac);
                            para.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
                            para.put("iCLICK_Type", ICLickRemoteHelper.parseRemoteInfo(ICLickRemoteHelper.currentRemote).model);
                        }

                        JSONArray codes = new JSONArray();
                        // Every value of every DeviceKey-tagged key view is decoded and sent;
                        // after onStudyCodeGet the study key holds just the one learned value.
                        for (CheckedTextView keyView : keyViews) {
                            if (keyView.getTag() instanceof DeviceKey) {
                                DeviceKey key = (DeviceKey) keyView.getTag();
                                for (DeviceKey.KeyValue kv : key.values) {
                                    codes.put(StudyCodeCodec.decodeStudyCodes(kv.value));
                                }
                            }
                        }
                        para.put("study_codes", codes);
                        JSONArray key_names = new JSONArray();
                        // The key name list holds only defaultTag's name, which onCreate sets to
                        // the Label_Study_Success string.
                        key_names.put(defaultTag.name);
                        para.put("study_codes_key_name", key_names);

                        json.put("para", para);

                        GatewayRequestHelper.requestAsync(true, json, new RequestHelper.RequestCallback() {
                            @Override
                            public void onResult(ApiResponse response) {
                                // 请求成功但没有匹配到码，按未匹配处理
                                if (response.isSuccess() && response.dataArray.length() == 0) {
                                    // Code 0 is what onComplete reads to choose the no-match
                                    // action scene instead of the retry state with a message.
                                    response.code = 0;
                                    response.message = "No match";
                                }
                            }

                            @Override
                            public void onComplete(ApiResponse response) {
                                // The progress dialog 10008 is dismissed after every match attempt, whether it
                                // succeeded or failed.
                                dismissDialog(10008);
                                // Success shows the result scene with the returned array; a
                                // failure with code 0 shows the action scene; any other failure
                                // stays here with retry and the response message.
                                if (response.isSuccess()) {
                                    DebugLog.debugPrint("IRACMatchCodeModePanelFragment", "prepareAndCommit match " + response.dataArray.length());
                                    currentPanel = resultPanel;
                                    resultPanel.showCodes(response.dataArray);
                                    TransitionManager.go(currentPanel);
                                } else {
                                    if (response.code == 0) {
                                        currentPanel = actionPanel;
                                        TransitionManager.go(currentPanel);
                                    } else {
                                        setRetryVisible(true);
                                        setStatusText(response.message);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The catch runs on the worker thread, so the view updates are posted
                        // through the application object.
                        SmartLinkApplication.current().post(new Runnable() {
                            @Override
                            public void run() {
                                matchPanel.setRetryVisible(true);
                                matchPanel.setStatusText(SmartLinkApplication.current().getExceptionMessage(e));
                            }
                        });
                    }
                }
            }).start();
        }

        public void setStatusText(String text) {
            this.tvStatus.setText(text);
        }

        public void setRetryVisible(boolean visible) {
            btnRetry.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_match_retry) {
                startMatch();
            } else if (id == R.id.btn_match_back) {
                // Back only cancels study in studyManager; the scene is not changed here.
                studyManager.cancelStudy();
            }
        }
    }

    /**
     * 结果列表，可保存结果、重新学习或取消
     */
    private class ResultPanel extends Scene implements View.OnClickListener {
        private TextView codeCount;
        /**
         * Array from the latest showCodes; null until a match succeeds.
         */
        private JSONArray codes = null;

        public ResultPanel(ViewGroup layout, View view) {
            super(layout, view);
            view.findViewById(R.id.btn_result_cancel).setOnClickListener(this);
            view.findViewById(R.id.btn_result_retry).setOnClickListener(this);
            view.findViewById(R.id.btn_result_save).setOnClickListener(this);
            codeCount = (TextView) view.findViewById(R.id.tv_codes_count);
        }

        public void showCodes(JSONArray codes) {
            this.codes = codes;
            // Example: three returned codes format the count string with "3".
            codeCount.setText(getString(R.string.text_result_code_count, String.valueOf(codes.length())));
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_result_save) {
                // Saving only happens when studyManager is a FileStudyController; otherwise this
                // click does nothing.
                if (studyManager instanceof FileStudyController) {
                    ((FileStudyController) studyManager).saveCodes(codes);
                }
            } else if (id == R.id.btn_result_cancel) {
                studyManager.cancelStudy();
            } else if (id == R.id.btn_result_retry) {
                // Retry starts a new study from the first key view, as the action scene's retry
                // does.
                keyViews.get(0).performClick();
            }
        }
    }

    /**
     * Handles a learned code only while in study mode and only for the selected view's keyIndex;
     * other calls are ignored. It leaves study mode, cancels the pending overtimeRunnable and
     * stops blinking. A code with an empty match part is rejected, and study restarts without the
     * prompt after 300 ms. Otherwise the code replaces the key's values and the match scene is
     * entered, which sends the request.
     */
    @Override
    public void onStudyCodeGet(int keyIndex, DeviceKey.KeyValue result) {
        CheckedTextView studyView = selectedView;
        if (studyView != null && inStudyMode) {
            DeviceKey key = (DeviceKey) studyView.getTag();
            if (keyIndex == key.keyIndex) {
                inStudyMode = false;
                SmartLinkApplication.current().removeCallbacks(overtimeRunnable);
                setBlinking(selectedView, false);
                if (result != null) {
                    DebugLog.debugPrint("IRACMatchCodeModePanelFragment", "onStudyCodeGet " + result.value);

                    String matchPart = StudyCodeCodec.extractMatchPart(result.value);
                    if (TextUtils.isEmpty(matchPart)) {
                        speakText(true, getString(R.string.help_code_too_short));
                        SmartLinkApplication.current().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startStudyForView(selectedView, false);
                            }
                        }, 300);
                    } else {
                        speakText(true, "");
                        BeepVibrator.getInstance().playDefaultBeep();
                        // Clearing first keeps the key at one value, the code just learned.
                        key.values.clear();
                        key.values.add(result);
                        key.name = getString(R.string.Label_Study_Success);
                        bindKey(studyView, key);
                        currentPanel = matchPanel;
                        TransitionManager.go(currentPanel, new Fade(1));
                    }
                } else {
                    selectedView.setText(R.string.Label_Study_Success);
                    updateKeyBackground(studyView);
                }
            }
        }
    }

    /**
     * On study timeout, study restarts on the same view without the spoken prompt.
     */
    @Override
    public void onStudyOverTime2() {
        DebugLog.debugPrint("IRACMatchCodeModePanelFragment", "onStudyOverTime() 重新doStartStudy()");
        startStudyForView(selectedView, false);
    }

    /**
     * Consumes long clicks so a long press on the key does nothing further.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rc_panel_ir_ac_match_code, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.defaultTag.name = getString(R.string.Label_Study_Success);
    }

    /**
     * 未匹配到码时，可重新学习或取消
     */
    private class ActionPanel extends Scene implements View.OnClickListener {
        private Button retryButton, cancelButton;
        private View rootView;

        public ActionPanel(ViewGroup layout, View view) {
            super(layout, view);
            this.rootView = view;
            retryButton = (Button) view.findViewById(R.id.btn_no_match_retry);
            retryButton.setOnClickListener(this);
            cancelButton = (Button) view.findViewById(R.id.btn_no_match_cancel);
            cancelButton.setOnClickListener(this);
        }

        /**
         * Shown after a match with code 0: retry clicks the first key view to study again, and
         * cancel calls studyManager.cancelStudy.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_no_match_retry:
                    keyViews.get(0).performClick();
                    break;
                case R.id.btn_no_match_cancel:
                    studyManager.cancelStudy();
                    break;
            }
        }
    }
}
