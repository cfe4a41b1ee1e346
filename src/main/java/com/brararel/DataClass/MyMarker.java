/*
 * Stores a marker's label, icon name and coordinates, all set once in the constructor. Only
 * latitude and longitude can be read back, through the two getters.
 */
package com.brararel.DataClass;

/**
 * A map marker's label, icon name and position.
 */
public class MyMarker {
    private String mLabel;
    private String mIcon;
    private double mLatitude;
    private double mLongitude;

    public MyMarker(String label, String icon, double latitude, double longitude) {
        mLabel = label;
        mIcon = icon;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }
}
