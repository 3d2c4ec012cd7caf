/*
 * Passes each user preferences emission to a collector that refreshes the library root.
 */
package com.example.playback

import com.example.RadioApplication

internal suspend fun observeUserPreferences(app: RadioApplication, service: RadioMediaService) {
    app.preferences.userPreferencesFlow.collect(UserPreferencesCollector(service))
}
