/*
 * Shows the currently selected offline AI hub (icon, name, MAC, online state, and a picker arrow)
 * and keeps it current. Two OfflineUserManager listeners are registered in onCreate and removed in
 * onDestroy; together with the device-change, recovery and OTA event hooks, they update the
 * inherited currentDevice and call updateDeviceInfoView, which ends in updateDeviceStatus. Clicks
 * open detail or config screens through FragmentHostActivity, show a device picker when more than
 * one hub exists, or ask the hosting activity to reload LAN config. Sync first loads device info
 * and then replays the click from applyDeviceInfo through pendingClickId. onCreate must set the
 * device before the view exists so that onViewCreated can render it straight away.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.offlineuser

import app.common.toast.SmartLinkApplication
import app.command.ControllerManager
import event.DeviceChangeEvent
import event.DeviceRecoveryStatusEvent
import event.OtaStatusEvent
import app.device.command.DeviceControllerObject
import app.pelriro.PelriRoHelper
import app.util.DebugLog
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.kt.offlineuser.OfflineHomePageActivity
import com.jalrolor.app.smartlink.kt.offlineuser.OfflineUserManager
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.PelriRoConfigFragmentV2
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoDetailFragment_v2
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.ui.fragment.QADKSimpleProgressDialogFragment
import com.alnorix.core.view.DrawableTextView

class OfflineAIHubManageItemFragment : PelriRoConfigFragmentV2() {

    private lateinit var deviceName: TextView
    private lateinit var deviceMac: TextView
    private lateinit var deviceStatus: DrawableTextView
    private lateinit var buttonRefresh: ImageView
    private lateinit var flagArrow: ImageView

    /**
     * Reacts to the manager finishing a device load and to default-device changes by writing the
     * inherited currentDevice and redrawing.
     */
    private val deviceObserver = object : OfflineUserManager.DefaultDeviceListener {
        override fun onDevicesLoaded() {
            // deviceList is refreshed on every load, even when the selected hub has not changed.
            deviceList = OfflineUserManager.getAihubDevices()
            val oldDevice = currentDevice
            val newDevice = OfflineUserManager.getCurrentAihubDevice()
            // The id comparison only feeds the log line; it does not change any state.
            if (oldDevice != null && newDevice != null) {
                if (oldDevice.id != newDevice.id) {
                    DebugLog.debugPrint("OfflineAIHubManageItemFragment", "deviceObserver onChanged old irAndRF433Gateway ${currentDevice?.displayName}")
                }
            }
            // Object inequality, not id, decides whether to redraw. Clearing otaDeviceInfo makes
            // the next sync click fetch device info for the new hub, because the sync branch in
            // onClick checks otaDeviceInfo for null.
            if (currentDevice != OfflineUserManager.getCurrentAihubDevice()) {
                otaDeviceInfo = null
                currentDevice = OfflineUserManager.getCurrentAihubDevice()
                DebugLog.debugPrint("OfflineAIHubManageItemFragment", "deviceObserver onChanged set irAndRF433Gateway ${currentDevice?.displayName}")
                updateDeviceInfoView()
            }
        }

        override fun onDefaultDeviceChanged(device: DeviceControllerObject) {
            super.onDefaultDeviceChanged(device)
            // Default devices that are not PelriRo are ignored, so the current display stays as it
            // is.
            if (PelriRoHelper.isPelriRo(device)) {
                this@OfflineAIHubManageItemFragment.currentDevice = device
                DebugLog.debugPrint("OfflineAIHubManageItemFragment", "deviceObserver onDefaultChanged set irAndRF433Gateway ${device.displayName}")
                updateDeviceInfoView()
            }
        }
    }

    /**
     * A LAN refresh only re-evaluates the online/offline label, not the rest of the device info.
     */
    private val lanInfoObserver = object : OfflineUserManager.RefreshListener {
        override fun onRefresh() {
            DebugLog.debugPrint("OfflineAIHubManageItemFragment", "lanInfoObserver onChanged updateLanInfo")
            updateDeviceStatus()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_offline_aihub_manage_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // deviceIconView is inherited. The icon and the arrow share one onClick branch, the device
        // picker.
        deviceIconView = view.findViewById(android.R.id.icon)
        deviceIconView.setOnClickListener(this)
        flagArrow = view.findViewById(R.id.img_flag)
        flagArrow.setOnClickListener(this)
        deviceName = view.findViewById(android.R.id.text1)
        deviceMac = view.findViewById(R.id.tv_mac)
        deviceStatus = view.findViewById(R.id.tv_status)
        buttonRefresh = view.findViewById(R.id.btn_refresh)
        buttonRefresh.setOnClickListener(this)
        view.findViewById<View>(R.id.capability_details).setOnClickListener(this)
        view.findViewById<View>(R.id.capability_description).setOnClickListener(this)
        view.findViewById<View>(R.id.more).setOnClickListener(this)
        // The first render uses the device chosen in onCreate.
        updateDeviceInfoView()
    }

    @SuppressLint("SetTextI18n")
    fun updateDeviceInfoView() {
        // view is null before onViewCreated and after the view is destroyed. Listeners and events
        // can arrive at those times, so a null view skips the update entirely.
        val view = view
        if (view != null) {
            val device = currentDevice
            if (device == null) {
                // INVISIBLE rather than GONE keeps the item's layout space while no hub is
                // selected.
                view.visibility = View.INVISIBLE
            } else {
                view.visibility = View.VISIBLE
                // A device without its own icon falls back to the icon PelriRoHelper derives
                // for it.
                if (!TextUtils.isEmpty(device.deviceIcon)) {
                    deviceIconView.loadImage(device.deviceIcon)
                } else {
                    deviceIconView.loadImage(PelriRoHelper.getIconUrlOf(device))
                }
                deviceName.text = device.aliasOrName
                deviceMac.text = "MAC:${device.mac}"
                // The arrow is visible only when the picker can open, using the same count > 1
                // rule as onClick.
                flagArrow.visibility = if (OfflineUserManager.getAihubDeviceCount() > 1) View.VISIBLE else View.GONE
                updateDeviceStatus()
            }
        }
    }

    fun updateDeviceStatus() {
        view?.let {
            val controllerManager = ControllerManager.getInstance()
            // A missing local TCP config is treated exactly like an offline one. "NONE" is passed
            // as the MAC when no device is selected.
            val localTcpConfig = controllerManager.getLocalTcpServerConfig(currentDevice?.mac ?: "NONE")
            if (localTcpConfig == null || localTcpConfig.isOffline) {
                deviceStatus.text = requireActivity().getString(R.string.offline)
                deviceStatus.setChecked(false)
            } else {
                deviceStatus.text = requireActivity().getString(R.string.device_online)
                deviceStatus.setChecked(true)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The picker's choice only goes to handleDefaultDevice, which updates the manager. The
            // display itself changes only if the manager reports back through deviceObserver.
            R.id.img_flag, android.R.id.icon -> {
                val deviceCount = OfflineUserManager.getAihubDeviceCount()
                if (deviceCount > 1) {
                    showDevicePicker {
                        handleDefaultDevice(it)
                    }
                }
            }
            // The same device JSON is passed under two keys. The extra_className value decides
            // which fragment FragmentHostActivity hosts. The return skips super.onClick.
            R.id.capability_details -> {
                val bundle = Bundle()
                bundle.putString("Intents:extra_title", currentDevice?.displayName)
                bundle.putString("extra_super_repeater_json_string", currentDevice!!.json)
                bundle.putString("Intents:extra_json_query", currentDevice!!.json)
                bundle.putString("extra_className", PelriRoDetailFragment_v2::class.java.name)
                FragmentHostActivity.startFragment(activity, bundle)
                return
            }
            R.id.capability_description -> {
                val bundle = Bundle()
                // The title comes from a string resource that PelriRoHelper picks for the device.
                // The extra theme styles the hosted config screen.
                bundle.putString("Intents:extra_title", getString(PelriRoHelper.getTitleResIdOf(currentDevice!!)))
                bundle.putString("extra_super_repeater_json_string", currentDevice!!.json)
                bundle.putString("Intents:extra_json_query", currentDevice!!.json)
                bundle.putInt("Intents:extra_theme", R.style.AppThemePelriRoTheme)
                bundle.putString("extra_className", PelriRoConfigFragmentV2::class.java.name)
                FragmentHostActivity.startFragment(activity, bundle)
                return
            }
            // The request is made only when hosted by OfflineHomePageActivity. The dialog is not
            // dismissed here. Afterwards this branch still falls through to super.onClick.
            R.id.btn_refresh -> {
                val activity = requireActivity()
                if (activity is OfflineHomePageActivity) {
                    val dialog = QADKSimpleProgressDialogFragment()
                    dialog.setMessage3(activity.getString(R.string.please_wait))
                    dialog.show(childFragmentManager, "OfflineAIHubManageItemFragment:waitLoadLanConfigDialog")
                    val callLanURLCommand = activity.getString(R.string.command_call_lan_url)
                    activity.requestLoadLanConfig(callLanURLCommand)
                }
            }
            R.id.sync -> {
                // Sync needs deviceInfo first: the click is remembered and replayed from
                // applyDeviceInfo once loading finishes.
                if (otaDeviceInfo == null) {
                    pendingClickId = v.id
                    // The first sync click returns here without calling super.onClick. Once
                    // otaDeviceInfo is set, the sync branch falls through to the base handler
                    // instead.
                    fetchDeviceInfo(true)
                    return
                }
            }
        }
        // Reached by every click that did not return above, including "more", refresh, and sync
        // once info is loaded.
        super.onClick(v)
    }

    /**
     * -1 means nothing is pending. Only the sync branch sets another value.
     */
    private var pendingClickId = -1

    fun isSwipeEnabled(): Boolean {
        return false
    }

    fun onDataCleared() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listeners added in onCreate, so they are not called after the fragment
        // is destroyed.
        OfflineUserManager.removeDefaultDeviceListener(deviceObserver)
        OfflineUserManager.removeRefreshListener(lanInfoObserver)
    }

    override fun applyConfigItem(configItemKey: Int, value: String) {
    }

    override fun applyDeviceInfo(error: String?, deviceInfoContent: String?) {
        // On error only a toast is shown. pendingClickId is left as it is, so a later successful
        // load still replays the click.
        if (error != null) {
            SmartLinkApplication.current().showToast(requireActivity(), error)
            return
        }
        otaDeviceInfo = PelriRoHelper.parseDeviceModel(deviceInfoContent)
        // The pending id is cleared before performClick because performClick re-enters onClick.
        // With otaDeviceInfo now set, the sync branch passes to super.onClick instead of fetching
        // again.
        val holdPendingClickId = pendingClickId
        pendingClickId = -1
        when (holdPendingClickId) {
            R.id.sync -> {
                // If the view or the sync control is gone, the replay does nothing.
                view?.findViewById<View>(R.id.sync)?.performClick()
            }
        }
    }

    override fun deviceChangeEvent(refreshEventResult: DeviceChangeEvent) {
        when (refreshEventResult.eventId) {
            // Only an add or update for the hub already shown replaces currentDevice with the
            // event's object. Events for other controllers are ignored.
            R.id.model_update_device_controller, R.id.model_add_device_controller -> {
                DebugLog.debugPrint("OfflineAIHubManageItemFragment", "deviceChangeEvent model_add_device_controller model_update_device_controller")
                val controller = refreshEventResult.data as? DeviceControllerObject
                val showingDevice = if (controller != null && currentDevice?.id == controller.id) {
                    controller
                } else {
                    null
                }
                if (showingDevice != null) {
                    currentDevice = showingDevice
                    updateDeviceInfoView()
                }
            }
        }
    }

    override fun onDeviceRecoveryStatusEvent(deviceRecoveryStatusEvent: DeviceRecoveryStatusEvent) {
        when (deviceRecoveryStatusEvent.status) {
            // 3: RECOVERY_STATUS_SUCCESS_AND_EXIT
            3 -> {
                // Only logs for the shown hub; no state changes here.
                val controllerObject = deviceRecoveryStatusEvent.device
                if (controllerObject is DeviceControllerObject) {
                    if (currentDevice?.id == controllerObject.id) {
                        DebugLog.debugPrint("OfflineAIHubManageItemFragment", "onDeviceRecoveryStatusEvent RECOVERY_STATUS_SUCCESS_AND_EXIT ${controllerObject.displayName}")
                    }
                }
            }
        }
    }

    override fun onOtaStatusEvent(otaStatusEvent: OtaStatusEvent) {
        when (otaStatusEvent.source) {
            R.id.action_ota_update -> {
                //设备升级结束后需要刷新设备信息
                if (otaStatusEvent.status == 1) {
                    val controllerObject = otaStatusEvent.device
                    if (controllerObject is DeviceControllerObject) {
                        if (currentDevice?.id == controllerObject.id) {
                            otaDeviceInfo = null
                            DebugLog.debugPrint("OfflineAIHubManageItemFragment", "onOtaStatusEvent model_ota_status_event $controllerObject")
                        }
                    }
                }
            }
        }
    }

    /**
     * Listeners are registered and the current hub is chosen before any view exists, so the first
     * onViewCreated already has a device to show.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OfflineUserManager.addDefaultDeviceListener(deviceObserver)
        OfflineUserManager.addRefreshListener(lanInfoObserver)
        deviceList = OfflineUserManager.getAihubDevices()
        setCurrentDevice(OfflineUserManager.getCurrentAihubDevice())
    }

    /**
     * A null choice is ignored. Picking the hub already shown does not call the manager again.
     */
    private fun handleDefaultDevice(device: DeviceControllerObject?) {
        device?.let {
            if (this@OfflineAIHubManageItemFragment.currentDevice == null || it.id != this@OfflineAIHubManageItemFragment.currentDevice?.id) {
                OfflineUserManager.setCurrentAihubDevice(it)
            }
        }
    }

    companion object
}
