/*
 * Shows the selected offline remote's icon, MAC and name, and sends taps to inner device
 * management, upgrade, key assignment, a remote chooser or a disconnect confirmation. The
 * selection lives in the inherited currentRemote. deviceObserver, registered in onCreate and
 * removed in onDestroy, keeps it in step with OfflineUserManager, and add or update events swap in
 * a fresh copy with the same id. OTA device info arrives asynchronously: a tap that needs it
 * stores its id in pendingActionId and asks for the info, and onOtaDeviceInfoEvent replays that
 * action once the info comes back. After each of these changes, refreshDeviceViews redraws the
 * views.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment.offlineuser

import app.common.toast.SmartLinkApplication
import app.device.command.DeviceControllerObject
import app.device.command.DeviceInfo
import app.command.StudyCodeCodec
import app.util.DebugLog
import event.DeviceChangeEvent
import event.DeviceRecoveryStatusEvent
import event.OtaStatusEvent
import callback.DeviceCallback
import dialog.AlertDialogBuilder
import dialog.DialogHelper
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKKey16Key17CodeModeFragment
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteConfigFragment
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteInnerDeviceManageFragment
import com.jalrolor.app.smartlink.kt.offlineuser.OfflineUserManager
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.google.android.material.imageview.ShapeableImageView
import iclick.remote.ICLickRemoteHelper


class OfflineiCLICKManageItemFragment : iCLICKRemoteConfigFragment() {
    /**
     * Cached OTA info for currentRemote. Null means it must be requested before an update can
     * start. It is cleared on every remote switch and after a successful OTA.
     */
    private var otaDeviceInfo: DeviceInfo? = null

    private lateinit var flag_arrow: ImageView
    private lateinit var device_mac: TextView
    private lateinit var device_name: TextView
    private lateinit var button_disconnect: ImageView
    /**
     * Id of a tap held back while device info is requested, or -1 for none. onOtaDeviceInfoEvent
     * reads it once and resets it.
     */
    private var pendingActionId = -1

    /**
     * The last step, refreshDeviceViews, fills the freshly bound views with the remote that
     * onCreate already picked.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        this.deviceImage = view.findViewById<View?>(android.R.id.icon) as ShapeableImageView
        deviceImage.setOnClickListener(this)
        this.flag_arrow = view.findViewById(R.id.flag_arrow)
        flag_arrow.setOnClickListener(this)

        this.device_mac = view.findViewById(R.id.mac)
        this.device_name = view.findViewById(android.R.id.text1)
        this.button_disconnect = view.findViewById(R.id.disconnect)
        this.button_disconnect.setOnClickListener(this)
        view.findViewById<View?>(R.id.device_update_iv).setOnClickListener(this)
        view.findViewById<View?>(R.id.goto_key_config).setOnClickListener(this)
        view.findViewById<View?>(R.id.goto_device_manage).setOnClickListener(this)

        refreshDeviceViews()
    }

    /**
     * This does nothing until the fragment has a view, because the lateinit fields are bound in
     * onViewCreated. INVISIBLE rather than GONE keeps the layout's space when no remote is
     * selected.
     */
    fun refreshDeviceViews() {
        val v = view
        if (v != null) {
            if (currentRemote == null) {
                v.setVisibility(View.INVISIBLE)
            } else {
                v.setVisibility(View.VISIBLE)
                deviceImage.setImageResource(ICLickRemoteHelper.getRemoteIconRes(currentRemote))
                device_mac.setText("MAC:" + currentRemote.mac)
                device_name.setText(currentRemote.aliasOrName)
                // The arrow appears under the same test onClick uses before it opens the chooser.
                // For example, with 2 remotes it is shown, and with 1 it is gone.
                flag_arrow.setVisibility(if (OfflineUserManager.getIclickDeviceCount() > 1) View.VISIBLE else View.GONE)
                setDisconnectVisible(isRemoteReady)
            }
        }
    }


    /**
     * Keeps currentRemote matched to OfflineUserManager's current device and to qualifying
     * default-device changes.
     */
    private val deviceObserver: OfflineUserManager.DefaultDeviceListener = object : OfflineUserManager.DefaultDeviceListener {
        /**
         * 由OfflineUserManager回调
         */
        override fun onDevicesLoaded() {
            // Before switching, the old remote's Bluetooth device is closed when the manager now
            // holds a remote with a different id. For example, showing id 5 while the manager
            // holds id 7 disconnects 5, and the block below then adopts 7.
            if (currentRemote != null && OfflineUserManager.getCurrentIclickDevice() != null && currentRemote.id != OfflineUserManager.getCurrentIclickDevice()!!.id) {
                DebugLog.debugPrint("OfflineiCLICKManageItemFragment", "deviceObserver onChanged closeCurrentConnectedLeDevice inUseiCLICKRemote " + currentRemote.displayName)
                val device = ICLickRemoteHelper.findBluetoothDevice(currentRemote)
                disconnectDevice(device)
            }
            // OTA info and the ready flag belonged to the old remote, so both are reset.
            // currentRemote may become null here, and refreshDeviceViews then hides the view.
            if (currentRemote != OfflineUserManager.getCurrentIclickDevice()) {
                setOtaDeviceInfo(null)
                currentRemote = OfflineUserManager.getCurrentIclickDevice()

                setRemoteReady(false)
                DebugLog.debugPrint("OfflineiCLICKManageItemFragment", "deviceObserver onChanged set inUseiCLICKRemote " + currentRemote?.displayName)

                refreshDeviceViews()
            }
        }

        override fun onDefaultDeviceChanged(defaultDevice: DeviceControllerObject) {
            super.onDefaultDeviceChanged(defaultDevice)
            // Only default devices that pass isSpecialModeSix are adopted and saved as the default
            // remote. Any others get only the super behaviour.
            if (StudyCodeCodec.isSpecialModeSix(defaultDevice)) {
                setOtaDeviceInfo(null)
                currentRemote = defaultDevice
                saveDefaultRemote(defaultDevice)
                setRemoteReady(false)
                DebugLog.debugPrint("OfflineiCLICKManageItemFragment", "deviceObserver onDefaultChanged set inUseiCLICKRemote " + currentRemote.displayName)

                refreshDeviceViews()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starting not ready keeps the disconnect button hidden. If the manager has no current
        // device, the helper's shared remote is cleared instead.
        setRemoteReady(false)
        if (OfflineUserManager.getCurrentIclickDevice() != null) {
            currentRemote = OfflineUserManager.getCurrentIclickDevice()
            saveDefaultRemote(currentRemote)
        } else {
            ICLickRemoteHelper.currentRemote = null
        }
        OfflineUserManager.addDefaultDeviceListener(deviceObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_offline_iclick_manage_item, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        OfflineUserManager.removeDefaultDeviceListener(deviceObserver)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.arrow_goto_config_iclick -> {
                // Without cached info, the tap is remembered and info is requested. The update
                // then starts from onOtaDeviceInfoEvent, but only if the returned info is
                // non-empty.
                if (otaDeviceInfo == null) {
                    pendingActionId = R.id.arrow_goto_config_iclick
                    showGetDeviceInfoDialog()
                } else {
                    startOtaUpdate(otaDeviceInfo)
                }
            }

            R.id.goto_device_manage -> {
                // Builds on a copy of fragmentArgs. The remote JSON goes under both keys, and the
                // host activity shows the fragment named by extra_className.
                val args = Bundle(fragmentArgs)
                args.putString("Intents:extra_title", currentRemote.aliasOrName)
                args.putString("Intents:extra_json_query", currentRemote.json)
                args.putString("EXTRA_iCLICK_JSON", currentRemote.json)
                args.putString("extra_className", iCLICKRemoteInnerDeviceManageFragment::class.java.getName())
                FragmentHostActivity.start(activity, args)
            }

            R.id.device_update_iv -> {
                val bundle = Bundle(fragmentArgs)
                // Hub remotes get the hub-update title and all others the device-upgrade title.
                // Both open iCLICKRemoteConfigFragment with the study action-bar theme.
                if (ICLickRemoteHelper.isHubRemote(currentRemote)) {
                    bundle.putString("Intents:extra_title", getString(R.string.iclick_hub_update))
                } else {
                    bundle.putString("Intents:extra_title", getString(R.string.iclick_device_upgrade))
                }
                bundle.putString("Intents:extra_json_query", currentRemote.json)
                bundle.putString("EXTRA_iCLICK_JSON", currentRemote.json)
                bundle.putInt("Intents:extra_theme", R.style.SmartLink_ActionBar_StudyFragment)
                bundle.putString("extra_className", iCLICKRemoteConfigFragment::class.java.getName())
                FragmentHostActivity.start(activity, bundle)
            }

            R.id.goto_key_config -> {
                // This starts from an empty Bundle, so unlike the other branches it passes no
                // fragmentArgs. It also uses the adjust-pan host activity.
                val args = Bundle()
                args.putString("Intents:extra_json_query", currentRemote.json)
                args.putString("EXTRA_iCLICK_JSON", currentRemote.json)
                args.putString("Intents:extra_title", getString(R.string.key_assign))
                args.putString("extra_className", SuperiCLICKKey16Key17CodeModeFragment::class.java.getName())
                AdjustPanFragmentHostActivity.start(activity, args)
            }

            android.R.id.icon, R.id.flag_arrow -> {
                // Only a remote with a different id is passed to OfflineUserManager. Closing the
                // dialog yields null, which changes nothing.
                if (OfflineUserManager.getIclickDeviceCount() > 1) {
                    showRemoteChooser(DeviceCallback { selectedRemote ->
                        if (selectedRemote != null && (selectedRemote.id != currentRemote.id || currentRemote == null)) {
                            OfflineUserManager.setCurrentIclickDevice(selectedRemote)
                        }
                    })
                }
            }

            R.id.disconnect -> {
                DialogHelper.showConfirmDialog(context, getString(R.string.confirm_disconnect_iclick), getString(android.R.string.ok), getString(android.R.string.cancel), object : DialogHelper.DialogCallback() {
                    override fun onPositive(dialog: DialogInterface) {
                        super.onPositive(dialog)
                        DebugLog.debugPrint("OfflineiCLICKManageItemFragment", "disconnect setDefaultRemote null")
                        // The helper's current remote is cleared first. The Bluetooth device is
                        // then looked up from this fragment's currentRemote, which stays set.
                        ICLickRemoteHelper.setCurrentRemote(null)
                        val device = ICLickRemoteHelper.findBluetoothDevice(currentRemote)
                        if (device != null) {
                            DebugLog.debugPrint("OfflineiCLICKManageItemFragment", "closeLeDevice CLoseBluetoothDeviceEvent device $device")
                            disconnectDevice(device)
                        }
                    }
                })
            }

            else -> super.onClick(v)
        }
    }

    override fun onDeviceRecoveryStatusEvent(deviceRecoveryStatusEvent: DeviceRecoveryStatusEvent) {
        DebugLog.debugPrint("OfflineiCLICKManageItemFragment", "onDeviceRecoveryStatusEvent")
    }

    override fun onOtaStatusEvent(otaStatusEvent: OtaStatusEvent) {
        val device = otaStatusEvent.device
        // Only events for the current remote's id that come from model_ota_iclick_remote are used.
        // Status 1 drops the cached info so the next upgrade fetches it fresh, and any other
        // status is only logged.
        if (device is DeviceControllerObject) {
            if (currentRemote != null && currentRemote.id == device.id && otaStatusEvent.source == R.id.model_ota_iclick_remote) {
                if (otaStatusEvent.status == 1) {
                    otaDeviceInfo = null
                    DebugLog.debugPrint("OfflineiCLICKManageItemFragment", "onOtaStatusEvent OTA_STATUS_SUCCESS " + device)
                } else {
                    DebugLog.debugPrint("OfflineiCLICKManageItemFragment", "onOtaStatusEvent OTA_STATUS_FAILED " + device)
                }
            }
        }
    }


    fun onConfigItemChanged(configItemKey: String, value: String) {
    }

    /**
     * Keeps the disconnect button's visibility tied to the ready state.
     */
    override fun setRemoteReady(isReady: Boolean) {
        super.setRemoteReady(isReady)
        setDisconnectVisible(isReady)
    }

    private fun setDisconnectVisible(visible: Boolean) {
        // The check skips the lateinit button before the view exists or after it is destroyed.
        if (view != null) {
            button_disconnect.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun deviceChangeEvent(refreshEventResult: DeviceChangeEvent) {
        // Only add and update events are handled. A DeviceControllerObject whose id matches
        // currentRemote replaces both the local and the helper's shared copy, and any other data
        // is ignored.
        if (refreshEventResult.eventId == R.id.model_add_iclick_remote || refreshEventResult.eventId == R.id.model_update_iclick_remote) {
            DebugLog.debugPrint("OfflineiCLICKManageItemFragment", "deviceChangeEvent model_add_iclick_remote model_update_iclick_remote")
            val changedRemote = if (refreshEventResult.data is DeviceControllerObject) refreshEventResult.data as DeviceControllerObject else null
            val matchedRemote = changedRemote?.takeIf {
                currentRemote != null && currentRemote.id == changedRemote.id
            }
            if (matchedRemote != null) {
                currentRemote = matchedRemote
                ICLickRemoteHelper.currentRemote = matchedRemote
                refreshDeviceViews()
            }
        }
    }

    override fun onOtaDeviceInfoEvent(otaDeviceInfo: DeviceInfo) {
        DebugLog.debugPrint("OfflineiCLICKManageItemFragment", "onOtaDeviceInfoEvent " + otaDeviceInfo.info)
        // The pending id is reset before branching, so a held-back action replays at most once,
        // even when the info comes back empty.
        val tid = pendingActionId
        pendingActionId = -1
        // Empty info means no upgrade is available: the cache is cleared and a toast is shown.
        if (TextUtils.isEmpty(otaDeviceInfo.info)) {
            this.otaDeviceInfo = null
            SmartLinkApplication.current().showToast(requireActivity(), R.string.iclick_device_no_upgrade)
        } else {
            this.otaDeviceInfo = otaDeviceInfo
            if (tid == R.id.arrow_goto_config_iclick) {
                //之前因为请求检查设备信息被拦截了，这里需要重新执行一次动作
                startOtaUpdate(otaDeviceInfo)
            }
        }
    }

    fun setOtaDeviceInfo(otaDeviceInfo: DeviceInfo?) {
        this.otaDeviceInfo = otaDeviceInfo
    }

    fun showRemoteChooser(clickRemoteSelectedCallback: DeviceCallback) {
        // Labels are built parallel to the list: "name(model+feature)" when the helper has
        // device-info JSON, otherwise just the name.
        val list: ArrayList<DeviceControllerObject> = OfflineUserManager.getIclickDevices()
        val items = arrayOfNulls<String>(list.size)
        for (i in list.indices) {
            val clickRemote: DeviceControllerObject = list[i]
            val json = ICLickRemoteHelper.getDeviceInfo(clickRemote)
            if (!TextUtils.isEmpty(json)) {
                val deviceInfo: DeviceInfo = ICLickRemoteHelper.parseDeviceInfo(json)
                items[i] = clickRemote.aliasOrName + "(" + deviceInfo.model + ICLickRemoteHelper.getFeatureText(deviceInfo.feature) + ")"
            } else {
                items[i] = clickRemote.aliasOrName
            }
        }
        // With no remotes a tip is shown. With exactly one it is picked without a dialog and the
        // callback runs at once. With more, a non-cancelable dialog opens.
        if (list.size <= 0) {
            showNoDeviceTip()
        } else if (list.size == 1) {
            currentRemote = list.get(0)
            saveDefaultRemote(currentRemote)
            clickRemoteSelectedCallback.onDeviceSelected(currentRemote)
        } else {
            // Picking an item sets the remote both locally and in the manager, then saves it as
            // default. The callback runs 100 ms later. The Close button goes through
            // RemoteSelectionDialogListener, which reports null.
            val alertDialogBuilder: AlertDialogBuilder = AlertDialogBuilder(getActivity()).setTitle(R.string.choose_iclick_remote).setCancelable(false).setNegativeButton(R.string.close).setDialogListener(RemoteSelectionDialogListener(clickRemoteSelectedCallback)).setItems(items) { _: DialogInterface?, which: Int ->
                val selectedRemote = list[which]
                currentRemote = selectedRemote
                OfflineUserManager.setCurrentIclickDevice(selectedRemote)
                saveDefaultRemote(currentRemote)
                SmartLinkApplication.current().postDelayed(Runnable { clickRemoteSelectedCallback.onDeviceSelected(selectedRemote) }, 100L)
            }
            alertDialogBuilder.show()
        }
    }

    companion object
}
