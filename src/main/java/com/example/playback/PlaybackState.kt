/*
 * Immutable snapshot of what the player shows: the current station, playback status, track
 * metadata, error text, favorite flag and volume.
 */
package com.example.playback

import com.example.data.model.Station

data class PlaybackState(
    val currentStation: Station? = null,
    val status: PlaybackStatus = PlaybackStatus.IDLE,
    val trackTitle: String? = null,
    val trackArtist: String? = null,
    val albumArtUrl: String? = null,
    val rawMetadata: String? = null,
    val errorMessage: String? = null,
    val isFavorite: Boolean = false,
    val volume: Float = 1.0f
)
