package com.example.playback

import androidx.media3.common.MediaItem
import com.example.RadioApplication
import com.google.common.util.concurrent.SettableFuture

/**
 * onAddMediaItems implementation: replaces each item with its station's media item when the
 * station can be resolved from the mediaId or stream URI, otherwise keeps the item as is.
 */
internal suspend fun addMediaItems(
    mediaItems: List<MediaItem>,
    future: SettableFuture<List<MediaItem>>,
    service: RadioMediaService,
    app: RadioApplication,
) {
    // Output keeps the input order and size; an item whose station cannot be resolved passes
    // through unchanged.
    val resolved = mediaItems.map { item ->
        val uri = item.localConfiguration?.uri?.toString()
        // Items without a local configuration pass a null URI here.
        val station = service.resolveStation(item.mediaId, uri, app)
        if (station != null) {
            return@map service.stationToMediaItem(station)
        }
        item
    }
    future.set(resolved.toMutableList())
}
