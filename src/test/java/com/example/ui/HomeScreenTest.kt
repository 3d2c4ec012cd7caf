/*
 * Robolectric tests that drive MainActivity through the Compose test rule and check both what the
 * screen shows and what RadioViewModel holds. Each test calls home() to get past the start, then
 * clicks or scrolls by test tag and waits with until(), which runs the main looper in step with
 * real time so work on other threads can answer. The view model and playback state are read
 * through getters on every use, so they follow the activity across recreate(). Stubs.startAll()
 * runs once for the whole class before any test.
 */
package com.example.ui

import android.content.pm.PackageManager
import android.os.Looper
import android.view.KeyEvent
import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.example.FreshApp
import com.example.MainActivity
import com.example.Stubs
import com.example.data.CuratedStations
import com.example.data.model.Station
import com.example.playback.PlaybackStatus
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class HomeScreenTest {
    /**
     * The lower order makes FreshApp the outer rule, so its setup runs before the Compose rule
     * launches the activity and its teardown after the activity is closed.
     */
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter rather than a stored value, so every read asks the provider of the current
     * compose.activity and still works after the scenario has recreated the activity.
     */
    private val vm get() = ViewModelProvider(compose.activity)[RadioViewModel::class.java]
    /**
     * A snapshot of the playback state at the moment of reading, so tests read it again after each
     * click instead of keeping it.
     */
    private val playing get() = vm.playbackState.value

    /** Past the splash; [refreshed]: once the start's daily refresh has filled the lists from the stand-in. */
    private fun home(refreshed: Boolean = true) {
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForIdle()
        // With refreshed = false this returns as soon as Compose is idle, for starts where nothing
        // is expected to fill the global list.
        if (refreshed) until { vm.uiState.value.globalStations.isNotEmpty() }
    }

    /** Runs the main looper, its clock no faster than real time (debounce, player, network answers), until [done]. */
    private fun until(done: () -> Boolean) {
        // A deadline in real nanoseconds, 30 seconds from now; check() throws
        // IllegalStateException("timed out") and fails the test once it passes.
        val end = System.nanoTime() + 30_000_000_000
        while (!done()) {
            check(System.nanoTime() < end) { "timed out" }
            // Each pass advances the looper's clock by 10 ms and runs what falls due, then sleeps
            // 10 ms of real time, so a debounce or player timeout on the looper cannot expire
            // before a background thread has had real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
            compose.waitForIdle()
        }
    }

    /**
     * Fetching all matching nodes gives an empty list instead of failing, so this is a yes/no
     * check where assertExists() would throw.
     */
    private fun shown(tag: String) = compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()
    private fun click(tag: String) = compose.onNodeWithTag(tag).performClick()
    /**
     * Chips may sit outside the visible part of their row, so they are scrolled into view before
     * the click.
     */
    private fun chip(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performClick()
    private fun row(id: String) = compose.onNodeWithTag("stations_list").performScrollToNode(hasTestTag("station_$id"))
    /**
     * performScrollToNode throws when no row with that tag is in the list; runCatching turns that
     * into false.
     */
    private fun listed(id: String) = runCatching { row(id) }.isSuccess
    /**
     * Only the list's direct semantics children are read, so shownIds() gives the ids of rows the
     * lazy list has laid out, in screen order; nodes without a tag are skipped and the load-more
     * footer is dropped.
     */
    private fun shownIds() = compose.onNodeWithTag("stations_list").fetchSemanticsNode().children
        .mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag)?.removePrefix("station_") } - "load_more"

    @Test
    fun sectionChipsSwitchListsAndLoadMorePagesGlobalStations() {
        home()
        // Restarted within 24 h of that refresh and without its cache, All holds no online station until
        // "load more" fetches a page.
        File(compose.activity.filesDir, "daily_cached_stations.json").delete()
        // Clearing the store makes recreate() build a new RadioViewModel instead of reusing the
        // retained one, so its start logic runs again without the deleted cache.
        compose.activity.viewModelStore.clear()
        compose.activityRule.scenario.recreate()
        home(refreshed = false)
        // The first curated station shows with no network page loaded, while ROUTE_66 only comes
        // from an online page.
        assertTrue(listed(DANCE_WAVE))
        assertFalse(listed(ROUTE_66))
        compose.onNodeWithTag("stations_list").performScrollToNode(hasTestTag("load_more"))
        click("load_more")
        // Waits for an exact size, so a missing page or an extra one fails by timing out rather
        // than passing.
        until { vm.uiState.value.globalStations.size == 39 }
        assertTrue(listed(ROUTE_66))

        // Each chip's online list arrives asynchronously, so until() waits for a row of the new
        // section before asserting that a row of the old one is gone.
        chip("section_TOP_VOTED")
        until { listed(ROUTE_66) }
        assertFalse(listed(DANCE_WAVE))
        chip("section_HUNGARIAN")
        until { listed(DUNA) }
        // The Hungarian section shows the curated DANCE_WAVE alongside online stations, unlike Top
        // voted and Trending.
        assertTrue(listed(DANCE_WAVE))
        assertFalse(listed(ROUTE_66))
        chip("section_TRENDING")
        until { listed(BERLIN) }
        assertFalse(listed(DANCE_WAVE))
    }

    @Test
    fun searchWaitsForTypingToPauseThenShowsResultsOrEmptyAndClears() {
        home()
        compose.onNodeWithTag("search_field").performTextInput("duna")
        // Right after typing, the query is stored but no search has started and no results exist,
        // showing the search waits for typing to pause.
        assertTrue(vm.uiState.value.run { searchQuery == "duna" && !isOnlineLoading && onlineResults.isEmpty() })
        until { shown("station_$DUNA") }
        compose.onNodeWithText("Search results").assertExists()
        compose.onNodeWithTag("search_field").performTextClearance()
        // Clearing first keeps the new text from being appended to "duna"; "zzqx" is expected to
        // match nothing.
        compose.onNodeWithTag("search_field").performTextInput("zzqx")
        until { shown("empty_results") }
        click("search_clear")
        assertEquals("", vm.uiState.value.searchQuery)
        compose.onNodeWithTag("section_ALL").assertExists()
    }

    @Test
    fun pickingACategoryLoadsItsOnlineListAndPickingNoneClearsIt() {
        home()
        click("tab_CATEGORIES")
        chip("category_Magyarország")
        until { shown("station_$DUNA") }
        // Every online result carries country code HU, so the category filters by country.
        assertEquals(setOf("HU"), vm.uiState.value.onlineResults.map { it.countryCode }.toSet())
        chip("category_Magyarország")
        // Picking the selected category again clears it; the rows vanish at once, with no wait.
        compose.onNodeWithTag("station_$DUNA").assertDoesNotExist()
        assertEquals(null, vm.uiState.value.selectedCountry)
        click("category_type_GENRES")
        chip("category_Metal")
        until { shown("station_$MATRA_METAL") }
    }

    @Test
    fun rowPlaysInTheMiniPlayerWhichExpandsToNowPlaying() {
        home()
        chip("section_TOP_VOTED")
        until { listed(ROUTE_66) }
        // Captured before playing, in the order the rows are drawn (ascending random weight),
        // which next and previous follow.
        val shownOrder = vm.uiState.value.topVotedStations.sortedBy { vm.getStationRandomWeight(it.id) }
        row(ROUTE_66)
        // The stream stand-in is held meanwhile, so the stream cannot be ready before the screen settles.
        val streamStub = ProcessHandle.current().children()
            .filter { "StreamStub" in it.info().commandLine().orElse("") }.findFirst().get().pid()
        // kill -STOP freezes that process and kill -CONT resumes it; the finally block resumes it
        // even when the assertion fails, so later steps and tests get a running stream.
        fun signal(name: String) = ProcessBuilder("kill", "-$name", "$streamStub").start().waitFor()
        signal("STOP")
        try {
            click("station_$ROUTE_66")
            compose.onNodeWithText("Buffering…").assertExists()
        } finally {
            signal("CONT")
        }
        // Once live titles came in, a pause leaves the mini player showing "artist - title".
        until { playing.trackTitle != null }
        click("mini_player_play_pause")
        // Checked straight after the click without waiting, so the pause must reach the playback
        // state synchronously.
        assertEquals(PlaybackStatus.PAUSED, playing.status)
        val (artist, title) = playing.trackArtist to playing.trackTitle
        compose.onNodeWithText("$artist - $title").assertExists()
        click("mini_player_fav")
        // Favouriting from the mini player must update both the favourites list and the isFavorite
        // flag of the playing state.
        until { vm.favorites.value.map { it.id } == listOf(ROUTE_66) && playing.isFavorite }
        click("mini_player_fav")
        until { vm.favorites.value.isEmpty() && !playing.isFavorite }

        click("mini_player")
        compose.onNodeWithTag("now_playing_status").assertTextEquals("Paused")
        // title cannot be null here, since until() above waited for a non-null trackTitle.
        compose.onNodeWithTag("now_playing_track").assertTextEquals(title!!)
        click("now_playing_play_pause")
        assertNotEquals(PlaybackStatus.PAUSED, playing.status)
        val i = shownOrder.indexOfFirst { it.id == ROUTE_66 }
        click("now_playing_next")
        // Next wraps around: if ROUTE_66 is last of 10 shown stations, i = 9 and (9 + 1) % 10 = 0
        // expects the first one.
        assertEquals(shownOrder[(i + 1) % shownOrder.size].id, playing.currentStation?.id)
        click("now_playing_previous")
        assertEquals(ROUTE_66, playing.currentStation?.id)
        click("now_playing_vol_down")
        // The 0.001 tolerance absorbs float rounding in the volume step.
        assertEquals(0.9f, playing.volume, 0.001f)
        click("now_playing_fav")
        until { vm.favorites.value.map { it.id } == listOf(ROUTE_66) }
    }

    @Test
    fun onTvARailHoldsTheTabsAndNowPlayingFillsTheScreen() {
        // The feature is set and the activity recreated, so TV layout is chosen when the activity
        // is built.
        shadowOf(compose.activity.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        compose.activityRule.scenario.recreate()
        home(refreshed = false)
        // On TV the window keeps the screen on by default.
        assertTrue(compose.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        compose.onNodeWithTag("tv_app_logo").assertExists()
        click("tab_FAVORITES")
        compose.onNodeWithTag("no_favorites").assertExists()
        click("mini_player")
        compose.onNodeWithTag("now_playing").assertExists()
        compose.onNodeWithTag("mini_player").assertDoesNotExist()
        // Back from the full-screen now playing returns to the screen with the mini player.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithTag("mini_player").assertExists()

        // With keep-screen-on turned off, the flag stays off when the activity is paused and resumed.
        fun keptOn() = compose.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        vm.setTvKeepScreenOn(false)
        until { !keptOn() }
        // Going to STARTED pauses the activity and going back to RESUMED resumes it, the path
        // where the flag could be set again.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
        assertFalse(keptOn())
    }

    @Test
    fun favouritesTabListsThemAndReorderModeMovesAndRemoves() {
        home()
        // The first three curated stations, listed under All without any network page.
        val (a, b, c) = CuratedStations.STATIONS.take(3).map { it.id }
        click("tab_FAVORITES")
        compose.onNodeWithTag("no_favorites").assertExists()
        click("tab_ALL")
        for (id in listOf(a, b, c)) {
            row(id)
            click("fav_$id")
            // Waiting after each tap keeps the favourites in the order a, b, c.
            until { vm.favorites.value.any { it.id == id } }
        }
        fun order() = vm.favorites.value.map { it.id }
        click("tab_FAVORITES")
        assertEquals(listOf(a, b, c), order())
        click("reorder_toggle")
        // Moving a down swaps it with b: [a, b, c] becomes [b, a, c]; then moving c up gives [b,
        // c, a].
        click("move_down_$a")
        until { order() == listOf(b, a, c) }
        click("move_up_$c")
        until { order() == listOf(b, c, a) }
        // Numbering follows position, so b, now first, is labelled "1.".
        compose.onNodeWithText("1. ${CuratedStations.STATIONS[1].name}").assertExists()
        click("delete_fav_$b")
        // Deleting b from [b, c, a] leaves [c, a].
        until { order() == listOf(c, a) }
        click("reorder_toggle")
        // Leaving reorder mode removes the move buttons and shows normal station rows again.
        compose.onNodeWithTag("move_up_$c").assertDoesNotExist()
        compose.onNodeWithTag("station_$c").assertExists()
    }

    @Test
    fun mediaKeysOnTheActivityReachPlayback() {
        home()
        // Three stations on a loopback server, played as a queue starting at a, so next and
        // previous can be checked against known ids.
        val (a, b, c) = listOf("a", "b", "c").map { Station("key-$it", "Key $it", "http://127.0.0.1:18082/stream/key-$it") }
        vm.playStation(a, listOf(a, b, c))
        // Dispatches a key-down to the activity and returns the playback state read right after,
        // so every effect must be synchronous.
        fun key(code: Int) = compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)).let { playing }
        assertEquals(PlaybackStatus.PAUSED, key(KeyEvent.KEYCODE_MEDIA_PAUSE).status)
        assertNotEquals(PlaybackStatus.PAUSED, key(KeyEvent.KEYCODE_MEDIA_PLAY).status)
        // PLAY_PAUSE and HEADSETHOOK toggle, so from playing they pause and then resume.
        assertEquals(PlaybackStatus.PAUSED, key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE).status)
        assertNotEquals(PlaybackStatus.PAUSED, key(KeyEvent.KEYCODE_HEADSETHOOK).status)
        // Stop is expected to show as PAUSED.
        assertEquals(PlaybackStatus.PAUSED, key(KeyEvent.KEYCODE_MEDIA_STOP).status)
        assertEquals(b.id, key(KeyEvent.KEYCODE_MEDIA_NEXT).currentStation?.id)
        // CHANNEL_UP acts as next (b to c) and CHANNEL_DOWN as previous (b to a).
        assertEquals(c.id, key(KeyEvent.KEYCODE_CHANNEL_UP).currentStation?.id)
        assertEquals(b.id, key(KeyEvent.KEYCODE_MEDIA_PREVIOUS).currentStation?.id)
        assertEquals(a.id, key(KeyEvent.KEYCODE_CHANNEL_DOWN).currentStation?.id)
    }

    @Test
    fun rowsFollowTheShuffleWeightsAndShuffleRedrawsThem() {
        home()
        val before = shownIds()
        // Rows are drawn in ascending order of their random weight.
        assertEquals(before.sortedBy { vm.getStationRandomWeight(it) }, before)
        val epoch = vm.uiState.value.shuffleEpoch
        click("shuffle_button")
        val after = shownIds()
        assertEquals(epoch + 1, vm.uiState.value.shuffleEpoch)
        assertEquals(after.sortedBy { vm.getStationRandomWeight(it) }, after)
        // After shuffle, the shown rows are ordered by the new weights and differ from those
        // before.
        assertNotEquals(before, after)
    }

    companion object {
        val DANCE_WAVE = CuratedStations.STATIONS.first().id
        const val DUNA = "a28e1dd5-6f44-5e70-a86e-419d3531df5a"
        const val MATRA_METAL = "0f40cf7e-1d19-5302-8286-98bba0285f18"
        const val ROUTE_66 = "99f28a1f-d949-5248-8892-5911dcc55224"
        const val BERLIN = "cbc04b38-5596-5291-9915-253598a041bc"

        /**
         * Runs once before all tests of the class, so whatever it starts is shared by them.
         */
        @BeforeClass
        @JvmStatic
        fun startStubs() = Stubs.startAll()
    }
}
