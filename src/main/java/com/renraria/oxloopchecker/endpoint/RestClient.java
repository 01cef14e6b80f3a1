/*
 * Builds, when the class loads, the single Retrofit service for Api with Gson conversion, shared
 * by the whole app through the static restApi.
 */
package com.renraria.oxloopchecker.endpoint;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit service for Api. The base URL is the system property
 * "oxloopchecker.baseUrl" when set (runs and tests point it at the backend on this machine),
 * else the portal's address.
 */
public class RestClient {

    /**
     * Read once in the static initializer, so the property must be set before anything touches
     * RestClient; setting it later changes nothing.
     */
    public static final String BASE_URL = System.getProperty("oxloopchecker.baseUrl",
            "https://www.checker-portal.example/samweb/pub/");

    /**
     * Deliberately not final, so TestBackend can swap in another Api and later put this one back.
     */
    public static Api restApi = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Api.class);
}
