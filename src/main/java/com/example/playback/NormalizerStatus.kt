package com.example.playback

/**
 * The defaults match the processor's starting state. measuredRmsDb stays -20 until the first
 * publish.
 */
data class NormalizerStatus(
    val isEnabled: Boolean = true,
    val profile: NormalizationProfile = NormalizationProfile.BALANCED,
    val currentGainDb: Float = 0f, // 0dB = unchanged, positive = amplified, negative = attenuated
    val measuredRmsDb: Float = -20f  // RMS dB of the last processed buffer
)
