/*
 * Extends the base configuration screen with a per-item device configuration panel for hub-family
 * devices. Status and device-info handling come here when PelriRoHelper reports a hub; other
 * devices fall back to the parent. Device info arrives as a semicolon-separated list of hex keys
 * with values, and parseDeviceInfo reveals the rows for keys 2 to 5 and fills them through
 * applyConfigItem. User edits go out through sendConfigValue after the key and new value are
 * stored in the pending fields. The reply callbacks then either apply that pending value to its
 * row on save or discard it on failure. Other rows open a backup screen, a BLE subsystem screen,
 * or server lookups that add a device.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment

import com.jalrolor.app.smartlink.R
import app.util.ApiResponse
import app.util.ByteUtils
import app.util.DebugLog
import app.util.PreferenceHelper
import app.util.RequestHelper
import app.device.command.DeviceControllerObject
import app.device.command.CommandList
import app.device.command.SerialConfig
import app.address.DeviceBase
import app.device.command2.StatusCommandBuilder
import app.heatpump.DeviceState
import app.command.GatewayRequestHelper
import app.common.toast.SmartLinkApplication
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.backup.PelriRoBackupAndRecoveryFragment
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoConfigFragment
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment
import app.pelriro.PelriRoHelper

import app.command.CodeTable
import app.command.CommandFactory
import app.command.SafeCodeTable
import app.device2.SmartHomeApi
import org.json.JSONException
import org.json.JSONObject
import dialog.AlertDialogBuilder
import account.AccountManager
import app.device.edit.ICLICKAddDeviceHelper

/**
 * Inherits queryDevice, currentDevice, the OTA text views, parityValues, sendCommand and the
 * progress helpers from PelriRoConfigFragment. The overrides below handle commands whose
 * retryLimit is 120 or 121 and pass other commands to the parent.
 */
open class PelriRoConfigFragmentV2 : PelriRoConfigFragment() {

    private var serialPanel: View? = null
    private var uartValueInput: EditText? = null
    private var formatSpinner: AppCompatSpinner? = null
    private var baudRateSpinner: AppCompatSpinner? = null
    private var addressRow: View? = null
    private var addressText: TextView? = null
    private var channelPointRow: View? = null
    private var channelPointText: TextView? = null
    private var irChipRow: View? = null
    private var irChipVersionText: TextView? = null
    /**
     * Built on first use by getChannelPointOptions and then kept, so the resource arrays are read
     * only once.
     */
    private var channelPointOptions: SafeCodeTable? = null
    private var irChipOptions: CodeTable? = null
    private var parsedAddressRow: View? = null
    private var backupRow: View? = null
    private var queryButton: View? = null
    /**
     * Created once in showAddressDialog and reused, so allowEmpty and the hint are set only the
     * first time, while the default text, validator and confirm text are set again on every
     * opening.
     */
    private var inputDialog: QADKInputDialogFragment? = null
    /**
     * Key of the config item whose write is awaiting a reply, or -1 when none is. It is set with
     * pendingNewValue before each send and reset by onParamsSaved and by both failure callbacks.
     */
    private var pendingConfigKey: Int = -1
    private var pendingOldValue: String = ""
    /**
     * Holds the value in the form applyConfigItem expects, not the hex sent to the device. For
     * channel point and IR chip it lacks the leading 0 that the send adds.
     */
    private var pendingNewValue: String = ""
    private var configPanel: View? = null
    private var lastConfigKey: Int = -1

    /**
     * Hub-family devices are polled with the StatusCommandBuilder query. The non-null assertion
     * throws if either builder returns null.
     */
    override fun createStatusCommand(): CommandList.Command {
        return if (PelriRoHelper.isHubFamily(queryDevice)) {
            StatusCommandBuilder.createQueryCommand()!!
        } else {
            super.createStatusCommand()!!
        }
    }

    /**
     * For hub-family devices an error is shown in both the OTA name and version fields. The config
     * panel then stays hidden, since only parseDeviceInfo makes it visible.
     */
    override fun applyDeviceInfo(error: String?, deviceInfoContent: String?) {
        if (PelriRoHelper.isHubFamily(queryDevice)) {
            if (!TextUtils.isEmpty(error)) {
                otaNameText.text = error
                otaVersionText.text = error
            } else {
                parseDeviceInfo(deviceInfoContent)
            }
        } else {
            super.applyDeviceInfo(error, deviceInfoContent)
        }
    }

    override fun applyReadParams(commandObject: CommandList.Command, newDataController: DeviceState) {
        // Commands with retryLimit 121 are handled only here. extraInfo must be exactly one
        // key=value pair with a decimal key; for example, "3=010000258000" updates the serial row.
        // Anything else is dropped and never reaches the parent.
        if (commandObject.retryLimit == 121) {
            if (!TextUtils.isEmpty(newDataController.extraInfo)) {
                val configItems = newDataController.extraInfo.split("=")
                if (configItems.size == 2) {
                    try {
                        applyConfigItem(Integer.parseInt(configItems[0]), configItems[1])
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
            return
        }
        super.applyReadParams(commandObject, newDataController)
    }

    /**
     * Only a save with retryLimit 120 while a write is pending updates the UI, by writing
     * pendingNewValue into its row. Other saved commands are ignored, and the parent is not
     * called.
     */
    override fun onParamsSaved(commandObject: CommandList.Command?, newDataController: DeviceState?) {
        if (commandObject == null) {
            return
        }
        if (commandObject.retryLimit == 120 && pendingConfigKey != -1) {
            applyConfigItem(pendingConfigKey, pendingNewValue)
            pendingConfigKey = -1
            pendingOldValue = ""
            pendingNewValue = ""
        }
    }

    /**
     * When a 120 or 121 command fails, the pending write is dropped without touching the row, so
     * the row keeps showing its last applied value.
     */
    override fun onCommandFail(commandObject: CommandList.Command, newDataController: DeviceState?) {
        if (commandObject.retryLimit == 120 || commandObject.retryLimit == 121) {
            dismissProgressDialog()
            pendingConfigKey = -1
            pendingOldValue = ""
            pendingNewValue = ""
        } else {
            super.onCommandFail(commandObject, newDataController)
        }
    }

    /**
     * Does the same cleanup as onCommandFail for the execute-failure path. Either failure route
     * therefore leaves no stale pending key for a later onParamsSaved to apply.
     */
    override fun onCommandExecuteFail(commandObject: CommandList.Command, newDataController: DeviceState?) {
        if (commandObject.retryLimit == 120 || commandObject.retryLimit == 121) {
            dismissProgressDialog()
            pendingConfigKey = -1
            pendingOldValue = ""
            pendingNewValue = ""
        } else {
            super.onCommandExecuteFail(commandObject, newDataController)
        }
    }

    /**
     * Only the query, send and address-panel branches return early. Every other id, including the
     * ones handled below, also reaches super.onClick.
     */
    override fun onClick(v: View) {
        val id = v.id
        val addressValue = addressText?.text?.toString() ?: ""
        when (id) {
            // Queries config key 3, the same key the serial row is written and parsed under.
            R.id.btn_config_2_4g_query -> {
                sendConfigQuery(3)
                return
            }
            R.id.btn_config_2_4g_send -> {
                // Both parses share one catch, so a non-numeric port or baud rate sends nothing
                // and shows nothing. The number typed as the port is stored in flowControl, which
                // sendUartOption places first in the payload.
                val uartPort = uartValueInput!!.text.toString().trim()
                val baudRate = baudRateSpinner!!.selectedItem as String
                // The data format spinner's position indexes parityValues, so the spinner
                // entries and that array must stay in the same order.
                val stopBits = parityValues[formatSpinner!!.selectedItemPosition]
                try {
                    val uart = Integer.parseInt(uartPort)
                    if (baudRate.isNotEmpty()) {
                        // parity is fixed at 1 because applyUartOption ignores any SerialConfig
                        // whose parity is not 1.
                        val uartOpt = SerialConfig().apply {
                            this.parity = 1
                            this.baudRate = Integer.parseInt(baudRate)
                            this.stopBits = stopBits
                            this.flowControl = uart
                        }
                        sendUartOption(3, uartOpt)
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                return
            }
            R.id.configure_2_4g_address_panel -> {
                if (addressValue.isNotEmpty()) {
                    showAddressDialog(addressValue)
                }
                return
            }
            // The isAdded check guards the callback, because requireActivity throws if the
            // fragment was detached before the result arrived.
            R.id.configure_2_4g_address_btn -> {
                showProgress("")
                SmartHomeApi.fetchSmartHomeProtocol(3, hashMapOf("optional" to addressText?.text?.toString())) { result ->
                    if (isAdded) {
                        dismissProgressDialog()
                        if (result.isSuccess) {
                            ICLICKAddDeviceHelper.addDevice(requireActivity(), result.result as DeviceControllerObject)
                        } else {
                            SmartLinkApplication.current().showToast(result.message)
                        }
                    }
                }
            }
            // When arguments exist they are copied whole. Only when they are absent is the current
            // device's JSON passed under the repeater key.
            R.id.configure_2_4g_backup_recovery_panel -> {
                val args = Bundle()
                if (arguments == null) {
                    args.putString("extra_super_repeater_json_string", currentDevice.json)
                } else {
                    args.putAll(arguments)
                }
                args.putString("Intents:extra_title", getString(R.string.super_repeater_backup_recovery_title))
                args.putInt("Intents:extra_theme", R.style.ThemeOverlay_SmartLink_Scheme2_PelriRoTheme)
                args.putString("extra_className", PelriRoBackupAndRecoveryFragment::class.java.name)
                FragmentHostActivity.start(context, args)
            }
            // This row gets a listener only when onViewCreated found a Wi-Fi hub, so the branch is
            // reached only for that device type.
            R.id.configure_dtu_ble_subsystem_panel -> {
                val args = Bundle()
                if (arguments == null) {
                    args.putString("extra_super_repeater_json_string", currentDevice.json)
                } else {
                    args.putAll(arguments)
                }
                args.putString("Intents:extra_title", getString(R.string.title_super_repeater_ble_subsystem_manage))
                args.putString("extra_className", PelriRoBleSubSystemManageFragment::class.java.name)
                FragmentHostActivity.start(context, args)
            }
            // This row starts hidden and is shown only when device info key 1 reports a central
            // hub, as set in parseDeviceInfo.
            R.id.configure_2_4g_address_panel_parsed -> {
                triggerTwoFourGAddress(addressText?.text.toString())
            }
            // Selecting an entry calls onChannelPointSelected with its index into the same cached
            // SafeCodeTable that supplied the names.
            R.id.btn_config_2_4g_ch_point_list -> {
                AlertDialogBuilder(activity)
                    .setTitle(R.string.super_repeater_channel_point)
                    .setItems(getChannelPointOptions().names, ::onChannelPointSelected)
                    .show()
            }
            R.id.btn_config_options_ir_chip_version_list -> {
                AlertDialogBuilder(activity)
                    .setItems(getIrChipOptions().names, ::onIrChipSelected)
                    .show()
            }
        }
        super.onClick(v)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.supeer_repeater_config_v2_fragment, container, false)

    /**
     * The config panel starts hidden and is revealed by parseDeviceInfo. Its inner rows keep their
     * layout visibility until the device reports their keys.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configPanel = view.findViewById(R.id.device_config_panel)
        configPanel?.let { panel ->
            panel.visibility = View.GONE
            serialPanel = panel.findViewById(R.id.config_uart)
            serialPanel?.let { serialPanel ->
                uartValueInput = serialPanel.findViewById(R.id.configure_2_4g_com_port_entry)
                baudRateSpinner = serialPanel.findViewById(R.id.configure_2_4g_baud_rate_entry)
                var spindaleIndex = 0
                val baudSpindaleAdapter = baudRateSpinner?.adapter
                val spindaleCount = baudSpindaleAdapter?.count ?: 0
                // Linear search for the default 9600 entry. For example, items [4800, 9600,
                // 115200] give index 1.
                while (spindaleIndex < spindaleCount && "9600" != baudRateSpinner!!.adapter!!.getItem(spindaleIndex)) spindaleIndex++
                // Fall back to the first entry when the default value is not listed
                if (spindaleIndex >= spindaleCount) spindaleIndex = 0
                baudRateSpinner?.setSelection(spindaleIndex)
                formatSpinner = serialPanel.findViewById(R.id.configure_2_4g_data_format_entry)
                var formatIndex = 0
                val formatSpindaleAdapter = formatSpinner?.adapter
                val formatSpindaleCount = formatSpindaleAdapter?.count ?: 0
                // Same search for the 8-N-1 default. Its index must also be valid in parityValues,
                // since the send button reads parityValues at the spinner position.
                while (formatIndex < formatSpindaleCount && "8-N-1" != formatSpinner!!.adapter!!.getItem(formatIndex)) formatIndex++
                if (formatIndex >= formatSpindaleCount) formatIndex = 0
                formatSpinner?.setSelection(formatIndex)
                serialPanel.findViewById<Button>(R.id.btn_config_2_4g_query)?.setOnClickListener(this)
                serialPanel.findViewById<Button>(R.id.btn_config_2_4g_send)?.setOnClickListener(this)
            }
            addressRow = panel.findViewById(R.id.configure_2_4g_address_panel)
            addressRow?.setOnClickListener(this)
            addressText = panel.findViewById(R.id.configure_2_4g_address_value)
            channelPointRow = panel.findViewById(R.id.btn_config_2_4g_ch_point_list)
            // The channel point and IR chip rows are asserted non-null, so the layout must contain
            // them whenever device_config_panel exists.
            channelPointText = channelPointRow!!.findViewById(R.id.btn_config_2_4g_ch_point_value)
            channelPointRow!!.setOnClickListener(this)
            irChipRow = panel.findViewById(R.id.btn_config_options_ir_chip_version_list)
            irChipVersionText = irChipRow!!.findViewById(R.id.btn_config_options_ir_chip_version_value)
            irChipRow!!.setOnClickListener(this)
        }
        parsedAddressRow = view.findViewById(R.id.configure_2_4g_address_panel_parsed)
        parsedAddressRow?.let { row ->
            row.visibility = View.GONE
            row.setOnClickListener(this)
        }
        backupRow = view.findViewById(R.id.configure_2_4g_backup_recovery_panel)
        backupRow?.let { row ->
            row.setOnClickListener(this)
            row.visibility = View.VISIBLE
        }
        // Shown and clickable only for Wi-Fi hubs. For other devices it is hidden and gets no
        // listener.
        view.findViewById<View>(R.id.configure_dtu_ble_subsystem_panel)?.let { row ->
            if (PelriRoHelper.isWifiHub(queryDevice)) {
                row.setOnClickListener(this)
                row.visibility = View.VISIBLE
            } else {
                row.visibility = View.GONE
            }
        }
        // This view is not null-checked, so the layout must always contain it.
        val queryView = view.findViewById<View>(R.id.configure_2_4g_address_btn)
        queryView.setOnClickListener(this)
        queryButton = queryView
    }

    /**
     * Names and codes come from two parallel resource arrays, so the i-th name pairs with the i-th
     * code. Reading resources requires the fragment to be attached.
     */
    open fun getChannelPointOptions(): SafeCodeTable {
        if (channelPointOptions == null) {
            channelPointOptions = SafeCodeTable(resources.getStringArray(R.array.super_repeater_channel_names), resources.getStringArray(R.array.super_repeater_channel_values))
        }
        return channelPointOptions!!
    }

    /**
     * The same array supplies both names and codes, so each chip version's code is the same as its
     * displayed name.
     */
    open fun getIrChipOptions(): CodeTable {
        if (irChipOptions == null) {
            irChipOptions = CodeTable(resources.getStringArray(R.array.super_repeater_ir_chip_versions), resources.getStringArray(R.array.super_repeater_ir_chip_versions))
        }
        return irChipOptions!!
    }

    /**
     * Accepts only exactly 8 characters that ByteUtils.hexToBytes accepts. A valid value is saved
     * to preferences, recorded as pending key 2 and sent before the validator returns false. Each
     * rejection shows a toast and returns true.
     */
    private fun showAddressDialog(currentValue: String) {
        if (inputDialog == null) {
            inputDialog = QADKInputDialogFragment().apply {
                setAllowEmpty(false)
                setHint(this@PelriRoConfigFragmentV2.getString(R.string.hint_input_number_addr))
            }
        }
        inputDialog?.let { dialog ->
            dialog.setDefaultText(currentValue)
            dialog.setValidator { newInput, _ ->
                if (TextUtils.isEmpty(newInput) || newInput.length != 8) {
                    SmartLinkApplication.current().showToastResId(R.string.toast_addr_invalid)
                    return@setValidator true
                }
                try {
                    ByteUtils.hexToBytes(newInput)
                    PreferenceHelper.getInstance().defaultPrefs.edit().putString("KEY_factory_2_4g_address_last", newInput).commit()
                    pendingConfigKey = 2
                    pendingOldValue = currentValue
                    pendingNewValue = newInput
                    sendConfigValue(2, newInput)
                    false
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    SmartLinkApplication.current().showToastResId(R.string.toast_addr_invalid)
                    true
                }
            }
            dialog.setConfirmText(getString(android.R.string.ok))
            dialog.show(childFragmentManager, ":device2_4G_addressInputDialogFragment")
        }
    }

    /**
     * which indexes the same table the dialog listed. The code is sent with a 0 in front, so code
     * "3" goes out as "03", while pendingNewValue keeps "3" for the toInt in applyConfigItem.
     */
    private fun onChannelPointSelected(dialogInterface: DialogInterface, which: Int) {
        pendingConfigKey = 4
        pendingOldValue = channelPointText?.tag.toString()
        pendingNewValue = getChannelPointOptions().codeAt(which)
        DebugLog.debugPrint("SuperRepeaterConfigFragmentV2", "CONFIG_2_4G_CH_POINT set 0x0$pendingNewValue")
        sendConfigValue(pendingConfigKey, "0$pendingNewValue")
    }

    /**
     * Mirrors onChannelPointSelected, using the IR chip table and key 5.
     */
    private fun onIrChipSelected(dialogInterface: DialogInterface, which: Int) {
        pendingConfigKey = 5
        pendingOldValue = irChipVersionText?.tag.toString()
        pendingNewValue = getIrChipOptions().codeAt(which)
        DebugLog.debugPrint("SuperRepeaterConfigFragmentV2", "CONFIG_OPTIONS_IR_CHIP_VERSION set 0x0$pendingNewValue")
        sendConfigValue(pendingConfigKey, "0$pendingNewValue")
    }

    /**
     * Keys are parsed as hex here but as decimal in applyReadParams; both agree for keys 1 to 5.
     * For example, "1=0A0203;2=12345678" gives board 10, brand 2 and factory 3, passed as
     * "10,2,3", then reveals the address row showing 12345678. Pairs without exactly one '=' and
     * keys with no branch are skipped. The panel is shown even when content is null or empty.
     */
    open fun parseDeviceInfo(content: String?) {
        val configPanel = configPanel
        if (configPanel != null) {
            configPanel.visibility = View.VISIBLE
            if (content != null && content.isNotEmpty()) {
                // Entries are "key=value" pairs separated by ';', keys in hex
                val parts = content.split(";")
                for (part in parts) {
                    val subPart = part.split("=")
                    if (subPart.size == 2) {
                        val key = subPart[0].toInt(16)
                        val value = subPart[1]
                        var targetPanel: View? = null
                        when (key) {
                            1 -> {
                                // Key 1's value needs at least six hex characters: two each for
                                // board number, brand model and factory number.
                                val boardNumber = value.substring(0, 2).toInt(16)
                                val brandModel = value.substring(2, 4).toInt(16)
                                val factoryNumber = value.substring(4, 6).toInt(16)
                                fillOtaDeviceInfo(PelriRoHelper.parseDeviceModel(boardNumber.toString() + "," + brandModel + "," + factoryNumber))
                                parsedAddressRow?.visibility = if (PelriRoHelper.isCentralHub(queryDevice)) View.VISIBLE else View.GONE
                            }
                            2 -> targetPanel = addressRow
                            3 -> targetPanel = serialPanel
                            4 -> {
                                getChannelPointOptions()
                                // This is the only line in this class that changes the query
                                // button's visibility. It applies to MiAi hubs that report key 4.
                                if (queryButton != null && PelriRoHelper.isMiAiHub(queryDevice)) {
                                    queryButton?.visibility = View.VISIBLE
                                }
                                targetPanel = channelPointRow
                            }
                            5 -> targetPanel = irChipRow
                        }
                        // Only keys with a row (2 to 5) are revealed and applied; key 1 is fully
                        // handled above.
                        targetPanel?.let { panel ->
                            panel.visibility = View.VISIBLE
                            applyConfigItem(key, value)
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by parseDeviceInfo, applyReadParams and onParamsSaved, so every caller must pass the
     * same form: key 2 as display text, key 3 as serial payload hex, and keys 4 and 5 as decimal
     * strings.
     */
    open fun applyConfigItem(configItemKey: Int, value: String) {
        when (configItemKey) {
            2 -> addressText?.text = value
            3 -> {
                // byte 0: flowControl, bytes 1-4: baud rate, byte 5: stop bits
                val uartOpt = SerialConfig()
                // The value must cover six bytes, through the stop-bits byte, or the reads below
                // run past the payload.
                val payload = ByteUtils.hexToBytes(value)
                uartOpt.parity = 1
                uartOpt.flowControl = ByteUtils.unsignedByteAt(payload, 0)
                uartOpt.baudRate = ByteUtils.readInt(payload, 1)
                uartOpt.stopBits = ByteUtils.unsignedByteAt(payload, 5)
                applyUartOption(uartOpt)
            }
            4 -> {
                getChannelPointOptions()
                // The raw value is stored as the view's tag so the selection handlers can record
                // it as pendingOldValue before a change.
                channelPointText?.run {
                    text = getChannelPointOptions().nameOf(value.toInt())
                    tag = value
                }
            }
            5 -> {
                getIrChipOptions()
                irChipVersionText?.run {
                    text = getIrChipOptions().nameOf(value.toInt())
                    tag = value
                }
            }
        }
    }

    /**
     * If the baud rate is not in the spinner, or the stop bits are not in parityValues, that
     * spinner's selection stays unchanged. Spinner items must parse as integers, or toInt throws.
     */
    open fun applyUartOption(uartOptObject: SerialConfig) {
        if (uartOptObject.parity == 1) {
            uartValueInput?.setText(uartOptObject.flowControl.toString())
            baudRateSpinner?.let { spinner ->
                for (index in 0 until spinner.count) {
                    val baudRate = spinner.getItemAtPosition(index).toString().toInt()
                    if (baudRate == uartOptObject.baudRate) {
                        spinner.setSelection(index)
                        break
                    }
                }
            }
            formatSpinner?.let { spinner ->
                for (index in parityValues.indices) {
                    if (parityValues[index] == uartOptObject.stopBits) {
                        spinner.setSelection(index)
                        break
                    }
                }
            }
        }
    }

    /**
     * Builds the hex payload that applyConfigItem reads back for key 3: flowControl, then
     * baudRate, then stopBits, in the order of its byte layout.
     */
    open fun sendUartOption(configKey: Int, uartOptObject: SerialConfig) {
        val configValue = ByteUtils.toPaddedHex2(uartOptObject.flowControl) +
            ByteUtils.toPaddedHex8(uartOptObject.baudRate) +
            ByteUtils.toPaddedHex2(uartOptObject.stopBits)
        sendConfigValue(configKey, configValue)
    }

    /**
     * Uses the device_config_v1_query id, which sets it apart from the write sent by
     * sendConfigValue. The progress dialog appears only if sendCommand accepted the command, so a
     * rejected send leaves no dialog open.
     */
    open fun sendConfigQuery(configKey: Int) {
        val v1ConfigCommand = CommandFactory.buildUartParamSetCommand(configKey)
        v1ConfigCommand.isSetCommand = true
        v1ConfigCommand.iconResId = R.id.device_config_command_group
        v1ConfigCommand.commandId = R.id.device_config_v1_query
        v1ConfigCommand.updateFrom(currentDevice)
        if (sendCommand(v1ConfigCommand)) {
            showProgress(getString(R.string.sendding_cmd_uart_config_otion))
        }
    }

    /**
     * configValue must be valid hex, because it is converted to bytes before the command is built.
     * lastConfigKey records the most recent key written.
     */
    open fun sendConfigValue(configKey: Int, configValue: String) {
        lastConfigKey = configKey
        val v1ConfigCommand = CommandFactory.buildPreferenceItemSetCommand(configKey, ByteUtils.hexToBytes(configValue))
        v1ConfigCommand.isSetCommand = true
        v1ConfigCommand.iconResId = R.id.device_config_command_group
        v1ConfigCommand.commandId = R.id.device_config_v1
        v1ConfigCommand.updateFrom(currentDevice)
        if (sendCommand(v1ConfigCommand)) {
            showProgress(getString(R.string.melritor_config_set_progress_txt))
        }
    }

    /**
     * Posts the account's uid and pwd, together with the address, as the app.get.2_4g.trigger
     * gateway request. A JSONException while building the body skips the request after the
     * progress dialog is already shown.
     */
    protected open fun triggerTwoFourGAddress(com2_4gAddress: String) {
        try {
            showProgress("")
            val jsonObject = JSONObject()
            val accountInfo = AccountManager.getInstance().accountInfo
            jsonObject.put("uid", accountInfo.uid)
            jsonObject.put("pwd", accountInfo.pwd)
            jsonObject.put("com2_4gAddress", com2_4gAddress)
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("app.get.2_4g.trigger", jsonObject, true), object : RequestHelper.RequestCallback {
                override fun onResult(serviceResultObject: ApiResponse) {
                    if (serviceResultObject.isSuccess) {
                        // On success, queryDevice itself is replaced by the parsed device, and the
                        // same object is put in result for onComplete to cast.
                        queryDevice = DeviceBase.parseObject(DeviceControllerObject::class.java, serviceResultObject.json)
                        serviceResultObject.result = queryDevice
                    }
                }

                override fun onComplete(serviceResultObject: ApiResponse) {
                    // Returns before touching the dialog or context once the fragment is detached,
                    // so a late reply does nothing.
                    if (!isAdded) {
                        return
                    }
                    dismissProgressDialog()
                    if (serviceResultObject.isSuccess) {
                        ICLICKAddDeviceHelper.addDevice(context, serviceResultObject.result as DeviceControllerObject)
                    } else {
                        SmartLinkApplication.current().showErrorDialog(activity, serviceResultObject.message)
                    }
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    companion object
}
