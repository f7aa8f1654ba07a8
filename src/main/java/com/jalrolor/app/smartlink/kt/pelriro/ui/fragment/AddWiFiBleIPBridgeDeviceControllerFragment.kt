/*
 * Builds hex command strings from form fields and sends them to a bridge device, with a Wi-Fi
 * network setup screen embedded above the form. Two check boxes work as a pair of exclusive modes,
 * and the last one checked decides how buildConfigPayload lays out its id block. Each send button
 * first calls buildConfigPayload and stops if it returns an empty string. Otherwise it writes a
 * prefixed string into one of two preset DeviceKey requests and hands that request to
 * testStudyCode. Views are looked up in onViewCreated, so the fields stay null until then.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import app.common.toast.SmartLinkApplication
import app.device.command.DeviceKey
import app.util.ByteUtils
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment

open class AddWiFiBleIPBridgeDeviceControllerFragment : DeviceKeyWithStudyEditModePanelFragment() {


    private var ipSettingRequest = DeviceKey()
    private var bridgeRequest = DeviceKey()
    private var firstModeCheckBox: CheckBox? = null
    private var secondModeCheckBox: CheckBox? = null
    /**
     * Holds the last box that was checked. Unchecking a box does not clear it, so it can point at
     * a box that is currently unchecked.
     */
    private var selectedModeButton: CompoundButton? = null
    private var modeContainerView: View? = null
    private var ipAddressEdit: EditText? = null
    private var portEdit: EditText? = null
    private var deviceIdEdit: EditText? = null
    private var macEdit: EditText? = null

    /**
     * Each request holds exactly one command, so later code can always use getKeyValue(0) and only
     * swap its data before sending.
     */
    init {
        ipSettingRequest.values.clear()
        ipSettingRequest.values.add(DeviceKey.KeyValue())
        ipSettingRequest.getKeyValue(0).type = DeviceKey.TYPE_IP_SETTING
        ipSettingRequest.getKeyValue(0).format = DeviceKey.DEFAULT_FORMAT

        bridgeRequest.values.clear()
        bridgeRequest.values.add(DeviceKey.KeyValue())
        bridgeRequest.getKeyValue(0).type = DeviceKey.TYPE_BRIDGE_KEY
        bridgeRequest.getKeyValue(0).format = DeviceKey.DEFAULT_FORMAT
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_device_controller_wifi_ble_ip_bridge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val wifiConfigFragmentContainer = view.findViewById<ViewGroup>(R.id.wifi_config_fragment_container)
        wifiConfigFragmentContainer.removeAllViews()

        // An empty Bundle is set because the embedded fragment reads its arguments with
        // requireArguments. With no values in it, its BLE search falls back to the default search
        // name.
        val wifiNetworkConfigFragment = HFBleWifiNetworkConfigFragment().apply {
            setInlineMode(true)
            arguments = Bundle()
        }
        childFragmentManager.beginTransaction()
            .replace(R.id.wifi_config_fragment_container, wifiNetworkConfigFragment)
            .commit()

        modeContainerView = view.findViewById(R.id.secondary_container)
        firstModeCheckBox = view.findViewById(R.id.first_mode_checkbox)
        macEdit = view.findViewById(R.id.mac_edit)
        secondModeCheckBox = view.findViewById(R.id.second_mode_checkbox)
        
        // Keeps the two boxes exclusive. Checking one unchecks the previous selection, and that
        // unchecking calls this handler again with isChecked false. Example: the first box is
        // checked and the user checks the second. The first box is unchecked, which hides the mode
        // container, and then the second box becomes the selected one. If the user unchecks the
        // selected box by hand, no box is left checked.
        fun onModeCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                getSelectedModeButton()?.let { selectedButton ->
                    if (selectedButton != buttonView) {
                        selectedButton.isChecked = false
                    }
                }
                setSelectedModeButton(buttonView)
            }

            if (buttonView.id == R.id.first_mode_checkbox) {
                getModeContainerView()?.visibility = if (isChecked) View.VISIBLE else View.GONE
            }
        }

        ipAddressEdit = view.findViewById(R.id.ip_address_edit)
        portEdit = view.findViewById(R.id.port_edit)
        deviceIdEdit = view.findViewById(R.id.device_id_edit)

        firstModeCheckBox?.let { checkBox ->
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                onModeCheckedChanged(buttonView, isChecked)
            }
            // The listener is attached before the box is checked so that this first check runs the
            // handler. The handler records the first box as selected and shows the mode container,
            // and buildConfigPayload needs a selected box to exist.
            checkBox.isChecked = true
        }
        secondModeCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onModeCheckedChanged(buttonView, isChecked)
        }
        
        view.findViewById<View>(R.id.send_ip_setting_btn).setOnClickListener(this)
        view.findViewById<View>(R.id.key1).setOnClickListener(this)
        view.findViewById<View>(R.id.key2).setOnClickListener(this)
        view.findViewById<View>(R.id.key3).setOnClickListener(this)
    }

    fun getSelectedModeButton(): CompoundButton? {
        return selectedModeButton
    }

    fun getModeContainerView(): View? {
        return modeContainerView
    }

    fun setSelectedModeButton(button: CompoundButton?) {
        selectedModeButton = button
    }

    /**
     * Returns a 16-character block that every command ends with, or an empty string when the input
     * is invalid. The device id must be exactly two characters that parse as hex, and it is
     * prefixed with "030500". In the first mode, the 8-character value from macEdit goes in front
     * of it. In the other mode, eight zeros go in front. Example: id "1F" with macEdit "a1b2c3d4"
     * gives "a1b2c3d40305001F", and in the other mode it gives "000000000305001F". A toast appears
     * only for a wrong macEdit length, and only when checkEmptyAndTip is true.
     */
    open fun buildConfigPayload(checkEmptyAndTip: Boolean): String {
        var deviceId = deviceIdEdit?.text.toString().trim()
        if (deviceId.length != 2) {
            return ""
        }
        try {
            // The device id must be two hex digits
            Integer.parseInt(deviceId, 16)
            deviceId = "030500" + deviceId
            if (getSelectedModeButton()!!.id == R.id.first_mode_checkbox) {
                var macValue = macEdit!!.text.toString().trim()
                if (macValue.length != 8) {
                    if (checkEmptyAndTip) {
                        SmartLinkApplication.current().showToast(R.string.error_mac_data)
                    }
                    return ""
                }
                macValue += deviceId
                return macValue
            } else {
                deviceId = "00000000" + deviceId
                return deviceId
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return ""
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when(v.id) {
            R.id.send_ip_setting_btn -> {
                try {
                    var macdata = buildConfigPayload(true)
                    if (macdata.isEmpty()) {
                        return
                    }
                    // An empty IP field adds no address digits. A non-empty one must split into
                    // exactly four dot-separated parts, each read as a decimal number. Otherwise
                    // nothing is sent and no message is shown.
                    val remoteIp = ipAddressEdit?.text.toString().trim()
                    var ipHex = ""
                    if (remoteIp.isNotEmpty()) {
                        val parts = remoteIp.split(".")
                        if (parts.size != 4) {
                            return
                        }
                        parts.forEach {
                            val item = Integer.parseInt(it)
                            ipHex += ByteUtils.toPaddedHex2(item)
                        }
                    }

                    // The port is optional too. A non-numeric IP part or port throws
                    // NumberFormatException, which is caught below, so nothing is sent.
                    val remotePort = portEdit?.text.toString().trim()
                    var portHex = ""
                    if (remotePort.isNotEmpty()) {
                        val portValue = remotePort.toInt()
                        portHex = ByteUtils.toPaddedHex4(portValue)
                    }

                    // Example: with both the IP and port fields empty, the value is "1e0200ffff"
                    // followed directly by the 16-character block.
                    val dataPayload = "1e0200ffff" + ipHex + portHex + macdata
                    ipSettingRequest.getKeyValue(0).value = dataPayload
                    testStudyCode(ipSettingRequest)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
            // The three keys share bridgeRequest and overwrite its single value on each click.
            // Their prefixes differ only in the last digit.
            R.id.key1 -> {
                try {
                    val macdata = buildConfigPayload(true)
                    if (macdata.isEmpty()) {
                        return
                    }
                    val cmaBody = "0200f001" + macdata
                    bridgeRequest.getKeyValue(0).value = cmaBody
                    testStudyCode(bridgeRequest)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
            R.id.key2 -> {
                try {
                    val macdata = buildConfigPayload(true)
                    if (macdata.isEmpty()) {
                        return
                    }
                    val deviceNetworkData = "0200f002" + macdata
                    bridgeRequest.getKeyValue(0).value = deviceNetworkData
                    testStudyCode(bridgeRequest)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
            R.id.key3 -> {
                try {
                    val macdata = buildConfigPayload(true)
                    if (macdata.isEmpty()) {
                        return
                    }
                    val masterSearchData = "0200f003" + macdata
                    bridgeRequest.getKeyValue(0).value = masterSearchData
                    testStudyCode(bridgeRequest)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
            else -> super.onClick(v)
        }
    }
}
