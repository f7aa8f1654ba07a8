/*
 * Full SKU record as parsed from the gateway goods list, including type, inventory, description
 * and info.
 */
package app.sku

data class IntegratorSkuItem(
    val sku_guid: String, // 服务器GUID
    val sku_no: String, // 服务器ID
    val sku_check_off: String?,
    val sku_type: Int,
    val sku_image: String,
    val sku_name: String,
    val sku_price: String,
    val sku_inventory: Int,
    val sku_desc: String,
    val sku_unit: Int,
    val sku_info: String,
    val sku_order: Int,
)
