/*
 * Shows a backup web page inside a JS-bridge browser and answers the page's calls with device data
 * or by starting a restore. onViewCreated builds the page URL from account, language and
 * current-device fields and wires the bridge: read calls go to handleBridgeCall and write calls go
 * to handleRecoveryCall. A getDeviceInfo call on a hub-family device sends a preference-list
 * query, and the reply comes back asynchronously through the command callbacks, which answer the
 * page with sendSuccess or sendError. A recoveryData call fetches a backup by id and hands a
 * successful result to BackupRestoreHelper for the restore.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.backup

import account.AccountManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoBaseFragment
import com.melritor.app.kit.ui.fragment.JsBridgeBrowserFragment
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment
import app.command.BackupRestoreHelper
import app.device.command2.StatusCommandBuilder
import app.common.toast.SmartLinkApplication
import app.controller.CommandException
import app.device.command.CommandList
import app.heatpump.DeviceState
import org.json.JSONException
import org.json.JSONObject
import app.permission.LanguageManager
import app.pelriro.PelriRoHelper
import app.util.ApiResponse
import app.util.DebugLog
import app.util.UrlBuilder

class PelriRoBackupAndRecoveryFragment : PelriRoBaseFragment() {

    /**
     * Created in onViewCreated; sendSuccess and sendError dereference it, so they throw if called
     * before the view exists.
     */
    private var browserFragment: JsBridgeBrowserFragment? = null
    /**
     * Holds the latest bridge function name and data. The asynchronous command reply uses key to
     * pick which JS function to answer, and a newer call overwrites it.
     */
    private val bridgeCallState = JsBridgeBrowserFragment.StringPair()

    fun sendSuccess(funName: String?, data: String) {
        try {
            // The page receives code 1 with an empty msg, for example
            // {"code":1,"msg":"","data":"<payload>"}.
            browserFragment!!.callJsFunc2(funName, buildResponseJson(1, "", data))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun buildResponseJson(code: Int, msg: String, data: String): String {
        val json = JSONObject()
        json.put("code", code)
        json.put("msg", msg)
        json.put("data", data)
        return json.toString()
    }

    fun sendError(funName: String?, code: Int, msg: String) {
        try {
            // Errors carry the caller's code and message with an empty data field.
            browserFragment!!.callJsFunc2(funName, buildResponseJson(code, msg, ""))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun handleBridgeCall(funName: String?, data: String?): String {
        bridgeCallState.key = funName
        bridgeCallState.value = data
        // Any other function name is only recorded in bridgeCallState and gets no reply. The
        // return value is always an empty string.
        if ("getDeviceInfo".equals(funName, true)) { // js interface, do not change it
            if (PelriRoHelper.isHubFamily(currentDevice)) {
                queryDevicePreferenceList()
            } else {
                // Non-hub devices are answered at once with empty data instead of being queried.
                sendSuccess(bridgeCallState.key, "")
            }
        }
        return ""
    }

    private fun handleRecoveryCall(funcName: String, data: String?): String {
        if (funcName == "recoveryData") {   // js interface, do not change it
            try {
                // The data is expected to be JSON with a pid field. If parsing fails or pid is
                // missing, the raw data string is used as the backup id.
                val json = JSONObject(data)
                val pid = json.getString("pid")
                startRecovery(pid)
            } catch (e: JSONException) {
                e.printStackTrace()
                startRecovery(data!!)
            }
            // Any recoveryData call reports "ok" right away, before the restore has run. Every
            // other name gets "fail".
            return "ok"
        }
        return "fail"
    }

    fun startRecovery(backupID: String) {
        DebugLog.debugPrint(
            "PelriRoBackupAndRecoveryFragment",
            "prepareRecoveryDataFlow backupID=$backupID"
        )
        // The progress indicator stays up until onRecoveryResult hides it, on both success and
        // failure.
        showProgress("")
        BackupRestoreHelper.queryBackup(backupID) { result ->
            onRecoveryResult(result)
        }
    }

    private fun onRecoveryResult(serviceResultObject: ApiResponse) {
        hideLoading()
        if (serviceResultObject.isSuccess()) {
            // When the arguments hold no super-repeater JSON the value passed is an empty string,
            // and when the arguments are null it is null.
            BackupRestoreHelper.restorePelriRoOrIclick(
                activity,
                serviceResultObject,
                arguments?.getString("extra_super_repeater_json_string", "")
            )
        } else {
            SmartLinkApplication.current().showMessage(activity, serviceResultObject.message)

        }
    }

    fun queryDevicePreferenceList() {
        val command = StatusCommandBuilder.buildDevicePreferenceListQueryCommand()
        // The reply is matched later by commandId in the result callbacks, so that id must stay
        // unique to this query.
        command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE
        command.commandId = R.id.command_query_device_info
        command.expiryOffset = (10 * 1000).toLong() // 这个指令10s内得到回复
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway
        command.updateFrom(currentDevice)
        try {
            sendCommand(command)
        } catch (e: CommandException) {
            e.printStackTrace()
            var tip: String
            // A CommandException without a message falls back to the text for its error code.
            if (TextUtils.isEmpty(e.message)) {
                tip = CommandList.Command.errorMessage(
                    context,
                    e.getErrorCode()
                )
            } else {
                tip = e.message?:"Error"
            }
            SmartLinkApplication.current()
                .showToast(tip)
        }
    }

    override fun onCommandExecuteSuccess(commandObject: CommandList.Command, newDataController: DeviceState?) {
        if (commandObject.commandId == R.id.command_query_device_info) {
            // Drops the first 10 and last 2 hex characters of the reply. For example, a
            // 20-character hexText yields characters 10 to 17. A hexText shorter than 12
            // characters makes substring throw.
            val payload =
                newDataController!!.hexText!!.substring(10, newDataController.hexText!!.length - 2)
            sendSuccess(bridgeCallState.key, payload)
        } else {
            super.onCommandExecuteSuccess(commandObject, newDataController)
        }
    }

    override fun onCommandExecuteFail(commandObject: CommandList.Command, newDataController: DeviceState?) {
        if (commandObject.commandId == R.id.command_query_device_info) {
            // An execute failure of the query only shows a toast, so the page gets no reply. A
            // plain command failure, below, sends an error with code 0 to the page.
            SmartLinkApplication.current().showToast(
                CommandList.Command.errorMessage(
                    context,
                    commandObject.retryDelay
                )
            )
        } else {
            super.onCommandExecuteFail(commandObject, newDataController)
        }
    }

    override fun onCommandFail(commandObject: CommandList.Command, newDataController: DeviceState?) {
        if (commandObject.commandId == R.id.command_query_device_info) {
            sendError(
                bridgeCallState.key,
                0,
                CommandList.Command.errorMessage(
                    context,
                    commandObject.retryDelay
                )
            )
        } else {
            super.onCommandFail(commandObject, newDataController)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Provides only the content_frame container that the browser fragment is placed into.
        return inflater.inflate(R.layout.content_frame, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        browserFragment = JsBridgeBrowserFragment()
        val urlBuilder =
            UrlBuilder("https://www.backup-portal.example/bakdata/aihub/index.html")
        val account = AccountManager.getInstance().getAccount()
        //用户ID
        urlBuilder.append("?uid=").append(account.uid)
        //密码
        urlBuilder.append("&pwd=").append(account.pwd)

        //语言
        urlBuilder.append("&lang=")
            .append(LanguageManager.getInstance().getDisplayName())
        //备份模块
        urlBuilder.append("&category=").append("PelriRo")

        //mac地址
        urlBuilder.append("&device_mac=").append(getCurrentDevice().mac)
        //家庭ID
        urlBuilder.append("&home_id=").append(getCurrentDevice().homeId)
        //系统标识
        urlBuilder.append("&bxk_label=").appendEncoded(getCurrentDevice().bxkLabel)

        // The page calls into the app through the onReceiveMessage bridge function. Its getter
        // calls go to handleBridgeCall and its setter calls go to handleRecoveryCall.
        browserFragment!!.bridgeFunctionName = "onReceiveMessage"
        browserFragment!!.arguments = QADKBrowserFragment.createDesktopArguments(urlBuilder.toString(), "", false)
        browserFragment!!.setDataGetter {
                fun_name: String?, params: String? ->
            handleBridgeCall(fun_name, params)
        }
        browserFragment!!.setDataSetter {
                fun_name: String, params: String? ->
            handleRecoveryCall(fun_name, params)
        }
        // 替换
        val fm = childFragmentManager
        fm.beginTransaction().replace(R.id.content_frame, browserFragment!!).commit()
    }

}
