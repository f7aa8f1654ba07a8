/*
 * Runs a one-key sync that pushes rules to a remote controller in two phases, coordinated through
 * a main-thread Handler that switches on integer message codes. The prepare phase starts when
 * updateSyncPanel moves syncState from 0 to 1. It fills pendingItems either from a JSON string in
 * the fragment arguments or from a gateway query run on a background thread. Once the user
 * confirms in state 2, a worker thread sends one command per item and blocks on syncLock until the
 * handler gets that item's result from notifyCallback or onDataTimeout and calls notifyAll. Failed
 * items collect in failedItems so that the next worker run resends only those, and the canceled
 * flag stops both the worker loop and every later handler message.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub

import account.AccountManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import app.address.DeviceBase
import app.common.toast.SmartLinkApplication
import app.device.command.RalviMex
import app.device.command.CommandList.Command
import app.device.command.DeviceControllerObject
import app.device.command.SceneRecord
import app.device.edit.GatewayRequestHelper
import app.util.DebugLog
import bridge.BridgeMessage
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.kt.iclick.ui.fragment.iCLICKAbstractSyncDataToRemoteFragment
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment
import iclick.remote.ICLickRemoteHelper
import org.json.JSONException
import org.json.JSONObject

class iCLICKHubOneKeySyncFragment :
    iCLICKAbstractSyncDataToRemoteFragment() {
    /**
     * Log area; it is hidden while preparing and shown once a sync starts.
     */
    private var logScroll: ScrollView? = null
    private var logText: TextView? = null
    private var statusText2: TextView? = null
    /**
     * Items ready to send, filled by the prepare step; runDataThread iterates over a copy of this
     * list, not the list itself.
     */
    private val pendingItems: ArrayList<Any> = ArrayList(200)
    /**
     * Items whose result message carried an arg1 other than 1; when non-empty, the next
     * runDataThread resends only these and empties the list first.
     */
    private val failedItems: ArrayList<Any> = ArrayList(200)
    /**
     * Item announced by message 3; message 5 charges its result to this item and then resets it to
     * null, so each result must follow its own start message.
     */
    private var currentItem: Any? = null
    private var handler: Handler? = null
    /**
     * Monitor the worker waits on after each sent command; message 5 and the close button both
     * call notifyAll on it to release the worker.
     */
    private val syncLock = Object()
    /**
     * Per-item result lines with the newest first, copied into logText after each result.
     */
    private val logBuilder = StringBuilder()
    /**
     * Sync phase: 0 idle, 1 preparing, 2 data ready, 3 sending, 4 finished; onClick and the
     * handler branch on it.
     */
    private var syncState: Int = 0
    /**
     * Remote that was current when the BLE service connected; the gateway query uses its mac, and
     * onDestroy restores it as the current remote.
     */
    private var targetDevice: DeviceControllerObject? = null

    /**
     * Does nothing unless syncState is 1. Rules passed in the arguments are parsed right here on
     * the handler thread; without them the gateway query runs on a new thread. Either path ends by
     * posting 1 (items found), 20 (nothing to sync) or, in the background path, 11 (error).
     */
    private fun prepareData2() {
        if (syncState == 1) {
            var needToSyncJsonString: String? = null
            val intent = arguments
            if (intent != null) {
                needToSyncJsonString =
                    intent.getString("iCLICKHubOneKeySyncFragment:extra_need_sync_data", null)
            }
            if (needToSyncJsonString != null) {
                try {
                    pendingItems.clear()
                    val jsonObject = JSONObject(needToSyncJsonString)
                    // A missing "IfThens" array adds nothing, so the branch below posts 20 instead
                    // of 1.
                    val rulesJsonArray = jsonObject.optJSONArray("IfThens")
                    if (rulesJsonArray != null) {
                        val ifThens =
                            DeviceBase.parseList(RalviMex::class.java, rulesJsonArray)
                        // Every parsed rule gets the logged-in account's uid, replacing whatever
                        // uid the JSON held.
                        for (ifThen in ifThens) {
                            ifThen.uid = AccountManager.getInstance().getUid()
                        }
                        for (ifThen in ifThens) {
                            pendingItems.add(ifThen)
                        }
                    }
                    if (pendingItems.size > 0) {
                        val msg = Message.obtain()
                        msg.what = 1
                        handler!!.sendMessage(msg)
                    } else {
                        handler!!.sendEmptyMessage(20)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    DebugLog.logError(
                        "iCLICKSyncDataToRemoteFragment",
                        "prepareData() JSONException " + e.message
                    )
                    handler!!.sendEmptyMessage(20)
                }
            } else {
                val thread = Thread { prepareDataInBackground() }
                thread.start()
            }
        }
    }

    /**
     * Queries the gateway synchronously, so it must stay off the main thread. It replaces the
     * local copy of this device's rules with the downloaded ones, then queues only the enabled
     * ones.
     */
    private fun prepareDataInBackground() {
        try {
            val accountInfo = AccountManager.getInstance().accountInfo //账户信息
            val data = JSONObject()
            data.put("uid", accountInfo.uid)
            data.put("pwd", accountInfo.pwd)
            data.put("home_id", HomeManagerFragment.getHomeId())
            data.put("device_mac", targetDevice!!.mac)
            // The request carries the account uid and pwd, the current home id and the mac of
            // targetDevice.
            val request =
                app.permission.GatewayRequestHelper.buildRequestChecked("xygj.auto.rule.query", data, false)
            val op = GatewayRequestHelper.requestSync(true, request)
            // After a cancel it returns without posting anything, because the handler would ignore
            // the message anyway.
            if (canceled) {
                return
            }
            if (op.isSuccess) {
                //下载完网关上的数据后, 需要清空数据库中本地数据
                val count = RalviMex.deleteRule(
                    requireContext().contentResolver,
                    accountInfo.uid,
                    targetDevice!!.mac
                )
                DebugLog.debugPrint("PelriRoOneKeySyncFragment", "stepSync SYNC_STEP_PREPARE_IF_THEN_DATA delete old records $count")
                val ifThens = DeviceBase.parseList(
                    RalviMex::class.java,
                    op.dataArray
                )
                for (ifThen in ifThens) {
                    ifThen.uid = accountInfo.uid
                }
                // All downloaded rules are saved, including disabled ones; only the enable filter
                // below limits what gets sent.
                val results = DeviceBase.saveList(ifThens, requireContext().contentResolver, null)
                DebugLog.debugPrint("PelriRoOneKeySyncFragment", "stepSync SYNC_STEP_PREPARE_IF_THEN_DATA saveList $results")
                // Example: the gateway returns 5 rules and 3 have enable == 1, so all 5 are saved,
                // 3 are queued, and message 1 later reports 3.
                if (ifThens.size > 0) {
                    for (ifThen in ifThens) {
                        if (ifThen.enable == 1) {
                            pendingItems.add(ifThen)
                        }
                    }
                }
            } else {
                // A failed request posts 11 with the gateway's message as obj; the handler shows
                // that text in statusText2.
                val errorMsg = Message.obtain()
                errorMsg.what = 11
                errorMsg.obj = op.message
                handler!!.sendMessage(errorMsg)
                return
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            val errorMsg = Message.obtain()
            errorMsg.what = 11
            errorMsg.obj = SmartLinkApplication.current().toOpResult(e)
            handler!!.sendMessage(errorMsg)
            return
        }

        // Reached only on success, since both error paths return early.
        if (pendingItems.size > 0) {
            val msg = Message.obtain()
            msg.what = 1
            handler!!.sendMessage(msg)
        } else {
            handler!!.sendEmptyMessage(20)
        }
    }


    /**
     * Starts the send loop on its own thread, because runDataThread blocks on syncLock and sleeps
     * between items.
     */
    private fun startDataThread2() {
        val thread = Thread { this.runDataThread() }
        thread.start()
    }

    /**
     * Sends the items one at a time. A successfully sent command blocks until its result arrives
     * as message 5, whose handler calls notifyAll. A failed send is reported as a failure at once,
     * with no wait. The loop stops after the current item once canceled is set.
     */
    private fun runDataThread() {
        val items: ArrayList<Any>
        // A retry run resends only the previous failures, and the list is emptied so that this run
        // can refill it with new failures.
        if (failedItems.size > 0) {
            items = ArrayList(failedItems)
            failedItems.clear()
        } else {
            items = ArrayList(pendingItems)
        }
        var index = 0
        // index is 1-based and goes out as arg1 with the item count as arg2, so the third of 7
        // items shows as "3/7".
        for (item in items) {
            index++
            DebugLog.debugPrint("iCLICKSyncDataToRemoteFragment", "startDataThread() start $index")
            //PS:异步发布一个命令出去
            val command = toSyncTask(item)
            // The command gets an expiry offset of 20000 ms; a result that has not arrived by then
            // is expected to come back through onDataTimeout as a failure.
            command!!.expiryOffset = 20000L
            command.isSetCommand = true // 设置命令
            val result = sendCommand(command)
            // If sendCommand returns false, a start message and then a failed result message are
            // posted for this item, so it lands in failedItems without any wait on syncLock.
            if (!result) {
                val errorMessage = Message.obtain()
                errorMessage.what = 5
                errorMessage.arg1 = 0
                errorMessage.obj = getString(R.string.iclick_fail_sync_error_message_for_send_command_error)

                // Message 3 must be queued before message 5, so that currentItem is set by the
                // time the handler records the failure.
                handler!!.sendMessage(Message.obtain(handler, 3, index, items.size, item))
                handler!!.sendMessage(errorMessage)
                try {
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            } else {
                val msg = Message.obtain()
                msg.what = 3
                msg.arg1 = index
                msg.arg2 = items.size
                msg.obj = item
                handler!!.sendMessage(msg)
                // Blocks until message 5 (from notifyCallback or onDataTimeout) or the close
                // button calls notifyAll.
                synchronized(syncLock) {
                    DebugLog.debugPrint("iCLICKSyncDataToRemoteFragment", "startDataThread() syncLockObject.wait()")
                    try {
                        syncLock.wait()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
                // The 500 ms pause runs after the wait, before the next item is sent.
                try {
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }//等待远程控制器写命令结果
            }
            if (canceled) {
                //PS:用户取消操作
                break
            }
        }
        // A cancelled run ends silently, because onSyncFinished does nothing when canceled is
        // true.
        onSyncFinished(canceled)
        DebugLog.debugPrint("iCLICKSyncDataToRemoteFragment", "startDataThread() Thread end canceled=$canceled")
    }

    /**
     * Reports the current item as succeeded (arg1 = 1), which releases the waiting worker through
     * the handler.
     */
    override fun notifyCallback() {
        val message = Message.obtain()
        message.what = 5
        message.arg1 = 1
        handler!!.sendMessage(message)
    }

    /**
     * Runs only on the first call, while syncState is 0; it moves the state to 1 and posts 0, so
     * any later calls do not start a second prepare.
     */
    override fun updateSyncPanel() {
        if (syncState == 0) {
            syncState++
            val msg = Message.obtain()
            msg.what = 0
            handler!!.sendMessage(msg)
        }
    }

    override fun createSyncCommand(fromId: Int): Command {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    /**
     * A timeout is reported as a failed result (arg1 = 0) with a timeout message; the handler adds
     * the current item to failedItems and releases the worker.
     */
    override fun onDataTimeout(btSequenceDataObject: BridgeMessage) {
        super.onDataTimeout(btSequenceDataObject)
        val message = Message.obtain()
        message.what = 5
        message.arg1 = 0
        message.obj = getString(R.string.iclick_fail_sync_error_message_for_timeout)
        handler!!.sendMessage(message)
    }

    /**
     * Returns a command only for RalviMex items, built for connectedDevice; any other type gives
     * null.
     */
    fun toSyncTask(syncItem: Any): Command? {
        var command: Command? = null
        if (syncItem is RalviMex) {
            command = ICLickRemoteHelper.buildRalviMexCommand(connectedDevice, syncItem)
        }
        return command
    }

    /**
     * Sets syncState to 4 from the worker thread and posts 10 so that the summary is drawn on the
     * handler thread.
     */
    fun onSyncFinished(canceled: Boolean) {
        if (!canceled) {
            DebugLog.debugPrint("iCLICKSyncDataToRemoteFragment", "syncDataThreadFinished() syncData SYNC_STEP_FINISH")
            syncState = 4
            val message = Message.obtain()
            message.what = 10
            handler!!.sendMessage(message)
        }
    }

    /**
     * Records the current remote in targetDevice before it may be replaced. If the arguments name
     * a non-empty target mac, it closes the existing connection and makes a new controller object
     * with that mac the current remote, both in ICLickRemoteHelper and in this fragment. Then it
     * shows the find-and-connect dialog.
     */
    override fun onBleServiceConnected() {
        targetDevice = currentRemote
        val arguments = getArguments()
        if (arguments != null && arguments.containsKey("iCLICKAbstractSyncDataToRemoteFragment:extra_target_device")) {
            val targetMac = arguments.getString("iCLICKAbstractSyncDataToRemoteFragment:extra_target_device")
            if (!TextUtils.isEmpty(targetMac)) {
                //可以断开原先的BLE连接
                closeConnectedDevice(true)
                val remoteUseBySync = DeviceControllerObject()
                remoteUseBySync.mac = targetMac
                DebugLog.logMessage(
                    "iCLICKSyncDataToRemoteFragment",
                    "syncData() onServiceConnected use iCLICKRemote " + remoteUseBySync.displayName
                )
                ICLickRemoteHelper.setCurrentRemote(remoteUseBySync)
                currentRemote = remoteUseBySync
                showFindAndConnectDialog(remoteUseBySync)
            }
        }
        // The superclass hook runs last, after currentRemote may have been swapped.
        super.onBleServiceConnected()
    }

    fun onSyncMessage(msg: Message) {}

    /**
     * quick_detect acts according to syncState, remote_close cancels and leaves, and any other
     * view falls through to the superclass.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.quick_detect -> {
                when (syncState) {
                    // 准备数据阶段: 重新准备数据
                    1 -> {
                        // While in state 1, posting 0 clears both item lists and runs the prepare
                        // step again, but only if ensureRemoteReady returns true.
                        if (ensureRemoteReady()) {
                            handler!!.sendEmptyMessage(0)
                        }
                    }

                    // 数据已准备好: 开始同步
                    2 -> if (ensureRemoteReady()) {//先检查一下控制器是否已经连接
                        // State 3 is set before the sync starts, so a second click while sending
                        // matches no branch and is ignored.
                        syncState = 3
                        handler!!.sendEmptyMessage(2)
                    }

                    // 同步已完成
                    4 -> {
                        // canceled is set before finishing the activity so that any messages still
                        // queued are dropped.
                        canceled = true
                        requireActivity().finish()
                    }
                }
            }

            R.id.remote_close -> {
                // canceled must be set before notifyAll, so that the released worker sees it after
                // its sleep and stops.
                canceled = true
                synchronized(syncLock) {
                    try {
                        syncLock.notifyAll()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }

                requireActivity().finish()
            }

            else -> {
                super.onClick(v)
            }
        }
    }

    /**
     * Written by the click handlers and read by the worker threads and the handler; once true, it
     * makes the handler drop every message and stops the send loop.
     */
    private var canceled = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate with no Looper argument, so the handler runs on the thread that
        // created it. That is where all view updates and list changes happen.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (canceled) {//如果用户点击了取消, 则后续的消息需要直接忽略
                    return
                }

                when (msg.what) {
                    // 准备数据
                    0 -> {
                        // Resets the panel to the preparing look, empties both item lists and then
                        // starts the prepare step.
                        syncPanel.visibility = View.VISIBLE

                        logBuilder.setLength(0)
                        statusText.text = ""
                        statusText.visibility = View.VISIBLE
                        progressBar.visibility = View.VISIBLE
                        progressBar.isIndeterminate = true

                        closeButton?.visibility = View.GONE
                        primaryButton.visibility = View.VISIBLE
                        statusText2?.visibility = View.VISIBLE
                        statusText2?.setText(R.string.iclick_one_key_sync_preparing_data_message)
                        logScroll?.visibility = View.GONE
                        logText?.text = ""
                        logBuilder.setLength(0)
                        failedItems.clear()
                        pendingItems.clear()
                        prepareData2()
                    }

                    // 开始同步
                    2 -> {
                        // Switches the progress bar from indeterminate to determinate, shows the
                        // log area and starts the worker thread.
                        logBuilder.setLength(0)
                        statusText.visibility = View.VISIBLE
                        statusText.text = ""
                        statusText2?.visibility = View.VISIBLE
                        statusText2?.setText(R.string.iclick_one_key_sync_preparing_data_success_message)
                        logScroll?.visibility = View.VISIBLE
                        logText?.text = ""
                        progressBar.visibility = View.VISIBLE
                        progressBar.isIndeterminate = false
                        progressBar.progress = 0
                        primaryButton.visibility = View.VISIBLE
                        closeButton.visibility = View.GONE
                        startDataThread2()
                    }

                    // 数据准备完成
                    1 -> {
                        // State 2 enables the "start sync" action. Only RalviMex items are
                        // counted. SceneRecord items are skipped in the count.
                        syncState = 2
                        statusText.visibility = View.GONE
                        progressBar.visibility = View.GONE
                        // The count shown here is the number of queued RalviMex items; this class
                        // only ever queues RalviMex items.
                        var ifthenCount = 0
                        for (item in pendingItems) {
                            if (item is SceneRecord) {
                            } else if (item is RalviMex) {
                                ifthenCount++
                            }
                        }
                        statusText2?.text =
                            getString(R.string.iclick_one_key_sync_ifthen_data_success_message, ifthenCount)
                        closeButton.visibility = View.VISIBLE
                        closeButton.text = getString(R.string.iclick_one_key_sync_back)
                    }

                    // 出错
                    11 -> {
                        // Error state: obj holds the message text; the close button is relabelled
                        // with the retry text.
                        progressBar.visibility = View.GONE
                        statusText.visibility = View.GONE
                        logScroll!!.visibility = View.GONE
                        statusText2!!.text = msg.obj.toString()

                        closeButton.visibility = View.VISIBLE
                        closeButton.text = getString(R.string.iclick_one_key_sync_retry_faile)
                        primaryButton.visibility = View.VISIBLE
                    }

                    // 没有需要同步的数据
                    20 -> {
                        // Nothing to sync: the primary button is hidden and the close button reads
                        // as exit.
                        progressBar.visibility = View.GONE
                        statusText.visibility = View.GONE
                        logScroll?.visibility = View.GONE
                        statusText2!!.visibility = View.VISIBLE
                        statusText2!!.setText(R.string.iclick_one_key_sync_no_data_error_message)
                        primaryButton.visibility = View.GONE
                        closeButton.visibility = View.VISIBLE
                        closeButton.text = getString(R.string.iclick_one_key_sync_exit)
                    }

                    // 开始同步一项
                    3 -> {
                        // Resets progress for the new item and records it as currentItem, so the
                        // matching message 5 knows which item the result belongs to.
                        progressBar.progress = 0
                        currentItem = msg.obj
                        if (currentItem is SceneRecord) {
                            val item = currentItem as SceneRecord
                            // A scene without a label falls back to the default label name, so the
                            // text reads "default--sceneName".
                            if (TextUtils.isEmpty(item.label)) {
                                statusText2!!.text = getString(
                                    R.string.iclick_one_key_sync_start_one_item_message,
                                    getString(R.string.scene_default_label_name) + "--" + item.sceneName
                                )
                            } else {
                                statusText2!!.text =
                                    getString(R.string.iclick_one_key_sync_start_one_item_message, item.label + "--" + item.sceneName)
                            }
                        } else if (currentItem is RalviMex) {
                            val item = currentItem as RalviMex
                            statusText2!!.text = getString(R.string.iclick_one_key_sync_start_ifthen_message, item.ruleName)
                        }
                        DebugLog.debugPrint(
                            "PelriRoOneKeySyncFragment",
                            "handleMessage WHAT_STEP_SYNC_ITEM_START " + statusText2!!.text
                        )

                        // Shows position over total, such as "3/7", from arg1 and arg2 of the
                        // worker's message.
                        statusText.text = "" + msg.arg1 + "/" + msg.arg2
                    }

                    // 同步进度
                    4 -> {
                        DebugLog.debugPrint(
                            "PelriRoOneKeySyncFragment",
                            "handleMessage WHAT_STEP_SYNC_ITEM_PROGRESS progress " + msg.arg1
                        )
                        // The bar's max is set to 100 in onViewCreated, so arg1 here is drawn
                        // against that scale.
                        progressBar.progress = msg.arg1
                    }

                    // 一项同步完成, arg1 为 1 表示成功
                    5 -> {
                        // Builds an ok or error log line for currentItem, chosen by arg1 == 1; for
                        // errors, obj supplies the reason text.
                        var debugLog = ""
                        if (currentItem is SceneRecord) {
                            val item = currentItem as SceneRecord
                            if (TextUtils.isEmpty(item.label)) {
                                if (msg.arg1 == 1) {
                                    debugLog = getString(R.string.iclick_one_key_sync_finish_one_item_ok_message, item.sceneName)
                                } else {
                                    debugLog = getString(
                                        R.string.iclick_one_key_sync_finish_one_item_error_message,
                                        item.sceneName,
                                        msg.obj.toString()
                                    )
                                }
                            } else {
                                if (msg.arg1 == 1) {
                                    debugLog = getString(
                                        R.string.iclick_one_key_sync_finish_one_item_ok_message,
                                        item.label + "--" + item.sceneName
                                    )
                                } else {
                                    debugLog = getString(
                                        R.string.iclick_one_key_sync_finish_one_item_error_message,
                                        item.label + "--" + item.sceneName,
                                        msg.obj.toString()
                                    )
                                }
                            }
                        } else if (currentItem is RalviMex) {
                            val item = currentItem as RalviMex
                            if (msg.arg1 == 1) {
                                debugLog = getString(R.string.iclick_one_key_sync_finish_ifthen_item_ok_message, item.ruleName)
                            } else {
                                debugLog = getString(
                                    R.string.iclick_one_key_sync_finish_ifthen_item_error_message,
                                    item.ruleName,
                                    msg.obj.toString()
                                )
                            }
                        }
                        DebugLog.debugPrint(
                            "iCLICKSyncDataToRemoteFragment",
                            "handleMessage WHAT_STEP_SYNC_ITEM_FINISH $debugLog"
                        )
                        val logMessage = StringBuilder(debugLog).append("\n\n")
                        // Inserting at position 0 puts the newest result at the top of the log.
                        logBuilder.insert(0, logMessage)
                        logText!!.text = logBuilder.toString()
                        // Any arg1 other than 1 counts as a failure and queues the item for the
                        // next retry run.
                        if (msg.arg1 != 1) {
                            DebugLog.debugPrint(
                                "PelriRoOneKeySyncFragment",
                                "handleMessage WHAT_STEP_SYNC_ITEM_FINISH add FailSyncObject"
                            )
                            failedItems.add(currentItem!!)
                        }
                        // Clears the slot before waking the worker, so the next item's message 3
                        // can fill it.
                        currentItem = null
                        //本次任务已经执行完, 可以立刻触发下一个任务的执行
                        synchronized(syncLock) {
                            try {
                                syncLock.notifyAll()
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                        }
                    }

                    // 全部同步完成
                    10 -> {
                        // Final summary: with failures it shows the primary button and the retry
                        // label, plus scene, rule or combined failure counts; otherwise it reports
                        // the number of RalviMex items sent.
                        progressBar.visibility = View.GONE
                        statusText.visibility = View.GONE
                        closeButton.visibility = View.VISIBLE
                        primaryButton.visibility = View.GONE
                        if (failedItems.size > 0) {
                            primaryButton.visibility = View.VISIBLE
                            closeButton.text = getString(R.string.iclick_one_key_sync_retry_faile)
                            var sceneSyncFailCount = 0
                            var ifthenSyncFailCount = 0
                            for (failedItem in failedItems) {
                                if (failedItem is SceneRecord) {
                                    sceneSyncFailCount++
                                } else if (failedItem is RalviMex) {
                                    ifthenSyncFailCount++
                                }
                            }
                            // Example: 1 failed scene and 2 failed rules select the combined
                            // message with both counts; 0 scenes and 2 rules select the rules-only
                            // variant.
                            if (sceneSyncFailCount > 0 && ifthenSyncFailCount > 0) {
                                statusText2?.text =
                                    getString(R.string.iclick_one_key_sync_finish_error_scene_message, sceneSyncFailCount, ifthenSyncFailCount)
                            } else if (sceneSyncFailCount > 0) {
                                statusText2?.text =
                                    getString(R.string.iclick_one_key_sync_finish_error_scene_message1, sceneSyncFailCount)
                            } else if (ifthenSyncFailCount > 0) {
                                statusText2?.text =
                                    getString(R.string.iclick_one_key_sync_finish_error_scene_message2, ifthenSyncFailCount)
                            }
                        } else {
                            var ifThenCount = 0
                            for (item in pendingItems) {
                                if (item is SceneRecord) {
                                } else if (item is RalviMex) {
                                    ifThenCount++
                                }
                            }
                            statusText2?.text =
                                getString(R.string.iclick_one_key_sync_finish_ok_ifthen_message, ifThenCount)
                        }
                    }
                }
                // Called after every message the switch handles, but never for messages dropped
                // because of a cancel.
                onSyncMessage(msg)
            }
        }
    }

    companion object {}

    /**
     * Inflates the one-key sync layout; the views it needs are looked up in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_iclick_hub_one_key_sync, container, false)
    }

    /**
     * If onBleServiceConnected swapped in a different remote, this closes that connection when it
     * is ready and makes targetDevice the current remote again.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (targetDevice != currentRemote) {
            if (isRemoteReady) {
                closeConnectedDevice(true)
            }
            //重置currentRemote
            ICLickRemoteHelper.setCurrentRemote(targetDevice)
        }
    }

    /**
     * Runs after the superclass setup; the progress bar starts determinate with a 0..100 range,
     * which message 0 later switches to indeterminate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.progress_bar)
        progressBar.isIndeterminate = false
        progressBar.max = 100
        statusText2 = view.findViewById(R.id.text_status2)
        logScroll = view.findViewById(R.id.log_scroll)
        logText = view.findViewById(R.id.text_log)
    }
}
