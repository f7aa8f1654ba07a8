package com.jalrolor.app.smartlink.service;

import android.content.Context;
import android.content.Intent;

import app.controller.ControllerTcpService;

/**
 * The app's center-control service: ControllerTcpService kept running (started) while the home pages are
 * open, and bound by the screens that send commands.
 */
public class JalrolorCenterControlService extends ControllerTcpService {
    public static void startCenterControl(Context context) {
        context.startService(new Intent(context, JalrolorCenterControlService.class));
    }

    public static void stopCenterControl(Context context) {
        context.stopService(new Intent(context, JalrolorCenterControlService.class));
    }
}
