/*
 * Answers a browse request with every curated and custom station in random order, completing the
 * supplied future with the resulting media item list.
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

suspend fun onGetChildrenShuffled(
    app: RadioApplication,
    future: SettableFuture<LibraryResult<ImmutableList<MediaItem>>>,
    params: MediaLibraryService.LibraryParams?,
    service: RadioMediaService,
    context: Context
) {
    // shuffled() picks a new random order on each call, so repeated browse requests can list
    // stations differently.
    val stations = app.repository.getCuratedAndCustomStations().distinctStations().shuffled()
    val items = stations.map { service.stationToMediaItem(it, context) }
    future.set(LibraryResult.ofItemList(ImmutableList.copyOf(items), params))
}
