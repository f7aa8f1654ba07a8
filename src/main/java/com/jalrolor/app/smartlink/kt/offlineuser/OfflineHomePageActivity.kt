/*
 * Drives a home screen that shows the current room, hosts three fragments and keeps the
 * center-control service bound while it lives. onCreate starts the Bluetooth and center-control
 * services, binds to the control service and fills a local room snapshot from ControllerManager.
 * When the binding connects, onControllerReady asks the service for a LAN config load if one is
 * needed. The LanConfigSyncEvent handler, run on the main thread, then shows a message or
 * refreshes OfflineUserManager listeners, and opens any shared shortcut carried in the launching
 * intent. onDestroy reverses the startup steps, and the accountChanged flag defers a reload to the
 * next onRestart.
 */
package com.jalrolor.app.smartlink.kt.offlineuser

import account.AccountInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.bluetooth.BleManager
import scene.ChooseViewModel
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.service.iCLICKBluetoothLeService
import com.jalrolor.app.smartlink.iclick.themefavor.iCLICKSettingsFragment
import com.jalrolor.app.smartlink.kt.iclick.ui.fragment.offlineuser.OfflineiCLICKManageItemFragment
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.offlineuser.OfflineAIHubManageItemFragment
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.offlineuser.OfflineSceneControlFragment
import com.jalrolor.app.smartlink.service.JalrolorCenterControlService
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoRemoteControlPanelModeFragment
import com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomDeviceCategoryManageActivity
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomChooseFragment
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomIRACS1ControllerPanelFragment
import com.melritor.app.kit.ui.activity.AbstractHomePageActivity
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.ui.fragment.QADKSimpleProgressDialogFragment
import com.melritor.app.kit.widget.CachedAspectRatioImageView
import com.google.android.material.appbar.MaterialToolbar
import app.command.ControllerManager
import app.command.StudyCodeCodec
import app.common.toast.SmartLinkApplication
import app.controller.ControllerTcpService
import app.device.command.DeviceControllerObject
import app.device.command.RoomObject
import app.device.command.ShortcutInfo
import event.LanConfigSyncEvent
import app.util.DebugLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.permission.PermissionHelper
import iclick.remote.ICLickRemoteHelper

/**
 * Open so subclasses can override the bind, controller-ready and config-load hooks; the activity
 * is also the click listener for the room setup button.
 */
open class OfflineHomePageActivity : AbstractHomePageActivity(), View.OnClickListener {
    private lateinit var roomNameView: TextView
    private lateinit var roomImageView: CachedAspectRatioImageView
    private lateinit var materialToolbar: MaterialToolbar
    private lateinit var waitLoadLanConfigDialog: QADKSimpleProgressDialogFragment
    private lateinit var presenter: PermissionHelper
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, so it can be null while
     * controllerServiceBound is true.
     */
    private var controllerService: ControllerTcpService? = null
    private var controllerServiceBound = false
    /**
     * Snapshot of ControllerManager rooms that refreshRoomView reads; the capacity of 30 only
     * sizes the initial array, and the list grows past it.
     */
    private val roomList: ArrayList<RoomObject> = ArrayList(30)
    /**
     * Set by onAccountChanged and consumed once by onRestart, which then reloads the LAN config
     * and the offline user data.
     */
    private var accountChanged = false
    /**
     * The binder is cast to ControllerTcpService.LocalBinder, so a binder of any other type throws
     * ClassCastException; on success the service is handed straight to onControllerReady.
     */
    private var serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            controllerService = (service as ControllerTcpService.LocalBinder).service
            onControllerReady(controllerService!!)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            controllerService = null
        }
    }

    //设备数据变动监听
    private val deviceChangeListener = object : OfflineUserManager.DefaultDeviceListener {
        // Only refreshes the snapshot; the room header is redrawn in onDefaultDeviceChanged, not
        // here.
        override fun onDevicesLoaded() {
            roomList.clear()
            roomList.addAll(ControllerManager.getInstance().getAllRoomObjectList())
        }

        override fun onDefaultDeviceChanged(defaultDevice: DeviceControllerObject) {
            super.onDefaultDeviceChanged(defaultDevice)
            DebugLog.debugPrint(TAG, "onDefaultChanged " + defaultDevice.displayName)
            refreshRoomView()
        }
    }

    /**
     * Matches the current AI hub device's bxkLabel against room full names, ignoring case, and the
     * loop does not break, so the last match wins: with rooms "Bedroom" and "BEDROOM" and label
     * "bedroom", the second is chosen. With no match it falls back to the first room; with an
     * empty list the name stays blank and the image is left unchanged.
     */
    private fun refreshRoomView() {
        roomNameView.text = ""
        var room: RoomObject? = null
        if (OfflineUserManager.getCurrentAihubDevice() != null) {
            for (r in roomList) {
                if (r.fullName.equals(OfflineUserManager.getCurrentAihubDevice()!!.bxkLabel, true)) {
                    room = r
                }
            }
        }
        if (null == room) {
            room = if (roomList.size > 0) {
                //容错，默认弹第一个房间
                roomList[0]
            } else
                null
        }
        if (null != room) {
            roomImageView.loadImage(room.icon)
            roomNameView.text = room.displayName
        }
    }

    /**
     * The intent carries an action built from the package name, and setClass also makes it
     * explicit. BIND_AUTO_CREATE creates the service if it is not running. The result is stored so
     * that unbindControlCenterService only unbinds after a successful bind.
     */
    open fun bindControlCenterService(): Boolean {
        val intent = Intent(asContext().packageName + ".intent.action.BindCenterService")
        intent.setClass(asContext(), JalrolorCenterControlService::class.java)
        val bind = asAppCompatActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        controllerServiceBound = bind
        DebugLog.logMessage(TAG, "onCreate() bindService ControlCenterService $bind")
        return bind
    }

    /**
     * Hook called from onServiceConnected; a load is requested only when the service reports
     * isLanConfigReady2 as false.
     */
    open fun onControllerReady(controllerTcpService: ControllerTcpService) {
        if (!controllerTcpService.isLanConfigReady2) {
            requestLoadLanConfig()
        }
    }

    /**
     * Returns quietly when the service is not connected or the activity is finishing, so calls
     * from onRestart before the binding connects do nothing.
     */
    open fun requestLoadLanConfig(msg: String = "") {
        if (controllerService == null || null == asAppCompatActivity() || asAppCompatActivity().isFinishing) {
            return
        }
        DebugLog.debugPrint(TAG, "onServiceConnected startLoadLanConfigPlan loadLocalTcpConfigEvent")
        controllerService!!.startLoadLanConfigPlan2(250L)
    }

    /**
     * A null account leaves the flag as it was; only a non-null account marks a reload for the
     * next onRestart.
     */
    override fun onAccountChanged(accountObject: AccountInfo?) {
        super.onAccountChanged(accountObject)
        DebugLog.debugPrint(TAG, "onAccountChanged accountObject=$accountObject")
        if (accountObject != null) {
            accountChanged = true
        }
    }

    open fun unbindControlCenterService() {
        // Unbinds whenever a bind succeeded, whether or not the service is currently connected.
        if (controllerServiceBound) {
            controllerServiceBound = false
            DebugLog.logMessage(TAG, "unbindService ControlCenterService")
            asAppCompatActivity().unbindService(serviceConnection)
        }
    }

    /**
     * The dialog is dismissed only if it is added, using dismissAllowingStateLoss because the
     * event can arrive after the activity state is saved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun lanTcpConfigSyncFinishEvent(lanTcpConfigSyncFinishEvent: LanConfigSyncEvent) {
        DebugLog.debugPrint(TAG, "lanTcpConfigSyncFinishEvent")
        if (waitLoadLanConfigDialog.isAdded) waitLoadLanConfigDialog.dismissAllowingStateLoss()
        // A non-empty event name is shown as a message and the refresh is skipped; a null or empty
        // name notifies the refresh listeners instead.
        if (!TextUtils.isEmpty(lanTcpConfigSyncFinishEvent.name)) {
            SmartLinkApplication.current().showMessage(lanTcpConfigSyncFinishEvent.name)
        } else {
            OfflineUserManager.notifyRefreshListeners()
        }
        //收到分享的快捷方式，立即打开
        // intent.extras is a copy, so the cleared copy is put back into the intent.
        val shortcutExtras = intent.extras
        val info = ShortcutInfo.fromBundle(shortcutExtras)
        // The sid is cleared from the intent before launching, so a later sync event does not
        // reopen the same shortcut. It is cleared even when the device is not found or needs no
        // extra payload, and in that case nothing is opened.
        if (info.isSidSet()) {
            ShortcutInfo.clearFromBundle(shortcutExtras)
            intent.replaceExtras(shortcutExtras)
            val device = ControllerManager.getInstance().findSmartDeviceControllerObject(info.sid)
            if (device != null && StudyCodeCodec.needsExtraPayload(device)) {
                val protocolType = StudyCodeCodec.parseProtocolType(device.protocolType)
                val extras = Bundle()
                // Both panel launches receive this flag set to false.
                extras.putBoolean("iCLICKDeviceFullKeyControllerFragment:extra_show", false)
                // A protocol type of exactly 1 selects the room IR AC panel; any other value,
                // including parse results for other protocol types, falls back to the remote
                // control panel mode fragment.
                if (protocolType == 1) {
                    RoomIRACS1ControllerPanelFragment.start(asContext(), device, null, extras)
                } else {
                    PelriRoRemoteControlPanelModeFragment.launch(asContext(), device, null, extras)
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Opens the device category screen directly only when exactly one room exists: with 1
        // room, RoomObject.instance is set to it first, because that static is shared with the
        // next screen. With 0 or 3 rooms, the room chooser opens with action id 2. rooms!! throws
        // if ControllerManager returns null.
        if (v.id == R.id.btn_room_setup) {
            var rooms: List<RoomObject>? = ControllerManager.getInstance().getAllRoomObjectList()
            if (rooms!!.size != 1) {
                rooms = null
            }
            var room: RoomObject? = null
            if (null != rooms) {
                room = rooms[0]
            }
            if (room != null) {
                RoomObject.instance = room
                val intent = Intent(asContext(), YzkRoomDeviceCategoryManageActivity::class.java)
                ContextCompat.startActivity(asContext(), intent, null)
            } else {
                val extras = Bundle()
                extras.putInt("RoomChooseFragment:extra_action_id", 2)
                extras.putString("Intents:extra_title", getString(R.string.iclick_room_select))
                RoomChooseFragment.launch(asAppCompatActivity(), extras)
            }
        }
    }

    /**
     * Views are looked up before anything that calls refreshRoomView. The purchase and setting
     * containers are emptied before the fragments are replaced into them. The room snapshot is
     * filled before the listener is added and before the final refreshRoomView, so the header is
     * drawn even if no device event fires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.debugPrint(TAG, "onCreate()")
        setContentView(R.layout.activity_offline_home)
        roomNameView = findViewById(R.id.room_name)
        roomImageView = findViewById(R.id.room_icon)
        materialToolbar = findViewById(R.id.materialToolbar)
        findViewById<View>(R.id.btn_room_setup).setOnClickListener(this)
        materialToolbar.setTitle(title)
        findViewById<ViewGroup>(R.id.purchase).removeAllViews()
        findViewById<ViewGroup>(R.id.setting).removeAllViews()
        setSupportActionBar(materialToolbar)
        waitLoadLanConfigDialog = QADKSimpleProgressDialogFragment()
        waitLoadLanConfigDialog.setMessage3(getString(R.string.msg_loading_local_user_info))
        waitLoadLanConfigDialog.setCancelable(true)
        presenter = PermissionHelper(this)
        // Resets the shared ChooseViewModel.selectedId to -1 each time the activity is created.
        ChooseViewModel.selectedId = -1L

        //启动蓝牙服务
        iCLICKBluetoothLeService.startLeService(asContext())
        // The service is started and then bound, so it stays started after unbinding until
        // stopCenterControl in onDestroy.
        JalrolorCenterControlService.startCenterControl(asContext())
        bindControlCenterService()
        roomList.clear()
        roomList.addAll(ControllerManager.getInstance().getAllRoomObjectList())
        OfflineUserManager.load(SmartLinkApplication.current())
        //交给FragmentManager
        supportFragmentManager.beginTransaction().replace(R.id.setting, OfflineAIHubManageItemFragment()).replace(R.id.purchase, OfflineiCLICKManageItemFragment()).replace(R.id.content, OfflineSceneControlFragment()).commit()
        OfflineUserManager.addDefaultDeviceListener(deviceChangeListener)
        refreshRoomView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item id reuses the string resource id, and onOptionsItemSelected matches on that
        // same id.
        menu.add(0, R.string.app_setting, 0, R.string.app_setting).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    /**
     * Teardown mirrors onCreate. The listener is removed, the controller config is saved, and the
     * Bluetooth service and BleManager caches are cleared. The control service is unbound before
     * stopCenterControl, since a started service that is still bound stays alive until its last
     * binding is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        OfflineUserManager.clearAll()
        OfflineUserManager.removeDefaultDeviceListener(deviceChangeListener)
        ICLickRemoteHelper.currentRemote = null
        //保存配置
        ControllerManager.getInstance().saveControllerConfig()
        //停止蓝牙服务
        iCLICKBluetoothLeService.stopLeService(asContext())
        BleManager.getInstance().clearLeScanListeners()
        BleManager.getInstance().clearCaches()
        unbindControlCenterService()
        JalrolorCenterControlService.stopCenterControl(asContext())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.string.app_setting) {
            val extras = Bundle()
            // FragmentHostActivity receives the settings fragment by class name, with the title
            // passed as an extra.
            extras.putString("extra_className", iCLICKSettingsFragment::class.java.name)
            extras.putString("Intents:extra_title", getString(R.string.app_setting))
            FragmentHostActivity.launch(asContext(), extras)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestart() {
        super.onRestart()
        // The flag is cleared before the reload, so each account change triggers one reload on the
        // first restart after it.
        if (accountChanged) {
            accountChanged = false
            requestLoadLanConfig()
            OfflineUserManager.load(SmartLinkApplication.current())
        }
    }

    override fun onStop() {
        super.onStop()
        // Removes the loading dialog when the activity leaves the foreground, so it does not stay
        // on screen.
        if (waitLoadLanConfigDialog.isAdded) waitLoadLanConfigDialog.dismissAllowingStateLoss()
    }

    companion object {
        private const val TAG = "OfflineHomePageActivity"
    }
}
