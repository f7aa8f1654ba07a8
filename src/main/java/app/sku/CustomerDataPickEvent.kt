/*
 * Event carrying a chosen home address, for posting on an event bus.
 */
package app.sku

import com.jalrolor.app.smartlink.kt.integrator.HomeAddress

data class CustomerDataPickEvent(val customerData: HomeAddress)
