/*
 * Converts between UI SKU state, order line items and their JSON form.
 */
package app.sku

import org.json.JSONObject

/**
 * The count is supplied by the caller, as the UI state carries none.
 */
fun SkuItemUiState.toSkuItemData(skuCount: Int): IntegratorOrderSkuItemData {
    return IntegratorOrderSkuItemData(
        sku_guid = sku_guid,
        sku_no = sku_no,
        sku_check_off = sku_check_off,
        sku_image = sku_image,
        sku_name = sku_name,
        sku_price = sku_price,
        sku_unit = sku_unit,
        sku_count = skuCount
    )
}

/**
 * Reads the keys written by toJson below, with the guid under "_guid". Each getString or getInt
 * throws JSONException when its key is missing.
 */
fun JSONObject.fromJson(): IntegratorOrderSkuItemData {
    return IntegratorOrderSkuItemData(
        // 通过 getString(key) 获取字段的值
        sku_guid = getString("_guid"), // 注意 JSON 中的键名是 "_guid"
        sku_no = getString("sku_no"),
        sku_check_off = getString("sku_check_off"),
        sku_image = getString("sku_image"),
        sku_name = getString("sku_name"),
        sku_price = getString("sku_price"),
        sku_unit = getInt("sku_unit"),
        sku_count = getInt("sku_count")
    )
}

/**
 * Writes the guid under "_guid", matching the key the gateway uses in parseSkuItem.
 */
fun IntegratorOrderSkuItemData.toJson(): JSONObject {
    val info = JSONObject()
    info.put("_guid", sku_guid)
    info.put("sku_no", sku_no)
    info.put("sku_check_off", sku_check_off)
    info.put("sku_image", sku_image)
    info.put("sku_name", sku_name)
    info.put("sku_price", sku_price)
    info.put("sku_unit", sku_unit)
    info.put("sku_count", sku_count)
    return info
}
