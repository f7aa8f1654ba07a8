/*
 * Lists scenes for the current offline AI hub on top of RoomSceneControlFragment, with sceneMode
 * set to 3. The hub is tracked in its own device field, read from OfflineUserManager in onCreate
 * and through a listener. Each new hub is passed to setCurrentDevice and followed by refresh.
 * refresh and onDataChanged do nothing while no hub is known, and the view is hidden in that case.
 * Scene add and update events are merged into the adapter in place instead of reloading the list.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.offlineuser

import app.address.AddressInfo
import event.DeviceChangeEvent
import app.device.command.DeviceControllerObject
import app.device.command.SceneRecord
import app.pelriro.PelriRoHelper
import app.util.DebugLog
import app.util.PreferenceHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.kt.offlineuser.OfflineUserManager
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.AbstractPelriRoSceneListFragment
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.RoomSceneControlFragment
import com.melritor.app.kit.widget.QADKRecyclerView

class OfflineSceneControlFragment : RoomSceneControlFragment() {

    /**
     * Null means no hub is selected. This gates refresh, onDataChanged, the view's visibility and
     * whether emptyView is enabled.
     */
    private var device: DeviceControllerObject? = null

    private val deviceObserver = object : OfflineUserManager.DefaultDeviceListener {
        override fun onDevicesLoaded() {
            val oldDevice = device
            val newDevice = OfflineUserManager.getCurrentAihubDevice()
            if (oldDevice != null && newDevice != null) {
                if (oldDevice.id != newDevice.id) {
                    DebugLog.debugPrint("OfflineiCLICKManageItemFragment", "deviceObserver onChanged old irAndRF433Gateway ${device?.displayName}")
                }
            }
            // Reference inequality decides the change. Visibility is updated first; scenes reload
            // only when the new hub is non-null, and a null hub does not clear what was passed to
            // setCurrentDevice earlier.
            if (device != newDevice) {
                device = newDevice
                DebugLog.debugPrint("OfflineiCLICKManageItemFragment", "deviceObserver onChanged set irAndRF433Gateway ${device?.displayName}")
                updateVisibility()
                device?.let {
                    setCurrentDevice(it)
                    refresh()
                }
            }
        }

        override fun onDefaultDeviceChanged(device: DeviceControllerObject) {
            super.onDefaultDeviceChanged(device)
            // Default devices that are not PelriRo leave the shown scenes unchanged.
            if (PelriRoHelper.isPelriRo(device)) {
                DebugLog.debugPrint("OfflineiCLICKManageItemFragment", "deviceObserver onDefaultChanged set irAndRF433Gateway ${device.displayName}")
                this@OfflineSceneControlFragment.device = device
                updateVisibility()
                this@OfflineSceneControlFragment.device?.let {
                    setCurrentDevice(it)
                    refresh()
                }
            }
        }
    }

    override fun isWaitDialogEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is registered and the hub is read before the view exists, so onViewCreated
        // can decide between refresh and onDataChanged.
        setHasOptionsMenu(false)
        sceneMode = 3
        OfflineUserManager.addDefaultDeviceListener(deviceObserver)
        device = OfflineUserManager.getCurrentAihubDevice()
        device?.let {
            setCurrentDevice(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val textView = emptyView as? TextView
        // Clears the empty view's text so that no message shows while the list is empty.
        textView?.text = ""
        updateVisibility()
        if (device != null) {
            // refresh runs only when an address is set and the first-launch flag for cacheKey is
            // true, which defaults to true when absent. Otherwise onDataChanged renders the
            // existing data.
            if (AddressInfo.current != null && PreferenceHelper.getInstance().getFirstLaunchBoolean(cacheKey, true)) {
                refresh()
            } else {
                onDataChanged()
            }
        }
    }

    override fun refresh() {
        if (device != null) {
            super.refresh()
        }
    }

    override fun onDataChanged() {
        if (device != null) {
            super.onDataChanged()
        }
    }

    override fun createSceneViewHolder(parent: ViewGroup, viewType: Int): QADKRecyclerView.BaseViewHolder<*> {
        return SceneViewHolder(
            LayoutInflater.from(context).inflate(R.layout.fragment_scene_control_item, parent, false)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        OfflineUserManager.removeDefaultDeviceListener(deviceObserver)
    }

    override fun onSceneChange(refreshEventResult: DeviceChangeEvent) {
        when (refreshEventResult.eventId) {
            R.id.model_scene_add,
            R.id.model_scene_update -> {
                val sceneRecord = refreshEventResult.data as? SceneRecord
                if (sceneRecord != null) {
                    // A scene already listed is replaced at its index rather than added again, so
                    // a repeated add event does not create a second row. A negative index appends
                    // the scene.
                    val hasIndex = adapter.indexOfScene(sceneRecord)
                    DebugLog.debugPrint("OfflineSceneControlFragment", "onSceneChange ${sceneRecord.sceneName}, position $hasIndex")
                    if (hasIndex >= 0) {
                        adapter.replaceItem(hasIndex, sceneRecord)
                    } else {
                        adapter.addItem(sceneRecord)
                    }
                    updateEmptyView()
                }
            }
            else -> super.onSceneChange(refreshEventResult)
        }
    }

    /**
     * The view becomes INVISIBLE without a hub. emptyView is enabled only while a hub is selected.
     */
    private fun updateVisibility() {
        view?.let {
            if (device != null) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.INVISIBLE
            }
        }
        // Runs even when the view is null, so emptyView must already exist by the time this is
        // called.
        emptyView.isEnabled = device != null
    }

}
