/*
 * Turns a request to set media items into playback of one station. If the item at the start index
 * resolves to a station, playback starts with that station and the deduplicated curated and custom
 * station list, and the future gets only that item. Otherwise the future gets the request
 * unchanged.
 */
package com.example.playback

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaSession
import com.example.RadioApplication
import com.example.data.model.distinctStations
import com.google.common.util.concurrent.SettableFuture

internal suspend fun setMediaItems(
    mediaItems: List<MediaItem>,
    startIndex: Int,
    service: RadioMediaService,
    app: RadioApplication,
    playbackManager: RadioPlaybackManager,
    future: SettableFuture<MediaSession.MediaItemsWithStartPosition>,
    startPositionMs: Long,
) {
    // An out-of-range startIndex falls back to the first item; for example, index 5 of 2 items
    // picks item 0. An empty list yields null.
    val target = mediaItems.getOrNull(startIndex) ?: mediaItems.firstOrNull()
    if (target != null) {
        val station = service.resolveStation(
            target.mediaId,
            target.localConfiguration?.uri?.toString(),
            app
        )
        if (station != null) {
            val curated = app.repository.getCuratedAndCustomStations()
            val allStations = curated.distinctStations()
            playbackManager.playStation(station, allStations)

            val mediaItem = service.stationToMediaItem(station)
            // Replaces the caller's list with the resolved station alone, at index 0 with an unset
            // position.
            future.set(
                MediaSession.MediaItemsWithStartPosition(
                    listOf(mediaItem),
                    0,
                    C.TIME_UNSET,
                ),
            )
            return
        }
    }
    // Reached when the list is empty or no station resolves.
    future.set(
        MediaSession.MediaItemsWithStartPosition(
            mediaItems,
            startIndex,
            startPositionMs,
        ),
    )
}
