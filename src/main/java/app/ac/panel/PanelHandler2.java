/*
 * Routes controller result events to a BaseView. Responses to the automatic query refresh the
 * view's device data, but only when ResponseChecker accepts them. Every other command's response
 * goes to the view's command handler with its DeviceState.
 */
package app.ac.panel;

import com.jalrolor.app.smartlink.R;

import app.command.ResponseChecker;
import app.device.command.CommandList.Command;
import app.heatpump.DeviceState;
import app.util.DebugLog;

import event.ControllerResultEvent;

public class PanelHandler2 {
    public boolean isPowerOn;
    public boolean isDataReceived;
    protected BaseView v;
    public PanelHandler2(BaseView bv) {
        isPowerOn=false;
        isDataReceived=false;
        v=bv;
    }

    public void handleMessage(ControllerResultEvent event) {
        Command commandObject = event.command;
        // Auto-query responses end here through the return, so they never reach dispatchResponse,
        // even when the validity check rejects them.
        if (commandObject.commandId == R.id.command_query_auto) {
            DebugLog.debugPrint("PanelHandler", "handlerMessage command_query_auto "+event.response);
            if (ResponseChecker.isValidResponse(event.response)) {
                updateData(event.response);
            }
            return;
        }
        DebugLog.debugPrint("PanelHandler", "handlerMessage receiveNewData "+event.response);
        dispatchResponse(commandObject, event.response);

    }

    /**
     * Protected so a subclass can route responses elsewhere; this version hands the command and
     * state straight to the view.
     */
    protected void dispatchResponse(Command commandObject, DeviceState resultObject) {
        v.handleCommand(commandObject,resultObject);
    }
    public void updateData(DeviceState config){
        v.updateFromDevice(config);
    }

}
