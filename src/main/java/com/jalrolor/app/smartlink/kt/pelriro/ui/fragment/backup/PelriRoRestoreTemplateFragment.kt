/*
 * Lists the scenes and if-then rules from the loaded backup settings and restores them onto a hub
 * picked through the study manager's requestOptions. The restore_data_online item checks that the
 * hub is in the LAN, asking the hub when needed, then clears or syncs; the restore_data_local item
 * passes the backup id to BackupRestoreHelper.restoreAihub. After a clear, the command callbacks
 * poll with command_test_params, then run the preference step and end in startSyncActivity. These
 * steps share the device field, set in each requestOptions callback, and testCommand.sendState,
 * used as a retry counter. Event-bus prompts offer to sync edited items to the hub.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.backup

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupMenu
import android.widget.TextView
import account.AccountManager
import app.address.AddressInfo
import app.address.DeviceBase
import app.command.BackupRestoreHelper
import app.command.ControllerManager
import app.common.toast.SmartLinkApplication
import app.device.command.RalviMex
import app.device.command.CommandList
import app.device.command.DeviceControllerObject
import app.device.command.SceneRecord
import app.device.command2.StatusCommandBuilder
import app.controller.CommandException
import dialog.AlertDialogBuilder
import dialog.DialogHelper
import event.DeviceRecoveryStatusEvent
import event.DeviceChangeEvent
import app.heatpump.DeviceRegistry
import app.heatpump.DeviceState
import app.pelriro.PelriRoHelper
import app.transport.LocalTcpServerConfig
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.util.DebugLog.debugPrint
import app.util.ApiResponse
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner.ActivityBrandTemplateKey16Key17AndHubSettingFragment
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.PelriRoTemplateCodeModeFragment
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.PelriRoIfThenDetailFragment
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.PelriRoIfThenListFragment
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.RoomSceneListFragment
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.PelriRoSceneEditFragment
import com.jalrolor.app.smartlink.yzk.ui.fragment.SceneEditFragment
import com.jalrolor.app.smartlink.yzk.ui.fragment.SceneEditFragment_v2
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.widget.CachedAspectRatioImageView
import com.melritor.app.kit.widget.QADKRecyclerView
import com.melritor.app.kit.widget.RecyclerBaseAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class PelriRoRestoreTemplateFragment : ActivityBrandTemplateKey16Key17AndHubSettingFragment() {
    /**
     * Hub chosen in the latest requestOptions callback. It stays null until such a callback runs,
     * and showResultMessageOrDefault and both sync prompts read it with !!, so they must come
     * after a pick.
     */
    private var device: DeviceControllerObject? = null

    // command_test_params 最多重试 10 次，之后视为清除完成
    private val testCommand: CommandList.Command

    /**
     * The status query is built once per fragment instance and reused for every probe. Its
     * sendState doubles as the retry count in retryTestDeviceCommand and is set back to 0 when a
     * probe reply arrives or the limit is hit, so a later clear starts counting from zero again.
     */
    init {
        val command = StatusCommandBuilder.createQueryCommand()
        // The command callbacks switch on commandId to tell this probe apart from the clear and
        // settings commands.
        command.commandId = R.id.command_test_params
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway
        command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE
        command.flagZ = true
        command.timeout = 5000L
        testCommand = command
    }

    /**
     * When the hub sync is ready, this goes straight to the closing dialog.
     */
    override fun onHubSyncReady() {
        startGuideFlow()
    }

    /**
     * Shows a dialog that cannot be cancelled, so its OK button is the only way on. OK posts a
     * DeviceRecoveryStatusEvent with code 3, an empty message and the current device, which may
     * still be null here, and then finishes the host activity.
     */
    override fun startGuideFlow() {
        AlertDialogBuilder(getContext()).setMessage(R.string.device_remote_to_key16or17_ready_step_1)
            .setPositiveButton(android.R.string.ok)
            .setDialogListener(object : AlertDialogBuilder.DialogListener() {
                override fun onConfirm(dialog: DialogInterface) {
                    super.onConfirm(dialog)
                    debugPrint(TAG, "startGuildFlow() getActivity().finish()")
                    val retEvent = DeviceRecoveryStatusEvent(3, "")
                    retEvent.device = device
                    retEvent.post()
                    activity!!.finish()
                }
            }).setCancelable(false).show()
    }

    /**
     * Runs the inherited preference step only for hub-family devices whose settings carry
     * preference text. Otherwise it goes to showResultMessageOrDefault with an empty string, which
     * counts as success and starts the sync. This is reached from showResultMessage on success and
     * from continueSaveFlow when clearPending is set.
     */
    override fun checkStudyCodeMatch() {
        // 没有需要设置的偏好时直接结束偏好流程
        if (PelriRoHelper.isHubFamily(device) && !TextUtils.isEmpty(
                loadSettings().preferenceText
            )
        ) {
            debugPrint(TAG, "startPreferencesFlow() " + loadSettings().preferenceText)
            super.checkStudyCodeMatch()
        } else {
            debugPrint(TAG, "startPreferencesFlow() notifyPreferenceSetFinish")
            // An empty string takes the same success branch as null, because TextUtils.isEmpty
            // treats both as empty.
            showResultMessageOrDefault("")
        }
    }

    /**
     * Relabels the save button as the restore action and hides the room code layout. That layout
     * may be absent from the inflated view, so it is null-checked before being hidden.
     */
    override fun bindViews(view: View) {
        super.bindViews(view)
        val btn = view.findViewById<Button>(R.id.button_save)
        btn.setText(R.string.iclick_restore_recover)
        val randomCodeTextView = view.findViewById<View>(R.id.room_code_additional_layout)
        if (randomCodeTextView != null) {
            randomCodeTextView.visibility = View.GONE
        }
        // 备份的数据
        val list: MutableList<DeviceBase> = ArrayList(10)
        if (loadSettings().session.hasScenes()) {
            for (sceneRecord in loadSettings().session.scenes) {
                list.add(sceneRecord)
            }
        }
        if (loadSettings().session.hasIfThens()) {
            for (ifThen in loadSettings().session.ifThens) {
                list.add(ifThen)
            }
        }
        val adapter = BackupItemAdapter(requireContext())
        // toList gives the adapter its own read-only copy instead of the mutable list built above.
        adapter.replaceItems(list.toList())
        recyclerView.setAdapter(adapter)
    }

    /**
     * A failed test probe is not reported. The counter resets and the flow goes on as though the
     * clear had finished. For any other command the progress dialog closes and the first raw byte
     * of the returned state chooses the error text, so newDataController must be non-null on that
     * path.
     */
    fun onCommandExecuteFail(commandObject: CommandList.Command, newDataController: DeviceState?) {
        when (commandObject.commandId) {
            R.id.command_test_params -> {
                debugPrint(TAG, "onCommandExecuteFail command_test_params")
                testCommand.sendState = 0
                showResultMessage("")
            }

            else -> {
                dismissProgressDialog()
                SmartLinkApplication.current().showToast(
                    requireActivity(),
                    DeviceRegistry.getErrorText(getContext(), newDataController!!.rawBytes[0].toInt())
                )
            }
        }
    }

    /**
     * Moves the restore chain forward. A clear success starts probing, a probe reply stops probing
     * and continues to the preference step, and a settings update finishes the preference step.
     */
    fun onCommandExecuteSuccess(commandObject: CommandList.Command, newDataController: DeviceState?) {
        when (commandObject.commandId) {
            R.id.command_clear -> {
                debugPrint(TAG, "onCommandExecuteSuccess command_clear")
                retryTestDeviceCommand()
            }

            R.id.command_update_settings -> {
                // Only a command whose retryLimit is exactly 120 is handled here; other settings
                // replies are ignored. A reply byte of 6 is logged as unsupported and any other
                // value as success, and in both cases the flow goes on to the sync through
                // showResultMessageOrDefault(null).
                if (commandObject.retryLimit == 120) {
                    when (newDataController!!.rawBytes[0].toInt()) {
                        6 -> debugPrint(
                            TAG,
                            "onCommandExecuteSuccess 设置偏好 不支持"
                        )

                        else -> debugPrint(TAG, "onCommandExecuteSuccess 设置偏好成功")
                    }
                    showResultMessageOrDefault(null)
                }
            }

            R.id.command_test_params -> {
                testCommand.sendState = 0
                showResultMessage("")
            }
        }
    }

    /**
     * A probe without a valid reply is sent again through retryTestDeviceCommand, so repeated
     * failures count toward the limit. Any other failed command closes the progress dialog and
     * toasts the text that errorMessage builds from retryDelay.
     */
    fun onCommandFail(commandObject: CommandList.Command, newDataController: DeviceState?) {
        if (commandObject.commandId == R.id.command_test_params) {
            debugPrint(TAG, "onCommandFail command_test_params " + CommandList.Command.errorMessage(getContext(), commandObject.retryDelay))
            retryTestDeviceCommand()
        } else {
            dismissProgressDialog()
            SmartLinkApplication.current().showToast(
                requireActivity(),
                CommandList.Command.errorMessage(getContext(), commandObject.retryDelay)
            )
        }
    }

    /**
     * An empty error is the success signal and moves on to the preference step. Any other text is
     * toasted, and the restore chain stops there.
     */
    override fun showResultMessage(error: String) {
        dismissProgressDialog()
        if (TextUtils.isEmpty(error)) {
            //成功的话
            checkStudyCodeMatch()
        } else {
            SmartLinkApplication.current().showToast(activity, error)
        }
    }

    /**
     * A null or empty error is the success path: it records the picked hub's mac in the settings
     * session and calls startSyncActivity. Non-empty text is only toasted and ends the flow.
     */
    override fun showResultMessageOrDefault(error: String?) {
        dismissProgressDialog()
        if (!TextUtils.isEmpty(error)) {
            SmartLinkApplication.current().showToast(activity, error)
        } else {
            val settings = loadSettings()
            // device!! needs a hub picked earlier. The mac is written into the session before
            // startSyncActivity runs.
            settings.session.deviceMac = device!!.mac
            startSyncActivity()
        }
    }

    /**
     * Only button_save is handled here; clicks on any other view go to the parent. When the
     * settings config has no backup_id, the button does nothing at all.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.button_save) {
            if (loadSettings() == null || !loadSettings().config.has("backup_id")) {
                return
            }
            // The menu item ids reuse the string resource ids, so the listener matches itemId
            // against the R.string values.
            val popupMenu = PopupMenu(context, v, Gravity.RIGHT)
            val menu = popupMenu.menu
            menu.add(0, R.string.restore_data_online, 0, R.string.restore_data_online)
            menu.add(0, R.string.restore_data_local, 1, R.string.restore_data_local)
            popupMenu.setOnMenuItemClickListener { item ->
                val itemId = item.itemId
                if (itemId == R.string.restore_data_online) {
                    //两个按钮，第一个是连接后再恢复，第二个是直接恢复；
                    val fragment = studyManager as? PelriRoTemplateCodeModeFragment
                    // Each branch first lets requestOptions pick the hub, and the callback stores
                    // that hub in device before anything else reads it.
                    fragment?.requestOptions { deviceObject ->
                        device = deviceObject
                        // A cached config for this mac that reports LAN skips the network round
                        // trip. Otherwise sendIslanCommand asks the hub again, and a progress
                        // dialog stays up until the answer arrives.
                        val localTcpServerConfig =
                            ControllerManager.getInstance().getLocalTcpServerConfig(device!!.mac)
                        if (localTcpServerConfig != null && localTcpServerConfig.isInLan) {
                            continueSaveFlow()
                        } else {
                            showProgress("")
                            ControllerManager.sendIslanCommand(deviceObject!!.mac) { result ->
                                dismissProgressDialog()
                                // A failed request toasts its message and returns, so nothing is
                                // cleared or synced.
                                if (!result.isSuccess) {
                                    SmartLinkApplication.current().showToast(
                                        requireActivity(),
                                        result.message
                                    )
                                    return@sendIslanCommand
                                }
                                // This tests the config the request answered; a LAN one is kept for
                                // the restore's file transfer. When it does not report LAN, the user
                                // is shown hub_not_in_lan and nothing is restored.
                                val refreshedConfig = result.result as? LocalTcpServerConfig
                                if (refreshedConfig != null && refreshedConfig.isInLan) {
                                    ControllerManager.getInstance().setLocalTcpServerConfigByMac(deviceObject!!.mac, refreshedConfig)
                                    continueSaveFlow()
                                } else {
                                    DialogHelper.showMessage(
                                        activity,
                                        getString(R.string.hub_not_in_lan)
                                    )
                                }
                            }
                        }
                    }
                } else if (item.itemId == R.string.restore_data_local) {
                    //直接去恢复
                    val fragment = studyManager as? PelriRoTemplateCodeModeFragment
                    fragment?.requestOptions { deviceObject ->
                        device = deviceObject
                        // getString would throw JSONException if backup_id were missing, but
                        // onClick has already returned in that case, so the key is present here.
                        val backupParams = loadSettings().config
                        val backupId = backupParams.getString("backup_id")
                        // The backup id travels with the picked hub's bxkLabel and mac. None of
                        // the clear, probe or preference steps run on this path.
                        sendRestoreRequest(backupId, deviceObject!!.bxkLabel, deviceObject.mac)
                    }
                }
                true
            }
            popupMenu.show()
            return
        }
        super.onClick(v)
    }

    /**
     * 开始继续保存
     */
    private fun continueSaveFlow() {
        // There are three ways on. With clearPending set, it goes straight to the preference step.
        // If the settings ask for a clear first, it sends one and onCommandExecuteSuccess later
        // starts the probing. Otherwise it starts the sync directly.
        if (clearPending) {
            debugPrint(TAG, "button_save startPreferencesFlow")
            checkStudyCodeMatch()
        } else {
            val args = loadSettings()
            if (args.needClearFirst) {
                debugPrint(TAG, "button_save needClearFirst=true, request clear")
                sendClearCommand2()
            } else {
                debugPrint(TAG, "button_save startHubFlow")
                startSyncActivity()
            }
        }
    }

    /**
     * Each call sends the probe once and raises sendState. The callbacks then either stop on a
     * reply or call here again through onCommandFail. Example: starting from 0, ten unanswered
     * probes raise sendState to 10, and the eleventh call resets it to 0 and continues with
     * showResultMessage("").
     */
    private fun retryTestDeviceCommand() {
        try {
            if (testCommand.sendState == 10) {
                // 超过最大重试值
                debugPrint(TAG, "testDeviceCanResponse command_test_params reach MAX try, treat as clear done")
                testCommand.sendState = 0
                showResultMessage("")
                return
            }
            debugPrint(TAG, "testDeviceCanResponse sendCommand command_test_params")
            testCommand.sendState += 1
            // The probe is refreshed from the picked hub before each send. A CommandException
            // raised while preparing or sending it also ends the probing, and the catch continues
            // the flow like a finished clear.
            testCommand.updateFrom(device)
            // Nothing is sent when the study manager is not a PelriRoTemplateCodeModeFragment.
            val fragment = studyManager as? PelriRoTemplateCodeModeFragment
            fragment?.sendCommand(testCommand)
        } catch (e: CommandException) {
            e.printStackTrace()
            showResultMessage("")
        }
    }

    /**
     * Asks BackupRestoreHelper.restoreAihub to restore the backup onto the given hub and keeps a
     * progress dialog up until the callback answers. Success shows restore_success and failure
     * toasts the response message. The fragment stays open either way.
     */
    private fun sendRestoreRequest(backupId: String?, bxkLabel: String, deviceMac: String) {
        showProgress("")
        BackupRestoreHelper.restoreAihub(backupId,
            bxkLabel,
            deviceMac) { serviceResultObject: ApiResponse ->
            dismissProgressDialog()
            if (serviceResultObject.isSuccess) {
                //需要重置列表页面下对应类型列表的缓存文件，以便重新读取列表数据
                RoomSceneListFragment.resetAiHubSceneCache()
                PelriRoIfThenListFragment.resetAllAiHubIfThenCache()
                SmartLinkApplication.current().showToast(
                    activity,
                    getString(R.string.restore_success)
                )
            } else {
                SmartLinkApplication.current().showToast(activity, serviceResultObject.message)
            }
        }
    }

    /**
     * A single row layout serves both scenes and if-then rules. Binding and click handling live in
     * SceneItemViewHolder.
     */
    inner class BackupItemAdapter(context: Context) :
        RecyclerBaseAdapter<DeviceBase>() {
        private val ctx: Context = context

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): QADKRecyclerView.BaseViewHolder<*> {
            // this@PelriRoRestoreTemplateFragment reaches the enclosing fragment's layoutInflater,
            // which works because the adapter is an inner class.
            val view = this@PelriRoRestoreTemplateFragment.layoutInflater.inflate(R.layout.item_exist_scene_auto_rule, viewGroup, false)
            return SceneItemViewHolder(view)
        }
    }

    /**
     * Each row keeps its bound item in the view tag, so onClick reads the item back from the
     * clicked view rather than from a position.
     */
    private inner class SceneItemViewHolder(itemView: View) :
        QADKRecyclerView.BaseViewHolder<DeviceBase>(itemView) {
        private val imageView: CachedAspectRatioImageView = itemView.findViewById(R.id.image)
        private val labelView: TextView = itemView.findViewById(R.id.summary)

        override fun bindData(data: DeviceBase, position: Int) {
            super.bindData(data, position)
            itemView.setOnClickListener(this)
            itemView.tag = data
            // The label prefix shows the kind. Scene rows get the scene_model text, then " --" and
            // the scene name; rule rows get the title_if_then text and the rule name. Any other
            // DeviceBase type leaves the text unchanged.
            if (data is SceneRecord) {
                textView.text = "[" + getString(R.string.scene_model) + "] --" + data.sceneName
            } else if (data is RalviMex) {
                textView.text = "[" + getString(R.string.title_if_then) + "] " + data.ruleName
            }
            // The summary line is hidden for every row.
            labelView.visibility = View.GONE
        }

        /**
         * Only clicks whose view id is R.id.item act here. Either kind first picks a hub through
         * requestOptions before any dialog or editor opens.
         */
        override fun onClick(v: View) {
            if (v.id == R.id.item) {
                val fragment = studyManager as? PelriRoTemplateCodeModeFragment
                fragment?.requestOptions { deviceObject ->
                    device = deviceObject
                    if (v.tag is SceneRecord) {
                        val backupItem = v.tag as SceneRecord
                        // The edit-or-add choice appears only when the backup's uid, homeId and
                        // deviceMac all match the current account and the picked hub. Choice 0
                        // passes the backup's own id as the record id; choice 1, and any mismatch,
                        // passes -1 instead.
                        if (AccountManager.getInstance().getUid() == backupItem.uid && backupItem.homeId == deviceObject!!.homeId && backupItem.deviceMac == deviceObject.mac) {
                            val builder = MaterialAlertDialogBuilder(requireContext())
                            builder.setTitle(R.string.scene_detail_edit_title)
                            builder.setItems(
                                R.array.edit_detail_or_add,
                                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                                    if (which == 0) {
                                        openSceneEdit(
                                            backupItem,
                                            deviceObject.mac,
                                            deviceObject.bxkLabel,
                                            backupItem.id,
                                            backupItem.deviceId
                                        )
                                    } else if (which == 1) {
                                        openSceneEdit(backupItem, deviceObject.mac, deviceObject.bxkLabel, -1L, backupItem.deviceId)
                                    }
                                })
                            builder.setNegativeButton(android.R.string.cancel, null)
                            builder.show()
                        } else {
                            openSceneEdit(backupItem, deviceObject!!.mac, deviceObject.bxkLabel, -1L, backupItem.deviceId)
                        }
                    } else if (v.tag is RalviMex) {
                        val backupItem = v.tag as RalviMex
                        // Rules follow the same ownership test and the same two choices as scenes,
                        // but open the rule detail instead of the scene editor.
                        if (AccountManager.getInstance().getUid() == backupItem.uid && backupItem.homeId == deviceObject!!.homeId && backupItem.deviceMac == deviceObject.mac) {
                            val builder = MaterialAlertDialogBuilder(requireContext())
                            builder.setTitle(R.string.scene_detail_edit_title)
                            builder.setItems(
                                R.array.edit_detail_or_add,
                                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                                    if (which == 0) {
                                        openRalviMexDetail(
                                            backupItem,
                                            deviceObject.mac,
                                            backupItem.id
                                        )
                                    } else if (which == 1) {
                                        openRalviMexDetail(backupItem, deviceObject.mac, -1L)
                                    }
                                })
                            builder.setNegativeButton(android.R.string.cancel, null)
                            builder.show()
                        } else {
                            openRalviMexDetail(backupItem, deviceObject!!.mac, -1L)
                        }
                    }
                }
            } else {
                super.onClick(v)
            }
        }

        /**
         * Parses the scene JSON and adds label, record_id, device_mac, home_id (taken from
         * AddressInfo.current) and did. It then hands the result to
         * PelriRoSceneEditFragment.launch under extra_scene_json_query. Malformed scene JSON is
         * only printed, and nothing opens.
         */
        private fun openSceneEdit(scene: SceneRecord, deviceMac: String, deviceLabel: String, localId: Long, deviceId: Long) {
            try {
                val jsonObject = JSONObject(scene.json)
                jsonObject.put("label", deviceLabel)
                jsonObject.put("record_id", localId)
                jsonObject.put("device_mac", deviceMac)
                jsonObject.put("home_id", AddressInfo.current.homeId)
                jsonObject.put("did", deviceId)
                val bundle = Bundle()
                bundle.putString(
                    "extra_scene_json_query",
                    jsonObject.toString()
                )
                PelriRoSceneEditFragment.launch(this@PelriRoRestoreTemplateFragment.context, bundle)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Builds the bundle on a copy of the fragment's own arguments, so their extras are passed
         * along. It adds the title, the amended rule JSON and PelriRoIfThenDetailFragment's class
         * name under extra_className. Unlike openSceneEdit, no label or did is added. Malformed
         * JSON is only printed.
         */
        private fun openRalviMexDetail(ralviMex: RalviMex, deviceMac: String, localId: Long) {
            try {
                val jsonObject = JSONObject(ralviMex.json)
                jsonObject.put("record_id", localId)
                jsonObject.put("device_mac", deviceMac)
                jsonObject.put("home_id", AddressInfo.current.homeId)
                val bundle = Bundle(
                    this@PelriRoRestoreTemplateFragment.arguments
                )
                bundle.putString(
                    "Intents:extra_title",
                    getString(R.string.title_if_then_summary)
                )
                bundle.putString(
                    "RalviMexObject:extra_json_query",
                    jsonObject.toString()
                )
                bundle.putString(
                    "extra_className",
                    PelriRoIfThenDetailFragment::class.java.name
                )
                FragmentHostActivity.launch(this@PelriRoRestoreTemplateFragment.activity, bundle)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * ThreadMode.MAIN delivers these events on the main thread, so the confirm dialogs can be
     * shown directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSceneRalviMexEvent(refreshEventResult: DeviceChangeEvent) {
        when (refreshEventResult.eventId) {
            R.id.model_update_iclick_scene, R.id.model_add_iclick_scene -> if (refreshEventResult.data is SceneRecord) {
                val sceneRecord = refreshEventResult.data as SceneRecord
                debugPrint(
                    TAG,
                    "onSceneRalviMexEvent model_update_iclick_scene model_add_iclick_scene " + sceneRecord.sceneName
                )
                // Scene adds and updates prompt for a hub sync only when the event came from
                // SceneEditFragment or SceneEditFragment_v2. On confirm, the scene JSON and the
                // picked hub's JSON go to SyncDataToPelriRoDialogActivity, which needs device to
                // be set.
                if (refreshEventResult.source == SceneEditFragment::class.java.name || refreshEventResult.source == SceneEditFragment_v2::class.java.name) {
                    DialogHelper.showConfirm(
                        requireContext(),
                        resources.getString(R.string.iclick_hub_sync_prompt),
                        object : DialogHelper.DialogCallback() {
                            override fun onConfirm(dialog: DialogInterface) {
                                super.onConfirm(dialog)
                                val bundle = Bundle()
                                bundle.putString(
                                    "Intents:extra_json_query",
                                    sceneRecord.json
                                )
                                bundle.putString(
                                    "extra_super_repeater_json_string",
                                    device!!.json
                                )
                                bundle.putInt(
                                    "SyncDataToPelriRoDialogActivity:extra_from",
                                    R.id.model_add_iclick_scene_sync_hub
                                )
                                SyncDataToPelriRoDialogActivity.launch(requireContext(), bundle)
                            }
                        })
                }
            }

            R.id.auto_rule_add, R.id.auto_rule_change -> if (refreshEventResult.data is RalviMex) {
                val ralviMex = refreshEventResult.data as RalviMex
                debugPrint(
                    TAG,
                    "onSceneRalviMexEvent auto_rule_change auto_rule_add auto_rule_delete " + ralviMex.ruleName
                )
                // Rule adds and changes prompt only when hasBind is 0; any other value skips the
                // dialog. Confirming sends the rule JSON and the hub JSON with the
                // auto_rule_change_sync_hub origin.
                if (ralviMex.hasBind == 0) {
                    DialogHelper.showConfirm(
                        requireContext(),
                        getString(R.string.ifthen_hub_sync_prompt),
                        object : DialogHelper.DialogCallback() {
                            override fun onConfirm(dialog: DialogInterface) {
                                super.onConfirm(dialog)
                                val bundle = Bundle()
                                bundle.putString(
                                    "RalviMexObject:extra_json_query",
                                    ralviMex.json
                                )
                                bundle.putString(
                                    "extra_super_repeater_json_string",
                                    device!!.json
                                )
                                bundle.putInt(
                                    "SyncDataToPelriRoDialogActivity:extra_from",
                                    R.id.auto_rule_change_sync_hub
                                )
                                SyncDataToPelriRoDialogActivity.launch(context, bundle)
                            }
                        })
                }
            }
        }
    }

    companion object {
        private const val TAG = "PelriRoRestoreTemplateFragment"
    }
}
