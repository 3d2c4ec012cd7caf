/*
 * Builds the app's shared services lazily from one application object and, at startup, restores
 * the last played station. The playback manager takes the repository, preferences and album-art
 * repository, so first touching it creates all three. Startup reads the preferences once, picks a
 * station, gives it and the station list to the playback manager, starts the media service, then
 * may play.
 */
package com.example

import android.app.Application
import com.example.data.CuratedStations
import com.example.data.local.AppDatabase
import com.example.data.model.Station
import com.example.data.preferences.RadioPreferences
import com.example.data.repository.AlbumArtRepository
import com.example.data.repository.StationRepository
import com.example.playback.RadioPlaybackManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class RadioApplication : Application() {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the whole scope.
     */
    private val applicationScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    val database: AppDatabase by lazy { AppDatabase.getDatabase(this) }
    val preferences: RadioPreferences by lazy { RadioPreferences(this) }
    val repository: StationRepository by lazy { StationRepository(database.stationDao(), preferences, this) }
    val albumArtRepository: AlbumArtRepository by lazy { AlbumArtRepository() }
    val playbackManager: RadioPlaybackManager by lazy {
        RadioPlaybackManager.getInstance(
            this,
            repository,
            preferences,
            albumArtRepository
        )
    }

    override fun onCreate() {
        super.onCreate()

        // Start the MediaService eagerly and restore last played station
        applicationScope.launch {
            // Any exception in these steps is swallowed, so startup skips the rest of the restore
            // and does not play.
            try {
                val userPrefs = preferences.userPreferencesFlow.firstOrNull()
                val lastStationId = userPrefs?.lastStationId
                val lastStationUrl = userPrefs?.lastStationUrl
                val allStations = repository.getCuratedAndCustomStations()

                // A station matches on either id or url. A stale stored id still finds the station
                // if its url is in the list.
                val lastStation = allStations.find { it.id == lastStationId || it.url == lastStationUrl }
                    ?: if (!lastStationId.isNullOrBlank() && !lastStationUrl.isNullOrBlank()) {
                        Station(
                            id = lastStationId,
                            name = userPrefs?.lastStationName ?: "zonq",
                            url = lastStationUrl
                        )
                    } else {
                        allStations.firstOrNull() ?: CuratedStations.STATIONS.first()
                    }

                playbackManager.restoreLastStation(lastStation)
                playbackManager.setStationList(allStations)
                playbackManager.ensureMediaServiceStarted()
                // This plays only when the setting is explicitly true. Missing preferences mean no
                // autoplay.
                if (userPrefs?.autoPlayOnStart == true) {
                    playbackManager.playStation(lastStation, allStations)
                }
            } catch (_: Exception) { }
        }
    }
}
