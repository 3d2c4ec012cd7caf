/*
 * Serves a search request by matching the query against curated and custom stations and completing
 * the future with the matches as media items.
 */
package com.example.playback

import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import com.example.RadioApplication
import com.example.data.model.distinctStations
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.SettableFuture

suspend fun onGetSearchResult(
    app: RadioApplication,
    future: SettableFuture<LibraryResult<ImmutableList<MediaItem>>>,
    params: MediaLibraryService.LibraryParams?,
    query: String,
    service: RadioMediaService
) {
    val all = app.repository.getCuratedAndCustomStations()
    val results = all.filter {
        // A station matches when its name or its tags text contains the query as a substring,
        // ignoring case. For query "jazz", tags "Smooth Jazz" match.
        it.name.contains(query, ignoreCase = true) || it.tags.contains(query, ignoreCase = true)
    }.distinctStations()
    val items = results.map { service.stationToMediaItem(it) }
    future.set(LibraryResult.ofItemList(ImmutableList.copyOf(items), params))
}
