/*
 * Answers a browse request with Slovak stations, converting each kept station to a media item and
 * completing the caller's future with them.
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
 * Slovak stations as browsable children.
 */

internal suspend fun skChildren(
    app: RadioApplication,
    future: SettableFuture<LibraryResult<ImmutableList<MediaItem>>>,
    params: MediaLibraryService.LibraryParams?,
    service: RadioMediaService,
    ctx: Context,
) {
    // Filtering runs before distinctStations, so only stations passing the SK code test or the
    // exact name test reach it.
    val slovakia = app.repository.getCuratedAndCustomStations().filter { s ->
        s.countryCode.equals("SK", true) || s.country == "Szlovákia"
    }.distinctStations()
    // Each station goes through the context-taking stationToMediaItem overload before being copied
    // into an immutable list.
    future.set(
        LibraryResult.ofItemList(
            ImmutableList.copyOf(slovakia.map { service.stationToMediaItem(it, ctx) }),
            params,
        ),
    )
}
