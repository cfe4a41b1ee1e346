// Stand-in for Google Play services maps: builds camera moves; bounds fit the given pixel box (see Projection).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Camera moves resolve at once to a position, and bounds are fitted with a flat scale per degree
 * instead of the Mercator projection that Google Maps uses.
 */
public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom, 0));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double pixelsPerDegree = Math.min((width - 2 * padding) / Math.max(ne.longitude - sw.longitude, 1e-9),
                (height - 2 * padding) / Math.max(ne.latitude - sw.latitude, 1e-9));
        float zoom = (float) Math.min(21, Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
        return new CameraUpdate(new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2,
                (sw.longitude + ne.longitude) / 2), zoom, 0));
    }
}
