package location;

import com.baidu.location.BDLocation;

/**
 * The answer of a location request on the bus: the request's code and the location found, null
 * when none came back.
 */
public class LocationChangeEvent {
    public int requestCode;
    public BDLocation location;

    /** Whether this answer carries a location. */
    public boolean isReturnLocation() {
        return location != null;
    }
}
