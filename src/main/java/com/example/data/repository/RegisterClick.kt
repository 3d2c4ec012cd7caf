package com.example.data.repository

import com.example.data.remote.RadioBrowserApi

internal suspend fun registerClick(api: RadioBrowserApi, stationId: String) {
    // Only ids containing '-' and longer than 10 characters are reported to the API
    if (stationId.contains("-") && stationId.length > 10) {
        // Any Exception from the API call is swallowed, so callers see no error.
        try {
            api.registerClick(stationId)
        } catch (e: Exception) {}
    }
}
