/*
 * Holds two base URLs, each ending in a slash.
 */
package com.brararel.constant;

public class UrlUtility {
   public static String BaseUrl = "https://www.ride-service.example/";
   public static String GoogleUrl = "https://maps.googleapis.com/maps/api/";
}
