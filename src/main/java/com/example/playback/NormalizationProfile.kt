package com.example.playback

import androidx.annotation.StringRes
import com.example.R

/**
 * targetRms is divided by the measured buffer RMS, and the result is clamped to minGain..maxGain.
 * BALANCED's 0.17 is about -15.4 dBFS RMS. DYNAMIC allows roughly -9 to +8 dB.
 */
enum class NormalizationProfile(
    val id: String,
    val targetRms: Float, // Target absolute RMS level (0.0 - 1.0 scale)
    val minGain: Float,   // Minimum allowed linear gain multiplier (e.g. 0.25x = -12dB)
    val maxGain: Float,   // Maximum allowed linear gain multiplier (e.g. 4.5x = +13dB)
    @StringRes val displayNameRes: Int
) {
    BALANCED(
        id = "balanced",
        targetRms = 0.17f,
        minGain = 0.25f,
        maxGain = 3.50f,
        displayNameRes = R.string.norm_profile_balanced
    ),
    DYNAMIC(
        id = "dynamic",
        targetRms = 0.12f,
        minGain = 0.35f,
        maxGain = 2.50f,
        displayNameRes = R.string.norm_profile_dynamic
    ),
    LOUD(
        id = "loud",
        targetRms = 0.24f,
        minGain = 0.20f,
        maxGain = 4.50f,
        displayNameRes = R.string.norm_profile_loud
    )
}
