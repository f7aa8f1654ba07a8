/*
 * Event carrying a device and an error string. postEvent fills a new instance and posts it on the
 * default EventBus, so subscribers registered for this type receive it.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment

import app.device.command.DeviceControllerObject

//包含device和error的事件
class DeviceErrorEvent {
    var targetDevice: DeviceControllerObject? = null
    var error:String? = null

    companion object {
        fun postEvent(targetDevice: DeviceControllerObject?, error: String?) {
            val event = DeviceErrorEvent()
            event.targetDevice = targetDevice
            event.error = error
            org.greenrobot.eventbus.EventBus.getDefault().post(event)
        }
    }
}
