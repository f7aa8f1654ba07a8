/*
 * An OAuth API that can also read a device's full state from its cloud.
 */
package cloud.velraria;

import app.heatpump.DeviceState;

import oauth.OAuthApi;

public interface CloudDeviceApi extends OAuthApi {
    DeviceState getFullStatus(DeviceInfo gateway) throws Exception;
}
