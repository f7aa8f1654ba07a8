/*
 * Manages the inner remotes of a PelriRo sub-system device. The first time the fragment resumes
 * with a connected service, it opens a device-info dialog. The dialog's semicolon-separated reply
 * fills otaDeviceInfo, bleDeviceIds and the remote list shown in a child
 * MyInnerRemoteDevicePanelFragment. Panel actions (remove, reorder, switch, open panel) come back
 * through the listener callbacks and are sent as CommandFactory.BleSubSystem wrapper commands. The
 * sendState tag on those commands picks the branch of the success and failure handlers that runs.
 * The action button needs otaDeviceInfo first, so pendingActionId carries the request across the
 * dialog round trip. A finished copy-to-device event causes a delayed list reload on the next
 * resume, which scrolls to and toasts the copied entry.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment

import app.common.toast.SmartLinkApplication
import callback.DeviceInfoCallback
import command.DeviceTypeUtils
import app.command.CommandFactory
import app.device.command.CommandList.Command
import app.device.command.DeviceControllerObject
import app.device.command.DeviceInfo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import event.CopyInnerDeviceSyncEvent
import app.ui.holder.CardViewHolder
import app.ui.holder.CardViewHolder.ParsedName
import iclick.remote.ICLickRemoteHelper
import listener.RemoteControlListener
import event.OtaStatusEvent
import app.modbus.parser.IrRf433ControllerParser
import app.modbus.parser.ParserFactory
import app.controller.ControllerTcpService
import app.heatpump.DeviceState
import dialog.AlertDialogBuilder
import dialog.DialogHelper
import app.util.DebugLog
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.ota.dfu.iCLICKDfuFragment
import com.jalrolor.app.smartlink.iclick.ui.fragment.InnerRemoteDevicePanelFragment
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoBaseFragment
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoRemoteControlPanelModeFragment
import com.jalrolor.app.smartlink.ui.fragment.GetDeviceInfoDialogFragment
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.widget.QADKRecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

open class PelriRoBleSubSystemManageFragment : PelriRoBaseFragment(), RemoteControlListener, InnerRemoteDevicePanelFragment.Listener {

    private var actionButton: View? = null
    /**
     * Receives otaDeviceInfo.versionName through showDeviceName; it stays null if the layout has
     * no R.id.value_name view.
     */
    private var deviceInfoView: TextView? = null
    /**
     * Assigned in onViewCreated; any callback that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var innerRemoteDevicePanelFragment: MyInnerRemoteDevicePanelFragment
    /**
     * Set from field 1 of the device-info reply and cleared on a dialog error. While it is null,
     * the action button reruns the info dialog instead of querying directly.
     */
    private var otaDeviceInfo: DeviceInfo? = null
    /**
     * Both ids are reset to empty strings whenever field 2 of an info reply arrives; openDfu
     * copies bleAddress into the device info it passes on.
     */
    private var bleDeviceIds: BleDeviceIds = BleDeviceIds("", "")
    /**
     * Set by onCopyInnerDeviceFinishEvent and consumed once by onResume, so the reload happens
     * only after returning from the sync screen.
     */
    private var needRefreshOnResume = false
    /**
     * -1 means no selection is pending. Otherwise it holds the id of a copied device; the next
     * list reply scrolls to that device's entry and clears this value on the first match.
     */
    private var pendingSelectionId: Long = -1L
    /**
     * -1 means nothing is waiting. When it holds the action button id, onGetDeviceInfo sends the
     * query once info arrives; openDfu resets it.
     */
    private var pendingActionId: Int = -1
    /**
     * Filled on the first picker open and reused afterwards, so this fragment instance does not
     * see remotes added to the home later.
     */
    private var cachedDeviceList: List<DeviceControllerObject>? = null
    private var deviceInfoDialog: GetDeviceInfoDialogFragment? = null
    /**
     * Lets the initial info dialog open exactly once, whichever of onFirstResume or
     * onCenterServiceConnected gets there first with a service available.
     */
    private var needsInitialLoad = true
    /**
     * Shared by the custom parser that configureDeviceInfoDialog installs, which delegates the
     * base parsing to it.
     */
    private val irParser = IrRf433ControllerParser()

    override fun canDelete(): Boolean {
        return true
    }

    /**
     * Adding is refused once the panel holds 8 or more items; for example, itemCount 8 shows the
     * limit hint instead of the picker. The action button either fetches info first or queries
     * right away, and any other view falls through to the base class.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.button_add -> {
                if (innerRemoteDevicePanelFragment.itemCount >= 8) {
                    SmartLinkApplication.current().showToast(requireActivity(), getString(R.string.HINT_MAX_ADD_INNER_DEVICE))
                } else {
                    showRemoteListPicker()
                }
            }
            R.id.ease_base_action_button -> {
                if (otaDeviceInfo == null) {
                    showDeviceInfoDialog(true)
                } else {
                    // Recorded so that, if the query path has to pass through onGetDeviceInfo
                    // again, the query is resent after fresh info arrives.
                    pendingActionId = R.id.ease_base_action_button
                    sendBleRemoteQuery()
                }
            }
            else -> {
                super.onClick(view)
            }
        }
    }

    /**
     * Offers the home's remotes as copy targets. The list comes from
     * ICLickRemoteHelper.getHomeRemotesByType, keeps only entries DeviceTypeUtils.isBleRemote
     * accepts, and is sorted with DeviceComparator.
     */
    private fun showRemoteListPicker() {
        val devices = cachedDeviceList ?: run {
            val rawList = ICLickRemoteHelper.getHomeRemotesByType("")
                .filter { item -> DeviceTypeUtils.isBleRemote(item) }
                .sortedWith(DeviceComparator())
            cachedDeviceList = rawList
            rawList
        }

        // Names are mapped from the same ordered list, so the index setItems reports points at the
        // matching entry of devices.
        val deviceNames = devices.map(DeviceControllerObject::getDisplayName)
        if (deviceNames.isEmpty()) {
            DialogHelper.showMessage(context, getString(R.string.EDIT_DEVICE_TITLE_UNIEPRO_REMOTE))
        } else {
            // The dialog cannot be cancelled by tapping outside; only the close button or picking
            // an item dismisses it.
            MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.REMOTE_SYNC_DEVICE_TITLE)
                .setCancelable(false)
                .setNegativeButton(R.string.button_close, null)
                .setItems(deviceNames.toTypedArray()) { _, index ->
                    onSyncTargetSelected(devices, index)
                }
                .show()
        }
    }

    /**
     * Hands the current device's JSON and the chosen target's JSON to
     * SyncDataToPelriRoDialogActivity, asking it to exit when finished.
     */
    private fun onSyncTargetSelected(deviceList: List<DeviceControllerObject>, index: Int) {
        val target = deviceList[index]
        val bundle = Bundle()
        bundle.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.button_sync_inner_device_replace_device)
        bundle.putString("extra_super_repeater_json_string", currentDevice.json)
        bundle.putString("Intents:extra_json_query", target.json)
        bundle.putBoolean("SyncDataToPelriRoDialogActivity:extra_exit_after_finish", true)
        SyncDataToPelriRoDialogActivity.launch(activity, bundle)
    }

    /**
     * Open hook; subclasses can change how the name line is filled.
     */
    open fun showDeviceName(otaDeviceInfo: DeviceInfo) {
        deviceInfoView?.text = otaDeviceInfo.versionName
    }

    /**
     * Empty by default; subclasses override it to show more of the device info.
     */
    open fun showDeviceDetail(otaDeviceInfo: DeviceInfo) {
    }

    /**
     * Receives null when the list reply carries an error, and a possibly empty list otherwise.
     */
    open fun updateRemoteList(dataList: List<ParsedName>?) {
        innerRemoteDevicePanelFragment.clearListWithToast(dataList)
    }

    override fun editDevice(device: DeviceControllerObject) {
        PelriRoRemoteControlPanelModeFragment.launch(context, device, currentDevice, null)
    }

    override fun openRemotePanel(device: DeviceControllerObject) {
        PelriRoRemoteControlPanelModeFragment.launch(requireActivity(), device, currentDevice, null)
    }

    /**
     * Sends a switch command carrying the item's raw token with a 6000 ms expiry. The progress
     * dialog appears only if sendCommand accepts the command.
     */
    override fun requestSwitchBleRemote(deviceToken: String) {
        DebugLog.debugPrint("PelriRoBleSubSystemManageFragment", "requestSwitchBleRemote")
        if (sendCommand(CommandFactory.BleSubSystem.buildWrapperCommand("$deviceToken").apply {
                    isSetCommand = true
                    expiryOffset = 6000L
                    iconResId = R.id.command_type_ir_or_rf433_to_gateway
                    commandId = R.id.command_switch_ble_remote
                    updateFrom(currentDevice)
                })) {
            showProgress(getString(R.string.CHANGE_VPN_PROGRESS_MESSAGE))
        }
    }

    /**
     * Builds a removal command whose resultCode carries the panel position. On success, position 2
     * leads to removeItemAt(2), while -1 schedules a full list reload after 3000 ms instead.
     */
    override fun sendCommand(content: String, deleteBleHIDDevice: Boolean, pos: Int): Boolean {
        val command = CommandFactory.BleSubSystem.buildWrapperCommand("$content")
        command.isSetCommand = true
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway
        command.commandId = R.id.command_switch_ble_remote
        command.sendState = R.id.command_id_remove_inner
        command.expiryOffset = 6000L
        command.updateFrom(currentDevice)
        command.resultCode = pos
        if (sendCommand(command)) {
            showProgress(getString(R.string.CHANGE_VPN_PROGRESS_MESSAGE))
            return true
        }
        return false
    }

    /**
     * The resultCode records whether a refresh is needed: -1 reopens the info dialog on success,
     * whose reply rebuilds the list. 0 only confirms the swap locally, and a failure rolls the
     * swap back.
     */
    override fun saveSwap(swipePositionObject: InnerRemoteDevicePanelFragment.SwapState, content: String, needRefreshAfterSwap: Boolean): Boolean {
        val command = CommandFactory.BleSubSystem.buildWrapperCommand("$content")
        command.isSetCommand = true
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway
        command.commandId = R.id.command_list_remote_key
        command.sendState = R.id.command_id_list_align
        command.resultCode = if (needRefreshAfterSwap) -1 else 0
        command.updateFrom(currentDevice)
        if (sendCommand(command)) {
            showProgress(getString(R.string.CHANGE_VPN_PROGRESS_MESSAGE))
            return true
        }
        return false
    }

    /**
     * Only commands whose retryLimit equals 132 reach this fragment's handlers. The base class is
     * still called afterwards in every case.
     */
    override fun onCommandExecuteSuccess(commandObject: Command, newDataController: DeviceState?) {
        if (commandObject.retryLimit == 132) {
            handleSuccessCommand(commandObject, newDataController)
        }
        super.onCommandExecuteSuccess(commandObject, newDataController)
    }

    /**
     * Both failure callbacks share handleFailedCommand, so a timeout or an execution error leads
     * to the same rollback.
     */
    override fun onCommandFail(commandObject: Command, newDataController: DeviceState?) {
        if (commandObject.retryLimit == 132) {
            handleFailedCommand(commandObject, newDataController)
        }
        super.onCommandFail(commandObject, newDataController)
    }

    override fun onCommandExecuteFail(commandObject: Command, newDataController: DeviceState?) {
        if (commandObject.retryLimit == 132) {
            handleFailedCommand(commandObject, newDataController)
        }
        super.onCommandExecuteFail(commandObject, newDataController)
    }

    /**
     * Any routed failure dismisses the progress dialog. Only a reorder needs extra work:
     * resetSwap(true) undoes the moved rows.
     */
    open fun handleFailedCommand(commandObject: Command, newDataController: DeviceState?) {
        dismissProgressDialog()
        when (commandObject.sendState) {
            R.id.command_id_list_align -> innerRemoteDevicePanelFragment.resetSwap(true)
        }
    }

    /**
     * Dismisses progress first, then branches on the sendState tag set when the command was built;
     * commands without a matching tag only lose the progress dialog.
     */
    open fun handleSuccessCommand(commandObject: Command, newDataController: DeviceState?) {
        dismissProgressDialog()
        when (commandObject.sendState) {
            R.id.command_id_remove_inner -> {
                if (commandObject.resultCode == -1) {
                    requestRemoteListInfo(3000)
                } else {
                    innerRemoteDevicePanelFragment.removeItemAt(commandObject.resultCode)
                }
            }
            R.id.command_id_list_align -> {
                if (commandObject.resultCode == -1) {
                    showDeviceInfoDialog(true)
                } else {
                    innerRemoteDevicePanelFragment.resetSwap(false)
                }
            }
            // A reply that isCommandError flags with code 0x26 only shows the upgrade-mode toast
            // and stays on this screen; any other reply opens the update screen.
            R.id.command_id_ble_info -> {
                var response = CommandFactory.BleSubSystem.decodeResult(newDataController) ?: ""
                if(ICLickRemoteHelper.isCommandError(response, 0x26)) {
                    SmartLinkApplication.current().showToast(requireActivity(), getString(R.string.HINT_BLE_REMOTE_IN_UPGRADE_MODE))
                } else {
                    val deviceInfo = otaDeviceInfo ?: ICLickRemoteHelper.parseDeviceInfo("")
                    openDfu(deviceInfo!!)
                }
            }
            // The reply's first three characters are skipped, and the rest is split on commas with
            // trailing empty pieces dropped. For example, "XYZa,b," becomes the entries a and b.
            // Entries ParsedName.parse rejects are left out of the list.
            R.id.command_id_ble_list -> {
                var response = CommandFactory.BleSubSystem.decodeResult(newDataController) ?: ""
                if (!ICLickRemoteHelper.isCommandError(response, 0x0B)) {
                    val remoteList = ArrayList<ParsedName>(100)
                    var selectedItem: ParsedName? = null
                    val innerCommand = response.substring(3)
                    val splits = innerCommand.split(",").dropLastWhile { it.isEmpty() }
                    var itemIndex = -1
                    var positionToScroll = -1
                    for (split in splits) {
                        itemIndex++
                        val item = ParsedName.parse(split)
                        if (item != null) {
                            remoteList.add(item)
                            val device = innerRemoteDevicePanelFragment.findDeviceOfItem(item)
                            if (device != null) {
                                // Only the first entry whose device id matches is selected;
                                // clearing pendingSelectionId keeps later replies from scrolling
                                // again.
                                if (device.id == pendingSelectionId && selectedItem == null) {
                                    pendingSelectionId = -1L
                                    selectedItem = item
                                    positionToScroll = itemIndex
                                }
                            }
                        }
                    }
                    updateRemoteList(remoteList)

                    // The scroll happens at once, and the toast is posted 300 ms later;
                    // showCopiedToast rechecks isAdded because the fragment may be gone by then.
                    if (selectedItem != null) {
                        innerRemoteDevicePanelFragment.scrollToPosition(positionToScroll)
                        SmartLinkApplication.current().postDelayed(300) {
                            showCopiedToast(selectedItem!!)
                        }
                    }
                } else {
                    updateRemoteList(null)
                }
            }
        }
    }


    /**
     * Shows progress at once and sends the list command after delayInMs. It always returns true,
     * even if the later send fails.
     */
    private fun requestRemoteListInfo(delayInMs: Long): Boolean {
        DebugLog.debugPrint("PelriRoBleSubSystemManageFragment", "requestRemoteListInfo delay=$delayInMs")
        showProgress(getString(R.string.PLEASE_WAIT_FOR_PROCESS))
        SmartLinkApplication.current().postDelayed(delayInMs) { this.requestRemoteList() }
        return true
    }

    /**
     * The delayed post can run after the fragment is detached; in that case nothing is sent.
     */
    private fun requestRemoteList() {
        if (!isAdded) {
            return
        }
        // This is the only command here built with isSetCommand false. Its command_id_ble_list tag
        // routes the reply to the list-parsing branch.
        val listCommand = CommandFactory.BleSubSystem.buildWrapperCommand("").apply {
            isSetCommand = false
            expiryOffset = 6000L
            iconResId = R.id.command_type_ir_or_rf433_to_gateway
            commandId = R.id.command_list_remote_key
            sendState = R.id.command_id_ble_list
            updateFrom(currentDevice)
        }
        // When the send is refused, no handler will dismiss the progress that
        // requestRemoteListInfo showed, so it is dismissed here.
        if (!sendCommand(listCommand)) {
            dismissProgressDialog()
        }
    }

    /**
     * Tagged command_id_ble_info, so a successful reply goes on to openDfu unless the device
     * reports upgrade mode.
     */
    private fun sendBleRemoteQuery(): Boolean {
        val queryCommand = CommandFactory.BleSubSystem.buildWrapperCommand("").apply {
            isSetCommand = true
            iconResId = R.id.command_type_ir_or_rf433_to_gateway
            commandId = R.id.command_switch_ble_remote
            sendState = R.id.command_id_ble_info
            updateFrom(currentDevice)
        }
        if (sendCommand(queryCommand)) {
            showProgress(getString(R.string.msg_progressdialog_wait_2))
            return true
        }
        return false
    }

    /**
     * Copies the fragment arguments and writes the mac and name into the given info before
     * building the remote JSON. The update fragment's class name tells FragmentHostActivity what
     * to host.
     */
    open fun openDfu(otaDeviceInfo: DeviceInfo) {
        try {
            val bundle = Bundle()
            val initialArguments = arguments
            if (initialArguments != null) {
                bundle.putAll(initialArguments)
            }
            otaDeviceInfo.mac = bleDeviceIds.bleAddress
            otaDeviceInfo.name = currentDevice.aliasOrName
            bundle.putString("EXTRA_iCLICK_JSON", ICLickRemoteHelper.createRemoteFromInfo(otaDeviceInfo).json)
            bundle.putString("extra_className", iCLICKDfuFragment::class.java.name)
            // A JSON round trip makes a separate copy, so the modelName built from model plus
            // feature text goes only into the extra and not into otaDeviceInfo.
            val copyOfInfo = DeviceInfo.parse(otaDeviceInfo.toJson().toString())
            copyOfInfo.modelName = "${copyOfInfo.model} ${ICLickRemoteHelper.getFeatureText(copyOfInfo.feature)}"
            bundle.putString("OtaDeviceInfo:extra_json_string", copyOfInfo.toJson().toString())
            bundle.putString("Intents:extra_title", getString(R.string.DFU_TITLE))
            FragmentHostActivity.launch(context, bundle)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Reset on every path, so later info replies do not relaunch the update screen.
        pendingActionId = -1

    }

    /**
     * Prepares the info dialog's command: a 5000 ms expiry and a custom parser that adds decoded
     * extra text to the state.
     */
    private fun configureDeviceInfoDialog(dialog: GetDeviceInfoDialogFragment) {
        val command = CommandFactory.BleSubSystem.buildWrapperCommand("")
        command.pendingCount = R.id.command_id_refresh
        command.expiryOffset = 5000L
        command.useCustomParser = true
        command.listener = object : ParserFactory() {
            override fun createResponse(content: String?, sid: Long): DeviceState? {
                TODO("Not yet implemented")
            }

            // Delegates to irParser. When the first raw byte is 1, the decoded BleSubSystem result
            // is stored in extraInfo, with an empty string if decoding gives null. Any exception
            // is logged and null is returned.
            override fun createResponseFor(content: String?, command: Command): DeviceState? {
                try {
                    val deviceState = irParser.createResponseFor(content, command)
                    if (deviceState != null) {
                        val rawBytes = deviceState.rawBytes
                        if (rawBytes != null && rawBytes[0].toInt() == 1) {
                            val extra = CommandFactory.BleSubSystem.decodeResult(deviceState)
                            deviceState.extraInfo = extra ?: ""
                        }
                    }
                    return deviceState
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            }
        }
        command.updateFrom(currentDevice)
        dialog.setCommand(command)
        // Both outcomes funnel into onGetDeviceInfo with exactly one argument non-null.
        dialog.setResultCallback(object : DeviceInfoCallback {
            override fun onSuccess(deviceInfoContent: String) {
                DebugLog.debugPrint("PelriRoBleSubSystemManageFragment", "onGetDeviceInfo deviceInfoContent=$deviceInfoContent")
                this@PelriRoBleSubSystemManageFragment.onGetDeviceInfo(null, deviceInfoContent)
            }

            override fun onFailure(error: String) {
                DebugLog.debugPrint("PelriRoBleSubSystemManageFragment", "onGetDeviceInfo error=$error")
                this@PelriRoBleSubSystemManageFragment.onGetDeviceInfo(error, null)
            }
        })
    }
    /**
     * An error clears otaDeviceInfo and shows a non-cancellable alert whose dismissal presses
     * back, leaving the screen. Content is split on semicolons: field 0 is ignored, 1 is device
     * info, 2 is params config plus ids, 3 is the remote list, and further fields are ignored. For
     * example, "a;b;c;d" parses b as info, c as params and d as the list.
     */
    open fun onGetDeviceInfo(error: String?, deviceInfoContent: String?) {
        if (error != null) {
            otaDeviceInfo = null
            AlertDialogBuilder(requireActivity())
                .setMessage(error)
                .setPositiveButton(android.R.string.ok)
                .setCancelable(false)
                .setListener(object : AlertDialogBuilder.DialogListener() {
                    override fun onDismiss(dialog: DialogInterface) {
                        super.onDismiss(dialog)
                        requireActivity().onBackPressed()
                    }
                })
                .show()
        }
        if (deviceInfoContent != null) {
            deviceInfoContent.split(";").forEachIndexed { index, value ->
                val parseResult = value
                when (index) {
                    1 -> otaDeviceInfo = ICLickRemoteHelper.parseDeviceInfo(parseResult)
                        .also { DebugLog.debugPrint("PelriRoBleSubSystemManageFragment", "onGetDeviceInfo device_info=${it?.info}"); }
                    // forEachIndexed walks the fields in order, so paramsConfig lands on the info
                    // object parsed from field 1; if that parse gave null, the config is dropped.
                    2 -> {
                        otaDeviceInfo?.paramsConfig = parseResult
                        DebugLog.debugPrint("PelriRoBleSubSystemManageFragment", "onGetDeviceInfo device_params_config=$parseResult")
                        // Cleared before parsing, so an id missing from this reply does not keep a
                        // value from an earlier one.
                        this.bleDeviceIds.hid = ""
                        this.bleDeviceIds.bleAddress = ""
                        val mac_addr = parseResult.split(",").dropLastWhile { it.isEmpty() }
                        mac_addr.forEachIndexed { index, parser ->
                            if (parser.startsWith("")) {
                                this@PelriRoBleSubSystemManageFragment.bleDeviceIds.bleAddress = parser.substring(8)
                            } else if (parser.startsWith("")) {
                                this@PelriRoBleSubSystemManageFragment.bleDeviceIds.hid = parser.substring(4)
                            }
                        }
                    }
                    // Trailing empty pieces are dropped, and entries ParsedName.parse rejects are
                    // skipped with continue.
                    3 -> {
                        DebugLog.debugPrint("PelriRoBleSubSystemManageFragment", "onGetDeviceInfo remoteList=$parseResult")
                        val remoteList = ArrayList<ParsedName>(100)
                        for (key in parseResult.split(",").dropLastWhile { it.isEmpty() }) {
                            remoteList.add(ParsedName.parse(key) ?: continue)
                        }
                        updateRemoteList(remoteList)
                    }
                }
            }
        }
        // Runs after both outcomes. With info present, the display hooks run, and a pending
        // action-button request continues with the query.
        otaDeviceInfo?.let { otaInfo ->
            showDeviceName(otaInfo)
            showDeviceDetail(otaInfo)
            if (pendingActionId == R.id.ease_base_action_button) {
                sendBleRemoteQuery()
            }
        }
    }

    /**
     * Reuses the existing dialog unless forceRecreate is set; every caller in this class passes
     * true. The send delay argument is 0, and the dialog is shown under a fixed tag in
     * childFragmentManager.
     */
    open fun showDeviceInfoDialog(forceRecreate: Boolean) {
        if ((deviceInfoDialog == null) || forceRecreate) {
            deviceInfoDialog = GetDeviceInfoDialogFragment().apply {
                arguments = Bundle().apply {
                    putLong("GetDeviceInfoDialogFragment:extra+send_delay", 0)
                }
                configureDeviceInfoDialog(this)
            }
        }
        deviceInfoDialog?.show(childFragmentManager, "PelriRoBleSubSystemManageFragment:PelriRoGetDeviceInfoDialogFragment")
    }

    /**
     * Shows the dialog only if the service is already connected; otherwise
     * onCenterServiceConnected does it when the connection arrives.
     */
    override fun onFirstResume() {
        super.onFirstResume()
        if (centerControlService != null && needsInitialLoad) {
            needsInitialLoad = false
            showDeviceInfoDialog(true)
        }
    }

    override fun onCenterServiceConnected(centerControlService: ControllerTcpService?) {
        super.onCenterServiceConnected(centerControlService)
        if (needsInitialLoad) {
            needsInitialLoad = false
            showDeviceInfoDialog(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.ease_device_ble_subsystem_inner_devices_manage, container, false)
    }

    /**
     * button_add must exist in the layout (!! throws otherwise), while the action button is
     * optional. The panel gets its listener before it is placed in inner_devices_panel, and
     * replace keeps a single child in that container.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.button_add)!!.setOnClickListener(this)
        actionButton = view.findViewById<View>(R.id.ease_base_action_button)?.apply {
            setOnClickListener(this@PelriRoBleSubSystemManageFragment)
        }
        deviceInfoView = view.findViewById(R.id.value_name)
        innerRemoteDevicePanelFragment = MyInnerRemoteDevicePanelFragment().apply {
            setListener(this@PelriRoBleSubSystemManageFragment)
        }
        childFragmentManager.beginTransaction()
            .replace(R.id.inner_devices_panel, innerRemoteDevicePanelFragment)
            .commit()
    }

    /**
     * Consumes the flag set by a copy event and reloads the list after 3000 ms.
     */
    override fun onResume() {
        super.onResume()
        if (needRefreshOnResume) {
            needRefreshOnResume = false
            this.requestRemoteListInfo(3000)
        }
    }

    /**
     * Reacts only when the copy's peer device is the one shown here. It records the copied
     * device's id for selection after the reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCopyInnerDeviceFinishEvent(event: CopyInnerDeviceSyncEvent) {
        DebugLog.debugPrint("PelriRoBleSubSystemManageFragment", "onCopyInnerDeviceFinishEvent")
        if (event.peerDevice.id == currentDevice.id) {
            needRefreshOnResume = true
            pendingSelectionId = event.device.id
        }
    }

    /**
     * Closes the host activity when an event from model_ota_status_event carries status 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onOtaStatusEvent(otaStatusEvent: OtaStatusEvent) {
        if (otaStatusEvent.source == R.id.model_ota_status_event && otaStatusEvent.status == 1) {
            requireActivity().finish()
        }
    }

    /**
     * Mutable pair of ids rewritten from field 2 of each info reply.
     */
    inner class BleDeviceIds(var bleAddress: String, var hid: String)

    companion object {}

    /**
     * Returns quietly when the fragment is no longer added; otherwise it names the copied entry
     * through its extra text.
     */
    private fun showCopiedToast(selectedItem: ParsedName) {
        when {
            !isAdded -> return
            else -> SmartLinkApplication.current().showToast(requireActivity(), getString(R.string.TOAST_COPY_INNER_DEVICE_SUCCESS, selectedItem.extra))
        }
    }

    /**
     * Panel variant for this screen. It uses the ble item layout and has no ItemTouchHelper, so
     * the drag handle opens an item menu instead of dragging.
     */
    class MyInnerRemoteDevicePanelFragment : InnerRemoteDevicePanelFragment() {
        /**
         * Matches the list entry to a device by its path.
         */
        fun findDeviceOfItem(item: ParsedName): DeviceControllerObject? {
            return findDevice(item.path)
        }


        override fun createViewHolder(parent: ViewGroup, viewType: Int): QADKRecyclerView.BaseViewHolder<*> {
            return MyiClickRemoteInnerDeviceViewHolder(LayoutInflater.from(requireActivity()).inflate(R.layout.ease_listitem_inner_device_ble, parent, false))
        }

        override fun createItemTouchHelper(): ItemTouchHelper? {
            return null
        }



        /**
         * The subtitle is hidden first and shown only for a non-empty extra, so a recycled holder
         * never keeps an earlier row's subtitle. The holder is stored as the icon's tag so the
         * click handler can recover the row.
         */
        override fun bindItem(
                holder: QADKRecyclerView.BaseViewHolder<*>,
                data: ParsedName,
                position: Int
        ) {
            super.bindItem(holder, data, position)
            holder as MyiClickRemoteInnerDeviceViewHolder
            holder.subtitleText.visibility = View.GONE
            if (!data.extra.isNullOrEmpty()) {
                holder.subtitleText.visibility = View.VISIBLE
                holder.subtitleText.text = "(${getString(R.string.REMOTE_NAME_PREFIX)} ${data.extra})"
            }
            holder.iconView.tag = holder
            holder.iconView.setOnClickListener(this@MyInnerRemoteDevicePanelFragment)
        }

        /**
         * A tap on the drag handle opens the R.array.menu_drag_item menu; other views go to the
         * base handler.
         */
        override fun onClick(view: View) {
            when (view.id) {
                R.id.handle_drag -> {
                    AlertDialogBuilder(activity).setItems(R.array.menu_drag_item, DialogInterface.OnClickListener { dialog, which -> onItemMenuClick(view, dialog, which) })
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.cancel)
                        .show()
                }
                else -> super.onClick(view)
            }
        }

        /**
         * Choice 0 asks the listener to switch to the row's raw token, and choice 1 opens the
         * remote panel or shows an invalid-remote message when no device matches. Other choices do
         * nothing, as does a listener that isn't a RemoteControlListener.
         */
        private fun onItemMenuClick(view: View, dialog: DialogInterface?, which: Int) {
            when(which) {
                0 -> {
                    val holder = view.tag as MyiClickRemoteInnerDeviceViewHolder
                    val item = getItemAt(holder)
                    val token = item?.raw
                    if (token != null) {
                        (listener as? RemoteControlListener)?.requestSwitchBleRemote(token)
                    }
                }
                1 -> {
                    val holder = view.tag as MyiClickRemoteInnerDeviceViewHolder
                    findDeviceOf(holder)?.let { deviceObject ->
                        (listener as? RemoteControlListener)?.openRemotePanel(deviceObject)
                    } ?: AlertDialogBuilder(requireActivity()).showMessage(getString(R.string.SYNC_DEVICE_LAN_INVALID_REMOTE), null)
                }
            }
        }
    }

    /**
     * Adds the subtitle text and the drag-handle image used by bindItem and the menu.
     */
    class MyiClickRemoteInnerDeviceViewHolder(itemView: View) : CardViewHolder(itemView) {
        val subtitleText: TextView
        val iconView: ImageView

        init {
            subtitleText = itemView.findViewById(R.id.subtitle)
            iconView = itemView.findViewById(R.id.handle_drag)
        }
    }
}
