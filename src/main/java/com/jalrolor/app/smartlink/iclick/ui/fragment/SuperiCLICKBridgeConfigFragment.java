/*
 * Runs a bridge network-configuration step with two child views: a guide web page in
 * panel_content2 and a key study panel in panel_frame, switched by hide/show transactions.
 * createPanelFragment resolves bridgeType and picks the panel class from it. When the panel
 * prepares a command, the command is held and sent once the remote is ready, tagged with a fixed
 * command id. logReceivedData routes replies carrying that id to error, unsupported or success
 * dialogs, and their OK buttons resend the held command. pendingAction records whether the Next
 * step or an OK resend is waiting for onConnectionEstablished.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.util.DebugLog;

import handler.BackKeyHandler;

import callback.BleEventDispatcher;
import callback.DeviceCallback;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.QueryCommand;

import guide.ModeUtils;

import app.common.toast.SmartLinkApplication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.jalrolor.app.smartlink.DeviceKeyEditPanelFragment_forMiJia;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.superbridge.smarthome.BridgeDeviceKeyEditPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyEditPanelFragment_forTuYa;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;

import event.CopyInnerDeviceSyncEvent;

import app.command.CodeUtils;

import iclick.remote.ICLickRemoteHelper;

import dialog.DialogHelper;

import bridge.BridgeMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperiCLICKBridgeConfigFragment extends SuperiCLICKEditStudyCodeModeFragment implements BackKeyHandler, BleEventDispatcher {
    private View nextButton, modePanelButton;
    private QADKBrowserFragment guildBrowser;
    /**
     * Last command handed over by onDevicePrepared, kept so the dialogs and
     * onConnectionEstablished can resend it. It stays null until the first prepared command.
     */
    private Object mHoldCommand = null;
    /**
     * View id of the action waiting for a ready connection, or -1 for none. onClick,
     * onDevicePrepared and the dialog OK buttons set it; onConnectionEstablished and submitCommand
     * clear it.
     */
    private int pendingAction = -1;
    /**
     * -1 until createPanelFragment resolves it. It is also read by the guide URL, the success
     * message, saveDevice and the reply flag check.
     */
    private int bridgeType = -1;
    /**
     * Keeps studyPanel from being added to panel_frame more than once.
     */
    private boolean panelAdded2 = false;
    /**
     * Read by onPrepareOptionsMenu. It is true only while the panel page is showing.
     */
    private boolean optionsMenuVisible = false;

    /**
     * Browser used for the guide page; it clears its web cache before the normal destroy runs.
     */
    public static class BridgeGuildBrowserFragment extends QADKBrowserFragment {
        @Override
        public void onDestroy() {
            clearWebCache(true);
            super.onDestroy();
        }
    }

    @Override
    protected void onInitViews(View rootView) {
        nextButton = rootView.findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);
        modePanelButton = rootView.findViewById(R.id.button_mode_panel);
        modePanelButton.setOnClickListener(this);
        // A missing flag defaults to true, so the guide page is shown first unless the caller
        // turns it off.
        if (getArguments().getBoolean("SuperiCLICKBridgeConfigFragment:extra_show_guild", true)) {
            showBrowserPage(true);
        } else {
            showPanelPage();
        }
    }

    /**
     * With focusBrowser true, the guide acts as the first step and shows Next. With false, it was
     * opened from the menu and shows the mode-panel button to go back.
     */
    private void showBrowserPage(boolean focusBrowser) {
        // Created and added only once. The guide URL comes from bridgeType as it stands at that
        // moment, and later calls only show the same instance.
        if (guildBrowser == null) {
            guildBrowser = new BridgeGuildBrowserFragment();
            guildBrowser.setShowActionBar(false);
            Bundle guildArguments = QADKBrowserFragment.createDesktopArguments(ModeUtils.getGuideUrl(bridgeType), "", false);
            guildArguments.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
            guildBrowser.setArguments(guildArguments);
            getChildFragmentManager().beginTransaction().add(R.id.panel_content2, guildBrowser).commit();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (studyPanel != null) {
            transaction.hide(studyPanel);
        }
        transaction.show(guildBrowser).commit();
        if (focusBrowser) {
            nextButton.setVisibility(View.VISIBLE);
            modePanelButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.GONE);
            modePanelButton.setVisibility(View.VISIBLE);
        }
        // The menu item is hidden here because it would only reopen the page already shown.
        optionsMenuVisible = false;
        refreshOptionsMenu();
    }

    /**
     * The first call adds the panel and pushes it on the back stack under a fixed name. Later
     * calls only show it again, so calling this twice, from Next and from onConnectionEstablished,
     * does no harm.
     */
    private void showPanelPage() {
        if (!panelAdded2) {
            getChildFragmentManager().beginTransaction().add(R.id.panel_frame, studyPanel).addToBackStack("DeviceKeyEditPanelFragment_forBridge").commit();
            panelAdded2 = true;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (guildBrowser != null) {
            transaction.hide(guildBrowser);
        }
        transaction.show(studyPanel).commit();
        nextButton.setVisibility(View.GONE);
        modePanelButton.setVisibility(View.GONE);
        optionsMenuVisible = true;
        refreshOptionsMenu();
    }

    /**
     * Each source is tried only while bridgeType is still -1: first the bridge_type field of the
     * scanned JSON, then the argument, then the protocol index. For example, {"bridge_type":4}
     * gives 4 and the MQTTBridge panel. Malformed JSON only prints the stack trace and falls
     * through to the next source.
     */
    @Override
    protected void createPanelFragment() {
        String paramsFromQR = getArguments().getString("extra_scan_params", "");
        if (!TextUtils.isEmpty(paramsFromQR)) {
            try {
                JSONObject json = new JSONObject(paramsFromQR);
                bridgeType = json.optInt("bridge_type", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (bridgeType == -1) {
            bridgeType = getArguments().getInt("BridgeModuleHelper:extra_bridge_type", -1);
        }

        if (bridgeType == -1) {
            bridgeType = CodeUtils.getBridgeType(remoteParams.protocolIndex);
        }

        // Types 2, 4, 101 and 102 are matched exactly, and any value from 128 up (for example 130)
        // takes the UART panel. Everything else, including an unresolved -1, gets the generic
        // study panel.
        if (bridgeType == 2) {
            studyPanel = new BridgeDeviceKeyEditPanelFragment();
        } else if (bridgeType == 4) {
            studyPanel = new BridgeDeviceKeyEditPanelFragment.MQTTBridge();
        } else if (bridgeType == 102) {
            studyPanel = new DeviceKeyEditPanelFragment_forMiJia();
        } else if (bridgeType == 101) {
            studyPanel = new DeviceKeyEditPanelFragment_forTuYa();
        } else if (bridgeType >= 128) {
            studyPanel = new BridgeDeviceKeyEditPanelFragment.SupportUartBridge();
        } else {
            studyPanel = new DeviceKeyWithStudyEditModePanelFragment();
        }
        DebugLog.debugPrint("SuperiCLICKBridgeConfigFragment", "installModePanel() " + studyPanel);
        if (studyPanel != null) {
            // The panel receives fragmentArgs, not args, and reports back to this fragment as its
            // study manager.
            studyPanel.setArguments(fragmentArgs);
            studyPanel.setStudyManager(this);
        }
    }

    @Override
    public boolean onDeviceSelected(DeviceControllerObject newDevice) {
        // Only the UART bridge panel is swapped out when a device is picked. The old panel is
        // detached, and a generic study panel carrying the device JSON replaces it in panel_frame.
        if (studyPanel instanceof BridgeDeviceKeyEditPanelFragment.SupportUartBridge) {
            studyPanel.setStudyManager(null);
            // A copy is made so the shared args bundle keeps no device JSON.
            Bundle bundle = new Bundle(args);
            bundle.putString("Intents:extra_json_query", newDevice.json);
            getActivity().setTitle(R.string.KeyInputEditAndNoConnectFragment_SubNotice);
            panelFragment = new DeviceKeyWithStudyEditModePanelFragment();
            panelFragment.setArguments(bundle);
            studyPanel = panelFragment;
            studyPanel.setStudyManager(this);
            getChildFragmentManager().beginTransaction().replace(R.id.panel_frame, studyPanel).commit();
            optionsMenuVisible = false;
            refreshOptionsMenu();
            return true;
        }
        return super.onDeviceSelected(newDevice);
    }

    @Override
    protected void onBleServiceConnected() {

    }

    @Override
    protected void onConnectionEstablished() {
        // A pending Next shows the panel page. A pending OK resends the held command, and
        // submitCommand then clears pendingAction.
        if (pendingAction == R.id.button_next) {
            pendingAction = -1;
            DebugLog.debugPrint("SuperiCLICKBridgeConfigFragment", "onBluetoothDeviceReady button_next");
            showPanelPage();

        } else if (pendingAction == R.id.button_ok) {
            if (mHoldCommand != null) {
                submitCommand(mHoldCommand);
            }
        }
    }

    /**
     * Turns a QueryCommand, DeviceKey or raw Command into a single tagged command and sends it.
     * The fixed command id is what logReceivedData matches replies against. Any other object type
     * sends nothing and returns false. pendingAction is cleared even when nothing is sent.
     */
    protected boolean submitCommand(Object command) {
        pendingAction = -1;
        CommandList.Command cmd = null;
        if (command instanceof QueryCommand) {
            QueryCommand query = (QueryCommand) command;
            if (query.command != null) {
                cmd = query.command;
            } else {
                cmd = ICLickRemoteHelper.buildSingleKeyCommand(getConnectedDevice(), query);
            }
        } else if (command instanceof DeviceKey) {
            DeviceKey deviceKey = (DeviceKey) command;
            cmd = ICLickRemoteHelper.buildSingleKeyCommand(getConnectedDevice(), deviceKey);
        } else if (command instanceof CommandList.Command) {
            cmd = (CommandList.Command) command;
        }
        boolean sent = false;
        if (cmd != null) {
            cmd.commandId = R.id.command_id_network_config;
            // A pending key is reset, and cipher is enabled for this send.
            if (hasPendingKey()) {
                resetCurrentKey();
                cmd.cipher.enabled = true;
            }
            // 提示用户正在操作
            SmartLinkApplication.current().showMessage(R.string.bluetooth_service_leading_code);
            // The command expires 3000 ms after it is sent.
            cmd.expiryOffset = 3000L;
            sent = sendCommand(cmd);
            // Pauses the calling thread for 300 ms after each send, whether or not it succeeded.
            android.os.SystemClock.sleep(300L);
            if (!sent) {
                DialogHelper.showToast(getContext(), getString(R.string.bluetooth_send_failed));
            }
            // The current command is cleared on both success and failure.
            clearCurrentCommand();
        }

        return sent;
    }

    protected void showErrorDialog() {
        // OK marks an OK resend as pending and resends at once if the remote is ready; if not, the
        // resend is left to onConnectionEstablished. Cancel only closes the dialog.
        DialogHelper.showConfirmDialog(getActivity(), getString(R.string.KeyInputEditAndNoConnectFragment_AskForReenterStudyState),
                getString(android.R.string.cancel), getString(R.string.dialog_ok), new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        super.onPositive(dialog);
                        pendingAction = R.id.button_ok;
                        if (isRemoteReady()) {
                            submitCommand(mHoldCommand);
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        super.onNegative(dialog);
                    }
                });
    }

    protected void showUnsupportedDialog() {
        // Shows a plain alert; nothing is resent.
        SmartLinkApplication.current().showAlert(getActivity(), getString(R.string.yzk_device_key_with_study_edit_mode_panel_message_0566));
    }

    protected void showSuccessDialog() {
        String msg = getString(R.string.bridge_config_network_success);
        // Types 2 and 101 have their own message, and all other types use the default success
        // text. OK resends the held command, just as in the error dialog.
        if (bridgeType == 2) {
            msg = getString(R.string.tmall_bridge_request_network_config_wait);
        } else if (bridgeType == 101) {
            msg = getString(R.string.bridge_config_network_tuya_success);
        }
        DialogHelper.showConfirmDialog(getActivity(), msg,
                getString(android.R.string.cancel), getString(R.string.dialog_ok), new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        super.onPositive(dialog);
                        pendingAction = R.id.button_ok;
                        if (isRemoteReady()) {
                            submitCommand(mHoldCommand);
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        super.onNegative(dialog);
                    }
                });
    }

    @Override
    public void saveDevice(DeviceControllerObject requestDeviceInfo) {
        // The device is stored as remoteParams, and the sync activity starts with its confirm
        // dialog turned off.
        remoteParams = requestDeviceInfo;
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_show_confirm_dialog", false);
        iCLICKCopyDeviceToRemoteActivity.startSyncToICLICK(getContext(), requestDeviceInfo, currentRemote, bundle);
        // Only bridge type 0 closes the host activity after the sync starts.
        if (bridgeType == 0) {
            getActivity().finish();
        }
    }

    @Override
    public void onDevicePrepared(DeviceControllerObject deviceInfo, Object command) {
        // The command is held so it can be retried from the dialogs or after the connection comes
        // up (ensureRemoteReady connects the remote when it is not ready).
        mHoldCommand = command;
        pendingAction = R.id.button_ok;
        if (ensureRemoteReady()) {
            submitCommand(mHoldCommand);
        }
    }

    @Override
    public void onClick(View v) {
        // pendingAction is set for every click, including buttons passed on to the superclass.
        pendingAction = v.getId();
        if (v.getId() == R.id.button_next) {
            // Once a remote is picked, the panel page is shown. pendingAction stays at Next, so
            // onConnectionEstablished may show it again, which is harmless.
            showRemoteListDialog(null, new DeviceCallback() {
                @Override
                public void onDeviceSelected(DeviceControllerObject result) {
                    showPanelPage();
                }
            });

        } else if (v.getId() == R.id.button_cancel) {
            getActivity().finish();
        } else if (v.getId() == R.id.button_mode_panel) {
            showPanelPage();
        } else {
            super.onClick(v);
        }

    }

    @Override
    protected void logReceivedData(BridgeMessage resultMessage) {
        // Replies are matched on rssiValue against the id that submitCommand puts on the command.
        if (resultMessage.rssiValue == R.id.command_id_network_config) {
            // Types 101 and 102 expect reply flag 23, and the others expect 12. A tagged reply
            // with any other flag is ignored. The checks run in order: error first, then
            // undefined, else success.
            if (bridgeType == 101 || bridgeType == 102) {
                if (resultMessage.commandFlag == 23) {
                    if (ICLickRemoteHelper.isCommandError(resultMessage.fullStringData, 23)) {
                        DebugLog.debugPrint("SuperiCLICKBridgeConfigFragment", "onReceive command_id_network_config 返回错误");
                        showErrorDialog();
                    } else if (ICLickRemoteHelper.isCommandUndefined(resultMessage.fullStringData, 23)) {
                        DebugLog.debugPrint("SuperiCLICKBridgeConfigFragment", "onReceive command_id_network_config 不支持");
                        showUnsupportedDialog();
                    } else {
                        DebugLog.debugPrint("SuperiCLICKBridgeConfigFragment", "onReceive command_id_network_config 返回成功");
                        showSuccessDialog();
                    }
                }
            } else {
                if (resultMessage.commandFlag == 12) {
                    if (ICLickRemoteHelper.isCommandError(resultMessage.fullStringData, 12)) {
                        DebugLog.debugPrint("SuperiCLICKBridgeConfigFragment", "onReceive command_id_network_config 返回错误");
                        showErrorDialog();
                    } else if (ICLickRemoteHelper.isCommandUndefined(resultMessage.fullStringData, 12)) {
                        DebugLog.debugPrint("SuperiCLICKBridgeConfigFragment", "onReceive command_id_network_config 不支持");
                        showUnsupportedDialog();
                    } else {
                        DebugLog.debugPrint("SuperiCLICKBridgeConfigFragment", "onReceive command_id_network_config 返回成功");
                        showSuccessDialog();
                    }
                }
            }

        } else {
            super.logReceivedData(resultMessage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so this fragment's menu callbacks are called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The string resource id doubles as the item id, and onOptionsItemSelected and
        // onPrepareOptionsMenu match it the same way.
        MenuItem guildbrowser = menu.add(Menu.NONE, R.string.menu_item_guild_browser, 0, R.string.menu_item_guild_browser);
        guildbrowser.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        guildbrowser.setIcon(R.drawable.ic_action_browser);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.supericlick_bridge_config_fragment, viewGroup, false);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.menu_item_guild_browser) {
            // Passing false opens the guide from the menu, so the mode-panel button is shown to
            // get back.
            showBrowserPage(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The guide item shows only while the panel page is up, as set by showPanelPage and
        // cleared by showBrowserPage and onDeviceSelected.
        menu.findItem(R.string.menu_item_guild_browser).setVisible(optionsMenuVisible);
    }

    /**
     * Runs on the main thread and only logs the synced device's display name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oniCLICKCopyInnerDeviceFinishEvent(CopyInnerDeviceSyncEvent iCLICKCopyInnerDeviceFinishEvent) {
        DebugLog.debugPrint("SuperiCLICKBridgeConfigFragment", "oniCLICKCopyInnerDeviceFinishEvent " + iCLICKCopyInnerDeviceFinishEvent.device.getDisplayName());
    }
}
