/*
 * Drives a two-scene screen for configuring one IP-COM slot of a bridge device. The first scene
 * lets the user scan or add a device, and the second reads and writes that device's settings. A
 * device picked by scan code or by a DeviceChangeEvent is kept in the companion-level
 * selectedDevice for five minutes, so any instance opened within that time starts on the second
 * scene. Entering the second scene builds currentDevice from that selection and calls setReady.
 * Status text handed to applyDeviceInfo is split into key=value items that applyConfigValue shows,
 * and dialog edits stay pending until onParamsSaved sees the confirming command.
 */
package com.jalrolor.app.smartlink.superbridge.ip

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.common.toast.SmartLinkApplication
import app.command.ControllerManager
import app.command.CommandFactory
import app.command.SafeCodeTable
import app.command.TcpClientCache
import app.device.command.CommandList.Command
import app.device.command.DeviceControllerObject
import app.device.command.DeviceInfo
import app.device.command2.StatusCommandBuilder
import dialog.AlertDialogBuilder
import event.DeviceChangeEvent
import event.ScanCodeEvent
import app.heatpump.DeviceState
import androidx.transition.Fade
import androidx.transition.Scene
import androidx.transition.TransitionManager
import app.permission.ExpiringValue
import app.transport.LocalTcpServerConfig
import app.util.ByteUtils
import app.util.DebugLog
import app.util.FragmentArguments
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.pelriro.ota.dfu.PelriRoDfuFragment
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoConfigFragment
import com.jalrolor.app.smartlink.ui.fragment.AddHFWireGatewayDeviceControllerFragment
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.ui.activity.QADKScanCodeActivity
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment
import com.melritor.app.kit.widget.CachedAspectRatioImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Open so subclasses can override applyConfigValue, queryConfig, writeConfig and channelOptions;
 * it is also the click listener for every button wired in onViewCreated.
 */
open class IPBridgeConfigFragment : PelriRoConfigFragment(), View.OnClickListener {
    /**
     * Slot id read from EXTRA_IP_COM_ID, such as "02"; channelIndexOf turns it into config key
     * 0xb2, and the title shows IP-2.
     */
    private var ipComId: String? = null
    /**
     * These lateinit views are assigned only when the layout contains panel_superbridge;
     * applyConfigValue and the IP-COM buttons read them, so without that panel they throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var ipComTextView: TextView
    private lateinit var ipInputEditText: EditText
    private lateinit var portInputEditText: EditText

    private var guildImageView: CachedAspectRatioImageView? = null

    private var valueActionView: View? = null
    private var valueTextView: TextView? = null

    private var channelActionView: View? = null
    private var channelTextView: TextView? = null

    /**
     * Both scenes are built in onViewCreated, so checkDeviceStatus and onChooseLocalTcpDeviceEvent
     * need the view to exist before they switch scenes.
     */
    private lateinit var scene1: Scene
    private lateinit var scene2: Scene
    private var inputPanelView: View? = null

    private var addressInputDialog: QADKInputDialogFragment? = null

    /**
     * -1 means no dialog write is waiting; picking a channel (key 4) or a 2.4G address (key 2)
     * fills all three fields, and onParamsSaved applies pendingConfigValue to the screen and
     * resets them.
     */
    private var pendingConfigKey = -1
    private var pendingCurrentValue = ""
    private var pendingConfigValue = ""
    private lateinit var statusText: TextView
    private var currentKey = -1

    /** 消息收发 */
    override fun createStatusCommand(): Command {
        return StatusCommandBuilder.createQueryCommand()
    }

    /**
     * A non-empty errorMessage replaces the status text and skips parsing; null or an empty string
     * counts as no error.
     */
    override fun applyDeviceInfo(errorMessage: String?, message: String?) {
        if (errorMessage != null && errorMessage.isNotEmpty()) {
            statusText.text = errorMessage
            return
        }

        applyDeviceInfo(message)
    }

    fun applyDeviceInfo(statusResult: String?) {
        // Items that do not split into exactly two parts on "=" are skipped. For
        // "1=0a0b0c;2=0a1b2c3d;4=5" the first item sets the version info, the second fills the
        // address row and the third the channel row.
        if (statusResult.isNullOrEmpty()) return
        val configItems = statusResult.split(";")
        for (itemText in configItems) {
            val itemKV = itemText.split("=")

            if (itemKV.size != 2) continue

            // Keys here are parsed as hex, so "b1" becomes 177.
            val configItemKey = itemKV[0].toInt(16)

            val configItemValue = itemKV[1]

            var parentView: View? = null

            // Only keys 1, 2 and 4 have branches; any other key, including the IP-COM keys 0xb1 to
            // 0xbf, leaves parentView null and is not applied by this method.
            when (configItemKey) {
                1 -> {
                    // Needs at least six hex characters; each two-character pair is converted to
                    // decimal, so "0a0b0c" becomes "10,11,12" for parseOtaDeviceInfo.
                    val otaDeviceInfoString = "${configItemValue.substring(0, 2).toInt(16)},${
                        configItemValue.substring(2, 4).toInt(16)
                    },${
                        configItemValue.substring(4, 6).toInt(16)
                    }"
                    fillOtaDeviceInfo(parseOtaDeviceInfo(otaDeviceInfoString))
                }
                2 -> {
                    parentView = valueActionView
                }
                4 -> {
                    channelOptions
                    parentView = channelActionView
                }
            }
            // The row for key 2 or 4 is made visible only once the device reports that key; until
            // then it keeps its layout visibility.
            if (parentView != null) {
                parentView.visibility = View.VISIBLE
                applyConfigValue(configItemKey, configItemValue)
            }
        }
    }

    /**
     * 解析 "类型,版本,版本号" 格式的设备版本信息
     */
    private fun parseOtaDeviceInfo(otaDeviceInfoStr: String): DeviceInfo {
        // Expects at least three comma parts after trailing empty parts are dropped; fewer makes
        // the indexing below throw.
        val infoParts = otaDeviceInfoStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val deviceInfo = DeviceInfo()
        // For "10,11,12": versionCode 12, versionName "V1.1" (11 × 0.1), modelName "ip10",
        // modelCode "10".
        deviceInfo.versionCode = infoParts[2].toInt()
        deviceInfo.versionName = String.format("V%.1f", infoParts[1].toInt() * 0.1f)
        deviceInfo.modelName = "ip" + infoParts[0]
        deviceInfo.modelCode = infoParts[0]
        // info holds the same six hex characters rebuilt from the three decimal parts, so "10,11,12"
        // gives back "0a0b0c".
        deviceInfo.info = ByteUtils.toPaddedHex2(infoParts[0].toInt()) +
                ByteUtils.toPaddedHex2(infoParts[1].toInt()) +
                ByteUtils.toPaddedHex2(infoParts[2].toInt())
        return deviceInfo
    }

    override fun fillOtaDeviceInfo(otaDeviceInfo: DeviceInfo) {
        this.otaDeviceInfo = otaDeviceInfo
        // mac and sid come from currentDevice, so scene2's enter action must already have built
        // it.
        otaDeviceInfo.mac = currentDevice.mac
        otaDeviceInfo.sid = currentDevice.id
        statusText.text = otaDeviceInfo.versionName
    }

    open fun applyConfigValue(configItemKey: Int, configItemValue: String) {
        // Every key from 0xb1 to 0xbf is treated as an address-and-port value, not only the four
        // slot constants.
        if (configItemKey in 0xb1..0xbf) {
            // IP-COM 1-4
            if (configItemValue.equals("ffffffffffffff", ignoreCase = true)) {
                ipInputEditText.setText("")
                portInputEditText.setText(
                    FragmentArguments.getArgs(this).getInt("IPBridgeConfigFragment:extra_ip_com_port", 0).toString())
            } else {
                val portByteArray = ByteUtils.hexToBytes(configItemValue)
                ipInputEditText.setText("${ByteUtils.unsignedByte(portByteArray[0])}.${
                    ByteUtils.unsignedByte(portByteArray[1])
                }.${
                    ByteUtils.unsignedByte(portByteArray[2])
                }.${
                    ByteUtils.unsignedByte(portByteArray[3])
                }")
                portInputEditText.setText(ByteUtils.readShortBigEndian(portByteArray,
                                                                      4).toString())
            }
        } else if (configItemKey == 2) {
            // The 2.4G address is shown exactly as received, and showAddressDialog later uses this
            // text as its default.
            valueTextView?.text = configItemValue
        } else if (configItemKey == 4) {
            channelOptions
            // The value is read as decimal and turned into a display name through channelOptions.
            // The raw code is kept in the tag, where the next channel pick reads it as
            // pendingCurrentValue.
            this.channelTextView?.apply {
                text = channelOptions.nameOf(configItemValue.toInt())
                tag = configItemValue
            }
        }
    }

    override fun onParamsSaved(
        sourceCommand: Command?,
        reportedDevice: DeviceState?,
    ) {
        if (sourceCommand != null) {
            // Only a command whose retryLimit is 120 applies the pending value; with no pending
            // key nothing changes. This way the screen shows a dialog value only after this
            // callback instead of when the dialog closes.
            if (sourceCommand.retryLimit == 120) {
                if (pendingConfigKey != -1) {
                    applyConfigValue(
                        pendingConfigKey,
                        pendingConfigValue
                    )
                    pendingConfigKey = -1
                    pendingCurrentValue = ""
                    pendingConfigValue = ""
                }
            }
        }
    }

    override fun applyReadParams(
        command: Command,
        device: DeviceState,
    ) {
        // Commands with retryLimit 121 carry one key=value pair in extraInfo. Here the key is
        // decimal, unlike the hex keys in applyDeviceInfo, so "177=…" targets 0xb1. A non-numeric
        // key is printed and ignored, and every other command goes to the base class.
        if (command.retryLimit == 121) {
            if (!TextUtils.isEmpty(device.extraInfo)) {

                val extraInfo = device.extraInfo
                val configArray = extraInfo.split("=")
                if (configArray.size == 2) {
                    try {
                        applyConfigValue(configArray[0].toInt(), configArray[1])
                    }catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }

            }
        } else {
            super.applyReadParams(command, device)
        }
    }

    /**
     * 发送查询命令给主机查询配置项
     */
    open fun queryConfig(configKey: Int) {
       // Asks the device for one config key; the shown callers pass the slot key from
       // channelIndexOf. The toast appears only when sendCommand reports that the command went
       // out.
       val command =  CommandFactory.buildUartParamSetCommand(configKey)
        command.isSetCommand = true
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway
        command.commandId = R.id.btn_superbridge_search
        command.updateFrom(currentDevice)
        if (sendCommand(command)) {
            SmartLinkApplication.current().showToast(getString(R.string.lan_config_query_message))
        }
    }

    open val channelOptions: SafeCodeTable
        get() {
            // The cache lives in the companion object, so it is built once from the resources of
            // the first instance that reads it and is then shared by all instances. The names and
            // codes arrays are paired by index.
            var options = channelOptionsCache
            if (options == null) {
                options = SafeCodeTable(resources.getStringArray(R.array.zigbee_channel_point_names),
                                                 resources.getStringArray(R.array.zigbee_channel_point_codes))
                channelOptionsCache = options
            }
            return options
        }


    /**
     * 写配置项目值
     * configItemKey 配置key值
     * configValueString 配置项值,全部使用十六进制字符串编码
     */
    open fun writeConfig(configItemKey: Int, configValueString: String) {
        // currentKey records the key of the most recent write.
        currentKey = configItemKey
        // The value must be an even-length hex string, and each pair becomes one byte, so "05"
        // sends one byte and "0a1b2c3d" sends four.
        val command = CommandFactory.buildPreferenceItemSetCommand(configItemKey, ByteUtils.hexToBytes(configValueString))
        command.isSetCommand = true
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway
        command.commandId = R.id.btn_ip_com_set
        command.updateFrom(currentDevice)
        if (sendCommand(command)) {
            SmartLinkApplication.current().showToast(getString(R.string.gw_config_write_message))
        }
    }


    private fun checkDeviceStatus(deviceMac: String) {
        DebugLog.debugPrint("IPBridgeConfigFragment",
                            "checkDeviceStatus $deviceMac")
        // The progress dialog stays up until the callback below dismisses it on either outcome.
        showProgress("")
        ControllerManager.sendIslanCommand(deviceMac) {
            dismissProgressDialog()
            if (it.isSuccess) {
                // The safe cast stores null if the result is not a LocalTcpServerConfig. The
                // selection expires after 5 × 60 × 1000 = 300000 ms, and because it lives in the
                // companion object it outlasts this fragment.
                selectedDevice.setValue(it.result as? LocalTcpServerConfig).setTimeout(5 * 60 * 1000L)
                TransitionManager.go(scene2, Fade(INFO_STATE))
                // The scene switch runs scene2's enter action, which rebuilds currentDevice,
                // before device info is fetched.
                fetchDeviceInfo(false)
            } else {
                // The error dialog's action calls this method again with the same MAC, so the user
                // can retry any number of times.
                SmartLinkApplication.current().showErrorDialog(requireActivity(),
                                                               it.message) {
                    checkDeviceStatus(deviceMac)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseLocalTcpDeviceEvent(refreshEventResult: DeviceChangeEvent) {
        // Events whose data is not a LocalTcpServerConfig are ignored.
        val deviceInfo = refreshEventResult.data as? LocalTcpServerConfig
        if (deviceInfo != null) {
            DebugLog.debugPrint("IPBridgeConfigFragment", "onChooseLocalTcpDeviceEvent ${refreshEventResult.data}")
            selectedDevice.setValue(deviceInfo).setTimeout(5 * 60 * 1000L)
            // The scene changes 500 ms after the selection is stored, not at once.
            SmartLinkApplication.current().postDelayed(500) {
                TransitionManager.go(scene2, Fade(INFO_STATE))
            }
        }
    }

    override fun onFirstResume() {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_ip_com_set -> {
                // 单个子机配置项值设置
                val ip = ipInputEditText.text.toString().trim()
                val port = portInputEditText.text.toString().trim()
                // Both fields are trimmed first, so input that is only whitespace counts as empty.
                if (ip.isEmpty() || port.isEmpty()) {
                    SmartLinkApplication.current().showToast(R.string.gw_config_verify_address_port)
                    return
                }
                val ipSplit = ip.split(".")
                if (ipSplit.size != 4) {
                    SmartLinkApplication.current().showToast(R.string.gw_config_verify_address_port)
                    return
                }
                try {
                    // Non-numeric parts make toInt throw, and out-of-range parts fail the require.
                    // A missing slot id throws at ipComId!!. All three end in the catch with the
                    // same toast.
                    val ipParts = ipSplit.map { it.toInt() }
                    val portValue = port.toInt()
                    require(ipParts.all { it in 0..255 } && portValue in 0..65535)
                    val b1 = ByteUtils.toPaddedHex2(ipParts[0])
                    val b2 = ByteUtils.toPaddedHex2(ipParts[1])
                    val b3 = ByteUtils.toPaddedHex2(ipParts[2])
                    val b4 = ByteUtils.toPaddedHex2(ipParts[3])
                    val p1 = ByteUtils.toPaddedHex4(portValue)
                    // The method string from the launch arguments is appended unchanged as the
                    // final hex, defaulting to "00".
                    val method = FragmentArguments.getArgs(this).getString(EXTRA_IP_COM_METHOD, "00")
                    val configID = channelIndexOf(ipComId!!)
                    val configValue = "$b1$b2$b3$b4$p1$method"
                    writeConfig(configID, configValue)
                } catch (e: Exception) {
                    e.printStackTrace()
                    SmartLinkApplication.current().showToast(R.string.gw_config_verify_address_port)
                }
            }
            // This button only checks the input format; when the checks pass it sends nothing.
            R.id.btn_ip_com_test -> {
                // 仅校验输入的地址和端口
                val ip = ipInputEditText.text.toString().trim()
                val port = portInputEditText.text.toString().trim()
                if (ip.isEmpty() || port.isEmpty()) {
                    SmartLinkApplication.current().showToast(R.string.gw_config_verify_address_port)
                    return
                }
                if (ip.split(".").size != 4) {
                    SmartLinkApplication.current().showToast(R.string.gw_config_verify_address_port)
                    return
                }
            }
            R.id.btn_ota -> {
                // Runs only for a device in the LAN. The cached set and IP clients for its localIp
                // are removed on the IO dispatcher before the DFU screen opens on Main.
                if (selectedDevice.value.isInLan) {
                    lifecycleScope.launch(Dispatchers.IO) {
                        selectedDevice.value.run {
                            TcpClientCache.getInstance().removeSetClientSync(this.localIp, true)
                            TcpClientCache.getInstance().removeIpClientSync(this.localIp, true)
                        }
                        withContext(Dispatchers.Main) {
                            // If no OTA device info has been filled yet, nothing opens. A
                            // JSONException from toJson is printed and the screen is not started.
                            this@IPBridgeConfigFragment.getOtaDeviceInfo()?.let { deviceInfo ->
                                try {
                                    val params = Bundle()
                                    params.putString("extra_super_repeater_json_string", currentDevice.json)
                                    params.putString("extra_className", PelriRoDfuFragment::class.java.name)
                                    params.putString("OtaDeviceInfo:extra_json_string", deviceInfo.toJson().toString())
                                    params.putString("Intents:extra_title", this@IPBridgeConfigFragment.getString(R.string.olink_manager_ota_title))
                                    FragmentHostActivity.start(context, params)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
            R.id.btn_sub_device_add -> {
                val params = Bundle()
                params.putString("Intents:extra_title", getString(R.string.add_subdev_title))
                params.putString("extra_className", AddHFWireGatewayDeviceControllerFragment::class.java.name)
                params.putBoolean("extra_search_lan_devices", true)
                params.putString("extra_search_lan_devices_filter", "FE")
                FragmentHostActivity.start(activity, params)
            }
            R.id.btn_sub_device_scan_code -> {
                // The class name's hashCode is the request code, and scanCodeEvent matches it to
                // accept only results meant for this screen.
                QADKScanCodeActivity.launchScanActivity(activity, null, IPBridgeConfigFragment::class.java.name.hashCode())
            }
            R.id.btn_superbridge_search -> {
                // Querying uses the same slot-to-key mapping as setting, so a query and a write
                // for one slot always hit the same key.
                queryConfig(channelIndexOf(ipComId!!))
            }
            R.id.btn_2_4g_channel_set -> {
                AlertDialogBuilder(activity)
                    .setTitle(R.string.title_device_2_4g_ch_point)
                    .setItems(channelOptions.names) { _, which ->
                        pendingConfigKey = 4
                        // Kotlin's toString on a null tag gives "null", so before any channel is
                        // shown this stores that text.
                        pendingCurrentValue = channelTextView?.tag.toString()
                        pendingConfigValue = channelOptions.codeAt(which)
                        DebugLog.debugPrint("IPBridgeConfigFragment", "CONFIG_2_4G_CH_POINT set 0x0${pendingConfigValue}")
                        // A leading "0" is added, so a single-character code such as "5" is sent
                        // as the one byte "05".
                        writeConfig(pendingConfigKey,
                                    "0${pendingConfigValue}")
                    }
                    .show()
            }
            R.id.btn_2_4g_address_set -> {
                val currentSetting = valueTextView?.text?.toString()?.trim()
                // The dialog opens only after a non-blank address has been shown, which means a
                // status reply with key 2 must arrive first.
                if (currentSetting?.isNotEmpty() == true) {
                   showAddressDialog(currentSetting)
                }
            }
        }
    }

    private fun showAddressDialog(currentSetting: String) {
        // The dialog is created once and reused. Default text and validator are set on every open
        // so that the lambda captures the current setting.
        if (addressInputDialog == null) {
            addressInputDialog = QADKInputDialogFragment()
            addressInputDialog!!.setAllowEmpty(false)
            addressInputDialog!!.setHint(getString(R.string.gw_config_write_hint))
        }
        addressInputDialog!!.setDefaultText(currentSetting)
        addressInputDialog!!.setValidator { newInput, allowEmpty ->
            if (!TextUtils.isEmpty(newInput)) {
                // Only exactly eight characters that hexToBytes accepts, four bytes such as
                // "0a1b2c3d", are written. Other input, or a NumberFormatException from
                // hexToBytes, falls through to the error toast. The lambda returns false after
                // sending and true after the toast.
                if (newInput.length == 8) {
                    try {
                        ByteUtils.hexToBytes(newInput)
                        pendingConfigKey = 2
                        pendingCurrentValue = currentSetting
                        pendingConfigValue = newInput
                        writeConfig(2, newInput)
                        return@setValidator false
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
            SmartLinkApplication.current().showToast(R.string.gw_config_write_error)
            true
        }
        addressInputDialog!!.setConfirmText(getString(android.R.string.ok))
        // The fixed tag names this dialog within childFragmentManager.
        addressInputDialog!!.show2(childFragmentManager, ":device2_4G_addressInputDialogFragment")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_superbridge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val panelGroup = view.findViewById<ViewGroup>(R.id.panel_group)!!
        // 第一场景
        val queryGatewayPanelView: View = view.findViewById<View>(R.id.ip_com_search_panel)!!
        queryGatewayPanelView.findViewById<View>(R.id.btn_sub_device_scan_code)!!.setOnClickListener(this)
        queryGatewayPanelView.findViewById<View>(R.id.btn_sub_device_add)!!.setOnClickListener(this)
        // Both panels are detached from the group and wrapped in Scene. From then on,
        // TransitionManager decides which one is shown.
        panelGroup.removeView(queryGatewayPanelView)
        this.scene1 = Scene(panelGroup, queryGatewayPanelView)

        // 第二场景
        val mParentView = view.findViewById<View>(R.id.ip_com_panel)!!
        otaButton = mParentView.findViewById(R.id.btn_ota)
        otaButton.setOnClickListener(this)
        statusText = mParentView.findViewById(R.id.list_status) as TextView
        statusText.text = ""

        // 2.4G地址设置
        valueActionView = mParentView.findViewById(R.id.btn_2_4g_address_set)
        valueActionView?.setOnClickListener(this)
        valueTextView = mParentView.findViewById(R.id.category_2_4g_com_value)

        //2.4G信道设置
        channelActionView = mParentView.findViewById<View>(R.id.btn_2_4g_channel_set)
        channelTextView = mParentView.findViewById(R.id.rf_2_4g_ch_value)
        channelActionView!!.setOnClickListener(this)

        // The input panel is optional; without it ipComId and the IP, port and slot views stay
        // unset.
        inputPanelView = mParentView.findViewById(R.id.panel_superbridge)
        if (inputPanelView != null) {
            ipInputEditText = inputPanelView!!.findViewById<EditText>(R.id.et_ip_com_input)!!
            portInputEditText = inputPanelView!!.findViewById<EditText>(R.id.et_port_com_input)!!
            ipComTextView = inputPanelView!!.findViewById<TextView>(R.id.tv_ip_com_index)!!
            ipComId = FragmentArguments.getArgs(this).getString(EXTRA_IP_COM_ID)
            // Needs EXTRA_IP_COM_ID to be a number: "03" shows "IP-3", and a missing or
            // non-numeric id throws here.
            ipComTextView.text = "IP-${ipComId!!.toInt()}"
            portInputEditText.setText(
                FragmentArguments.getArgs(this).getInt(EXTRA_IP_COM_PORT, 0).toString())
            val ipTestButton: View? = inputPanelView!!.findViewById(R.id.btn_ip_com_test)
            ipTestButton?.setOnClickListener(this)

            this.guildImageView = inputPanelView!!.findViewById(R.id.guild_image_view)
        }
        mParentView.findViewById<View>(R.id.btn_ip_com_set)?.apply {
            setOnClickListener(this@IPBridgeConfigFragment)
        }

        mParentView.findViewById<View>(R.id.btn_superbridge_search)?.apply {
            setOnClickListener(this@IPBridgeConfigFragment)
        }

        panelGroup.removeView(mParentView)
        val secondScene = Scene(
            panelGroup,
            mParentView
        )
        // This runs each time scene2 is entered. It replaces currentDevice with a new object built
        // from fixed protocol fields plus the selected device's MAC, so the selection must not be
        // empty at that point.
        secondScene.setEnterAction {

            DebugLog.debugPrint("IPBridgeConfigFragment", "scene2 EnterAction run")
            currentDevice = DeviceControllerObject()
            val jsonObject = JSONObject()
            jsonObject.put("sid", -3L)
            jsonObject.put("device_type", "3")
            jsonObject.put("device_protocol_category", 12)
            jsonObject.put("device_protocol", 64)
            jsonObject.put("protocol_index", 14)
            jsonObject.put("device_mac", selectedDevice.value.deviceMac)
            currentDevice.loadFromJson(jsonObject)


            val guildConfigUrl = FragmentArguments.getArgs(this@IPBridgeConfigFragment).getString(EXTRA_IP_GUILD_CONFIG_URL, null)

            // With no guide URL in the arguments, the image view is left untouched.
            if (guildConfigUrl != null) {
                guildImageView?.loadUrl(guildConfigUrl)
            }

            // Registers the selected connection under its MAC with the shared ControllerManager
            // instance before the fragment is marked ready.
            ControllerManager.getInstance().setLocalTcpServerConfigByMac(selectedDevice.value.deviceMac, selectedDevice.value)
            SmartLinkApplication.current().postDelayed(200) {
                // After the 200 ms delay the fragment may have been removed, so setReady runs only
                // while it is still added.
                if (isAdded) {
                    setReady(true)
                }
            }
        }
        secondScene.setExitAction {
            DebugLog.debugPrint("IPBridgeConfigFragment", "scene2 ExitAction run")
        }
        this.scene2 = secondScene

        // A missing or expired selection falls back to the device-picking scene; otherwise the
        // screen opens straight on the settings.
        if (selectedDevice.isExpired) {
            TransitionManager.go(scene1, Fade(INFO_STATE))
        } else {
            TransitionManager.go(scene2, Fade(INFO_STATE))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun scanCodeEvent(scanCodeEvent: ScanCodeEvent) {
        if (scanCodeEvent.source == IPBridgeConfigFragment::class.java.name.hashCode() && scanCodeEvent.content.length == 12) {
            if (scanCodeEvent.content.startsWith("fe", true)) {
                DebugLog.debugPrint("IPBridgeConfigFragment", "scanCodeEvent ${scanCodeEvent.content}")
                checkDeviceStatus(scanCodeEvent.content)
            }
        }
    }

    companion object {

        /**
         * Passed as the Fade mode; 1 is Fade.IN, so scenes fade in.
         */
        private const val INFO_STATE = 1

        const val EXTRA_IP_COM_ID = "IPBridgeConfigFragment:extra_ip_com_id"
        const val EXTRA_IP_COM_PORT = "IPBridgeConfigFragment:extra_ip_com_port"
        const val EXTRA_IP_COM_METHOD = "IPBridgeConfigFragment:extra_ip_com_method"
        const val EXTRA_IP_GUILD_CONFIG_URL = "IPBridgeConfigFragment:extra_guild_url"

        /**
         * IP-COM 1-4
         */
        private const val CONFIG_IP_COM_1 = 0xb1
        private const val CONFIG_IP_COM_2 = 0xb2
        private const val CONFIG_IP_COM_3 = 0xb3
        private const val CONFIG_IP_COM_4 = 0xb4

        /**
         * Lives in the companion object, so every instance of this class uses the same table; see
         * channelOptions.
         */
        private var channelOptionsCache: SafeCodeTable? = null

        /**
         * Shared by all instances and kept across fragment recreation until its timeout passes.
         */
        private val selectedDevice = ExpiringValue<LocalTcpServerConfig>()

        /**
         * Extra args are merged last, so any key in them overrides the values set above. A null
         * configGuildUrl means no guide image is loaded.
         */
        fun launch(context: Context, ipComId: String, method: String, hostPort: Int, configGuildUrl: String? = null, args: Bundle? = null) {
            val fragmentArguments: Bundle = Bundle()
            fragmentArguments.putString("Intents:extra_title", context.getString(R.string.la_hk_route_device))
            fragmentArguments.putString(EXTRA_IP_COM_ID, ipComId)
            fragmentArguments.putInt(EXTRA_IP_COM_PORT, hostPort)
            fragmentArguments.putString(EXTRA_IP_COM_METHOD, method)
            fragmentArguments.putString(EXTRA_IP_GUILD_CONFIG_URL, configGuildUrl)
            fragmentArguments.putString("extra_className", IPBridgeConfigFragment::class.java.name)
            if (args != null) {
                fragmentArguments.putAll(args)
            }
            FragmentHostActivity.start(context, fragmentArguments)

        }

        private fun channelIndexOf(ipComId: String): Int {
            // "01" and any other unrecognised id, including values with no leading zero such as
            // "2", map to CONFIG_IP_COM_1.
            return when (ipComId) {
                "02" -> {
                    CONFIG_IP_COM_2
                }
                "03" -> {
                    CONFIG_IP_COM_3
                }
                "04" -> {
                    CONFIG_IP_COM_4
                }
                else -> {
                    CONFIG_IP_COM_1
                }
            }
        }
    }

}
