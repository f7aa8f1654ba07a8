// Stand-in for Baidu location SDK com.baidu.location.LocationClient (served by no registry).
// Location comes from Android's LocationManager (last known fix of GPS, then network provider, else a
// single update); the address from android.location.Geocoder when the option asks for it.
// scanSpan > 0 repeats the request at that interval until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption o) {
        option = o;
    }

    public void registerLocationListener(BDAbstractLocationListener l) {
        listeners.add(l);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener l) {
        listeners.remove(l);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(this::locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(this::locate);
        return 0;
    }

    private void locate() {
        if (!started) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        int type = BDLocation.TypeCriteriaException;
        try {
            if (lm != null) {
                fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                type = BDLocation.TypeGpsLocation;
                if (fix == null) {
                    fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    type = BDLocation.TypeNetWorkLocation;
                }
                if (fix == null && option.openGps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, loc -> deliver(loc, BDLocation.TypeGpsLocation), Looper.getMainLooper());
                    return;
                }
            }
        } catch (SecurityException e) {
            fix = null;
        }
        deliver(fix, fix == null ? BDLocation.TypeCriteriaException : type);
    }

    private void deliver(Location fix, int type) {
        BDLocation loc = new BDLocation();
        loc.setLocType(type);
        if (fix != null) {
            // The coordinates are copied straight from Android's fix, and option.coorType is never
            // read. The Baidu SDK instead returns coordinates converted to the requested system,
            // such as gcj02 or bd09ll.
            loc.setLatitude(fix.getLatitude());
            loc.setLongitude(fix.getLongitude());
            if (option.isNeedAddress && Geocoder.isPresent()) {
                try {
                    List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        Address a = list.get(0);
                        String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                        loc.setAddress(line, a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare());
                    }
                } catch (Exception e) {
                    loc.setLocType(BDLocation.TypeNetWorkException);
                }
            }
        }
        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
            l.onReceiveLocation(loc);
        }
        if (started && option.scanSpan >= 1000) {
            handler.postDelayed(this::locate, option.scanSpan);
        }
    }
}
