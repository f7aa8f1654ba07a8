/*
 * Handles the device's replies to study-code and test-code commands for a panel chosen at runtime,
 * and starts studies when that panel asks. startStudy records the key being studied in pendingKey
 * and sends the study command. The result hooks called from the base fragment then do one of two
 * things: they hand a KeyValue to the panel through onStudyCodeGet, or they report failure with
 * null. In both cases they reset pendingIndex to -1, so a later reply finds no pending key. A back
 * press cancels an active study on an actions panel instead of leaving.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import app.util.DebugLog;

import app.device.command.CommandList.Command;
import app.device.command.DeviceKey;

import app.heatpump.DeviceState;
import app.heatpump.DeviceRegistry;

import dialog.DialogHelper;

import app.common.toast.SmartLinkApplication;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;

/**
 * Study-code fragment whose panel is created by class name from the arguments; pendingKey.pendingIndex of
 * -1 means no key is waiting for a study result.
 */
public class PelriRoActionsStudyCodeModeFragment extends PelriRoStudyCodeModeFragment {

    /**
     * The base fragment calls this when the status byte is not 0x01. For a study command the
     * pending key is failed only when the status is 0. Any other non-success value, such as 0x02,
     * hides the hint but leaves pendingKey untouched, so the study stays pending.
     */
    @Override
    public void onCommandExecuteFail(Command command, DeviceState deviceState) {
        int commandId = command.commandId;
        if (commandId == R.id.command_id_study_code) {
            //获取学习码
            if (panelFragment instanceof ActionsEditModePanelFragment) {
                ActionsEditModePanelFragment actionsEditModePanelFragment = (ActionsEditModePanelFragment) panelFragment;
                // The empty hint is hidden before any outcome is known, matching the other two
                // result paths.
                actionsEditModePanelFragment.setEmptyHintVisible(false);
            }
            if (deviceState.rawBytes[0] == 0) {
                DialogHelper.show(getContext(), DeviceRegistry.getErrorText(getContext(), deviceState.rawBytes[0]));
                //重置学习结果，改为失败
                panelFragment.onStudyCodeGet(pendingKey.pendingIndex, null);
                // Cleared after the panel is notified, so a reply arriving later is dropped by
                // onCommandExecuteSuccess.
                pendingKey.pendingIndex = -1;
            }
        } else if (commandId == R.id.command_id_test_code) {
            DebugLog.debugPrint("PelriRoActionsStudyCodeModeFragment", "onCommandExecuteSuccess 测试码执行失败");
            // A failed test code only shows a message and leaves study state alone.
            SmartLinkApplication.current().showMessage(DeviceRegistry.getErrorText(getContext(), deviceState.rawBytes[0]));
        }
    }

    /**
     * A study reply is accepted only when its second byte equals the code sent by startStudy. For
     * example, after code 5 is sent, a reply with rawBytes[1] == 5 is stored. A reply carrying 7
     * is ignored and the key keeps waiting for a matching reply.
     */
    @Override
    public void onCommandExecuteSuccess(Command command, DeviceState deviceState) {
        final int commandId = command.commandId;
        if (commandId == R.id.command_id_study_code) {
            //获取学习码
            if (pendingKey.pendingIndex == -1) {
                // Replies that arrive after a reset or cancel are logged and dropped.
                DebugLog.debugPrint("PelriRoActionsStudyCodeModeFragment", "onCommandExecuteSuccess 没有在学习的按键, return " + (deviceState != null ? deviceState.fullStateHexString : ""));
                return;
            }

            if (panelFragment instanceof ActionsEditModePanelFragment) {
                ActionsEditModePanelFragment actionsEditModePanelFragment = (ActionsEditModePanelFragment) panelFragment;
                actionsEditModePanelFragment.setEmptyHintVisible(false);
            }


            DeviceKey.KeyValue studyResult = new DeviceKey.KeyValue();


            if (deviceState.rawBytes[1] == pendingKey.code) {
                //返回的结果与我们学的一致，那么，说明学习的结果是成功的
                studyResult.index = pendingKey.code;
                studyResult.type = DeviceKey.TYPE_STUDY;
                // The whole reply, as hex, becomes the stored study value.
                studyResult.value = deviceState.fullStateHexString;
                panelFragment.onStudyCodeGet(pendingKey.pendingIndex, studyResult);
                //学习结果返回了，那么，当前在学习的KEY就清空
                pendingKey.pendingIndex = -1;
            }

        } else if (commandId == R.id.command_id_test_code) {
            DebugLog.debugPrint("PelriRoActionsStudyCodeModeFragment", "onCommandExecuteSuccess 测试学习码执行成功");
            SmartLinkApplication.current().showResToast(R.string.message_command_send_success);
        }
    }

    /**
     * Reached when no reply came back (retryDelay is not -1). The panel is told only if it is
     * still in study mode, but pendingIndex is cleared either way, so a late reply is ignored.
     */
    @Override
    public void onCommandFail(Command command, DeviceState deviceState) {
        final int commandId = command.commandId;
        if (commandId == R.id.command_id_study_code) {
            DebugLog.debugPrint("PelriRoActionsStudyCodeModeFragment", "onCommandFail command_id_study_code 测试学习码命令失败 isInStudyMode " + panelFragment.isInStudyMode());
            if (panelFragment.isInStudyMode()) {
                if (panelFragment instanceof ActionsEditModePanelFragment) {
                    ActionsEditModePanelFragment actionsEditModePanelFragment = (ActionsEditModePanelFragment) panelFragment;
                    actionsEditModePanelFragment.setEmptyHintVisible(false);
                }
                //正在学习
                String message = Command.errorMessage(getContext(), command.retryDelay);
                panelFragment.onStudyCodeGet(pendingKey.pendingIndex, null);
                SmartLinkApplication.current().showErrorMessage(message);
            }
            pendingKey.pendingIndex = -1;
        } else if (commandId == R.id.command_id_test_code) {
            DebugLog.debugPrint("PelriRoActionsStudyCodeModeFragment", "onCommandFail command_id_test_code 测试试码命令失败");
            String message = Command.errorMessage(getContext(), command.retryDelay);
            SmartLinkApplication.current().showErrorMessage(message);
        }
    }


    /**
     * The panel class is named in the arguments under extra_panel_class_name and built through its
     * no-arg constructor. If the class is not found, cannot be created, or is not a
     * StudyCodeModePanelFragment, the stack trace is printed and panelFragment is not assigned
     * here.
     */
    @Override
    protected void createPanelFragment() {
        final String className = getArguments().getString("extra_panel_class_name");
        try {
            Class<?> clazz = Class.forName(className);
            Object obj = clazz.newInstance();
            if (obj instanceof StudyCodeModePanelFragment) {
                panelFragment = (StudyCodeModePanelFragment) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The panel shares this fragment's arguments and sends its study requests back here.
        if (panelFragment != null) {
            panelFragment.setArguments(getArguments());
            panelFragment.setStudyManager(this);
        }
    }

    /**
     * A studyCodeIndex of -1 only marks keyId as pending and sends nothing; pendingKey.code is not
     * changed. Otherwise the code is recorded for matching the reply, and then the study command
     * is sent.
     */
    @Override
    public boolean startStudy(int keyId, int studyCodeIndex) {
        if (currentDevice == null) {
            DialogHelper.show(getContext(), getString(R.string.message_no_super_learning));
            return false;
        }

        if (studyCodeIndex == -1) {
            pendingKey.pendingIndex = keyId;
            return true;
        }
        pendingKey.code = studyCodeIndex;
        pendingKey.pendingIndex = keyId;
        //send command;
        boolean result = sendStudyCode(studyCodeIndex);
        if (result) {
            pendingKey.pendingIndex = keyId;
            // Keys with id 100 or above also show the header, but only on a
            // DeviceKeyWithStudyEditModePanelFragment.
            if (keyId >= 100) {
                if (panelFragment instanceof DeviceKeyWithStudyEditModePanelFragment) {
                    ((DeviceKeyWithStudyEditModePanelFragment) panelFragment).setHeaderVisible(true);
                }
            }

        } else {
            // A failed send clears the pending key and shows a dialog, and the caller gets false.
            pendingKey.pendingIndex = -1;
            DialogHelper.show(getContext(), getString(R.string.message_command_send_fail));
        }
        return result;
    }

    /**
     * Returning true consumes the press while an actions panel is studying. Otherwise false leaves
     * the press unhandled.
     */
    @Override
    public boolean onBackPressed() {
        if (panelFragment instanceof ActionsEditModePanelFragment) {
            ActionsEditModePanelFragment actionsEditModePanelFragment = (ActionsEditModePanelFragment) panelFragment;
            if (actionsEditModePanelFragment.isInStudyMode()) {
                actionsEditModePanelFragment.cancelStudy2();
                return true;
            }
        }
        return false;
    }
}
