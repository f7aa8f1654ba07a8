/*
 * Builds an IntegratorSkuItem from the individual field values; parseSkuItem calls it with the
 * values read from JSON.
 */
package app.sku

fun create(
    sku_guid: String, // 服务器GUID
    sku_no: String, // 服务器ID
    sku_check_off: String?,
    sku_type: Int,
    sku_image: String,
    sku_name: String,
    sku_price: String,
    sku_inventory: Int,
    sku_desc: String,
    sku_unit: Int,
    sku_info: String,
    sku_order: Int,
): IntegratorSkuItem {
    // Named arguments make the position of sku_order and sku_info in this call irrelevant.
    return IntegratorSkuItem(
        sku_guid = sku_guid,
        sku_no = sku_no,
        sku_check_off = sku_check_off,
        sku_type = sku_type,
        sku_image = sku_image,
        sku_name = sku_name,
        sku_price = sku_price,
        sku_inventory = sku_inventory,
        sku_desc = sku_desc,
        sku_unit = sku_unit,
        sku_order = sku_order,
        sku_info = sku_info
    )

}
