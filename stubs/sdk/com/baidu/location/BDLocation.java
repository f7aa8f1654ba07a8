// Stand-in for Baidu location SDK com.baidu.location.BDLocation (the Baidu SDK is served by no registry).
// Filled by the LocationClient stand-in from Android's LocationManager and Geocoder.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private double latitude;
    private double longitude;
    private int locType = TypeCriteriaException;
    private String addrStr;
    private String province;
    private String city;
    private String district;
    private String street;

    public double getLatitude() { return latitude; }
    public void setLatitude(double v) { latitude = v; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double v) { longitude = v; }
    public int getLocType() { return locType; }
    public void setLocType(int t) { locType = t; }
    public String getAddrStr() { return addrStr; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }

    public void setAddress(String addr, String province, String city, String district, String street) {
        this.addrStr = addr;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }
}
