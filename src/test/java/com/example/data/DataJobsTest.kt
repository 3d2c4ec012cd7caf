/*
 * Checks the repository that RadioApplication builds against real files and RadioBrowserStub.
 * Favourites, custom stations and the theme must survive a simulated restart. Online queries must
 * return the stub's stations in a fixed order. The daily cache must read back what was saved. Each
 * test starts from reset singletons, so no database or preferences store from an earlier test is
 * reused.
 */
package com.example.data

import androidx.datastore.preferences.core.PreferencesSerializer
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.example.RadioApplication
import com.example.Stubs
import com.example.data.local.AppDatabase
import com.example.data.model.Station
import com.example.data.preferences.ThemeMode
import com.example.data.repository.StationRepository
import com.example.data.repository.registerClick
import com.example.data.repository.searchOnline
import com.example.resetAppSingletons
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okio.buffer
import okio.source
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data jobs through the repository as RadioApplication builds it, online parts against RadioBrowserStub. */
@RunWith(RobolectricTestRunner::class)
class DataJobsTest {
    private val app get() = ApplicationProvider.getApplicationContext<RadioApplication>()

    @Before
    fun setUp() {
        resetAppSingletons()
        // Until resetAppSingletons drops it too: Context.dataStore, like a new process, opens this test's files.
        val store = Class.forName("com.example.data.preferences.DataStoreKt").getDeclaredField("dataStore\$delegate")
            .apply { isAccessible = true }.get(null)
        store.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(store, null)
        // Only the radio-browser server is needed, and start does nothing when an earlier test
        // already launched it.
        Stubs.start("RadioBrowserStub", 18081)
    }

    @After
    fun tearDown() = resetAppSingletons()

    @Test
    fun favouritesCustomStationsAndSettingsSurviveARestart() = runBlocking {
        val repo = app.repository
        val favourites = Channel<List<String>>(Channel.UNLIMITED)
        val watcher = launch(Dispatchers.IO) { repo.favoritesFlow.collect { favourites.send(it.map(Station::id)) } }
        // The first emission is the empty starting list. Each receive is bounded to five seconds,
        // so a missing emission fails instead of hanging.
        assertEquals(emptyList<String>(), withTimeout(5_000) { favourites.receive() })
        repo.toggleFavorite(Station("a", "Alpha FM", "http://127.0.0.1:18082/stream/a"))
        assertEquals(listOf("a"), withTimeout(5_000) { favourites.receive() })
        // The watcher is stopped so the later changes are checked only after the restart, through
        // new objects.
        watcher.cancel()
        repo.toggleFavorite(Station("b", "Beta FM", "http://127.0.0.1:18082/stream/b"))
        repo.moveFavoriteUp("b")
        repo.addCustomStation("My FM", "http://127.0.0.1:18082/stream/my")
        app.preferences.setThemeMode(ThemeMode.DARK)

        resetAppSingletons() // closes the database as the end of the process does; a new start opens the same files
        // A second repository over a freshly opened database plays the next process start.
        val restarted = StationRepository(AppDatabase.getDatabase(app).stationDao(), app.preferences, app)
        // "b" was added after "a" and then moved up once, so the stored order is b, a.
        assertEquals(listOf("b", "a"), restarted.favoritesFlow.first().map { it.id })
        assertEquals(listOf("My FM"), restarted.customStationsFlow.first().map { it.name })
        // Reads the preferences file straight from disk, proving the theme was written and not
        // just held in memory.
        val settings = File(app.filesDir, "datastore/settings.preferences_pb").source().buffer()
            .use { PreferencesSerializer.readFrom(it) }
        assertEquals("DARK", settings[stringPreferencesKey("theme_mode")])
    }

    @Test
    fun onlineListsSearchCategoriesAndClickReachRadioBrowser() = runBlocking {
        val repo = app.repository
        fun names(stations: List<Station>) = stations.map { it.name }
        // Paging is by offset and limit, so offset 1 with limit 1 picks the second of the first
        // three.
        assertEquals(listOf("Route 66 Rock", "Rhein Welle", "Hudson News Network"), names(repo.getGlobalStations(0, 3)))
        assertEquals(listOf("Rhein Welle"), names(repo.getGlobalStations(1, 1)))
        assertEquals(listOf("Route 66 Rock", "Rhein Welle"), names(repo.getTopVotedStations(2)))
        assertEquals(listOf("Berlin Techno Basis"), names(repo.getTopClickStations(1)))
        assertEquals(listOf("Duna Hullám FM", "Balaton Retro Rádió"), names(repo.getHungarianStations(0, 2)))
        // Country and language are given by Hungarian names, yet stations come back with code SK
        // and language slovak.
        assertEquals(setOf("SK"), repo.getOnlineByCountry("Szlovákia").map { it.countryCode }.toSet())
        assertEquals(listOf("Onda Roma"), names(repo.getOnlineByCountry("Italy")))
        assertEquals("Desert Metal", repo.getOnlineByTag("Metal").first().name)
        assertEquals(setOf("slovak"), repo.getOnlineByLanguage("Szlovák").map { it.language }.toSet())
        // the server answers by votes; the search keeps the local matches in relevance order
        assertEquals(
            listOf("Balaton Retro Rádió", "Viharos Rádió", "Alföld Hírrádió"),
            names(searchOnline(repo, "rádió", 0, 50))
        )

        val top = repo.getTopVotedStations(1).single()
        assertEquals(listOf("US", "WAV", "1411"), listOf(top.countryCode, top.codec, top.bitrate.toString()))
        val before = clicks(top.id)
        // The click must reach the server: the click count read back over HTTP rises by exactly
        // one.
        registerClick(repo.api, top.id)
        assertEquals(before + 1, clicks(top.id))
    }

    /**
     * Fetches up to 1000 stations straight from the stub and returns the click count of this uuid;
     * single fails if the uuid is absent or repeated.
     */
    private fun clicks(uuid: String): Int {
        val all = JSONArray(URL(System.getProperty("radiobrowser.baseUrl") + "json/stations?limit=1000").readText())
        return (0 until all.length()).map { all.getJSONObject(it) }.single { it.getString("stationuuid") == uuid }.getInt("clickcount")
    }

    @Test
    fun dailyCacheFileIsWrittenAndReadAtTheNextStart() = runBlocking {
        val online = app.repository.getTopVotedStations(3)
        // Saved with isFavorite set to true, yet the loaded list must equal the plain online list,
        // favourite flag included.
        app.repository.saveCachedStations(online.map { it.copy(isFavorite = true) })
        assertTrue(File(app.filesDir, "daily_cached_stations.json").isFile)
        val nextStart = StationRepository(app.database.stationDao(), app.preferences, app)
        assertEquals(online, nextStart.loadCachedStations())
    }
}
