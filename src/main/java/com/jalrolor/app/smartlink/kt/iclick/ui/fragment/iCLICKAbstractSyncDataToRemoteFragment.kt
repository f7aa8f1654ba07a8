/*
 * Base screen that sends one sync command, built by a subclass, to the connected remote and
 * reports the result. sendCopyCommand2 builds the command once through createSyncCommand, caches
 * it and sends it with a 20-second expiry. updateSyncPanel switches to the sync panel and starts
 * that send. Replies tagged command_sync_auto_rule are judged by the error message derived from
 * them, and no message means success. After that, the confirm button either retries the send or,
 * once finished, closes the activity or calls notifyCallback, depending on finishOnDone.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment

import app.util.DebugLog
import app.device.command.CommandList
import bridge.BridgeMessage
import iclick.remote.ICLickRemoteHelper

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKCopyDeviceToRemoteFragment

abstract class iCLICKAbstractSyncDataToRemoteFragment : iCLICKCopyDeviceToRemoteFragment() {

    /**
     * Read from EXTRA_FROM in onCreate, or -1 when the arguments or the key are missing, and
     * passed to createSyncCommand.
     */
    private var fromId = 0
    //可以控制收到完成消息的之后是否自己finish界面
    open var finishOnDone = true

    /**
     * Cached so that a retry resends the same command object. A null result is not cached, so
     * createSyncCommand is asked again on the next send.
     */
    private var syncCommand: CommandList.Command? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromId = arguments?.getInt(EXTRA_FROM, -1)?:-1
    }

    override fun sendCopyCommand2() {
        primaryButton.visibility = View.GONE
        closeButton.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        statusText.setText(R.string.iclick_abstract_sync_data_to_remote_status_08ae)
        //同步指令由子类创建
        if(syncCommand == null) {
            syncCommand = createSyncCommand(fromId)
        }
        val command = syncCommand
        if (command == null) {
            progressBar.visibility = View.GONE
            statusText.text = "The synchronization operation is not supported"
        } else {
            // Cleared before sending, so a confirm click while waiting resends instead of closing.
            finished = false
            // 20000 ms, which is 20 seconds.
            command.expiryOffset = 20000L
            // A false return means the send did not start, so the panel switches to its retry
            // state at once instead of waiting for a reply.
            if (!sendCommand(command)) {
                progressBar.visibility = View.GONE
                primaryButton.setText(R.string.button_retry)
                statusText.setText(R.string.iclick_sync_fail)
                primaryButton.visibility = View.VISIBLE
            }
        }
    }

    override fun updateSyncPanel() {
        progressBar.visibility = View.GONE
        primaryButton.visibility = View.GONE
        closeButton.visibility = View.VISIBLE
        namePanel.visibility = View.GONE
        syncPanel.visibility = View.VISIBLE
        sendCopyCommand2()
    }

    override fun logReceivedData(btSequenceDataObject: BridgeMessage) {
        // Here rssiValue carries the command id of the reply. Replies with other ids go to the
        // base handling.
        if (btSequenceDataObject.rssiValue == R.id.command_sync_auto_rule) {
            DebugLog.debugPrint("iCLICKSyncDataToRemoteFragment", "onReceive command_sync_auto_rule 同步数据完成")
            progressBar.visibility = View.GONE
            DebugLog.debugPrint("iCLICKSyncDataToRemoteFragment", "onReceive command_sync_auto_rule fullStringData=" + btSequenceDataObject.fullStringData)
            val errorCode = ICLickRemoteHelper.parseCommandError(btSequenceDataObject.fullStringData, btSequenceDataObject.commandFlag)
            val errorMessage: String?
            errorMessage = ICLickRemoteHelper.getErrorMessage(context, errorCode)
            // A null or empty message means no error was found in the reply.
            if (TextUtils.isEmpty(errorMessage)) {
                //成功
                statusText.setText(R.string.iclick_sync_done)
                finished = true
                primaryButton.visibility = View.VISIBLE
                primaryButton.setText(R.string.msg_finish)
                closeButton.visibility = View.GONE
                // This runs as soon as the reply succeeds, even before the user presses the finish
                // button.
                notifyCallback()
            } else {
                statusText.text = errorMessage
                primaryButton.visibility = View.VISIBLE
                primaryButton.setText(R.string.button_retry)
                closeButton.visibility = View.VISIBLE
            }
        } else {
            super.logReceivedData(btSequenceDataObject)
        }
    }

    /**
     * Left empty: this screen loads no keys before sending.
     */
    override fun loadKeys() {
    }

    override fun onClick(view: View) {
        if (view.id == com.melritor.app.kit.R.id.button_confirm) {
            //同步指令返回完成的时候
            if (finished) {
                if(finishOnDone) {
                    requireActivity().finish()
                }else {
                    notifyCallback()
                }
            } else {
                sendCopyCommand2()
            }
        } else {
            super.onClick(view)
        }
    }

    /**
     * Every name is accepted, because the name panel is hidden on this screen.
     */
    override fun isNameValid(name: String): Boolean {
        return true
    }

    /**
     * Does nothing here. Subclasses can override it to react to completion, which is signalled on
     * a successful reply and again on a confirm click when finishOnDone is false.
     */
    override fun notifyCallback() {

    }

    /**
     * 这里直接使用sync command进行发送
     */
    abstract fun createSyncCommand(fromId: Int): CommandList.Command?


    companion object {
        const val EXTRA_FROM: String = "iCLICKSyncDataToRemoteFragment:EXTRA_FROM"
    }
}
