package app.heatpump;

/**
 * A Device with index/Label string
 *
 */

public class IndexedDevice extends DeviceState {

    // index / sub index
    public int index=-1;
    /**
     * -1 means unset for both index fields.
     */
    public int subIndex=-1;
    public String label=null;

    public IndexedDevice(int protocolType) {
        super(protocolType);
    }

}
