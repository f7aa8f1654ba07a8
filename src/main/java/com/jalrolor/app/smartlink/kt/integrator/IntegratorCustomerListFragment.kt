/*
 * Shows the signed-in account's customers in a refreshable, searchable list and offers a per-row
 * options dialog to edit, copy, delete or, in ACTION_PICK mode, use the row as the chosen address
 * and close. loadInBackground fetches customers from IntegratorOrderRepository into an ApiResponse
 * that onRefreshResult consumes. Deletes and DeviceChangeEvent posts instead re-show the
 * repository's customers property. The nested NewHomeFragment creates or edits one customer inside
 * FragmentHostActivity and can prefill it from clipboard text. After a save it posts a
 * DeviceChangeEvent that this list, registered on EventBus from onCreate to onDestroy, receives on
 * the main thread.
 */
package com.jalrolor.app.smartlink.kt.integrator

import com.jalrolor.app.smartlink.R
import account.AccountManager
import app.address.AddressInfo
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import androidx.lifecycle.lifecycleScope
import app.common.toast.SmartLinkApplication
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.ui.fragment.AbstractNewHomeFragment
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragmentWithFabAndSearch
import com.melritor.app.kit.widget.QADKRecyclerView
import com.melritor.app.kit.widget.RecyclerBaseAdapter
import dialog.DialogHelper
import event.DeviceChangeEvent
import kotlin.properties.Delegates
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.sku.pick
import dialog.AlertDialogBuilder
import app.util.ApiResponse
import app.util.DebugLog

/**
 * The item type is HomeAddress. Adding goes through the menu item, because the floating button is
 * hidden in initFab.
 */
class IntegratorCustomerListFragment : AbstractSimpleRecyclerViewRefreshFragmentWithFabAndSearch<HomeAddress>() {

    companion object {
        /**
         * Argument key read in onCreate. Passing ACTION_PICK as its value switches the row dialog
         * to the list that starts with a pick entry.
         */
        const val INTEGRATOR_CUSTOMER_LIST_EXTRA_ACTION_KEY = "IntegratorCustomerListFragment:extra_action"
        const val ACTION_PICK = "action_pick"
        private const val TAG = "IntegratorCustomerListFragment"
    }

    /**
     * Assigned inside createAdapter's apply block. ViewHolder dereferences it with !!, so rows
     * must not bind before createAdapter has run.
     */
    private var customerAdapter: RecyclerBaseAdapter<HomeAddress>? = null

    private inner class ViewHolder(holderView: View) : QADKRecyclerView.BaseViewHolder<HomeAddress>(holderView) {

        private val nameView: TextView = holderView.findViewById(R.id.customer_name)
        private val phoneView: TextView = holderView.findViewById(R.id.customer_phone)
        private val addressView: TextView = holderView.findViewById(R.id.customer_address)
        private val provinceView: TextView = holderView.findViewById(R.id.customer_province)
        private val tagView: TextView = holderView.findViewById(R.id.customer_tag)
        private val remarkView: TextView = holderView.findViewById(R.id.customer_time)

        /**
         * A notNull delegate throws IllegalStateException if read before the first bindData
         * assigns it.
         */
        var accountInfo: HomeAddress by Delegates.notNull()

        override fun bindData(data: HomeAddress, position: Int) {
            super.bindData(data, position)
            // The bound item is re-read from the adapter by position rather than taken from the
            // data parameter.
            accountInfo = customerAdapter!!.getItem(position)
            nameView.text = accountInfo.contactName
            phoneView.text = accountInfo.contactPhone
            // The province row is hidden when province is empty. Otherwise it shows the full
            // address string, not the province alone.
            if (accountInfo.province.isEmpty()) {
                provinceView.visibility = View.GONE
            } else {
                provinceView.text = accountInfo.fullAddress
                provinceView.visibility = View.VISIBLE
            }
            // Both views are reset to GONE on every bind because holders are recycled. Without
            // this, a row would keep the note visibility of the item it showed before. Only a
            // non-empty note makes addressView visible again.
            tagView.visibility = View.GONE
            addressView.visibility = View.GONE
            val remark = accountInfo.getNote()
            if (remark.isNotEmpty()) {
                addressView.text = remark
                addressView.visibility = View.VISIBLE
            }
            // The create time is inserted into a string template only when non-empty. With an
            // empty time the row is hidden, so no half-filled template shows.
            if (accountInfo.getCreateTime().isNotEmpty()) {
                remarkView.visibility = View.VISIBLE
                remarkView.text = SmartLinkApplication.current().getString(R.string.service_order_create_time_text_template, accountInfo.getCreateTime())
            } else {
                remarkView.visibility = View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCustomerDataChangeEvent(refreshEventResult: DeviceChangeEvent) {
        // Events carrying anything other than HomeAddress are ignored. After a create or update,
        // the list is reloaded from the repository cache and scrolled to the top.
        when(refreshEventResult.data) {
            is HomeAddress -> {
                showItems(IntegratorOrderRepository.getOrCreate().customers)
                recyclerView.scrollToPosition(0)
            }
        }
    }

    private var extra_action = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // orEmpty also covers a null arguments bundle, so extra_action is empty and the normal,
        // non-pick dialog is used.
        extra_action = arguments?.getString(INTEGRATOR_CUSTOMER_LIST_EXTRA_ACTION_KEY, "").orEmpty()
        setHasOptionsMenu(true)
        // Paired with the unregister in onDestroy. EventBus refuses a second register of the same
        // subscriber, so this must run once per instance.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The add item is always shown in the action bar. Its id is the one checked in
        // onOptionsItemSelected.
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.id_add, 0, R.string.menu_device_add), MenuItemCompat.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.id_add) {
            // No customer is passed, so the editor opens on an empty HomeAddress.
            NewHomeFragment.launch(requireContext())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun createAdapter(): RecyclerBaseAdapter<HomeAddress> {
        // The adapter starts with no data. Rows arrive later through showItems and
        // onRefreshResult.
        return object: RecyclerBaseAdapter<HomeAddress>(null) {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QADKRecyclerView.BaseViewHolder<*> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.integrator_order_customer_list_item, parent, false)
                return ViewHolder(view)
            }
        }.apply {
            customerAdapter = this
        }
    }

    /**
     * Maps an option code to an action. 1 asks for confirmation and then deletes, 2 copies the
     * contact, 3 opens the editor on this customer, and 4 calls pick and finishes the activity.
     * Unknown codes do nothing.
     */
    private fun performOption(customer: HomeAddress, optionType: Int) {
        when(optionType) {
            1 -> {
                // doDelete runs only from onConfirm. Cancelling the dialog leaves the customer
                // untouched.
                DialogHelper.showConfirmDialog(activity, getString(R.string.title_msg_by_service_order_modify_address), getString(R.string.label_delete_address), getString(android.R.string.ok), getString(android.R.string.cancel),
                    object : DialogHelper.DialogCallback() {
                        override fun onConfirm(dialog: DialogInterface) {
                            super.onConfirm(dialog)
                            doDelete(customer)
                        }
                    })
            }

            2 -> {
                // The copied text is three newline-separated lines: name, phone, then full
                // address.
                val customerText = "${customer.contactName}\n${customer.contactPhone}\n${customer.fullAddress}"
                SmartLinkApplication.current().copyToClipboard(customerText)
            }

            3 -> {
                NewHomeFragment.launch(requireActivity(), customer)
            }

            4 -> {//ActionPick
                pick(customer)
                // The host activity is closed straight after pick, so the list is not shown again
                // in pick mode.
                requireActivity().finish()
            }
        }
    }

    /**
     * Dialog row indexes follow R.array.integrator_customer_option_for_home. For example, row 0
     * maps to code 3 (editor) and row 2 maps to code 1 (delete).
     */
    private fun onActionOptionSelected(customer: HomeAddress, di: DialogInterface, i: Int) {
        when(i) {
            0 -> {//打开大首页
                performOption(customer, 3)
            }

            1 -> {//复制到剪贴板
                performOption(customer, 2)
            }

            2 -> {//删除预约客户
                performOption(customer, 1)
            }
        }
    }

    /**
     * Pick mode adds a leading row, so every other choice moves down one index. Row 1 here is row
     * 0 in the normal dialog, and both map to code 3.
     */
    private fun onActionPickOptionSelected(customer: HomeAddress, di: DialogInterface, i: Int) {
        when(i) {
            0 -> {//使用此地址
                performOption(customer, 4)
            }

            1 -> {//打开大首页
                performOption(customer, 3)
            }

            2 -> {//复制到剪贴板
                performOption(customer, 2)
            }

            3 -> {//删除预约客户
                performOption(customer, 1)
            }
        }
    }

    override fun onItemClick(adapterPosition: Int) {
        // A position with no item ends the click without showing any dialog.
        val customerData = customerAdapter?.getItem(adapterPosition) ?: return
        // The item array and the listener are both chosen by the same ACTION_PICK test, so row
        // indexes always reach the handler written for that array.
        val dialogId = if (ACTION_PICK == extra_action) R.array.integrator_customer_option else R.array.integrator_customer_option_for_home

        val optionClickListener: DialogInterface.OnClickListener
        if (ACTION_PICK == extra_action) {
            optionClickListener = DialogInterface.OnClickListener {
                    di, id ->
                onActionPickOptionSelected(customerData, di, id)
            }
        } else{
            optionClickListener = DialogInterface.OnClickListener {
                    di, id ->
                onActionOptionSelected(customerData, di, id)
            }
        }

        // The cancel button has a null listener, so it only dismisses the dialog.
        AlertDialogBuilder(requireContext()).setTitle(R.string.title_select).setItems(dialogId,
            optionClickListener
        ).setNegativeButton(getString(android.R.string.cancel), null).show()
    }

    /**
     * A long press copies the contact at once, with no dialog, through code 2.
     */
    override fun onItemLongClick(adapterPosition: Int) {
        super.onItemLongClick(adapterPosition)
        val customerData = customerAdapter?.getItem(adapterPosition) ?: return
        performOption(customerData, 2)
    }

    private fun doDelete(customer: HomeAddress) {
        // lifecycleScope cancels the coroutine if the fragment is destroyed mid-delete.
        lifecycleScope.launch {
            // The non-cancelable progress dialog blocks further taps until the repository call
            // returns or throws.
            showNonCancelableProgress("")
            try {
                val deleted = IntegratorOrderRepository.getOrCreate().deleteCustomer(
                    AccountManager.getInstance().getAccountObject(),
                    customer)
                dismissProgressDialog()
                // The success toast shows only when the repository reports true. The list below is
                // re-shown either way.
                if (deleted) {
                    SmartLinkApplication.current()
                        .showToast(R.string.toast_publish_customer_delete_success)
                }
                showItems(IntegratorOrderRepository.getOrCreate().customers)
            } catch (e: Exception) {
                dismissProgressDialog()
                // The exception message is preferred; when it is null, a message derived from its
                // cause is used.
                SmartLinkApplication.current().showError(requireActivity(), e.message
                    ?: SmartLinkApplication.current().getErrorMessage(e.cause))
            }
        }
    }

    override fun initFab() {
        super.initFab()
        hideFab()
    }

    /**
     * Code 1 marks success with the fetched customers in result, and -1 marks failure with a
     * message. When the exception has no message, the message falls back to one derived from its
     * cause.
     */
    override fun loadInBackground(): Any {
        // code is set to 1 before the fetch. If fetchCustomers throws, result is never assigned
        // and code becomes -1.
        val result = ApiResponse()
        try {
            result.code = 1
            result.result = IntegratorOrderRepository.getOrCreate().fetchCustomers(false, AccountManager.getInstance().getAccountObject())
        } catch (e: Exception) {
            result.code = -1
            result.message = e.message ?: SmartLinkApplication.current().getErrorMessage(e.cause)
        }
        return result
    }

    override fun onLoadResult(result: Any?) {
        // The loader result is handed on unchanged, so onRefreshResult receives the ApiResponse
        // built above.
        onRefreshResult(result)
    }

    override fun onStop() {
        super.onStop()
        // Focus is cleared from the search field whenever the fragment stops.
        searchView?.clearFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The divider is disabled before super.onViewCreated runs.
        view.findViewById<View>(R.id.id_divider)?.isEnabled = false
        super.onViewCreated(view, savedInstanceState)
        DebugLog.debugPrint(TAG, "onViewCreated forceRefresh()")
        // A refresh runs on every view creation, so returning to this fragment always reloads from
        // the network path in loadInBackground.
        refresh()
        setupItemTouchListener()
    }

    override fun onClick(v: View) {

    }

    /**
     * Customer editor hosted by FragmentHostActivity. Its customer comes from the arguments
     * bundle, may be replaced by clipboard parsing, and is saved through the repository.
     */
    class NewHomeFragment : AbstractNewHomeFragment() {
        companion object {
            fun launch(
                context: Context,
                customerData: HomeAddress? = null,
                bundle: Bundle? = null) {
                // A missing customer becomes an empty HomeAddress, which opens the editor in
                // create mode. extra_className tells the host activity which fragment to
                // instantiate.
                val args = bundle
                    ?: Bundle()
                HomeAddress.writeToBundle(customerData
                    ?: HomeAddress(), args)
                // Sets the host activity's title.
                args.putString("Intents:extra_title", context.getString(R.string.menu_integrator_customer_order))
                args.putString("extra_className", NewHomeFragment::class.java.name)
                FragmentHostActivity.launch(context, args)
            }
        }

        /**
         * The note input inside the search container. It stays null if the layout lacks that
         * container, and saving then stores an empty note.
         */
        private var searchEditText: EditText? = null
        /**
         * Set in onCreate. initViews, onFirstResume and saveAddress all read it and rely on
         * onCreate having run first.
         */
        private lateinit var customerData: HomeAddress
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            customerData =
                HomeAddress.fromBundle(arguments)
        }

        override fun fillDefaultContact(homeObjectBase: AddressInfo) {
        }

        override fun onFirstResume() {
            super.onFirstResume()
            lifecycleScope.launch {
                // Reading waits 300 ms after the first resume before touching the clipboard.
                delay(300)
                val clipBoardText = SmartLinkApplication.current().getClipboardText()
                DebugLog.debugPrint(TAG, "clipboardText $clipBoardText")
                if (clipBoardText.isNullOrBlank()) {
                    return@launch
                }
                // A customer that already has a uuid is being edited, so clipboard text never
                // overwrites it.
                if (customerData.hasUuid()) {
                    return@launch
                }
                // Spaces, ASCII commas and full-width commas all split the text, and empty pieces
                // are dropped. For example, "Tom,5551234,Harbor Rd,Unit 5" yields Tom, 5551234,
                // Harbor, Rd, Unit and 5. That gives phone 5551234, name Tom, address Harbor and
                // detail Rd.
                val splits = clipBoardText.split(" ", ",", "，")
                val addresses = arrayListOf<String>()
                var name: String? = null
                var phone: String? = null
                var address: String? = null
                var detail: String? = null
                splits.forEach {
                    if (it.isNotEmpty()) {
                        addresses.add(it)
                    }
                }
                //连续3个元素,[a, b]是联系人, [c]是地址
                if (addresses.size >= 3) {
                    // If neither of the first two pieces is all digits, phone stays null and the
                    // whole parse is discarded. A leading plus sign counts as a non-digit.
                    if (TextUtils.isDigitsOnly(addresses[0])) {
                        phone = addresses[0]
                        name = addresses[1]
                    } else if (TextUtils.isDigitsOnly(addresses[1])) {
                        phone = addresses[1]
                        name = addresses[0]
                    }
                    address = addresses[2]
                    if (addresses.size > 3) {
                        detail = addresses[3]
                    }
                } else if (addresses.size == 2) {//只能取电话和名称
                    // With two pieces, phone is always set, so this case always applies. The
                    // pieces are swapped only when the first one is all digits.
                    name = addresses[0]
                    phone = addresses[1]
                    if (TextUtils.isDigitsOnly(name)) {
                        name = addresses[1]
                        phone = addresses[0]
                    }
                }
                // A fresh HomeAddress is rebuilt from the arguments so that no field from an
                // earlier parse carries over. The clipboard is cleared only after a successful
                // parse, so the same text is not offered again on a later first resume.
                if (phone != null) {
                    customerData = HomeAddress.fromBundle(arguments)
                    customerData.contactName = name
                    customerData.contactPhone = phone
                    customerData.setNote(address.orEmpty())
                    customerData.detailAddress = detail.orEmpty()
                    // The address piece goes into the note field shown in searchEditText, not into
                    // the structured address.
                    searchEditText?.setText(customerData.getNote())
                    // The form views are redrawn from the rebuilt customer.
                    bindAddress(customerData)
                    SmartLinkApplication.current().clearClipboard()
                }
            }
        }

        override fun initViews(view: View) {
            super.initViews(view)
            val searchContainer = view.findViewById<View>(R.id.integrator_search_container)
            // The search container is hidden unless this fragment makes it visible. It is reused
            // here as the note input with its own label.
            searchContainer?.apply {
                visibility = View.VISIBLE
                searchEditText = findViewById(R.id.integrator_search)
                searchEditText?.apply {
                    // Prefills the note input from the customer loaded in onCreate. On create this
                    // is the empty customer's note.
                    setText(customerData.getNote())
                }
                findViewById<TextView>(R.id.integrator_search_label)?.apply {
                    text = getString(R.string.integrator_input_key)
                }
            }
        }

        /**
         * Copies the form's name, phone and region fields onto customerData and takes the trimmed
         * note from searchEditText. It then creates or updates the customer through the
         * repository.
         */
        override fun saveAddress(homeObjectBase: AddressInfo) {
            lifecycleScope.launch {
                // A progress dialog shows while saving; both outcomes dismiss it.
                showProgressDialog("")
                try {
                    customerData.contactName = homeObjectBase.contactName
                    customerData.contactPhone = homeObjectBase.contactPhone
                    customerData.province = homeObjectBase.province
                    customerData.city = homeObjectBase.city
                    customerData.district = homeObjectBase.district
                    customerData.detailAddress = homeObjectBase.detailAddress
                    customerData.setNote(searchEditText?.text?.toString()?.trim().orEmpty())
                    val result = IntegratorOrderRepository.getOrCreate().createOrUpdateCustomer(
                        AccountManager.getInstance().getAccountObject(),
                        customerData
                    )
                    dismissProgressDialog()
                    SmartLinkApplication.current()
                        .showToast(R.string.toast_publish_customer_delete_success)
                    EventBus.getDefault().post(DeviceChangeEvent().apply {
                        // The posted data is the repository's return value. The list reacts only
                        // when that value is a HomeAddress.
                        this.data = result
                    })
                    // The editor closes only after a successful save. On an exception it stays
                    // open with the error shown, so the user can retry.
                    requireActivity().finish()
                } catch (e: Exception) {
                    dismissProgressDialog()
                    SmartLinkApplication.current().showError(requireActivity(), e.message
                        ?: SmartLinkApplication.current().getErrorMessage(e.cause))
                }
            }
        }
    }
}
