/*
 * Answers a browse request for the international category. It loads the curated and custom
 * stations, drops those with three excluded country codes, turns the rest into media items and
 * completes the caller's future with that list.
 */
package com.example.playback

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import com.example.RadioApplication
import com.example.data.model.distinctStations
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.SettableFuture

suspend fun onGetChildrenInternational(
    app: RadioApplication,
    future: SettableFuture<LibraryResult<ImmutableList<MediaItem>>>,
    params: MediaLibraryService.LibraryParams?,
    service: RadioMediaService,
    context: Context
) {
    val all = app.repository.getCuratedAndCustomStations()
    // Country codes are compared ignoring case, so "sk" is excluded like "SK". The filter runs
    // before distinctStations.
    val intlStations = all.filter {
            !it.countryCode.equals("HU", ignoreCase = true) &&
            !it.countryCode.equals("SK", ignoreCase = true) &&
            !it.countryCode.equals("CZ", ignoreCase = true)
        }.distinctStations()
    val items = intlStations.map { service.stationToMediaItem(it, context) }
    future.set(LibraryResult.ofItemList(ImmutableList.copyOf(items), params))
}
