/*
 * Panel variant that uses a TimerPanelHandler and shows only the work-mode text in the info line,
 * leaving out the fan speed that the base class includes.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import android.content.Context;

import app.ac.panel.PanelHandler;
import app.ac.panel.PanelHandler2;
import app.ac.panel.TimerPanelHandler;
import app.heatpump.ResourceMapper;

public class ACPanelSimpleDeviceView extends ACPanelDeviceView {
    public ACPanelSimpleDeviceView(Context context) {
        super(context);
    }

    @Override
    protected PanelHandler2 createHandler() {
        return new TimerPanelHandler(this);
    }

    @Override
    protected void updateStatusText() {
        PanelHandler handler = getACPanelHandler();
        // With no handler, the info text is set through setTextOrDash with an empty string.
        if (handler != null) {
            StringBuilder sbOprationInfo = new StringBuilder();

            // When the work-mode index is -1, the info text ends up empty.
            if (handler.workModeIndex != -1 && handler.workModeIndex != -1) {
                sbOprationInfo.append(getResString(ResourceMapper.mapFaultTextId(handler.workModeIndex)));
            }
            infoText.setText(sbOprationInfo.toString());
        } else {
            setTextOrDash(infoText, "");
        }
    }
}
