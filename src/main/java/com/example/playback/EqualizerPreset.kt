/*
 * Names the equalizer presets. Each preset pairs a stable string id, a curve in dB and the string
 * resource shown for it.
 */
package com.example.playback

import androidx.annotation.StringRes
import com.example.R

/**
 * bandLevels are in dB, one per equalizer band from the lowest to the highest (60 Hz, 230 Hz,
 * 910 Hz, 3.6 kHz, 14 kHz on the usual five-band equalizer); missing bands stay at 0 dB.
 * CUSTOM has no curve of its own: it keeps the levels set band by band.
 */
enum class EqualizerPreset(
    val id: String,
    val bandLevels: List<Int>,
    @StringRes val displayNameRes: Int
) {
    FLAT("flat", listOf(0, 0, 0, 0, 0), R.string.eq_preset_flat),
    BASS_BOOST("bass_boost", listOf(6, 4, 0, 0, 0), R.string.eq_preset_bass_boost),
    TREBLE_BOOST("treble_boost", listOf(0, 0, 0, 4, 6), R.string.eq_preset_treble_boost),
    /**
     * ROCK raises both ends by 5 dB and dips the middle band by 1. CLASSICAL below has the same
     * shape with 4 and 2 at the sides.
     */
    ROCK("rock", listOf(5, 3, -1, 3, 5), R.string.eq_preset_rock),
    POP("pop", listOf(-1, 2, 4, 2, -1), R.string.eq_preset_pop),
    JAZZ("jazz", listOf(3, 1, -1, 2, 4), R.string.eq_preset_jazz),
    CLASSICAL("classical", listOf(4, 2, -1, 2, 4), R.string.eq_preset_classical),
    ELECTRONIC("electronic", listOf(5, 3, 0, 2, 4), R.string.eq_preset_electronic),
    ACOUSTIC("acoustic", listOf(3, 1, 1, 2, 3), R.string.eq_preset_acoustic),
    VOCAL("vocal", listOf(-2, 0, 4, 3, 0), R.string.eq_preset_vocal),
    /**
     * SPEECH_NEWS lifts the middle band by 5 dB and cuts the lowest by 4, the strongest mid
     * emphasis of any preset.
     */
    SPEECH_NEWS("speech_news", listOf(-4, -1, 5, 3, -2), R.string.eq_preset_speech_news),
    CUSTOM("custom", emptyList(), R.string.eq_preset_custom)
}
