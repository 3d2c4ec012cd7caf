/*
 * Answers a browse request with Czech stations, converting each kept station to a media item and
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
 * Czech stations as browsable children.
 */

internal suspend fun czChildren(
    app: RadioApplication,
    future: SettableFuture<LibraryResult<ImmutableList<MediaItem>>>,
    params: MediaLibraryService.LibraryParams?,
    service: RadioMediaService,
    ctx: Context,
) {
    // A station matches by country code ignoring case, so cz counts, or by the exact country name.
    val czech = app.repository.getCuratedAndCustomStations().filter { s ->
        s.countryCode.equals("CZ", true) || s.country == "Csehország"
    }.distinctStations()
    // A throwing repository read skips this, leaving the future unset.
    future.set(
        LibraryResult.ofItemList(
            ImmutableList.copyOf(czech.map { service.stationToMediaItem(it, ctx) }),
            params,
        ),
    )
}
