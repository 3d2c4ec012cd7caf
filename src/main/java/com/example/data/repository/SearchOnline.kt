/*
 * Searches stations online by name in vote order, flags stored favorites, then keeps local matches
 * ranked by relevance.
 */
package com.example.data.repository

import com.example.data.model.Station
import com.example.data.model.matchesSearchQuery
import com.example.data.model.searchRelevance

internal suspend fun searchOnline(repository: StationRepository, query: String, offset: Int, limit: Int): List<Station> {
    // Blank queries skip the database and network entirely.
    if (query.isBlank()) return emptyList()
    return try {
        val favIds = repository.stationDao.getAllFavoritesList().map { it.id }.toSet()
        val dtos = repository.api.searchStations(
            name = query.trim(),
            offset = offset,
            limit = limit,
            order = "votes",
            reverse = true
        )
        // Re-sorting covers only this page of results.
        repository.mapDtos(dtos, favIds)
            .filter { it.matchesSearchQuery(query) }
            .sortedByDescending { it.searchRelevance(query) }
    } catch (e: Exception) {
        // Any failure returns empty, indistinguishable from no matches.
        emptyList()
    }
}
