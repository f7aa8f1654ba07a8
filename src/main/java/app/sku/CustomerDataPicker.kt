package app.sku

import com.jalrolor.app.smartlink.kt.integrator.HomeAddress
import v5.c_2

fun pick(customerData: HomeAddress) {
    // Wraps the chosen address in an event and hands it to c_2.d().m.
    c_2.d().m(CustomerDataPickEvent(customerData))
}
