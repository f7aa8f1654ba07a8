/*
 * Adapts the parent's BLE Wi-Fi setup flow: it inflates its own layout, hides the discover button
 * and opens a BLE scan screen from the search button. After setup completes, it stores the found
 * module's MAC and IP and asks the user to confirm. On confirm, it posts a network-config-only
 * event carrying the config and device. It then finishes the activity unless isKeepAlive is true.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.command.ControllerManager
import app.device.command.DeviceControllerObject
import dialog.AlertDialogBuilder
import event.DeviceNetworkConfigEvent
import smartlink.DeviceSelection
import app.transport.LocalTcpServerConfig
import app.util.DebugLog
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.ui.fragment.AddHFBleWifiDeviceControllerFragment
import com.jalrolor.app.smartlink.ui.fragment.BleDeviceScanFragment
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import java.util.Locale

open class HFBleWifiNetworkConfigFragment : AddHFBleWifiDeviceControllerFragment() {
    /** When true, confirming the network config keeps the host screen open (the default closes it). */
    open val isKeepAlive: Boolean = false


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_wifi_network_config, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val deviceDiscoverStartButton = view.findViewById<View>(R.id.btn_device_discover_start)
        deviceDiscoverStartButton.visibility = View.GONE
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.btn_ble_search->{
                // Copies this fragment's arguments and adds a title, a search name and the scan
                // fragment's class name under extra_className before starting
                // FragmentHostActivity. The search name defaults to "Central Hub" when it is
                // absent.
                val args = Bundle(arguments)
                args.putString(
                    "Intents:extra_title",
                    getString(R.string.device_smart_setting_add_device)
                )
                args.putString(
                    "extra_search_name",
                    requireArguments().getString("extra_search_name", "Central Hub")
                )
                args.putString("extra_className", BleDeviceScanFragment::class.java.name)
                FragmentHostActivity.startFragment(activity, args)
                return
            }
            else -> super.onClick(v)
        }
    }

    /**
     * Normalises the MAC by removing '-' and ':' and lowercasing it, so "AC:CF:23:12:34:56"
     * becomes "accf23123456". The same value goes into both device and tcpConfig, and tcpConfig is
     * then marked as in the LAN and not offline.
     */
    override fun onSmartLinkCompleted(smartLinkedModule: DeviceSelection) {
        progressDialog.dismiss()
        val deviceMac = smartLinkedModule.mac
        val macAddress = deviceMac.replace("[-:]".toRegex(), "")
            .lowercase(Locale.getDefault())
        DebugLog.debugPrint("HFBleWifiNetworkConfigFragment", "onSmartLinkCompleted post DeviceNetworkConfigEvent device_mac=$macAddress")
        device.mac = macAddress
        tcpConfig.localIp = smartLinkedModule.ip
        tcpConfig.deviceMac = macAddress
        tcpConfig.isInLan = true
        tcpConfig.isOffline = false
        confirmNetworkConfig(tcpConfig, device)
    }

    /**
     * The config is registered with ControllerManager before the dialog appears, so it stays set
     * even if the user never confirms.
     */
    open fun confirmNetworkConfig(localTcpServerConfig: LocalTcpServerConfig, smartDeviceControllerObject: DeviceControllerObject) {
        ControllerManager.getInstance().setLocalTcpServerConfig(localTcpServerConfig)
        AlertDialogBuilder(context).setDialogListener(ConfigConfirmListener(localTcpServerConfig, smartDeviceControllerObject, this))
            .show(getString(R.string.confirm), null)
    }

    private class ConfigConfirmListener constructor(
        private val localTcpServerConfig: LocalTcpServerConfig,
        private val device: DeviceControllerObject,
        private val fragment: HFBleWifiNetworkConfigFragment
    ) :
        AlertDialogBuilder.DialogListener() {
        override fun onConfirm(dialog: DialogInterface) {
            super.onConfirm(dialog)
            DeviceNetworkConfigEvent.post(
                "DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_ONLY",
                localTcpServerConfig, device
            )
            // isKeepAlive is open, so a subclass can keep the host activity running after the user
            // confirms.
            if (!fragment.isKeepAlive) {
                fragment.requireActivity().finish()
            }
        }
    }
}
