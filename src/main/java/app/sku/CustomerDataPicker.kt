package app.sku

import com.jalrolor.app.smartlink.kt.integrator.HomeAddress
import org.greenrobot.eventbus.EventBus

fun pick(customerData: HomeAddress) {
    // Wraps the chosen address in an event and posts it on the default EventBus.
    EventBus.getDefault().post(CustomerDataPickEvent(customerData))
}
