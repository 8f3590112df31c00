// Stand-in for the map SDK's LatLng: the map SDK isn't served, and no map is drawn here.
package com.google.android.m4b.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
