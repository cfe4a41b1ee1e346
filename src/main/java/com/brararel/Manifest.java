/*
 * Exposes two permission names, C2D_MESSAGE and MAPS_RECEIVE, as string constants under the nested
 * class Manifest.permission.
 */
package com.brararel;

public final class Manifest {
  public final static class permission {
    public final static String C2D_MESSAGE = "com.brararel.permission.C2D_MESSAGE";

    public final static String MAPS_RECEIVE = "com.brararel.permission.MAPS_RECEIVE";
  }
}
