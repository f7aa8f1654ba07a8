/*
 * Screen state for the SKU list: items, loading flag, optional message.
 */
package app.sku

import app.device.command.UserMessage

data class SkuUiState(
    val skuItems: List<SkuItemUiState> = emptyList(),
    val isLoading: Boolean = false,
    val userMessage: UserMessage? = null
)
