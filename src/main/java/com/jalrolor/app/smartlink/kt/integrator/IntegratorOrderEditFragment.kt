/*
 * Edits one integrator order: onCreate resolves the order from an argument JSON string or from the
 * repository by order number, and onViewCreated fills the form, lists the goods and shows or hides
 * buttons by the order's state. Save and cancel each run one repository call in a lifecycle
 * coroutine, post the returned orders in a DeviceChangeEvent and then finish the host activity. A
 * different customer is picked in another hosted screen and comes back through the EventBus
 * CustomerDataPickEvent. The subscription spans onCreate to onDestroy, so the event still arrives
 * while this fragment is covered by the picker.
 */
package com.jalrolor.app.smartlink.kt.integrator

import com.jalrolor.app.smartlink.kt.integrator.toJson as toCustomerJson
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.sku.CustomerDataPickEvent
import app.sku.fromJson
import app.common.toast.SmartLinkApplication
import account.AccountManager
import event.DeviceChangeEvent
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.ui.fragment.AppBrowserFragment
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.ui.activity.LandscapeFragmentHostActivity
import com.melritor.app.kit.ui.fragment.QADKFragment
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared state is the order, fixed after onCreate, and the customer, which can be replaced by a
 * pick event and is read again on save.
 */
class IntegratorOrderEditFragment : QADKFragment(), View.OnClickListener {

    /**
     * Stays null only when neither argument yields an order, and in that case onCreate finishes
     * the activity; the click handlers dereference it with !! on that basis.
     */
    private var order: IntegratorOrderData? = null
    private var customer: HomeAddress? = null

    private lateinit var order_no_input: TextView
    private lateinit var order_subject_input: EditText
    private lateinit var customer_input: TextView
    private lateinit var goods_list:ViewGroup
    private lateinit var note_input: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Both keys are optional; an absent key gives null and skips its branch.
        var orderJson = arguments?.getString("IntegratorOrderEditFragment:extra_order_json",null)
        var orderNo = arguments?.getString("IntegratorOrderEditFragment:extra_order_no",null)
        if (orderJson != null){
            order = IntegratorOrderData.fromJson(JSONObject(orderJson))
        }
        // The number lookup runs after the JSON parse and overwrites it, so when both are given
        // the repository wins, and a failed lookup leaves order null even if the JSON parsed.
        if (orderNo != null){
            order = IntegratorOrderRepository.getOrCreate().findOrder(orderNo)
        }

        if (order == null) {
            SmartLinkApplication.current().showToast("Order not existed")
            // finish() only schedules teardown, so onViewCreated may still run; its order?.let
            // then does nothing.
            requireActivity().finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.order_edit_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //sku_order_no
        order_no_input = view.findViewById(R.id.sku_order_no)
        //项目/工程名
        order_subject_input = view.findViewById(R.id.customer_subject)
        //客户信息 sku_customer
        customer_input = view.findViewById(R.id.sku_customer)
        view.findViewById<View>(R.id.select_integrator_customer)?.let {
            it.setOnClickListener(this)
            it.setOnLongClickListener(longClickListener)
        }
        //订单商品 sku_list_holder
        goods_list = view.findViewById(R.id.sku_list_holder)
        // Clears whatever children the layout ships in the holder before real goods rows are
        // added.
        goods_list.removeAllViews()

        note_input = view.findViewById(R.id.sku_order_note)

        order?.let {
            order_no_input.text = getString(R.string.hint_sku_order_no, it.order_no)
            order_subject_input.setText(it.order_subject)

            customer = it.parseHomeAddress()
            // parseHomeAddress() must not return null here, or this line throws; the customer starts as
            // the one stored on the order.
            customer_input.text = customer!!.formatAddress()
            note_input.setText(it.order_note)

            // order_info is parsed only when non-empty, and sku_info is read only for the
            // "integrator_purchase" type; getString throws if that key is missing.
            if (it.order_info.isNotEmpty()) {
                val jsonObject = JSONObject(it.order_info)
                if (it.order_type == "integrator_purchase"){
                    addGoodsItems(goods_list, jsonObject.getString("sku_info"))
                }
            }
            // Number, logistics and express views are set up only when hasNo() is true, so an
            // order without one never exposes them.
            if (it.hasNo()) {
                order_no_input.visibility = View.VISIBLE
                order_no_input.setOnLongClickListener(longClickListener)

                // Logistics stays clickable only while the order is not closed.
                if (!it.isClosed()){
                    view.findViewById<View>(R.id.sku_logistics).let { button ->
                        button?.let {methodButton->
                            methodButton.visibility = View.VISIBLE
                            methodButton.setOnClickListener(this)
                        }
                    }
                }

                //物流单号
                if (it.order_express.isNotEmpty()) {
                    view.findViewById<TextView>(R.id.sku_express)?.let { express ->
                        express.visibility = View.VISIBLE
                        express.text = getString(R.string.hint_sku_express, it.order_express)
                        express.setOnClickListener(this)
                    }
                }
            }
            // Status 1 is tested first and hides only the finish button, so a closed or terminal
            // order with status 1 keeps whatever cancel visibility the layout declares.
            if (it.order_status == 1){
                view.findViewById<View>(R.id.global_sku_finish).let { button ->
                    button?.visibility = View.GONE
                    button?.setOnClickListener(null)
                }
            } else if (it.isClosed() || it.isTerminal()) {
                view.findViewById<View>(R.id.global_sku_finish).let { button ->
                    button?.visibility = View.GONE
                    button?.setOnClickListener(null)
                }
                view.findViewById<View>(R.id.global_sku_cancel).let { button ->
                    button?.visibility = View.GONE
                    button?.setOnClickListener(null)
                }
            } else {
                view.findViewById<View>(R.id.global_sku_finish).let { button ->
                    button?.visibility = View.VISIBLE
                    button?.setOnClickListener(this)
                }
                view.findViewById<View>(R.id.global_sku_cancel).let { button ->
                    button?.visibility = View.VISIBLE
                    button?.setOnClickListener(this)
                }
            }
        }
    }

    /**
     * One listener serves two views and tells them apart by id; returning true consumes the long
     * press so the view's onClick does not also fire.
     */
    private val longClickListener = object : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            when (v?.id) {
                R.id.sku_order_no -> {
                    SmartLinkApplication.current().copyToClipboard(order!!.order_no)
                }
                R.id.select_integrator_customer -> {
                    // Copies only when a customer exists, so a long press with none does nothing.
                    customer?.let {
                        SmartLinkApplication.current().copyToClipboard(it.formatAddress())
                    }
                }
            }
            return true
        }
    }


    /**
     * Each array element becomes one inflated SkuItemView, inflated with attachToRoot false and
     * then added explicitly; bind receives the raw price and the price text is then replaced with
     * the unit-formatted string.
     */
    private fun addGoodsItems(goods_list: ViewGroup, goodsInfo: String){
        val goods = JSONArray(goodsInfo)
        val count = goods.length()
        for (index in 0..<count) {
            val goodsItem = goods.getJSONObject(index)
            val data = goodsItem.fromJson()

            val itemView =
                layoutInflater.inflate(R.layout.icproduct_item_view, goods_list, false) as SkuItemView
            itemView.bind(
                data.sku_guid, data.sku_image, data.sku_name, "",
                data.sku_count, data.sku_price.toFloat()
            )
            itemView.getPriceView().text =
                itemView.context.getString(R.string.format_price_with_unit, data.sku_price.toFloat())
            goods_list.addView(itemView)
        }
    }
    /**
     * Dispatches by view id; only views wired with setOnClickListener(this) above reach here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.sku_logistics->{
                val activity = requireActivity()
                val args = Bundle()
                args.putString(
                    "Intents:extra_name",
                    getString(R.string.title_logistics))
                args.putBoolean("extra_showActionBar", false)
                args.putInt("Intents:extra_theme", R.style.Theme_AppCompat_Light_DialogWhenLarge)
                args.putString("extra_className", AppBrowserFragment::class.java.name)

                // The order number goes straight into the query string of the logistics page,
                // shown by the app browser fragment in the landscape host.
                val orderNo = order!!.order_no
                val uri = "https://www.vendor.example/channel/xsd.html?order_no=$orderNo"
                args.putString("Intents:extra_uri", uri)
                LandscapeFragmentHostActivity.start(activity,args)
            }

            R.id.global_sku_finish->{
                // Values are trimmed first, so a subject of only spaces counts as empty and save
                // returns with no message.
                val orderSubject = order_subject_input.text.toString().trim()
                val orderNote = note_input.text.toString().trim()
                if (orderSubject.isEmpty()) {
                    return
                }
                // A customer lacking a uuid blocks saving the same way, silently.
                if (customer == null || !customer!!.hasUuid()) {
                    return
                }
                // Only subject, note and the serialized customer change; every other field is
                // copied from the loaded order.
                val updataOrder = order!!.copy(
                    order_subject = orderSubject,
                    order_note = orderNote,
                    order_customer = customer!!.toCustomerJson().toString()
                )

                // lifecycleScope cancels this work if the fragment is destroyed; the progress
                // dialog is dismissed on both the success and the failure path, and the activity
                // closes only on success.
                lifecycleScope.launch {
                    showProgress("")
                    try {
                        val token = AccountManager.getInstance().accountObject
                        val newOrders = IntegratorOrderRepository.getOrCreate().createOrUpdateOrder(
                            token,
                            updataOrder
                        )
                        // The whole list returned by the repository is broadcast so subscribers
                        // can refresh.
                        EventBus.getDefault().post(DeviceChangeEvent().apply { data = newOrders })
                        dismissProgressDialog()
                        requireActivity().finish()
                    } catch (e: Exception) {
                        dismissProgressDialog()
                        SmartLinkApplication.current().showError(requireActivity(), e.message)
                    }
                }
            }
            R.id.global_sku_cancel->{
                order?.let {
                    // An order without a number is never sent for cancellation.
                    if (it.order_no.isEmpty()) {
                        return
                    }
                    // Same progress, broadcast and error handling as save, plus a success message
                    // before finishing.
                    lifecycleScope.launch {
                        showProgress("")
                        try {
                            val token = AccountManager.getInstance().accountObject
                            val newOrders = IntegratorOrderRepository.getOrCreate().cancelOrder(
                                token,
                                it
                            )
                            //把后台取消订单成功的结果传递下去
                            EventBus.getDefault().post(DeviceChangeEvent().apply { data = newOrders })
                            dismissProgressDialog()
                            SmartLinkApplication.current().showMessage(R.string.msg_success)
                            requireActivity().finish()
                        } catch (e: Exception) {
                            dismissProgressDialog()
                            SmartLinkApplication.current().showError(requireActivity(), e.message)
                        }
                    }
                }
            }

            // The picker is opened as a plain activity start; its result comes back only through
            // onCustomerDataPickEvent.
            R.id.select_integrator_customer->{
                //进入客户选择界面
                val args = Bundle()
                args.putString(
                    "IntegratorCustomerListFragment:extra_action",
                    "action_pick"
                )
                args.putString("Intents:extra_title", requireActivity().getString(R.string.title_customer_list))
                args.putString("extra_className", IntegratorCustomerListFragment::class.java.name)
                FragmentHostActivity.start(context, args)
            }

            R.id.sku_express->{
                // Express number copy; the view is only clickable when order_express was
                // non-empty.
                SmartLinkApplication.current().copyToClipboard(order!!.order_express)
            }

        }
    }
    /**
     * Delivered on the main thread, so view writes are allowed; the picked customer replaces the
     * order's stored one and is what the next save serializes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCustomerDataPickEvent(customerDataPickEvent:CustomerDataPickEvent) {
        customer_input.text = customerDataPickEvent.customerData.formatAddress()
        customer = customerDataPickEvent.customerData
    }

    companion object

}
