/*
 * Runs the key-study editing screen for an iCLICK remote: it picks a study panel fragment, mounts
 * it in a child container, and routes study-code replies, device selections and menu actions to
 * whichever panel is current. Two fields track panels: panelFragment is the editing panel, while
 * studyPanel is whichever panel gets study callbacks. startStudyCode switches studyPanel to the
 * channel-digit auto-study panel, and onDeviceSelected or onBackKeyPressed switch it back. The
 * first mount of the panel happens once, from either onInitViews or onBleServiceConnected, guarded
 * by panelLock and panelAdded. Study replies clear pendingKey before a code or a failure is
 * reported to studyPanel.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.util.DebugLog;

import event.DeviceChangeEvent;
import event.FinishEvent;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.permission.LanguageManager;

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

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.cc.Add2_4GCCDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.cc.CCSystemArchitectureDiagramFragment;
import com.jalrolor.app.smartlink.cc.CECBridgeSystemArchitectureDiagramFragment;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment_forCWP;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RF485RemotePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.iCLICKRemotePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles.IRStbChannelsMainFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles.IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.QADKActionbarActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;

import event.TvChannelsResultEvent;

import java.util.ArrayList;
import java.util.List;

import app.command.StudyCodeCodec;

import bridge.BridgeMessage;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

import iclick.remote.ICLickRemoteHelper;

import app.pelriro.PelriRoHelper;

import ir.prinorix.IrKey;

import org.greenrobot.eventbus.Subscribe;

import account.AccountInfo;

import account.AccountManager;

import dialog.AlertDialogBuilder;

import delta.Delta_Manager;

import callback.DeviceCallback;

public class SuperiCLICKEditStudyCodeModeFragment extends SuperiCLICKStudyCodeModeFragment implements DeviceKeyWithStudyEditModePanelFragment.StudyPanelHost {
    /**
     * The editing panel; it stays set while the channel auto-study panel is shown on top, so back
     * navigation and TV channel results can return to it.
     */
    protected DeviceKeyWithStudyEditModePanelFragment panelFragment;
    /**
     * Set before the first mount so that whichever of onInitViews and onBleServiceConnected runs
     * second skips mounting.
     */
    protected boolean panelAdded = false;
    /**
     * Lock object for the check-and-set of panelAdded.
     */
    private Object panelLock = new Object();

    @Override
    protected void onInitViews(View view) {
        super.onInitViews(view);

        // Mounts the panel only when a remote is already ready; otherwise onBleServiceConnected
        // mounts it after a remote is known.
        if (isRemoteReady()) {
            synchronized (panelLock) {
                if (!panelAdded) {
                    panelAdded = true;
                    //默认添加的还是遥控面板
                    DebugLog.debugPrint("SuperiCLICKEditStudyCodeModeFragment", "initViews add studyCodeModePanelFragment");
                    // Uses replace so any fragment already in the container is swapped out;
                    // studyPanel here is the panel set by createPanelFragment.
                    getChildFragmentManager().beginTransaction().replace(R.id.studyCodeModePanelFragment_container, studyPanel).commit();
                    // Puts the freshly mounted panel into its non-studying state.
                    studyPanel.onStudyModeExit();
                }
            }
        }
    }

    @Override
    protected void createPanelFragment() {
        // An explicit panel class name in the arguments takes priority; the class is used only if
        // reflection can create it with its no-arg constructor and it is a
        // DeviceKeyWithStudyEditModePanelFragment.
        String class_name = getArguments().getString("SuperiCLICKEditStudyCodeModeFragment:extra_PanelFragment_NAME");
        if (!TextUtils.isEmpty(class_name)) {
            Object object = null;
            try {
                object = Class.forName(class_name).newInstance();
                if (object instanceof DeviceKeyWithStudyEditModePanelFragment) {
                    panelFragment = (DeviceKeyWithStudyEditModePanelFragment) object;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Without a class name the protocol type chooses: 4012 gets the RF485 panel, then a
            // CWP remote gets its own panel, then type 1 gets the confirm-code panel; 4012 is
            // tested before the CWP flag.
            int deviceCodeType = StudyCodeCodec.getProtocolType(remoteParams);
            if (deviceCodeType == 4012) {
                panelFragment = new RF485RemotePanelFragment();
            } else if (remoteParams.isCwp()) {
                panelFragment = new DeviceKeyWithStudyEditModePanelFragment_forCWP();
            } else if (deviceCodeType == 1) {
                panelFragment = new DeviceKeyWithStudyEditModePanelFragment.ACDeviceConfirmCodePanelFragment();
            }
        }
        // Fallback for an empty name, a failed or wrongly typed reflective load, or a protocol
        // that matched none of the cases.
        if (panelFragment == null) {
            panelFragment = new DeviceKeyWithStudyEditModePanelFragment();
        }
        // Every path shares the same args bundle and registers this fragment as study manager, and
        // studyPanel starts as the editing panel.
        panelFragment.setArguments(args);
        panelFragment.setStudyManager(this);
        studyPanel = panelFragment;
    }

    /**
     * When the channel-digit auto-study panel is current, the selected device's key JSON is parsed
     * and loaded into the editing panel, which comes back by popping the entry added in
     * startStudyCode. Otherwise a fresh editing panel for the new device replaces the current one.
     * Returns true in every case; with an empty ykMessage the auto-study panel stays current.
     */
    @Override
    public boolean onDeviceSelected(DeviceControllerObject newDevice) {
        //当前面板是频道数字键处理模式
        if (studyPanel instanceof IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment) {
            //显示频道数字键
            if (!TextUtils.isEmpty(newDevice.ykMessage)) {
                try {
                    JSONArray jsonArray = new JSONArray(newDevice.ykMessage);
                    // 39 is only the initial capacity; longer key arrays still load fully.
                    List<DeviceKey> keyList = new ArrayList<DeviceKey>(39);
                    int length = jsonArray.length();
                    for (int index = 0; index < length; index++) {
                        keyList.add(DeviceKey.fromJson(jsonArray.getJSONObject(index)));
                    }
                    // Pops the auto-study panel added in startStudyCode, which also undoes the
                    // hide of the editing panel from that transaction.
                    getChildFragmentManager().popBackStack();
                    //刷新面板内容
                    studyPanel = panelFragment;
                    //加入频道编辑列表
                    panelFragment.replaceKeys(keyList);
                } catch (JSONException e) {
                    // A malformed key array is only logged; since parsing runs before
                    // popBackStack, the back stack and studyPanel are left unchanged.
                    e.printStackTrace();
                }
            }
            return true;
        }
        // Detaches the old panel from this manager before it is replaced.
        studyPanel.setStudyManager(null);
        // Copies args and sets the JSON query to the selected device, leaving the shared args
        // bundle untouched.
        Bundle panelArgs = new Bundle(args);
        panelArgs.putString("Intents:extra_json_query", newDevice.json);
        getActivity().setTitle(R.string.title_device_study_panel);
        panelFragment = new DeviceKeyWithStudyEditModePanelFragment();
        panelFragment.setArguments(panelArgs);
        studyPanel = panelFragment;
        studyPanel.setStudyManager(this);
        getChildFragmentManager().beginTransaction().replace(R.id.studyCodeModePanelFragment_container, studyPanel).commit();
        return true;
    }

    @Override
    protected void onConnectionEstablished() {
        // A new connection puts the current panel back into its non-studying state.
        studyPanel.onStudyModeExit();
    }

    @Override
    protected void logReceivedData(BridgeMessage bridgeMessageObject) {
        // Only study-code replies are handled here; other message types go straight to the
        // superclass.
        if (bridgeMessageObject.rssiValue == R.id.command_type_study_code) {
            final int signStudyIndex = pendingKey.keyIndex;
            // keyIndex -1 means no key is waiting for a code, so a late or duplicate reply is
            // dropped.
            if (signStudyIndex == -1) {
                DebugLog.debugPrint("SuperiCLICKEditStudyCodeModeFragment", "onReceive command_type_study_code 没有在学习的按键");
                return;
            }
            // Clears the pending key before reporting, so a second reply for the same key hits the
            // -1 check above.
            pendingKey.keyIndex = -1;
            resetCurrentKey();
            if (studyPanel instanceof DeviceKeyWithStudyEditModePanelFragment) {
                ((DeviceKeyWithStudyEditModePanelFragment) studyPanel).setHeaderVisible(false);
            }
            // Flag 15 carries the study result; for any other flag the pending key is already
            // cleared and the message falls through to the superclass.
            if (bridgeMessageObject.commandFlag == 15) {
                //错误码
                if (ICLickRemoteHelper.isCommandError(bridgeMessageObject.fullStringData, 15)) {
                    DebugLog.debugPrint("SuperiCLICKEditStudyCodeModeFragment", "onReceive command_type_study_code 返回错误 ");
                    if (studyPanel instanceof IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment) {
                        ((IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment) studyPanel).onStudyOverTime2();
                    } else {
                        studyPanel.onStudyCodeGet(signStudyIndex, null);
                        SmartLinkApplication.current().showMessage(R.string.study_code_timeout_warning);
                    }
                    return;
                } else if (bridgeMessageObject.fullStringData.startsWith("15;")) {
                    String ir_result_data = bridgeMessageObject.fullStringData.substring(3);
                    String[] results = ir_result_data.split(":", 2);
                    //学习成功，保存码信息
                    if (results.length == 2) {
                        // The stored value keeps the pending key's study type and is marked as a
                        // study code.
                        DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                        keyValue.studyType = pendingKey.studyType;
                        keyValue.type = DeviceKey.TYPE_STUDY_CODE;
                        keyValue.value = results[1];
                        studyPanel.onStudyCodeGet(signStudyIndex, keyValue);
                        return;
                    }
                }
                // Reached when the "15;" prefix is missing or there is no colon; reported like a
                // timeout with a null code.
                DebugLog.debugPrint("SuperiCLICKEditStudyCodeModeFragment", "onReceive command_type_study_code 返回其他错误");
                studyPanel.onStudyCodeGet(signStudyIndex, null);
                SmartLinkApplication.current().showMessage(R.string.study_code_timeout_warning);
                return;
            }
        }
        super.logReceivedData(bridgeMessageObject);
    }

    @Override
    public void updateDeviceController(DeviceControllerObject target) {
        // With the quick-back argument set, any update just closes the screen without touching
        // remoteParams.
        if (getArguments() != null && getArguments().getBoolean("SuperiCLICKEditStudyCodeModeFragment:extra_quick_back", false)) {
            getActivity().finish();
            return;
        }
        // Same id as the edited device: remoteParams takes the new object, the pending key is
        // reset, and a dialog follows whose buttons depend on the remote kind.
        if (target.id == remoteParams.id) {
            resetCurrentKey();
            remoteParams = target;
            // For a PelriRo remote the dialog has a single button, and it closes the activity.
            if (PelriRoHelper.isPelriRo(currentRemote)) {
                new AlertDialogBuilder(getContext())
                        .setMessage(getString(R.string.message_DeviceExistOnInputRepeater))
                        .setPositiveButton(getString(R.string.ok))
                        .setListener(new AlertDialogBuilder.DialogListener() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog) {
                                super.onPositiveClick(dialog);
                                getActivity().finish();
                            }
                        }).show();
            } else {
                // Otherwise the negative button closes the activity, and the neutral button
                // (labelled with the cancel string) starts syncing the device to the current
                // remote with the sync screen's confirm dialog turned off.
                new AlertDialogBuilder(getContext())
                        .setTitle(getString(R.string.message_DeviceExistOnInputRepeater))
                        .setMessage(getString(R.string.inputrepeater_code_lost_dialog_message))
                        .setNegativeButton(getString(R.string.ok))
                        .setNeutralButton(getString(R.string.cancel))
                        .setListener(new AlertDialogBuilder.DialogListener() {
                            @Override
                            public void onNegativeClick(DialogInterface dialog) {
                                super.onNegativeClick(dialog);
                                getActivity().finish();
                            }

                            @Override
                            public void onNeutralClick(DialogInterface dialog) {
                                super.onNeutralClick(dialog);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("extra_show_confirm_dialog", false);
                                iCLICKCopyDeviceToRemoteActivity.startSyncToICLICK(getContext(), target, currentRemote, bundle);
                            }

                            @Override
                            public void onPositiveClick(DialogInterface dialog) {
                                super.onPositiveClick(dialog);
                            }
                        }).show();
            }
        } else {
            // A different id is handled only on first activation, when remoteParams.id is -1; any
            // other update is ignored.
            if (remoteParams.id == -1) {
                //第一次，直接激活
                if (PelriRoHelper.isPelriRo(currentRemote)) {
                    // Only the PelriRo path stores the target before finishing.
                    remoteParams = target;
                    getActivity().finish();
                } else {
                    // The activity finishes first, then the sync screen starts; a non-empty
                    // configGuide is passed on together with the exit-after-finish flag.
                    getActivity().finish();
                    Bundle bundle = new Bundle();
                    if (!TextUtils.isEmpty(remoteParams.configGuide)) {
                        bundle.putString("extra_show_guild_after_finish", remoteParams.configGuide);
                        bundle.putBoolean("iCLICKCopyDeviceToRemoteFragment:extra_exit_after_finish", true);
                    }
                    iCLICKCopyDeviceToRemoteActivity.startSyncToICLICK(getContext(), target, currentRemote, bundle);
                }
            }
        }
    }

    /** A panel's new device (the custom UART remote's keys) goes to the remote as the panel's copy button sends it. */
    @Override
    public void saveDevice(DeviceControllerObject target) {
        saveDeviceSettings(target);
    }

    @Override
    public void saveDeviceSettings(DeviceControllerObject target) {
        // Nothing is synced unless ensureRemoteReady returns true; the sync starts with no extra
        // options.
        if (ensureRemoteReady()) {
            iCLICKCopyDeviceToRemoteActivity.startSyncToICLICK(getContext(), target, currentRemote, null);
        }
    }

    @Override
    protected void onBleServiceConnected() {
        super.onBleServiceConnected();
        // With no current remote the user picks one: a null pick closes the activity, a real one
        // mounts the panel if still unmounted and then finds and connects that remote.
        if (currentRemote == null) {
            //检测存在的设备列表
            showRemoteListDialog(null, new DeviceCallback() {
                @Override
                public void onDeviceSelected(DeviceControllerObject selected) {
                    if (selected != null) {
                        synchronized (panelLock) {
                            if (!panelAdded) {
                                panelAdded = true;
                                //默认添加的还是遥控面板
                                if (getView() != null) {
                                    DebugLog.debugPrint("SuperiCLICKEditStudyCodeModeFragment", "onServiceConnected onDeviceSelected add studyCodeModePanelFragment");
                                    getChildFragmentManager().beginTransaction().replace(R.id.studyCodeModePanelFragment_container, studyPanel).commit();
                                }
                            }
                        }
                        showFindAndConnectDialog(selected);
                    } else {
                        getActivity().finish();
                    }
                }
            });
        } else {
            // A remote is already known, so the panel is mounted under the same once-only guard
            // and that remote is connected directly.
            synchronized (panelLock) {
                if (!panelAdded) {
                    panelAdded = true;
                    //默认添加的还是遥控面板
                    if (getView() != null) {
                        DebugLog.debugPrint("SuperiCLICKEditStudyCodeModeFragment", "onServiceConnected onDeviceSelected add studyCodeModePanelFragment");
                        getChildFragmentManager().beginTransaction().replace(R.id.studyCodeModePanelFragment_container, studyPanel).commit();
                    }
                }
            }
            showFindAndConnectDialog(currentRemote);
        }
    }

    //在面板数字按键上编码
    @Override
    public void startStudyCode() {
        // Shows the channel-digit auto-study panel on top of the editing panel and makes it the
        // target of study callbacks.
        IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment studyCodeModePanelFragment = new IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment();
        // Takes this fragment's own arguments rather than the args bundle given to the editing
        // panel.
        studyCodeModePanelFragment.setArguments(getArguments());
        studyCodeModePanelFragment.setStudyManager(this);
        getActivity().setTitle(R.string.category_find_code_title);
        studyPanel = studyCodeModePanelFragment;

        // Uses add and hide instead of replace so the editing panel keeps its state; this back
        // stack entry is what popBackStack in onDeviceSelected and onBackKeyPressed undoes.
        getChildFragmentManager().beginTransaction().add(R.id.studyCodeModePanelFragment_container, studyCodeModePanelFragment)
                .hide(panelFragment)
                .addToBackStack("IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment")
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Items use string resource ids as item ids, and onOptionsItemSelected and
        // onPrepareOptionsMenu look them up by those ids.
        int deviceCodeType = StudyCodeCodec.getProtocolType(remoteParams);
        // Only a saved device, with an id above 0, gets any menu items.
        if (remoteParams != null && remoteParams.id > 0) {
            //可以充值
            MenuItem menuItem = menu.add(0, R.string.menu_device_recharge, 0, R.string.menu_device_recharge);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setVisible(false);
            // The protocol type adds at most one more item: 4013 gets the guide item (hidden until
            // onPrepareOptionsMenu shows it), types 2, 3, 22 and 4 get the channels item, and 4009
            // with protocol index 4 gets the timer item.
            if (deviceCodeType == 4013) {
                MenuItem tempItem = menu.add(0, R.string.menu_device_guild, 1, R.string.menu_device_guild);
                tempItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                tempItem.setVisible(false);
            } else if (deviceCodeType == 2 || deviceCodeType == 3 || deviceCodeType == 22 || deviceCodeType == 4) {
                MenuItem tempItem = menu.add(0, R.string.menu_device_guild_channles, 1, R.string.menu_device_guild_channles);
                tempItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else if (deviceCodeType == 4009) {
                int protocolIndex = StudyCodeCodec.parseProtocolIndex(remoteParams);
                if (protocolIndex == 4) {
                    MenuItem tempItem = menu.add(0, R.string.menu_device_timer, 1, R.string.menu_device_timer);
                    tempItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.remote_device_with_study_panel_layout, container, false);
        return convertView;
    }

    @Override
    public void onDeviceChanged(DeviceChangeEvent event) {
        // Reacts only to settings or add-from-package changes of the device being edited.
        if (event.eventId == R.id.menu_device_setting || event.eventId == R.id.menu_remote_device_addnew_from_package) {
            if (event.data instanceof DeviceControllerObject) {
                DeviceControllerObject changedDevice = (DeviceControllerObject) event.data;
                if (remoteParams.id == changedDevice.id) {
                    DebugLog.debugPrint("SuperiCLICKEditStudyCodeModeFragment", "onDeviceChanged " + changedDevice.getDisplayName());
                    // The edited device is replaced whatever the event source.
                    this.remoteParams = changedDevice;
                    if (studyPanel instanceof DeviceKeyWithStudyEditModePanelFragment) {
                        DeviceKeyWithStudyEditModePanelFragment theStudyPanel = (DeviceKeyWithStudyEditModePanelFragment) studyPanel;
                        //当前模式是频道数字键辅助学习编码模式
                        if (IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment.class.getName().equals(event.source)) {
                            if (!TextUtils.isEmpty(changedDevice.ykMessage)) {
                                try {
                                    JSONArray jsonArray = new JSONArray(changedDevice.ykMessage);
                                    List<DeviceKey> keyList = new ArrayList<DeviceKey>(39);
                                    int length = jsonArray.length();
                                    for (int index = 0; index < length; index++) {
                                        keyList.add(DeviceKey.fromJson(jsonArray.getJSONObject(index)));
                                    }
                                    // The parsed keys replace the panel's keys only when they
                                    // include all digit keys; otherwise they are dropped.
                                    if (IrKey.KeyTypeUtil.hasAllDigits(keyList)) {
                                        theStudyPanel.replaceKeys(keyList);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent finishWindowEvent) {
        // Closes this screen when the system architecture diagram screen posts its finish event.
        if (CCSystemArchitectureDiagramFragment.class.getName().equals(finishWindowEvent.className)) {
            DebugLog.debugPrint("SuperiCLICKEditStudyCodeModeFragment", "onFinishEvent getActivity().finish() FinishWindowEvent " + finishWindowEvent.className);
            getActivity().finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.menu_device_guild_channles) {
            // Copies the arguments and points the JSON query at the edited device.
            Bundle templeBundle = new Bundle(getArguments());
            templeBundle.putString("Intents:extra_json_query", remoteParams.json);
            // For a non-classic current remote the channel screen opens in choose mode.
            if (ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote)) {
                templeBundle.putString("IRStbChannelsMainFragment:extra_action", "action_choose");
            }
            IRStbChannelsMainFragment.start(getContext(), templeBundle);
            return true;
        } else if (item.getItemId() == R.string.menu_device_recharge) {
            AccountInfo accountInfo = AccountManager.getInstance().getAccount();
            // The orders page address carries the account uid and password, the device id and the
            // display name of the current language as query parameters.
            String tempUrl = "https://www.vendor-portal.example/yzk/customer/orders.aspx?uid="
                    + accountInfo.uid + "&pwd=" + accountInfo.pwd + "&device_id=" + remoteParams.id
                    + "&lang=" + LanguageManager.getInstance().getDisplayName();
            QADKBrowserFragment.startFragmentForUrl(getActivity(), tempUrl, getString(R.string.title_device_orders));
            return true;
        } else if (item.getItemId() == R.string.menu_device_guild) {
            // Protocol index 7 opens the CEC bridge diagram and any other index opens the 2.4G
            // quick guide, both hosted by FragmentHostActivity with the device JSON and the guide
            // title.
            if (StudyCodeCodec.parseProtocolIndex(remoteParams) == 7) {
                Bundle tempBundle = new Bundle();
                tempBundle.putString("Intents:extra_json_query", remoteParams.json);
                tempBundle.putString("Intents:extra_title", getString(R.string.menu_device_guild));
                tempBundle.putString("extra_className", CECBridgeSystemArchitectureDiagramFragment.class.getName());
                FragmentHostActivity.startFragment(getActivity(), tempBundle);
            } else {
                Bundle tempBundle = new Bundle();
                tempBundle.putString("Intents:extra_json_query", remoteParams.json);
                tempBundle.putString("Intents:extra_title", getString(R.string.menu_device_guild));
                tempBundle.putString("extra_className", Add2_4GCCDeviceQuickGuildFragment.class.getName());
                FragmentHostActivity.startFragment(getActivity(), tempBundle);
            }
            return true;
        } else if (item.getItemId() == R.string.menu_device_timer) {
            // The timer screen opens only after type 4009 and index 4 are checked again; this
            // branch has no return of its own, so the result comes from the superclass.
            int deviceCodeType = StudyCodeCodec.getProtocolType(remoteParams);
            if (deviceCodeType == 4009) {
                int protocolIndex = StudyCodeCodec.parseProtocolIndex(remoteParams);
                if (protocolIndex == 4) {
                    Bundle tempBundle = new Bundle();
                    tempBundle.putString("Intents:extra_json_query", remoteParams.json);
                    tempBundle.putString("Intents:extra_title", getString(R.string.menu_device_timer));
                    Delta_Manager.start(getContext(), tempBundle);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        //编辑面板显示时隐藏menu
        if (studyPanel instanceof DeviceKeyWithStudyEditModePanelFragment
                && ((DeviceKeyWithStudyEditModePanelFragment) studyPanel).isEditPanelShown()) {
            menu.setGroupVisible(Menu.NONE, false);
            return;
        }
        menu.setGroupVisible(Menu.NONE, true);
        // Visibility is recomputed on each prepare: recharge needs an IR study key, and the guide
        // item, present only for protocol type 4013, is shown whenever it exists.
        if (remoteParams != null && remoteParams.id > 0) {
            //可以充值
            if (iCLICKRemotePanelFragment.hasIrStudyKey(remoteParams)) {
                menu.findItem(R.string.menu_device_recharge).setVisible(true);
            }
            MenuItem menuItem = menu.findItem(R.string.menu_device_guild);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTVChannelsResultEvent(TvChannelsResultEvent event) {
        // Results go to the editing panel even while the auto-study panel is current.
        panelFragment.onTVChannelsResultEvent(event);
    }

    @Override
    public boolean onBackKeyPressed() {
        //频道数字键编码面板返回到学习面板
        if (studyPanel instanceof IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment) {
            studyPanel.setStudyManager(null);
            getChildFragmentManager().popBackStack();
            studyPanel = panelFragment;
            studyPanel.setStudyManager(this);
            getActivity().setTitle(R.string.title_device_study_panel);
            return true;
        }
        if (studyPanel instanceof DeviceKeyWithStudyEditModePanelFragment) {
            DeviceKeyWithStudyEditModePanelFragment theStudyPanel = (DeviceKeyWithStudyEditModePanelFragment) studyPanel;
            //正在学习时先取消学习
            if (theStudyPanel.isInStudyMode()) {
                theStudyPanel.cancelStudy2();
                // Clears the pending key like a finished study, so a late reply is dropped by
                // logReceivedData.
                pendingKey.keyIndex = -1;
                resetCurrentKey();
                return true;
            }
            if (theStudyPanel.isEditPanelShown()) {
                theStudyPanel.setEditPanelShown(false, true);
                return true;
            }
        }
        //确认后退出
        new AlertDialogBuilder(getActivity())
                .setMessage(getString(R.string.msg_exit_study_confirm))
                .setPositiveButton(getString(android.R.string.ok))
                .setNegativeButton(getString(android.R.string.cancel))
                .setListener(new AlertDialogBuilder.DialogListener() {
                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        super.onNegativeClick(dialog);
                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        super.onPositiveClick(dialog);
                        // On confirm, a QADKActionbarActivity host uses its direct back handling;
                        // other activities get a plain onBackPressed.
                        if (getActivity() instanceof QADKActionbarActivity) {
                            ((QADKActionbarActivity) getActivity()).handleBackPressedDirect();
                        } else {
                            getActivity().onBackPressed();
                        }
                    }
                }).show();
        return true;
    }
}
