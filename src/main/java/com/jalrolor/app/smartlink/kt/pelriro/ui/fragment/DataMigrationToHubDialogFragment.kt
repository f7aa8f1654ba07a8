/*
 * Migrates data from one device to another device that the user chooses, and stores the scenes and
 * rules the server returns. onCreate parses the source device from a JSON string argument. On
 * first resume, a subclass shows a remote selector: picking a controller starts
 * requestDataMigration, and picking nothing dismisses the dialog. The request goes through
 * GatewayRequestHelper. Its onResult saves the returned records, and its onComplete shows the
 * message, notifies the FinishCallback and dismisses the host.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment

import android.os.Bundle
import account.AccountManager
import app.address.DeviceBase
import app.common.toast.SmartLinkApplication
import callback.DeviceCallback
import app.device.command.RalviMex
import app.device.command.DeviceControllerObject
import app.device.command.SceneRecord
import event.DeviceChangeEvent
import app.command.GatewayRequestHelper
import app.util.ApiResponse
import app.util.DebugLog
import app.util.RequestHelper
import com.jalrolor.app.smartlink.R
import com.melritor.app.kit.ui.fragment.BaseDialogFragment
import com.melritor.app.kit.ui.fragment.QADKDialogFragment
import org.json.JSONException
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus
/**
 * 數據遷移到中心的時候，使用此類打開遙控器列表，選擇需要遷移數據的遙控器
 */
abstract class DataMigrationToHubDialogFragment : QADKDialogFragment() {

    private val logTag = "DataMigrationToHubDialogFragment"
    /**
     * The source of the migration, built in onCreate from the argument string.
     */
    private var needsDeviceInfo: DeviceControllerObject? = null
    private var finishCallback: FinishCallback? = null

    /**
     * Sends the account uid and pwd together with the old and new device ids as one JSON request
     * under the method name. The account is read once and reused inside the callback to stamp each
     * saved record. A JSONException while building the request is only printed, so then no request
     * is sent and no callback runs.
     */
    open fun requestDataMigration(from: DeviceControllerObject?, target: DeviceControllerObject) {

        val loginAccount = AccountManager.getInstance().getCurrentAccount()
        try {
            // 数据转移请求
            val queryObject = JSONObject()
            queryObject.put("method", "app.pelriro.data.migration")
            val jsonObject = JSONObject()
            jsonObject.put("uid", loginAccount.uid)
            jsonObject.put("pwd", loginAccount.pwd)
            jsonObject.put("old_device_sid", from!!.id)
            jsonObject.put("new_device_sid", target.id)
            queryObject.put("para", jsonObject)
            DebugLog.debugPrint(logTag, "requestDataMigration doInBackground old_device_sid=${from.id}, new_device_sid=${target.id}")
            GatewayRequestHelper.requestAsync(false, queryObject, object : RequestHelper.RequestCallback {
                override fun onComplete(serviceResultObject: ApiResponse) {
                    // The server result is replaced with the target device, so the FinishCallback
                    // receives the chosen controller.
                    serviceResultObject.result = target
                    SmartLinkApplication.current().showMessage(serviceResultObject.message)
                    finishCallback?.onFinished(serviceResultObject)
                    BaseDialogFragment.dismissHostFragment(this@DataMigrationToHubDialogFragment)
                }

                override fun onResult(serviceResultObject: ApiResponse) {
                    if (serviceResultObject.isSuccess) {
                        // Only successful responses are stored. The scene and if_then arrays are
                        // handled independently, and a missing or empty array is skipped. Each
                        // record gets the current uid before it is saved. A refresh event is
                        // posted only after scenes are saved, never for if_then records.
                        serviceResultObject.data?.apply {
                            val sceneArray = optJSONArray("scene")
                            sceneArray?.let {
                                val sceneList: MutableList<SceneRecord> = DeviceBase.parseList(SceneRecord::class.java, sceneArray)
                                if (sceneList.isNotEmpty()) {
                                    for (item in sceneList) {
                                        item.uid = loginAccount.uid
                                    }
                                    val saveList = DeviceBase.saveList(sceneList, requireContext().contentResolver, null)
                                    DebugLog.debugPrint(logTag, "requestDataMigration SCENE saveList $saveList, post model_refresh_iclick_scene_list event")
                                    val deviceChangeEvent = DeviceChangeEvent()
                                    deviceChangeEvent.eventId = R.id.model_refresh_iclick_scene_list
                                    EventBus.getDefault().post(deviceChangeEvent)
                                }
                            }

                            val ifThenArray = optJSONArray("if_then")
                            ifThenArray?.let {
                                val ifThenList: MutableList<RalviMex> = DeviceBase.parseList(RalviMex::class.java, ifThenArray)
                                if (ifThenList.isNotEmpty()) {
                                    for (item in ifThenList) {
                                        item.uid = loginAccount.uid
                                    }
                                    val saveList = DeviceBase.saveList(ifThenList, requireContext().contentResolver, null)
                                    DebugLog.debugPrint(logTag, "requestDataMigration If-Then saveList $saveList")
                                }
                            }
                        }
                    }
                }
            })

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    interface FinishCallback {

        fun onFinished(serviceResultObject: ApiResponse)
    }

    fun setFinishCallback(dataMigrationFinishCallback: FinishCallback?) {
        this.finishCallback = dataMigrationFinishCallback
    }

    override fun onFirstResume() {
        super.onFirstResume()
        showRemoteSelector { selectedController ->
            if (selectedController != null) {
                requestDataMigration(needsDeviceInfo, selectedController)
            } else {
                BaseDialogFragment.dismissHostFragment(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog)
        needsDeviceInfo = DeviceControllerObject()
        // A missing key parses an empty string. requireArguments throws if the fragment has no
        // arguments at all.
        needsDeviceInfo!!.parseJson(requireArguments().getString("Intents:extra_json_query", ""))
    }

    /**
     * Subclasses show the list and must invoke the callback with the chosen controller, or with
     * null to cancel.
     */
    abstract fun showRemoteSelector(clickRemoteSelectedCallback: DeviceCallback)
}
