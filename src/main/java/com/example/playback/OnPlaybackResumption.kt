/*
 * Chooses the station to resume with, completing the future with at most one item. It tries the
 * last-played station from preferences, then one rebuilt from the saved fields, then the first
 * station in the list.
 */
package com.example.playback

import androidx.media3.common.C
import androidx.media3.session.MediaSession
import com.example.RadioApplication
import com.example.data.model.Station
import com.example.data.model.distinctStations
import com.google.common.util.concurrent.SettableFuture
import kotlinx.coroutines.flow.firstOrNull

suspend fun onPlaybackResumption(
    app: RadioApplication,
    service: RadioMediaService,
    future: SettableFuture<MediaSession.MediaItemsWithStartPosition>
) {
    val prefs = app.preferences.userPreferencesFlow.firstOrNull()
    val lastId = prefs?.lastStationId
    val lastUrl = prefs?.lastStationUrl

    val stations = app.repository.getCuratedAndCustomStations().distinctStations()
    // A match on either id or url is enough, so a station whose id changed is still found by its
    // url.
    var lastStation = stations.find { it.id == lastId || it.url == lastUrl }

    // A saved station missing from the list is rebuilt only when both the saved id and url are
    // non-blank.
    if (lastStation == null && !lastId.isNullOrBlank() && !lastUrl.isNullOrBlank()) {
        lastStation = Station(
            id = lastId,
            name = prefs?.lastStationName ?: "zonq",
            url = lastUrl
        )
    }

    if (lastStation == null) {
        lastStation = stations.firstOrNull()
    }

    if (lastStation != null) {
        val item = service.stationToMediaItem(lastStation)
        future.set(
            MediaSession.MediaItemsWithStartPosition(listOf(item), 0, C.TIME_UNSET)
        )
    } else {
        future.set(
            MediaSession.MediaItemsWithStartPosition(emptyList(), 0, C.TIME_UNSET)
        )
    }
}
