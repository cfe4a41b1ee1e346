// Stand-in for Google Play services: names an API a GoogleApiClient uses; O is its options type.
package com.google.android.gms.common.api;

public final class Api<O> {
}
