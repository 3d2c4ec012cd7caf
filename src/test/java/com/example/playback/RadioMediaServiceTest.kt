/*
 * Drives RadioMediaService through a Media3 MediaBrowser bound directly to the service's binder.
 * It covers the browse tree with localised folder titles, search and its result notice, starting a
 * station from a media item, the notification channel and playback resumption. It also checks
 * change notices on preferences, transport keys by three routes, and that destroying the service
 * cancels its scope. Favourites and language are written before the service is created, so it
 * starts with them.
 */
package com.example.playback

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.view.KeyEvent
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.SessionToken
import com.example.R
import com.example.data.model.Station
import com.example.data.preferences.AppLanguage
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadioMediaServiceTest {
    /**
     * Built per test instance, so the servers are up and the singletons are reset before the
     * service controller is built.
     */
    private val app = freshApp()
    private val service = Robolectric.buildService(RadioMediaService::class.java)

    @After
    fun tearDown() {
        service.destroy()
        app.playbackManager.release()
    }

    @Test
    fun controllerBrowsesSearchesPlaysAndSendsCommandsAndMediaButtons() {
        val favourites = listOf("a", "b", "c").map { Station("fav-$it", "Stub $it", streamUrl("stream/$it")) }
        runBlocking {
            favourites.forEach { app.repository.toggleFavorite(it) }
            app.preferences.setAppLanguage(AppLanguage.HUNGARIAN)
        }
        service.create()
        val component = ComponentName(app, RadioMediaService::class.java)
        // Robolectric runs no real binding, so the binder from onBind is registered for the
        // component, and the browser below connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(
            component, service.get().onBind(Intent(MediaLibraryService.SERVICE_INTERFACE))
        )
        val changed = mutableListOf<String>()
        val searchCounts = mutableListOf<Int>()
        val browser = MediaBrowser.Builder(app, SessionToken(app, component)).setListener(object : MediaBrowser.Listener {
            override fun onChildrenChanged(
                browser: MediaBrowser, parentId: String, itemCount: Int, params: MediaLibraryService.LibraryParams?
            ) { changed += parentId }

            override fun onSearchResultChanged(
                browser: MediaBrowser, query: String, itemCount: Int, params: MediaLibraryService.LibraryParams?
            ) { searchCounts += itemCount }
        }).buildAsync().await()

        // Browse: the root's folders in the chosen language, then each folder's stations.
        val hungarian = app.createConfigurationContext(Configuration().apply { setLocale(Locale("hu")) })
        val root = browser.getLibraryRoot(null).await().value!!.mediaId
        val folders = browser.getChildren(root, 0, 50, null).await().value!!
        // Titles are compared with strings resolved in a Hungarian configuration, matching the
        // language written above.
        assertEquals(
            listOf(R.string.auto_cat_favorites, R.string.auto_cat_hungarian, R.string.auto_cat_slovak, R.string.auto_cat_czech,
                R.string.auto_cat_international, R.string.auto_cat_all).map(hungarian::getString),
            folders.map { it.mediaMetadata.title.toString() }
        )
        val stations = runBlocking { app.repository.getCuratedAndCustomStations() }
        // A page of 500 takes in each folder whole, so the lists compare in full.
        fun children(folder: String) = browser.getChildren(folder, 0, 500, null).await().value!!.map { it.mediaId }
        fun from(vararg codes: String) = stations.filter { it.countryCode in codes }.map { it.id }
        assertEquals(favourites.map { it.id }, children("favorites"))
        assertEquals(from("HU"), children("hungarian"))
        assertEquals(from("SK").also { assertTrue(it.size > 5) }, children("slovak"))
        assertEquals(from("CZ").also { assertTrue(it.size > 5) }, children("czech"))
        // International holds every station outside HU, SK and CZ in repository order; All is
        // compared sorted because its order is not pinned.
        assertEquals(stations.map { it.id } - from("HU", "SK", "CZ").toSet(), children("international"))
        assertEquals(stations.map { it.id }.sorted(), children("all_stations").sorted())

        // Search.
        browser.search("rock", null).await()
        val found = browser.getSearchResult("rock", 0, 50, null).await().value!!.map { it.mediaId }
        // Expected are the stations whose name or tags contain "rock", ignoring case, in
        // repository order.
        assertEquals(stations.filter { it.name.contains("rock", true) || it.tags.contains("rock", true) }.map { it.id }, found)
        idleUntil { searchCounts.isNotEmpty() }
        // Exactly one search notice arrives, carrying the size of the fetched page.
        assertEquals(listOf(found.size), searchCounts)

        // Setting a media item starts that station; the media notification is posted on its channel.
        browser.setMediaItem(MediaItem.Builder().setMediaId("fav-b").build())
        val manager = app.playbackManager
        // Waits until the manager has both switched to fav-b and reached PLAYING, since the two
        // can change at different moments.
        idleUntil { manager.playbackState.value.let { it.currentStation?.id == "fav-b" && it.status == PlaybackStatus.PLAYING } }
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        assertEquals(NotificationManager.IMPORTANCE_LOW,
            notifications.getNotificationChannel(RadioMediaService.NOTIFICATION_CHANNEL_ID).importance)
        idleUntil { shadowOf(notifications).allNotifications.any { it.channelId == RadioMediaService.NOTIFICATION_CHANNEL_ID } }

        // Playback resumption offers the last station.
        val session = service.get().mediaLibrarySession!!
        // A new callback is asked directly, with the controller already connected, what resumption
        // would offer.
        val callback = service.get().LibrarySessionCallback()
        val controller = session.connectedControllers.first()
        assertEquals(listOf("fav-b"), callback.onPlaybackResumption(session, controller).await().mediaItems.map { it.mediaId })

        // Browsers hear of changed preferences.
        browser.subscribe("root", null).await()
        // Once root is subscribed, a language change must raise onChildrenChanged for root.
        runBlocking { app.preferences.setAppLanguage(AppLanguage.ENGLISH) }
        idleUntil { "root" in changed }

        // Transport: player commands, media-button intents to the service, media-button events to the session.
        fun keyIntent(code: Int) = Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, code))
        // The same five keys go through each route: player commands on the browser,
        // ACTION_MEDIA_BUTTON intents started on the service, and key events handed straight to
        // the session callback.
        val senders = listOf<(Int) -> Unit>(
            { code ->
                when (code) {
                    KeyEvent.KEYCODE_MEDIA_NEXT -> browser.seekToNext()
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> browser.seekToPrevious()
                    KeyEvent.KEYCODE_MEDIA_PLAY -> browser.play()
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> browser.pause()
                    else -> browser.stop()
                }
            },
            { code -> service.withIntent(keyIntent(code)).startCommand(0, 1) },
            { code -> assertTrue(callback.onMediaButtonEvent(session, controller, keyIntent(code))) },
        )
        for (send in senders) {
            // Each round starts on the last favourite, fav-c: next wraps to fav-a and previous
            // returns to fav-c.
            manager.playStation(favourites.last())
            // Sends the key, lets 300 ms pass, then reads the state.
            fun after(code: Int) = send(code).let { idleFor(300); manager.playbackState.value }
            assertEquals("fav-a", after(KeyEvent.KEYCODE_MEDIA_NEXT).currentStation?.id)
            assertEquals("fav-c", after(KeyEvent.KEYCODE_MEDIA_PREVIOUS).currentStation?.id)
            assertEquals(PlaybackStatus.PAUSED, after(KeyEvent.KEYCODE_MEDIA_PAUSE).status)
            // The stream may still be buffering after play, so either status passes.
            assertTrue(after(KeyEvent.KEYCODE_MEDIA_PLAY).status in setOf(PlaybackStatus.BUFFERING, PlaybackStatus.PLAYING))
            assertEquals(PlaybackStatus.IDLE, after(KeyEvent.KEYCODE_MEDIA_STOP).status)
        }
        browser.release()

        // Destroyed, the service stops the favourites collector and its pending work.
        val scope = RadioMediaService::class.java.getDeclaredField("serviceScope").apply { isAccessible = true }
            .get(service.get()) as CoroutineScope
        service.destroy()
        assertFalse(scope.isActive)
    }
}
