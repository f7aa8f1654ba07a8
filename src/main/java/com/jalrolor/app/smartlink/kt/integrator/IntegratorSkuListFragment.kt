/*
 * Shows the SKU list held by an activity-scoped IntegratorSkuViewModel, lets the user change
 * per-SKU counts, and keeps the totals line current. The view model's state flow fills the
 * adapter, and each count change goes back to the view model before the totals are recomputed. A
 * search action scrolls to the first matching row on a background coroutine. Submit serialises the
 * view model's summary and the integrator info stored in the companion into an order, then opens
 * IntegratorOrderEditFragment in a host activity. An EventBus event carrying IntegratorOrderData
 * closes this activity.
 */
package com.jalrolor.app.smartlink.kt.integrator

import com.jalrolor.app.smartlink.kt.integrator.toJson
import com.jalrolor.app.smartlink.kt.integrator.toJson as toCustomerJson
import com.jalrolor.app.smartlink.R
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
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.common.toast.SmartLinkApplication
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.ui.fragment.QADKFragment
import com.melritor.app.kit.widget.QADKRecyclerView
import com.melritor.app.kit.widget.QADKRecyclerView.BaseViewHolder
import com.melritor.app.kit.widget.RecyclerBaseAdapter
import event.DeviceChangeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.onCompletion
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.sku.SkuItemUiState
import app.util.DebugLog
import widget.RecyclerScrollHelper

class IntegratorSkuListFragment : QADKFragment(), View.OnClickListener {
    /**
     * Stays null if the layout has no recycler_view, and both search listeners skip searching in
     * that case.
     */
    var recyclerView: QADKRecyclerView? = null
        private set
    /**
     * Assigned in onViewCreated. updateTotals writes to these fields and its callers run only once
     * the view exists.
     */
    lateinit var totalPriceView: TextView
    lateinit var totalCountView: TextView
    /**
     * Holds the running search so each new keyword, an empty query, or a reload can cancel the
     * previous search.
     */
    private var filterJob: Job? = null

    private val viewModel: IntegratorSkuViewModel by activityViewModels()

    /**
     * Rows call this with the SKU id and its new count. The view model is updated first so the
     * totals computed below include the change.
     */
    private val countChangeCallback: (String, Int) -> Unit = { skuID, count ->
        viewModel.setCount(skuID, count)
        if (count == 0) { //数量为0时给出提示
            SmartLinkApplication.current().showToast(requireActivity(), getString(R.string.toast_integrator_sku_removed))
        }
        updateTotals()
    }

    /**
     * Only view creation is overridden. Items come from replaceItems in the state collector.
     */
    private val skuAdapter = object : RecyclerBaseAdapter<SkuItemUiState>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
            val view = layoutInflater.inflate(R.layout.item_integrator_command_list, parent, false) as SkuItemView
            return SkuViewHolder(view)
        }
    }

    internal inner class SkuViewHolder(private val skuView: SkuItemView) :
        BaseViewHolder<SkuItemUiState>(skuView) {

        /**
         * The count shown comes from viewModel.getCount, not from the item. Counts kept by the
         * view model therefore survive skuAdapter.replaceItems.
         */
        override fun bindData(data: SkuItemUiState, position: Int) {
            super.bindData(data, position)
            skuView.bind(
                data.sku_guid,
                data.sku_image,
                data.sku_name,
                data.sku_desc,
                viewModel.getCount(data.sku_guid),
                data.sku_price.toFloat()
            )
            // Set again on every bind because holders are recycled and must report against the SKU
            // bound now.
            skuView.setCountChangeListener(countChangeCallback)
        }
    }

    /**
     * Finds the first item whose name contains the keyword, ignoring case, and scrolls there. For
     * names [Cable A, Hub B, cable C] and keyword "CAB", pos becomes 0 and the loop stops. With no
     * match, pos stays -1 and nothing scrolls.
     */
    private fun filter(keyword: String) {
        filterJob?.cancel()
        filterJob = lifecycleScope.launch(Dispatchers.Default) {
            var pos = -1
            for ((i, item) in skuAdapter.items.withIndex()) {
                if (item.sku_name.contains(keyword, true)) {
                    pos = i
                    DebugLog.debugPrint("IntegratorSkuListFragment", "filter find ${item.sku_name} pos $i")
                    break
                }
            }
            if (pos != -1) {
                // The scan runs on Dispatchers.Default, so the scroll is moved back to the main
                // thread.
                withContext(Dispatchers.Main) {
                    RecyclerScrollHelper.scrollTo(recyclerView!!, pos)
                }
            }
        }
    }

    /**
     * Builds the collapsible search action: a SearchView inflated from a layout, with its filter
     * input type and hint set.
     */
    private fun addSearchMenuItem(menu: Menu, menuInflater: MenuInflater) {
        val searchView = LayoutInflater.from(context).inflate(R.layout.layout_searchview_drawable_x, null) as SearchView
        searchView.setIconifiedByDefault(true)
        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER)
        searchView.setQueryHint(getString(R.string.action_menu_search_ex_hint))
        try {
            //通过反射设置搜索输入框的联想阈值
            val field = SearchView::class.java.getDeclaredField("mSearchSrcTextView")
            field.setAccessible(true)
            val mSearchSrcTextView = field.get(searchView) as SearchView.SearchAutoComplete
            mSearchSrcTextView.setThreshold(2)
        } catch (e: Exception) {
            // If the field lookup fails, only the threshold change is lost and the SearchView
            // keeps its default threshold.
            e.printStackTrace()
        }


        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Each keystroke trims the text and restarts the search. Clearing the box cancels
                // any search still running.
                if (recyclerView != null && skuAdapter.itemCount > 0) {
                    val search = newText.trim()
                    if (search.isEmpty()) {
                        filterJob?.cancel()
                    } else {
                        //否则就开始搜索
                        filter(search)
                    }
                }
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Unlike text changes, the submitted query is not trimmed before the search.
                if (recyclerView != null && skuAdapter.itemCount > 0) {
                    if (query.isEmpty()) {
                        filterJob?.cancel()
                    } else {
                        //否则如果按下搜索按钮，则开始搜索
                        filter(query)
                    }
                }
                return true
            }
        })
        // The same string resource serves as both the item id and its title.
        val searchMenu = menu.add(Menu.NONE, R.string.action_menu_search, Menu.NONE, R.string.action_menu_search)
        searchMenu.setActionView(searchView)
        searchMenu.collapseActionView()
        searchMenu.setIcon(R.drawable.ic_search_white_24dp)
        // The item always shows as an icon and expands into the SearchView when tapped.
        searchMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
    }


    private fun updateTotals() {
        // computeTotals supplies the total price, the number of distinct SKUs and the total item
        // count, which fill the two format strings.
        viewModel.computeTotals { totalPrice, totalSkuTypeCount, totalSkuCount ->
            totalPriceView.text = getString(R.string.integrator_order_total_sku_price, totalPrice)
            totalCountView.text = getString(R.string.integrator_order_total_sku_count, totalSkuTypeCount, totalSkuCount)
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.submit_button -> {
                // A null summary means nothing is sent and no screen opens.
                val order = viewModel.buildSummary()
                if (order != null) {
                    val product = order.toJson().toString()
                    // Without integrator info from setIntegratorInfo, the customer field is an
                    // empty string.
                    val customer = integratorInfo?.toCustomerJson()?.toString() ?: ""
                    val integratorOrderData = IntegratorOrderData(
                        order_type = "integrator_purchase",
                        order_info = product,
                        order_customer = customer,
                    )
                    val bundle = Bundle()
                    // The bundle carries the fragment class to host, the order JSON and the screen
                    // title.
                    bundle.putString("extra_className", IntegratorOrderEditFragment::class.java.getName())
                    bundle.putString("IntegratorOrderEditFragment:extra_order_json", integratorOrderData.toJson().toString())
                    bundle.putString("Intents:extra_title", getString(R.string.integrator_purchase_product_action_title))
                    FragmentHostActivity.start(requireActivity(), bundle)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        EventBus.getDefault().register(this)
        lifecycleScope.launch {
            var isBinding = false
            // Collection starts only once the fragment reaches STARTED, which comes after
            // onViewCreated has set the views used by updateTotals.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // isBinding is set while a collection runs and cleared when it ends, so a pass
                // returns at once only if a collection is still active.
                if (isBinding) {
                    return@repeatOnLifecycle
                }
                isBinding = true

                // onCompletion runs both when the flow ends and when repeatOnLifecycle cancels it
                // on STOP. That clears the flag so the next start collects again.
                viewModel.state.onCompletion { isBinding = false }.collect { uiState ->
                    if (uiState.isLoading) {
                        //还在查询商品列表
                        filterJob?.cancel()
                    } else {
                        //查询结束
                        hideLoading()

                        // When there is an error message, the list is not replaced. clearError is
                        // called after the toast so the message is shown once.
                        uiState.userMessage?.let {
                            //查询到一个错误消息
                            SmartLinkApplication.current().showToast(requireActivity(), it.message)
                            viewModel.clearError()
                        } ?: run {
                            //更新商品列表
                            skuAdapter.replaceItems(uiState.skuItems)
                            updateTotals()
                        }
                    }
                }
            }
        }
        // Called after the collector is launched. Results reach the list once the collector runs
        // at STARTED.
        viewModel.refreshSkus()
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        addSearchMenuItem(menu, menuInflater)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.fragment_integrator_command_edit, container, false)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate, so events stop once the fragment is destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. Only events whose data is IntegratorOrderData close the
     * activity; all other DeviceChangeEvents are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderSaveEvent(refreshEventResult: DeviceChangeEvent) {
        if (refreshEventResult.data is IntegratorOrderData) {
            DebugLog.debugPrint("IntegratorSkuListFragment", "onOrderSaveEvent finish()")
            requireActivity().finish()
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // apply runs only when the view is found, so setAdapter is skipped when the id is missing.
        recyclerView = view.findViewById<QADKRecyclerView>(R.id.recycler_view)?.apply {
            initLinearLayout(1, -1, 2, ViewGroup.LayoutParams.WRAP_CONTENT)
            this.setAdapter(skuAdapter)
        }

        totalPriceView = view.findViewById(R.id.total_price)
        totalCountView = view.findViewById(R.id.total_sku_price)
        view.findViewById<View>(R.id.submit_button).setOnClickListener(this)
    }


    companion object {
        /**
         * Held in the companion, so the value is shared by every instance and outlives a single
         * fragment. It must be set before submit for the order to carry customer data.
         */
        private var integratorInfo: HomeAddress? = null

        fun setIntegratorInfo(integratorInfo: HomeAddress?) {
            this.integratorInfo = integratorInfo
        }
    }
}
