/*
 * Lists the keys of one remote-controlled device and hands the chosen key back through EventBus.
 * onCreate rebuilds the BrandRecord from the fragment arguments. loadInBackground then fetches
 * that device's controller and turns its key list into DeviceKey items. onItemClicked posts the
 * pick as a DeviceChangeEvent and closes the host activity. The device field is state shared by
 * these steps, and onCreate must fill it before any load runs.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.trigger

import account.AccountManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.address.DeviceBase
import app.command.GatewayRequestHelper
import app.common.toast.SmartLinkApplication
import app.device.command.BrandRecord
import app.device.command.DeviceControllerObject
import app.device.command.DeviceKey
import app.ui.holder.LabelViewHolder
import app.util.ApiResponse
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSimpleChooseXiaoleiListFragment
import com.melritor.app.kit.widget.QADKRecyclerView
import event.DeviceChangeEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

open class TriggerDeviceKeyListFragment: iCLICKSimpleChooseXiaoleiListFragment<DeviceKey>() {

    /**
     * Assigned only in onCreate; a load that runs before that throws inside the try and comes back
     * as a code -1 response.
     */
    lateinit var device:BrandRecord

    override fun loadInBackground(): Any? {
        try {
            val account = AccountManager.getInstance().getAccount()
            val mJsonObject = JSONObject()
            mJsonObject.put("uid", account.uid)
            mJsonObject.put("pwd", account.pwd)
            mJsonObject.put("type", 1)

            val re:ApiResponse
            // A non-empty codeId selects the xycode query; an empty one falls back to the model
            // query by record_id, so only one of the two keys is added to the request.
            if (device.codeId.length > 0) {
                mJsonObject.put("xycode", device.codeId)
                re = GatewayRequestHelper.requestSync(true,
                    app.permission.GatewayRequestHelper.buildRequest(
                        "app.device.machine.xycode.get",
                        mJsonObject
                    )
                )
            } else {
                mJsonObject.put("record_id", device.recordId)
                re = GatewayRequestHelper.requestSync(true,
                    app.permission.GatewayRequestHelper.buildRequest(
                        "app.device.machine.model.get",
                        mJsonObject
                    )
                )
            }
            if (re.isSuccess) {
                // Only the first entry of dataArray is read; an empty array throws here and ends
                // in the catch below.
                val deviceController = DeviceBase.parse(DeviceControllerObject::class.java, re.dataArray.getJSONObject(0))
                // ykMessage holds a JSON array as text; for example, two entries in it give a
                // two-element list, and each element is then linked to the same controller.
                val list = DeviceKey.parseList(JSONArray(deviceController.ykMessage))
                //设置每个DeviceKey的控制的Device
                for (deviceKey in list) {
                    deviceKey.device = deviceController
                }
                // On failure result stays unset, and the response still goes back with the
                // server's own code and message.
                re.result = list
            }

            return re
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, including JSON parsing errors, is turned into a response with code -1
            // and a readable message instead of being thrown to the loader.
            val re = ApiResponse()
            re.message = SmartLinkApplication.current().getErrorMessage(e)
            re.code = -1
            return re
        }
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun onItemClicked(xiaolei: DeviceKey) {
        val refreshEventResult = DeviceChangeEvent()
        refreshEventResult.eventId = R.id.model_choose_iclick_device_key
        refreshEventResult.data = xiaolei
        // Any live subscriber receives this event; the device list screen that opened this one
        // closes itself when the data is a DeviceKey.
        EventBus.getDefault().post(refreshEventResult)
        requireActivity().finishAfterTransition()
    }

    override fun setupRecyclerView(view: View, recyclerView: QADKRecyclerView) {
        super.setupRecyclerView(view, recyclerView)
        val count = recyclerView.getItemDecorationCount()
        for (i in 0..<count) {
            recyclerView.removeItemDecorationAt(i)
        }
        recyclerView.initGridLayout(1, 4, -1, 10, 10, resources.getColor(android.R.color.transparent))
        val padding = resources.getDimensionPixelSize(R.dimen.dimen_10dp)
        recyclerView.setPadding(padding, padding, padding, padding)
        recyclerView.scheduleLayoutAnimation()
    }

    override fun createViewHolder(context: Context, parent: ViewGroup): QADKRecyclerView.BaseViewHolder<DeviceKey> {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.simple_lable_holder, parent, false)
        return LabelViewHolder(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        device = BrandRecord()
        // Reads the record JSON that the device list screen put under "Intents:extra_json_query"
        // when it started this screen.
        device.loadFromJson(requireArguments().getString("Intents:extra_json_query"))
    }
}
