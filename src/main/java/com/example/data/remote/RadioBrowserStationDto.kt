package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One station as the Radio Browser API returns it. Every field may be missing or null; Moshi reads
 * it through the generated RadioBrowserStationDtoJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class RadioBrowserStationDto(
    @Json(name = "stationuuid") val stationUuid: String? = null,
    val name: String? = null,
    @Json(name = "url_resolved") val urlResolved: String? = null,
    val url: String? = null,
    val favicon: String? = null,
    val tags: String? = null,
    val country: String? = null,
    @Json(name = "countrycode") val countryCode: String? = null,
    val language: String? = null,
    val codec: String? = null,
    val bitrate: Int? = null,
    val votes: Int? = null
)
