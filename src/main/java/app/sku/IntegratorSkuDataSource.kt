/*
 * Loads the integrator's goods list from the gateway and turns each returned JSON object into an
 * IntegratorSkuItem. fetchLatestSkus builds the request from the account's uid and pwd, sends it
 * synchronously and hands each element of the response data array to parseSkuItem. parseSkuItem
 * fills in defaults for missing fields and passes the values to the top-level create factory. All
 * failures reach the caller as ApiResponse.ApiException.
 */
package app.sku

import account.Account
import app.command.GatewayRequestHelper
import app.util.ApiResponse
import app.util.DebugLog
import org.json.JSONObject

class IntegratorSkuDataSource {
    /**
     * Blocks until the gateway answers, so it must not run on the main thread.
     */
    fun fetchLatestSkus(accountObject: Account): List<IntegratorSkuItem> {
        try {
            val queryObject = JSONObject()
            queryObject.put("method", "app.user.integrator.goods.list")
            val para = JSONObject()
            para.put("uid", accountObject.uid)
            para.put("pwd", accountObject.pwd)
            queryObject.put("para", para)
            // Only the method is logged so the password stays out of the log
            DebugLog.debugPrint(
                "IntegratorSkuDataSource",
                "fetchLatestSkus doInBackground queryObject ${queryObject.optString("method")}"
            )

            val queryResponse = GatewayRequestHelper.requestSync(true, queryObject)
            if (queryResponse.isSuccess) {
                val array = queryResponse.dataArray
                // Presized to the array length because exactly one item is added per element.
                val itemList = ArrayList<IntegratorSkuItem>(array.length())
                var i = 0
                while (i < array.length()) {
                    val item = array.getJSONObject(i)

                    val skuItem = parseSkuItem(item)
                    itemList.add(skuItem)

                    i++
                }
                return itemList
            } else {
                throw ApiResponse.ApiException(queryResponse.message, null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            throw ApiResponse.ApiException(null, e)
        }
    }

    companion object {
        /**
         * Missing fields become defaults: empty strings, -1 for sku_type, and 0 for the other
         * optInt values.
         */
        fun parseSkuItem(jsonObject: JSONObject): IntegratorSkuItem {
            val _guid = jsonObject.optString("_guid", "")
            val sku_no = jsonObject.optString("sku_no", "")
            val sku_check_off: String? = jsonObject.optString("sku_check_off", "")
            val sku_type = jsonObject.optInt("sku_type", -1)
            val sku_image = jsonObject.optString("sku_image", "")
            // Unlike the other fields, getString throws when "sku_name" is missing, which makes
            // the whole fetch fail.
            val sku_name = jsonObject.getString("sku_name")
            // An absent or empty price maps to null here and then to "0.00" below, so sku_price is
            // never empty.
            val skuPriceValue: String? =
                jsonObject.optString("sku_price")
                    .let {
                        if (it.isEmpty()) {
                            return@let null
                        }
                        it
                    }
            val sku_price = skuPriceValue ?: "0.00"
            val sku_inventory = jsonObject.optInt("sku_inventory")
            val sku_desc = jsonObject.optString("sku_desc")
            val sku_unit = jsonObject.optInt("sku_unit")
            val sku_info = jsonObject.optString("sku_info")
            val sku_order = jsonObject.optInt("sku_order")
            return create(
                _guid,
                sku_no,
                sku_check_off,
                sku_type,
                sku_image,
                sku_name,
                sku_price,
                sku_inventory,
                sku_desc,
                sku_unit,
                sku_info,
                sku_order
            )
        }
    }
}
