/*
 * Immutable snapshot of all user settings, built from this package's enums plus normalization, TV
 * screen, last-station and account fields; every field has a default, so UserPreferences() yields
 * the starting settings.
 */
package com.example.data.preferences

import com.example.playback.NormalizationProfile

data class UserPreferences(
    val audioQuality: AudioQuality = AudioQuality.AUTO,
    val bufferDuration: BufferDuration = BufferDuration.NORMAL,
    val autoPlayOnStart: Boolean = false,
    val defaultScreen: DefaultScreen = DefaultScreen.ALL,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val appLanguage: AppLanguage = AppLanguage.SYSTEM,
    val audioNormalizationEnabled: Boolean = true,
    val normalizationProfile: NormalizationProfile = NormalizationProfile.BALANCED,
    val tvKeepScreenOn: Boolean = true,

    // Persisted last played station
    val lastStationId: String? = null,
    val lastStationName: String? = null,
    val lastStationUrl: String? = null,

    // Zonq account
    val zonqToken: String? = null,
    val zonqEmail: String? = null
) {
    /**
     * A null, empty or whitespace-only token counts as logged out.
     */
    val isLoggedIn: Boolean
        get() = !zonqToken.isNullOrBlank()
}
