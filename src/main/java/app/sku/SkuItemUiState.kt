/*
 * SKU fields shown in the UI, a subset of IntegratorSkuItem without sku_type and sku_info.
 */
package app.sku

data class SkuItemUiState(
    val sku_guid: String, // 服务器GUID
    val sku_no: String, // 服务器ID
    val sku_check_off: String?,
    val sku_image: String,
    val sku_name: String,
    val sku_price: String,
    val sku_inventory: Int,
    val sku_desc: String,
    val sku_unit: Int,
    val sku_order: Int,
)
