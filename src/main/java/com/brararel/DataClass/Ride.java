/*
 * Collects ids, status and timestamps, pickup, destination and driver positions, fare and coupon
 * values, taxi and person details, plus two point lists, in one mutable object. Almost every
 * value, coordinates and amounts included, is a String defaulting to the empty string. Callers
 * therefore parse numbers themselves and see "" rather than null before a setter runs. Each
 * accessor pair reads or writes one field with no validation or conversion. A few fields are
 * package-visible and the two point lists are public, so code can also change them without a
 * setter.
 */
package com.brararel.DataClass;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Ride {
  /**
   * Separate from id below: setRide_id and setid write different fields, so a caller must set the
   * one its readers use.
   */
  private   String ride_id="";

  private String id="";
  private String user_id="";
  private String status="";
 private String created="";
/**
 * Both time texts start as "00:00" rather than the empty string, so a caller reading them before
 * any update gets a zeroed value.
 */
private String runningtime="00:00";
    private String waiting_time="00:00";
  private String pickup_location = "";
  private String destination_location = "";
    private String estimated_time_for_pickup = "";
       private String estimated_value_for_pickup = "";
       private String estimated_distance_for_pickup= "";
  private String number_of_persons = "";
  private String booked_distance = "";
  /**
   * Coordinates are stored as text. Converting one with Double.parseDouble throws
   * NumberFormatException on the empty-string default, so an unset coordinate must be checked
   * before building a LatLng from it.
   */
  private String pickup_location_latitude="";
  private String pickup_location_longitude="";

  private String driver_location_latitude="";
  private String driver_location_longitude="";

  private String destination_location_latitude="";
  private String destination_location_longitude="";
    private String estimatedtime="";

  private String full_name="";
  private String userimage="";
  private String rating="";
    private String rating_review="";
  private String contactnumber="";
  private String tripcost="";
  private String tripcostApproximate="";
  private String taxi_name="";
  private String taxi_registartionid="";
  private String taxi_image="";
    private String coupon_code="";
    private String discound_amount="";
    private String coupon_message = "";

  /**
   * Defaults to 0 and is only stored and returned here; no unit or range is enforced.
   */
  private float heading_angle=0;


    /**
     * Both flags start false, so a new object reports not cancelled and not ratable until a setter
     * changes them.
     */
    private boolean isCancelled=false;
    private boolean canRate=false;


/**
 * These three fields and destination below have no access modifier, so other classes in this
 * package can read and write them directly. Sub_total also has no initializer, unlike the
 * empty-string defaults elsewhere.
 */
String coupon_status="";
String Sub_total;
    String pickup="";

    public String getRating_review() {
        return rating_review;
    }

    public void setRating_review(String rating_review) {
        this.rating_review = rating_review;
    }

    /**
     * Reads the pickup field, which is independent of pickup_location (returned by
     * getPickup_locationname); setting one leaves the other unchanged.
     */
    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    /**
     * Likewise independent of destination_location, which getDestination_locationname and
     * setDestination_locationname use.
     */
    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    String destination="";



        /**
         * Both lists are created with the object and are public, so callers append LatLng points
         * directly. They are never null unless reassigned, but nothing here bounds their size or
         * clears them.
         */
        public ArrayList<LatLng> array_accepted = new ArrayList<>();

        public ArrayList<LatLng> array_running = new ArrayList<>();



    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getRide_id() {
        return ride_id;
    }

    public void setRide_id(String ride_id) {
        this.ride_id = ride_id;
    }

    /**
     * Getter and setter names differ (getUserid, setUser_id), but both use user_id.
     */
    public String getUserid() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Pairs with setPickup_location despite the different name; both use pickup_location.
     */
    public String getPickup_locationname() {
        return pickup_location;
    }

    public void setPickup_location(String pickup_location) {
        this.pickup_location = pickup_location;
    }

    public String getDestination_locationname() {
        return destination_location;
    }

    public void setDestination_locationname(String destination_location) {
        this.destination_location = destination_location;
    }

    public String getPickup_location_latitude() {
        return pickup_location_latitude;
    }

    public void setPickup_location_latitude(String pickup_location_latitude) {
        this.pickup_location_latitude = pickup_location_latitude;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDestination_location_latitude() {
        return destination_location_latitude;
    }

    public void setDestination_location_latitude(String destination_location_latitude) {
        this.destination_location_latitude = destination_location_latitude;
    }

    public String getDestination_location_longitude() {
        return destination_location_longitude;
    }

    public void setDestination_location_longitude(String destination_location_longitude) {
        this.destination_location_longitude = destination_location_longitude;
    }

    public String getDriver_location_longitude() {
        return driver_location_longitude;
    }

    public void setDriver_location_longitude(String driver_location_longitude) {
        this.driver_location_longitude = driver_location_longitude;
    }

    public String getDriver_location_latitude() {
        return driver_location_latitude;
    }

    public void setDriver_location_latitude(String driver_location_latitude) {
        this.driver_location_latitude = driver_location_latitude;
    }

    /**
     * estimated_time_for_pickup and estimatedtime are distinct fields with separate accessors, so
     * updating one does not change the other.
     */
    public String getEstimated_time_for_pickup() {
        return estimated_time_for_pickup;
    }

    public void setEstimated_time_for_pickup(String estimated_time_for_pickup) {
        this.estimated_time_for_pickup = estimated_time_for_pickup;
    }

    public String getEstimated_distance_for_pickup() {
        return estimated_distance_for_pickup;
    }

    public void setEstimated_distance_for_pickup(String estimated_distance_for_pickup) {
        this.estimated_distance_for_pickup = estimated_distance_for_pickup;
    }
    public String getEstimated_value_for_pickup() {
        return estimated_value_for_pickup;
    }

    public void setEstimated_value_for_pickup(String estimated_value_for_pickup) {
        this.estimated_value_for_pickup = estimated_value_for_pickup;
    }
    public String getBooked_distance() {
        return booked_distance;
    }

    public void setBooked_distance(String booked_distance) {
        this.booked_distance = booked_distance;
    }

    public String getNumber_of_persons() {
        return number_of_persons;
    }

    public void setNumber_of_persons(String number_of_persons) {
        this.number_of_persons = number_of_persons;
    }

    /**
     * Together with the latitude accessors, gives the pickup point as two texts; both default to
     * "" until set.
     */
    public String getPickup_location_longitude() {
        return pickup_location_longitude;
    }

    public void setPickup_location_longitude(String Pickup_location_longitude) {
        this.pickup_location_longitude = Pickup_location_longitude;
    }




    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getContactnumber() {
        return contactnumber;
    }

    public void setContactnumber(String contactnumber) {
        this.contactnumber = contactnumber;
    }

    public String getuserimage() {
        return userimage;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
    public String getEstimatedtime() {
        return estimatedtime;
    }

    public void setEstimatedtime(String estimatedtime) {
        this.estimatedtime = estimatedtime;
    }
    /**
     * tripcost and tripcostApproximate are stored separately; nothing here derives one from the
     * other.
     */
    public String getTripcost() {
        return tripcost;
    }

    public void setTripcost(String tripcost) {
        this.tripcost = tripcost;
    }
    public String getTripcostApproximate() {
        return tripcostApproximate;
    }

    public void setTripcostApproximate(String tripcostApproximate) {
        this.tripcostApproximate = tripcostApproximate;
    }
    public String getTaxi_name() {
        return taxi_name;
    }

    public void setTaxi_name(String taxi_name) {
        this.taxi_name = taxi_name;
    }


    public String getTaxi_registartionid() {
        return taxi_registartionid;
    }

    public void setTaxi_registartionid(String taxi_registartionid) {
        this.taxi_registartionid = taxi_registartionid;
    }



    public String getTaxi_image() {
        return taxi_image;
    }

    public void setTaxi_image(String taxi_image) {
        this.taxi_image = taxi_image;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public boolean getCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean Cancelled) {
        isCancelled = Cancelled;
    }

    public boolean getcanRate() {
        return canRate;
    }

    public void setcanRate(boolean canRate) {
        this.canRate = canRate;
    }
    public String getrunningtime() {
        return runningtime;
    }

    public void setrunningtime(String runningtime) {
        this.runningtime = runningtime;
    }
    public String getwaitingtime() {
        return waiting_time;
    }

    public void setwaitingtime(String waiting_time) {
        this.waiting_time = waiting_time;
    }



    public float getHeadingangle() {
        return heading_angle;
    }

    public void setHeadingangle(float heading_angle) {
        this.heading_angle = heading_angle;
    }

    public String getCoupon_status() {
        return coupon_status;
    }

    public void setCoupon_status(String coupon_status) {
        this.coupon_status = coupon_status;
    }

    /**
     * coupon_code, discound_amount and coupon_message are independent texts; setting a code does
     * not update the amount or the message.
     */
    public String getcoupon_code() {
        return coupon_code;
    }

    public void setcoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public String getDiscound_amount() {
        return discound_amount;
    }

    public void setDiscound_amount(String discound_amount) {
        this.discound_amount = discound_amount;
    }

    public String getcoupon_message() {
        return coupon_message;
    }

    public void setcoupon_message(String coupon_message) {
        this.coupon_message = coupon_message;
    }

    /**
     * Returns null, not "", if setSub_total has never been called, so callers comparing or parsing
     * it must check for null first.
     */
    public String getSub_total() {
        return Sub_total;
    }

    public void setSub_total(String Sub_total) {
        this.Sub_total = Sub_total;
    }
}
