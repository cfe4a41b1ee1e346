// Stand-in for Google Play services location: the API token added to a GoogleApiClient.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api<Void> API = new Api<>();
}
