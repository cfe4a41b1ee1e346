package com.brararel.DataClass;

import android.location.Location;

/**
 * A bare point (set latitude and longitude) with Location's bearingTo, for heading the car marker.
 */
public class ValhallaLocation extends Location {
    public ValhallaLocation() {
        // Location needs a provider name; this one is only a label.
        super("valhalla");
    }
}
