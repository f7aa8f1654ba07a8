/*
 * Shows the if-then automation rules of one device as an expandable list, backed by a local
 * database cursor that is filled from the cache at once and then refreshed from the gateway
 * server. Every row control goes through one click handler that expands, collapses, edits, deletes
 * or re-adds a rule. Toggling a rule's switch or deleting it builds a device command through the
 * abstract factory methods and sends it through a command executor set from outside. Results
 * return through onCommandResult or onCommandResultFallback, which read the shared pendingItem to
 * find the row, then may call the server and re-query the cursor. EventBus events keep the list in
 * step with rule changes made elsewhere.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment

import android.content.DialogInterface
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import account.AccountManager
import app.common.toast.SmartLinkApplication
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.RalviMexIfThenListItem
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragment
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment
import com.melritor.app.kit.widget.CursorRecyclerAdapter
import com.melritor.app.kit.widget.QADKRecyclerView
import listener.ControllerCommandListener
import common.ErrorFormatter
import app.address.AddressInfo
import app.address.DeviceBase
import app.heatpump.DeviceState
import app.heatpump.NamedDevice
import dialog.DialogHelper
import event.DeviceChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.command.GatewayRequestHelper
import app.device.command.RalviMex
import app.device.command.CommandList
import app.device.command.DeviceControllerObject
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import app.ralvimex.view.RalviMexIfThenItem
import app.util.ApiResponse
import app.util.DebugLog
import app.util.DensityUtil
import app.util.PreferenceHelper
import app.util.RequestHelper

/**
 * 自动规则（如果…那么…）列表的抽象 Fragment
 */
abstract class AbstractIfThenListFragment : AbstractSimpleRecyclerViewRefreshFragment() {

    /**
     * Created in onCreate and swapped to null in onDestroy, so the many adapter!! uses assume the
     * fragment is between those two calls; every reload replaces its cursor with a fresh
     * RalviMex.queryRule result.
     */
    protected var adapter: CursorRecyclerAdapter? = null
        private set

    /**
     * The one row whose enable or delete command is in flight; set before the command is sent and
     * read back in the result callbacks, so a second action started before the first result
     * arrives overwrites it.
     */
    private var pendingItem: RalviMexIfThenListItem? = null
    /**
     * Built in onCreate; shown only when executeCommand reports the command was sent, and its
     * shown flag is cleared when a result or server reply comes back.
     */
    private var progressDialog: QADKProgressDialogFragment? = null
    /**
     * Parsed from the fragment arguments in onCreate; its mac selects which device's rules are
     * queried, loaded and matched against list-change events.
     */
    var deviceController: DeviceControllerObject? = null
        private set
    /**
     * Supplied from outside through setCommandExecutor; while it is null no command can be sent.
     */
    private var commandExecutor: ControllerCommandListener? = null
    /**
     * Holds expanded rows by rule recordId; only true is ever stored and removal means collapsed,
     * so bindData can restore the state when views are recycled.
     */
    private val expandedStates = HashMap<Long, Boolean>(100)
    // 首次加载标记的偏好键，每个实例按设备区分
    private var logTag = "SuperiCLICKIfThenListFragment"

    /**
     * Forwards a row switch toggle to onRuleEnableChanged, which turns it into an enable command.
     */
    private val enableCallback: RalviMexIfThenListItem.CheckedChangeListener =
        object : RalviMexIfThenListItem.CheckedChangeListener {
            override fun onCheckedChanged(item: RalviMexIfThenListItem, checked: Boolean) {
                onRuleEnableChanged(item, checked)
            }
        }

    /**
     * One listener shared by all clickable parts of every row; each view's tag holds its row so
     * handleClick can find the rule.
     */
    private val clickListener = View.OnClickListener { view -> handleClick(view) }

    /**
     * May return null, in which case the caller sends nothing.
     */
    abstract fun createEnableCommand(rule: RalviMex, enable: Boolean): CommandList.Command?
    abstract fun createDeleteCommand(rule: RalviMex): CommandList.Command?
    abstract fun addRule(rule: RalviMex)
    /**
     * Receives a copy of the fragment arguments with the title and a rule JSON string under
     * "RalviMexObject:extra_json_query".
     */
    abstract fun openRuleEditor(args: Bundle)

    /**
     * Dispatches on the clicked view id; the tag is always the row item set in bindData. Delete,
     * edit and re-add first require a logged-in account and show an error message otherwise.
     */
    private fun handleClick(view: View) {
        when (view.id) {
            R.id.rule_delete_icon -> {
                AccountManager.getInstance().let {
                    if (!it.checkLogin(null)) {
                        DialogHelper.showMessage(
                            activity,
                            getString(R.string.error_need_login)
                        )
                        return
                    }
                }

                // 确认后删除规则
                pendingItem = view.tag as RalviMexIfThenListItem
                // pendingItem is stored before the dialog opens, so the confirm callback reads
                // whichever row was tagged last; the command is built only on confirm.
                DialogHelper.showConfirm(activity,
                    getString(R.string.action_delete),
                    object : DialogHelper.DialogCallback() {
                        override fun onConfirm(dialog: DialogInterface) {
                            super.onConfirm(dialog)
                            // The command id set below is what onCommandResult and
                            // onCommandResultFallback use to route this reply to the delete
                            // branch.
                            val item = pendingItem!!
                            val rule = item.ralviMex
                            createDeleteCommand(rule)?.apply {
                                commandId = R.id.command_auto_rule_delete
                                iconResId = R.id.data_connector_delete_48
                                isSetCommand = true
                                updateFrom(deviceController)
                                // The progress dialog appears only if the executor accepted the
                                // command; otherwise nothing is shown and pendingItem stays set.
                                if (executeCommand(this)) {
                                    progressDialog?.show(childFragmentManager, "SuperiCLICKIfThenListFragment")
                                }
                            }
                        }
                    })
            }

            R.id.collapse_icon -> {
                // 收起展开状态
                val item = view.tag as RalviMexIfThenItem
                // Removing the key, rather than storing false, is what bindData reads as
                // collapsed.
                expandedStates.remove(item.ralviMex.recordId)
                item.hide()
            }

            R.id.expand_icon -> {
                // 展开详情
                val item = view.tag as RalviMexIfThenItem
                expandedStates[item.ralviMex.recordId] = true
                item.show()
            }

            R.id.rule_detail_view -> {
                // 编辑规则
                AccountManager.getInstance().let {
                    if (!it.checkLogin(null)) {
                        DialogHelper.showMessage(
                            activity,
                            getString(R.string.error_need_login)
                        )
                        return
                    }
                }
                // Copies the fragment arguments so the editor also gets EXTRA_GATEWAY_JSON, then
                // adds the full JSON of the tapped rule for editing.
                val args = Bundle(arguments)
                args.putString(
                    "Intents:extra_title",
                    getString(R.string.page_title_auto_rule_edit)
                )
                val item = view.tag as RalviMexIfThenItem
                args.putString("RalviMexObject:extra_json_query", item.ralviMex.json)
                openRuleEditor(args)
            }

            R.id.check_sync_icon -> {
                // 添加规则
                AccountManager.getInstance().let {
                    if (!it.checkLogin(null)) {
                        DialogHelper.showMessage(
                            activity,
                            getString(R.string.error_need_login)
                        )
                        return
                    }
                }
                // Hands the tapped rule to the subclass to add again.
                val rule = (view.tag as RalviMexIfThenItem).ralviMex
                addRule(rule)
            }

            R.id.rule_row_view -> {
                // 点击切换展开和收缩状态
                val item = view.tag as RalviMexIfThenItem
                // A missing entry counts as collapsed, so the first tap on a row expands it.
                val expand = expandedStates[item.ralviMex.recordId]
                if (expand != null && expand) {
                    // 原来是展开的
                    expandedStates.remove(item.ralviMex.recordId)
                    item.hide()
                } else {
                    expandedStates[item.ralviMex.recordId] = true
                    item.show()
                }
            }
        }
    }

    /**
     * Deletes the rule on the server, then in onResult removes the local row by recordId, posts an
     * auto_rule_delete event and re-queries the cursor; onComplete then shows the result. A
     * JSONException while building the request is only printed, so no request is sent.
     */
    private fun deleteRule(rule: RalviMex) {
        try {
            val account = AccountManager.getInstance().getAccount()

            val request = JSONObject()
            request.put("method", "xygj.auto.rule.delete")
            val params = JSONObject()
            request.put("para", params)
            params.put("uid", account.uid)
            params.put("pwd", account.pwd)
            params.put("record_id", rule.recordId)

            // The first argument is false here and true in loadInBackground's synchronous call;
            // its meaning is set by GatewayRequestHelper.
            GatewayRequestHelper.requestAsync(false,
                request,
                object : RequestHelper.RequestCallback {
                    override fun onResult(serviceResultObject: ApiResponse) {
                        if (serviceResultObject.isSuccess) {
                            try {
                                // Local rows are addressed by account uid, a type name and the
                                // recordId as a string.
                                val deleted = DeviceBase.delete(
                                    context!!.getContentResolver(), account.uid,
                                    "com.jalrolor.app.smartlink.model.RalviMexObject",
                                    rule.recordId.toString()
                                )

                                DebugLog.debugPrint("SuperiCLICKIfThenListFragment", "deleteRule " + rule.ruleName + ", deleted " + deleted)
                                // This fragment is itself subscribed, so onRalviMexEvent also
                                // re-queries the list for this event; other subscribers learn of
                                // the delete the same way.
                                val ralviMexEvent = DeviceChangeEvent()
                                ralviMexEvent.data = rule;
                                ralviMexEvent.eventId = R.id.auto_rule_delete;
                                EventBus.getDefault().post(ralviMexEvent)
                                val rules = RalviMex.queryRule(
                                    requireContext().contentResolver,
                                    account.uid, HomeManagerFragment.getCurrentHomeId(),
                                    deviceController!!.mac
                                )
                                // onComplete casts result to Cursor. If the local work above throws,
                                // code is set to -1 so onComplete takes the error branch.
                                serviceResultObject.result = rules
                            } catch (e: Exception) {
                                serviceResultObject.code = -1
                                serviceResultObject.message =
                                    SmartLinkApplication.current().formatException(e)
                                e.printStackTrace()
                            }
                        }
                    }

                    // Runs after onResult has filled result with a Cursor or turned the response
                    // into an error.
                    override fun onComplete(serviceResultObject: ApiResponse) {
                        progressDialog!!.clearShownFlag()
                        if (serviceResultObject.isSuccess) {
                            // The toast shows the server's message on success.
                            SmartLinkApplication.current().showToast(serviceResultObject.message)
                            adapter!!.swapCursor(serviceResultObject.result as Cursor)
                            updateEmptyView()
                        } else {
                            DialogHelper.showMessage(
                                activity,
                                serviceResultObject.message
                            )
                        }
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Handles a command reply that carries a NamedDevice. For enable commands isBroadcast holds
     * the state the user asked for, so this branch puts the switch and the model back to the
     * opposite value. Example: switching a rule on sends isBroadcast = true, and here
     * setChecked(false) and enable = 0 follow. Each branch it takes clears or keeps pendingItem as
     * needed.
     */
    open fun onCommandResult(
        commandObject: CommandList.Command,
        newDataController: NamedDevice
    ) {
        val commandid = commandObject.commandId
        if (commandid == R.id.command_auto_rule_enable) {
            progressDialog!!.clearShownFlag()
            val item = pendingItem!!
            // Reverts the visible switch first, before any dialog opens.
            item.setChecked(!commandObject.isBroadcast)
            item.ralviMex.enable = if (commandObject.isBroadcast) 0 else 1
            val rule = pendingItem!!.ralviMex
            // 65538 表示规则不存在 (OP_ERROR_not_exist)
            if (newDataController.getChannelNumber() == 65538) {
                // 如果云端已经删除了，我们准备添加一个
                DebugLog.debugPrint(
                    "SuperiCLICKIfThenListFragment",
                    "onCommandExecuteFail command_auto_rule_enable OP_ERROR_not_exist"
                )
                // When the rule was being switched on, the user is asked whether to add the rule
                // again through addRule; pendingItem stays set in that case.
                if (commandObject.isBroadcast) {
                    DialogHelper.showConfirm(
                        context,
                        getString(R.string.hint_rule_not_sync_tip),
                        object : DialogHelper.DialogCallback() {
                            override fun onConfirm(dialog: DialogInterface) {
                                super.onConfirm(dialog)
                                addRule(rule)
                            }
                        })
                } else {
                    DialogHelper.showMessage(
                        context,
                        getString(R.string.command_auto_rule_delete_fail_not_exist)
                    )
                    // Here isBroadcast is false, so enable becomes 0 again and that value is sent
                    // to the server by syncEnableStatus before the row is released.
                    pendingItem!!.ralviMex.enable = if (commandObject.isBroadcast) 1 else 0
                    syncEnableStatus(pendingItem)
                    pendingItem = null
                }
                // Returning skips the generic set-command message at the end.
                return
            } else {
                pendingItem = null
            }
        } else if (commandid == R.id.command_auto_rule_delete) {
            progressDialog!!.clearShownFlag()
            // For a delete reply with this channel number the rule is removed on the server and
            // locally through deleteRule instead of showing the reply text.
            if (newDataController.getChannelNumber() == 65538) {
                DebugLog.debugPrint(
                    "SuperiCLICKIfThenListFragment",
                    "onCommandExecuteFail command_auto_rule_delete OP_ERROR_not_exist"
                )
                // 如果云端已经删除了，我们也删除本地的一个
                deleteRule(pendingItem!!.ralviMex)
                pendingItem = null
                return
            }
        }
        // Any other set command shows the device's display value as a message, and this also runs
        // for enable replies that fell through above.
        if (commandObject.isSetCommand) {
            DialogHelper.showMessage(
                context,
                newDataController.getDisplayValue()
            )
        }
    }

    /**
     * Builds an enable command from the row's rule and the new checked state and sends it.
     * isBroadcast carries the requested state so the result callbacks know which way the user
     * switched.
     */
    private fun onRuleEnableChanged(item: RalviMexIfThenListItem, checked: Boolean) {
        val rule = item.ralviMex
        DebugLog.debugPrint("SuperiCLICKIfThenListFragment", rule.ruleName + " enable " + checked)
        createEnableCommand(rule, checked)?.apply {
            iconResId = R.id.data_connector_delete_48
            commandId = R.id.command_auto_rule_enable
            isBroadcast = checked //作为正在设置状态
            isSetCommand = true
            updateFrom(deviceController)
            // pendingItem is set before sending so a result callback cannot arrive without it.
            pendingItem = item
            if (executeCommand(this)) {
                progressDialog?.show(childFragmentManager, "SuperiCLICKIfThenListFragment")
            } else {
                // If the executor did not accept the command, the switch goes back and the row is
                // released; when the factory returns null none of this runs and the switch keeps
                // its new position.
                item.setChecked(!checked)
                pendingItem = null
            }
        }
    }

    /**
     * Sends the row's current enable value for its recordId to the server, stores the rule the
     * server returns in the local database and re-queries the list. The item must not be null,
     * because item!! is read while building the parameters.
     */
    private fun syncEnableStatus(item: RalviMexIfThenItem?) {
        try {
            val account = AccountManager.getInstance().getAccount()

            val params = JSONObject()
            params.put("uid", account.uid)
            params.put("pwd", account.pwd)
            params.put("record_id", item!!.ralviMex.recordId)
            params.put("enable", item.ralviMex.enable)

            GatewayRequestHelper.requestAsync(false,
                GatewayRequestHelper.buildRequestChecked("xygj.auto.rule.enable", params, false),
                object : RequestHelper.RequestCallback {

                    // As in deleteRule, onResult runs first and leaves either a Cursor in result
                    // or an error code and message.
                    override fun onComplete(serviceResultObject: ApiResponse) {
                        progressDialog!!.clearShownFlag()
                        if (serviceResultObject.isSuccess) {
                            adapter!!.swapCursor(serviceResultObject.result as Cursor)
                            updateEmptyView()
                        } else {
                            DialogHelper.showMessage(
                                context,
                                serviceResultObject.message
                            )
                        }
                    }

                    override fun onResult(serviceResultObject: ApiResponse) {
                        if (serviceResultObject.isSuccess) {
                            try {
                                // The server's JSON reply is parsed as a RalviMex, stamped with
                                // the account uid and inserted, so the local row takes the
                                // server's state.
                                val nwer = DeviceBase.fromJson(
                                    RalviMex::class.java,
                                    serviceResultObject.json
                                )
                                nwer.uid = (account.uid)
                                val rc = nwer.insert(
                                    requireContext().contentResolver, null
                                )
                                DebugLog.debugPrint(
                                    "SuperiCLICKIfThenListFragment",
                                    "updateRalviMexEnableStatus save $rc"
                                )
                                val rules = RalviMex.queryRule(
                                    requireContext().contentResolver,
                                    account.uid, HomeManagerFragment.getCurrentHomeId(),
                                    deviceController!!.mac
                                )
                                serviceResultObject.result = rules
                            } catch (e: Exception) {
                                // Setting code to -1 makes isSuccess false, so onComplete shows
                                // the message instead of casting result to Cursor.
                                serviceResultObject.code = -1
                                serviceResultObject.message =
                                    SmartLinkApplication.current().formatException(e)
                                e.printStackTrace()
                            }
                        }
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the other reply path, with a nullable DeviceState. Here the enable value becomes the
     * requested state (isBroadcast true gives 1), it is synced to the server and a success hint
     * names the new state. A delete request runs deleteRule. pendingItem is cleared on both paths.
     */
    open fun onCommandResultFallback(
        commandObject: CommandList.Command,
        newDataController: DeviceState?
    ) {
        val commandid = commandObject.commandId
        if (commandid == R.id.command_auto_rule_enable) {
            val item = pendingItem!!
            item.ralviMex.enable = if (commandObject.isBroadcast) 1 else 0
            // syncEnableStatus receives pendingItem before it is cleared two lines on; the hint
            // reads enable again, which was just set above.
            syncEnableStatus(pendingItem)
            DialogHelper.showMessage(
                context,
                getString(if (pendingItem!!.ralviMex.enable == 1) R.string.hint_rule_enable_success else R.string.hint_rule_disable_success)
            )
            pendingItem = null
            // The enable branch returns early, so only other set commands reach the no-response
            // toast below.
            return
        }
        if (commandid == R.id.command_auto_rule_delete) {
            deleteRule(pendingItem!!.ralviMex)
            pendingItem = null
        }
        // Delete commands reach this too, since they are marked as set commands.
        if (commandObject.isSetCommand) {
            SmartLinkApplication.current()
                .showToast(R.string.message_device_no_response)
        }
    }

    /**
     * Returns false when no executor is set, which callers treat the same as a send that failed.
     */
    fun executeCommand(command: CommandList.Command): Boolean {
        if (commandExecutor != null) {
            return commandExecutor!!.sendCommand(command)
        }
        return false
    }

    fun setCommandExecutor(executor: ControllerCommandListener?) {
        commandExecutor = executor
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_auto_rule_list_container
    }

    override fun onResume() {
        super.onResume()
        // Nothing is loaded while AddressInfo.current is null.
        if (AddressInfo.current == null) {
            return
        }
        // Reloads from the server when the list is empty, or while the first-load flag for logTag
        // is still true. loadInBackground clears that flag only after a successful load.
        if (adapter!!.itemCount == 0 || PreferenceHelper.getInstance().getFirstLaunchBoolean(logTag, true)) {
            refresh() //刷新数据
        }
    }

    /**
     * Receives the ApiResponse returned by loadInBackground; other data types are ignored.
     */
    override fun onLoadResult(data: Any?) {
        if (data is ApiResponse) {
            val serviceResultObject = data as ApiResponse
            if (serviceResultObject.isSuccess) {
                // Expanded states are cleared on each successful load, so every row starts
                // collapsed and the slide-in layout animation runs again.
                expandedStates.clear()
                recyclerView.scheduleLayoutAnimation()
                adapter!!.swapCursor(serviceResultObject.result as Cursor)
                updateEmptyView()
            } else {
                DialogHelper.showMessage(activity, serviceResultObject.message)
            }
        }
    }

    /**
     * Fetches this device's rules from the server, replaces the local copies and returns an
     * ApiResponse whose result is a fresh cursor. Old rows for the uid and mac are deleted before
     * the new list is saved, so rules removed on the server leave the cache too. Only
     * JSONException is caught here, and it turns into code -1 with a formatted message.
     */
    override fun loadInBackground(): Any? {
        var serviceResultObject = ApiResponse()
        try {
            // 查询当前组件的所有情景联动设置，保存在本地数据库，并更新UI
            val account = AccountManager.getInstance().getAccount()
            val params = JSONObject()
            params.put("uid", account.uid)
            params.put("pwd", account.pwd)
            params.put("home_id", HomeManagerFragment.getCurrentHomeId())
            params.put("device_mac", deviceController!!.mac)

            serviceResultObject = GatewayRequestHelper.requestSync(
                true,
                GatewayRequestHelper.buildRequestChecked("xygj.auto.rule.query", params, false)
            )
            if (serviceResultObject.isSuccess) {
                // Deleting by uid and mac, not by home, clears this device's rules before saving
                // the fresh list.
                val deleted = RalviMex.deleteRule(requireContext().contentResolver, account.uid, deviceController!!.mac)
                DebugLog.debugPrint(
                    "SuperiCLICKIfThenListFragment",
                    "loadAutoRules deleted $deleted old records, which device_mac is ${deviceController!!.mac}"
                )
                val rules = DeviceBase.parseList(RalviMex::class.java, serviceResultObject.dataArray)
                // Server records do not carry the local uid, so each parsed rule is stamped before
                // saving.
                for (nwer in rules) {
                    nwer.uid = account.uid
                }
                DebugLog.debugPrint(
                    "SuperiCLICKIfThenListFragment",
                    "loadAutoRules saveList " + DeviceBase.saveList(
                        rules,
                        requireContext().contentResolver,
                        null
                    )
                )

                val autoRules = RalviMex.queryRule(
                    requireContext().contentResolver,
                    account.uid, HomeManagerFragment.getCurrentHomeId(),
                    deviceController!!.mac
                )
                serviceResultObject.result = autoRules
                // Cleared only after a successful load, so onResume keeps reloading until one
                // succeeds.
                PreferenceHelper.getInstance().putFirstLaunchBoolean(logTag, false)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            serviceResultObject.code = -1
            serviceResultObject.message = ErrorFormatter.getInstance().format(e)
        }
        return serviceResultObject
    }

    /**
     * The second parameter is the list view itself despite its name; when it is null no animation,
     * divider, layout manager or adapter is set.
     */
    override fun setupRecyclerView(view: View, context: QADKRecyclerView?) {
        val controller = AnimationUtils.loadLayoutAnimation(
            this.activity,
            R.anim.qadk_layout_anim_list_slide_from_right
        )
        if (context != null) {
            context.layoutAnimation = controller
            // The divider is a transparent 10dp gap, so rows appear as separate cards.
            context.addItemDecoration(
                QADKRecyclerView.DividerItemDecoration(
                    context.context,
                    RecyclerView.VERTICAL, DensityUtil.dpToPx(context.context, 10f),
                    context.context.resources.getColor(android.R.color.transparent)
                )
            )
            val layoutManager = LinearLayoutManager(context.context)
            layoutManager.orientation = RecyclerView.VERTICAL
            context.layoutManager = layoutManager
            // Uses the adapter created in onCreate, so onCreate must have run before this.
            context.adapter = adapter
        }
    }

    /**
     * Shows the empty view only when the adapter has no rows; emptyView may be null, in which case
     * nothing changes.
     */
    open fun updateEmptyView() {
        val view = emptyView
        view?.visibility = if (adapter!!.itemCount > 0) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Runs on the main thread. For rule change, add or delete events carrying a RalviMex, the list
     * is re-queried; for a device-wide list change the event must name this fragment's mac.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onRalviMexEvent(refreshEventResult: DeviceChangeEvent) {
        when (refreshEventResult.eventId) {
            R.id.auto_rule_change, R.id.auto_rule_add, R.id.auto_rule_delete -> {
                val rule = refreshEventResult.data
                if (rule is RalviMex) {
                    DebugLog.debugPrint(
                        "SuperiCLICKIfThenListFragment",
                        "onRalviMexEvent auto_rule_change auto_rule_add auto_rule_delete " + rule.ruleName
                    )
                    val account = AccountManager.getInstance().getAccount()
                    val cursor = RalviMex.queryRule(
                        requireContext().contentResolver,
                        account.uid, HomeManagerFragment.getCurrentHomeId(),
                        deviceController!!.mac
                    )
                    adapter!!.swapCursor(cursor)
                    updateEmptyView()

                    // A rule that was added or changed but has hasBind of 0 prompts the user to
                    // add it through addRule; deletions never prompt.
                    if ((refreshEventResult.eventId == R.id.auto_rule_add
                                || refreshEventResult.eventId == R.id.auto_rule_change)
                        && rule.hasBind == 0
                    ) {
                        DialogHelper.showConfirm(
                            context,
                            getString(R.string.hint_rule_not_sync_tip),
                            object : DialogHelper.DialogCallback() {
                                override fun onConfirm(dialog: DialogInterface) {
                                    super.onConfirm(dialog)
                                    addRule(rule)
                                }
                            })
                    }
                }
            }
            R.id.auto_rule_list_change -> {
                val data = refreshEventResult.data
                if (data is DeviceControllerObject) {
                    // Events for other devices are ignored, as several of these fragments may be
                    // registered at once.
                    if (deviceController!!.mac != data.mac) {
                        return
                    }
                    DebugLog.debugPrint(
                        "SuperiCLICKIfThenListFragment",
                        "onRalviMexEvent auto_rule_list_change " + data.mac
                    )
                    val account = AccountManager.getInstance().getAccount()
                    val cursor = RalviMex.queryRule(
                        requireContext().contentResolver,
                        account.uid, HomeManagerFragment.getCurrentHomeId(),
                        deviceController!!.mac
                    )
                    adapter!!.swapCursor(cursor)
                    updateEmptyView()
                }
            }
        }
    }

    /**
     * Order matters here: the device must be parsed from EXTRA_GATEWAY_JSON before logTag is built
     * from its mac, and the adapter must exist before the cached cursor is swapped in and before
     * setupRecyclerView attaches it. requireArguments throws when the fragment has no arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole lifetime, even while its view is gone.
        EventBus.getDefault().register(this)
        deviceController = DeviceControllerObject()
        // 获取页面参数
        deviceController!!.loadFromJson(requireArguments().getString("EXTRA_GATEWAY_JSON"))
        // Each instance keeps its own first-load key, based on the device of this fragment.
        logTag = "SuperiCLICKIfThenListFragment" + '_' + deviceController!!.mac
        progressDialog = QADKProgressDialogFragment()
        // The three button texts are set empty, so the progress dialog has no text on its buttons.
        progressDialog!!.setCancelable(true)
        progressDialog!!.setMessage2(getString(R.string.dialog_message_connecting_router))
        progressDialog!!.setButtonTexts("", "", "")

        val inflater = LayoutInflater.from(context)
        // Each row view inflated from the layout is itself a RalviMexIfThenListItem, which
        // bindData casts it to.
        adapter = object : CursorRecyclerAdapter() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): QADKRecyclerView.BaseViewHolder<*> {
                val view =
                    inflater.inflate(R.layout.android_wear_group_list_row, parent, false)
                return object : QADKRecyclerView.BaseViewHolder<Any>(view) {
                    // The data passed in is the cursor moved to this row; it is turned into a
                    // RalviMex, and the switch callback, expanded state, tags and click listeners
                    // are set again on every bind because views are reused.
                    override fun bindData(data: Any?) {
                        super.bindData(data)
                        val item: RalviMexIfThenListItem =
                            itemView as RalviMexIfThenListItem
                        item.setEnableCallback(enableCallback)

                        val rule = DeviceBase.fromCursor(
                            data as Cursor,
                            RalviMex::class.java
                        )
                        item.setRalviMexObject(rule)
                        // Restores the expanded state kept by recordId, so a recycled view never
                        // shows another row's state.
                        val expand = expandedStates[rule.recordId]
                        if (expand != null && expand) {
                            item.show()
                        } else {
                            item.hide()
                        }
                        item.rowView.tag = item
                        item.rowView.setOnClickListener(this@AbstractIfThenListFragment.clickListener)

                        item.collapsedIcon.tag = item
                        item.collapsedIcon.setOnClickListener(this@AbstractIfThenListFragment.clickListener)

                        item.expandedIcon.tag = item
                        item.expandedIcon.setOnClickListener(this@AbstractIfThenListFragment.clickListener)

                        item.nameText.tag = item
                        item.nameText.setOnClickListener(this@AbstractIfThenListFragment.clickListener)

                        item.statusIcon.tag = item
                        item.statusIcon.setOnClickListener(this@AbstractIfThenListFragment.clickListener)

                        item.checkboxArea.tag = item
                        item.checkboxArea.setOnClickListener(this@AbstractIfThenListFragment.clickListener)

                        val accountManager = AccountManager.getInstance()

                        // Without a login the status icon and switch are hidden, while the row can
                        // still be expanded and collapsed.
                        if (!accountManager.checkLogin(null)) {
                            item.statusIcon.visibility = View.INVISIBLE
                            item.switchView.visibility = View.GONE
                        } else {
                            item.statusIcon.visibility = View.VISIBLE
                            item.switchView.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
        val account = AccountManager.getInstance().getAccount()
        // Reads by account uid, the current home id and the device mac, the same filter every
        // later re-query uses.
        val autoRules = RalviMex.queryRule(
            requireContext().contentResolver,
            account.uid, HomeManagerFragment.getCurrentHomeId(),
            deviceController!!.mac
        )
        // The local cache is shown at once. onResume decides later whether to reload from
        // the server.
        adapter!!.swapCursor(autoRules)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val am = AccountManager.getInstance()
        // The add action appears only for admin sessions; its item id is a string resource id,
        // which onOptionsItemSelected matches.
        if (app.util.SessionManager.getInstance().isAdmin) {
            val add = menu.add(
                0,
                R.string.page_title_auto_rule_add,
                1,
                R.string.page_title_auto_rule_add
            )
            add.setIcon(R.drawable.abs__ic_cab_done_holo_dark)
            add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates the same layout that getLayoutId reports.
        return inflater.inflate(
            R.layout.fragment_auto_rule_list_container,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Swapping in null lets the adapter drop the last cursor before the fragment goes away.
        adapter?.swapCursor(null)
        EventBus.getDefault().unregister(this)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Opens the editor for a new rule; instead of a full rule JSON it passes only the device
        // mac and home id under the same extra key that editing uses.
        if (menuItem.itemId == R.string.page_title_auto_rule_add) {

            AccountManager.getInstance().let {
                if (!it.checkLogin(null)) {
                    DialogHelper.showMessage(
                        activity,
                        getString(R.string.error_need_login)
                    )
                    return true
                }
            }

            val args = Bundle(arguments)
            args.putString("Intents:extra_title", getString(R.string.page_title_auto_rule_edit))
            val jsonObj = JSONObject()
            try {
                jsonObj.put("device_mac", deviceController!!.mac)
                jsonObj.put("home_id", HomeManagerFragment.getCurrentHomeId())
                // If building the JSON fails, the error is printed and the editor still opens
                // without the query extra.
                args.putString("RalviMexObject:extra_json_query", jsonObj.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            openRuleEditor(args)

            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    companion object {
    }

}
