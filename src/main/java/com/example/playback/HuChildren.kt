/*
 * Answers a browse request with Hungarian stations, converting each kept station to a media item
 * and completing the caller's future with them.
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

/**
 * Hungarian stations as browsable children.
 */

internal suspend fun huChildren(
    app: RadioApplication,
    future: SettableFuture<LibraryResult<ImmutableList<MediaItem>>>,
    params: MediaLibraryService.LibraryParams?,
    service: RadioMediaService,
    ctx: Context,
) {
    // The country code compares ignoring case, so hu or Hu match; the country name must match
    // exactly, case included.
    val hungary = app.repository.getCuratedAndCustomStations().filter { s ->
        s.countryCode.equals("HU", true) || s.country == "Magyarország"
    }.distinctStations()
    // The request params are returned unchanged alongside the item list.
    future.set(
        LibraryResult.ofItemList(
            ImmutableList.copyOf(hungary.map { service.stationToMediaItem(it, ctx) }),
            params,
        ),
    )
}
