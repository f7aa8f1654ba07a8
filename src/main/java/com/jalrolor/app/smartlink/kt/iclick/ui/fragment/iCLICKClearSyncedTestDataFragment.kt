/*
 * Clears synced test data from several remotes, one after another. The list comes from
 * pendingDeviceList, which must be set before the fragment is created; onCreate takes the list and
 * clears that static field. For each device, loadKeys makes it remoteParams and sendCopyCommand2
 * sends a clear packet carrying its remote id. Each successful reply moves on to the next device,
 * and after the last one the screen shows that it is done and posts a DeviceErrorEvent. A failed
 * reply stops the run at the current device and shows a message chosen from the error code.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment

import app.util.DebugLog
import app.device.command.CommandList
import app.device.command.DeviceControllerObject
import bridge.BridgeMessage
import iclick.remote.ICLickRemoteHelper

import android.os.Bundle
import android.view.View

import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKCopyDeviceToRemoteFragment

import kotlin.properties.Delegates

class iCLICKClearSyncedTestDataFragment() :
    iCLICKCopyDeviceToRemoteFragment() {
    /**
     * Index of the device being cleared. It only moves forward, after a successful reply.
     */
    private var currentIndex = 0
    /**
     * Set once in onCreate. Reading it earlier throws IllegalStateException from the notNull
     * delegate.
     */
    var deviceList : List<DeviceControllerObject> by Delegates.notNull()

    override fun loadKeys() {
        // Made again (turned, restored) after its list was handed over: nothing is left to clear, the page closes
        if (deviceList.isEmpty()) {
            activity?.finish()
            return
        }
        remoteParams = deviceList[currentIndex]
    }

    override fun updateSyncPanel() {
        if (deviceList.isEmpty()) {
            return
        }
        progressBar.visibility = View.GONE
        primaryButton.visibility = View.GONE
        closeButton.visibility = View.VISIBLE
        namePanel?.visibility = View.GONE
        syncPanel.visibility = View.VISIBLE
        sendCopyCommand2()
    }

    override fun sendCopyCommand2() {
        primaryButton.visibility = View.GONE
        closeButton.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        // Shows the position and the total. For example, index 1 in a list of 3 devices gives the
        // arguments 2 and 3.
        statusText.text = getString(R.string.iclick_clear_synced_test_data, currentIndex + 1, deviceList.size)
        val command: CommandList.Command
        val id = ICLickRemoteHelper.getRemoteId(remoteParams)
        // The payload is the remote id followed by a comma; id 7 gives "7,".
        command = ICLickRemoteHelper.buildPacket(connectedDevice, R.id.command_clear_sync_device_list, 5, "$id,")
        DebugLog.debugPrint("iCLICKClearSyncedTestDataFragment", "sendCopyCommand() clear $id")
        command.sid = remoteParams.id
        command.isSetCommand = true
        finished = false
        // 20 * 1000 gives an expiry of 20000 ms.
        command.expiryOffset = (20 * 1000).toLong()
        if (!sendCommand(command)) {
            progressBar.visibility = View.GONE
            primaryButton.setText(R.string.button_retry)
            statusText.setText(R.string.iclick_sync_fail)
            primaryButton.visibility = View.VISIBLE
        }
    }

    override fun logReceivedData(btSequenceDataObject: BridgeMessage) {
        if (btSequenceDataObject.rssiValue == R.id.command_clear_sync_device_list) {
            DebugLog.debugPrint("iCLICKClearSyncedTestDataFragment", "onReceive fullStringData=" + btSequenceDataObject.fullStringData)
            val success: Boolean = ICLickRemoteHelper.isCommandSuccess(btSequenceDataObject.fullStringData,  btSequenceDataObject.commandFlag)

            if (success) {
                // With 3 devices, the replies at index 0 and 1 move on, and the reply at index 2
                // ends the run.
                if (currentIndex < deviceList.size - 1) {
                    currentIndex++
                    loadKeys()
                    sendCopyCommand2()
                } else {
                    progressBar.visibility = View.GONE
                    statusText.setText(R.string.iclick_clear_synced_test_data_done)
                    finished = true
                    primaryButton.visibility = View.VISIBLE
                    primaryButton.setText(R.string.msg_finish)
                    closeButton.visibility = View.GONE
                    notifyCallback()
                    // Posted with currentRemote only after the last device has been cleared.
                    DeviceErrorEvent.postEvent(currentRemote, "")
                }
            } else {
                val errorCode: String = ICLickRemoteHelper.parseCommandError(
                    btSequenceDataObject.fullStringData,
                    btSequenceDataObject.commandFlag
                )
                // Each check asks whether the fixed name contains the code, ignoring case, so any
                // part of the name also matches.
                if("NameOverData".contains(errorCode, true)) {
                    statusText.text = getString(R.string.msg_op_failed) + "," + getString(R.string.error_name_too_large)
                } else if("TotalOverData".contains(errorCode, true)) {
                    statusText.text = getString(R.string.msg_op_failed) + "," + getString(R.string.error_total_too_large)
                    // This branch returns early: the progress bar is hidden, but no retry button
                    // is shown, and the orders button is shown instead.
                    ordersButton.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    return
                } else if("DiskMemFull".contains(errorCode, true)) {
                    statusText.text = getString(R.string.msg_op_failed) + "," + getString(R.string.error_mem_full)
                } else if("UNDEFINE".contains(errorCode, true)) {
                    statusText.text = getString(R.string.msg_op_failed) + "," + getString(R.string.error_not_support)
                } else {
                    statusText.setText(R.string.msg_op_failed)
                }

                progressBar.visibility = View.GONE
                primaryButton.visibility = View.VISIBLE
                primaryButton.setText(R.string.button_retry)
            }
        } else {
            super.logReceivedData(btSequenceDataObject)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Taken before super.onCreate, so base-class code that runs from it already sees the list.
        deviceList = pendingDeviceList ?: emptyList()
        pendingDeviceList = null
        super.onCreate(savedInstanceState)
    }

    companion object {
        @JvmField
        var pendingDeviceList: List<DeviceControllerObject>? = null
    }
}
