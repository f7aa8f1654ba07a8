package ui;

import app.command.GatewayRequestHelper;
import app.util.ApiResponse;

import org.json.JSONObject;

/**
 * The sync service's channel to the cloud: sends one {"method":..,"para":..} request through the
 * app's gateway request core and gives back the cloud's answer.
 */
public class AcCheckView {
    public ApiResponse request(JSONObject request) {
        return GatewayRequestHelper.requestSync(false, request);
    }
}
