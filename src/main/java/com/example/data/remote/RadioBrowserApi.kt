/*
 * Declares the Radio Browser endpoints as suspending Retrofit calls that return lists of
 * RadioBrowserStationDto decoded by Moshi, except registerClick, which returns nothing. create()
 * in the companion builds the client against a base URL that can be changed without rebuilding.
 */
package com.example.data.remote

import com.squareup.moshi.Moshi
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Client of the Radio Browser web API. A null query value leaves that parameter out, so the
 * server's own default applies.
 */
interface RadioBrowserApi {
    /**
     * Pages by offset and limit. Unlike searchStations, every parameter here is required, so all
     * four always go into the query string.
     */
    @GET("json/stations")
    suspend fun getStations(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("order") order: String,
        @Query("reverse") reverse: Boolean
    ): List<RadioBrowserStationDto>

    /**
     * Called with no arguments, this asks for the first 50 matches from offset 0. Name, country,
     * tag and the others narrow the search only when they are set.
     */
    @GET("json/stations/search")
    suspend fun searchStations(
        @Query("name") name: String? = null,
        @Query("country") country: String? = null,
        @Query("countrycode") countryCode: String? = null,
        @Query("tag") tag: String? = null,
        @Query("language") language: String? = null,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50,
        @Query("order") order: String? = null,
        @Query("reverse") reverse: Boolean? = null
    ): List<RadioBrowserStationDto>

    /**
     * The count is a path segment, not a query parameter; for example, limit 20 requests
     * json/stations/topvote/20.
     */
    @GET("json/stations/topvote/{limit}")
    suspend fun getTopStations(@Path("limit") limit: Int = 50): List<RadioBrowserStationDto>

    @GET("json/stations/topclick/{limit}")
    suspend fun getTopClickStations(@Path("limit") limit: Int = 50): List<RadioBrowserStationDto>

    /** Counts one click on the station; the answer is not needed. */
    @GET("json/url/{stationuuid}")
    suspend fun registerClick(@Path("stationuuid") stationUuid: String)

    companion object {
        // Used when the system property is unset. An override must end in a slash, like this
        // value, because Retrofit rejects a base URL whose path does not.
        private const val DEFAULT_BASE_URL = "https://de1.api.radio-browser.info/"

        /** The JVM system property `radiobrowser.baseUrl` points the client at another server. */
        fun create(): RadioBrowserApi = Retrofit.Builder()
            .baseUrl(System.getProperty("radiobrowser.baseUrl", DEFAULT_BASE_URL))
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
            .build()
            .create(RadioBrowserApi::class.java)
    }
}
