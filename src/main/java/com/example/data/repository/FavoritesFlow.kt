/*
 * Maps stored favorite entities into Station models, one per entity in the same order, each marked
 * as a favorite.
 */
package com.example.data.repository

import com.example.data.local.FavoriteStationEntity
import com.example.data.model.Station
import com.example.data.preferences.UserPreferences

internal fun favoritesFlow(
    entities: List<FavoriteStationEntity>,
    @Suppress("UNUSED_PARAMETER") preferences: UserPreferences
): List<Station> {
    // isCustom is left at Station's default here, and an empty list yields an empty result.
    return entities.map { entity ->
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
            isFavorite = true
        )
    }
}
