/*
 * Runs the learn-mode remote panel. Tapping a key asks the StudyController to learn a code for it,
 * and the key blinks while it waits. The code later arrives through onStudyCodeGet, where it is
 * checked and then named in a test-and-rename dialog before it is bound to the tile. The fields
 * inStudyMode, selectedView and studyStartTime carry one study session between these calls:
 * requestStudyCode sets them, and onStudyCodeGet, onStudyOverTime2 and cancelStudy2 clear them.
 * setStudyTimeout arms overtimeRunnable, which ends a session that got no answer. The key action
 * dialog limits its study buttons by the study type passed in the arguments, and
 * showEnterModeMessage shows a snackbar that closes itself after ten seconds.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.BeepVibrator;
import app.util.DebugLog;

import study.StudyController;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.common.toast.SmartLinkApplication;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.alnorix.core.view.CheckedTextView;

import java.util.ArrayList;
import java.util.Date;

import app.command.StudyCodeCodec;

import iclick.remote.ICLickRemoteHelper;

/**
 * 学习模式控制面板基类
 */
public class StudyCodeModePanelFragment extends iCLICKRemotePanelFragment {

    /**
     * Set through setStudyManager. The study, test, send and dialog paths use it without a null
     * check, so it has to be set before any key is tapped; only onSyncServerSuccess checks it for
     * null.
     */
    protected StudyController studyManager;
    /**
     * Copies of DeviceKey's study type constants. FIRST, SECOND and THIRD go with the IR, RF433
     * and RF315 study buttons in configureActionDialog and dispatchActionClick.
     */
    public static final int STUDY_TYPE_FIRST = DeviceKey.STUDY_TYPE_FIRST;
    public static final int STUDY_TYPE_SECOND = DeviceKey.STUDY_TYPE_SECOND;
    public static final int STUDY_TYPE_THIRD = DeviceKey.STUDY_TYPE_THIRD;
    public static final int STUDY_TYPE_FOURTH = DeviceKey.STUDY_TYPE_FOURTH;
    public static final int STUDY_TYPE_FIFTH = DeviceKey.STUDY_TYPE_FIFTH;
    /**
     * The study type sent to startStudy. onCreate sets it from the arguments or to
     * STUDY_TYPE_FIRST, and the dialog's IR, RF433 and RF315 buttons overwrite it before they
     * study.
     */
    protected int studyType = -1;
    /**
     * 传递需要进来的类型，用于显示弹出的类型
     */
    protected int argStudyType = -1;
    /**
     * The controller that studies the keys. It is read from the arguments in onCreate, and
     * resetDeviceGroupByController uses it to pick the key layout.
     */
    protected int deviceType = R.id.smart_device_type_iclick;
    /**
     * True from a successful startStudy until a code arrives, the timeout fires or the study is
     * cancelled. While it is true, taps re-request study instead of testing, and requests within
     * five seconds of the start are refused.
     */
    protected boolean inStudyMode = false;
    /**
     * The tile being studied, which is blinking. saveStudyCode and onStudyCodeGet read the
     * DeviceKey from its tag, so it must stay set until the result is handled.
     */
    protected CheckedTextView selectedView;

    public void setStudyManager(StudyController studyManager) {
        this.studyManager = studyManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: with no extra_study_type the value is -1, so studyType becomes STUDY_TYPE_FIRST
        // and argStudyType stays -1, leaving all three study buttons visible. Passing
        // STUDY_TYPE_SECOND sets both fields and hides the IR and RF315 buttons.
        studyType = fragmentArgs.getInt("extra_study_type", -1);
        if (studyType == -1) {
            studyType = STUDY_TYPE_FIRST;
        } else {
            argStudyType = studyType;
        }
        deviceType = fragmentArgs.getInt("extra_study_device_type", R.id.smart_device_type_iclick);
        // Runs after deviceType is read, because the layout is chosen from it.
        resetDeviceGroupByController();
    }

    /**
     * Sorts the loaded keys into their main/page/screen groups again for the controller that
     * studies them: an iCLICK study host lays them out as its current remote does, any other
     * controller uses the default layout.
     */
    protected void resetDeviceGroupByController() {
        boolean iclickHost = deviceType == R.id.smart_device_type_iclick || deviceType == R.id.studyDevice_iCLICK;
        int mode = iclickHost ? ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote) : ICLickRemoteHelper.DEFAULT_TEMPLATE;
        // Reloads only when the layout mode changes. The three key lists are emptied first, so
        // afterwards they hold what loadKeysFromConfig loads for the new mode.
        if (mode != layoutMode) {
            layoutMode = mode;
            mainKeys.clear();
            pageKeys.clear();
            screenKeys.clear();
            loadKeysFromConfig();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_study_panel, container, false);
    }


    @Override
    public void onClick(View v) {
        // Only tiles tagged with a DeviceKey are handled here; other views go to the superclass.
        // In swap mode a tap picks the key for swapping instead of studying or testing it.
        if (v instanceof CheckedTextView && v.getTag() instanceof DeviceKey) {
            DeviceKey deviceKey = (DeviceKey) v.getTag();
            if (swapMode) {
                this.onKeyTapped((CheckedTextView) v);
            } else {
                //未设置过的按键直接开始学习
                if (!inStudyMode && deviceKey.values.size() > 0) {
                    // A key that already holds a code is tested, not learned again.
                    testStudyCode(deviceKey);
                } else {
                    // Reached for a key with no values, or for any key while a study runs. In the
                    // second case requestStudyCode's five-second guard decides whether the new
                    // study starts.
                    requestStudyCode((CheckedTextView) v);
                }
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void configureActionDialog(Dialog dialog, CheckedTextView v) {
        // Starts with all three study buttons shown. When the arguments fixed the first, second or
        // third study type, two of them are hidden; for -1 or any other type all three stay
        // visible.
        super.configureActionDialog(dialog, v);
        //设置学习功能的按钮
        DeviceKey deviceKey = (DeviceKey) v.getTag();
        dialog.findViewById(R.id.get_ir_study_code).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.get_rf433_study_code).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.get_rf315_study_code).setVisibility(View.VISIBLE);
        if (argStudyType != -1) {
            if (argStudyType == STUDY_TYPE_FIRST) {
                dialog.findViewById(R.id.get_rf433_study_code).setVisibility(View.GONE);
                dialog.findViewById(R.id.get_rf315_study_code).setVisibility(View.GONE);
            } else if (argStudyType == STUDY_TYPE_SECOND) {
                dialog.findViewById(R.id.get_ir_study_code).setVisibility(View.GONE);
                dialog.findViewById(R.id.get_rf315_study_code).setVisibility(View.GONE);
            } else if (argStudyType == STUDY_TYPE_THIRD) {
                dialog.findViewById(R.id.get_ir_study_code).setVisibility(View.GONE);
                dialog.findViewById(R.id.get_rf433_study_code).setVisibility(View.GONE);
            }
        }

        //有名字的显示重命名和清除按钮，否则不显示
        if (TextUtils.isEmpty(deviceKey.name)) {
            dialog.findViewById(R.id.remote_key_action_rename).setVisibility(View.GONE);
            dialog.findViewById(R.id.remote_key_action_clear).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.remote_key_action_rename).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.remote_key_action_clear).setVisibility(View.VISIBLE);
        }
        //找到能够识别且已经学习的键值，才能显示测试按钮
        if (deviceKey.isValid() && studyManager.canTest(deviceKey)) {
            dialog.findViewById(R.id.request_test_code).setVisibility(View.VISIBLE);
        }
        //找到能够识别且已经学习的键值，才能显示发射按钮
        if (deviceKey.isValid() && studyManager.canSend(deviceKey)) {
            dialog.findViewById(R.id.request_remote_test_code).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void dispatchActionClick(View dailogView, CheckedTextView selectedTileView) {
        // The generic study button keeps the current studyType. The IR, RF433 and RF315 buttons
        // set studyType first, and that choice stays for later studies until it is changed again.
        int id = dailogView.getId();
        if (id == R.id.get_study_code) {
            requestStudyCode(selectedTileView);
        } else if (id == R.id.get_ir_study_code) {
            studyType = STUDY_TYPE_FIRST;
            requestStudyCode(selectedTileView);
        } else if (id == R.id.get_rf433_study_code) {
            studyType = STUDY_TYPE_SECOND;
            requestStudyCode(selectedTileView);
        } else if (id == R.id.get_rf315_study_code) {
            studyType = STUDY_TYPE_THIRD;
            requestStudyCode(selectedTileView);
        } else if (id == R.id.request_test_code) {
            testStudyCode((DeviceKey) selectedTileView.getTag());
        } else if (id == R.id.request_remote_test_code) {
            sendStudyCode((DeviceKey) selectedTileView.getTag());
        } else {
            super.dispatchActionClick(dailogView, selectedTileView);
        }
    }

    public boolean isInStudyMode() {
        return inStudyMode;
    }

    /**
     * A true result from the controller stops requestStudyCode before any state changes.
     */
    protected boolean isStudyBlocked(final int studyType, final CheckedTextView view) {
        return studyManager.interceptStudy(studyType, view);
    }

    /**
     * Time in milliseconds when the current study started. requestStudyCode compares it with the
     * clock to refuse repeat requests for five seconds.
     */
    protected long studyStartTime = -1;

    public void startStudyForKey(CheckedTextView view) {
        requestStudyCode(view);
    }

    /** The study button of a key was pressed (also the guide's target key): learn that key. */
    public void onStudyButtonClick(CheckedTextView keyView) {
        startStudyForKey(keyView);
    }

    protected void requestStudyCode(final CheckedTextView view) {
        if (isStudyBlocked(this.studyType, view)) {
            return;
        }
        DebugLog.debugPrint("StudyCodeModePanelFragment", "requestStudyCodeEvent inStudyMode=" + inStudyMode);
        //学习中5秒内禁止重复学习
        if (inStudyMode) {
            // Example: a second request 3000 ms after the start is refused with a toast. One made
            // after 6000 ms goes ahead and restarts study, possibly on a different key.
            long nowTime = new Date().getTime();
            if (nowTime - studyStartTime < 5000) {
                DebugLog.debugPrint("StudyCodeModePanelFragment", "in studyMode, 至少5秒后才能重新点击学习某个按键");
                SmartLinkApplication.current().showToast(R.string.study_mode_start_2);
                return;
            }
        }
        // The panel is marked as studying before startStudy is called. A false return from the
        // controller undoes this and reports a null code for the key.
        inStudyMode = true;
        DeviceKey deviceKey = (DeviceKey) view.getTag();
        if (!studyManager.startStudy(deviceKey.keyIndex, studyType)) {
            inStudyMode = false;
            onStudyCodeGet(deviceKey.keyIndex, null);
        } else {
            inStudyMode = true;
            // A different tile left blinking by an earlier study is stopped and redrawn, so only
            // the new tile blinks.
            if (selectedView != null && selectedView != view) {
                setBlinking(selectedView, false);
                updateKeyBackground(selectedView);
            }
            selectedView = view;
            // The start time is stamped only when the controller accepted the study.
            studyStartTime = new Date().getTime();
            setBlinking(selectedView, true);
        }
    }

    protected void testStudyCode(DeviceKey deviceKey) {
        // Testing is refused while a study runs and when the controller cannot test this key. A
        // key without values is skipped with no message.
        if (inStudyMode) {
            SmartLinkApplication.current().showToast(R.string.study_mode_start_3);
        } else if (!studyManager.canTest(deviceKey)) {
            SmartLinkApplication.current().showToast(R.string.study_mode_start_4);
        } else {
            if (deviceKey.values.size() > 0) {
                studyManager.testKey(deviceKey);
            }
        }
    }

    protected void saveStudyCode(int keyIndex, DeviceKey.KeyValue keyValue) {
        // Needs selectedView to still hold the studied tile; onStudyCodeGet calls this before it
        // clears selectedView.
        final DeviceKey tmpDeviceKey = (DeviceKey) selectedView.getTag();
        // A new DeviceKey with the same index and name holds only the learned value. It is bound
        // to the tile only when the rename dialog accepts a name.
        DeviceKey deviceKey = new DeviceKey();
        deviceKey.keyIndex = keyIndex;
        deviceKey.name = tmpDeviceKey.name;
        deviceKey.values = new ArrayList<>();
        deviceKey.values.add(keyValue);

        // The tile's own key loses its values and name and its text is cleared, so until then the
        // tile is drawn as unlearned.
        tmpDeviceKey.values.clear();
        tmpDeviceKey.name = "";
        selectedView.setText("");
        updateKeyBackground(selectedView);
        //进行测试确认名字
        showRenameDialog(selectedView, deviceKey);
    }

    protected void showRenameDialog(CheckedTextView view, DeviceKey deviceKey) {
        // The dialog is created once and reused. Its validator reads targetKey and targetView from
        // the dialog, and setTarget refreshes these before each show, so it acts on the latest
        // learned key.
        if (renameDialog == null) {
            renameDialog = new TestAndRenameDialogFragment();
            renameDialog.setOwner(this);
            renameDialog.setValidator(new QADKInputDialogFragment.Validator() {
                @Override
                public boolean validate(String input, boolean forUpdate) {
                    // A name with any character matched by INVALID_NAME_PATTERN shows a message
                    // and returns true without touching the key. Any other name is stored on the
                    // key, the key is bound to its tile, and the validator returns false.
                    if (DeviceKey.INVALID_NAME_PATTERN.matcher(input).find()) {
                        SmartLinkApplication.current().showMessage(getActivity(), R.string.rf_433_default_alias_invalid_char);
                        return true;
                    }
                    renameDialog.targetKey.name = input;
                    applyStudyView(renameDialog.targetView, renameDialog.targetKey);
                    return false;
                }
            });
            renameDialog.setTitle(getString(R.string.rf_433_default_alias_dialog_title));
        }
        // Combination keys that need a hint get study_action_01 and a blank line ahead of the
        // study_action_02 note.
        StringBuilder stringBuilder = new StringBuilder();
        if (deviceKey.isCombinationKey() && deviceKey.needsStudyHint()) {
            stringBuilder.append(getString(R.string.study_action_01));
            stringBuilder.append("\n\n");
        }
        stringBuilder.append(getString(R.string.study_action_02));
        renameDialog.setNote(stringBuilder);
        // setTarget reads owner.defaultTitle, so setOwner must have run first; the creation branch
        // above ensures this.
        renameDialog.setTarget(view, deviceKey);
        renameDialog.show2(getFragmentManager(), "StudyCodeModePanelFragment:TestAndRenameDialogFragment");
    }

    protected void applyStudyView(CheckedTextView view, DeviceKey deviceKey) {
        bindKey(view, deviceKey);
    }

    public void cancelStudy2() {
        // Does nothing unless a study is running. Otherwise it drops the pending timeout, ends
        // study mode and stops the blinking tile.
        if (isInStudyMode()) {
            DebugLog.debugPrint("StudyCodeModePanelFragment", "cancelStudy()");
            SmartLinkApplication.current().removeCallbacks(overtimeRunnable);
            inStudyMode = false;
            if (selectedView != null) {
                setBlinking(selectedView, false);
                updateKeyBackground(selectedView);
                selectedView = null;
            }
        }
    }

    /**
     * Dialog shown after a code is learned. Its input names the new key, the neutral button tests
     * the code, and the relabelled cancel button discards the code and studies the key again.
     */
    public static class TestAndRenameDialogFragment extends QADKInputDialogFragment {

        private StudyCodeModePanelFragment owner;
        private CheckedTextView targetView;
        private DeviceKey targetKey;

        public void setTarget(CheckedTextView view, DeviceKey deviceKey) {
            targetView = view;
            targetKey = deviceKey;
            // A key still named with the owner's default title starts with an empty input, so that
            // title is not offered as the name.
            if (!targetKey.name.equals(owner.defaultTitle)) {
                setDefaultText(targetKey.name);
            } else {
                setDefaultText("");
            }
        }

        public void setOwner(StudyCodeModePanelFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_neutral) {
                //测试
                owner.testStudyCode(targetKey);
            } else if (id == R.id.dialog_cancel) {
                //关闭弹窗后重新学习
                clearShownFlag();
                // inStudyMode is reset first so the five-second guard in requestStudyCode does not
                // refuse the new study. The new key's values are then emptied and study restarts
                // on the same tile.
                owner.inStudyMode = false;
                targetKey.values.clear();
                owner.requestStudyCode(targetView);
            } else {
                super.onClick(v);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCancelable(true);
            // Recreated by the system, the dialog has lost the owner and key its setters gave it.
            if (owner == null) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The cancel button is relabelled to re-request study and the neutral button to test,
            // which matches what onClick does with them.
            cancelButton.setText(R.string.study_rerequest);
            cancelButton.setVisibility(View.VISIBLE);
            inputView.setHint(R.string.rf_433_default_alias_edit_hint);
            neutralButton.setText(R.string.study_test);
            neutralButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built the first time showRenameDialog runs and reused for every later learned key.
     */
    TestAndRenameDialogFragment renameDialog;

    public void onStudyModeStart() {

    }

    public void setStudyTimeoutMillis(long studyTimeout) {
        setStudyTimeout(studyTimeout);
    }

    public void setStudyTimeout(long studyTimeout) {
        // A value of -1 means the default of 3 * 300 * 20 = 18000 ms. Any pending timeout is
        // removed before the new one is posted, so a second call restarts the countdown.
        if (studyTimeout == -1) {
            studyTimeout = 3 * 300 * 20;
        }
        SmartLinkApplication.current().removeCallbacks(overtimeRunnable);
        SmartLinkApplication.current().postDelayed(overtimeRunnable, studyTimeout);
    }

    /**
     * 学习超时后结束学习
     */
    protected Runnable overtimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                DebugLog.debugPrint("StudyCodeModePanelFragment", "学习超时了，overtimeRun.run()");
                onStudyOverTime2();
            }
        }
    };

    public void onStudyOverTime2() {
        DebugLog.debugPrint("StudyCodeModePanelFragment", "onStudyOverTime() inStudyMode " + isInStudyMode());
        // Ignored when the study has already finished, so a timeout that fires after a code
        // arrived changes nothing. Otherwise it stops the blinking tile and shows the overtime
        // toast.
        if (isInStudyMode()) {
            inStudyMode = false;
            if (selectedView != null) {
                setBlinking(selectedView, false);
                updateKeyBackground(selectedView);
                selectedView = null;
            }
            SmartLinkApplication.current().showToast(R.string.study_mode_overtime);
        }
    }

    /**
     * 收到学习到的码值
     *
     * @param keyIndex
     * @param keyValue null表示没有学习到
     */
    public void onStudyCodeGet(int keyIndex, final DeviceKey.KeyValue keyValue) {
        // A result is dropped when no study is running, no tile is selected, the fragment is
        // detached, or the key index differs from the studied tile's, so a late code for another
        // key cannot land on this one.
        if (inStudyMode && selectedView != null) {
            DeviceKey deviceKey = (DeviceKey) selectedView.getTag();
            if (!isAdded()) {
                return;
            }
            int myKeyIndex = deviceKey.keyIndex;
            if (keyIndex == myKeyIndex) {
                inStudyMode = false;
                setBlinking(selectedView, false);
                //关闭学习超时
                SmartLinkApplication.current().removeCallbacks(overtimeRunnable);
                // Each rejected code below returns after inStudyMode was set false and before
                // selectedView is cleared. The delayed requestStudyCode 300 ms later therefore
                // reuses the same tile and passes the five-second guard.
                if (keyValue != null) {
                    DebugLog.debugPrint("StudyCodeModePanelFragment", "onStudyCodeGet keyIndex=" + keyIndex + ", value=" + keyValue.value);
                    //学习到的是空码，提示用户并重新学习
                    if (keyValue.value.isEmpty()) {
                        speakText(true, getString(R.string.study_code_failed_00));
                        SmartLinkApplication.current().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (selectedView != null) requestStudyCode(selectedView);
                            }
                        }, 300);
                        return;
                    } else {
                        // Only first-type codes are checked; codes of any other study type are
                        // accepted as they are.
                        if (keyValue.studyType == DeviceKey.STUDY_TYPE_FIRST) {
                            if (keyValue.value.startsWith("77ff") || keyValue.value.startsWith("77FF")) {
                                //去掉前4位，剩余长度不是18则重新学习
                                keyValue.format = DeviceKey.FORMAT_SHORT_CODE;
                                // Example: '77ff' followed by 18 characters (22 in all) keeps
                                // those 18 as a short code, while '77FF' followed by 16 leaves 16
                                // and study starts again. Only an all-lower or all-upper prefix is
                                // stripped.
                                keyValue.value = keyValue.value.substring(4);
                                if (keyValue.value.length() != 18) {
                                    speakText(true, getString(R.string.study_code_failed_00));
                                    SmartLinkApplication.current().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (selectedView != null) requestStudyCode(selectedView);
                                        }
                                    }, 300);
                                    return;
                                }
                            } else if (keyValue.value.length() == 18 && keyValue.value.startsWith("3000")) {
                                //18位且以3000开头
                                keyValue.format = DeviceKey.FORMAT_SHORT_CODE;
                            } else if (20 != protocolType && TextUtils.isEmpty(StudyCodeCodec.extractMatchPart(keyValue.value))) {
                                //使用match来判断数值是否正确，协议类型20时不验证
                                speakText(true, getString(R.string.study_code_failed_00));
                                //重新请求学习
                                SmartLinkApplication.current().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (selectedView != null) requestStudyCode(selectedView);
                                    }
                                }, 300);
                                return;
                            }
                        }
                        // Reached by accepted codes: codes of other study types, valid short
                        // codes, and first-type codes with a non-empty match part or with
                        // protocolType 20.
                        BeepVibrator.getInstance().playDefaultBeep();
                        // saveStudyCode reads selectedView, so it runs before selectedView is
                        // cleared below.
                        saveStudyCode(keyIndex, keyValue);
                    }
                } else {
                    //学习失败
                    onStudyCodeFailed(keyIndex, selectedView);
                }
                // Cleared after a saved or failed result, which ends the session. By then the tile
                // has already been handed to the rename dialog.
                selectedView = null;
            }
        }
    }

    protected void onStudyCodeFailed(int keyIndex, View view) {
        // Redraws the selected tile in its current state. onStudyCodeGet calls this while
        // selectedView is still set.
        updateKeyBackground(selectedView);
    }

    protected void sendStudyCode(DeviceKey deviceKey) {
        // A key with no learned values is not sent.
        if (deviceKey.values.size() > 0) {
            studyManager.sendKey(deviceKey);
        }
    }

    public void onStudyModeExit() {

    }

    @Override
    protected void onSyncServerSuccess(DeviceControllerObject mDeviceControllerData) {
        super.onSyncServerSuccess(mDeviceControllerData);
        // Passes the fresh controller data on to the study controller when one has been set.
        if (studyManager != null) {
            studyManager.updateDeviceController(mDeviceControllerData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending study timeout and the snackbar auto-dismiss so neither runs after
        // the fragment is destroyed. The dismiss runnable is only removed when a snackbar
        // reference is still held.
        SmartLinkApplication.current().removeCallbacks(overtimeRunnable);
        selectedView = null;
        if (snackbar != null) {
            DebugLog.debugPrint("StudyCodeModePanelFragment", "onDestroy() removeRunnable enterModeSnackbarDismissRunnable");
            SmartLinkApplication.current().removeCallbacks(dismissSnackbarRunnable);
        }
    }


    Snackbar snackbar;

    public void showEnterModeMessage(String message) {
        // onEnterModeCleared runs first, even for an empty message. An empty message or a missing
        // rootContainer shows nothing.
        onEnterModeCleared();
        if (!TextUtils.isEmpty(message)) {
            if (rootContainer != null) {
                // The snackbar stays up until its OK action is pressed or dismissSnackbarRunnable
                // closes it 10000 ms later.
                final Snackbar bar = Snackbar.make(rootContainer, message, Snackbar.LENGTH_INDEFINITE);
                bar.setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bar.dismiss();
                    }
                });
                bar.setActionTextColor(getResources().getColor(R.color.primary_material_dark));
                bar.show();
                snackbar = bar;
                DebugLog.debugPrint("StudyCodeModePanelFragment", "enterMode() postDelay enterModeSnackbarDismissRunnable");
                SmartLinkApplication.current().postDelayed(dismissSnackbarRunnable, 10000);
            }
        }
    }

    /**
     * Dismisses the snackbar only while the fragment is added, but drops the reference either way,
     * after which onDestroy skips removing this runnable.
     */
    private Runnable dismissSnackbarRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.debugPrint("StudyCodeModePanelFragment", "enterMode() enterModeSnackbarDismissRunnable.run() isAdded()=" + isAdded());
            if (isAdded() && snackbar != null) {
                snackbar.dismiss();
            }
            snackbar = null;
        }
    };

    /**
     * Does nothing here; showEnterModeMessage calls it before showing a message.
     */
    public void onEnterModeCleared() {

    }

    /** The panel's study tip line (study_ir_tips), when its layout has one; modes that need no study hide it. */
    protected View tipView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipView = view.findViewById(R.id.study_ir_tips);
    }
}
