/*
 * Holds location-update intervals in both seconds and milliseconds, with each millisecond value
 * equal to its seconds value times 1000.
 */
package com.brararel.constant;

public class GData {
    public static final int FAST_CEILING_IN_SECONDS = 10;
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = 10 * 1000;
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5 * 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    public static final int MILLISECONDS_PER_SECOND = 1000;
}
