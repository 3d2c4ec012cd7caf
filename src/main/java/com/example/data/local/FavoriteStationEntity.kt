/*
 * Room table row for a favorite station that stores its own copy of the stream metadata;
 * orderIndex sets its list position and addedAt defaults to the construction time.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favorite_stations")
data class FavoriteStationEntity(
    @PrimaryKey val id: String,
    val name: String,
    val url: String,
    val favicon: String,
    val country: String,
    val countryCode: String,
    val language: String,
    val tags: String,
    val codec: String,
    val bitrate: Int,
    val orderIndex: Int = 0,
    val addedAt: Long = System.currentTimeMillis()
)
