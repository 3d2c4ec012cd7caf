/*
 * Turns a Preferences DataStore into typed settings and writes single settings back. Reads go
 * through userPreferencesFlow, which fills in defaults for missing or unreadable values. While
 * mapping, it also refreshes three volatile fields: currentBufferDuration, currentLanguage and
 * cachedToken. Callers can read these without suspending, but they only follow disk while the flow
 * is being collected. Writers are suspend functions that wrap DataStore edit and swallow every
 * exception, so a failed write gives no signal and the stored value stays as it was.
 */
package com.example.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.playback.NormalizationProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class RadioPreferences(private val context: Context) {

    /**
     * These key names are the identifiers on disk; renaming one orphans data already stored, which
     * then reads back as its default.
     */
    private object Keys {
        val AUDIO_QUALITY = stringPreferencesKey("audio_quality")
        val BUFFER_DURATION = stringPreferencesKey("buffer_duration")
        val AUTO_PLAY = booleanPreferencesKey("auto_play_on_start")
        val DEFAULT_SCREEN = stringPreferencesKey("default_screen")
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val APP_LANGUAGE = stringPreferencesKey("app_language")
        val AUDIO_NORMALIZATION_ENABLED = booleanPreferencesKey("audio_normalization_enabled")
        val NORMALIZATION_PROFILE = stringPreferencesKey("normalization_profile")
        val TV_KEEP_SCREEN_ON = booleanPreferencesKey("tv_keep_screen_on")
        val LAST_STATION_ID = stringPreferencesKey("last_station_id")
        val LAST_STATION_NAME = stringPreferencesKey("last_station_name")
        val LAST_STATION_URL = stringPreferencesKey("last_station_url")
        val ZONQ_TOKEN = stringPreferencesKey("zonq_token")
        val ZONQ_EMAIL = stringPreferencesKey("zonq_email")
        val LAST_DAILY_UPDATE_TIMESTAMP = longPreferencesKey("last_daily_update_timestamp")
    }

    /**
     * catch emits empty preferences on any upstream read error, so every field takes its default
     * and the flow then completes instead of throwing.
     */
    val userPreferencesFlow: Flow<UserPreferences> = context.dataStore.data
        .catch { emit(androidx.datastore.preferences.core.emptyPreferences()) }
        .map { prefs ->
            val qualityStr = prefs[Keys.AUDIO_QUALITY] ?: AudioQuality.AUTO.name
            // Enums are stored by name, and valueOf throws on an unknown name, such as one left
            // after a constant was renamed; that maps back to AUTO.
            val quality = try {
                AudioQuality.valueOf(qualityStr)
            } catch (e: Exception) {
                AudioQuality.AUTO
            }

            val bufferStr = prefs[Keys.BUFFER_DURATION] ?: BufferDuration.NORMAL.name
            val bufferDuration = try {
                BufferDuration.valueOf(bufferStr)
            } catch (e: Exception) {
                BufferDuration.NORMAL
            }
            // Side effect of mapping: it runs for each emission in each collector, so this field
            // only changes when the flow is collected.
            currentBufferDuration = bufferDuration

            val autoPlay = prefs[Keys.AUTO_PLAY] ?: false

            val screenStr = prefs[Keys.DEFAULT_SCREEN] ?: DefaultScreen.ALL.name
            val defaultScreen = try {
                DefaultScreen.valueOf(screenStr)
            } catch (e: Exception) {
                DefaultScreen.ALL
            }

            val themeStr = prefs[Keys.THEME_MODE] ?: ThemeMode.SYSTEM.name
            val themeMode = try {
                ThemeMode.valueOf(themeStr)
            } catch (e: Exception) {
                ThemeMode.SYSTEM
            }

            val languageStr = prefs[Keys.APP_LANGUAGE] ?: AppLanguage.SYSTEM.name
            val appLanguage = try {
                AppLanguage.valueOf(languageStr)
            } catch (e: Exception) {
                AppLanguage.SYSTEM
            }
            // Also overwrites any value set earlier by setAppLanguage, so after a failed write the
            // field is reset to the value on disk.
            this.currentLanguage = appLanguage

            // Defaults to true when the key has never been written, unlike autoPlay, which
            // defaults to false.
            val audioNormalizationEnabled = prefs[Keys.AUDIO_NORMALIZATION_ENABLED] ?: true
            // Profiles are stored by id rather than enum name; a stored id matching no entry, for
            // example "xyz", falls back to BALANCED.
            val normalizationProfile = (prefs[Keys.NORMALIZATION_PROFILE]
                ?: NormalizationProfile.BALANCED.id).let { rawId ->
                NormalizationProfile.entries.firstOrNull { it.id == rawId }
                    ?: NormalizationProfile.BALANCED
            }
            val tvKeepScreenOn = prefs[Keys.TV_KEEP_SCREEN_ON] ?: true

            val zonqToken = prefs[Keys.ZONQ_TOKEN]
            // Set to null when the key is absent or the read failed, because the catch above then
            // supplies empty preferences.
            this.cachedToken = zonqToken

            UserPreferences(
                audioQuality = quality,
                bufferDuration = bufferDuration,
                autoPlayOnStart = autoPlay,
                defaultScreen = defaultScreen,
                themeMode = themeMode,
                appLanguage = appLanguage,
                audioNormalizationEnabled = audioNormalizationEnabled,
                normalizationProfile = normalizationProfile,
                tvKeepScreenOn = tvKeepScreenOn,
                lastStationId = prefs[Keys.LAST_STATION_ID],
                lastStationName = prefs[Keys.LAST_STATION_NAME],
                lastStationUrl = prefs[Keys.LAST_STATION_URL],
                zonqToken = zonqToken,
                zonqEmail = prefs[Keys.ZONQ_EMAIL]
            )
        }

    suspend fun setAudioQuality(quality: AudioQuality) {
        try {
            // A failed edit is swallowed, and collectors keep seeing the previous value.
            context.dataStore.edit { it[Keys.AUDIO_QUALITY] = quality.name }
        } catch (e: Exception) { }
    }

    /**
     * Volatile so that threads reading it see the value last written by the flow's collector.
     * setBufferDuration does not update it; it changes only once the flow emits.
     */
    @Volatile
    var currentBufferDuration: BufferDuration = BufferDuration.NORMAL
        private set

    suspend fun setBufferDuration(duration: BufferDuration) {
        try {
            context.dataStore.edit { it[Keys.BUFFER_DURATION] = duration.name }
        } catch (e: Exception) { }
    }

    suspend fun setAutoPlayOnStart(enabled: Boolean) {
        try {
            context.dataStore.edit { it[Keys.AUTO_PLAY] = enabled }
        } catch (e: Exception) { }
    }

    suspend fun setDefaultScreen(screen: DefaultScreen) {
        try {
            context.dataStore.edit { it[Keys.DEFAULT_SCREEN] = screen.name }
        } catch (e: Exception) { }
    }

    suspend fun setThemeMode(mode: ThemeMode) {
        try {
            context.dataStore.edit { it[Keys.THEME_MODE] = mode.name }
        } catch (e: Exception) { }
    }

    @Volatile
    var currentLanguage: AppLanguage = AppLanguage.SYSTEM
        private set

    suspend fun setAppLanguage(lang: AppLanguage) {
        // Set in memory before the write so synchronous readers see the new language at once, even
        // if the write then fails.
        currentLanguage = lang
        try {
            context.dataStore.edit { it[Keys.APP_LANGUAGE] = lang.name }
        } catch (e: Exception) { }
    }

    suspend fun setAudioNormalizationEnabled(enabled: Boolean) {
        try {
            context.dataStore.edit { it[Keys.AUDIO_NORMALIZATION_ENABLED] = enabled }
        } catch (e: Exception) { }
    }

    suspend fun setNormalizationProfile(profile: NormalizationProfile) {
        try {
            context.dataStore.edit { it[Keys.NORMALIZATION_PROFILE] = profile.id }
        } catch (e: Exception) { }
    }

    /** Cached token, updated by saveAuth/clearAuth and by the preferences flow; read without I/O */
    @Volatile
    var cachedToken: String? = null
        private set

    suspend fun saveAuth(token: String, email: String) {
        // Updated before the write; if the edit fails, memory holds the new token while disk keeps
        // the old one until the flow emits again.
        cachedToken = token
        try {
            // Both keys are written in one edit, so they change together.
            context.dataStore.edit { prefs ->
                prefs[Keys.ZONQ_TOKEN] = token
                prefs[Keys.ZONQ_EMAIL] = email
            }
        } catch (e: Exception) { }
    }

    suspend fun clearAuth() {
        cachedToken = null
        try {
            context.dataStore.edit { prefs ->
                prefs.remove(Keys.ZONQ_TOKEN)
                prefs.remove(Keys.ZONQ_EMAIL)
            }
        } catch (e: Exception) { }
    }

    suspend fun saveLastStation(id: String, name: String, url: String) {
        try {
            // All three keys are written in one edit, so id, name and url describe the same
            // station.
            context.dataStore.edit { prefs ->
                prefs[Keys.LAST_STATION_ID] = id
                prefs[Keys.LAST_STATION_NAME] = name
                prefs[Keys.LAST_STATION_URL] = url
            }
        } catch (e: Exception) { }
    }

    /**
     * Get the last daily update timestamp
     */
    suspend fun getLastDailyUpdateTime(): Long {
        return try {
            // Reads one snapshot. A missing key, an empty flow and a read error each yield 0L, so
            // callers cannot tell "never set" from "read failed".
            context.dataStore.data.firstOrNull()?.let { prefs ->
                prefs[Keys.LAST_DAILY_UPDATE_TIMESTAMP] ?: 0L
            } ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Set the last daily update timestamp
     */
    suspend fun setLastDailyUpdateTime(timestamp: Long) {
        try {
            // This key is not part of UserPreferences, but the edit still changes the data, so the
            // preferences flow emits and runs its mapping again.
            context.dataStore.edit { prefs ->
                prefs[Keys.LAST_DAILY_UPDATE_TIMESTAMP] = timestamp
            }
        } catch (e: Exception) { }
    }

    suspend fun setTvKeepScreenOn(enabled: Boolean) {
        try {
            // When absent, this reads back as true in userPreferencesFlow.
            context.dataStore.edit { it[Keys.TV_KEEP_SCREEN_ON] = enabled }
        } catch (e: Exception) { }
    }

}
