/*
 * Defaults describe an unsupported, disabled equalizer on the flat preset with no bands.
 */
package com.example.playback

data class EqualizerState(
    val isSupported: Boolean = false,
    val isEnabled: Boolean = false,
    val currentPresetId: String = EqualizerPreset.FLAT.id,
    val bands: List<EqualizerBandInfo> = emptyList()
)
