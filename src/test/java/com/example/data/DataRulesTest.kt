/*
 * Pins down the repository's rules and database behaviour: duplicate removal, accent-free token
 * search and its relevance scores, mapping of radio-browser DTOs, favourite moves, and migration
 * of a version 1 database. Singletons are reset before and after each test, so every test opens
 * its own database.
 */
package com.example.data

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.example.RadioApplication
import com.example.data.model.Station
import com.example.data.model.distinctStations
import com.example.data.model.matchesSearchQuery
import com.example.data.model.searchRelevance
import com.example.data.remote.RadioBrowserStationDto
import com.example.resetAppSingletons
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    private val app get() = ApplicationProvider.getApplicationContext<RadioApplication>()

    @Before
    fun setUp() = resetAppSingletons()

    @After
    fun tearDown() = resetAppSingletons()

    @Test
    fun distinctStationsKeepsTheFirstOfSameIdUrlOrName() {
        val kept = listOf(
            Station("1", "Alpha", "https://a.example/live/"),
            Station("1", "Other", "http://other"),
            Station("2", "Beta", "http://A.Example/live"),
            Station("3", "  ALPHA ", "http://c"),
            Station(" ", "Gamma", "http://g"),
            Station("4", "Delta", "http://d")
        ).distinctStations()
        // "Other" repeats the id "1". "Beta" repeats Alpha's URL once scheme, case and the
        // trailing slash are ignored. "  ALPHA " repeats the name once trimmed and case-folded.
        // The blank id becomes "st-" plus the URL's hashCode.
        assertEquals(listOf("1", "st-${"http://g".hashCode()}", "4"), kept.map { it.id })
    }

    @Test
    fun searchMatchesEveryTokenWithoutAccentsAndRanksByRelevance() {
        val station = Station("x", "Café del Mar", "http://x")
        // Every query token must appear, compared without case or accents, so "CAFE mar" matches
        // "Café del Mar"; a blank query matches too.
        assertTrue(station.matchesSearchQuery("CAFE mar"))
        assertTrue(station.matchesSearchQuery(" "))
        assertFalse(station.matchesSearchQuery("cafe jazz"))
        // Scores fall from 100 for the full name, through 80 for a prefix and 60 for a whole inner
        // word, to 40 for a fragment. "jazz", not in the name, scores 10 and the empty query 0.
        assertEquals(
            listOf(100, 80, 60, 40, 10, 0),
            listOf("café del mar", "Cafe", "del", "afe", "jazz", "").map { station.searchRelevance(it) }
        )
    }

    @Test
    fun mapDtosDropsEntriesWithoutUrlOrUuidAndPrefersTheResolvedUrl() {
        val mapped = app.repository.mapDtos(
            listOf(
                RadioBrowserStationDto("u-1", " Alpha ", urlResolved = "http://a/resolved", url = "http://a/raw"),
                RadioBrowserStationDto("u-2", url = "http://b"),
                RadioBrowserStationDto(null, "No uuid", url = "http://c"),
                RadioBrowserStationDto("u-4", "No url"),
                RadioBrowserStationDto("u-5", "Blank url", url = " "),
                RadioBrowserStationDto("u-6", "alpha", url = "http://f")
            ),
            favoriteIds = setOf("u-2")
        )
        // u-1 keeps its trimmed name and the resolved URL, and the nameless u-2 gets "Online
        // Rádió" and its favourite flag. Entries without uuid or with a missing or blank URL are
        // dropped, and u-6 repeats Alpha's name.
        assertEquals(
            listOf(
                Station("u-1", "Alpha", "http://a/resolved"),
                Station("u-2", "Online Rádió", "http://b", isFavorite = true)
            ),
            mapped
        )
    }

    @Test
    fun favouritesAppendAndMoveOnlyWithinTheList() = runBlocking {
        val repo = app.repository
        suspend fun order() = repo.favoritesFlow.first().map { it.id }
        // Toggling adds a, b and c, removes b, then adds it again at the end: a, c, b.
        for (id in listOf("a", "b", "c", "b", "b")) repo.toggleFavorite(Station(id, "Station $id", "http://s/$id"))
        assertEquals(listOf("a", "c", "b"), order())
        // Moves past either end are ignored: "a" is first, "b" last, and index 3 is outside the
        // list.
        repo.moveFavoriteUp("a")
        repo.moveFavoriteDown("b")
        repo.moveFavorite(0, 3)
        assertEquals(listOf("a", "c", "b"), order())
        repo.moveFavoriteUp("b")
        assertEquals(listOf("a", "b", "c"), order())
        repo.moveFavoriteDown("a")
        assertEquals(listOf("b", "a", "c"), order())
        // Moving index 0 to index 2 takes "a" to the end and shifts the others forward.
        repo.moveFavorite(0, 2)
        assertEquals(listOf("a", "c", "b"), order())
        repo.reorderFavorites(listOf("b", "a", "c"))
        assertEquals(listOf("b", "a", "c"), order())
        assertTrue(repo.isFavorite("c").first())
        repo.removeFavorite("c")
        assertFalse(repo.isFavorite("c").first())
    }

    @Test
    fun version1DatabaseMigratesKeepingItsFavourites() = runBlocking {
        // Builds a version 1 file by hand under the app's database name, with one favourite,
        // before the repository first opens it.
        val file = app.getDatabasePath("online_radio_database").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            val columns = "`id` TEXT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `favicon` TEXT NOT NULL, " +
                "`country` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `language` TEXT NOT NULL, `tags` TEXT NOT NULL, " +
                "`codec` TEXT NOT NULL, `bitrate` INTEGER NOT NULL"
            db.execSQL("CREATE TABLE `favorite_stations` ($columns, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `custom_stations` ($columns, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("INSERT INTO favorite_stations VALUES ('old', 'Old FM', 'http://old', '', '', '', '', '', 'MP3', 128, 1)")
            db.version = 1
        }
        val repo = app.repository
        repo.toggleFavorite(Station("new", "New FM", "http://new"))
        // The migrated favourite stays ahead of the one added afterwards.
        assertEquals(listOf("Old FM", "New FM"), repo.favoritesFlow.first().map { it.name })
    }
}
