/*
 * Converts stored custom stations into Station models marked as custom, flagging each one as a
 * favorite when its id also appears among the stored favorites.
 */
package com.example.data.repository

import com.example.data.local.CustomStationEntity
import com.example.data.local.FavoriteStationEntity
import com.example.data.model.Station

internal fun customStationsFlow(
    customEntities: List<CustomStationEntity>,
    favEntities: List<FavoriteStationEntity>
): List<Station> {
    // A set makes each lookup cheap; duplicate favorite ids collapse, and only exact id matches
    // count.
    val favIds = favEntities.map { it.id }.toSet()
    return customEntities.map { entity ->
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
            isFavorite = favIds.contains(entity.id)
        )
    }
}
