package com.melritor.library.lbs.baidu.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.greenrobot.eventbus.EventBus;

import location.LocationChangeEvent;

/**
 * One-shot location requests with an address: the answer is posted on the bus as a
 * LocationChangeEvent carrying the caller's request code (resultCode 0 with the location, 300
 * with a failed location's type, 1 when none came within the timeout).
 */
public class BaiduLocationService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_TIMEOUT = 1;
    public static final int RESULT_ERROR = 300;

    public static void requestLocation(Context context, int timeoutSeconds, final int requestCode) {
        final LocationClient client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        client.setLocOption(option);
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                client.stop();
                post(requestCode, RESULT_TIMEOUT, null);
            }
        };
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                handler.removeCallbacks(timeout);
                client.unRegisterLocationListener(this);
                client.stop();
                post(requestCode, isLocated(location) ? RESULT_OK : RESULT_ERROR, location);
            }
        });
        handler.postDelayed(timeout, timeoutSeconds * 1000L);
        client.start();
    }

    /** GPS, network and offline fixes are answers; every other type is a failure. */
    static boolean isLocated(BDLocation location) {
        if (location == null) {
            return false;
        }
        int type = location.getLocType();
        return type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                || type == BDLocation.TypeOffLineLocation;
    }

    private static void post(int requestCode, int resultCode, BDLocation location) {
        LocationChangeEvent event = new LocationChangeEvent();
        event.requestCode = requestCode;
        event.resultCode = resultCode;
        event.location = location;
        EventBus.getDefault().post(event);
    }
}
