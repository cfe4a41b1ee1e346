// Stand-in for Google Play services maps: linear mapping between LatLng and screen pixels
// (256 * 2^zoom pixels per 360 degrees, camera target at the centre of the padded map view).
package com.google.android.gms.maps;

import android.graphics.Point;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final LatLng target;
    private final double scale;
    private final int centerX, centerY;

    Projection(CameraPosition camera, int centerX, int centerY) {
        target = camera.target;
        // Latitude is linear here, unlike the real Mercator projection.
        scale = 256 * Math.pow(2, camera.zoom) / 360;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centerX + (location.longitude - target.longitude) * scale),
                (int) Math.round(centerY - (location.latitude - target.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centerY) / scale, target.longitude + (point.x - centerX) / scale);
    }
}
