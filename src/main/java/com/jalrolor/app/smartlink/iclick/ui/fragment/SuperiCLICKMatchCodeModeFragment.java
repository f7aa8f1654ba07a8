/*
 * Drives the iCLICK match-code flow through a sequence of child panels shown in layout_container.
 * createPanelFragment chooses an air-conditioner or general IR match panel from the protocol type,
 * and the Next button shows it, either at once or after a remote is chosen and connected, with
 * nextClicked carrying the request across the connection. saveStudyCodes swaps in the matching
 * test panel loaded with candidate codes, test-code replies of type 12 report success or failure,
 * and onDeviceSelected moves on to a key edit panel on the back stack. studyPanel is reassigned at
 * each step to the panel being shown, and onBackPressed unwinds the edit panel's study or edit
 * state first.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import com.jalrolor.app.smartlink.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.command.StudyCodeCodec;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.IRACMatchCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.IRACTestCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.IRMatchCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.IRTestCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import app.device.command.DeviceControllerObject;
import org.json.JSONArray;
import iclick.remote.ICLickRemoteHelper;
import bridge.BridgeMessage;
import callback.DeviceCallback;
import study.FileStudyController;
import app.common.toast.SmartLinkApplication;
import app.util.DebugLog;

public class SuperiCLICKMatchCodeModeFragment extends SuperiCLICKStudyCodeModeFragment implements FileStudyController {

    /**
     * Assigned only in saveStudyCodes; a successful test-code reply calls onStudyModeStart on it,
     * so it must already be set when such a reply arrives.
     */
    private IRTestCodeModePanelFragment testPanel;
    /**
     * Non-null once onDeviceSelected has run, which is how onBackPressed tells that the edit panel
     * has been opened.
     */
    private StudyCodeModePanelFragment editPanel;
    /**
     * Set by a Next press; while no remote is ready it stays true, so onConnectionEstablished
     * shows the panel once the connection comes up, and it is cleared after the panel is shown.
     */
    private boolean nextClicked = false;

    @Override
    protected void createPanelFragment() {
        //初始化对码那个红外测试界面
        if (StudyCodeCodec.getProtocolType(remoteParams) == 1) {
            //这应该是一个空调遥控
            studyPanel = new IRACMatchCodeModePanelFragment();
        } else {
            //应该是个普通的红外设备
            studyPanel = new IRMatchCodeModePanelFragment();
        }
        // The panel gets the inherited args bundle.
        studyPanel.setArguments(args);
        studyPanel.setStudyManager(this);
    }

    @Override
    public boolean onDeviceSelected(DeviceControllerObject deviceInfo) {
        // Clears the outgoing panel's study manager before it is replaced.
        studyPanel.setStudyManager(null);
        // Copies the fragment arguments into a new Bundle, so adding the JSON query leaves the
        // original arguments unchanged.
        Bundle args = new Bundle(getArguments());
        args.putString("Intents:extra_json_query", deviceInfo.json);
        getActivity().setTitle(R.string.title_device_match_code_edit2);
        editPanel = new DeviceKeyWithStudyEditModePanelFragment();
        editPanel.setArguments(args);
        editPanel.setStudyManager(this);
        // The transaction goes on the back stack under this name, so popping it brings back the
        // previous panel.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_container, editPanel).addToBackStack("PelriRo:DeviceKeyEditPanelFragment").commit();
        // From here on studyPanel is no match panel, so vibrateFeedback passes feedback to the
        // parent again.
        studyPanel = editPanel;
        return true;
    }

    @Override
    protected void vibrateFeedback(long secondRemain) {
        // The key feedback vibration is passed on only when no match panel is showing.
        if (!(studyPanel instanceof IRMatchCodeModePanelFragment) && !(studyPanel instanceof IRACMatchCodeModePanelFragment)) {
            super.vibrateFeedback(secondRemain);
        }
    }

    @Override
    protected void onConnectionEstablished() {
        DebugLog.debugPrint("SuperiCLICKMatchCodeModeFragment", "onBluetoothDeviceReady nextClicked=" + nextClicked);
        // Only a connection that follows a Next press switches panels; other connections leave the
        // view as it is.
        if (nextClicked) {
            panelContainer.removeAllViews();
            getChildFragmentManager().beginTransaction().replace(R.id.layout_container, studyPanel).commit();
            // commit() is asynchronous, so onEnterModeCleared is posted 200 ms later to let the
            // new panel attach first.
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    studyPanel.onEnterModeCleared();
                }
            }, 200);
            nextClicked = false;
        }
    }

    @Override
    protected void logReceivedData(BridgeMessage proBuff) {
        if (proBuff.rssiValue == R.id.command_id_test_code) {
            // Only replies of type 12 are handled; other test-code replies are dropped
            // without reaching the parent.
            if (proBuff.commandFlag == 12) {
                DebugLog.debugPrint("SuperiCLICKMatchCodeModeFragment", "onReceive command_type_test_code fullStringData="+proBuff.fullStringData);
                // The reply's full string data is checked against code 12; success starts study
                // mode on the test panel, while failure only shows an error toast.
                if (ICLickRemoteHelper.isCommandSuccess(proBuff.fullStringData, 12)) {
                    SmartLinkApplication.current().showToast(R.string.test_code_decode_success);
                    //对码成功
                    testPanel.onStudyModeStart();
                } else {
                    SmartLinkApplication.current().showToast(R.string.test_code_decode_error);
                    //对码失败
                }
            }
        } else {
            // Every message other than a test-code reply goes to the parent's handling.
            super.logReceivedData(proBuff);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            DebugLog.debugPrint("SuperiCLICKMatchCodeModeFragment", "onClick nextClicked " + nextClicked);
            nextClicked = true;
            // With no remote ready, the user picks one and the connect dialog opens; the panel
            // switch is then left to onConnectionEstablished because nextClicked stays true.
            if (!isRemoteReady()) {
                showRemoteListDialog(null, new DeviceCallback() {
                    @Override
                    public void onDeviceSelected(DeviceControllerObject deviceInfo) {
                        showFindAndConnectDialog(deviceInfo);
                    }
                });
            } else {
                // Repeats the steps in onConnectionEstablished, so a change to one should be made
                // to both.
                panelContainer.removeAllViews();
                getChildFragmentManager().beginTransaction().replace(R.id.layout_container, studyPanel).commit();
                SmartLinkApplication.current().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        studyPanel.onEnterModeCleared();
                    }
                }, 200);
                nextClicked = false;
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_set_key_set_with_learn_mode, container, false);
    }

    @Override
    public void saveStudyCodes(JSONArray testList) {
        getActivity().setTitle(R.string.title_device_test_code2);
        // The test panel type follows the match panel type: an air-conditioner match panel gets
        // the air-conditioner test panel and a general IR match panel gets the IR test panel; for
        // any other panel testPanel keeps its earlier value.
        if (studyPanel instanceof IRACMatchCodeModePanelFragment) {
            testPanel = new IRACTestCodeModePanelFragment();
        } else if (studyPanel instanceof IRMatchCodeModePanelFragment) {
            testPanel = new IRTestCodeModePanelFragment();
        }
        if (testPanel != null) {
            // Works on a copy of the inherited args with the test list added as its JSON text, for
            // example a two-entry array is stored as its toString form.
            Bundle args = new Bundle(this.args);
            args.putString("IRTestCodeModePanelFragment:extra_test_list", testList.toString());

            testPanel.setArguments(args);
            testPanel.setStudyManager(this);
            studyPanel = testPanel;
            // Unlike the edit panel, this replacement is not added to the back stack.
            getChildFragmentManager().beginTransaction().replace(R.id.layout_container, testPanel).commit();

        }
    }

    @Override
    public boolean onBackPressed() {
        //当当前页显示的是编辑界面
        if (editPanel != null) {
            if (editPanel instanceof DeviceKeyWithStudyEditModePanelFragment) {
                DeviceKeyWithStudyEditModePanelFragment p = (DeviceKeyWithStudyEditModePanelFragment) editPanel;
                // A running study is cancelled first, otherwise an open edit panel is closed;
                // either way the press is consumed by returning true.
                if (p.isInStudyMode()) {
                    p.cancelStudy2();
                    return true;
                } else if (p.isEditPanelShown()) {
                    p.setEditPanelShown(false, true);
                    return true;
                }
            }
        }
        // Returning false leaves the Back press to the caller's normal handling.
        return false;
    }
}
