/*
 * Lists automation rules for a hub remote and turns list actions into Bluetooth rule commands,
 * opening the editor or sync screens when needed. createEnableCommand and createDeleteCommand
 * build a command only when a Bluetooth device is found for the controller. Otherwise they post
 * BleDeviceConnectEvent, which the host detail fragment turns into ensureRemoteReady, and return
 * null. Replies and timeouts reach this class from the host through handleBtSequenceEvent and
 * rejectBtSequence. processBtSequence reports each outcome through onCommandResultFallback or
 * onCommandResult.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub

import android.os.Bundle
import app.device.command.RalviMex
import app.device.command.CommandList
import app.heatpump.NamedDevice
import bridge.BridgeMessage
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.AbstractIfThenListFragment
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import event.BleDeviceConnectEvent
import iclick.remote.ICLickRemoteHelper
import org.greenrobot.eventbus.EventBus

class iCLICKHubIfThenListFragment: AbstractIfThenListFragment() {
    /**
     * Claims only rule delete or enable replies in the data_connector_delete_48 category. Anything
     * else returns false, so the host passes it to its base class.
     */
    fun handleBtSequenceEvent(btSequenceDataObject: BridgeMessage): Boolean {
        // 自动规则类别, 添加/删除规则的回复
        if (btSequenceDataObject.bondState == R.id.data_connector_delete_48) {
            when (btSequenceDataObject.rssiValue) {
                R.id.command_auto_rule_delete, R.id.command_auto_rule_enable -> {
                    processBtSequence(btSequenceDataObject)
                    return true
                }
            }
        }
        return false
    }

    override fun createEnableCommand(
        ralviMexObject: RalviMex,
        enable: Boolean
    ): CommandList.Command? {
        // Copied into a local so the null check smart-casts.
        val deviceController = deviceController
        if (deviceController != null) {
            val bluetoothDeviceObject = ICLickRemoteHelper.findBluetoothDevice(deviceController)
            if (bluetoothDeviceObject != null) {
                // 2: 启用, 3: 停用
                return ICLickRemoteHelper.buildRuleCommand(
                    bluetoothDeviceObject,
                    ralviMexObject,
                    if (enable) 2 else 3
                )
            } else {
                // With no Bluetooth device, no command is sent this time. A connect request
                // carrying the rule is posted and null is returned.
                EventBus.getDefault().post(BleDeviceConnectEvent().also {
                    it.device = deviceController
                    it.ralviMex = ralviMexObject
                })
            }
        }
        return null
    }

    override fun createDeleteCommand(ralviMexObject: RalviMex): CommandList.Command? {
        val deviceController = deviceController
        if (deviceController != null) {
            // Same fallback as createEnableCommand when no Bluetooth device is found.
            if (ICLickRemoteHelper.findBluetoothDevice(deviceController) != null) {
                // 1: 删除
                return ICLickRemoteHelper.buildRuleCommand(
                    ICLickRemoteHelper.findBluetoothDevice(deviceController),
                    ralviMexObject,
                    1
                )
            } else {
                EventBus.getDefault().post(BleDeviceConnectEvent().also {
                    it.device = deviceController
                    it.ralviMex = ralviMexObject
                })
            }
        }
        return null
    }

    override fun openRuleEditor(args: Bundle) {
        val deviceController = deviceController
        if (deviceController != null) {
            // The remote JSON is added only when a controller exists. extra_className names the
            // host fragment, and extra_panel_class_name names the panel that createPanelFragment
            // builds by reflection.
            args.putString(
                "EXTRA_iCLICK_JSON", deviceController.json
            )
        }
        args.putString(
            "extra_className", SuperiCLICKHubIfThenDetailModeFragment::class.java.name
        )
        args.putString(
            "extra_panel_class_name",
            iCLICKHubIfThenDetailFragment::class.java.name
        )
        FragmentHostActivity.start(activity, args)
    }

    /**
     * 进入同步数据界面, 把规则同步到遥控器上
     * */
    override fun addRule(ralviMexObject: RalviMex) {
        val deviceController = deviceController
        if (deviceController != null) {
            // iCLICKHubSyncIfThenDataFragment.createSyncCommand reads this rule JSON. Nothing is
            // started when there is no controller.
            val args = Bundle()
            args.putString(
                "RalviMexObject:extra_json_query", ralviMexObject.json
            )
            args.putInt(
                "iCLICKCopyDeviceToRemoteActivity:extra_sync_data_from", R.id.command_sync_auto_rule
            )
            iCLICKCopyDeviceToRemoteActivity.startSyncDevice(context, deviceController, args)
        }
    }

    fun processBtSequence(btSequenceDataObject: BridgeMessage) {
        // The reply's rssiValue carries the command id here, as handleBtSequenceEvent also relies
        // on.
        val command = CommandList.Command()
        command.commandId = btSequenceDataObject.rssiValue
        // On success the base fallback handler gets a set-command result. Only the enable reply
        // passes autoConnect through as isBroadcast.
        if (ICLickRemoteHelper.isCommandSuccess(
                btSequenceDataObject.fullStringData,
                btSequenceDataObject.commandFlag
            )
        ) {
            val commandId = btSequenceDataObject.rssiValue
            when (commandId) {
                R.id.command_auto_rule_delete -> {
                    command.isSetCommand = true
                    onCommandResultFallback(command, null)
                }
                R.id.command_auto_rule_enable -> {
                    command.isSetCommand = true
                    command.isBroadcast = btSequenceDataObject.autoConnect
                    onCommandResultFallback(command, null)
                }
            }
        } else {
            val errorCode =
                ICLickRemoteHelper.parseCommandError(btSequenceDataObject.fullStringData, btSequenceDataObject.commandFlag)
            // A NOTEXIST error code is still reported as a successful set. Any other error is
            // reported as a failed set.
            if ("NOTEXIST" == errorCode) {
                command.isSetCommand = true
                command.isBroadcast = btSequenceDataObject.autoConnect
                //1.通知app触发成功, 更新app数据.
                onCommandResult(command, NamedDevice(0, "" + 0x10002, getString(R.string.set_success)))
            } else {
                command.isSetCommand = true
                //2.通知app触发失败
                onCommandResult(command, NamedDevice(0, "0", getString(R.string.set_failed)))
            }
        }
    }

    /**
     * Timeout counterpart of handleBtSequenceEvent. The same rule replies are reported as failed
     * without parsing, and returning true tells the host to skip its base timeout handling.
     */
    fun rejectBtSequence(btSequenceDataObject: BridgeMessage): Boolean {
        // 自动规则类别, 添加/删除规则的回复
        if (btSequenceDataObject.bondState == R.id.data_connector_delete_48) {
            when (btSequenceDataObject.rssiValue) {
                R.id.command_auto_rule_delete, R.id.command_auto_rule_enable -> {
                    val command = CommandList.Command()
                    command.commandId = btSequenceDataObject.rssiValue
                    command.isSetCommand = true
                    onCommandResult(command, NamedDevice(0, "0", getString(R.string.set_failed)))
                    return true
                }
            }
        }
        return false
    }
}
