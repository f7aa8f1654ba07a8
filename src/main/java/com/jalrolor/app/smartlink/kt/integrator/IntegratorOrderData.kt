/*
 * Models one order as flat fields, with the customer's address kept as JSON text in
 * order_customer, and maps it to and from an org.json object that uses the property names as keys.
 * fromJson reads every key with a fallback and hands the values to create, which passes them by
 * position to the constructor. toJson writes the same fifteen keys, so a round trip keeps every
 * field. Status checks compare order_status against fixed codes.
 */
package com.jalrolor.app.smartlink.kt.integrator

import org.json.JSONObject

/**
 * order_type and order_info have no default and must always be supplied; every other property
 * defaults to an empty string or status 0.
 */
data class IntegratorOrderData(
    val order_no: String = "",
    
    val order_type: String,
    val order_subject: String = "",
    val order_note: String = "",
    val order_info: String,
    val order_customer: String = "",
    val order_createtime: String = "",
    val order_updatetime: String = "",
    val order_deliverytime: String = "",
    val order_status: Int = 0,
    val order_status_desc: String = "",
    val order_price: String = "",
    val order_pay_price: String = "",
    val order_express: String = "",
    val order_creator: String = ""
) {
    fun hasNo(): Boolean {
        return order_no.isNotEmpty()
    }
    fun isClosed(): Boolean {
        return order_status == -1
    }
    /**
     * True for -1 or 2; the default 0 is neither, so an order without a status is not terminal.
     */
    fun isTerminal(): Boolean {
        return order_status == -1 || order_status == 2
    }
    companion object {
        /**
         * Takes all fifteen values in constructor order with no defaults; adjacent String
         * parameters can be swapped without a compile error, so callers must keep this order.
         */
        fun create(order_no: String,

                   order_type: String,
                   order_subject: String,
                   order_note: String,
                   order_info: String,
                   order_customer: String,
                   order_createtime: String,
                   order_updatetime: String,
                   order_deliverytime: String,
                   order_status: Int,
                   order_status_desc: String,
                   order_price: String,
                   order_pay_price: String,
                   order_express: String,
                   order_creator: String) : IntegratorOrderData =
            IntegratorOrderData(order_no,order_type,order_subject,order_note,order_info,order_customer,order_createtime,order_updatetime,order_deliverytime,order_status,order_status_desc,order_price,order_pay_price,order_express,order_creator)


        fun fromJson(jsonObject: JSONObject): IntegratorOrderData {
            // Every string key falls back to an empty string, so an empty JSON object still yields
            // an order with blank fields and status 0.
            val orderNo = jsonObject.optString("order_no", "")
            val orderType = jsonObject.optString("order_type", "");
            val subject = jsonObject.optString("order_subject", "");
            val note = jsonObject.optString("order_note", "");
            val info = jsonObject.optString("order_info", "");
            val customer = jsonObject.optString("order_customer", "");
            val createtime = jsonObject.optString("order_createtime", "");
            val updatetime = jsonObject.optString("order_updatetime", "");
            val deliverytime = jsonObject.optString("order_deliverytime", "");
            // A missing or non-numeric order_status becomes 0, the same as the constructor
            // default.
            val orderStatus = jsonObject.optInt("order_status", 0);
            val orderStatusDesc = jsonObject.optString("order_status_desc", "");
            val orderPrice = jsonObject.optString("order_price", "");
            val orderPayPrice = jsonObject.optString("order_pay_price", "");
            val orderExpress = jsonObject.optString("order_express", "");
            val orderCreator = jsonObject.optString("order_creator", "");
            return create(orderNo,orderType,subject,note,info,customer,createtime,updatetime,deliverytime,orderStatus,orderStatusDesc,orderPrice,orderPayPrice, orderExpress, orderCreator)
        }

        fun toJson(integratorOrderData: IntegratorOrderData): JSONObject {
            val json = JSONObject()
            json.put("order_no", integratorOrderData.order_no);

            json.put("order_type", integratorOrderData.order_type);
            json.put("order_subject", integratorOrderData.order_subject);
            json.put("order_note", integratorOrderData.order_note);
            json.put("order_info", integratorOrderData.order_info);
            json.put("order_customer", integratorOrderData.order_customer);
            json.put("order_createtime", integratorOrderData.order_createtime);
            json.put("order_updatetime", integratorOrderData.order_updatetime);
            json.put("order_deliverytime", integratorOrderData.order_deliverytime);
            // Written as a JSON number, which fromJson reads back with optInt.
            json.put("order_status", integratorOrderData.order_status);
            json.put("order_status_desc", integratorOrderData.order_status_desc);
            json.put("order_price", integratorOrderData.order_price);
            json.put("order_pay_price", integratorOrderData.order_pay_price);
            json.put("order_express", integratorOrderData.order_express);
            json.put("order_creator", integratorOrderData.order_creator);
            return json
        }
    }
}
