/*
 * Audio quality tiers, each carrying a minimum bitrate value; AUTO carries zero.
 */
package com.example.data.preferences

enum class AudioQuality(val minBitrate: Int) {
    AUTO(0),
    HIGH(192),
    STANDARD(128),
    SAVER(64)
}
