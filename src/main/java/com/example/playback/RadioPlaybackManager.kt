package com.example.playback

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.metadata.icy.IcyInfo

import com.example.R
import com.example.data.CuratedStations
import com.example.data.model.Station
import com.example.data.preferences.RadioPreferences
import com.example.data.repository.AlbumArtRepository
import com.example.data.repository.StationRepository

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

/**
 * Central source of truth for the active playback state.
 *
 * Keeps the player, the equalizer session, the audio normalization preferences
 * and the in-memory favorites list in sync.
 */
class RadioPlaybackManager private constructor(
    internal val context: Context,
    private val repository: StationRepository,
    private val preferences: RadioPreferences,
    private val albumArtRepository: AlbumArtRepository = AlbumArtRepository()
) {

    companion object {
        @Volatile
        private var INSTANCE: RadioPlaybackManager? = null

        fun getInstance(
            context: Context,
            repository: StationRepository,
            preferences: RadioPreferences,
            albumArtRepository: AlbumArtRepository = AlbumArtRepository()
        ): RadioPlaybackManager {
            // Double-checked locking on the volatile INSTANCE. Once an instance exists, later
            // calls return it and ignore every argument. Only the application context is stored,
            // so the singleton never holds an Activity.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: RadioPlaybackManager(
                    context.applicationContext,
                    repository,
                    preferences,
                    albumArtRepository
                ).also { INSTANCE = it }
            }
        }

        /**
         * Returns null until the overload with arguments has run once.
         */
        fun getInstance(): RadioPlaybackManager? {
            return INSTANCE
        }
    }

    /**
     * Work runs on the main thread, where the player is built and its listener fires.
     * SupervisorJob keeps one failed child, such as an album art lookup, from cancelling the
     * preference and favorites collectors.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // Playback state
    private val _playbackState = MutableStateFlow(PlaybackState())
    val playbackState: StateFlow<PlaybackState> = _playbackState.asStateFlow()

    // Active station list for queue bounds
    private var activeStationList: List<Station> = CuratedStations.STATIONS

    // Cached favorite stations so next/previous never has to wait on a collection
    @Volatile
    private var favoriteStationsList: List<Station> = emptyList()

    fun setStationList(stations: List<Station>) {
        activeStationList = stations
    }

    // Externally registered listener notified whenever the playback metadata changes
    var onMetadataUpdatedListener: (() -> Unit)? = null

    // Equalizer controller
    val equalizerManager = RadioEqualizerManager(context)

    @Volatile
    private var activeStationId: String? = null

    @Volatile
    private var isServiceStarted = false

    /**
     * Starts the [RadioMediaService] once; failures to start it are ignored.
     */
    fun ensureMediaServiceStarted() {
        // isServiceStarted is set only after startService returns, so a refused start is tried
        // again on the next call.
        if (isServiceStarted) return
        try {
            val serviceIntent = Intent(context, RadioMediaService::class.java)
            context.startService(serviceIntent)
            isServiceStarted = true
        } catch (e: Exception) {
            // Ignore if not permitted
        }
    }

    val normalizerProcessor = AudioNormalizerProcessor()

    /**
     * Restores a previously played station in the idle state
     * without starting playback or the media service.
     */
    fun restoreLastStation(station: Station) {
        // Only restores when nothing is loaded, so a station already set by playStation is not
        // replaced.
        if (_playbackState.value.currentStation == null) {
            activeStationId = station.id
            normalizerProcessor.onStationChanged(station.id)
            albumArtJob?.cancel()
            _playbackState.update {
                it.copy(
                    currentStation = station,
                    status = PlaybackStatus.IDLE,
                    trackTitle = null,
                    trackArtist = null,
                    albumArtUrl = null
                )
            }
            onMetadataUpdatedListener?.invoke()
            // Restore the favorite status
            scope.launch {
                try {
                    val isFav = repository.isFavorite(station.id).firstOrNull() ?: false
                    // Another station may have started while the favorite lookup ran. Its result
                    // is applied only if this station is still active.
                    if (activeStationId == station.id) {
                        _playbackState.update { it.copy(isFavorite = isFav) }
                    }
                } catch (e: Exception) {
                    // Fallback silently
                }
            }
        }
    }

    private var albumArtJob: kotlinx.coroutines.Job? = null

    // WifiLock to keep Wi-Fi streaming active (low-latency mode where available)
    private val wifiLock: WifiManager.WifiLock? by lazy {
        try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val lockType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                @Suppress("DEPRECATION")
                WifiManager.WIFI_MODE_FULL_LOW_LATENCY
            } else {
                @Suppress("DEPRECATION")
                WifiManager.WIFI_MODE_FULL
            }
            // With reference counting off, a single release() frees the lock however many times
            // acquire() ran. updateWifiLock relies on that and checks isHeld itself.
            wifiManager?.createWifiLock(lockType, "zonq::StreamWifiLock")?.apply {
                setReferenceCounted(false)
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun updateWifiLock(acquire: Boolean) {
        try {
            if (acquire) {
                // A null lock compares false with both true and false, so it is never acquired or
                // released.
                if (wifiLock?.isHeld == false) {
                    wifiLock?.acquire()
                }
            } else {
                if (wifiLock?.isHeld == true) {
                    wifiLock?.release()
                }
            }
        } catch (e: Exception) {
            // ignore lock errors
        }
    }

    // Resilience: Automatic Reconnect and Resuming on Connection Loss
    private var retryCount = 0
    private val maxRetries = 15
    private var retryJob: kotlinx.coroutines.Job? = null
    private var successfulPlaybackStartMs: Long = 0L
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    
    private fun registerNetworkCallback() {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            cm.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
                // This runs on a ConnectivityManager thread. It only reads the state and moves the
                // reconnect to the main scope. The 500 ms delay lets the new network settle first.
                override fun onAvailable(network: Network) {
                    val state = _playbackState.value
                    // If there's a station in the player and it is broken/buffering, reload it after a short delay
                    if (state.currentStation != null && (state.status == PlaybackStatus.ERROR || state.status == PlaybackStatus.BUFFERING)) {
                        scope.launch {
                            delay(500)
                            reconnectStation(state.currentStation)
                        }
                    }
                }
            }.also { networkCallback = it })
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Reloads the station's stream URL while keeping the current track title and artist.
     */
    private fun reconnectStation(station: Station) {
        if (activeStationId != station.id) return
        // The current title and artist are kept so the session and notification do not fall back
        // to the station name during a reconnect.
        val customMeta = createStationMetadata(station, _playbackState.value.trackTitle, _playbackState.value.trackArtist)
        val mediaItem = MediaItem.Builder()
            .setMediaId(station.id)
            .setUri(station.url)
            .setMediaMetadata(customMeta)
            .build()
        try {
            // Stop and clear before setting the item, so the stream reopens from a fresh
            // connection rather than the broken one.
            player.stop()
            player.clearMediaItems()
            player.setMediaItem(mediaItem)
            player.playlistMetadata = customMeta
            player.prepare()
            player.playWhenReady = true
        } catch (e: Exception) {
            // ignore exceptions
        }
        onMetadataUpdatedListener?.invoke()
    }

    /**
     * Returns true on Wi-Fi, Ethernet or unmetered connections, and when the connection can't be determined.
     */
    fun isHighSpeedConnection(): Boolean {
        // An unknown connection counts as high speed: a missing service, network or capabilities,
        // or any exception, all return true.
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
            val activeNetwork = cm.activeNetwork ?: return true
            val capabilities = cm.getNetworkCapabilities(activeNetwork) ?: return true
            val isWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                         capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            val isUnmetered = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            isWifi || isUnmetered
        } catch (e: Exception) {
            true
        }
    }

    // Dedicated OkHttp client for stream IO
    private val okHttpClient: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            // Retry failed streaming connections without tearing down the player
            .retryOnConnectionFailure(true)
            // Give up to 15s for initial connection handshakes
            .connectTimeout(15, TimeUnit.SECONDS)
            // Infinite read timeout for live audio streams avoids premature disconnections
            .readTimeout(0, TimeUnit.MILLISECONDS)

        // This application interceptor runs after OkHttpDataSource builds the request. Its
        // header() replaces the data source's User-Agent, so servers see the longer value set
        // here.
        builder.addInterceptor { chain ->
            try {
                val request = chain.request().newBuilder()
                    .header("User-Agent", "zonq/1.0 (Linux; Android)")
                    .header("Icy-MetaData", "1")
                    .build()
                chain.proceed(request)
            } catch (e: Exception) {
                // Wrap any other exception into an IOException so the player handles it as a load error
                if (e is IOException) throw e
                // Anything that is not an IOException would escape the loader as an unexpected
                // error instead of a load error the player can report through onPlayerError.
                throw IOException(e.message, e)
            }
        }
        builder.build()
    }

    // ExoPlayer instance with the radio load control, audio focus handling and a network wake lock
    val player: ExoPlayer by lazy {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .build()

        // Icy-MetaData: 1 asks the server to interleave ICY metadata in the stream. onMetadata
        // only receives IcyInfo titles when the server honors it.
        val dataSourceFactory = OkHttpDataSource.Factory(okHttpClient)
            .setUserAgent("zonq/1.0")
            .setDefaultRequestProperties(mapOf("Icy-MetaData" to "1"))

        val mediaSourceFactory = DefaultMediaSourceFactory(context)
            .setDataSourceFactory(dataSourceFactory)

        val renderersFactory = object : androidx.media3.exoplayer.DefaultRenderersFactory(context) {
            override fun buildAudioSink(
                context: Context,
                enableFloatOutput: Boolean,
                enableAudioTrackPlaybackParams: Boolean
            ): androidx.media3.exoplayer.audio.AudioSink {
                // The normalizer is the audio processor here, so it sees every decoded PCM buffer
                // before output.
                return androidx.media3.exoplayer.audio.DefaultAudioSink.Builder(context)
                    .setAudioProcessors(arrayOf(normalizerProcessor))
                    .setEnableFloatOutput(enableFloatOutput)
                    .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
                    .build()
            }
        }

        ExoPlayer.Builder(context, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(RadioLoadControl(preferences))
            .setAudioAttributes(audioAttributes, true) // Request Audio Focus automatically
            .setWakeMode(C.WAKE_MODE_NETWORK) // Keeps CPU and Wi-Fi awake during playback; requires WAKE_LOCK permission
            .build().apply {
                addListener(playerListener)
            }
    }

    /**
     * Must be initialized before anything reads `player`, because the lazy player registers this
     * listener when it is built. Code above this declaration must not touch `player` during
     * construction.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    _playbackState.update { it.copy(status = PlaybackStatus.BUFFERING, errorMessage = null) }
                }
                Player.STATE_READY -> {
                    // Mark current time as stable playback start to reset the retry throttling
                    successfulPlaybackStartMs = System.currentTimeMillis()
                    retryCount = 0
                    retryJob?.cancel()
                    
                    // Attach the equalizer to the audio session once the player is ready
                    val sessionId = player.audioSessionId
                    // An audio session id of 0 means it is not assigned yet. The equalizer is
                    // attached only once a real id exists.
                    if (sessionId > 0) {
                        equalizerManager.attachAudioSession(sessionId)
                    }
                    val status = if (player.playWhenReady) PlaybackStatus.PLAYING else PlaybackStatus.PAUSED
                    _playbackState.update { it.copy(status = status, errorMessage = null) }
                    updateWifiLock(status == PlaybackStatus.PLAYING)
                }
                Player.STATE_ENDED -> {
                    updateWifiLock(false)
                    _playbackState.update { it.copy(status = PlaybackStatus.IDLE) }
                }
                Player.STATE_IDLE -> {
                    updateWifiLock(false)
                    // An IDLE that follows stop(), pause() or an error must not overwrite PAUSED
                    // or ERROR. While retryCount > 0, the BUFFERING set by handlePlaybackError
                    // stays visible during the reconnect.
                    if (_playbackState.value.status != PlaybackStatus.ERROR && _playbackState.value.status != PlaybackStatus.PAUSED) {
                        if (retryCount == 0) {
                            _playbackState.update { it.copy(status = PlaybackStatus.IDLE) }
                        }
                    }
                }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // ERROR is reported only when the player is idle, an error message is already set and
            // no reconnect is pending. Otherwise a non-playing, non-buffering player counts as PAUSED.
            val status = if (isPlaying) PlaybackStatus.PLAYING
                         else if (player.playbackState == Player.STATE_BUFFERING || retryJob?.isActive == true) PlaybackStatus.BUFFERING
                         else if (player.playbackState == Player.STATE_IDLE && _playbackState.value.errorMessage != null) PlaybackStatus.ERROR
                         else PlaybackStatus.PAUSED
            updateWifiLock(isPlaying)
            _playbackState.update { it.copy(status = status) }
        }

        override fun onPlayerError(error: PlaybackException) {
            // Delegate to the retry handling
            handlePlaybackError(error)
        }

        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
            // Live metadata is handled in onMetadata
        }

        override fun onMetadata(metadata: Metadata) {
            for (i in 0 until metadata.length()) {
                val entry = metadata[i]
                if (entry is IcyInfo) {
                    val rawText = entry.title
                    if (!rawText.isNullOrBlank()) {
                        processLiveMetadata(rawText)
                    }
                }
            }
        }
    }

    private fun handlePlaybackError(error: PlaybackException) {
        val currentStation = _playbackState.value.currentStation
        if (currentStation != null && currentStation.id == activeStationId) {
            // If the user has manually stopped/paused the stream, do not schedule automatic recovery
            // STATE_IDLE means the player has been completely cleared and is no longer active
            if (player.playbackState == Player.STATE_IDLE && !player.playWhenReady) {
                return
            }

            // If the last successful playback start was more than 20s ago, reset the retry counter to 0,
            // once per start, so a stream that keeps failing still reaches maxRetries
            if (successfulPlaybackStartMs > 0L && System.currentTimeMillis() - successfulPlaybackStartMs > 20000L) {
                retryCount = 0
                successfulPlaybackStartMs = 0L
            }

            if (retryCount < maxRetries) {
                retryCount++
                // Linear backoff of 1.2s per attempt, capped at 6s
                val delayMs = (retryCount * 1200L).coerceAtMost(6000L)
                _playbackState.update {
                    it.copy(
                        status = PlaybackStatus.BUFFERING,
                        errorMessage = "Újracsatlakozás az adáshoz… ($retryCount/$maxRetries)"
                    )
                }
                // Only one reconnect may be pending, so an earlier scheduled attempt is dropped
                // before the new one starts.
                retryJob?.cancel()
                retryJob = scope.launch {
                    delay(delayMs)
                    // Execute retry if we have not manually stopped or swapped to another station
                    val stateNow = _playbackState.value
                    // Skipped if playStation switched stations during the delay. reconnectStation
                    // repeats the same id check.
                    if (stateNow.currentStation?.id == activeStationId) {
                        reconnectStation(currentStation)
                    }
                }
            } else {
                updateWifiLock(false)
                _playbackState.update {
                    it.copy(
                        status = PlaybackStatus.ERROR,
                        errorMessage = "A rádió stream megszakadt. Koppints a lejátszás gombra az újbóli próbálkozáshoz."
                    )
                }
            }
        }
    }

    private fun processLiveMetadata(rawText: String) {
        val currentStation = _playbackState.value.currentStation ?: return
        val stationName = currentStation.name.trim()
        // Trims whitespace and one surrounding pair of double or single quotes.
        var cleanRawText = rawText.trim().removeSurrounding("\"").removeSurrounding("'").trim()

        // Ignore empty metadata or metadata exactly matching the station name
        if (cleanRawText.isBlank() || cleanRawText.equals(stationName, ignoreCase = true)) {
            return
        }

        // List order decides which delimiter wins, not its position in the text. Example: "A | B -
        // C" splits on " - " into artist "A | B" and title "C".
        val delimiters = listOf(" - ", " – ", " — ", " : ", " | ")

        // Strip a leading station name prefix
        for (d in delimiters) {
            // Only the first matching "name + delimiter" prefix is removed. A bare "Name:" with no
            // space before the colon is handled just below.
            val prefix = "$stationName$d"
            if (cleanRawText.startsWith(prefix, ignoreCase = true)) {
                cleanRawText = cleanRawText.substring(prefix.length).trim().removeSurrounding("\"").removeSurrounding("'").trim()
                break
            }
        }
        val colonPrefix = "$stationName:"
        if (cleanRawText.startsWith(colonPrefix, ignoreCase = true)) {
            cleanRawText = cleanRawText.substring(colonPrefix.length).trim().removeSurrounding("\"").removeSurrounding("'").trim()
        }

        // Split into artist and title on the first delimiter that yields two non-blank parts
        var parsedArtist: String? = null
        var parsedTitle: String = cleanRawText

        var foundDelimiter = false
        for (d in delimiters) {
            if (cleanRawText.contains(d)) {
                // limit = 2 keeps later delimiters in the title. Example: "A - B - C" gives artist
                // "A" and title "B - C".
                val parts = cleanRawText.split(d, limit = 2)
                val p1 = parts[0].trim().removeSurrounding("\"").removeSurrounding("'")
                val p2 = parts[1].trim().removeSurrounding("\"").removeSurrounding("'")
                if (p1.isNotBlank() && p2.isNotBlank()) {
                    parsedArtist = p1
                    parsedTitle = p2
                    foundDelimiter = true
                    break
                }
            }
        }

        if (!foundDelimiter) {
            // Fall back to splitting by a single dash if no spaces around it
            if (cleanRawText.contains("-") && !cleanRawText.startsWith("-") && !cleanRawText.endsWith("-")) {
                val parts = cleanRawText.split("-", limit = 2)
                val p1 = parts[0].trim().removeSurrounding("\"").removeSurrounding("'")
                val p2 = parts[1].trim().removeSurrounding("\"").removeSurrounding("'")
                if (p1.isNotBlank() && p2.isNotBlank()) {
                    parsedArtist = p1
                    parsedTitle = p2
                }
            }
        }

        // Post-extraction Artist/Title correction:
        // If the artist looks like a station label, try splitting the title again to find the real artist.
        if (parsedArtist != null) {
            val lowerParsedArtist = parsedArtist.lowercase()
            val stationLower = stationName.lowercase()
            // Example: "Radio X - Artist - Song" first yields artist "Radio X". It matches
            // "radio", so the title "Artist - Song" is split again into "Artist" / "Song".
            val isStationLabelArtist = lowerParsedArtist == stationLower ||
                                       lowerParsedArtist.contains("rádió") ||
                                       lowerParsedArtist.contains("radio")
            
            if (isStationLabelArtist) {
                // Try to split the Title further to reclaim the true "Artist"
                for (d in delimiters) {
                    if (parsedTitle.contains(d)) {
                        val parts = parsedTitle.split(d, limit = 2)
                        val p1 = parts[0].trim().removeSurrounding("\"").removeSurrounding("'")
                        val p2 = parts[1].trim().removeSurrounding("\"").removeSurrounding("'")
                        if (p1.isNotBlank() && p2.isNotBlank()) {
                            parsedArtist = p1
                            parsedTitle = p2
                            break
                        }
                    }
                }
            }
        }

        var trackTitle = parsedTitle.removeSurrounding("\"").removeSurrounding("'").trim()
        var trackArtist = parsedArtist?.removeSurrounding("\"")?.removeSurrounding("'")?.trim()

        // Do not use the station name as the track title / artist
        if (trackTitle.isBlank()) {
            trackTitle = stationName
        }

        // Drops an artist that is only the station name or the name with one of the two listed
        // suffixes.
        if (trackArtist != null && (
            trackArtist.equals(stationName, ignoreCase = true) ||
            trackArtist.equals("$stationName élő adás", ignoreCase = true) ||
            trackArtist.equals("$stationName élő", ignoreCase = true)
        )) {
            trackArtist = null
        }

        // Skip if nothing changed
        val currentState = _playbackState.value
        // ICY titles repeat often. Without this check, every repeat would clear the artwork and
        // start a new lookup.
        if (currentState.trackTitle == trackTitle && currentState.trackArtist == trackArtist) {
            return
        }

        // Cancel any pending album art lookup
        albumArtJob?.cancel()
        
        // albumArtUrl is cleared before createStationMetadata runs. That function falls back to
        // the state's URL, so this order keeps the old track's art off the new title.
        _playbackState.update {
            it.copy(
                trackTitle = trackTitle,
                trackArtist = trackArtist,
                albumArtUrl = null, // resets immediately
                rawMetadata = rawText
            )
        }

        // Update the session metadata before the album art resolves
        var customMeta = createStationMetadata(currentStation, trackTitle, trackArtist)
        try {
            // Both the playlist metadata and the current item are updated, so anything reading
            // either one sees the new title.
            player.playlistMetadata = customMeta
            if (player.mediaItemCount > 0) {
                val idx = player.currentMediaItemIndex
                player.currentMediaItem?.let { currentItem ->
                    val updatedItem = currentItem.buildUpon()
                        .setMediaMetadata(customMeta)
                        .build()
                    player.replaceMediaItem(idx, updatedItem)
                }
            }
        } catch (e: Exception) {}
        onMetadataUpdatedListener?.invoke()

        // Look up album art when the title is meaningful
        if (trackTitle.isNotBlank() && !trackTitle.equals(stationName, ignoreCase = true)) {
            val targetArtist = trackArtist
            val targetTitle = trackTitle
            
            albumArtJob = scope.launch {
                val artUrl = albumArtRepository.getAlbumArtUrl(targetArtist, targetTitle)

                // Only apply if the track hasn't changed during the lookup
                if (!artUrl.isNullOrBlank() &&
                    _playbackState.value.trackTitle == targetTitle &&
                    _playbackState.value.trackArtist == targetArtist) {
                    
                    // Double check we are still playing the same station
                    val actualState = _playbackState.value
                    if (actualState.currentStation?.id == currentStation.id) {
                        _playbackState.update { it.copy(albumArtUrl = artUrl) }

                        // Update the session metadata with the album art
                        customMeta = createStationMetadata(currentStation, targetTitle, targetArtist, artUrl)
                        try {
                            player.playlistMetadata = customMeta
                            if (player.mediaItemCount > 0) {
                                val idx = player.currentMediaItemIndex
                                player.currentMediaItem?.let { currentItem ->
                                    val updatedItem = currentItem.buildUpon()
                                        .setMediaMetadata(customMeta)
                                        .build()
                                    player.replaceMediaItem(idx, updatedItem)
                                }
                            }
                        } catch (e: Exception) {}
                        onMetadataUpdatedListener?.invoke()
                    }
                }
            }
        }
    }

    fun createStationMetadata(
        station: Station,
        title: String? = null,
        artist: String? = null,
        albumArtUrl: String? = null
    ): MediaMetadata {
        val stationName = station.name
        val defaultLiveText = context.getString(R.string.live_stream_default)
        
        val cleanTrackArtist = artist?.trim()?.takeIf { it.isNotBlank() }
        val cleanTrackTitle = title?.trim()?.takeIf { it.isNotBlank() }
        
        // Examples: artist "A" and title "T" give "A - T". Title only gives "T". A title equal to
        // the station name falls back to the station subtitle or the default live text.
        val dynamicTitle = if (cleanTrackArtist != null && cleanTrackTitle != null && !cleanTrackArtist.equals(stationName, ignoreCase = true)) {
            "$cleanTrackArtist - $cleanTrackTitle"
        } else if (cleanTrackTitle != null && !cleanTrackTitle.equals(stationName, ignoreCase = true)) {
            cleanTrackTitle
        } else {
            val stationSubtitle = station.getDisplaySubtitle(context)
            if (stationSubtitle.isNullOrBlank()) defaultLiveText else stationSubtitle
        }

        val fallbackArtUri = Uri.parse("android.resource://${context.packageName}/${R.mipmap.ic_launcher}")
        // Artwork precedence: the explicit argument, then the state's current art, then the
        // station favicon, then the launcher icon.
        val selectedArtwork = albumArtUrl?.takeIf { it.isNotBlank() }
            ?: _playbackState.value.albumArtUrl?.takeIf { it.isNotBlank() }

        val artworkUri = when {
            !selectedArtwork.isNullOrBlank() -> Uri.parse(selectedArtwork)
            !station.favicon.isNullOrBlank() -> Uri.parse(station.favicon)
            else -> fallbackArtUri
        }

        return MediaMetadata.Builder()
            .setTitle(dynamicTitle)
            .setDisplayTitle(dynamicTitle)
            .setArtist(stationName)
            .setSubtitle(stationName)
            .setAlbumArtist(stationName)
            .setAlbumTitle(stationName)
            .setDescription(stationName)
            .setStation(stationName)
            .setArtworkUri(artworkUri)
            .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
            .setIsPlayable(true) // Marks the item as playable for media browsers
            .build()
    }

    init {
        // Register network state listener
        registerNetworkCallback()
        // Reactively watch audio normalization storage preferences to keep processor synchronized in real time
        scope.launch {
            try {
                preferences.userPreferencesFlow.collect { prefs ->
                    normalizerProcessor.isNormalizationEnabled = prefs.audioNormalizationEnabled
                    normalizerProcessor.activeProfile = prefs.normalizationProfile
                }
            } catch (e: Exception) {
                // Ignore
            }
        }

        // Initialize activeStationList asynchronously so it's ready before playNext/playPrevious are called
        scope.launch {
            try {
                val list = repository.getCuratedAndCustomStations()
                // An empty result keeps the curated default list.
                if (list.isNotEmpty()) {
                    activeStationList = list
                }
            } catch (e: Exception) {
                // Fallback silently keeping default curated list
            }
        }

        // Continuously collect favorite stations from the repository
        scope.launch {
            try {
                // Cached so playNext and playPrevious can read favorites synchronously.
                repository.favoritesFlow.collect { favorites ->
                    favoriteStationsList = favorites
                }
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    /**
     * Plays a particular station with an optional list context (for queue and skip buttons).
     */
    fun playStation(station: Station, listContext: List<Station>? = null) {
        // Reset error trackers upon manual explicit station start
        retryCount = 0
        retryJob?.cancel()
        albumArtJob?.cancel()
        
        // Set before any async work, so pending favorite, retry and network callbacks can detect
        // that they are stale.
        activeStationId = station.id
        normalizerProcessor.onStationChanged(station.id)
        if (listContext != null) {
            activeStationList = listContext
        }

        // Make sure the media service is running
        ensureMediaServiceStarted()

        // Switch to buffering immediately
        _playbackState.update {
            it.copy(
                currentStation = station,
                status = PlaybackStatus.BUFFERING,
                trackTitle = null,
                trackArtist = null,
                albumArtUrl = null,
                rawMetadata = null,
                errorMessage = null
            )
        }

        // Built after the state reset, so the artwork falls back to the favicon rather than the
        // previous station's art.
        val customMeta = createStationMetadata(station)

        // Build the media item with the station metadata
        val mediaItem = MediaItem.Builder()
            .setMediaId(station.id)
            .setUri(station.url)
            .setMediaMetadata(customMeta)
            .build()

        try {
            player.stop()
            player.clearMediaItems()
            player.setMediaItem(mediaItem)
            player.playlistMetadata = customMeta
            player.prepare()
            player.playWhenReady = true
        } catch (e: Exception) {
            // ignore
        }
        onMetadataUpdatedListener?.invoke()

        // Persist the last station and check its favorite status
        scope.launch {
            try {
                // If saving fails, the favorite check in the same block is skipped as well.
                preferences.saveLastStation(station.id, station.name, station.url)
                // Check favorite status in repository
                val isFav = repository.isFavorite(station.id).firstOrNull() ?: false
                if (activeStationId == station.id) {
                    _playbackState.update { it.copy(isFavorite = isFav) }
                }
            } catch (e: Exception) {
                // Ignore errors silently
            }
        }
    }

    /**
     * Stops the stream and marks playback as paused.
     */
    fun pause() {
        retryJob?.cancel()
        retryCount = 0
        updateWifiLock(false)
        // Stops and clears instead of pausing. resume() goes through playStation, so a live stream
        // restarts at the current broadcast instead of old buffered audio.
        player.stop()
        player.clearMediaItems()
        _playbackState.update { it.copy(status = PlaybackStatus.PAUSED, errorMessage = null) }
        onMetadataUpdatedListener?.invoke()
    }

    fun resume() {
        val currentStation = _playbackState.value.currentStation ?: return
        ensureMediaServiceStarted()
        playStation(currentStation)
    }

    fun togglePlayPause() {
        // BUFFERING counts as playing, so toggling during a reconnect stops it instead of starting
        // another.
        val isCurrentlyPlaying = _playbackState.value.status == PlaybackStatus.PLAYING ||
                                  _playbackState.value.status == PlaybackStatus.BUFFERING ||
                                  player.isPlaying
        if (isCurrentlyPlaying) {
            pause()
        } else {
            resume()
        }
    }

    fun playNextFavorite() {
        // Build a circular list of favorites or fallback to curated to cycle smoothly
        val favorites = favoriteStationsList.takeIf { it.isNotEmpty() }
            ?: activeStationList.takeIf { it.isNotEmpty() }
            ?: CuratedStations.STATIONS

        if (favorites.isEmpty()) return

        val currentStation = _playbackState.value.currentStation
        val currentIndex = if (currentStation != null) {
            // Matches by id or case-insensitive URL, and takes the first hit.
            favorites.indexOfFirst { it.id == currentStation.id || it.url.equals(currentStation.url, ignoreCase = true) }
        } else {
            -1
        }

        // Wraps around. Example: with 5 stations, index 4 goes to 0. A station that is not found
        // starts at 0.
        val nextIndex = if (currentIndex != -1) {
            (currentIndex + 1) % favorites.size
        } else {
            0
        }

        // Passing the list makes it the active list for later skips.
        playStation(favorites[nextIndex], favorites)
    }

    fun playPreviousFavorite() {
        val favorites = favoriteStationsList.takeIf { it.isNotEmpty() }
            ?: activeStationList.takeIf { it.isNotEmpty() }
            ?: CuratedStations.STATIONS

        if (favorites.isEmpty()) return

        val currentStation = _playbackState.value.currentStation
        val currentIndex = if (currentStation != null) {
            favorites.indexOfFirst { it.id == currentStation.id || it.url.equals(currentStation.url, ignoreCase = true) }
        } else {
            -1
        }

        // Index 0 or a station that is not found goes to the last entry. Example: with 5 stations,
        // index 0 goes to 4.
        val previousIndex = if (currentIndex > 0) {
            currentIndex - 1
        } else {
            favorites.size - 1
        }

        playStation(favorites[previousIndex], favorites)
    }

    // Next/previous both cycle through the favorites
    fun playNext() = playNextFavorite()
    fun playPrevious() = playPreviousFavorite()

    fun stop() {
        retryJob?.cancel()
        retryCount = 0
        updateWifiLock(false)
        player.stop()
        player.clearMediaItems()
        _playbackState.update { it.copy(status = PlaybackStatus.IDLE, errorMessage = null) }
        onMetadataUpdatedListener?.invoke()
    }

    fun setVolume(volume: Float) {
        val clamped = volume.coerceIn(0f, 1f)
        player.volume = clamped
        _playbackState.update { it.copy(volume = clamped) }
    }

    /**
     * Ignored unless the id is the current station's.
     */
    fun updateFavoriteStatus(stationId: String, isFav: Boolean) {
        val currentStation = _playbackState.value.currentStation
        if (currentStation != null && currentStation.id == stationId) {
            _playbackState.update { it.copy(isFavorite = isFav) }
        }
    }

    fun release() {
        retryJob?.cancel()
        updateWifiLock(false)
        equalizerManager.release()
        // The listener is removed first, so state changes during release no longer reach the
        // playback state.
        player.removeListener(playerListener)
        player.release()
        networkCallback?.let { (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.unregisterNetworkCallback(it) }
        scope.cancel()
        synchronized(Companion) { if (INSTANCE === this) INSTANCE = null }
    }
}
