/*
 * Backs an SKU picker by exposing SkuUiState through state, which starts in the loading state.
 * refreshSkus fills skuItems from the shared repository for the current account, or puts an error
 * into userMessage. Chosen quantities live in selectedCounts, keyed by sku_guid and changed
 * through setCount. buildSummary and computeTotals join those counts with the current skuItems,
 * and both skip guids that are not in that list. clearError removes any message once it has been
 * handled.
 */
package com.jalrolor.app.smartlink.kt.integrator

import com.jalrolor.app.smartlink.R
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import account.AccountManager
import app.common.toast.SmartLinkApplication
import app.device.command.UserMessage
import app.sku.IntegratorOrderSkuInfoData
import app.sku.IntegratorOrderSkuItemData
import app.sku.SkuItemUiState
import app.sku.SkuUiState
import app.sku.toSkuItemData
import app.sku.toUiState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class IntegratorSkuViewModel(private val application: Application) : AndroidViewModel(application) {
    private val stateFlow = MutableStateFlow<SkuUiState>(SkuUiState(isLoading = true))
    val state: StateFlow<SkuUiState> = stateFlow
    /**
     * Zero counts are never stored, because setCount removes them; other values are stored exactly
     * as given.
     */
    private val selectedCounts = HashMap<String, Int>()
    /**
     * Kept so that a new refresh can cancel the one still running.
     */
    private var refreshJob: Job? = null

    /**
     * Orders items by sku_order, not by name.
     */
    class SkuNameComparator : Comparator<SkuItemUiState> {
        override fun compare(first: SkuItemUiState, second: SkuItemUiState): Int {
            return compareValues(first.sku_order, second.sku_order)
        }
    }

    fun buildSummary(): IntegratorOrderSkuInfoData? {
        // When nothing is selected, this puts a hint into the state for the UI and returns null
        // instead of an empty order.
        if(selectedCounts.size == 0) {
            stateFlow.update { skuUiState ->
                skuUiState.copy(
                    userMessage = UserMessage(message = application.getString(R.string.hint_no_sku_selected)),
                )
            }
            return null
        }
        val selectedStateSkuItems = ArrayList<SkuItemUiState>(selectedCounts.size)
        // Guids with no matching item in the current list are dropped, so the summary can have
        // fewer entries than selectedCounts.
        selectedCounts.forEach { (skuGuid, _) ->
            stateFlow.value.skuItems.firstOrNull{it.sku_guid == skuGuid}?.let { selectedStateSkuItems.add(it) }
        }
        if (selectedStateSkuItems.size > 1) {
            selectedStateSkuItems.sortWith(SkuNameComparator())
        }
        val skuItemDataList = ArrayList<IntegratorOrderSkuItemData>(selectedStateSkuItems.size)
        selectedStateSkuItems.forEach { skuItemUiState ->
            skuItemDataList.add(skuItemUiState.toSkuItemData(selectedCounts[skuItemUiState.sku_guid] ?: 0))
        }
        return IntegratorOrderSkuInfoData(skuItemDataList)
    }

    /**
     * Passes the total price, the number of distinct SKUs and the total quantity to the callback.
     * For example, two items priced 2.5 plus one priced 4 give 9.0, 2, 3.
     */
    fun computeTotals(callback: (Float, Int, Int) -> Unit) {
        var totalAmount = 0f
        var skuCount = 0
        var totalCount = 0
        selectedCounts.forEach { (skuGuid, count) ->
            // 根据skuGuid找到item
            val stateSkuItem = stateFlow.value.skuItems.firstOrNull{ it.sku_guid == skuGuid}
            if(stateSkuItem != null) {
                totalAmount += stateSkuItem.sku_price.toFloat() * count
                skuCount += 1
                totalCount += count
            }
        }
        callback(totalAmount, skuCount, totalCount)
    }

    fun getCount(skuGuid: String): Int {
        return selectedCounts[skuGuid] ?: 0
    }

    fun refreshSkus() {
        // Cancels any earlier load so an older, slower result cannot overwrite a newer one.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            try {
                val repository = IntegratorSkuRepository.getRepository()
                val currentAccount = AccountManager.getInstance().getAccountObject()
                // Passing false reuses the repository cache when it is non-empty, so the data
                // source is only queried on the first load or after clearSkus.
                val remoteSkus = repository.fetchLatestSkus(false, currentAccount)
                    val skuItemUiStates = ArrayList<SkuItemUiState>(remoteSkus.size)
                    remoteSkus.forEach { skuItem -> skuItemUiStates.add(skuItem.toUiState()) }
                    stateFlow.update { skuUiState ->
                        skuUiState.copy(
                            skuItems = skuItemUiStates,
                            isLoading = false,
                        )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation ends the coroutine instead of being shown as an
                // error.
                throw e
            } catch (e: Exception) {
                stateFlow.update { skuUiState ->
                    val errorMessage = e.message ?: getApplication<SmartLinkApplication>().getErrorMessage(e.cause)
                    skuUiState.copy(isLoading = false, userMessage = UserMessage(message = errorMessage))
                }
            }
        }
    }

    fun setCount(skuGuid: String, count: Int) {
        // Removing zero counts keeps buildSummary's empty check accurate and keeps deselected SKUs
        // out of the totals.
        if(count == 0) {
            selectedCounts.remove(skuGuid)
        } else {
            selectedCounts[skuGuid] = count
        }
    }

    /**
     * Drops the message set by buildSummary or by a failed refresh.
     */
    fun clearError() {
        stateFlow.update { skuUiState ->
            skuUiState.copy(userMessage = null)
        }
    }

}
