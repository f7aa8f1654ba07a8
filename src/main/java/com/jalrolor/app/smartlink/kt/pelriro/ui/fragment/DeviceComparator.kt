/*
 * Orders device controller objects by their display names through compareValues, so lists sorted
 * with it read in name order.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment

import app.device.command.DeviceControllerObject

class DeviceComparator : Comparator<DeviceControllerObject> {
    override fun compare(o1: DeviceControllerObject, o2: DeviceControllerObject): Int {
        return compareValues(o1.getDisplayName(), o2.getDisplayName())
    }
}
