/*
 * Shows a list of home scenes and lets the user run, edit, copy, delete or sync each one to a
 * gateway device. Scenes live in the SceneAdapter; rows bind through bindSceneViewHolder and route
 * every click to onClick, which branches on the clicked view's id. Gateway commands go out through
 * sendCommand and come back in controllerResultReceiveEvent, which tells results apart by
 * commandId. A gateway-side delete is remembered in pendingDelete until its reply arrives, and may
 * then chain into deleteScene for the server delete. Scene add, update and refresh events from
 * EventBus keep the adapter in sync.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.scene;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.FragmentArguments;
import app.util.RequestHelper;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.SceneRecord;

import app.address.AddressInfo;

import app.heatpump.DeviceRegistry;
import app.heatpump.DeviceState;

import refresh.RecyclerAdapters;

import dialog.DialogHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoRefreshBaseFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.SceneEditFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.SceneEditFragment_v2;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import app.common.toast.SmartLinkApplication;
import account.AccountManager;
import account.AccountInfo;
import callback.DeviceCallback;
import event.DeviceChangeEvent;
import app.command.ControllerManager;
import app.command.CommandFactory;
import app.command.GatewayRequestHelper;

import event.ControllerResultEvent;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class AbstractPelriRoSceneListFragment extends PelriRoRefreshBaseFragment
    implements View.OnClickListener {
    /**
     * Created in setupRecyclerView; updateSceneList, getSceneList, updateEmptyView and the event
     * handlers all assume it is already set.
     */
    protected SceneAdapter adapter;

    /**
     * Only one gateway delete can be pending at a time: a new request replaces it. It is cleared
     * on any error, on a 0x00, 0x01 or 0x06 reply to the delete command.
     */
    private PendingDelete pendingDelete;

    /**
     * Holds what is needed to finish a delete once the gateway answers: the scene, its row
     * position when the delete was asked for, and whether the server delete should follow.
     */
    private class PendingDelete {
        SceneRecord scene = null;
        int position = -1;
        /**
         * When false, a successful gateway reply only clears the pending state and the scene stays
         * on the server and in the list.
         */
        boolean reloadOnSuccess = false;
    }

    /**
     * Deletes a scene that may be stored on a gateway: with no device MAC or no matching gateway
     * it goes straight to the server delete, whatever reloadOnSuccess says; otherwise it sends a
     * delete command and waits for controllerResultReceiveEvent.
     */
    protected void requestDeleteSyncedScene(final SceneRecord homeSceneObject, int position, boolean reloadOnSuccess) {
        //先检查该场景所属的网关
        if (TextUtils.isEmpty(homeSceneObject.deviceMac)) {
            DebugLog.debugPrint("AbstractPelriRoSceneListFragment", "requestDeleteSyncedScene homeSceneObject.device_mac is empty, deleteScene");
            deleteScene(homeSceneObject, position);
            return;
        }

        DeviceControllerObject gatewayObject = ControllerManager.getInstance().findSmartDeviceGatewayObject(homeSceneObject.deviceMac);
        if (gatewayObject == null) {
            DebugLog.debugPrint("AbstractPelriRoSceneListFragment", "requestDeleteSyncedScene findIrAndRf433Gateway == null, deleteScene");
            deleteScene(homeSceneObject, position);
            return;
        }

        //用于存在等待删除的场景
        showProgress(getString(R.string.wait_delete_synced_scene));

        // Any earlier pending delete is overwritten here, so a reply to an older delete would act
        // on this newer scene.
        pendingDelete = new PendingDelete();
        pendingDelete.scene = homeSceneObject;
        pendingDelete.position = position;
        pendingDelete.reloadOnSuccess = reloadOnSuccess;
        // The icon id and isSetCommand flag set below are what make controllerResultReceiveEvent
        // handle the reply, and commandId marks it as a delete rather than a scene send.
        CommandList.Command command = CommandFactory.buildDeviceIdCommand(homeSceneObject);
        command.updateFrom(gatewayObject);
        command.sid = gatewayObject.id;
        // The tag is display text of the form gateway name, colon, scene name, for example "Living
        // room:Night".
        command.tag = gatewayObject.getDisplayName() +":"+ homeSceneObject.sceneName;
        command.isSetCommand = true;
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        command.commandId = R.id.command_scene_delete;
        command.paused = true;

        sendCommand(gatewayObject, command);
    }

    /**
     * Runs a scene on its gateway; returns false and shows a message when no gateway is given,
     * else returns whatever sendCommand returns.
     */
    public boolean sendSceneCommand(DeviceControllerObject gatewayObject, SceneRecord sceneRecord) {
        if (gatewayObject == null) {
            DialogHelper.showMessage(getContext(), getResources().getString(R.string.yzk_scene_buttons_message_05a5));
            return false;
        }
        // Built the same way as the delete command, but with the send commandId, so a reply is not
        // treated as a finished delete.
        CommandList.Command command = CommandFactory.buildDeviceQueryCommand(sceneRecord);
        command.updateFrom(gatewayObject);
        command.sid = gatewayObject.id;
        command.tag = gatewayObject.getDisplayName() +":"+ sceneRecord.sceneName;
        command.isSetCommand = true;
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        command.commandId = R.id.command_send_ir_or_rf433_to_gateway;
        command.paused = true;

        return sendCommand(gatewayObject, command);
    }

    /**
     * Replaces the whole list and then updates the empty view to match the new count.
     */
    protected void updateSceneList(List<SceneRecord> list) {
        adapter.replaceItems(list);
        updateEmptyView();
    }

    protected List<SceneRecord> getSceneList(){
        return adapter.getItems();
    }

    public class SceneAdapter extends RecyclerBaseAdapter<SceneRecord> {
        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSceneViewHolder(parent, viewType);
        }

        /**
         * Finds a scene by id rather than by object identity, so an edited copy of a scene still
         * matches its row; returns -1 when no row has that id.
         */
        public int indexOfScene(SceneRecord sceneRecord){
            int index = 0;
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                SceneRecord item = (SceneRecord) iterator.next();
                if (item.id == sceneRecord.id) {
                    return index;
                }
                index ++;
            }
            return -1;
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.super_repeater_scene_list;
    }

    @Override
    protected void setupRecyclerView(View view, QADKRecyclerView recyclerView) {
        super.setupRecyclerView(view, recyclerView);
        setupRecyclerView(recyclerView);
        onDataChanged();
    }

    /**
     * Builds a fresh adapter on each call, so any items held by an earlier adapter are dropped.
     */
    protected void setupRecyclerView(QADKRecyclerView recyclerView) {
        adapter = new SceneAdapter();
        recyclerView.initLinearLayout(1, -1, 1, -2);
        recyclerView.setAdapter(adapter);
        RecyclerAdapters.attachRefreshLayout(recyclerView, refreshLayout);

        // With no current address, pull-to-refresh is turned off.
        if (AddressInfo.current == null) {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * Subclasses can override this to use another row layout; the action buttons are looked up
     * only if the layout has an action container.
     */
    protected QADKRecyclerView.BaseViewHolder createSceneViewHolder(ViewGroup parent, int viewType) {
        return new SceneViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.home_scene_manage_item, parent, false));
    }

    public class SceneViewHolder extends QADKRecyclerView.BaseViewHolder<SceneRecord> {
        public View itemArea;
        public View childIndicator;

        public View actionContainer;

        //默认使用的字段含义
        public ImageView deleteButton;//删除
        public ImageView editButton;//编辑
        public ImageView copyButton;//复制
        public ImageView syncButton;//同步到网关

        public SceneViewHolder(View itemView) {
            super(itemView);

            itemArea = itemView.findViewById(R.id.itemRoot);
            childIndicator = itemView.findViewById(R.id.child_indicator);

            actionContainer = itemView.findViewById(R.id.action_container);
            // Without an action container all four buttons stay null, and bindSceneViewHolder
            // skips every null button.
            if (actionContainer != null) {
                deleteButton = (ImageView) actionContainer.findViewById(R.id.button_delete);//删除
                editButton = (ImageView) actionContainer.findViewById(R.id.button_edit);//编辑
                copyButton = (ImageView) actionContainer.findViewById(R.id.button_copy);//复制
                syncButton = (ImageView) actionContainer.findViewById(R.id.button_sync);//同步到网关
            }
        }

        @Override
        public void bindData(SceneRecord data) {
            super.bindData(data);

            // Every row reports clicks to the fragment, and onClick tells the views apart by id.
            setClickListener(AbstractPelriRoSceneListFragment.this);
            bindSceneViewHolder(this, data);
        }
    }

    /**
     * Tags each clickable view with its holder so onClick can get the row position back from the
     * view.
     */
    protected void bindSceneViewHolder(SceneViewHolder sceneViewHolder, SceneRecord homeSceneObject) {
        sceneViewHolder.itemArea.setOnClickListener(this);
        sceneViewHolder.itemArea.setTag(sceneViewHolder);

        // A label is shown before the name, for example label "Home" and name "Night" become
        // "Home--Night".
        if (TextUtils.isEmpty(homeSceneObject.label)) {
            sceneViewHolder.textView.setText(homeSceneObject.sceneName);
        } else {
            sceneViewHolder.textView.setText(homeSceneObject.label + "--" + homeSceneObject.sceneName);
        }

        if (sceneViewHolder.childIndicator != null) {
            // Rows are recycled, so each visibility is first reset and only then set for this
            // scene.
            sceneViewHolder.childIndicator.setVisibility(View.INVISIBLE);
            if (homeSceneObject.getItems().size() > 0) {
                sceneViewHolder.childIndicator.setVisibility(View.VISIBLE);
            }
        }
        if (sceneViewHolder.editButton != null) {
            sceneViewHolder.editButton.setVisibility(View.VISIBLE);
            sceneViewHolder.editButton.setOnClickListener(this);
            sceneViewHolder.editButton.setTag(sceneViewHolder);
        }

        if (sceneViewHolder.deleteButton != null) {
            sceneViewHolder.deleteButton.setVisibility(View.VISIBLE);
            sceneViewHolder.deleteButton.setTag(sceneViewHolder);
            sceneViewHolder.deleteButton.setOnClickListener(this);
            // A scene with deletable equal to 0 keeps its delete button hidden.
            if (homeSceneObject.deletable == 0) {
                sceneViewHolder.deleteButton.setVisibility(View.INVISIBLE);
            }
        }

        if (sceneViewHolder.copyButton != null) {
            sceneViewHolder.copyButton.setVisibility(View.VISIBLE);
            sceneViewHolder.copyButton.setTag(sceneViewHolder);
            sceneViewHolder.copyButton.setOnClickListener(this);
        }
        if (sceneViewHolder.syncButton != null) {
            sceneViewHolder.syncButton.setVisibility(View.VISIBLE);
            sceneViewHolder.syncButton.setTag(sceneViewHolder);
            sceneViewHolder.syncButton.setOnClickListener(this);
        }

        // When no account is logged in, all four action buttons are hidden, overriding the choices
        // made above.
        if (!AccountManager.getInstance().isLoggedIn()) {
            if (sceneViewHolder.deleteButton != null) {
                sceneViewHolder.deleteButton.setVisibility(View.INVISIBLE);
            }
            if (sceneViewHolder.editButton != null) {
                sceneViewHolder.editButton.setVisibility(View.INVISIBLE);
            }
            if (sceneViewHolder.copyButton != null) {
                sceneViewHolder.copyButton.setVisibility(View.INVISIBLE);
            }
            if (sceneViewHolder.syncButton != null) {
                sceneViewHolder.syncButton.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.itemRoot) {
            // Row clicks look up the holder through the RecyclerView; the buttons instead read the
            // holder stored in their tag.
            SceneViewHolder sceneViewHolder = (SceneViewHolder) recyclerView.getChildViewHolder(v);
            int position = sceneViewHolder.getAdapterPosition();
            SceneRecord scene = adapter.getItem(position);
            onSceneItemClick(scene);
        } else if (v.getId() == R.id.button_edit) {
            // 修改
            SceneViewHolder sceneViewHolder = (SceneViewHolder) v.getTag();
            int position = sceneViewHolder.getAdapterPosition();
            SceneRecord scene = adapter.getItem(position);
            // The edit screen gets this fragment's arguments plus the scene JSON.
            Bundle bundle = new Bundle(FragmentArguments.getArgs(this));
            bundle.putString("extra_scene_json_query", scene.json);
            PelriRoSceneEditFragment.launch(getContext(), bundle);

        } else if (v.getId() == R.id.button_delete) {
            // 删除
            SceneViewHolder tag = (SceneViewHolder) v.getTag();
            final int position = tag.getAdapterPosition();
            final SceneRecord scene = adapter.getItem(position);
            // Position and scene are read before the dialog opens, so the confirm acts on the row
            // as it was at click time.
            DialogHelper.showConfirmDialog(getContext(), getString(R.string.scene_confirm_delete), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    confirmDeleteScene(scene, position);
                }
            });

        } else if (v.getId() == R.id.button_copy) {
            //复制场景
             DialogHelper.showConfirmDialog(getContext(), getString(R.string.scene_confirm_copy), new DialogHelper.DialogCallback() {
                 @Override
                 public void onConfirm(DialogInterface dialog) {
                     super.onConfirm(dialog);
                     // Unlike delete, the copy reads the row only after the user confirms.
                     SceneViewHolder sceneViewHolder = (SceneViewHolder) v.getTag();
                     final int position = sceneViewHolder.getAdapterPosition();
                     final SceneRecord scene = adapter.getItem(position);
                     //先解析为json对象，再转换为场景对象
                     try {
                         JSONObject sceneJson = new JSONObject(scene.json);
                         // The copy's did and record_id are replaced by -1, so the editor receives
                         // the scene's contents without its ids.
                         sceneJson.put("did", -1);
                         sceneJson.put("record_id", -1);
                         Bundle bundle = new Bundle(getArguments());
                         bundle.putString("extra_scene_json_query", sceneJson.toString());
                         PelriRoSceneEditFragment.launch(getContext(), bundle);
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                 }
             });

        }  else if (v.getId() == R.id.button_sync) {
            SceneViewHolder sceneViewHolder = (SceneViewHolder) v.getTag();
            final int position = sceneViewHolder.getAdapterPosition();
            startSyncToPelriRo(adapter.getItem(position));
        }
    }

    /**
     * Needs at least one device in devices; the user picks one and the sync dialog activity opens
     * with the scene JSON, the device JSON and the origin id.
     */
    protected void startSyncToPelriRo(final SceneRecord scene) {
        if (!devices.isEmpty()) {
            selectDevice(new DeviceCallback() {
                @Override
                public void onDeviceSelected(DeviceControllerObject pelriRo) {
                    if (pelriRo != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Intents:extra_json_query", scene.json);
                        bundle.putString("extra_super_repeater_json_string", pelriRo.json);
                        bundle.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_home_scene);
                        SyncDataToPelriRoDialogActivity.launch(getContext(), bundle);
                    }
                }
            });
        } else {
            DialogHelper.showMessage(getContext(), getResources().getString(R.string.scene_sync_no_hub));
        }
    }

    /**
     * Asks the user first and only then starts the device picker in startSyncToPelriRo.
     */
    public void confirmSyncScene(final SceneRecord scene) {
        DialogHelper.showConfirmDialog(getContext(), getResources().getString(R.string.yzk_scene_buttons_confirm_08aa), new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                super.onConfirm(dialog);
                startSyncToPelriRo(scene);
            }
        });
    }

    /**
     * Empty hook, called once the list view is set up and on a list refresh event; subclasses load
     * their data here.
     */
    protected void onDataChanged() {
    }

    /**
     * A scene with no items opens the editor after a confirm; one with items runs on its gateway
     * if found, otherwise the user is offered a sync.
     */
    protected void onSceneItemClick(SceneRecord homeSceneObject) {

        final SceneRecord scene = homeSceneObject;

        if (scene.getItems().size() == 0) {

            DialogHelper.showConfirmDialog(getContext(), getResources().getString(R.string.yzk_scene_buttons_confirm_08af), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_scene_json_query", scene.json);
                    SceneEditFragment.openSceneEditor(getContext(), bundle);
                }
            });

        } else {
            final DeviceControllerObject gatewayObject = ControllerManager.getInstance().findSmartDeviceGatewayObject(scene.deviceMac);
            if (gatewayObject != null) {
                DialogHelper.showConfirmDialog(getContext(), null, getString(R.string.scene_gateway_confirm), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        super.onConfirm(dialog);
                        // Vibrates for 300 ms before the scene command is sent.
                        vibrate(300L);
                        sendSceneCommand(gatewayObject, scene);
                    }
                });
            } else {
                confirmSyncScene(scene);
            }
        }
    }

    @Override
    public void controllerResultReceiveEvent(ControllerResultEvent event) {
        DebugLog.debugPrint("AbstractPelriRoSceneListFragment", "controllerResultReceiveEvent "+event.command.tag);
        // Results can arrive after the fragment is detached, when getString and dialogs can no
        // longer be used.
        if (!isAdded()) {
            return;
        }
        if (event.command.iconResId == R.id.command_type_ir_or_rf433_to_gateway && event.command.isSetCommand) {
            // Any errorCode other than -1 is treated as a failure. 3 is the timeout case; only a
            // failed delete clears the pending delete and dismisses the progress dialog.
            if (event.command.retryDelay != -1) {
                if (event.command.retryDelay == 3) {
                    // 命令超时
                    if (event.command.commandId == R.id.command_scene_delete) {
                        //说明是删除场景命令执行失败了
                        DebugLog.debugPrint("AbstractPelriRoSceneListFragment", "controllerResultReceiveEvent error command_scene_delete errorCode_SETTING_OVERTIME");
                        dismissProgressDialog();
                        pendingDelete = null;
                    }
                    // isRunning works here as a shown-once flag: the first report for a command
                    // shows the message and sets it, so later reports for the same command object
                    // show nothing.
                    if (!event.command.isRunning()) {
                        event.command.setRunning(true);
                        DialogHelper.showMessage(getActivity(), getString(R.string.yzk_my_home_message_0a01));
                    }
                } else {
                    DebugLog.debugPrint("AbstractPelriRoSceneListFragment", "controllerResultReceiveEvent error isSetCommand "+event.command);
                    if (event.command.commandId == R.id.command_scene_delete) {
                        dismissProgressDialog();
                        pendingDelete = null;
                    }
                    if (!event.command.isRunning()) {
                        event.command.setRunning(true);
                        // The failure text comes from the error code itself, stored in retryDelay.
                        String errorMsg = CommandList.Command.errorMessage(getContext(), event.command.retryDelay);
                        DialogHelper.showMessage(getActivity(), errorMsg);
                    }
                }
                return;
            }
            DeviceState deviceState = event.response;
            // Only DeviceRegistry replies with at least one byte are read; others return and leave
            // any pending delete as it is.
            if (deviceState instanceof DeviceRegistry) {
                byte[] rawBytes = deviceState.rawBytes;
                if (rawBytes == null || rawBytes.length <= 0) {
                    return;
                }
                // The first reply byte picks the outcome: 0x01 and 0x06 finish a delete, 0x00
                // fails it, and 0x02 and 0x03 lead to a sync offer.
                if (rawBytes[0] == 0x01) {
                    if (event.command.commandId == R.id.command_scene_delete) {
                        //说明是删除场景命令执行OK了
                        DebugLog.debugPrint("AbstractPelriRoSceneListFragment", "controllerResultReceiveEvent command_scene_delete success");
                        dismissProgressDialog();
                        if (pendingDelete != null) {
                            if (pendingDelete.reloadOnSuccess) {
                                // The pending scene and position were saved in
                                // requestDeleteSyncedScene; deleteScene then finds the row again
                                // by id.
                                deleteScene(pendingDelete.scene, pendingDelete.position);
                            }
                            pendingDelete = null;
                        }
                    }
                    if (!event.command.isRunning()) {
                        event.command.setRunning(true);
                        SmartLinkApplication.current().showToast(R.string.super_repeater_error_01);
                    }
                    return;
                } else if (rawBytes[0] == 0x00) {
                    if (event.command.commandId == R.id.command_scene_delete) {
                        dismissProgressDialog();
                        pendingDelete = null;
                    }
                    if (!event.command.isRunning()) {
                        event.command.setRunning(true);
                        DialogHelper.showMessage(getContext(), DeviceRegistry.getErrorText(getContext(), rawBytes[0]));
                    }
                } else if (rawBytes[0] == 0x02) {
                    // The 0x02 and 0x03 cases act only when retryLimit is 2.
                    if (event.command.retryLimit == 2) {
                        List<SceneRecord> sceneRecords = adapter.getItems();
                        for (SceneRecord scene : sceneRecords) {
                            // The row is matched through the command's subDevice value; clearing
                            // deviceMac means a later delete or click no longer looks for a
                            // gateway.
                            if (scene.id == Long.valueOf(event.command.subDevice)) {
                                scene.deviceMac = "";
                                confirmSyncScene(scene);
                                return;
                            }
                        }
                    }
                } else if (rawBytes[0] == 0x03) {
                    if (event.command.retryLimit == 2) {
                        List<SceneRecord> sceneRecords = adapter.getItems();
                        SceneRecord targetScene = null;
                        for (SceneRecord scene : sceneRecords) {
                            if (scene.id == Long.valueOf(event.command.subDevice)) {
                                targetScene = scene;
                                break;
                            }
                        }
                        DeviceControllerObject targetGateway = null;
                        // The gateway is looked up from the scene's own MAC and may be null.
                        if (targetScene != null) {
                            targetGateway = ControllerManager.getInstance().findSmartDeviceGatewayObject(targetScene.deviceMac);
                        }
                        if (targetScene != null) {
                            final DeviceControllerObject finalTargetGateway = targetGateway;
                            final SceneRecord finalTargetScene = targetScene;
                            DialogHelper.showConfirmDialog(getContext(), getString(R.string.yzk_my_home_text_08b2), new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    super.onConfirm(dialog);
                                    // With a gateway found, the sync dialog opens right away;
                                    // without one, the MAC is cleared and the normal sync confirm
                                    // runs.
                                    if (finalTargetGateway != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Intents:extra_json_query", finalTargetScene.json);
                                        bundle.putString("extra_super_repeater_json_string", finalTargetGateway.json);
                                        bundle.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_home_scene);
                                        SyncDataToPelriRoDialogActivity.launch(getContext(), bundle);
                                    } else {
                                        finalTargetScene.deviceMac = "";
                                        confirmSyncScene(finalTargetScene);
                                    }
                                }
                            });
                        }
                    }
                } else if (rawBytes[0] == 0x06) {
                    // 0x06 finishes a delete just like 0x01, but with no toast.
                    if (event.command.commandId == R.id.command_scene_delete) {
                        //不支持
                        //说明是删除场景命令执行OK了
                        DebugLog.debugPrint("AbstractPelriRoSceneListFragment", "controllerResultReceiveEvent command_scene_delete OP_ERROR_06_unknown_command");
                        dismissProgressDialog();
                        if (pendingDelete != null) {
                            if (pendingDelete.reloadOnSuccess) {
                                deleteScene(pendingDelete.scene, pendingDelete.position);
                            }
                            pendingDelete = null;
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneChange(DeviceChangeEvent homeSceneChangeEvent) {
        switch (homeSceneChangeEvent.eventId) {
            case R.id.model_update_iclick_scene:
            case R.id.model_add_iclick_scene:
                Object object = homeSceneChangeEvent.data;
                if (object instanceof SceneRecord) {
                    SceneRecord scene = (SceneRecord) object;
                    // An add or update replaces the row with the same id, or appends the scene if
                    // no row has it.
                    int position = adapter.indexOfScene(scene);
                    DebugLog.debugPrint("AbstractPelriRoSceneListFragment", "onSceneChange "+scene.sceneName+", position "+position);
                    if (position >= 0) {
                        adapter.replaceItem(position, scene);
                    } else {
                        adapter.addItem(scene);
                    }
                    updateEmptyView();
                    // Only events posted by one of the two scene editors lead to a sync offer.
                    if (homeSceneChangeEvent.source.equals(SceneEditFragment.class.getName()) || homeSceneChangeEvent.source.equals(SceneEditFragment_v2.class.getName())) {
                        confirmSyncScene(scene);
                    }
                }
                break;
            case R.id.model_refresh_iclick_scene_list:
                DebugLog.debugPrint("AbstractPelriRoSceneListFragment", "onSceneChange model_refresh_iclick_scene_list");
                onDataChanged();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The service is bound while the fragment is started and unbound in onStop, so it stays
        // bound only between the two.
        bindCenterServiceIfSignedIn();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindCenterServiceIfSignedIn();
    }

    /**
     * Needs the adapter to exist; the empty view is shown only when the adapter has no items.
     */
    protected void updateEmptyView(){
        if (emptyView != null){
            if (adapter.getItemCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Default just runs the server delete; the gateway delete in requestDeleteSyncedScene is not
     * part of this path.
     */
    protected void confirmDeleteScene(SceneRecord scene, int position){
        deleteScene(scene, position);
    }
    /**
     * Sends the scene delete to the server with the account's uid and password, the home id and
     * the record id, showing a progress dialog until the request ends.
     */
    protected void deleteScene(final SceneRecord scene, final int position) {
        DebugLog.debugPrint("AbstractPelriRoSceneListFragment", "deleteScene position " + position + ", scene "+scene.sceneName);
        try {
            JSONObject deleteObject = new JSONObject();
            deleteObject.put("method", "xygj.iclick.scene.delete");
            JSONObject obj_in = new JSONObject();
            AccountInfo accountToken = AccountManager.getInstance().getAccountInfo();
            obj_in.put("uid", accountToken.uid);
            obj_in.put("pwd", accountToken.pwd);
            // The request body has the form {"method": ..., "para": {uid, pwd, home_id,
            // record_id}}.
            obj_in.put("home_id", scene.homeId);//家庭id
            obj_in.put("record_id", scene.id);
            deleteObject.put("para",obj_in);
            DebugLog.debugPrint("AbstractPelriRoSceneListFragment", "deleteScene doInBackground queryObject " + deleteObject.toString());
            showProgress(getString(com.alnorix.core.R.string.msg_progressdialog_wait));
            // onComplete updates the list and shows messages; onResult removes the local record
            // through the content resolver.
            GatewayRequestHelper.requestAsync(false, deleteObject, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        SmartLinkApplication.current().showMessage(response.message);
                        // The row is looked up again by scene id, since the list may have changed
                        // while the request ran. The delete event is posted
                        // afterwards for other listeners.
                        int index = adapter.indexOfScene(scene);
                        if (index >= 0) {
                            adapter.removeItem(index);
                        }
                        updateEmptyView();
                        DebugLog.logMessage("AbstractPelriRoSceneListFragment", "deleteScene remove position " + index);
                        // Other screens learn of the delete through this event, whose data is the
                        // removed scene.
                        DeviceChangeEvent deleteBcastEvent = new DeviceChangeEvent();
                        deleteBcastEvent.eventId = R.id.model_delete_iclick_scene;
                        deleteBcastEvent.data = scene;
                        EventBus.getDefault().post(deleteBcastEvent);
                    } else {
                        DialogHelper.showMessage(getActivity(), response.message);
                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        // The local record is removed only when the server reports success.
                        DebugLog.debugPrint("AbstractPelriRoSceneListFragment", "deleteScene deleted " + scene.deleteRecord(getContext().getContentResolver()));
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
