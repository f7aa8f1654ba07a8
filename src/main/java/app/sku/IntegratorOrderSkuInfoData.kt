/*
 * Wraps a list of order SKU lines and serializes it into the JSON sent with an order.
 */
package app.sku

import org.json.JSONArray
import org.json.JSONObject

data class IntegratorOrderSkuInfoData(val itemDataList: List<IntegratorOrderSkuItemData>) {
    fun toJson(): JSONObject {
        val itemJSONArray = JSONArray()

        for (info in itemDataList) {
            val jsonObject = info.toJson()
            itemJSONArray.put(jsonObject)
        }
        val object1 = JSONObject()
        // The array is stored as its string form, so "sku_info" holds text rather than a nested
        // JSON array.
        object1.put("sku_info", itemJSONArray.toString())
        return object1
    }
}
