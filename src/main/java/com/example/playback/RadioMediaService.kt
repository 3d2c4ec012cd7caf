/*
 * Runs the background playback service that exposes the app's player as a media library session,
 * serves a browsable tree of station folders, and maps controller requests and hardware media keys
 * onto the app's playback manager. onCreate sets things up in this order: the notification
 * channel, a forwarding player around the manager's player, the library session with its callback,
 * and then coroutines that send change notices to browsers. Most requests handled by
 * LibrarySessionCallback return a SettableFuture at once and complete it later from serviceScope,
 * which runs on the main thread. Incoming items are matched to stored stations by resolveStation
 * and rebuilt by stationToMediaItem, so matched items carry the service's own ids, urls and
 * artwork.
 */
package com.example.playback

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.view.KeyEvent
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionResult
import com.example.MainActivity
import com.example.R
import com.example.RadioApplication
import com.example.data.model.Station
import com.example.data.preferences.AppLanguage
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The service holds one library session for its lifetime, and onGetSession hands that same
 * instance to every controller that connects.
 */
class RadioMediaService : MediaLibraryService() {

    /**
     * Null until onCreate builds it and again after onDestroy releases it, so every use goes
     * through a safe call.
     */
    internal var mediaLibrarySession: MediaLibraryService.MediaLibrarySession? = null
    /**
     * The Main dispatcher keeps callbacks, player calls and future completions on the main thread.
     * The SupervisorJob stops one failed launch from cancelling the others. onDestroy cancels the
     * scope.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * ROOT_ID names the root item, and the CATEGORY_ values are the folder ids that onGetChildren
     * switches on and that notifyChildrenChanged refers to.
     */
    companion object {
        // Used both for the channel created in onCreate and for the notification provider, so both
        // refer to the same channel.
        const val NOTIFICATION_CHANNEL_ID = "zonq_playback_channel"
        const val ROOT_ID = "root"
        const val CATEGORY_FAVORITES = "favorites"
        const val CATEGORY_HUNGARIAN = "hungarian"
        const val CATEGORY_SLOVAK = "slovak"
        const val CATEGORY_CZECH = "czech"
        const val CATEGORY_INTERNATIONAL = "international"
        const val CATEGORY_ALL = "all_stations"
    }

    /**
     * Builds a context whose resources follow the language chosen in the app's preferences rather
     * than the service's own configuration. SYSTEM maps to null, so the first system locale is
     * used, and the JVM default is used if that list is empty. For example, HUNGARIAN gives a
     * context that resolves strings from Hungarian resources whatever the device language is. Each
     * call creates a new configuration context, so a caller that builds many items should make one
     * and pass it on.
     */
    private fun getLocalizedContext(): Context {
        val application = application as RadioApplication
        val selectedLanguage = application.preferences.currentLanguage

        val targetLocale = when (selectedLanguage) {
            AppLanguage.HUNGARIAN -> Locale("hu")
            AppLanguage.SLOVAK -> Locale("sk")
            AppLanguage.ENGLISH -> Locale("en")
            AppLanguage.SYSTEM -> null
        }

        val resolvedLocale = targetLocale ?: Resources.getSystem().configuration.locales.get(0) ?: Locale.getDefault()
        // Copies the current configuration, so only the locale and layout direction change and
        // every other setting stays as it is.
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(resolvedLocale)
        // Layout direction follows the resolved locale, so a right-to-left system locale gives a
        // right-to-left context.
        configuration.setLayoutDirection(resolvedLocale)
        return createConfigurationContext(configuration)
    }

    /**
     * The coroutines launched at the end use the main dispatcher, which dispatches rather than
     * running them inline, so their first run comes after onCreate returns.
     */
    override fun onCreate() {
        super.onCreate()

        // Setup Android 8.0+ Notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The safe cast means that if the manager is unavailable, the channel is simply not
            // created.
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // Low importance posts the notification without sound. The channel also turns badges
            // off and shows the full notification on the lock screen.
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                getString(R.string.notification_channel_name),
                importance
            ).apply {
                description = getString(R.string.notification_channel_desc)
                setShowBadge(false)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            notificationManager?.createNotificationChannel(channel)
        }

        // The application object owns the playback manager and the repository, and the service
        // reaches both through it.
        val application = application as RadioApplication
        val playbackManager = application.playbackManager

        // SINGLE_TOP reuses the main activity if it is already on top, instead of stacking a new
        // one when the session activity is opened.
        val sessionActivityIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later. UPDATE_CURRENT
        // refreshes any existing pending intent that has request code 0.
        val sessionActivityPendingIntent = PendingIntent.getActivity(
            this,
            0,
            sessionActivityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Controllers see this wrapper rather than the raw player. The wrapper is given both the
        // manager's player and the manager itself.
        val forwardingPlayer = RadioForwardingPlayer(playbackManager.player, playbackManager)
        // Each metadata update reported by the manager is passed on to the wrapper through
        // dispatchLiveMetadataUpdate.
        playbackManager.onMetadataUpdatedListener = {
            forwardingPlayer.dispatchLiveMetadataUpdate()
        }

        // The session is built around the forwarding player and the callback that serves the
        // browse tree and media requests. Its session activity opens the main activity.
        mediaLibrarySession = MediaLibraryService.MediaLibrarySession.Builder(
            this,
            forwardingPlayer,
            LibrarySessionCallback()
        )
            .setSessionActivity(sessionActivityPendingIntent)
            .build()
        // Browsers are told to reload the root whenever the preferences (such as the language) change
        serviceScope.launch { observeUserPreferences(application, this@RadioMediaService) }

        // Notifications go to the channel created above, and the channel is named from the same
        // string resource.
        val customProvider = DefaultMediaNotificationProvider.Builder(this)
            .setChannelId(NOTIFICATION_CHANNEL_ID)
            .setChannelName(R.string.notification_channel_name)
            .build()

        setMediaNotificationProvider(customProvider)
        
        // favorites.size is sent as the new child count of the favourites folder, so an emptied
        // list reports zero children.
        serviceScope.launch {
            // Refresh the favorites folder for connected browsers whenever favorites change
            application.repository.favoritesFlow.collect { favorites ->
                mediaLibrarySession?.notifyChildrenChanged(CATEGORY_FAVORITES, favorites.size, null)
            }
        }
    }

    /**
     * Finds the stored station a controller item refers to, trying three steps in order. First it
     * looks for an exact id among curated and custom stations, then for a case-insensitive url
     * match among them, and last for either kind of match among the favourites. A null or blank
     * url skips every url comparison. For example, an item with an unknown id whose url differs
     * from a curated station's url only in letter case resolves to that curated station. Returns
     * null when nothing matches.
     */
    internal suspend fun resolveStation(mediaId: String?, uriString: String?, application: RadioApplication): Station? {
        val allStations = application.repository.getCuratedAndCustomStations()
        var station = allStations.find { it.id == mediaId }
        if (station != null) return station
        
        if (!uriString.isNullOrBlank()) {
            station = allStations.find { it.url.equals(uriString, ignoreCase = true) }
            if (station != null) return station
        }

        // Only the first value of the favourites flow is taken, and a flow that ends without
        // emitting counts as no favourites.
        val favorites = application.repository.favoritesFlow.firstOrNull() ?: emptyList()
        return favorites.find { it.id == mediaId || (!uriString.isNullOrBlank() && it.url.equals(uriString, ignoreCase = true)) }
    }

    /**
     * Handles media button intents delivered straight to the service. Only key-down events are
     * acted on, and each key maps to the same playback manager action as in onMediaButtonEvent.
     * Any other intent, including key-up events and unmapped keys, goes to the base class. Every
     * path returns START_STICKY, which asks the system to recreate the service if it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null && intent.action == Intent.ACTION_MEDIA_BUTTON) {
            // Android 13 added the typed getParcelableExtra, and older versions need the
            // deprecated untyped call.
            val keyEvent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)
            } else {
                @Suppress("DEPRECATION") intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            }
            // If the extra is missing, keyEvent is null and this condition is false.
            if (keyEvent?.action == KeyEvent.ACTION_DOWN) {
                val app = application as RadioApplication
                when (keyEvent.keyCode) {
                    // Every backward-style key, including left and up on a directional pad, steps
                    // to the previous favourite.
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS, 
                    KeyEvent.KEYCODE_MEDIA_REWIND, 
                    KeyEvent.KEYCODE_PAGE_UP,
                    KeyEvent.KEYCODE_CHANNEL_DOWN,
                    KeyEvent.KEYCODE_NAVIGATE_PREVIOUS,
                    KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD,
                    KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD,
                    KeyEvent.KEYCODE_DPAD_LEFT,
                    KeyEvent.KEYCODE_DPAD_UP
                    -> {
                        app.playbackManager.playPreviousFavorite()
                        return START_STICKY
                    }
                    // Every forward-style key, including right and down on a directional pad,
                    // steps to the next favourite.
                    KeyEvent.KEYCODE_MEDIA_NEXT, 
                    KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 
                    KeyEvent.KEYCODE_PAGE_DOWN,
                    KeyEvent.KEYCODE_CHANNEL_UP,
                    KeyEvent.KEYCODE_NAVIGATE_NEXT,
                    KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD,
                    KeyEvent.KEYCODE_MEDIA_STEP_FORWARD,
                    KeyEvent.KEYCODE_DPAD_RIGHT,
                    KeyEvent.KEYCODE_DPAD_DOWN
                    -> {
                        app.playbackManager.playNextFavorite()
                        return START_STICKY
                    }
                    // The headset hook is the single button on wired headsets, and it toggles in
                    // the same way as play/pause.
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                    KeyEvent.KEYCODE_HEADSETHOOK -> {
                        app.playbackManager.togglePlayPause()
                        return START_STICKY
                    }
                    KeyEvent.KEYCODE_MEDIA_PLAY -> {
                        app.playbackManager.resume()
                        return START_STICKY
                    }
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                        app.playbackManager.pause()
                        return START_STICKY
                    }
                    KeyEvent.KEYCODE_MEDIA_STOP -> {
                        app.playbackManager.stop()
                        return START_STICKY
                    }
                }
            }
        }
        // Intents not handled above are passed to the base class, and its return value is ignored.
        super.onStartCommand(intent, flags, startId)
        return START_STICKY
    }

    /**
     * Returning null, which happens after onDestroy, makes the library reject the connecting
     * controller.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibraryService.MediaLibrarySession? {
        return mediaLibrarySession
    }

    /**
     * Releases the session before clearing the reference, stops the scope's collectors and pending
     * work, and calls super last, so the base class tears down after the session is gone.
     */
    override fun onDestroy() {
        mediaLibrarySession?.release()
        mediaLibrarySession = null
        serviceScope.cancel()
        super.onDestroy()
    }

    /**
     * Builds a folder item that is browsable, not playable and uses the app icon as artwork. The
     * caller passes the title in already localized.
     */
    private fun createFolderItem(id: String, title: String): MediaItem {
        // An android.resource uri pointing at the launcher icon, so controllers can load the
        // artwork from this package's resources.
        val appIconUri = android.net.Uri.parse("android.resource://$packageName/${R.mipmap.ic_launcher}")
        return MediaItem.Builder()
            .setMediaId(id)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .setIsBrowsable(true)
                    .setIsPlayable(false)
                    .setArtworkUri(appIconUri)
                    .setMediaType(MediaMetadata.MEDIA_TYPE_FOLDER_RADIO_STATIONS)
                    .build()
            )
            .build()
    }

    /**
     * Turns a station into a playable item whose media id is the station id and whose uri is the
     * stream url, so later requests that carry this item resolve back through resolveStation.
     * Artwork is chosen in this order: live album art, then the station favicon, then the app
     * icon. For example, the playing station with albumArtUrl set gets that url, while a
     * non-playing station with a blank favicon gets the launcher icon. When no context is passed,
     * the default calls getLocalizedContext each time.
     */
    internal fun stationToMediaItem(station: Station, context: Context = getLocalizedContext()): MediaItem {
        val application = application as RadioApplication
        // Reads a single snapshot of the playback state, so the item reflects the state at the
        // moment it is built.
        val playbackState = application.playbackManager.playbackState.value
        val currentStation = playbackState.currentStation
        
        // Live album art applies only to the station that is currently playing
        val isCurrentStation = currentStation?.id == station.id
        val albumArtUrl = if (isCurrentStation) {
            playbackState.albumArtUrl
        } else {
            null
        }

        val appIconUri = android.net.Uri.parse("android.resource://$packageName/${R.mipmap.ic_launcher}")
        val artworkUri = when {
            !albumArtUrl.isNullOrBlank() -> android.net.Uri.parse(albumArtUrl)
            !station.favicon.isNullOrBlank() -> android.net.Uri.parse(station.favicon)
            else -> appIconUri
        }
        
        // The subtitle is built with the localized context and is used as both artist and
        // subtitle.
        val subtitle = station.getDisplaySubtitle(context)

        // The stream url is set both as the playback uri and in the request metadata, so it can be
        // read from either field.
        return MediaItem.Builder()
            .setMediaId(station.id)
            .setUri(station.url)
            .setRequestMetadata(
                MediaItem.RequestMetadata.Builder()
                    .setMediaUri(android.net.Uri.parse(station.url))
                    .build()
            )
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(station.name)
                    .setArtist(subtitle)
                    .setDisplayTitle(station.name)
                    .setSubtitle(subtitle)
                    .setIsBrowsable(false)
                    .setIsPlayable(true)
                    .setArtworkUri(artworkUri)
                    .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
                    .build()
            )
            .build()
    }

    /**
     * Answers the session's requests. Because it is an inner class, it reaches the service's
     * scope, session and helpers directly.
     */
    inner class LibrarySessionCallback : MediaLibraryService.MediaLibrarySession.Callback {
        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo
        ): MediaSession.ConnectionResult {
            // Accepts every controller with the default session and library commands. It adds
            // skip, seek, play/pause and stop to whatever the player reports, so those commands
            // are offered even when the player does not list them. onPlayerCommandRequest then
            // takes over the skips and seeks.
            return MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailableSessionCommands(
                    MediaSession.ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS.buildUpon().build()
                )
                .setAvailablePlayerCommands(
                    session.player.availableCommands.buildUpon()
                        .add(Player.COMMAND_SEEK_TO_NEXT)
                        .add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                        .add(Player.COMMAND_SEEK_TO_PREVIOUS)
                        .add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                        .add(Player.COMMAND_SEEK_FORWARD)
                        .add(Player.COMMAND_SEEK_BACK)
                        .add(Player.COMMAND_PLAY_PAUSE)
                        .add(Player.COMMAND_STOP)
                        .build()
                )
                .build()
        }

        override fun onPlayerCommandRequest(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            playerCommand: Int
        ): Int {
            val application = this@RadioMediaService.application as RadioApplication
            // Next, previous and seek forward or back all step through favorites instead of the
            // player queue; being handled here, they are skipped on the player, which would step
            // again. Other commands get the default handling.
            when (playerCommand) {
                Player.COMMAND_SEEK_TO_NEXT,
                Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM,
                Player.COMMAND_SEEK_FORWARD -> {
                    application.playbackManager.playNextFavorite()
                    return SessionResult.RESULT_INFO_SKIPPED
                }
                Player.COMMAND_SEEK_TO_PREVIOUS,
                Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM,
                Player.COMMAND_SEEK_BACK -> {
                    application.playbackManager.playPreviousFavorite()
                    return SessionResult.RESULT_INFO_SKIPPED
                }
            }
            return super.onPlayerCommandRequest(session, controller, playerCommand)
        }

        // Handles key presses on ACTION_DOWN and consumes the matching ACTION_UP events
        override fun onMediaButtonEvent(
            session: MediaSession,
            controllerInfo: MediaSession.ControllerInfo,
            intent: Intent
        ): Boolean {
            val application = this@RadioMediaService.application as RadioApplication
            val playbackManager = application.playbackManager
            
            val keyEvent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)
            } else {
                @Suppress("DEPRECATION") intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            }
            
            // A missing key event falls through to the default handling at the end.
            if (keyEvent != null) {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    when (keyEvent.keyCode) {
                        // These key groups match those in onStartCommand, so a key behaves the
                        // same whichever path delivers it.
                        KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                        KeyEvent.KEYCODE_MEDIA_REWIND,
                        KeyEvent.KEYCODE_PAGE_UP,
                        KeyEvent.KEYCODE_CHANNEL_DOWN,
                        KeyEvent.KEYCODE_NAVIGATE_PREVIOUS,
                        KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD,
                        KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD,
                        KeyEvent.KEYCODE_DPAD_LEFT,
                        KeyEvent.KEYCODE_DPAD_UP
                        -> {
                            playbackManager.playPreviousFavorite()
                            return true
                        }
                        KeyEvent.KEYCODE_MEDIA_NEXT,
                        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
                        KeyEvent.KEYCODE_PAGE_DOWN,
                        KeyEvent.KEYCODE_CHANNEL_UP,
                        KeyEvent.KEYCODE_NAVIGATE_NEXT,
                        KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD,
                        KeyEvent.KEYCODE_MEDIA_STEP_FORWARD,
                        KeyEvent.KEYCODE_DPAD_RIGHT,
                        KeyEvent.KEYCODE_DPAD_DOWN
                        -> {
                            playbackManager.playNextFavorite()
                            return true
                        }
                        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                        KeyEvent.KEYCODE_HEADSETHOOK -> {
                            playbackManager.togglePlayPause()
                            return true
                        }
                        KeyEvent.KEYCODE_MEDIA_PLAY -> {
                            playbackManager.resume()
                            return true
                        }
                        KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                            playbackManager.pause()
                            return true
                        }
                        KeyEvent.KEYCODE_MEDIA_STOP -> {
                            playbackManager.stop()
                            return true
                        }
                    }
                } else if (keyEvent.action == KeyEvent.ACTION_UP) {
                    // Without this, the default handling could act on the release half of a press
                    // that was already handled on key-down.
                    when (keyEvent.keyCode) {
                        KeyEvent.KEYCODE_MEDIA_NEXT,
                        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
                        KeyEvent.KEYCODE_PAGE_DOWN,
                        KeyEvent.KEYCODE_CHANNEL_UP,
                        KeyEvent.KEYCODE_NAVIGATE_NEXT,
                        KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD,
                        KeyEvent.KEYCODE_MEDIA_STEP_FORWARD,
                        KeyEvent.KEYCODE_DPAD_RIGHT,
                        KeyEvent.KEYCODE_DPAD_DOWN,
                        KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                        KeyEvent.KEYCODE_MEDIA_REWIND,
                        KeyEvent.KEYCODE_PAGE_UP,
                        KeyEvent.KEYCODE_CHANNEL_DOWN,
                        KeyEvent.KEYCODE_NAVIGATE_PREVIOUS,
                        KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD,
                        KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD,
                        KeyEvent.KEYCODE_DPAD_LEFT,
                        KeyEvent.KEYCODE_DPAD_UP,
                        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                        KeyEvent.KEYCODE_HEADSETHOOK,
                        KeyEvent.KEYCODE_MEDIA_PLAY,
                        KeyEvent.KEYCODE_MEDIA_PAUSE,
                        KeyEvent.KEYCODE_MEDIA_STOP -> return true
                    }
                }
            }
            
            // Unmapped keys and any action other than down or up go to the library's default
            // handling.
            return super.onMediaButtonEvent(session, controllerInfo, intent)
        }

        /**
         * Accepts every subscription. The library's default asks onGetItem, which this service does not
         * serve, and a refused browser never hears of changed favourites or preferences.
         */
        override fun onSubscribe(
            session: MediaLibraryService.MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<Void>> {
            return Futures.immediateFuture(LibraryResult.ofVoid())
        }

        /**
         * Returns a fixed root item that is browsable and not playable. Its title is a literal
         * string, so unlike the folder titles it does not follow the language setting.
         */
        override fun onGetLibraryRoot(
            session: MediaLibraryService.MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<MediaItem>> {
            val appIconUri = android.net.Uri.parse("android.resource://$packageName/${R.mipmap.ic_launcher}")
            val rootItem = MediaItem.Builder()
                .setMediaId(ROOT_ID)
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle("zonq")
                        .setIsBrowsable(true)
                        .setIsPlayable(false)
                        .setArtworkUri(appIconUri)
                        .setMediaType(MediaMetadata.MEDIA_TYPE_FOLDER_RADIO_STATIONS)
                        .build()
                )
                .build()
            // The request's params are echoed back as the library params of the result.
            return Futures.immediateFuture(LibraryResult.ofItem(rootItem, params))
        }

        /**
         * For the root, returns six folder items built synchronously in the chosen language. A
         * known category id starts a coroutine that hands the pending future to that category's
         * helper, and the future is returned unfinished, so the browser's answer comes when the
         * helper sets it. Any other id, including a station id, gets an empty list. page and
         * pageSize are not passed on to the helpers.
         */
        override fun onGetChildren(
            session: MediaLibraryService.MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            val application = this@RadioMediaService.application as RadioApplication
            // One localized context is made per request and shared by every item built for it.
            val context = getLocalizedContext()

            when (parentId) {
                ROOT_ID -> {
                    // The items are returned in the order of this list.
                    val categories = listOf(
                        createFolderItem(CATEGORY_FAVORITES, context.getString(R.string.auto_cat_favorites)),
                        createFolderItem(CATEGORY_HUNGARIAN, context.getString(R.string.auto_cat_hungarian)),
                        createFolderItem(CATEGORY_SLOVAK, context.getString(R.string.auto_cat_slovak)),
                        createFolderItem(CATEGORY_CZECH, context.getString(R.string.auto_cat_czech)),
                        createFolderItem(CATEGORY_INTERNATIONAL, context.getString(R.string.auto_cat_international)),
                        createFolderItem(CATEGORY_ALL, context.getString(R.string.auto_cat_all))
                    )
                    return Futures.immediateFuture(
                        LibraryResult.ofItemList(ImmutableList.copyOf(categories), params)
                    )
                }
                CATEGORY_FAVORITES,
                CATEGORY_HUNGARIAN,
                CATEGORY_SLOVAK,
                CATEGORY_CZECH,
                CATEGORY_INTERNATIONAL,
                CATEGORY_ALL -> {
                    val deferred = SettableFuture.create<LibraryResult<ImmutableList<MediaItem>>>()
                    serviceScope.launch {
                        val service = this@RadioMediaService
                        // This repeats the outer branch, so parentId can only be one of these six
                        // values here.
                        when (parentId) {
                            CATEGORY_FAVORITES -> favoritesChildren(application, deferred, params, service, context)
                            CATEGORY_HUNGARIAN -> huChildren(application, deferred, params, service, context)
                            CATEGORY_SLOVAK -> skChildren(application, deferred, params, service, context)
                            CATEGORY_CZECH -> czChildren(application, deferred, params, service, context)
                            CATEGORY_INTERNATIONAL -> onGetChildrenInternational(application, deferred, params, service, context)
                            CATEGORY_ALL -> onGetChildrenShuffled(application, deferred, params, service, context)
                        }
                    }
                    return deferred
                }
            }
            return Futures.immediateFuture(LibraryResult.ofItemList(ImmutableList.of(), params))
        }

        /**
         * Rebuilds the requested items from stored stations and starts the chosen station through
         * the playback manager. An item that matches no station is kept only if it carries a local
         * uri, and is dropped otherwise. For example, items [known A, unknown without uri, known
         * B] with startIndex 2 become [A, B]. Index 2 is then past the end, so index 0 (A) becomes
         * the target. An unset start index also falls back to 0.
         */
        override fun onSetMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>,
            startIndex: Int,
            startPositionMs: Long
        ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
            val deferred = SettableFuture.create<MediaSession.MediaItemsWithStartPosition>()
            val application = this@RadioMediaService.application as RadioApplication
            val playbackManager = application.playbackManager

            serviceScope.launch {
                val updatedItems = mutableListOf<MediaItem>()
                for (item in mediaItems) {
                    val mediaId = item.mediaId
                    // When the item has no local uri, only its id is used for matching.
                    val uriString = item.localConfiguration?.uri?.toString()
                    
                    val station = resolveStation(mediaId, uriString, application)
                    if (station != null) {
                        updatedItems.add(stationToMediaItem(station))
                    } else if (item.localConfiguration != null) {
                        updatedItems.add(item)
                    }
                }

                val targetIndex = if (startIndex == C.INDEX_UNSET || startIndex >= updatedItems.size) 0 else startIndex
                val targetMediaItem = updatedItems.getOrNull(targetIndex)
                val targetStation = if (targetMediaItem != null) {
                    // The target item is resolved again so the manager receives a Station rather
                    // than a MediaItem.
                    resolveStation(targetMediaItem.mediaId, targetMediaItem.localConfiguration?.uri?.toString(), application)
                } else {
                    null
                }

                // Runs as a child of the outer coroutine on the main thread, where the player must be
                // used. Failures here are forwarded to the future so the controller is not left waiting.
                launch {
                    try {
                        // Start playback only when the target station differs from the current one
                        var isStationChange = false
                        if (targetStation != null) {
                            val currentStation = playbackManager.playbackState.value.currentStation
                            if (currentStation?.id != targetStation.id) {
                                // The list context holds every updated item that resolves to a
                                // station, so kept items that match no station are left out of it.
                                playbackManager.playStation(targetStation, listContext = updatedItems.mapNotNull { resolveStation(it.mediaId, it.localConfiguration?.uri?.toString(), application) })
                                isStationChange = true
                            }
                        }

                        withContext(Dispatchers.Main) {
                            // On a station change the start position is left unset, so the item
                            // starts from its default position. Otherwise the controller's
                            // requested position is kept. For example, re-selecting the station
                            // that is already playing with startPositionMs 0 passes 0 through.
                            val finalStartPos = if (isStationChange) C.TIME_UNSET else startPositionMs
                            deferred.set(
                                MediaSession.MediaItemsWithStartPosition(
                                    updatedItems,
                                    targetIndex,
                                    finalStartPos
                                )
                            )
                        }
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) {
                            deferred.setException(e)
                        }
                    }
                }
            }
            return deferred
        }

        /**
         * Offers the last played station (found by id or url, else rebuilt from the saved fields,
         * else the first station) as a single item at index 0, at its default position.
         */
        override fun onPlaybackResumption(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo
        ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
            val deferred = SettableFuture.create<MediaSession.MediaItemsWithStartPosition>()
            val application = this@RadioMediaService.application as RadioApplication

            serviceScope.launch {
                // The helper receives the pending future, and the controller waits until it is
                // completed.
                onPlaybackResumption(application, this@RadioMediaService, deferred)
            }
            return deferred
        }

        /**
         * Unlike onSetMediaItems, no item is dropped and playback is not started. Each item is
         * either replaced by its matched station's item or returned unchanged, so the output keeps
         * the input's order and size.
         */
        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>
        ): ListenableFuture<MutableList<MediaItem>> {
            val deferred = SettableFuture.create<MutableList<MediaItem>>()
            val application = this@RadioMediaService.application as RadioApplication

            serviceScope.launch {
                val updatedItems = mediaItems.map { item ->
                    val mediaId = item.mediaId
                    val uriString = item.localConfiguration?.uri?.toString()
                    val station = resolveStation(mediaId, uriString, application)
                    if (station != null) {
                        stationToMediaItem(station)
                    } else {
                        item
                    }
                }
                deferred.set(updatedItems.toMutableList())
            }
            return deferred
        }

        /**
         * Returns success at once, and the search then runs in the background only to learn how
         * many results there are. Browsers fetch the items themselves through onGetSearchResult.
         */
        override fun onSearch(
            session: MediaLibraryService.MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            query: String,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<Void>> {
            // Announce the count of the results that onGetSearchResult builds
            serviceScope.launch {
                // This future is local to the count and is separate from the one onGetSearchResult
                // returns to a browser.
                val results = SettableFuture.create<LibraryResult<ImmutableList<MediaItem>>>()
                onGetSearchResult(this@RadioMediaService.application as RadioApplication, results, params, query, this@RadioMediaService)
                // A result with a null value is reported as zero results.
                mediaLibrarySession?.notifySearchResultChanged(browser, query, results.get().value?.size ?: 0, params)
            }
            return Futures.immediateFuture(LibraryResult.ofVoid())
        }

        /**
         * Each call searches again with the same helper that onSearch uses, and page and pageSize
         * are not passed on. The future is returned pending and is completed by that helper.
         */
        override fun onGetSearchResult(
            session: MediaLibraryService.MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            query: String,
            page: Int,
            pageSize: Int,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            val application = this@RadioMediaService.application as RadioApplication
            val deferred = SettableFuture.create<LibraryResult<ImmutableList<MediaItem>>>()

            serviceScope.launch {
                onGetSearchResult(application, deferred, params, query, this@RadioMediaService)
            }
            return deferred
        }
    }
}
