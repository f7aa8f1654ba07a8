/*
 * Application class that creates one ModeUtils sync service on the first getSyncService call and
 * returns the same instance afterwards.
 */
package com.jalrolor.app.smartlink

import sync.ModeUtils
import ui.AcCheckView
import app.common.toast.SmartLinkApplication
import core.UserAccount

open class iCLICKApplication : SmartLinkApplication() {
    private var syncService: ModeUtils ?= null

    fun getSyncService(): ModeUtils {
        if(syncService == null) {
            syncService = ModeUtils(AcCheckView(), UserAccount.getInstance())
        }
        return syncService!!
    }
}
