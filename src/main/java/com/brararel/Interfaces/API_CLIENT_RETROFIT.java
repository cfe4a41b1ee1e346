/*
 * Retrofit service with one GET call that fetches the advertisements JSON as an untyped tree.
 */
package com.brararel.Interfaces;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;

public interface API_CLIENT_RETROFIT {
    @GET("rides/advertisements.json")
    Call<JsonElement> GETFILE();
}
