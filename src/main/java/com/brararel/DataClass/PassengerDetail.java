/*
 * Holds a passenger profile as thirteen strings, all set once in the constructor. Eight getters
 * read back the country code, name parts, email, address, suburb and post code.
 */
package com.brararel.DataClass;

/**
 * The signed-in passenger's profile as users/my_profile.json returns it.
 */
public class PassengerDetail {
    /**
     * Every field is a String, the rating included, so callers parse numbers themselves.
     */
    private String type, full_name, address, image, rating, first_name, middle_name, last_name,
            suburb, post_code, email, mobile, countrycode;

    /**
     * All thirteen arguments are Strings taken by position, so two swapped arguments still
     * compile; callers must keep exactly this order.
     */
    public PassengerDetail(String type, String full_name, String address, String image, String rating,
                           String first_name, String middle_name, String last_name, String suburb,
                           String post_code, String email, String mobile, String countrycode) {
        this.type = type;
        this.full_name = full_name;
        this.address = address;
        this.image = image;
        this.rating = rating;
        this.first_name = first_name;
        this.middle_name = middle_name;
        this.last_name = last_name;
        this.suburb = suburb;
        this.post_code = post_code;
        this.email = email;
        this.mobile = mobile;
        this.countrycode = countrycode;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getSuburb() {
        return suburb;
    }

    public String getPost_code() {
        return post_code;
    }
}
