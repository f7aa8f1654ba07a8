/*
 * Holds two in-memory device lists built from ControllerManager, plus one current device for each
 * list, and stores each current choice by id in SharedPreferences. load must run first: it assigns
 * sharedPreferences, which both setters write to. It then rebuilds both lists, restores the saved
 * choices or falls back to each list's first entry, and finally calls onDevicesLoaded on the
 * default-device listeners. The setters notify those same listeners through
 * onDefaultDeviceChanged. Refresh listeners are called only when notifyRefreshListeners is invoked
 * explicitly.
 */
package com.jalrolor.app.smartlink.kt.offlineuser

import android.content.Context
import android.content.SharedPreferences
import app.command.ControllerManager
import app.command.StudyCodeCodec
import app.device.command.DeviceControllerObject
import app.pelriro.PelriRoHelper

object OfflineUserManager {
    /**
     * Filled only by load, with devices that pass StudyCodeCodec.isSpecialModeSix and not
     * PelriRoHelper.isPelriRo, in source order.
     */
    private val iclickDevices = ArrayList<DeviceControllerObject>(100)
    /**
     * Ordered by load so that eight-or-nine hubs come before the other PelriRo devices.
     */
    private val aihubDevices = ArrayList<DeviceControllerObject>(100)
    /**
     * Accessing this before load has run, for example through a setter, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sharedPreferences: SharedPreferences

    /**
     * 默认遥控设备相关
     */
    private val defaultDeviceListeners = ArrayList<DefaultDeviceListener>(10)
    private val refreshListeners = ArrayList<RefreshListener>(10)
    /**
     * Stays null until load finds a device for its group or a setter is called.
     */
    private var currentAihubDevice: DeviceControllerObject? = null
    private var currentIclickDevice: DeviceControllerObject? = null


    interface RefreshListener {
        fun onRefresh()
    }

    interface DefaultDeviceListener {
        fun onDevicesLoaded()
        /**
         * Has an empty default body, so implementers need only override onDevicesLoaded.
         */
        fun onDefaultDeviceChanged(defaultDevice: DeviceControllerObject) {}
    }

    /**
     * The contains check keeps a listener from being registered twice, so it is called once per
     * event.
     */
    fun addDefaultDeviceListener(observer: DefaultDeviceListener) {
        if (!defaultDeviceListeners.contains(observer)) {
            defaultDeviceListeners.add(observer)
        }
    }

    fun removeDefaultDeviceListener(observer: DefaultDeviceListener) {
        if (defaultDeviceListeners.contains(observer)) {
            defaultDeviceListeners.remove(observer)
        }
    }

    fun setCurrentAihubDevice(smartDeviceControllerObject: DeviceControllerObject) {
        this.currentAihubDevice = smartDeviceControllerObject
        // commit writes synchronously on the calling thread before the listeners are told. Both
        // setters notify the same listener list, so a listener has to inspect the device to tell
        // which group changed.
        sharedPreferences.edit().putLong("current_AIHub_id", smartDeviceControllerObject.id).commit()
        for (listener in defaultDeviceListeners) {
            listener.onDefaultDeviceChanged(smartDeviceControllerObject)
        }
    }

    fun setCurrentIclickDevice(smartDeviceControllerObject: DeviceControllerObject) {
        this.currentIclickDevice = smartDeviceControllerObject
        sharedPreferences.edit().putLong("current_iCLICK_id", smartDeviceControllerObject.id).commit()
        for (listener in defaultDeviceListeners) {
            listener.onDefaultDeviceChanged(smartDeviceControllerObject)
        }
    }


    fun addRefreshListener(observer: RefreshListener) {
        if (!refreshListeners.contains(observer)) {
            refreshListeners.add(observer)
        }
    }

    fun removeRefreshListener(observer: RefreshListener) {
        if (refreshListeners.contains(observer)) {
            refreshListeners.remove(observer)
        }
    }

    fun notifyRefreshListeners() {
        for (listener in refreshListeners) {
            listener.onRefresh()
        }
    }

    fun getCurrentAihubDevice(): DeviceControllerObject? {
        return currentAihubDevice
    }

    fun getCurrentIclickDevice(): DeviceControllerObject? {
        return currentIclickDevice
    }

    fun getAihubDeviceCount(): Int {
        return aihubDevices.size
    }

    /**
     * Returns the live list, not a copy; load and clearAll empty and refill it in place.
     */
    fun getAihubDevices(): ArrayList<DeviceControllerObject> {
        return aihubDevices
    }

    fun getIclickDeviceCount(): Int {
        return iclickDevices.size
    }

    fun getIclickDevices(): ArrayList<DeviceControllerObject> {
        return iclickDevices
    }

    /**
     * Unlike load, this also drops every listener. It leaves the saved ids in preferences, so the
     * next load restores them.
     */
    fun clearAll() {
        currentAihubDevice = null
        currentIclickDevice = null
        iclickDevices.clear()
        aihubDevices.clear()
        defaultDeviceListeners.clear()
        refreshListeners.clear()
    }

    fun load(context: Context) {
        this.sharedPreferences = context.getSharedPreferences("OfflineUser", Context.MODE_PRIVATE)
        // -1 is the "nothing saved" marker, which the id comparisons below skip.
        val aihubId = sharedPreferences.getLong("current_AIHub_id", -1)
        val iclickId = sharedPreferences.getLong("current_iCLICK_id", -1)

        // Reset before rebuilding so no device from an earlier load can survive as current.
        currentAihubDevice = null
        currentIclickDevice = null
        iclickDevices.clear()
        aihubDevices.clear()

        val tempEightOrNineHub = ArrayList<DeviceControllerObject>(100)
        val tempAihub = ArrayList<DeviceControllerObject>(100)
        for (controllerObject in ControllerManager.getInstance().getAllDevicesCopy()) {
            // This check runs first, so a device that also passes isSpecialModeSix is placed only
            // in the aihub group.
            if (PelriRoHelper.isPelriRo(controllerObject)) {
                if (aihubId != -1L && controllerObject.id == aihubId) {
                    currentAihubDevice = controllerObject
                }
                if (PelriRoHelper.isEightOrNineHub(controllerObject)) {
                    tempEightOrNineHub.add(controllerObject)
                } else {
                    tempAihub.add(controllerObject)
                }
            } else if (StudyCodeCodec.isSpecialModeSix(controllerObject)) { //iclick设备
                iclickDevices.add(controllerObject)
                if (iclickId != -1L && controllerObject.id == iclickId) {
                    currentIclickDevice = controllerObject
                }
            }
        }
        // Example: source order A (other hub), B (eight-or-nine), C (other) gives aihubDevices [B,
        // A, C].
        aihubDevices.addAll(tempEightOrNineHub)
        aihubDevices.addAll(tempAihub)
        // If the saved id matched nothing, the first listed device becomes current and its id is
        // saved. With an empty list the value stays null and the preference is left unchanged.
        if (currentAihubDevice == null) {
            currentAihubDevice = aihubDevices.firstOrNull()?.also {
                sharedPreferences.edit().putLong("current_AIHub_id", it.id).commit()
            }
        }

        if (currentIclickDevice == null) {
            currentIclickDevice = iclickDevices.firstOrNull()?.also {
                sharedPreferences.edit().putLong("current_iCLICK_id", it.id).commit()
            }
        }
        // Runs after both lists and both current devices are settled; onDefaultDeviceChanged is
        // not called on this path, even when a fallback was chosen.
        for (listener in defaultDeviceListeners) {
            listener.onDevicesLoaded()
        }
    }
}
