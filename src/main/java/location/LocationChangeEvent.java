package location;

import com.baidu.location.BDLocation;

/**
 * The answer of a location request on the bus: the request's code and the location found, null
 * when none came back. resultCode 0 means located; otherwise location may still carry the failed
 * attempt (its type tells why).
 */
public class LocationChangeEvent {
    public int requestCode;
    public BDLocation location;
    public int resultCode;

    /** Whether this answer carries a location. */
    public boolean isReturnLocation() {
        return resultCode == 0 && location != null;
    }
}
