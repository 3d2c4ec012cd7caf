package com.example.data.repository

import android.util.LruCache
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Each lookup may make up to four sequential calls, each bounded by these 5-second connect and
 * read timeouts.
 */
class AlbumArtRepository(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()
) {
    companion object {
        private const val ITUNES_SEARCH_API = "https://itunes.apple.com/search?term=%s&entity=song&limit=1"
        private const val DEEZER_SEARCH_API = "https://api.deezer.com/search?q=%s&limit=1"
        private const val CACHE_CAPACITY = 150
    }

    // Memory cache for album art URLs; an empty string marks a failed lookup
    private val memoryCache = LruCache<String, String>(CACHE_CAPACITY)

    /**
     * Fetches high-quality album art URL based on the media metadata.
     * @param artist The artist name (can be null or blank)
     * @param title The track/show title (null or blank yields null)
     * @return High-resolution album art URL or null if not found/failed.
     */
    suspend fun getAlbumArtUrl(artist: String?, title: String?): String? = withContext(Dispatchers.IO) {
        // A blank or generic title returns null before any cache access or network call.
        val cleanTitle = cleanSearchTerm(title) ?: return@withContext null
        val cleanArtist = cleanSearchTerm(artist)

        // Key for cache: combined artist + title or just title if artist is empty
        val cacheKey = if (!cleanArtist.isNullOrBlank()) {
            "$cleanArtist - $cleanTitle".lowercase()
        } else {
            // The key is lowercased so case variants share one entry, e.g. "ABBA - Waterloo" and
            // "abba - waterloo".
            cleanTitle.lowercase()
        }

        // Check memory cache first
        synchronized(memoryCache) {
            val cached = memoryCache.get(cacheKey)
            if (cached != null) {
                // A blank entry is an earlier miss, returned as null without retrying the network.
                return@withContext if (cached.isBlank()) null else cached
            }
        }

        var resultUrl: String? = null

        // Attempt 1: iTunes API
        resultUrl = searchItunes(cleanArtist, cleanTitle)

        // Attempt 2: Deezer API
        if (resultUrl == null) {
            resultUrl = searchDeezer(cleanArtist, cleanTitle)
        }

        // Attempt 3: iTunes search with title only
        if (resultUrl == null && !cleanArtist.isNullOrBlank()) {
            resultUrl = searchItunes(null, cleanTitle)
        }

        // Attempt 4: Deezer search with title only
        if (resultUrl == null && !cleanArtist.isNullOrBlank()) {
            resultUrl = searchDeezer(null, cleanTitle)
        }

        // Cache the result (even if null, cache empty string to avoid repeated failing calls)
        synchronized(memoryCache) {
            // The lock is released between the lookup and this put, so concurrent callers with the
            // same key may both search. Misses are stored as "".
            memoryCache.put(cacheKey, resultUrl ?: "")
        }

        return@withContext resultUrl
    }

    private fun searchItunes(artist: String?, title: String): String? {
        // Any exception, including timeouts and malformed JSON, makes this return null, which the
        // caller then caches as a miss.
        try {
            val query = if (!artist.isNullOrBlank()) "$artist $title" else title
            val encodedQuery = URLEncoder.encode(query, "UTF-8")
            // URLEncoder turns spaces into '+', e.g. "Daft Punk Around" becomes
            // "Daft+Punk+Around".
            val url = String.format(System.getProperty("albumart.itunesSearchApi", ITUNES_SEARCH_API), encodedQuery)

            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "zonq/1.0 (Android; Radio App)")
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val bodyStr = response.body?.string() ?: return null
                val json = JSONObject(bodyStr)
                val results = json.optJSONArray("results") ?: return null

                if (results.length() > 0) {
                    val first = results.getJSONObject(0)
                    // Prefer artworkUrl100 and request the 600x600bb.jpg variant
                    var artworkUrl100 = first.optString("artworkUrl100")
                    if (artworkUrl100.isBlank()) {
                        artworkUrl100 = first.optString("artworkUrl60")
                    }

                    if (artworkUrl100.isNotBlank()) {
                        // ".../100x100bb.jpg" becomes ".../600x600bb.jpg". A URL matching neither
                        // pattern is returned unchanged.
                        return artworkUrl100
                            .replace("100x100bb.jpg", "600x600bb.jpg")
                            .replace("60x60bb.jpg", "600x600bb.jpg")
                    }
                }
            }
        } catch (e: Exception) {
            // A failed lookup yields null
        }
        return null
    }

    private fun searchDeezer(artist: String?, title: String): String? {
        try {
            val query = if (!artist.isNullOrBlank()) "$artist $title" else title
            val encodedQuery = URLEncoder.encode(query, "UTF-8")
            val url = String.format(System.getProperty("albumart.deezerSearchApi", DEEZER_SEARCH_API), encodedQuery)

            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "zonq/1.0 (Android; Radio App)")
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val bodyStr = response.body?.string() ?: return null
                val json = JSONObject(bodyStr)
                val data = json.optJSONArray("data") ?: return null

                if (data.length() > 0) {
                    val first = data.getJSONObject(0)
                    // A first hit without an album object yields null.
                    val album = first.optJSONObject("album") ?: return null
                    
                    // Prefer the largest cover: cover_xl, then cover_big, then cover_medium
                    var coverUrl = album.optString("cover_xl")
                    if (coverUrl.isBlank()) {
                        coverUrl = album.optString("cover_big")
                    }
                    if (coverUrl.isBlank()) {
                        coverUrl = album.optString("cover_medium")
                    }
                    
                    if (coverUrl.isNotBlank()) {
                        return coverUrl
                    }
                }
            }
        } catch (e: Exception) {
            // A failed lookup yields null
        }
        return null
    }

    /**
     * Cleans fields from noise to maximize query match chance, e.g. removing "(Official Video)", "Élő adás", etc.
     */
    private fun cleanSearchTerm(term: String?): String? {
        if (term.isNullOrBlank()) return null
        var cleaned = term.trim()

        // Conditions to reject metadata that is not specific (like a station name instead of song info)
        val lowerCleaned = cleaned.lowercase()
        // Generic station text such as "Élő adás" or "radio" counts as having no usable term.
        if (lowerCleaned.contains("élő adás") || lowerCleaned.contains("elo adas") ||
            lowerCleaned.contains("live stream") || lowerCleaned == "rádió" || lowerCleaned == "radio") {
            return null
        }

        // Remove common noises in parentheses or brackets
        val patterns = listOf(
            Regex("""\s*[\(\[](official\s*(video|audio|music\s*video|lyric\s*video)|radio\s*edit|remaster(ed)?\s*\d*|clip\s*officiel)[\)\]]""", RegexOption.IGNORE_CASE),
            Regex("""\s*\(feat\..*?\)""", RegexOption.IGNORE_CASE),
            Regex("""\s*\[feat\..*?\]""", RegexOption.IGNORE_CASE)
        )

        // The patterns run in order, e.g. "Song (feat. X) [Official Video]" becomes "Song (feat.
        // X)", then "Song".
        for (pattern in patterns) {
            cleaned = cleaned.replace(pattern, "")
        }

        cleaned = cleaned.trim()
        // A term made only of noise, e.g. "(Official Video)", ends up blank and yields null.
        return if (cleaned.isBlank()) null else cleaned
    }
}
