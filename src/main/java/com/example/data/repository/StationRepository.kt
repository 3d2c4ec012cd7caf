/*
 * Supplies the station lists the app shows, drawn from four sources: a local station store
 * (StationDao), the curated list, the Radio Browser API and a JSON cache file. Two flows map
 * stored favorites and custom stations into Station objects. The online fetches all follow one
 * pattern: read the favorite ids, call the API, then pass the results through mapDtos so each
 * Station carries its favorite flag. Writes to favorites and custom stations run one at a time
 * under a shared mutex. The cache methods do nothing unless a Context was supplied.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.CuratedStations
import com.example.data.local.CustomStationEntity
import com.example.data.local.FavoriteStationEntity
import com.example.data.local.StationDao
import com.example.data.model.Station
import com.example.data.model.distinctStations
import com.example.data.preferences.RadioPreferences
import com.example.data.remote.RadioBrowserApi
import com.example.data.remote.RadioBrowserStationDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.io.readText
import kotlin.io.writeText

/**
 * When context is null, saveCachedStations does nothing and loadCachedStations returns an empty
 * list. The other methods do not use context.
 */
class StationRepository(
    internal val stationDao: StationDao,
    private val radioPreferences: RadioPreferences,
    private val context: Context? = null,
    internal val api: RadioBrowserApi = RadioBrowserApi.create()
) {

    /**
     * Used by every method that changes favorites or custom stations, so their read-then-write
     * steps cannot interleave. registerClick and the cache methods do not take this lock.
     */
    private val mutationMutex = Mutex()

    // Favorites, re-emitted whenever the user preferences change
    val favoritesFlow: Flow<List<Station>> = combine(
        stationDao.getAllFavorites(),
        radioPreferences.userPreferencesFlow
    ) { allFavorites, _ ->
        allFavorites.map {
            // Favorite rows have no custom flag, so isCustom is inferred from the "custom-" id
            // prefix that addCustomStation gives every custom station.
            Station(
                id = it.id,
                name = it.name,
                url = it.url,
                favicon = it.favicon,
                country = it.country,
                countryCode = it.countryCode,
                language = it.language,
                tags = it.tags,
                codec = it.codec,
                bitrate = it.bitrate,
                isCustom = it.id.startsWith("custom-"),
                isFavorite = true
            )
        }
    }

    // Custom stations, marked with their favorite state
    val customStationsFlow: Flow<List<Station>> = combine(
        stationDao.getAllCustomStations(),
        stationDao.getAllFavorites()
    ) { customEntities, favorites ->
        val favSet = favorites.map { it.id }.toSet()
        // This flow combines both DAO flows, so it re-emits when either the custom stations or the
        // favorites change. favSet turns each entity's favorite check into a set lookup.
        customEntities.map { entity ->
            Station(
                id = entity.id,
                name = entity.name,
                url = entity.url,
                favicon = entity.favicon,
                country = entity.country,
                countryCode = entity.countryCode,
                language = entity.language,
                tags = entity.tags,
                codec = entity.codec,
                bitrate = entity.bitrate,
                isCustom = true,
                isFavorite = favSet.contains(entity.id)
            )
        }
    }

    // Custom stations followed by the curated ones, without duplicates
    suspend fun getCuratedAndCustomStations(): List<Station> {
        // A one-time snapshot. Favorites added after this read are not reflected in the returned
        // list.
        val favoritesIds = stationDao.getAllFavoritesList().map { it.id }.toSet()
        // first() takes only the current emission of the custom-station flow, so this suspend call
        // returns once instead of collecting the flow.
        val customStations = stationDao.getAllCustomStations().first().map {
            Station(
                id = it.id,
                name = it.name,
                url = it.url,
                favicon = it.favicon,
                country = it.country,
                countryCode = it.countryCode,
                language = it.language,
                tags = it.tags,
                codec = it.codec,
                bitrate = it.bitrate,
                isCustom = true,
                isFavorite = favoritesIds.contains(it.id)
            )
        }

        // Custom stations come ahead of the curated ones in the list handed to distinctStations.
        // Curated entries are copied with a favorite flag from the same id snapshot.
        val merged = customStations + CuratedStations.STATIONS.map {
            it.copy(isFavorite = favoritesIds.contains(it.id))
        }

        return merged.distinctStations()
    }

    /**
     * Entries without a usable URL or station UUID are dropped. The resolved URL is preferred over
     * the raw one unless it is blank.
     */
    internal fun mapDtos(dtos: List<RadioBrowserStationDto>, favoriteIds: Set<String>): List<Station> {
        return dtos.mapNotNull { dto ->
            val url = dto.urlResolved?.takeIf { it.isNotBlank() } ?: dto.url
            val uuid = dto.stationUuid
            if (url == null || uuid == null) return@mapNotNull null
            
            // Make sure the title is clean and normalized
            val finalName = dto.name?.trim() ?: "Online Rádió"
            // A null name falls back to the default title, but a name of only spaces trims to ""
            // and drops the entry. A URL such as "  " is non-null, so it passes the earlier check
            // and is dropped here.
            if (finalName.isBlank() || url.isBlank()) return@mapNotNull null

            // Missing optional fields become empty strings. A missing codec becomes "MP3" and a
            // missing bitrate becomes 128.
            Station(
                id = uuid,
                name = finalName,
                url = url,
                favicon = dto.favicon ?: "",
                country = dto.country ?: "",
                countryCode = dto.countryCode ?: "",
                language = dto.language ?: "",
                tags = dto.tags ?: "",
                codec = dto.codec ?: "MP3",
                bitrate = dto.bitrate ?: 128,
                isFavorite = favoriteIds.contains(uuid)
            )
        }.distinctStations()
    }

    /**
     * Every online fetch below runs on Dispatchers.IO and turns any exception, from the DAO or the
     * API, into an empty list. Callers therefore cannot tell a failure from a query with no
     * results.
     */
    suspend fun getGlobalStations(offset: Int = 0, limit: Int = 50): List<Station> = withContext(Dispatchers.IO) {
        try {
            val favIds = stationDao.getAllFavoritesList().map { it.id }.toSet()
            // The positional arguments are the sort order "votes" and reverse = true, the same
            // ordering the named-argument searches below request.
            val dtos = api.getStations(offset, limit, "votes", true)
            mapDtos(dtos, favIds)
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getHungarianStations(offset: Int = 0, limit: Int = 50): List<Station> = withContext(Dispatchers.IO) {
        try {
            val favIds = stationDao.getAllFavoritesList().map { it.id }.toSet()
            // The country is fixed to code "HU". Only offset and limit vary between calls.
            val dtos = api.searchStations(countryCode = "HU", offset = offset, limit = limit, order = "votes", reverse = true)
            mapDtos(dtos, favIds)
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getTopVotedStations(limit: Int = 50): List<Station> = withContext(Dispatchers.IO) {
        try {
            val favIds = stationDao.getAllFavoritesList().map { it.id }.toSet()
            // This endpoint takes no offset, so these results cannot be paged.
            val dtos = api.getTopStations(limit = limit)
            mapDtos(dtos, favIds)
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getTopClickStations(limit: Int = 50): List<Station> = withContext(Dispatchers.IO) {
        try {
            val favIds = stationDao.getAllFavoritesList().map { it.id }.toSet()
            val dtos = api.getTopClickStations(limit = limit)
            mapDtos(dtos, favIds)
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun searchOnline(query: String, offset: Int = 0, limit: Int = 50): List<Station> = withContext(Dispatchers.IO) {
        try {
            val favIds = stationDao.getAllFavoritesList().map { it.id }.toSet()
            // Only a name filter is given, so the result order is whatever searchStations uses by
            // default.
            val dtos = api.searchStations(name = query, offset = offset, limit = limit)
            mapDtos(dtos, favIds)
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getOnlineByCountry(country: String, offset: Int = 0, limit: Int = 50): List<Station> = withContext(Dispatchers.IO) {
        try {
            val favIds = stationDao.getAllFavoritesList().map { it.id }.toSet()
            // Maps the Hungarian display names the UI passes in to two-letter country codes.
            val countryMap = mapOf(
                "Magyarország" to "HU",
                "Németország" to "DE",
                "Egyesült Államok" to "US",
                "Ausztria" to "AT",
                "Szlovákia" to "SK",
                "Csehország" to "CZ",
                "Románia" to "RO",
                "Olaszország" to "IT",
                "Egyesült Királyság" to "GB",
                "Franciaország" to "FR",
                "Spanyolország" to "ES",
                "Svájc" to "CH",
                "Hollandia" to "NL",
                "Lengyelország" to "PL"
            )
            // null for any name missing from the map. That case switches the request to a
            // country-name search.
            val code = countryMap[country]
            val searchTerm = when (country) {
                "Magyarország" -> "Hungary"
                "Németország" -> "Germany"
                "Egyesült Államok" -> "The United States Of America"
                "Szlovákia" -> "Slovakia"
                "Csehország" -> "Czechia"
                "Románia" -> "Romania"
                "Olaszország" -> "Italy"
                "Egyesült Királyság" -> "The United Kingdom Of Great Britain And Northern Ireland"
                "Franciaország" -> "France"
                "Spanyolország" -> "Spain"
                "Svájc" -> "Switzerland"
                "Hollandia" -> "The Netherlands"
                "Lengyelország" -> "Poland"
                "Ausztria" -> "Austria"
                else -> country
            }
            // Example: "Ausztria" gives code "AT", so the search is by countryCode. "Belgium" has
            // no code and is not matched by the when, so "Belgium" is sent as the country name.
            val dtos = if (code != null) {
                api.searchStations(countryCode = code, offset = offset, limit = limit, order = "votes", reverse = true)
            } else {
                api.searchStations(country = searchTerm, offset = offset, limit = limit, order = "votes", reverse = true)
            }
            mapDtos(dtos, favIds)
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getOnlineByTag(tag: String, offset: Int = 0, limit: Int = 50): List<Station> = withContext(Dispatchers.IO) {
        try {
            val favIds = stationDao.getAllFavoritesList().map { it.id }.toSet()
            // Listed UI labels map to fixed API tags. Any other tag is lowercased, so "Jazz" is
            // sent as "jazz".
            val apiTag = when (tag) {
                "Dance / Electro" -> "dance"
                "Metal" -> "metal"
                "Klasszikus" -> "classical"
                "Hírek" -> "news"
                "Retro" -> "retro"
                "Chillout" -> "chillout"
                else -> tag.lowercase()
            }
            val dtos = api.searchStations(tag = apiTag, offset = offset, limit = limit, order = "votes", reverse = true)
            mapDtos(dtos, favIds)
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getOnlineByLanguage(language: String, offset: Int = 0, limit: Int = 50): List<Station> = withContext(Dispatchers.IO) {
        try {
            val favIds = stationDao.getAllFavoritesList().map { it.id }.toSet()
            // Same scheme as the tags: "Magyar" becomes "hungarian", and an unlisted "Portuguese"
            // is sent as "portuguese".
            val apiLang = when (language) {
                "Magyar" -> "hungarian"
                "Angol" -> "english"
                "Német" -> "german"
                "Francia" -> "french"
                "Olasz" -> "italian"
                "Spanyol" -> "spanish"
                "Cseh" -> "czech"
                "Szlovák" -> "slovak"
                else -> language.lowercase()
            }
            val dtos = api.searchStations(language = apiLang, offset = offset, limit = limit, order = "votes", reverse = true)
            mapDtos(dtos, favIds)
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Any exception from the click registration is swallowed, so callers get no failure signal.
     */
    suspend fun registerClick(stationId: String): Unit = withContext(Dispatchers.IO) {
        try {
            api.registerClick(stationId)
        } catch (e: Exception) {}
    }

    /**
     * The existence check and the insert or delete happen inside the lock. Without it, two quick
     * toggles could both see the station as absent and both insert it.
     */
    suspend fun toggleFavorite(station: Station): Unit = withContext(Dispatchers.IO) {
        mutationMutex.withLock {
            try {
                if (stationDao.isFavoriteDirect(station.id)) {
                    stationDao.deleteFavorite(station.id)
                } else {
                    // Read inside the lock, so two concurrent additions cannot get the same order
                    // index.
                    val nextOrder = stationDao.getNextOrderIndex()
                    stationDao.insertFavorite(
                        FavoriteStationEntity(
                            id = station.id,
                            name = station.name,
                            url = station.url,
                            favicon = station.favicon,
                            country = station.country,
                            countryCode = station.countryCode,
                            language = station.language,
                            tags = station.tags,
                            codec = station.codec,
                            bitrate = station.bitrate,
                            orderIndex = nextOrder
                        )
                    )
                }
            } catch (e: Exception) {
                // Database errors are ignored
            }
        }
    }

    /**
     * Each listed id gets its position in orderedIds as its new order. Favorites not in the list
     * keep their previous order value. If an exception stops the loop part way, the updates
     * already made stay in place.
     */
    suspend fun reorderFavorites(orderedIds: List<String>): Unit = withContext(Dispatchers.IO) {
        mutationMutex.withLock {
            try {
                orderedIds.forEachIndexed { index, id ->
                    stationDao.updateFavoriteOrder(id, index)
                }
            } catch (e: Exception) {
                // Recover silently
            }
        }
    }

    /**
     * Treats the order returned by getAllFavoritesList as the current display order. It moves the
     * entry one place up in memory, then writes back the whole list.
     */
    suspend fun moveFavoriteUp(stationId: String): Unit = withContext(Dispatchers.IO) {
        mutationMutex.withLock {
            try {
                val favorites = stationDao.getAllFavoritesList().toMutableList()
                val index = favorites.indexOfFirst { it.id == stationId }
                // index is -1 for an unknown id and 0 for the first entry. In both cases nothing
                // moves.
                if (index <= 0) return@withLock
                
                val item = favorites.removeAt(index)
                // Example: [A, B, C] with C gives index 2, which becomes [A, C, B]. The orders are
                // then written as A=0, C=1, B=2.
                favorites.add(index - 1, item)
                
                // Reassign all order indices sequentially
                favorites.forEachIndexed { idx, entity ->
                    stationDao.updateFavoriteOrder(entity.id, idx)
                }
            } catch (e: Exception) {
                // Recover silently
            }
        }
    }

    suspend fun moveFavoriteDown(stationId: String): Unit = withContext(Dispatchers.IO) {
        mutationMutex.withLock {
            try {
                val favorites = stationDao.getAllFavoritesList().toMutableList()
                val index = favorites.indexOfFirst { it.id == stationId }
                // Stops for an unknown id (-1) or for the last entry, which cannot move down.
                if (index < 0 || index >= favorites.size - 1) return@withLock
                
                val item = favorites.removeAt(index)
                // Example: [A, B, C] with A gives [B, A, C]. Renumbering the whole list also
                // closes any gaps left by deletions.
                favorites.add(index + 1, item)
                
                favorites.forEachIndexed { idx, entity ->
                    stationDao.updateFavoriteOrder(entity.id, idx)
                }
            } catch (e: Exception) {
                // Recover silently
            }
        }
    }

    suspend fun moveFavorite(fromIndex: Int, toIndex: Int): Unit = withContext(Dispatchers.IO) {
        mutationMutex.withLock {
            try {
                val favorites = stationDao.getAllFavoritesList().toMutableList()
                // Both indexes must be valid positions in the current list. A move to the same
                // place is a no-op, so no rows are rewritten.
                if (fromIndex !in favorites.indices || toIndex !in favorites.indices || fromIndex == toIndex) return@withLock
                
                val item = favorites.removeAt(fromIndex)
                // toIndex applies to the list after the removal. Example: [A, B, C, D] moving 0 to
                // 2 removes A to give [B, C, D], then inserts it to give [B, C, A, D]. A ends at
                // index 2.
                favorites.add(toIndex, item)
                
                favorites.forEachIndexed { idx, entity ->
                    stationDao.updateFavoriteOrder(entity.id, idx)
                }
            } catch (e: Exception) {
                // Recover silently
            }
        }
    }

    /**
     * Leaves the order values of the remaining favorites as they are, so gaps can remain until a
     * move renumbers them.
     */
    suspend fun removeFavorite(id: String): Unit = withContext(Dispatchers.IO) {
        mutationMutex.withLock {
            try {
                stationDao.deleteFavorite(id)
            } catch (e: Exception) {
                // Silently recover
            }
        }
    }

    suspend fun addCustomStation(
        name: String,
        url: String,
        country: String = "Magyarország",
        genre: String = "Egyéni",
        language: String = "Magyar",
        iconUrl: String = ""
    ): Unit = withContext(Dispatchers.IO) {
        mutationMutex.withLock {
            try {
                // The "custom-" prefix is what favoritesFlow uses to mark a favorited station as
                // custom.
                val id = "custom-${System.currentTimeMillis()}"
                // Blank country, language or genre fall back to fixed defaults. A blank country
                // becomes "Saját adó", not the parameter default. The country code is always "HU",
                // and codec and bitrate are fixed values.
                val entity = CustomStationEntity(
                    id = id,
                    name = name.trim(),
                    url = url.trim(),
                    favicon = iconUrl.trim(),
                    country = if (country.isBlank()) "Saját adó" else country.trim(),
                    countryCode = "HU",
                    language = if (language.isBlank()) "Magyar" else language.trim(),
                    tags = if (genre.isBlank()) "Egyéni" else genre.trim(),
                    codec = "MP3",
                    bitrate = 128
                )
                stationDao.insertCustomStation(entity)
            } catch (e: Exception) {
                // Do nothing
            }
        }
    }

    suspend fun deleteCustomStation(id: String): Unit = withContext(Dispatchers.IO) {
        mutationMutex.withLock {
            try {
                stationDao.deleteCustomStation(id)
            } catch (e: Exception) {
                // Do nothing
            }
        }
    }

    /**
     * Passes the DAO flow through unchanged, so it emits each time that station's favorite state
     * changes.
     */
    fun isFavorite(id: String): Flow<Boolean> = stationDao.isFavorite(id)

    /**
     * Not a suspend function and does not switch dispatcher, so the file write runs on the
     * caller's thread. Only the descriptive fields are stored, not the favorite or custom flags.
     * Any error is swallowed.
     */
    fun saveCachedStations(stations: List<Station>) {
        val ctx = context ?: return
        try {
            val file = java.io.File(ctx.filesDir, "daily_cached_stations.json")
            val jsonArray = org.json.JSONArray()
            for (s in stations) {
                val obj = org.json.JSONObject()
                obj.put("id", s.id)
                obj.put("name", s.name)
                obj.put("url", s.url)
                obj.put("favicon", s.favicon)
                obj.put("country", s.country)
                obj.put("countryCode", s.countryCode)
                obj.put("language", s.language)
                obj.put("tags", s.tags)
                obj.put("codec", s.codec)
                obj.put("bitrate", s.bitrate)
                jsonArray.put(obj)
            }
            // Replaces the whole file, so the cache holds only the most recent list passed in.
            file.writeText(jsonArray.toString())
        } catch (e: Exception) {}
    }

    /**
     * Reads back the file written by saveCachedStations. Missing text fields come back as ""
     * through optString, and codec and bitrate fall back to "MP3" and 128.
     */
    fun loadCachedStations(): List<Station> {
        val ctx = context ?: return emptyList()
        return try {
            val file = java.io.File(ctx.filesDir, "daily_cached_stations.json")
            // No file and a blank file both mean an empty cache rather than an error.
            if (!file.exists()) return emptyList()
            val text = file.readText()
            if (text.isBlank()) return emptyList()
            // Malformed JSON, or any element that is not an object, throws and is caught below.
            // The whole cache then comes back empty, not just the bad entry.
            val jsonArray = org.json.JSONArray(text)
            val list = mutableListOf<Station>()
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val id = obj.optString("id")
                val name = obj.optString("name")
                val url = obj.optString("url")
                // Entries without an id or URL are skipped. An empty name is kept.
                if (id.isNotBlank() && url.isNotBlank()) {
                    // The favorite and custom flags are not stored in the file, so the Station
                    // constructor's defaults apply to them.
                    list.add(
                        Station(
                            id = id,
                            name = name,
                            url = url,
                            favicon = obj.optString("favicon"),
                            country = obj.optString("country"),
                            countryCode = obj.optString("countryCode"),
                            language = obj.optString("language"),
                            tags = obj.optString("tags"),
                            codec = obj.optString("codec", "MP3"),
                            bitrate = obj.optInt("bitrate", 128)
                        )
                    )
                }
            }
            // Deduplicated the same way as the API results, so a cache holding repeated stations
            // still loads as a distinct list.
            list.distinctStations()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
