/*
 * Maps a parsed SKU to its UI state, copying every field except sku_type and sku_info.
 */
package app.sku

fun IntegratorSkuItem.toUiState(): SkuItemUiState {
    return SkuItemUiState(
        sku_guid = sku_guid,
        sku_no = sku_no,
        sku_check_off = sku_check_off,
        sku_image = sku_image,
        sku_name = sku_name,
        sku_price = sku_price,
        sku_inventory = sku_inventory,
        sku_desc = sku_desc,
        sku_unit = sku_unit,
        sku_order = sku_order,
    )
}
