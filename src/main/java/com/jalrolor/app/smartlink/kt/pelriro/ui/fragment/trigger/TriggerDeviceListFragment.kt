/*
 * Shows the device models returned for the account and opens a key picker for the chosen one.
 * loadInBackground requests the model list with type 0 and maps each entry into a BrandRecord.
 * onItemClicked passes that record's JSON to TriggerDeviceKeyListFragment through
 * FragmentHostActivity. The fragment stays registered on EventBus from onCreate to onDestroy. When
 * a DeviceKey comes back in a DeviceChangeEvent, it finishes its own activity as well, so one pick
 * closes both screens.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.trigger

import account.AccountManager
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import app.address.DeviceBase
import app.command.GatewayRequestHelper
import app.common.toast.SmartLinkApplication
import app.device.command.BrandRecord
import app.device.command.DeviceKey
import app.device2.DeviceItemHolder
import app.util.ApiResponse
import app.util.DebugLog
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSimpleChooseXiaoleiListFragment
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.widget.QADKRecyclerView
import event.DeviceChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class TriggerDeviceListFragment: iCLICKSimpleChooseXiaoleiListFragment<BrandRecord>() {


    override fun loadInBackground(): Any? {
        try {
            val account = AccountManager.getInstance().getAccount()
            val mJsonObject = JSONObject()
            mJsonObject.put("uid", account.uid)
            mJsonObject.put("pwd", account.pwd)
            // Type 0 here, while the key list sends type 1 to the same model endpoint.
            mJsonObject.put("type", 0)

            val re = GatewayRequestHelper.requestSync(true,
                app.permission.GatewayRequestHelper.buildRequest("app.device.machine.model.get", mJsonObject)
            )
            if (re.isSuccess) {
                val length = re.dataArray.length()
                val devices = ArrayList<BrandRecord>(length)
                // Builds one record per array entry, in order; getString throws on a missing
                // "model" or "record_id", and that sends the whole load into the catch.
                for (i in 0..<length) {
                    val deviceObject = re.dataArray.getJSONObject(i)
                    val setDeviceJson = JSONObject()
                    // The model text fills both name fields; for example, an entry with model "X1"
                    // and record_id "7" becomes a record named X1 with record_id 7.
                    setDeviceJson.put("device_setname", deviceObject.getString("model"))
                    setDeviceJson.put("device_name", deviceObject.getString("model"))
                    setDeviceJson.put("record_id", deviceObject.getString("record_id"))
                    val device = DeviceBase.parse(BrandRecord::class.java, setDeviceJson)
                    devices.add(device)
                }
                re.result = devices
            }

            return re
        } catch (e: Exception) {
            e.printStackTrace()
            val re = ApiResponse()
            re.message = SmartLinkApplication.current().getErrorMessage(e)
            re.code = -1
            return re
        }
    }

    override fun isRefreshEnabled(): Boolean {
        return true
    }

    override fun createViewHolder(context: Context, parent: ViewGroup): QADKRecyclerView.BaseViewHolder<BrandRecord> {
        return DeviceItemHolder.createImageTextViewHolder(context, parent)
    }

    override fun onItemClicked(xiaolei: BrandRecord) {
        val bundle = Bundle()
        bundle.putString("Intents:extra_title", getString(R.string.app_select_ykqbosd))
        // The key list screen rebuilds its BrandRecord from this JSON in its own onCreate.
        bundle.putString("Intents:extra_json_query", xiaolei.json)
        // FragmentHostActivity is given the fragment class by name and shows that fragment.
        bundle.putString("extra_className", TriggerDeviceKeyListFragment::class.java.getName())
        FragmentHostActivity.start(getContext(), bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so events reach only a live fragment and the
        // bus drops its reference once the fragment is destroyed.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    //选择设备的事件消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTriggerDeviceKeyChooseEvent(refreshEventResult: DeviceChangeEvent) {
        // The eventId is not checked: any DeviceChangeEvent whose data is a DeviceKey triggers the
        // close, and events with other data are ignored.
        val deviceKey = refreshEventResult.data as? DeviceKey
        if (deviceKey != null) {
            //选择了设备的按键或者状态
            DebugLog.debugPrint("TriggerDeviceListFragment", "onTriggerDeviceKeyChooseEvent " + deviceKey)
            // The subscription runs on the main thread, so the activity is finished from the UI
            // thread.
            this.requireActivity().finish()
        }
    }
}
