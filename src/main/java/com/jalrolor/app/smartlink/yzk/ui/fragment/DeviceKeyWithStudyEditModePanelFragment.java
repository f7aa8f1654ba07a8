/*
 * A key-editing panel built on the study-code panel. It keeps a scrollable grid of extra keys
 * (pageKeys) below the fixed panel keys, plus a slide-in edit panel of buttons that add keys:
 * learned IR or RF codes, combination keys, macros, multi-function keys, expand keys, device or
 * scene keys, and UART keys. New keys come back through dialog callbacks or EventBus events. Each
 * one gets a key index from adjustLastMaxKeyIndex, is appended to pageKeys, and then onKeysChanged
 * pushes the list into the adapter. Two shared fields steer the flow: canAcceptKeyEvent gates the
 * "choose" events, and selectedView decides whether an incoming key replaces a panel key or is
 * added to the list. In swap mode, a tapped panel key and a list key exchange their indices. A
 * search action view filters the list on a background task.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import com.jalrolor.app.smartlink.R;

import app.util.BaseAsyncTask;
import app.util.DebugLog;
import app.util.TaskCanceller;

import callback.KeySelectCallback;
import study.StudyController;

import app.device.command.BrandInfo;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.QueryParams;
import app.device.command.SceneRecord;

import androidx.transition.TransitionManager;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.ViewCompat;

import com.jalrolor.app.smartlink.iclick.choose.iclickkey.Ble2_4gCombinationKeyFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickkey.KeyMacroConfigFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickkey.MultiFunctionKeyConfigFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickkey.PowerHelpKeyConfigFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickkey.SceneAndDeviceKeyChooseFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKBleIRTestCodeModeFragment;
import com.jalrolor.app.smartlink.superbridge.uart.AbstractUARTDeviceKeyObjectHelper;
import com.jalrolor.app.smartlink.superbridge.uart.UARTKeyHelperFactory;
import com.jalrolor.app.smartlink.superbridge.uart.UARTKeyEditDialogFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.RemotePinpaiImageListFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.alnorix.core.view.CheckedTextView;

import event.TvChannelsResultEvent;

import event.DeviceChangeEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.command.CodeUtils;
import app.command.DevelopConfigManager;
import app.command.CommandFactory;
import app.common.toast.SmartLinkApplication;
import app.device.edit.ICLICKAddDeviceHelper;
import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import app.options.InfoPanel;
import iclick.remote.ICLickRemoteHelper;
import app.ui.holder.LabelViewHolder;
import ir.prinorix.AcIrCode;
import ir.prinorix.IrKey;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel fragment that adds list editing, key swapping, key search and links to other key-config
 * screens on top of StudyCodeModePanelFragment. The nested ACDeviceConfirmCodePanelFragment reuses
 * all of it and changes how the air-conditioner confirm key is tested.
 */
public class DeviceKeyWithStudyEditModePanelFragment extends StudyCodeModePanelFragment {

    private CheckedTextView studyKeyView;
    private Button deviceKeyButton;
    private Button scenePanelButton;
    /**
     * One DeviceKey object reused by every addStudyKey call. Each call overwrites its keyIndex and
     * name before binding it to studyKeyView.
     */
    DeviceKey newKeyTemplate = new DeviceKey();
    private View specialKeyView;
    /**
     * Read by onKeyGet: when false, choose-device-key and choose-scene-key events are dropped, but
     * update events still pass. Cleared before launching the screen editor, macro, expand-key and
     * multi-function screens. Set again before the device chooser or UART screen opens, when a
     * brand returns, and in beginKeysUpdate.
     */
    protected boolean canAcceptKeyEvent = true;
    /** Subclasses that edit keys their own way turn the edit panel off. */
    protected boolean mEditModeEnabled = true;
    /**
     * Panel key picked in swap mode. While it is non-null, a tap on a list item swaps the two keys
     * instead of opening the item menu. It is cleared on back, on a refused swap, or 200 ms after
     * a swap.
     */
    private CheckedTextView swapTargetView;
    private PopupMenu popupMenu;
    private Button expandKeyButton;
    private Button combinationKeyButton, addKeyButton, addMacroButton, addMultiFunctionButton;
    private Button moreButton, studyModeButton;

    /**
     * True until the key chooser has been launched once. Later launches ask the chooser to restore
     * its last state.
     */
    private boolean firstChoose = true;
    private QADKRecyclerView keyRecyclerView;
    private RecyclerBaseAdapter<DeviceKey> keyAdapter;
    private View editPanel;
    private View headerView;

    /**
     * Built lazily by showTtlKeyDialog and then reused. Each dialog opening loads the current key
     * into it.
     */
    private AbstractUARTDeviceKeyObjectHelper ttlKeyProvider = null;
    /**
     * Built lazily by showUartKeyDialog with the 2.4G helper factory and reused the same way.
     */
    private AbstractUARTDeviceKeyObjectHelper uartKeyProvider = null;

    /**
     * Loaded in initKeyList. setEditPanelShown attaches one of them to editPanel and starts it
     * only when asked to animate.
     */
    private Animation showAnimation = null, hideAnimation = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up in bindViews and bindKeyViews.
        return inflater.inflate(R.layout.device_key_with_study_edit_mode_panel_layout, container, false);
    }

    @Override
    protected void bindViews(View panelRoot) {
        super.bindViews(panelRoot);
        // onClick below has no branch for this id, so unless the view is a CheckedTextView its
        // clicks fall through to onKeyClick.
        panelRoot.findViewById(R.id.button_save).setOnClickListener(this);

        // The study header stays hidden until something calls setHeaderVisible(true). Study
        // timeout and cancel hide it again.
        headerView = panelRoot.findViewById(R.id.studyViewLayout);
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
        studyKeyView = panelRoot.findViewById(R.id.studyView);

        // Builds the extra-key grid and the edit panel from the same root, so every view those
        // steps look up must exist in this layout.
        initKeyList(panelRoot);

        // The try-IR button is hidden for every protocol and then shown and wired only for the
        // three protocol types checked next. A layout without it is tolerated.
        View debug_getdevicecode_view = panelRoot.findViewById(R.id.button_try_ir);
        if (debug_getdevicecode_view != null) {
            debug_getdevicecode_view.setVisibility(View.GONE);
        }

        if (protocolType == 4011
                || protocolType == 4010
                || protocolType == 4005) {
            if (debug_getdevicecode_view != null) {
                debug_getdevicecode_view.setVisibility(View.VISIBLE);
                debug_getdevicecode_view.setOnClickListener(this);
            }
        }
    }


    @Override
    protected boolean isKnownProtocol(int protocolType) {
        switch (protocolType) {
            case 1:
            case 0:
                return ICLickRemoteHelper.isNonClassicRemote(ICLickRemoteHelper.currentRemote);
        }
        return true;
    }

    @Override
    protected boolean isLongPressAllowed(int protocolType) {
        switch (protocolType) {
            case 1:
            case 0:
                return ICLickRemoteHelper.isNonClassicRemote(ICLickRemoteHelper.currentRemote);
        }
        return true;
    }

    @Override
    protected boolean canShowMoreScreen(int protocolType) {
        switch (protocolType) {
            case 1:
            case 0:
            case 5003:
                return ICLickRemoteHelper.isNonClassicRemote(ICLickRemoteHelper.currentRemote);
        }
        return true;
    }

    @Override
    protected void openScreenEditor() {
        // Key choose events are ignored while the screen editor is open. A later path such as
        // onKeyExtraAction, onIRPinpaiReturn or beginKeysUpdate turns them back on.
        super.openScreenEditor();
        canAcceptKeyEvent = false;
    }

    /**
     * Used by initKeyList to hide the "more" button. With protocol 0 or 1 on a classic remote, no
     * keys can be added from the edit panel.
     */
    protected boolean isKeyTypeAddable(int protocolType) {
        if (protocolType == 1 || protocolType == 0) {
            return ICLickRemoteHelper.isNonClassicRemote(ICLickRemoteHelper.currentRemote);
        }
        return true;
    }


    @Override
    protected void onPanelCreated() {
        super.onPanelCreated();
    }

    @Override
    protected void bindKeyViews(View panelRoot) {
        // The power-on view is handled only for special device configs. It is hidden first, then
        // made visible by bindSpecialKeyView if a key for index 0 can be built and the study
        // manager supports it. Other devices keep the visibility from the layout.
        super.bindKeyViews(panelRoot);
        specialKeyView = panelRoot.findViewById(R.id.keyPowerOn);
        if (specialKeyView != null) {
            if (CodeUtils.isSpecialDevice(deviceConfig)) {
                specialKeyView.setVisibility(View.GONE);
                DeviceKey deviceKey = DeviceKey.createDeviceKey(getActivity(), 0, deviceConfig);
                if (deviceKey != null && studyManager.supportsKey(deviceKey)) {
                    bindSpecialKeyView(specialKeyView, deviceKey);
                }
            }
        }
    }

    @Override
    public void onStudyOverTime2() {
        // The superclass ends the timed-out study first; only then is the study header hidden.
        super.onStudyOverTime2();
        setHeaderVisible(false);
    }

    @Override
    public void cancelStudy2() {
        // Same order as on timeout: super cancels the study, then the header is hidden.
        super.cancelStudy2();
        setHeaderVisible(false);
    }

    @Override
    public void onKeysChanged() {
        // Pushes the whole pageKeys list into the adapter, which replaces any search-filtered list
        // on screen. updateEmptyView then toggles the empty layout to match the new count.
        super.onKeysChanged();
        if (keyAdapter != null) {
            keyAdapter.replaceItems(pageKeys);
            keyAdapter.updateEmptyView();
        }
    }


    @Override
    protected void onKeyTapped(CheckedTextView keyView) {
        swapTargetView = keyView;
        setEditPanelShown(true, true);
    }


    @Override
    protected void dispatchActionClick(View view, CheckedTextView keyView) {
        int id = view.getId();
        if (id == R.id.button_macro) {
            goToAddMacro(keyView, "panel");
        } else {
            super.dispatchActionClick(view, keyView);
        }
    }

    @Override
    protected void configureActionDialog(Dialog dialog, CheckedTextView keyView) {
        super.configureActionDialog(dialog, keyView);
        DeviceKey deviceKeyObject = (DeviceKey) keyView.getTag();
        dialog.findViewById(R.id.get_ir_study_code).setVisibility(View.GONE);
        dialog.findViewById(R.id.get_rf433_study_code).setVisibility(View.GONE);
        dialog.findViewById(R.id.get_rf315_study_code).setVisibility(View.GONE);
        dialog.findViewById(R.id.button_add).setVisibility(View.GONE);
        dialog.findViewById(R.id.button_edit).setVisibility(View.GONE);
        dialog.findViewById(R.id.button_macro).setVisibility(View.GONE);

        if (TextUtils.isEmpty(deviceKeyObject.name)) {
            dialog.findViewById(R.id.button_macro).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.button_replace).setVisibility(View.VISIBLE);
            //学习码部分
            dialog.findViewById(R.id.get_ir_study_code).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.get_rf433_study_code).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.get_rf315_study_code).setVisibility(View.VISIBLE);

            // argStudyType -1 keeps all three study buttons. FIRST keeps only IR, SECOND only
            // RF433, THIRD only RF315; any other value also keeps all three.
            if (argStudyType != -1) {
                if (argStudyType == StudyCodeModePanelFragment.STUDY_TYPE_FIRST) {
                    dialog.findViewById(R.id.get_rf433_study_code).setVisibility(View.GONE);
                    dialog.findViewById(R.id.get_rf315_study_code).setVisibility(View.GONE);
                } else if (argStudyType == StudyCodeModePanelFragment.STUDY_TYPE_SECOND) {
                    dialog.findViewById(R.id.get_ir_study_code).setVisibility(View.GONE);
                    dialog.findViewById(R.id.get_rf315_study_code).setVisibility(View.GONE);
                } else if (argStudyType == StudyCodeModePanelFragment.STUDY_TYPE_THIRD) {
                    dialog.findViewById(R.id.get_ir_study_code).setVisibility(View.GONE);
                    dialog.findViewById(R.id.get_rf433_study_code).setVisibility(View.GONE);
                }
            }
            dialog.findViewById(R.id.button_add).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.button_edit).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.button_replace).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void dispatchKeyAction(String dialogTag, CheckedTextView keyView) {
        // The tag is compared ignoring case, so "ttlmodulekey" reaches the TTL dialog too. Every
        // other tag goes to the superclass.
        if ("TTLModuleKey".equalsIgnoreCase(dialogTag)) {
            showTtlKeyDialog(keyView);
        } else {
            super.dispatchKeyAction(dialogTag, keyView);
        }
    }


    /**
     * Does nothing when the layout has no study header.
     */
    public void setHeaderVisible(boolean visible) {
        if (headerView != null) {
            headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.keyPowerOn) {
            testStudyCode((DeviceKey) v.getTag());
        } else if (viewId == R.id.button_try_ir) {
            // Asks for confirmation first. Only on OK is the brand list opened, with the source
            // set from whether the device config is special and with protocol type 2.
            DialogHelper.showConfirmDialog(getContext(), getString(R.string.yzk_device_key_with_study_edit_mode_panel_confirm_026b), getString(android.R.string.ok), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    Bundle bundle = new Bundle();
                    bundle.putString("Intents:extra_title", getString(R.string.title_pinpai_choose));
                    bundle.putInt("Intents:extra_theme", R.style.iCLICK);
                    if (CodeUtils.isSpecialDevice(deviceConfig)) {
                        bundle.putString("cloudcodeplan.v1:from", "from_ble");
                    } else {
                        bundle.putString("cloudcodeplan.v1:from", "from_2_4g");
                    }
                    bundle.putInt("cloudcodeplan.v1:protocol_type", 2);
                    RemotePinpaiImageListFragment.launch(getActivity(), bundle);
                }
            });
        } else if (v instanceof CheckedTextView) {
            // In swap mode a key tap picks the swap source; otherwise it opens the key action
            // dialog.
            if (swapMode) {
                onKeyTapped((CheckedTextView) v);
            } else {
                showKeyActionDialog((CheckedTextView) v);
            }
        } else {
            onKeyClick(v);
        }
    }

    /**
     * Prepares the shared template as a new unnamed key, one above the current last maximum index
     * (a maximum of 105 gives 106), binds it to the hidden study view and starts learning a code
     * for it. studyKeyView must have been found in bindViews.
     */
    public void addStudyKey() {
        studyKeyView.setTag(newKeyTemplate);
        newKeyTemplate.keyIndex = getLastMaxKeyIndex(false) + 1;
        newKeyTemplate.name = "";
        bindKey(studyKeyView, newKeyTemplate);
        requestStudyCode(studyKeyView);
    }

    @Override
    protected void applyStudyView(CheckedTextView view, DeviceKey deviceKeyObject) {
        super.applyStudyView(view, deviceKeyObject);

        if (deviceKeyObject.keyIndex >= 100) {
            if (deviceKeyObject.keyIndex > getLastMaxKeyIndex(false)) {
                deviceKeyObject.keyIndex = adjustLastMaxKeyIndex(true);
            }
            pageKeys.add(deviceKeyObject);
            onKeysChanged();
            // pageKeys.size() is one past the last index; smooth scrolling there brings the newly
            // appended key into view.
            keyRecyclerView.smoothScrollToPosition(pageKeys.size());
        }
        DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "finishStudyCode lastMaxKeyIndex " + deviceKeyObject);
    }

    @Override
    protected void onKeyExtraAction(CheckedTextView keyView) {
        if (swapMode) {
            cancelSelection();
        }
        canAcceptKeyEvent = true;
        try {
            selectedView = keyView;
            Bundle bundle = new Bundle();
            QueryParams queryParams = new QueryParams();
            queryParams.deviceSid = deviceConfig.id;
            queryParams.includeBleDevice = true;
            // Macros, scenes and device links are offered only when ICLickRemoteHelper reports the
            // current remote as non-classic. BLE devices are always included, and the room comes
            // from the device config.
            queryParams.includeDeviceMacro = ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote);
            queryParams.includeScene = ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote);
            queryParams.includeDeviceLink = ICLickRemoteHelper.isNonClassicModel(ICLickRemoteHelper.currentRemote);
            queryParams.room = deviceConfig.getBxkLabel();
            // Except on classic Tuya remotes, bParam is set to its sentinel and a bParamList
            // holding LINK_DEVICE_SCENE is passed in extraJson.
            if (!ICLickRemoteHelper.isClassicTuyaRemote(ICLickRemoteHelper.currentRemote)) {
                JSONArray filterArray = new JSONArray();
                filterArray.put(DeviceKey.LINK_DEVICE_SCENE);
                queryParams.bParam = QueryParams.unsetIntMinPlusOne;
                queryParams.extraJson = new JSONObject();
                queryParams.extraJson.put("bParamList", filterArray);
            }
            bundle.putString("extra_choose_params", queryParams.toJson().toString());
            bundle.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !firstChoose);
            SceneAndDeviceKeyChooseFragment.launch(getContext(), bundle);
            // Cleared only after a launch, so the restore flag is false on the first chooser
            // opening and true afterwards. On a JSONException the chooser does not open, but
            // selectedView and canAcceptKeyEvent have already changed.
            if (firstChoose) {
                firstChoose = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void initKeyList(View panelRoot) {
        // Each list cell is a LabelViewHolder whose label text comes from setKeyText for the bound
        // key.
        keyAdapter = new RecyclerBaseAdapter<DeviceKey>() {
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new LabelViewHolder(LayoutInflater.from(DeviceKeyWithStudyEditModePanelFragment.this.getContext()).inflate(R.layout.iclick_device_key_choose_item, parent, false)) {
                    @Override
                    public void bind(DeviceKey deviceKey) {
                        super.bind(deviceKey);
                        setKeyText(label, deviceKey);
                    }
                };
            }
        };
        // One handler serves both modes: with a swap source pending it performs the swap,
        // otherwise it opens the key menu for that list item.
        keyAdapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (swapTargetView != null) {
                    setEditPanelShown(false, true);
                    final DeviceKey sourceObject = (DeviceKey) swapTargetView.getTag();
                    final DeviceKey targetObject = (DeviceKey) itemView.getTag();
                    // A UART list key may only be swapped onto the panel when the source view is
                    // movable. A refusal clears the source and shows a message, and nothing is
                    // swapped.
                    if (targetObject.getKeyValue(0).type == DeviceKey.TYPE_UART) {
                        if (!isMovableKey(swapTargetView)) {
                            swapTargetView = null;
                            SmartLinkApplication.current().showMessage(getActivity(), R.string.yzk_device_key_with_study_edit_mode_panel_message_02a3);
                            return;
                        }
                    }

                    // The listener methods are empty; the ChangeBounds transition only animates
                    // the 500 ms layout move of keyContainer.
                    Transition keyGroupListAnimator = new ChangeBounds();
                    keyGroupListAnimator.setDuration(500L);
                    keyGroupListAnimator.addListener(new Transition.TransitionListener() {

                        @Override
                        public void onTransitionStart(Transition animator) {

                        }

                        @Override
                        public void onTransitionEnd(Transition animator) {

                        }

                        @Override
                        public void onTransitionCancel(Transition animator) {

                        }

                        @Override
                        public void onTransitionPause(Transition animator) {

                        }

                        @Override
                        public void onTransitionResume(Transition animator) {

                        }

                    });

                    // 交换两个键的位置索引
                    int tempKeyIndex = targetObject.keyIndex;
                    // The keys keep their objects and trade only indices. For example, panel key
                    // 12 and list key 105 end as list key 12 and panel key 105.
                    targetObject.keyIndex = sourceObject.keyIndex;
                    sourceObject.keyIndex = tempKeyIndex;

                    // The panel view now shows the former list key. The list slot takes the former
                    // panel key only if it has values and a name; an empty panel slot is removed
                    // from the list instead. Only the removal path goes through onKeysChanged,
                    // because a set keeps the count and the empty view unchanged.
                    bindKey(swapTargetView, targetObject);
                    int listPosition = pageKeys.indexOf(targetObject);
                    if (sourceObject.values.size() > 0 && !TextUtils.isEmpty(sourceObject.name)) {
                        pageKeys.set(listPosition, sourceObject);
                        keyAdapter.replaceItems(pageKeys);
                    } else {
                        pageKeys.remove(listPosition);
                        onKeysChanged();
                    }

                    // The panel key is lifted and scaled to 1.2 about its centre while the delayed
                    // transition runs. The posted runnable restores scale and elevation after 200
                    // ms and clears swapTargetView, ending the swap.
                    ViewCompat.setElevation(swapTargetView, 10.0F);

                    swapTargetView.setPivotX(swapTargetView.getWidth() / 2);
                    swapTargetView.setPivotY(swapTargetView.getHeight() / 2);
                    swapTargetView.setScaleX(1.2f);
                    swapTargetView.setScaleY(1.2f);

                    //执行动画
                    TransitionManager.beginDelayedTransition(keyContainer, keyGroupListAnimator);
                    SmartLinkApplication.current().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.setElevation(swapTargetView, 0.0F);
                            swapTargetView.setPivotX(swapTargetView.getWidth() / 2);
                            swapTargetView.setPivotY(swapTargetView.getHeight() / 2);
                            swapTargetView.setScaleX(1.0f);
                            swapTargetView.setScaleY(1.0f);
                            swapTargetView = null;
                        }
                    }, 200L);
                } else {
                    showMoreKeyMenu(position, itemView);
                }
            }
        });

        // Sorts the shared pageKeys list in place by type before its first display, so the list
        // order changes for every later user too.
        ICLickRemoteHelper.sortKeysByType(pageKeys);
        keyAdapter.replaceItems(pageKeys);

        //初始化面板
        keyRecyclerView = panelRoot.findViewById(R.id.recyclerView2);
        keyRecyclerView.setAdapter(keyAdapter);
        // Color.parseColor("#00000000") has zero alpha, so the spacing is drawn fully transparent.
        keyRecyclerView.initGridLayout(1, 4, -1, 10, 10, Color.parseColor("#00000000"));
        keyRecyclerView.scheduleLayoutAnimation();

        editPanel = panelRoot.findViewById(R.id.moreKeysLayout);
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.yzk_edit_panel_show);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.yzk_edit_panel_hide);
        View keyempty_layout = panelRoot.findViewById(android.R.id.empty);
        // The empty layout is tied to the recycler here; updateEmptyView must be called after each
        // change of item count to keep it right.
        keyAdapter.setEmptyView(keyRecyclerView, keyempty_layout);
        keyAdapter.updateEmptyView();

        // One listener serves every edit-panel button. Buttons missing from the layout are skipped
        // when they are wired below.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Back closes the edit panel and also drops a pending swap source, so the next
                    // list tap opens the menu again.
                    case R.id.button_back:
                        setEditPanelShown(false, true);
                        if (swapTargetView != null) {
                            swapTargetView = null;
                        }
                        break;
                    // A half-made swap is cancelled first, so opening the panel from "more" never
                    // starts a swap.
                    case R.id.button_more:
                        if (swapMode) {
                            cancelSelection();
                        }
                        setEditPanelShown(true, true);
                        break;
                    case R.id.button_add_ir: {
                        // In study mode the IR type is set and a key is added at once. Otherwise
                        // pendingAction 1 defers it until onStudyModeExit runs addStudyKey; the
                        // deferred path does not set studyType, so the key uses whatever type is
                        // already stored.
                        if (studyManager.isStudyModeActive()) {
                            //已经进入学习模式
                            studyType = StudyCodeModePanelFragment.STUDY_TYPE_FIRST;
                            addStudyKey();
                        } else {
                            pendingAction = 1;
                        }
                        break;
                    }
                    case R.id.button_add_rf: {
                        // The popup is built once and reused. Its click listener is set on every
                        // open, and as with IR the deferred path leaves studyType unchanged.
                        if (popupMenu == null) {
                            popupMenu = new PopupMenu(getContext(), v);
                            Menu menu = popupMenu.getMenu();
                            menu.add(Menu.NONE, R.id.get_rf433_study_code, Menu.NONE, R.string.title_study_type_rf433);
                            menu.add(Menu.NONE, R.id.get_rf315_study_code, 1, R.string.title_study_type_rf315);
                        }
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                int itemId = item.getItemId();
                                if (studyManager.isStudyModeActive()) {
                                    if (itemId == R.id.get_rf433_study_code) {
                                        studyType = StudyCodeModePanelFragment.STUDY_TYPE_SECOND;
                                    } else if (itemId == R.id.get_rf315_study_code) {
                                        studyType = StudyCodeModePanelFragment.STUDY_TYPE_THIRD;
                                    }

                                    addStudyKey();
                                } else {
                                    pendingAction = 1;
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
                        break;
                    }
                    // Opens the combination-key dialog with LINK_DELAY_TIMER and LINK_LOCAL as the
                    // bParamList filter and the full device JSON. A selected key gets a new last
                    // index, is appended and scrolled to, and the dialog is dismissed.
                    case R.id.button_add_combination_key: {
                        try {
                            Bundle bundle = new Bundle();
                            QueryParams queryParams = new QueryParams();
                            JSONArray filterArray = new JSONArray();
                            filterArray.put(DeviceKey.LINK_DELAY_TIMER);
                            filterArray.put(DeviceKey.LINK_LOCAL);
                            queryParams.bParam = QueryParams.unsetIntMinPlusOne;
                            queryParams.extraJson = new JSONObject();
                            queryParams.extraJson.put("bParamList", filterArray);
                            bundle.putString("extra_choose_params", queryParams.toJson().toString());
                            bundle.putString("Intents:extra_json_query", deviceConfig.json);
                            bundle.putString("Intents:extra_title", getString(R.string.title_device_combination_key));
                            bundle.putInt("Intents:extra_dialog_theme", R.style.AppKitTheme_Base_AlertDialog_CombinationKey);
                            final Ble2_4gCombinationKeyFragment fragment = new Ble2_4gCombinationKeyFragment();
                            fragment.setListener(new KeySelectCallback() {
                                @Override
                                public void onKeySelected(DeviceKey newBleDeviceKeyObject) {
                                    newBleDeviceKeyObject.keyIndex = adjustLastMaxKeyIndex(true);
                                    pageKeys.add(newBleDeviceKeyObject);
                                    onKeysChanged();
                                    SmartLinkApplication.current().showToast(R.string.yzk_device_key_with_study_edit_mode_panel_toast_0229);
                                    fragment.dismissIfShown();
                                    //强制把键列表滚动到最后一个
                                    keyRecyclerView.smoothScrollToPosition(pageKeys.size());
                                }
                            });
                            fragment.setArguments(bundle);
                            fragment.show2(getChildFragmentManager(), "DeviceKeyWithStudyEditPanelFragment:Ble2_4gCombinationKeyFragment");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // A null key view puts the macro flow in add mode: the result is appended to
                    // the list rather than bound to a panel key.
                    case R.id.button_add_macro: {
                        goToAddMacro(null, "morePanel");
                        break;
                    }
                    // Null key view, so the multi-function screen creates a new key; selectedView
                    // becomes null as well.
                    case R.id.button_add_multi_fun: {
                        goToAddMultiFunction(null, "morePanel");
                        break;
                    }
                    // Null key view, so the chosen expand key is appended to the list.
                    case R.id.button_add_expand_key: {
                        goToAddExpandKey(null, "morePanel");
                        break;
                    }
                    // Saving needs at least one key and a non-blank panel name; each missing part
                    // shows a message and returns from the listener. The keys and name go into a
                    // copy of the device JSON, which is parsed into a DeviceControllerObject. It
                    // is saved only when the study manager implements StudyPanelHost; a
                    // JSONException is only logged.
                    case R.id.button_add_to_iCLICK:
                        try {
                            JSONArray panelKey = toJsonArrayWithPages(false);
                            if (panelKey.length() == 0) {
                                DialogHelper.showMessage(getContext(), getString(R.string.yzk_device_key_with_study_edit_mode_panel_message_05a6));
                                return;
                            }
                            String panelName = panelNameView.getText().toString().trim();
                            if (TextUtils.isEmpty(panelName)) {
                                DialogHelper.showMessage(getContext(), getString(R.string.yzk_device_key_with_study_edit_mode_panel_message_058c));
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(deviceConfig.json);
                            jsonObject.put("ykmessageStr", panelKey.toString());
                            jsonObject.put("device_setname", panelName);

                            DeviceControllerObject deviceControllerObject = new DeviceControllerObject();
                            deviceControllerObject.readFromJson(jsonObject);
                            if (studyManager instanceof StudyPanelHost) {
                                StudyPanelHost studyPanelHost = (StudyPanelHost) studyManager;
                                studyPanelHost.saveDeviceSettings(deviceControllerObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.button_add_device_key:
                        // A null key view makes onKeyExtraAction clear selectedView, so the chosen
                        // key is added rather than replacing one.
                        onKeyExtraAction(null);
                        break;
                    //打开自定义添加遥控器
                    case R.id.button_add_uart_key: {
                        // Enables key events before opening the custom UART remote screen with the
                        // get-content action and empty strings for the three remaining arguments.
                        canAcceptKeyEvent = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("AddParamsUARTCustomRemoteSimplePanelFragment:EXTRA_ACTION", "ACTION_GET_CONTENT_EVENT");
                        ICLICKAddDeviceHelper.goToUartCustomRemoteWithBundle(getContext(), bundle, "", "", "");
                        break;
                    }
                }
            }
        };

        View cancel_edit_btn = panelRoot.findViewById(R.id.button_back);
        if (cancel_edit_btn != null) {
            cancel_edit_btn.setOnClickListener(clickListener);
        }

        //面板添加按键
        View add_button = panelRoot.findViewById(R.id.button_more);
        if (add_button != null) {
            add_button.setOnClickListener(clickListener);
            // On remotes where isKeyTypeAddable is false, the "more" button is hidden, so the edit
            // panel cannot be opened from it.
            if (!isKeyTypeAddable(protocolType)) {
                add_button.setVisibility(View.GONE);
            }
        }

        //保持面板
        View keep_panel_button_view = panelRoot.findViewById(R.id.button_add_to_iCLICK);
        if (keep_panel_button_view != null) {
            keep_panel_button_view.setOnClickListener(clickListener);
            // The save-to-device button is wired but hidden, so its branch above is reachable only
            // if something else shows it.
            keep_panel_button_view.setVisibility(View.GONE);
        }

        studyModeButton = panelRoot.findViewById(R.id.button_add_ir);
        if (studyModeButton != null) {
            studyModeButton.setOnClickListener(clickListener);
        }
        moreButton = panelRoot.findViewById(R.id.button_add_rf);
        if (moreButton != null) {
            moreButton.setOnClickListener(clickListener);
        }
        //联动遥控器按键
        combinationKeyButton = panelRoot.findViewById(R.id.button_add_combination_key);
        if (combinationKeyButton != null) {
            combinationKeyButton.setOnClickListener(clickListener);
            // Hidden by default and shown below only for protocol types 4005, 4015 and 4010.
            combinationKeyButton.setVisibility(View.GONE);
        }

        //添加按键
        addKeyButton = panelRoot.findViewById(R.id.button_add_device_key);
        if (addKeyButton != null) {
            addKeyButton.setOnClickListener(clickListener);
            // Hidden here, then made visible a few lines below for every protocol.
            addKeyButton.setVisibility(View.GONE);
        }

        //添加宏
        addMacroButton = panelRoot.findViewById(R.id.button_add_macro);
        if (addMacroButton != null) {
            addMacroButton.setOnClickListener(clickListener);
            addMacroButton.setVisibility(View.VISIBLE);
        }

        //添加多功能键
        addMultiFunctionButton = panelRoot.findViewById(R.id.button_add_multi_fun);
        if (addMultiFunctionButton != null) {
            addMultiFunctionButton.setOnClickListener(clickListener);
            addMultiFunctionButton.setVisibility(View.VISIBLE);
        }
        //添加扩展键
        expandKeyButton = panelRoot.findViewById(R.id.button_add_expand_key);
        if (expandKeyButton != null) {
            expandKeyButton.setOnClickListener(clickListener);
            expandKeyButton.setVisibility(View.VISIBLE);
        }
        if (protocolType == 2 || protocolType == 3 || protocolType == 4) {
            if (scenePanelButton != null) {
                scenePanelButton.setVisibility(View.VISIBLE);
            }
        } else if (protocolType == 4003) {
            if (deviceKeyButton != null) {
                deviceKeyButton.setVisibility(View.VISIBLE);
            }
        }
        if (protocolType == 4005 || protocolType == 4015 || protocolType == 4010) {
            if (combinationKeyButton != null) {
                combinationKeyButton.setVisibility(View.VISIBLE);
            }
        }
        if (addKeyButton != null) {
            addKeyButton.setVisibility(View.VISIBLE);
        }
        //UART自定义遥控器
        View uartcustomRemoteButton = panelRoot.findViewById(R.id.button_add_uart_key);
        if (uartcustomRemoteButton != null) {
            uartcustomRemoteButton.setOnClickListener(clickListener);
            uartcustomRemoteButton.setVisibility(View.VISIBLE);
        }

        //结束初始化，重新计算菜单里面的按钮
        refreshOptionsMenu();
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the register call in onCreate. The running search task is
        // cancelled so it cannot update the adapter after the fragment is gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        TaskCanceller.cancelIfRunning(searchTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than in onStart lets the fragment get key results while
        // another screen it opened is in front.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The search item sits in the fragment menu group, starts hidden, and its visibility then
        // follows onPrepareOptionsMenu, which shows the group only while the edit panel is open.
        MenuItem menuItem = menu.add(R.id.group_id_for_fragment_menu, R.id.menu_search_more_keys, 0, R.string.menu_search);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setVisible(false);

        SearchView searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.menu_search_view, null);
        searchView.setIconifiedByDefault(true);
        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
        searchView.setQueryHint(getString(R.string.menu_search));
        // The hidden SearchView field "mSearchSrcTextView" is read by reflection to set a threshold of 1, so
        // suggestions start after one character. If the field is missing, the error is only logged
        // and the default threshold stays.
        try {
            // 让搜索框输入一个字符就开始提示
            Class<?> searchViewClass = SearchView.class;
            Field mQueryTextViewField = searchViewClass.getDeclaredField("mSearchSrcTextView");
            mQueryTextViewField.setAccessible(true);
            SearchView.SearchAutoComplete mQueryTextView = (SearchView.SearchAutoComplete) mQueryTextViewField.get(searchView);
            mQueryTextView.setThreshold(1);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Filtering is live on every text change. With an empty pageKeys the text is ignored. A
        // blank query cancels any search and restores the full list; any other query starts a new
        // background search. Submit is consumed and does nothing more.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                if (pageKeys.size() > 0) {
                    searchQuery = newText.toString().trim();
                    if (searchQuery.length() == 0) {
                        TaskCanceller.cancelIfRunning(searchTask);
                        keyAdapter.replaceItems(pageKeys);
                    } else {
                        searchKeys(searchQuery);
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
        menuItem.setActionView(searchView);
        menuItem.collapseActionView();
        // Icon and show flags are set after the action view, so the item starts as a collapsed
        // icon that expands into the search field.
        menuItem.setIcon(R.drawable.yzk_device_key_with_study_edit_mode_panel_image_0255);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    public boolean isEditPanelShown() {
        // False both before initKeyList has found the panel and while the panel is GONE.
        return editPanel != null && editPanel.getVisibility() == View.VISIBLE;
    }

    public void setEditPanelShown(boolean shown, boolean animate) {
        // Hiding is always allowed, but showing is refused when the panel is missing or
        // mEditModeEnabled is false. The animation is attached in both cases but started only when
        // animate is true. The menu is refreshed last so the search item tracks the panel.
        if (editPanel == null || (shown && !mEditModeEnabled)) {
            return;
        }
        if (shown) {
            editPanel.setVisibility(View.VISIBLE);
            editPanel.setAnimation(showAnimation);
            if (animate) {
                showAnimation.start();
            }
        } else {
            editPanel.setVisibility(View.GONE);
            editPanel.setAnimation(hideAnimation);
            if (animate) {
                hideAnimation.start();
            }

        }
        refreshOptionsMenu();
    }

    @Override
    public boolean onLongClick(View v) {
        if (isLongPressAllowed(protocolType)) {
            if (v instanceof CheckedTextView && v.getTag() instanceof DeviceKey) {
                showKeyActionDialog((CheckedTextView) v);
            }
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.group_id_for_fragment_menu, isEditPanelShown());
        //搜索按钮默认收起
        MenuItem searchItem = menu.findItem(R.id.menu_search_more_keys);

        if (searchItem != null) {
            searchItem.collapseActionView();
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both dialogs are created on first use and reused. Their listener is replaced on each show,
     * so callbacks always act on the latest key view.
     */
    private UARTKeyEditDialogFragment ttlKeyDialog;
    private UARTKeyEditDialogFragment uartKeyDialog;

    /**
     * Opens the expand-key config dialog, or only shows a message when the current remote is
     * classic. Key events are turned off while it is open. The dialog gets the device JSON with
     * the current keys from buildJsonArray(true, true, true) under ykmessageStr, and when editing
     * a key that has values, the key itself.
     */
    protected void goToAddExpandKey(final CheckedTextView keyView, final String intentAction) {
        if (!ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote)) {
            DebugLog.logMessage("DeviceKeyWithStudyEditPanelFragment", "goToAddExpandKey 当前iCLICK不支持");
            new AlertDialogBuilder(getContext()).showMessage(getString(R.string.yzk_device_key_with_study_edit_mode_panel_message_0566), null);
            return;
        }
        try {
            canAcceptKeyEvent = false;
            Bundle bundle = new Bundle();
            QueryParams queryParams = new QueryParams();
            queryParams.room = deviceConfig.getBxkLabel();

            queryParams.includeBleDevice = true;
            queryParams.includeDeviceLink = ICLickRemoteHelper.isNonClassicModel(ICLickRemoteHelper.currentRemote);
            queryParams.includeDeviceMacro = true;
            JSONArray filterArray = new JSONArray();
            // Multi-function and timer links are always in the filter list; LINK_DEVICE_SCENE is
            // added except on classic Tuya remotes.
            filterArray.put(DeviceKey.LINK_MULTI_FUNCTION);
            filterArray.put(DeviceKey.LINK_TIMER);
            if (!ICLickRemoteHelper.isClassicTuyaRemote(ICLickRemoteHelper.currentRemote)) {
                filterArray.put(DeviceKey.LINK_DEVICE_SCENE);
            }
            queryParams.bParam = QueryParams.unsetIntMinPlusOne;
            queryParams.extraJson = new JSONObject();
            queryParams.extraJson.put("bParamList", filterArray);
            bundle.putString("extra_choose_params", queryParams.toJson().toString());
            JSONObject deviceJson = new JSONObject(deviceConfig.json);
            String ykmessageStr = buildJsonArray(true, true, true).toString();
            if (!TextUtils.isEmpty(ykmessageStr)) {
                deviceJson.put("ykmessageStr", ykmessageStr);
            }
            bundle.putString("Intents:extra_json_query", deviceJson.toString());
            bundle.putInt("Intents:extra_dialog_theme", R.style.AppKitTheme_Base_AlertDialog_CombinationKey);
            final PowerHelpKeyConfigFragment fragment = new PowerHelpKeyConfigFragment();
            fragment.setKeyChooseCallback(new KeySelectCallback() {
                @Override
                public void onKeySelected(DeviceKey deviceKey) {
                    // Keys without values are ignored. When editing, the selected name and values
                    // are copied into the existing key object, so its identity and keyIndex stay
                    // and the lists holding it see the change.
                    if (deviceKey.hasKeyValues()) {
                        List<DeviceKey.KeyValue> keyValues = deviceKey.values;
                        DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "keyMacroConfigFragment onDeviceKeySelected " + keyValues.get(0).value);
                        if (keyView != null) {
                            DeviceKey currentKeyObject = (DeviceKey) keyView.getTag();
                            currentKeyObject.name = deviceKey.name;
                            currentKeyObject.values.clear();
                            currentKeyObject.values.addAll(deviceKey.values);

                            // For "morePanel" the key is found in pageKeys by keyIndex and
                            // replaced there and at the same adapter position. If no index
                            // matches, only the copy into the object remains and an error is
                            // logged. Any other action rebinds the panel key view.
                            if (intentAction.equals("morePanel")) {
                                int findPos = -1;
                                int index = 0;
                                for (DeviceKey activeKey : pageKeys) {
                                    if (activeKey.keyIndex == currentKeyObject.keyIndex) {
                                        //找到了
                                        findPos = index;
                                        break;
                                    }
                                    index++;
                                }
                                fragment.dismissIfShown();
                                if (findPos != -1) {
                                    DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "goToAddMacro onDeviceKeySelected findPos=" + findPos);
                                    pageKeys.set(findPos, currentKeyObject);
                                    if (keyAdapter != null) {
                                        keyAdapter.replaceItem(findPos, currentKeyObject);
                                        DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "goToAddMacro onDeviceKeySelected MorePanel update moreKeysAdapter position=" + findPos);
                                    }

                                    SmartLinkApplication.current().showToast(R.string.yzk_device_key_with_study_edit_mode_panel_toast_022b);
                                } else {
                                    DebugLog.logError("DeviceKeyWithStudyEditPanelFragment", "goToAddMacro onDeviceKeySelected MorePanel findPos=" + findPos + ", ignore");
                                }

                            } else {
                                fragment.dismissIfShown();
                                bindKey(keyView, currentKeyObject);
                                DebugLog.logError("DeviceKeyWithStudyEditPanelFragment", "goToAddMacro onDeviceKeySelected bindKeyView key_index=" + currentKeyObject.keyIndex);
                            }

                        } else {
                            // Add mode: the new key gets the next last index, is appended and
                            // scrolled to, and the dialog closes.
                            deviceKey.keyIndex = adjustLastMaxKeyIndex(true);
                            pageKeys.add(deviceKey);
                            onKeysChanged();
                            SmartLinkApplication.current().showToast(R.string.yzk_device_key_with_study_edit_mode_panel_toast_0229);
                            fragment.dismissIfShown();
                            //强制把键列表滚动到最后一个
                            keyRecyclerView.smoothScrollToPosition(pageKeys.size());
                        }

                    }
                }
            });
            if (keyView != null && keyView.getTag() instanceof DeviceKey) {
                DeviceKey deviceKey = (DeviceKey) keyView.getTag();
                if (deviceKey.hasKeyValues()) {
                    bundle.putString("PowerHelpKeyConfigFragment:EXTRA_KEY_INFO", deviceKey.toJson().toString());
                }
            }
            fragment.setArguments(bundle);
            fragment.show2(getChildFragmentManager(), "DeviceKeyWithStudyEditPanelFragment:KeyMacroConfigFragment");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter name hides the headerView field. The only call passes specialKeyView itself,
     * so the type check and the view that gets bound are the same object.
     */
    protected void bindSpecialKeyView(View headerView, DeviceKey deviceKeyObject) {
        headerView.setVisibility(View.VISIBLE);
        if (headerView instanceof CheckedTextView) {
            CheckedTextView specialKeyView = (CheckedTextView) DeviceKeyWithStudyEditModePanelFragment.this.specialKeyView;
            bindKey(specialKeyView, deviceKeyObject);
            specialKeyView.setOnClickListener(this);
        }
    }

    /**
     * Same flow as goToAddExpandKey, but for macros: BLE devices are included only when
     * ICLickRemoteHelper.isFeatureDisabled() is true, the filter list has seven link types, and
     * the key to edit is passed under the macro extra. The result is handled the same way, by
     * replace, update-in-list or append.
     */
    protected void goToAddMacro(final CheckedTextView keyView, final String intentAction) {
        if (!ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote)) {
            DebugLog.logMessage("DeviceKeyWithStudyEditPanelFragment", "goToAddMacro 当前iCLICK不支持");
            new AlertDialogBuilder(getContext()).showMessage(getString(R.string.yzk_device_key_with_study_edit_mode_panel_message_0566), null);
            return;
        }
        try {
            canAcceptKeyEvent = false;
            Bundle bundle = new Bundle();
            QueryParams queryParams = new QueryParams();
            queryParams.room = deviceConfig.getBxkLabel();
            queryParams.includeBleDevice = ICLickRemoteHelper.isFeatureDisabled();

            JSONArray filterArray = new JSONArray();
            filterArray.put(DeviceKey.LINK_CUSTOM);
            filterArray.put(DeviceKey.LINK_CUSTOM_HEX);
            filterArray.put(DeviceKey.LINK_NET);
            filterArray.put(DeviceKey.LINK_DELAY_TIMER);
            filterArray.put(DeviceKey.LINK_LOCAL);
            filterArray.put(DeviceKey.LINK_RF_MOTION);
            filterArray.put(DeviceKey.LINK_UART);
            queryParams.bParam = QueryParams.unsetIntMinPlusOne;
            queryParams.extraJson = new JSONObject();
            queryParams.extraJson.put("bParamList", filterArray);

            bundle.putString("extra_choose_params", queryParams.toJson().toString());

            JSONObject deviceJson = new JSONObject(deviceConfig.json);
            String ykmessageStr = buildJsonArray(true, true, true).toString();
            if (!TextUtils.isEmpty(ykmessageStr)) {
                deviceJson.put("ykmessageStr", ykmessageStr);
            }
            bundle.putString("Intents:extra_json_query", deviceJson.toString());
            bundle.putString("Intents:extra_title", getString(R.string.title_key_macro_config));
            bundle.putInt("Intents:extra_dialog_theme", R.style.AppKitTheme_Base_AlertDialog_CombinationKey);

            final KeyMacroConfigFragment fragment = new KeyMacroConfigFragment();
            fragment.setKeyChooseCallback(new KeySelectCallback() {

                @Override
                public void onKeySelected(DeviceKey deviceKey) {
                    if (deviceKey.hasKeyValues()) {
                        List<DeviceKey.KeyValue> keyValues = deviceKey.values;
                        DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "keyMacroConfigFragment onDeviceKeySelected " + keyValues.get(0).value);
                        if (keyView != null) {
                            DeviceKey currentKeyObject = (DeviceKey) keyView.getTag();
                            currentKeyObject.name = deviceKey.name;
                            currentKeyObject.values.clear();
                            currentKeyObject.values.addAll(deviceKey.values);

                            if (intentAction.equals("morePanel")) {
                                int findPos = -1;
                                int index = 0;
                                for (DeviceKey activeKey : pageKeys) {
                                    if (activeKey.keyIndex == currentKeyObject.keyIndex) {
                                        //找到了
                                        findPos = index;
                                        break;
                                    }
                                    index++;
                                }
                                fragment.dismissIfShown();
                                if (findPos != -1) {
                                    DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "goToAddMacro onDeviceKeySelected findPos=" + findPos);
                                    pageKeys.set(findPos, currentKeyObject);
                                    if (keyAdapter != null) {
                                        keyAdapter.replaceItem(findPos, currentKeyObject);
                                        DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "goToAddMacro onDeviceKeySelected MorePanel update moreKeysAdapter position=" + findPos);
                                    }

                                    SmartLinkApplication.current().showToast(R.string.yzk_device_key_with_study_edit_mode_panel_toast_022b);
                                } else {
                                    DebugLog.logError("DeviceKeyWithStudyEditPanelFragment", "goToAddMacro onDeviceKeySelected MorePanel findPos=" + findPos + ", ignore");
                                }

                            } else {
                                fragment.dismissIfShown();
                                bindKey(keyView, currentKeyObject);
                                DebugLog.logError("DeviceKeyWithStudyEditPanelFragment", "goToAddMacro onDeviceKeySelected bindKeyView key_index=" + currentKeyObject.keyIndex);
                            }

                        } else {
                            deviceKey.keyIndex = adjustLastMaxKeyIndex(true);
                            pageKeys.add(deviceKey);
                            onKeysChanged();
                            SmartLinkApplication.current().showToast(R.string.yzk_device_key_with_study_edit_mode_panel_toast_0229);
                            fragment.dismissIfShown();
                            //强制把键列表滚动到最后一个
                            keyRecyclerView.smoothScrollToPosition(pageKeys.size());
                        }

                    }
                }
            });

            if (keyView != null && keyView.getTag() instanceof DeviceKey) {
                DeviceKey deviceKey = (DeviceKey) keyView.getTag();
                if (deviceKey.hasKeyValues()) {
                    bundle.putString("KeyMacroConfigFragment:extra_key_info", deviceKey.toJson().toString());
                }
            }
            fragment.setArguments(bundle);
            fragment.show2(getChildFragmentManager(), "DeviceKeyWithStudyEditPanelFragment:KeyMacroConfigFragment");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the macro and expand flows, this opens a hosted screen instead of a dialog and
     * returns no callback here. selectedView records the key being edited, or null for a new key,
     * so onKeyGet can choose between replace and add. Key events are turned off after launch, but
     * update events still reach onKeyGet.
     */
    protected void goToAddMultiFunction(final CheckedTextView keyView, final String intentAction) {
        if (!ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote)) {
            DebugLog.logMessage("DeviceKeyWithStudyEditPanelFragment", "goToAddMultiFunction 当前iCLICK不支持");
            new AlertDialogBuilder(getContext()).showMessage(getString(R.string.yzk_device_key_with_study_edit_mode_panel_message_0566), null);
            return;
        }

        selectedView = keyView;
        Bundle bundle = new Bundle();
        bundle.putString("Intents:extra_json_query", deviceConfig.json);
        bundle.putString("Intents:extra_title", getString(R.string.yzk_device_key_with_study_edit_mode_panel_title_0772));
        if (keyView != null && keyView.getTag() instanceof DeviceKey) {
            DeviceKey currentKeyObject = (DeviceKey) keyView.getTag();
            bundle.putString("DeviceKeyObject", currentKeyObject.toJson().toString());
        }
        bundle.putString("extra_className", MultiFunctionKeyConfigFragment.class.getName());
        FragmentHostActivity.startFragment(getContext(), bundle);
        canAcceptKeyEvent = false;
    }

    /** Before keys come back from another screen: drop a half-made key selection and take key events again. */
    protected void beginKeysUpdate() {
        cancelSelection();
        canAcceptKeyEvent = true;
    }

    /**
     * Matches incoming keys by name, first against the fixed panel keys, then against the list. A
     * match takes the new values by reference, not a copy. Keys found in neither are numbered
     * after the current list maximum and appended; a maximum of 110 and two new keys give 111 and
     * 112. Panel and list key names must not be null.
     */
    public void onTVChannelsResultEvent(TvChannelsResultEvent tvChannelsResultEvent) {
        if (tvChannelsResultEvent.actionId == R.id.model_choose_tv_channel) {
            DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "onTVChannelsResultEvent");
            if (tvChannelsResultEvent.keys != null) {
                beginKeysUpdate();
                List<DeviceKey> updatekeys = new ArrayList<>(tvChannelsResultEvent.keys.size());
                boolean findIt = false;
                for (DeviceKey deviceKeyObject : tvChannelsResultEvent.keys) {
                    findIt = false;
                    for (DeviceKey panelKey : mainKeys) {
                        if (panelKey.name.equals(deviceKeyObject.name)) {
                            panelKey.values = deviceKeyObject.values;
                            DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "onTVChannelsResultEvent update PanelKey " + panelKey.name);
                            findIt = true;
                            break;
                        }
                    }
                    if (!findIt) {
                        updatekeys.add(deviceKeyObject);
                    }
                }

                //更新到moreKeys里面
                List<DeviceKey> addkeys = new ArrayList<>(updatekeys.size());
                for (DeviceKey deviceKeyObject : updatekeys) {
                    findIt = false;
                    for (DeviceKey moreKey : pageKeys) {
                        if (moreKey.name.equals(deviceKeyObject.name)) {
                            moreKey.values = deviceKeyObject.values;
                            DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "onTVChannelsResultEvent update MoreKey " + moreKey.name);
                            findIt = true;
                            break;
                        }
                    }
                    if (!findIt) {
                        addkeys.add(deviceKeyObject);
                    }
                }

                int max_index = IrKey.KeyTypeUtil.maxIndex(pageKeys);
                for (DeviceKey deviceKeyObject : addkeys) {
                    max_index++;
                    deviceKeyObject.keyIndex = max_index;
                }
                //添加到moreKeys里面
                DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "onTVChannelsResultEvent need add to MoreiCLICKDeviceKeyObjectList " + addkeys.size());
                pageKeys.addAll(addkeys);
                onKeysChanged();
                //强制把键列表滚动到最后一个
                keyRecyclerView.smoothScrollToPosition(pageKeys.size());

                SmartLinkApplication.current().showToast(R.string.yzk_device_key_with_study_edit_mode_panel_toast_0229);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIRPinpaiReturn(BrandInfo brandInfo) {
        canAcceptKeyEvent = true;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Intents:extra_title", getString(R.string.yzk_cloud_code_remote_touch_image_view_title_05df));
            bundle.putString("extra_className", SuperiCLICKBleIRTestCodeModeFragment.class.getName());
            if (CodeUtils.isSpecialDevice(deviceConfig)) {
                bundle.putString("cloudcodeplan.v1:from", "from_ble");
            } else {
                bundle.putString("cloudcodeplan.v1:from", "from_2_4g");
            }
            bundle.putString("com.jalrolor.app.smartlink.model:DevicePinpaiObject", brandInfo.toJson().toString());
            FragmentHostActivity.startFragment(getActivity(), bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyGet(DeviceChangeEvent event) {
        // 更新键的事件不受canAcceptKeyEvent限制
        if (event.eventId != R.id.model_update_iclick_device_key) {
            // Only choose events for device or scene keys get past this point, and only while
            // canAcceptKeyEvent is true.
            if (event.eventId != R.id.model_choose_iclick_device_key && event.eventId != R.id.model_choose_iclick_scene_key) {
                return;
            }
            if (!canAcceptKeyEvent) {
                DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "onKeyGet canAcceptDeviceKeyEvent false");
                return;
            }
        }
        List<DeviceKey> deviceKeyList = new ArrayList<>(100);
        if (event.eventId == R.id.model_choose_iclick_device_key || event.eventId == R.id.model_update_iclick_device_key) {
            DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "onKeyGet model_choose_iclick_device_key model_update_iclick_device_key");
            // A list payload contributes all its keys and a single DeviceKey contributes one.
            Object payload = event.data;
            if (payload instanceof List) {
                List<DeviceKey> newKeys = (List<DeviceKey>) payload;
                for (DeviceKey deviceKeyObject : newKeys) {
                    deviceKeyList.add(deviceKeyObject);
                }
            } else if (payload instanceof DeviceKey) {
                deviceKeyList.add((DeviceKey) payload);
            }

        } else if (event.eventId == R.id.model_choose_iclick_scene_key) {
            DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "onKeyGet model_choose_iclick_scene_key");
            SceneRecord sceneRecord = (SceneRecord) event.data;
            DeviceKey deviceButtonKeyObject = CommandFactory.buildScene2iCLICKKeyObject2(sceneRecord);
            // The display name is built as scene name, "--", a label, ":" and key name, then
            // "(2.4G)" or "(RF433)" from is24G, so every scene key shows its band.
            deviceButtonKeyObject.displayName = sceneRecord.sceneName + "--" + getString(R.string.yzk_device_key_with_study_edit_mode_panel_text_0a37) + ":" + deviceButtonKeyObject.name;
            if (deviceButtonKeyObject.is24G()) {
                deviceButtonKeyObject.displayName = deviceButtonKeyObject.displayName + "(2.4G)";
            } else {
                deviceButtonKeyObject.displayName = deviceButtonKeyObject.displayName + "(RF433)";
            }
            deviceKeyList.add(deviceButtonKeyObject);
        }
        DeviceKey newiCLICKDeviceKeyObject = deviceKeyList.get(0);
        DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "onKeyGet newiCLICKDeviceKeyObject=" + newiCLICKDeviceKeyObject.toJson().toString());
        //更新操作
        if (selectedView != null) {
            DeviceKey oldIclickDeviceKeyObject = (DeviceKey) selectedView.getTag();
            newiCLICKDeviceKeyObject.keyIndex = oldIclickDeviceKeyObject.keyIndex;
            bindKey(selectedView, newiCLICKDeviceKeyObject);
            selectedView = null;

        } else {
            //添加操作
            for (DeviceKey deviceKeyObject : deviceKeyList) {
                deviceKeyObject.keyIndex = adjustLastMaxKeyIndex(true);
                pageKeys.add(deviceKeyObject);
            }

            onKeysChanged();
            // The scroll runs 200 ms later through scrollToLastKey, which checks isAdded so a
            // fragment removed in the meantime does not touch its list.
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToLastKey();
                }
            }, 200L);
        }
    }

    /**
     * Scrolls without animation to the last index, pageKeys.size() - 1, and does nothing once the
     * fragment is no longer added.
     */
    private void scrollToLastKey() {
        if (isAdded()) {
            //强制把键列表滚动到最后一个
            keyRecyclerView.scrollToPosition(pageKeys.size() - 1);
        }
    }

    @Override
    protected void renameKey(CheckedTextView view, String intentAction) {
        // The first key value chooses the editor, and the first match wins: macro, multi-function,
        // expand key, UART, then, only with develop mode on, a device key whose bParam is
        // LINK_DELAY_TIMER or LINK_LOCAL opens the raw value dialog. Keys without values, and all
        // other types, use the superclass rename.
        DeviceKey deviceKeyObject = (DeviceKey) view.getTag();
        if (deviceKeyObject.hasKeyValues()) {
            if (deviceKeyObject.values.get(0).type == DeviceKey.TYPE_MACRO) {
                goToAddMacro(view, intentAction);
                return;
            } else if (deviceKeyObject.values.get(0).type == DeviceKey.LINK_MULTI_FUNCTION) {
                goToAddMultiFunction(view, intentAction);
                return;
            } else if (DeviceKey.isExpandKeyValue(deviceKeyObject.values.get(0))) {
                goToAddExpandKey(view, intentAction);
                return;
            } else if (deviceKeyObject.isUartKey()) {
                showUartKeyDialog(view, intentAction);
                return;
            } else if (DevelopConfigManager.getInstance().getBoolean("develop_mode_enable", false) && deviceKeyObject.values.get(0).type == DeviceKey.TYPE_DEVICE) {
                if (deviceKeyObject.values.get(0).bParam == DeviceKey.LINK_DELAY_TIMER || deviceKeyObject.values.get(0).bParam == DeviceKey.LINK_LOCAL) {
                    showKeyValueDialog(view, intentAction);
                    return;
                }
            }
        }
        super.renameKey(view, intentAction);
    }

    /**
     * Keys with options get five menu items (rename, test, option, edit value, delete); others get
     * four without option. The item view must be a CheckedTextView carrying its DeviceKey tag.
     */
    protected void showMoreKeyMenu(final int position, final View itemView) {
        final DeviceKey deviceKeyObject = (DeviceKey) itemView.getTag();
        if (studyManager.supportsKeyOption(deviceKeyObject)) {
            new AlertDialogBuilder(getActivity()).setItems(R.array.yzk_device_key_with_study_edit_mode_panel_items_004f, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        renameKey((CheckedTextView) itemView, "morePanel");
                    } else if (which == 1) {
                        testStudyCode(deviceKeyObject);
                    } else if (which == 2) {
                        openKeyOption(deviceKeyObject);
                    } else if (which == 3) {
                        showKeyValueDialog((CheckedTextView) itemView, "morePanel");
                    } else if (which == 4) {
                        // The item is removed by its key object, so a search filter showing a
                        // shorter list does not matter.
                        pageKeys.remove(deviceKeyObject);
                        onKeysChanged();
                    }
                }
            }).show();
        } else {
            new AlertDialogBuilder(getActivity()).setItems(R.array.yzk_device_key_with_study_edit_mode_panel_items_004e, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        renameKey((CheckedTextView) itemView, "morePanel");
                    } else if (which == 1) {
                        testStudyCode(deviceKeyObject);
                    } else if (which == 2) {
                        showKeyValueDialog((CheckedTextView) itemView, "morePanel");
                    } else if (which == 3) {
                        // Removed by object from the full list, as in the five-item menu, then
                        // onKeysChanged refreshes the grid.
                        pageKeys.remove(deviceKeyObject);
                        onKeysChanged();
                    }
                }
            }).show();
        }
    }

    /** The "option" item of a list key: the study host that offered options for it shows them. */
    protected void openKeyOption(DeviceKey deviceKey) {
        studyManager.openKeyOption(deviceKey);
    }

    protected void showTtlKeyDialog(final CheckedTextView keyView) {
        // The dialog's key is copied into the existing key object on save, so lists holding that
        // object see the change, and the view is rebound. Test sends the edited key without saving
        // it.
        final DeviceKey keyObject = (DeviceKey) keyView.getTag();
        if (ttlKeyDialog == null) {
            ttlKeyDialog = new UARTKeyEditDialogFragment();
        }
        ttlKeyDialog.setListener(new UARTKeyEditDialogFragment.KeyEditListener() {
            @Override
            public void onSave(DeviceKey deviceKeyObject) {
                deviceKeyObject.copyTo(keyObject);
                bindKey(keyView, keyObject);
            }

            @Override
            public void onTest(DeviceKey deviceKeyObject) {
                DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "onRequestTestCode requestTestCodeEvent " + deviceKeyObject);
                testStudyCode(deviceKeyObject);
            }
        });
        // The UART helper is created once, but it is loaded with the current key on every opening
        // before being handed to the dialog.
        if (ttlKeyProvider == null) {
            ttlKeyProvider = UARTKeyHelperFactory.createUartHelper();
        }
        ttlKeyProvider.loadKeyObject(keyObject);
        ttlKeyDialog.setDeviceKeyHelper(ttlKeyProvider);
        ttlKeyDialog.show2(getChildFragmentManager(), "DeviceKeyWithStudyEditPanelFragment:TtlKeyConfigDialogFragment");
    }

    protected void showUartKeyDialog(final CheckedTextView keyView, String intentAction) {
        // Same save and test flow as the TTL dialog, but with the 2.4G helper and a title from
        // buildKeyDescription for the key.
        final DeviceKey keyObject = (DeviceKey) keyView.getTag();
        if (uartKeyDialog == null) {
            uartKeyDialog = new UARTKeyEditDialogFragment();
        }
        uartKeyDialog.setListener(new UARTKeyEditDialogFragment.KeyEditListener() {
            @Override
            public void onSave(DeviceKey deviceKeyObject) {
                DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "requestUartKeyInfoEdit onSaveCode newCodeHexStr " + deviceKeyObject.getKeyValue(0).value);
                deviceKeyObject.copyTo(keyObject);
                bindKey(keyView, keyObject);
            }

            @Override
            public void onTest(DeviceKey deviceKeyObject) {
                DebugLog.debugPrint("DeviceKeyWithStudyEditPanelFragment", "requestUartKeyInfoEdit onRequestTestCode requestTestCodeEvent " + deviceKeyObject);
                testStudyCode(deviceKeyObject);
            }
        });
        if (uartKeyProvider == null) {
            uartKeyProvider = UARTKeyHelperFactory.create24GHelper("");
        }
        uartKeyProvider.loadKeyObject(keyObject);
        uartKeyDialog.setDialogTitle(buildKeyDescription(keyObject));
        uartKeyDialog.setDeviceKeyHelper(uartKeyProvider);
        uartKeyDialog.show2(getChildFragmentManager(), "DeviceKeyWithStudyEditPanelFragment:2_4GUARTKeyEditDialogFragment");
    }

    @Override
    protected void setBlinking(CheckedTextView keyView, boolean unused) {
    }

    @Override
    public void onStudyModeExit() {
        if (pendingAction == 2) {
            startStudyOnHost();
        } else if (pendingAction == 1) {
            addStudyKey();
        }
        pendingAction = -1;
    }

    /**
     * Does nothing unless the study manager implements StudyPanelHost.
     */
    private void startStudyOnHost() {
        if (studyManager instanceof StudyPanelHost) {
            ((StudyPanelHost) studyManager).startStudyCode();
        }
    }

    /**
     * Starts at 0; the add-IR and add-RF buttons set 1 when study mode is not active, and
     * onStudyModeExit resets it to -1.
     */
    private int pendingAction = 0;
    //搜索使用的参数
    private String searchQuery;
    private KeySearchTask searchTask;

    /**
     * Any earlier search is cancelled before the new one starts, so only the latest task is kept
     * in searchTask.
     */
    private void searchKeys(String query) {
        TaskCanceller.cancelIfRunning(searchTask);
        searchTask = new KeySearchTask();
        searchTask.execute(query);
    }

    /**
     * Extra host calls the panel uses when its study manager provides them: saving the edited
     * device and starting study on the host.
     */
    public interface StudyPanelHost extends StudyController {
        void saveDeviceSettings(DeviceControllerObject deviceControllerObject);

        void startStudyCode();
    }


    /**
     * 搜索
     */
    private class KeySearchTask extends BaseAsyncTask<String, Void, List<DeviceKey>> {

        @Override
        protected List<DeviceKey> doInBackground(String... params) {
            String query = params[0];
            List<DeviceKey> findKeys = new ArrayList<>(pageKeys.size());
            for (DeviceKey deviceKey : pageKeys) {
                if (deviceKey.name.toLowerCase().contains(query.toLowerCase())) {
                    findKeys.add(deviceKey);
                }
            }
            return findKeys;
        }

        @Override
        protected void onPostExecute(List<DeviceKey> deviceKeys) {
            super.onPostExecute(deviceKeys);
            keyAdapter.replaceItems(deviceKeys);
        }
    }

    /**
     * An empty input list changes nothing. Otherwise the keys that IrKey.KeyTypeUtil.filterValid
     * picks are removed, and the new keys are numbered after the remaining maximum (104 gives 105,
     * 106, ...) and appended. Every panel digit key is then cleared and rebound.
     */
    public void replaceKeys(List<DeviceKey> replacedKeys) {
        if (replacedKeys.size() > 0) {
            List<DeviceKey> validKeys = IrKey.KeyTypeUtil.filterValid(pageKeys);
            if (validKeys.size() > 0) {
                pageKeys.removeAll(validKeys);
            }
            int key_index = IrKey.KeyTypeUtil.maxIndex(pageKeys);
            for (DeviceKey key : replacedKeys) {
                key.keyIndex = ++key_index;
            }
            pageKeys.addAll(replacedKeys);
            onKeysChanged();

            for (CheckedTextView keyView : keyViews) {
                DeviceKey deviceKeyObject = (DeviceKey) keyView.getTag();
                if (IrKey.KeyTypeUtil.isDigitKey(deviceKeyObject)) {
                    deviceKeyObject.name = "";
                    deviceKeyObject.values.clear();
                    bindKey(keyView, deviceKeyObject);
                }
            }
        }

    }

    /**
     * Air-conditioner variant. Testing the confirm key sends a code built by InfoPanel from the
     * stored confirm code instead of the key's own value.
     */
    public static class ACDeviceConfirmCodePanelFragment extends DeviceKeyWithStudyEditModePanelFragment {

        private InfoPanel keyCodeManager;
        private AcIrCode deviceCodeStore;

        @Override
        public void onStudyModeStart() {
            keyCodeManager.restoreState();
        }

        @Override
        protected void testStudyCode(DeviceKey deviceKeyObject) {
            if (deviceKeyObject.hasKeyValues() && deviceKeyObject.getKeyValue(0).keyCode == DeviceKey.CODE_AC_CONFIRM) {
                int key_index = deviceKeyObject.keyIndex;
                if (key_index == -1) {
                    SmartLinkApplication.current().showText("无效按键");
                    return;
                }
                testStudyCode(keyCodeManager.buildKeyDefault(key_index, true));
            } else {
                super.testStudyCode(deviceKeyObject);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            keyCodeManager = new InfoPanel(getContext());

            String confirmCode = "";
            Iterator<DeviceKey> iterator = allKeys.iterator();
            while (iterator.hasNext()) {
                DeviceKey deviceKeyObject = iterator.next();
                if (deviceKeyObject.keyIndex != -1 && deviceKeyObject.values.size() == 1) {
                    DeviceKey.KeyValue keyValue = deviceKeyObject.values.get(0);
                    if (keyValue.type == DeviceKey.TYPE_DEVICE && keyValue.keyCode == DeviceKey.CODE_AC_CONFIRM) {
                        confirmCode = keyValue.value;
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(confirmCode)) {

                deviceCodeStore = AcIrCode.getOrCreate(deviceConfig.deviceType, confirmCode);
                keyCodeManager.setCode(deviceCodeStore);
            }
        }
    }
}
