/*
 * Wraps each integrator order and customer operation as one blocking gateway call. Every public
 * method builds a JSON query with a method name and a para object holding the account's uid and
 * pwd plus the request fields. It then logs a copy with the password masked, sends the query
 * through GatewayRequestHelper.requestSync and turns a successful reply into model objects with
 * fromJson or listFromJson. A failed reply and any exception met on the way both leave the method
 * as ApiResponse.ApiException. The class keeps no fields, so its methods need no call order.
 */
package com.jalrolor.app.smartlink.kt.integrator

import account.Account
import app.command.GatewayRequestHelper
import app.util.ApiResponse
import app.util.DebugLog
import org.json.JSONObject

class IntegratorOrderDataSource {
    /**
     * Identifies the order to cancel by order_no alone; no other field of integratorOrderData is
     * sent, and the returned object is built from the reply's data rather than from the argument.
     */
    fun cancelOrder(accountObject: Account, integratorOrderData: IntegratorOrderData): IntegratorOrderData {
        try {
            val queryObject = JSONObject()
            queryObject.put("method", "app.user.integrator.order.cancel")
            val para = JSONObject()
            para.put("uid", accountObject.uid)
            para.put("pwd", accountObject.pwd)
            para.put("order_no", integratorOrderData.order_no)
            queryObject.put("para", para)
            // The log gets a masked copy, while the real queryObject, still holding pwd, is what
            // requestSync sends on the next line.
            DebugLog.debugPrint("IntegratorOrderDataSource", "cancelOrder doInBackground queryObject ${maskPassword(queryObject)}")
            val resultJsonObject = GatewayRequestHelper.requestSync(false, queryObject)
            if (resultJsonObject.isSuccess) {
                return IntegratorOrderData.fromJson(resultJsonObject.data)
            }
            // A reply that is not a success becomes an exception carrying the gateway's message;
            // it is thrown inside the try, so the catch below also sees it.
            throw ApiResponse.ApiException(resultJsonObject.message, null)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // An ApiException is rethrown unchanged so the gateway message survives; any other
            // exception, such as a JSONException from put or fromJson, is wrapped with a null
            // message and kept as the cause, and printStackTrace runs in both cases.
            throw e as? ApiResponse.ApiException ?: ApiResponse.ApiException(null, e)
        }
    }

    /**
     * One request serves both create and update, with uuid taken from customerData.getUuid(). The
     * address fields map to the short keys name, tel, prov, city, area, address and note.
     */
    fun createOrUpdateCustomer(accountObject: Account, customerData: HomeAddress): HomeAddress {
        try {
            val queryObject = JSONObject()
            queryObject.put("method", "app.user.integrator.customer.add")
            val para = JSONObject()
            para.put("uid", accountObject.uid)
            para.put("pwd", accountObject.pwd)
            para.put("uuid", customerData.getUuid())
            para.put("name", customerData.contactName)
            para.put("tel", customerData.contactPhone)
            para.put("prov", customerData.province)
            para.put("city", customerData.city)
            para.put("area", customerData.district)
            para.put("address", customerData.detailAddress)
            para.put("note", customerData.getNote())
            queryObject.put("para", para)
            DebugLog.debugPrint("IntegratorOrderDataSource", "createOrUpdateCustomer doInBackground queryObject ${maskPassword(queryObject)}")
            val resultJsonObject = GatewayRequestHelper.requestSync(false, queryObject)
            if (resultJsonObject.isSuccess) {
                return HomeAddress.fromJson(resultJsonObject.data)
            }
            throw ApiResponse.ApiException(resultJsonObject.message, null)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            throw e as? ApiResponse.ApiException ?: ApiResponse.ApiException(null, e)
        }
    }

    /**
     * Sends the order fields exactly as they are in integratorOrderData, order_no included; the
     * repository uses this same call for updates, and no separate update request exists here.
     */
    fun createOrder(accountObject: Account, integratorOrderData: IntegratorOrderData): IntegratorOrderData {
        try {
            val queryObject = JSONObject()
            queryObject.put("method", "app.user.integrator.order.create")
            val para = JSONObject()
            para.put("uid", accountObject.uid)
            para.put("pwd", accountObject.pwd)
            para.put("order_no", integratorOrderData.order_no)
            para.put("order_subject", integratorOrderData.order_subject)
            para.put("order_note", integratorOrderData.order_note)
            para.put("order_info", integratorOrderData.order_info)
            para.put("order_type", integratorOrderData.order_type)
            para.put("order_customer", integratorOrderData.order_customer)
            queryObject.put("para", para)
            DebugLog.debugPrint("IntegratorOrderDataSource", "createOrder doInBackground queryObject ${maskPassword(queryObject)}")
            val resultJsonObject = GatewayRequestHelper.requestSync(false, queryObject)
            if (resultJsonObject.isSuccess) {
                return IntegratorOrderData.fromJson(resultJsonObject.data)
            }
            throw ApiResponse.ApiException(resultJsonObject.message, null)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            throw e as? ApiResponse.ApiException ?: ApiResponse.ApiException(null, e)
        }
    }

    /**
     * Returns true only on success; a failed reply throws instead, so this method never returns
     * false.
     */
    fun deleteCustomer(accountObject: Account, customerData: HomeAddress): Boolean {
        try {
            val queryObject = JSONObject()
            queryObject.put("method", "app.user.integrator.customer.delete")
            val para = JSONObject()
            para.put("uid", accountObject.uid)
            para.put("pwd", accountObject.pwd)
            para.put("uuid", customerData.getUuid())
            queryObject.put("para", para)
            DebugLog.debugPrint("IntegratorOrderDataSource", "deleteCustomer doInBackground queryObject ${maskPassword(queryObject)}")
            val resultJsonObject = GatewayRequestHelper.requestSync(false, queryObject)
            if (resultJsonObject.isSuccess) {
                return true
            }
            throw ApiResponse.ApiException(resultJsonObject.message, null)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            throw e as? ApiResponse.ApiException ?: ApiResponse.ApiException(null, e)
        }
    }

    /**
     * Lists the account's customers; the request carries only uid and pwd, with no paging or
     * filter fields.
     */
    @Throws(ApiResponse.ApiException::class)
    fun fetchLatestCustomers(accountObject: Account): List<HomeAddress> {
        try {
            val queryObject = JSONObject()
            queryObject.put("method", "app.user.integrator.customer.list")
            val para = JSONObject()
            para.put("uid", accountObject.uid)
            para.put("pwd", accountObject.pwd)
            queryObject.put("para", para)
            DebugLog.debugPrint("IntegratorOrderDataSource", "fetchLatestCustomers doInBackground queryObject ${maskPassword(queryObject)}")
            // The list calls pass true here while the create, cancel and delete calls pass false.
            // The reply is read as an array, dataArray, not as a single object.
            val resultJsonObject = GatewayRequestHelper.requestSync(true, queryObject)
            if (resultJsonObject.isSuccess) {
                // listFromJson receives the whole dataArray at once, whereas fetchLatestOrders
                // below walks its array element by element.
                return HomeAddress.listFromJson(resultJsonObject.dataArray)
            }
            throw ApiResponse.ApiException(resultJsonObject.message, null)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            throw e as? ApiResponse.ApiException ?: ApiResponse.ApiException(null, e)
        }
    }

    /**
     * Lists the orders of a single orderType, which is sent as order_type.
     */
    @Throws(ApiResponse.ApiException::class)
    fun fetchLatestOrders(accountObject: Account, orderType: String): List<IntegratorOrderData> {
        try {
            val queryObject = JSONObject()
            queryObject.put("method", "app.user.integrator.order.list")
            val para = JSONObject()
            para.put("uid", accountObject.uid)
            para.put("pwd", accountObject.pwd)
            para.put("order_type", orderType)
            queryObject.put("para", para)
            DebugLog.debugPrint("IntegratorOrderDataSource", "fetchLatestOrders doInBackground queryObject ${maskPassword(queryObject)}")
            val resultJsonObject = GatewayRequestHelper.requestSync(true, queryObject)
            if (resultJsonObject.isSuccess) {
                val jsonArray = resultJsonObject.dataArray
                // The list is sized to the array up front; an empty array yields an empty list,
                // not an exception.
                val list = ArrayList<IntegratorOrderData>(jsonArray.length())
                for (i in 0 until jsonArray.length()) {
                    // getJSONObject throws a JSONException when an element is not an object, and
                    // the catch wraps it, so one bad element fails the whole call.
                    val jsonData = jsonArray.getJSONObject(i)
                    val orderData = IntegratorOrderData.fromJson(jsonData)
                    list.add(orderData)
                }
                return list
            }
            throw ApiResponse.ApiException(resultJsonObject.message, null)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            throw e as? ApiResponse.ApiException ?: ApiResponse.ApiException(null, e)
        }
    }

    // 日志中不输出密码
    private fun maskPassword(queryObject: JSONObject): JSONObject {
        // The round trip through toString produces a separate object, so masking never touches the
        // query that is sent. For example, a para holding pwd logs as pwd *** while the original
        // keeps its value. optJSONObject yields null when para is missing, and the put is then
        // skipped.
        val copy = JSONObject(queryObject.toString())
        copy.optJSONObject("para")?.put("pwd", "***")
        return copy
    }

    companion object
}
