// Stand-in for Google Play services maps: a marker on the map (position, rotation, visibility, icon).
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    private float rotation;
    private boolean visible = true;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        rotation = options.rotation;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The SDK's Marker offers setIcon but no getIcon; here the icon never changes.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
