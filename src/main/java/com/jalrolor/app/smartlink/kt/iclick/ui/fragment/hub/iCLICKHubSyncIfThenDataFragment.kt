/*
 * Sends an automation rule to the remote and then records the binding on the server.
 * createSyncCommand loads the rule from the arguments, keeps it, and builds its Bluetooth command.
 * When notifyCallback runs, bindRalviMex requests xygj.auto.rule.bind with the account credentials
 * and the rule id. A successful result is parsed back into a rule, saved through the content
 * resolver, broadcast as a DeviceChangeEvent and kept as the current rule. The buttons switch to a
 * done state on success and a retry state on failure.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub

import account.Account
import account.AccountManager
import android.view.View
import app.address.DeviceBase
import app.device.command.RalviMex
import app.device.command.CommandList
import app.device.edit.GatewayRequestHelper
import app.util.ApiResponse
import app.util.DebugLog
import app.util.RequestHelper
import event.DeviceChangeEvent
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.kt.iclick.ui.fragment.iCLICKAbstractSyncDataToRemoteFragment
import iclick.remote.ICLickRemoteHelper
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class iCLICKHubSyncIfThenDataFragment: iCLICKAbstractSyncDataToRemoteFragment() {

    override fun createSyncCommand(fromId: Int): CommandList.Command? {
        val ralviMexObject = RalviMex()
        // fromId is not used. The rule JSON comes from the arguments set by addRule, and a missing
        // value loads an empty string.
        ralviMexObject.loadFromJson(
            requireArguments().getString(
                "RalviMexObject:extra_json_query", ""
            )
        )
        // Stored so that notifyCallback can bind the same rule.
        this.ralviMexObject = ralviMexObject
        return ICLickRemoteHelper.buildRalviMexCommand(connectedDevice, ralviMexObject)
    }

    fun bindRalviMex(ralviMexObject: RalviMex) {
        // Puts the screen in a working state: spinner shown, primary button hidden, close button
        // shown.
        progressBar.visibility = View.VISIBLE
        statusText.text = getString(R.string.internal_sync_fragment_working)
        primaryButton.visibility = View.GONE
        closeButton.visibility = View.VISIBLE

        val account: Account = AccountManager.getInstance().account

        DebugLog.debugPrint(
            "iCLICKSyncDataToRemoteFragment", "update " + ralviMexObject.ruleName
        )

        try {
            val queryObject = JSONObject()
            queryObject.put("method", "xygj.auto.rule.bind")

            val paraObject = JSONObject()
            paraObject.put("uid", account.uid)
            paraObject.put("pwd", account.pwd)
            paraObject.put("record_id", ralviMexObject.id)
            queryObject.put("para", paraObject)
            DebugLog.debugPrint(
                "iCLICKSyncDataToRemoteFragment", "update doInBackground record_id " + ralviMexObject.id
            )
            // Both callbacks receive a response. onResult saves the returned rule, and onComplete
            // updates the views.
            GatewayRequestHelper.requestAsync(false, queryObject, object : RequestHelper.RequestCallback {
                override fun onComplete(serviceResultObject: ApiResponse) {
                    progressBar.visibility = View.GONE
                    if (serviceResultObject.isSuccess) {
                        // Only a successful bind sets finishOnDone; notifyCallback clears it
                        // before each bind.
                        finishOnDone = true
                        DebugLog.debugPrint(
                            "iCLICKSyncDataToRemoteFragment", "同步完成, 更新has_bind完成"
                        )
                        statusText.text = getString(R.string.iclick_share_password_reset_success)
                        primaryButton.visibility = View.VISIBLE
                        closeButton.visibility = View.GONE
                    } else {
                        // On failure the server message is shown and the primary button turns into
                        // a retry.
                        statusText.text = serviceResultObject.message
                        primaryButton.visibility = View.VISIBLE
                        primaryButton.setText(R.string.share_retry)
                        closeButton.visibility = View.VISIBLE
                    }
                }

                override fun onResult(serviceResultObject: ApiResponse) {
                    if (serviceResultObject.isSuccess) {
                        try {
                            //修改完成后需要将返回结果保存, 更新AutoRuleObject
                            val ralviMex = DeviceBase.parse(
                                RalviMex::class.java,
                                serviceResultObject.data
                            )
                            // The parsed rule gets the current account uid before it is inserted.
                            ralviMex.uid = account.uid
                            DebugLog.debugPrint(
                                "iCLICKSyncDataToRemoteFragment",
                                "update doInBackground saveInDatebase " + ralviMex.insert(
                                    requireContext().contentResolver, null
                                )
                            )
                            // The base sync class's name is given as the source, so listeners can
                            // tell where the change came from.
                            EventBus.getDefault().post(DeviceChangeEvent().also {
                                it.eventId = R.id.auto_rule_change
                                it.source = iCLICKAbstractSyncDataToRemoteFragment::class.java.name
                                it.data = ralviMex
                            })
                            this@iCLICKHubSyncIfThenDataFragment.ralviMexObject = ralviMex
                        } catch (e: Exception) {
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
     * Null until createSyncCommand runs. It is only assigned RalviMex values, and notifyCallback
     * casts it back.
     */
    private var ralviMexObject: Any? = null


    override fun notifyCallback() {
        // Clearing first means finishOnDone is true only after this bind succeeds.
        finishOnDone = false
        bindRalviMex(ralviMexObject as RalviMex)
    }
}
