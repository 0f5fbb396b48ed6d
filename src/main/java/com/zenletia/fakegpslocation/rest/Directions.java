/*
 * Declares a Retrofit GET to the Google Maps Directions JSON endpoint, typed to return its body as
 * a String.
 */
package com.zenletia.fakegpslocation.rest;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Directions {
    /**
     * The absolute URL here replaces any base URL the Retrofit instance was built with.
     */
    @GET("https://maps.googleapis.com/maps/api/directions/json")
    Call<String> getRoute(@Query("origin") String origin, @Query("destination") String destination, @Query("key") String key);
}
