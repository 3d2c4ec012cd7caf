/*
 * Answers a browse request with favorite stations, read once from the favorites flow and returned
 * as media items through the caller's future.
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
import kotlinx.coroutines.flow.firstOrNull

/**
 * Favorite stations as browsable children.
 */

internal suspend fun favoritesChildren(
    app: RadioApplication,
    future: SettableFuture<LibraryResult<ImmutableList<MediaItem>>>,
    params: MediaLibraryService.LibraryParams?,
    service: RadioMediaService,
    ctx: Context,
) {
    // firstOrNull suspends until the flow's first value; if the flow ends without one, orEmpty
    // yields an empty list.
    val favs = app.repository.favoritesFlow.firstOrNull().orEmpty().distinctStations()
    // An empty favorites list still completes the future, with an empty item list.
    future.set(
        LibraryResult.ofItemList(
            ImmutableList.copyOf(favs.map { service.stationToMediaItem(it, ctx) }),
            params,
        ),
    )
}
