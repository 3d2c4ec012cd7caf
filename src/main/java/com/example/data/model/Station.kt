/*
 * Holds a radio station record plus helpers for display, search and deduplication. Station names
 * and queries are normalized the same way, so matchesSearchQuery filters and searchRelevance ranks
 * on comparable strings. distinctStations collapses a list by id, URL or name and keeps the first
 * occurrence in order. The subtitle translates country and genre only when a Context is passed and
 * otherwise shows the raw values.
 */
package com.example.data.model

import android.content.Context
import com.example.util.CategoryTranslations

data class Station(
    val id: String,
    val name: String,
    val url: String,
    val favicon: String = "",
    val country: String = "",
    val countryCode: String = "",
    val language: String = "",
    val tags: String = "",
    val codec: String = "MP3",
    val bitrate: Int = 128,
    val isCustom: Boolean = false,
    val isFavorite: Boolean = false
) {
    /**
     * Generates a formatted subtitle for display under the station's name.
     * e.g. "Deutschland • Pop/Rock • 128k"
     */
    fun getDisplaySubtitle(context: Context? = null): String {
        val infoParts = mutableListOf<String>()
        if (country.isNotBlank()) {
            val translatedCountry = context?.let { CategoryTranslations.getTranslatedCountry(it, country) } ?: country
            infoParts.add(translatedCountry)
        }
        if (tags.isNotBlank()) {
            // Only the first comma-separated tag is shown, so "pop, rock" yields "pop".
            val firstTag = tags.split(",").firstOrNull()?.trim()
            if (!firstTag.isNullOrBlank()) {
                val translatedTag = context?.let { CategoryTranslations.getTranslatedGenre(it, firstTag) } ?: firstTag
                infoParts.add(translatedTag)
            }
        }
        // A zero or negative bitrate leaves out that part, and if every part is empty the subtitle
        // is "".
        if (bitrate > 0) {
            infoParts.add("${bitrate}k")
        }
        return infoParts.joinToString(" • ")
    }
}

// Normalizes for search: drops diacritics, lowercases, and turns non-alphanumerics into spaces
fun String.normalizeForSearch(): String {
    val normalized = java.text.Normalizer.normalize(this, java.text.Normalizer.Form.NFD)
    // NFD splits "é" into "e" plus a combining mark, which this strips, so "Café!" becomes "cafe".
    // Any other character outside a-z and 0-9 becomes a space, and runs of spaces collapse.
    return normalized.replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
        .lowercase()
        .replace(Regex("[^a-z0-9 ]"), " ")
        .replace(Regex("\\s+"), " ")
        .trim()
}

fun Station.matchesSearchQuery(query: String): Boolean {
    if (query.isBlank()) return true
    val normalizedName = this.name.normalizeForSearch()
    val normalizedQuery = query.normalizeForSearch()
    // A query made only of punctuation normalizes to blank and matches every station.
    if (normalizedQuery.isBlank()) return true
    
    // Splits the query into words
    val queryTokens = normalizedQuery.split(" ").filter { it.isNotBlank() }
    if (queryTokens.isEmpty()) return true

    // Every word must occur in the name (an AND search)
    return queryTokens.all { token -> normalizedName.contains(token) }
}

// Scores how well the station's name matches the search query
fun Station.searchRelevance(query: String): Int {
    if (query.isBlank()) return 0
    val normalizedName = this.name.normalizeForSearch()
    val normalizedQuery = query.normalizeForSearch()
    // The first true case wins. For the query "rock", "Rock" scores 100, "Rock FM" 80, "Classic
    // Rock" 60, "Hardrockers" 40 and anything else 10.
    return when {
        normalizedName == normalizedQuery -> 100
        normalizedName.startsWith(normalizedQuery) -> 80
        normalizedName.split(" ").any { it.startsWith(normalizedQuery) } -> 60
        normalizedName.contains(normalizedQuery) -> 40
        else -> 10
    }
}

// Removes duplicates by id, URL and name
fun List<Station>.distinctStations(): List<Station> {
    val seenIds = mutableSetOf<String>()
    val seenNormalizedUrls = mutableSetOf<String>()
    val seenNormalizedNames = mutableSetOf<String>()
    
    val result = ArrayList<Station>(this.size)
    for (original in this) {
        // A blank id gets one derived from the URL hash, so id-less stations with the same URL
        // share an id.
        val effectiveId = if (original.id.isNotBlank()) {
            original.id.trim()
        } else {
            "st-${original.url.hashCode()}"
        }
        
        // Copies only when trimming or replacement changed the id.
        val station = if (original.id == effectiveId) original else original.copy(id = effectiveId)
        
        val normName = station.name.trim().lowercase().replace(Regex("\\s+"), " ")
        val normUrl = station.url.trim()
            .removePrefix("https://")
            .removePrefix("http://")
            .removeSuffix("/")
            .lowercase()
            
        // A station is dropped when any one of its id, URL or name was already seen on a kept
        // station.
        if (
            (effectiveId.isNotEmpty() && seenIds.contains(effectiveId)) ||
            (normUrl.isNotEmpty() && seenNormalizedUrls.contains(normUrl)) ||
            (normName.isNotEmpty() && seenNormalizedNames.contains(normName))
        ) {
            continue
        }
        
        // effectiveId is never empty here, because a blank id was replaced above.
        seenIds.add(effectiveId)
        // Empty URLs and names are never recorded, so blank fields never cause a drop.
        if (normUrl.isNotEmpty()) seenNormalizedUrls.add(normUrl)
        if (normName.isNotEmpty()) seenNormalizedNames.add(normName)
        
        result.add(station)
    }
    return result
}
