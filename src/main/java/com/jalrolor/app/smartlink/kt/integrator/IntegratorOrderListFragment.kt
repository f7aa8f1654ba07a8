/*
 * Shows the integrator's purchase orders in a refreshable list, with search, editing and creation
 * of orders. Loading runs through loadInBackground, whose ApiResponse is unpacked by onLoadResult
 * into the single adapter. Search filters the repository's cached orders on a coroutine and swaps
 * the adapter contents. EventBus events, registered in onCreate and unregistered in onDestroy,
 * update saved orders in place or open the SKU picker. Destroying the fragment also clears the
 * order and SKU repositories.
 */
package com.jalrolor.app.smartlink.kt.integrator

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import account.AccountManager
import app.common.toast.SmartLinkApplication
import event.DeviceChangeEvent
import app.sku.CustomerDataPickEvent
import app.util.ApiResponse
import app.util.DebugLog
import app.util.DensityUtil
import com.jalrolor.app.smartlink.R
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragment
import com.melritor.app.kit.widget.QADKRecyclerView
import com.melritor.app.kit.widget.QADKRecyclerView.BaseViewHolder
import com.melritor.app.kit.widget.RecyclerBaseAdapter
import com.alnorix.core.view.DrawableTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IntegratorOrderListFragment : AbstractSimpleRecyclerViewRefreshFragment() {
    /**
     * Set when a saved order is new and inserted at the top; onResume consumes it once to scroll
     * to position 0.
     */
    private var scrollToTopPending: Boolean = false
    /**
     * Created once with the fragment and reused across reloads, search results and event updates.
     */
    private val adapter: OrderAdapter = OrderAdapter()

    inner class OrderAdapter() : RecyclerBaseAdapter<IntegratorOrderData>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
            // Uses the fragment's layoutInflater, which an inner class can reach.
            val view = layoutInflater.inflate(R.layout.order_item_recyclerview, parent, false)
            return OrderViewHolder(view)
        }
    }

    inner class OrderViewHolder(view: View): BaseViewHolder<IntegratorOrderData>(view) {
        private val orderNoView: TextView = view.findViewById(R.id.orderNo)
        private val customerView: TextView = view.findViewById(R.id.customer)
        private val dateView: TextView = view.findViewById(R.id.date)
        private val amountView: TextView = view.findViewById(R.id.amount)
        private val statusView: DrawableTextView = view.findViewById(R.id.status)

        override fun bindData(data: IntegratorOrderData, position: Int) {
            super.bindData(data, position)
            // getString here is the fragment's, so the order number is formatted through the
            // fragment's resources.
            data.let { order ->
                var s = getString(R.string.order_no, order.order_no)
                orderNoView.text = s
                customerView.text = order.order_subject

                dateView.text = order.order_createtime
                val customerIntegratorProfile = order.parseHomeAddress()
                // The amount view shows the formatted result of the order's parsed home address,
                // not a numeric amount.
                amountView.text = customerIntegratorProfile.formatAddress()
                statusView.text = order.order_status_desc
                // Status 0 renders the status view disabled; every other status renders it
                // enabled.
                if (order.order_status == 0) {
                    statusView.isEnabled = false;
                } else {
                    statusView.isEnabled = true;
                }
            }
        }
    }

    /**
     * Holds the latest search coroutine so a newer query or an emptied field can cancel it.
     */
    private var filterJob: Job? = null


    override fun onShown() {
        super.onShown()
        // Reloads on every show, not only the first, so the list reflects changes made elsewhere.
        refresh()
    }

    override fun onLoadResult(data: Any?) {
        (data as? ApiResponse)?.let {
            if (it.isSuccess) {
                val orders = it.result as ArrayList<IntegratorOrderData>
                adapter.replaceItems(orders)
            } else {
                SmartLinkApplication.current().showToast(requireActivity(), it.message)
            }
        }
    }

    /**
     * Runs off the main thread. Code 1 marks success with the order list in result; any exception
     * turns into code -1 with a message for onDataLoaded to show as a toast.
     */
    override fun loadInBackground(): Any? {
        val data = ApiResponse()
        try {
            // Set before the fetch so that a thrown exception overwrites it with -1 in the catch
            // block.
            data.code = 1
            data.result = IntegratorOrderRepository.getOrCreate().fetchOrders("integrator_purchase", AccountManager.getInstance().accountObject)
        } catch (e: Exception) {
            data.code = -1
            // When the exception has no message, the text comes from the application's error
            // message for its cause.
            data.message = e.message ?: SmartLinkApplication.current().getErrorMessage(e.cause)
        }
        return data
    }

    override fun setupRecyclerView(rootView: View, recyclerView: QADKRecyclerView?) {
        recyclerView?.let {
            it.initLinearLayout(
                LinearLayoutManager.VERTICAL,
                RecyclerView.LayoutParams.MATCH_PARENT,
                16, RecyclerView.LayoutParams.MATCH_PARENT)
            // The 16dp padding is converted to pixels for the current screen density, then applied
            // on all four sides.
            val padding = DensityUtil.dpToPx(it.context, 16f)
            it.setPadding(padding, padding, padding, padding)

            it.setAdapter(adapter)
        }
        // Called after the adapter is attached, so item click and long-click callbacks can reach
        // adapter items.
        setupItemTouchListener()
    }

    override fun onItemClick(position: Int) {
        super.onItemClick(position)
        val bundle = Bundle()
        val order = adapter.getItem(position)
        bundle.putString("extra_className", IntegratorOrderEditFragment::class.java.getName())
        bundle.putString("IntegratorOrderEditFragment:extra_order_no", order.order_no);
        // The screen title is the edit title followed by the order's status description in
        // parentheses.
        bundle.putString("Intents:extra_title", getString(R.string.integrator_order_edit_title) + "(" + order.order_status_desc + ")");
        FragmentHostActivity.launch(requireActivity(), bundle)
    }

    override fun onItemLongClick(position: Int) {
        super.onItemLongClick(position)
        val order = adapter.getItem(position)
        var s = getString(R.string.order_no, order.order_no)
        // Appends the customer info label and the parsed address summary on a second line, shown
        // through showError.
        s += "\n" + getString(R.string.customer_info)+"&#160;"+ order.parseHomeAddress().formatSummary()
        SmartLinkApplication.current().showError(s)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration must happen before any order-save or customer-pick event can reach this
        // fragment; onDestroy undoes it.
        EventBus.getDefault().register(this)
        setHasOptionsMenu(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderSaveEvent(refreshEventResult: DeviceChangeEvent) {
        (refreshEventResult.data as? IntegratorOrderData)?.let { order ->
            DebugLog.debugPrint("IntegratorOrderListFragment", "onOrderSaveEvent")
            // If several items share the order number, the last match wins because the loop does
            // not stop early.
            var index = -1
            adapter.items.forEachIndexed { i, item ->
                if (item.order_no == order.order_no) {
                    index = i
                }
            }
            // Example: items A, B, C; a saved B replaces index 1, while a saved D is inserted at
            // 0, giving D, A, B, C.
            if (index != -1) {
                adapter.replaceItem(index, order)
            } else {
                adapter.addItem(0, order)
                // The scroll is deferred to onResume instead of being done here.
                scrollToTopPending = true
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCustomerDataPickEvent(customerDataPickEvent: CustomerDataPickEvent) {
        val bundle = Bundle()
        bundle.putString("extra_className", IntegratorSkuListFragment::class.java.name)
        bundle.putString("Intents:extra_title", getString(R.string.integrator_sku_pick_titile))
        // The customer data is stored on IntegratorSkuListFragment before launch, so it is in
        // place when that screen opens.
        IntegratorSkuListFragment.setIntegratorInfo(customerDataPickEvent.customerData)
        FragmentHostActivity.launch(requireActivity(), bundle)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        setupSearchMenu(menu, inflater)

        // The string resource id doubles as the menu item id, and onOptionsItemSelected matches
        // it.
        menu.add(Menu.NONE, R.string.action_add_order, 0, R.string.action_add_order).apply {
            setIcon(R.drawable.ic_menu_add_white_24dp)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onResume() {
        super.onResume()
        if (scrollToTopPending) {
            scrollToTopPending = false
            recyclerView.scrollToPosition(0)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.string.action_add_order) {
            val bundle = Bundle()
            // Opens the customer list with the pick action; a later CustomerDataPickEvent is
            // handled by onCustomerDataPickEvent.
            bundle.putString("IntegratorCustomerListFragment:extra_action", "action_pick")
            bundle.putString("Intents:extra_title", requireActivity().getString(R.string.purchase_customer))
            bundle.putString("extra_className", IntegratorCustomerListFragment::class.java.name)
            FragmentHostActivity.launch(context, bundle);
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Clearing both repositories here keeps cached SKUs and orders from outliving this screen.
        IntegratorSkuRepository.getRepository().clearSkus()
        IntegratorOrderRepository.getOrCreate().clearCache()
    }

    private fun setupSearchMenu(menu: Menu, inflater: MenuInflater) {
        val searchView = LayoutInflater.from(context).inflate(R.layout.searchview, null) as SearchView
        searchView.setIconifiedByDefault(true)
        searchView.inputType = InputType.TYPE_TEXT_VARIATION_FILTER
        searchView.queryHint = getString(R.string.search_hint)
        try {
            // searchfield setDropdownThreshold
            val searchAutoComplete = SearchView::class.java.getDeclaredField("mSearchSrcTextView")
            searchAutoComplete.setAccessible(true)

            val searchAutoCompleteObj = searchAutoComplete.get(searchView)
            (searchAutoCompleteObj as SearchView.SearchAutoComplete).setThreshold(2)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Trimming makes a query of only spaces count as empty.
                val filter = newText.trim()
                if (filter.isEmpty()) {
                    // An empty query cancels any pending filter, restores the full cached list and
                    // re-enables pull-to-refresh.
                    filterJob?.cancel()
                    adapter.replaceItems(IntegratorOrderRepository.getOrCreate().orders)
                    refreshLayout.isEnabled = true
                } else {
                    filterOrder(filter)
                    // Pull-to-refresh stays off while filtering, so a reload cannot replace the
                    // filtered list through onLoadResult.
                    refreshLayout.isEnabled = false
                }

                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }
        })
        val menuItem = menu.add(Menu.NONE, R.string.action_search, Menu.NONE, R.string.action_search).apply {
            actionView = searchView

            // Starts collapsed, so only the search icon shows until the user expands it.
            collapseActionView()

            setIcon(R.drawable.ic_action_search)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        }
    }

    private fun filterOrder(filter: String) {
        // Only the newest query may deliver results, so an older filter still running is cancelled
        // first.
        filterJob?.cancel()
        filterJob = lifecycleScope.launch(Dispatchers.IO) {
            val orders = IntegratorOrderRepository.getOrCreate().orders.filter {
                // Order numbers match by prefix ignoring case, while subject and customer match
                // any substring with case respected; "ab" matches order "AB12" but not subject
                // "xAbc".
                it.order_no.startsWith(filter, ignoreCase = true) || it.order_subject.contains(filter) || it.order_customer.contains(filter)
            }
            // Filtering runs on the IO dispatcher, and the adapter is touched only after switching
            // back to Main.
            withContext(Dispatchers.Main) {
                adapter.replaceItems(orders as ArrayList<IntegratorOrderData>?)
            }
        }
    }
}
