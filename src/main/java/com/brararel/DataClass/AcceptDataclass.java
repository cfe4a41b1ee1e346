/*
 * Carries two ids, pickup and destination as text plus latitude/longitude, a time value kept as
 * text, and contact details (email, full name, image path) in one mutable object. The constructor
 * fills every field at once. After that, each getter/setter pair reads or replaces one field with
 * no checks. There are two exceptions: the pickup longitude setter parses text into a double, and
 * the two time accessor pairs share a single field.
 */
package com.brararel.DataClass;

public class AcceptDataclass {

 private String userId;
        private String driver_id;
        private String pickup_location;
    private double pickup_location_latitude,pickup_location_longitude;
      private String full_name,email,full_path_image;
     private String destination_location;
        private double destination_location_latitude,destination_location_longitude;
      /**
       * This field backs both getEstimatedTimeForPickup and getEstimatedTotalTimeForRide, so a
       * value set through either pair is the one both getters return.
       */
      private String _total_time_for_ride;

    /**
     * Arguments map one-to-one onto fields, but the tail order is time text, then email, then full
     * name, then image path, which differs from the field declaration order. All four are Strings,
     * so a swapped argument still compiles and is stored in the wrong field.
     */
    public AcceptDataclass(String user_id, String driver_id, String pickup_location,
                           double pickup_location_latitude, double pickup_location_longitude,
                           String destination_location, double destination_location_latitude,
                           double destination_location_longitude, String _total_time_for_ride,
                           String email, String full_name, String full_path_image) {
        this.userId = user_id;
        this.driver_id = driver_id;
        this.pickup_location = pickup_location;
        this.pickup_location_latitude = pickup_location_latitude;
        this.pickup_location_longitude = pickup_location_longitude;
        this.destination_location = destination_location;
        this.destination_location_latitude = destination_location_latitude;
        this.destination_location_longitude = destination_location_longitude;
        this._total_time_for_ride = _total_time_for_ride;
        this.email=email;
        this.full_name=full_name;
        this.full_path_image=full_path_image;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDriverId() {
        return driver_id;
    }

    public void setDriverId(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getPickupLocation() {
        return pickup_location;
    }

    public void setPickupLocation(String pickup_location) {
        this.pickup_location = pickup_location;
    }

    public double getPickupLocationLatitude() {
        return pickup_location_latitude;
    }

    public void setPickupLocationLatitude(double pickup_location_latitude) {
        this.pickup_location_latitude = pickup_location_latitude;
    }

    /**
     * Returns a double even though its setter takes text, so the value read back is the parsed
     * number, not the original string.
     */
    public double getPickupLocationLongitude() {
        return pickup_location_longitude;
    }

    // The argument is text; the stored longitude is the number it holds.
    public void setPickupLocationLongitude(String pickupLocationLongitude) {
        // Double.parseDouble trims surrounding whitespace and throws NumberFormatException for
        // non-numeric text (NullPointerException for null), leaving the old value in place; for
        // example " -0.1278 " stores -0.1278.
        this.pickup_location_longitude = Double.parseDouble(pickupLocationLongitude);
    }

    public String getEstimatedTimeForPickup() {
        return _total_time_for_ride;
    }

    /**
     * Writes the same field as setEstimatedTotalTimeForRide, so whichever of the two setters runs
     * last wins.
     */
    public void setEstimatedTimeForPickup(String _total_time_for_ride) {
        this._total_time_for_ride = _total_time_for_ride;
    }

    public String getDestinationLocation() {
        return destination_location;
    }

    public void setDestinationLocation(String destination_location) {
        this.destination_location = destination_location;
    }

    public double getDestinationLocationLatitude() {
        return destination_location_latitude;
    }

    public void setDestinationLocationLatitude(double destination_location_latitude) {
        this.destination_location_latitude = destination_location_latitude;
    }

    public double getDestinationLocationLongitude() {
        return destination_location_longitude;
    }

    public void setDestinationLocationLongitude(double destination_location_longitude) {
        this.destination_location_longitude = destination_location_longitude;
    }

    public String getEstimatedTotalTimeForRide() {
        return _total_time_for_ride;
    }

    public void setEstimatedTotalTimeForRide(String _total_time_for_ride) {
        this._total_time_for_ride = _total_time_for_ride;
    }
    public String getName() {
        return full_name;
    }

    public void setName(String full_name) {
        this.full_name = full_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public String getImage() {
        return full_path_image;
    }

    public void setImage(String full_path_image) {
        this.full_path_image = full_path_image;
    }
}
