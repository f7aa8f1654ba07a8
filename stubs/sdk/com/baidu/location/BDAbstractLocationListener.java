// Stand-in for Baidu location SDK com.baidu.location.BDAbstractLocationListener (served by no registry).
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
