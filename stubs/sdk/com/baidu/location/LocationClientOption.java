// Stand-in for Baidu location SDK com.baidu.location.LocationClientOption (served by no registry).
package com.baidu.location;

public class LocationClientOption {
    public boolean isNeedAddress;
    public boolean openGps;
    public int scanSpan;
    public String coorType = "gcj02";

    public void setIsNeedAddress(boolean b) { isNeedAddress = b; }
    public void setOpenGps(boolean b) { openGps = b; }
    public void setScanSpan(int ms) { scanSpan = ms; }
    public void setCoorType(String t) { coorType = t; }
}
