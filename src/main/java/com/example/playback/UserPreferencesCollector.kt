package com.example.playback

import com.example.data.preferences.UserPreferences
import kotlinx.coroutines.flow.FlowCollector

// Tells subscribers that the root's children changed whenever new user
// preferences are emitted.
internal class UserPreferencesCollector(private val service: RadioMediaService) : FlowCollector<UserPreferences> {
    override suspend fun emit(value: UserPreferences) {
        // The safe call makes this a no-op while no library session exists.
        service.mediaLibrarySession?.notifyChildrenChanged(RadioMediaService.ROOT_ID, 0, null)
    }
}
