package event;

import java.util.List;

import app.device.command.DeviceKey;

/** TV channels were chosen: keys = the channel keys, actionId = the R.id of the request they answer. */
public class TvChannelsResultEvent {
    public int actionId;
    public List<DeviceKey> keys;
}
