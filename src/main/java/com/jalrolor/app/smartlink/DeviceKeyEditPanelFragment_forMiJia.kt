/*
 * Supplies the edit panel with exactly one key. It finds the Bluetooth device of the current
 * remote, builds a pass-through packet for it and returns that packet as a QueryCommand in a new
 * mutable list.
 */
package com.jalrolor.app.smartlink

import com.jalrolor.app.smartlink.superbridge.smarthome.BridgeDeviceKeyEditPanelFragment
import app.device.command.DeviceKey
import app.device.command.QueryCommand
import iclick.remote.ICLickRemoteHelper

open class DeviceKeyEditPanelFragment_forMiJia : BridgeDeviceKeyEditPanelFragment() {


    override fun createCodeList(): MutableList<DeviceKey> {
        val device = ICLickRemoteHelper.findBluetoothDevice(ICLickRemoteHelper.currentRemote)
        val command = ICLickRemoteHelper.buildPacket(device, R.id.ACTION_ENABLE_SMART_HOME_DEVICE_PASS_THRU, 23, "2;")
        val ck = QueryCommand("", command)
        return mutableListOf<DeviceKey>(ck)
    }
}
