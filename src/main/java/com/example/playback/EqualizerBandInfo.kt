/*
 * Immutable record of one equalizer band's index, center frequency, current level and level
 * bounds.
 */
package com.example.playback

data class EqualizerBandInfo(
    val bandIndex: Short,
    val centerFreqHz: Int,
    val levelMb: Short,
    val minLevelMb: Short,
    val maxLevelMb: Short
)
