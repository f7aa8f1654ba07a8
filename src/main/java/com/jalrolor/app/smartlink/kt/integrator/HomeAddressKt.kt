/*
 * Adds JSON export, order-customer parsing and display formatting to HomeAddress.
 */
package com.jalrolor.app.smartlink.kt.integrator

import org.json.JSONObject

fun HomeAddress.toJson() : JSONObject {
    val json = JSONObject()
    // Only eight keys are written; creator, code and create_time are left out, so fromJson
    // restores them as empty.
    json.put("uuid", getUuid())
    json.put("name", contactName)
    json.put("tel", contactPhone)
    json.put("note", getNote())
    json.put("prov", province)
    json.put("city", city)
    json.put("area", district)
    json.put("address", detailAddress)
    return json
}

/**
 * order_customer holds JSON object text; empty text yields an empty address, while malformed text
 * makes the JSONObject constructor throw.
 */
fun IntegratorOrderData.parseHomeAddress(): HomeAddress = if (order_customer.isNotEmpty()) HomeAddress.fromJson(JSONObject(order_customer)) else HomeAddress()

fun HomeAddress.formatAddress(onlyAddress: Boolean = false): String {
    if (onlyAddress) {
        return fullAddress
    }
    // Example: note Gate B, name Li, phone 123 gives Gate B, a newline, Li  123 with two spaces, a
    // newline, then fullAddress; an empty note drops the first line.
    var addressInfo = if (getNote().isNotEmpty()) {
        "${getNote()}${"\n"}${this.contactName}  ${this.contactPhone}${"\n"}${this.fullAddress}"
    } else {
        "${this.contactName}  ${this.contactPhone}${"\n"}${this.fullAddress}"
    }
    return addressInfo
}

fun HomeAddress.formatSummary(): String {
    val s = "${this.contactName}, ${contactPhone}, ${fullAddress}"
    return s
}
