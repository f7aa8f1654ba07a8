/*
 * Holds one label's print fields and serializes them to a JSON object, storing the bottom text
 * under the "mac" key.
 */
package app.production

import org.json.JSONObject

data class PrintableProductionInfoData(
    val title: String = "",
    val qrcode: String = "",
    val bottom: String = "",
    private val count: Int = 1
){

    fun toJson(): JSONObject {
        val data = JSONObject()
        data.put("title", title)
        data.put("qrcode", qrcode)
        data.put("mac", bottom)
        data.put("count", count)
        return data
    }

}
