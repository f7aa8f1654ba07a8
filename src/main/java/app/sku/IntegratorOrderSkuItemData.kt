/*
 * One SKU line of an order: the product fields plus the count the customer picked.
 */
package app.sku

data class IntegratorOrderSkuItemData(
    val sku_guid: String,
    val sku_no: String,
    val sku_check_off: String?,
    val sku_image: String,
    val sku_name: String,
    val sku_price: String,
    val sku_unit: Int,
    val sku_count: Int
)
