/*
 * The player's lifecycle states, with ERROR for failed playback.
 */
package com.example.playback

enum class PlaybackStatus {
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED,
    ERROR
}
