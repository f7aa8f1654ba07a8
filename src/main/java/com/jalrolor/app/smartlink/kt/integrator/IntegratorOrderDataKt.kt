/*
 * Lets an order call toJson on itself, delegating to the companion's toJson.
 */
package com.jalrolor.app.smartlink.kt.integrator

import org.json.JSONObject

fun IntegratorOrderData.toJson() : JSONObject = IntegratorOrderData.toJson(this)
