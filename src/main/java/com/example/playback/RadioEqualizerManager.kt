/*
 * Wraps an Android audiofx Equalizer bound to one playback audio session and mirrors its settings
 * in a StateFlow of EqualizerState. attachAudioSession builds the equalizer, reads each band's
 * center frequency and level and the device's level range into the state, then writes the stored
 * enabled flag and preset to the hardware. Because of this, settings made before any session
 * exists are kept and applied on the next attach. setEnabled, setPreset and setBandLevel change
 * the state and, when an equalizer is attached, the hardware, logging failures instead of
 * throwing. release frees the equalizer and clears the session id, so the next attach rebuilds it.
 */
package com.example.playback

import android.content.Context
import android.media.audiofx.Equalizer
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class RadioEqualizerManager(private val context: Context) {

    private val tag = "RadioEqualizer"
    private var equalizer: Equalizer? = null
    /**
     * 0 means no session is attached; release resets it to 0.
     */
    private var currentSessionId: Int = 0

    private val _equalizerState = MutableStateFlow(EqualizerState())
    val equalizerState: StateFlow<EqualizerState> = _equalizerState.asStateFlow()

    fun attachAudioSession(audioSessionId: Int) {
        // Non-positive ids are ignored, leaving any current equalizer in place.
        if (audioSessionId <= 0) return
        // Attaching the same session again while an equalizer exists does nothing, so bands are
        // not re-read.
        if (equalizer != null && currentSessionId == audioSessionId) return

        try {
            // release also zeroes currentSessionId, so the new id must be assigned after this
            // call.
            release()
            currentSessionId = audioSessionId
            // Priority 0 is passed first. The constructor can throw for an unsupported session,
            // which the catch turns into isSupported = false.
            val eq = Equalizer(0, audioSessionId)
            equalizer = eq

            val bandsCount = eq.numberOfBands
            val range = eq.bandLevelRange
            val minLvl = range[0]
            val maxLvl = range[1]

            val bandList = mutableListOf<EqualizerBandInfo>()
            for (i in 0 until bandsCount) {
                val bandIdx = i.toShort()
                // getCenterFreq reports milliHertz, so 60000 becomes 60 Hz.
                val centerFreqHz = eq.getCenterFreq(bandIdx) / 1000
                val currentLvl = eq.getBandLevel(bandIdx)
                bandList.add(
                    EqualizerBandInfo(
                        bandIndex = bandIdx,
                        centerFreqHz = centerFreqHz,
                        levelMb = currentLvl,
                        minLevelMb = minLvl,
                        maxLevelMb = maxLvl
                    )
                )
            }

            // Reuses the enabled flag from state, so a toggle made before attaching still takes
            // effect.
            eq.enabled = _equalizerState.value.isEnabled
            _equalizerState.update { state ->
                state.copy(
                    isSupported = true,
                    bands = bandList
                )
            }
            applyCurrentStateToHardware()
        } catch (e: Exception) {
            Log.w(tag, "Equalizer initialization not supported or failed on session $audioSessionId: ${e.message}")
            // Only isSupported changes here, and bands from a previous session stay in state.
            _equalizerState.update { state ->
                state.copy(
                    isSupported = false
                )
            }
        }
    }

    fun setEnabled(enabled: Boolean) {
        // State changes even with no equalizer, so the next attach picks up the flag.
        _equalizerState.update { it.copy(isEnabled = enabled) }
        try {
            equalizer?.enabled = enabled
        } catch (e: Exception) {
            Log.w(tag, "Failed to toggle equalizer: ${e.message}")
        }
    }

    fun setPreset(preset: EqualizerPreset) {
        val eq = equalizer
        val currentBands = _equalizerState.value.bands

        // CUSTOM only records the id and leaves band levels untouched in both state and hardware.
        if (preset == EqualizerPreset.CUSTOM) {
            _equalizerState.update { it.copy(currentPresetId = preset.id) }
            return
        }

        // Apply selected preset levels to hardware and record the new state
        val updatedBands = currentBands.mapIndexed { idx, band ->
            val presetDb = if (idx < preset.bandLevels.size) preset.bandLevels[idx] else 0
            // Preset levels are in decibels, so 6 dB becomes 600 mB. Bands past the end of the
            // preset list get 0.
            val targetMb = (presetDb * 100).toShort()
            
            // Safe shorts range clamped within device band range
            val clampedMb = targetMb.coerceIn(band.minLevelMb, band.maxLevelMb)
            
            // Without an equalizer the hardware write is skipped, but state still records the
            // clamped level. A failed band is logged and the loop continues.
            eq?.let {
                try {
                    it.setBandLevel(band.bandIndex, clampedMb)
                } catch (ex: Exception) {
                    Log.w(tag, "Error setting band level: ${ex.message}")
                }
            }
            band.copy(levelMb = clampedMb)
        }

        _equalizerState.update { state ->
            state.copy(
                currentPresetId = preset.id,
                bands = updatedBands
            )
        }
    }

    fun setBandLevel(bandIndex: Short, levelMb: Short) {
        equalizer?.let {
            try {
                it.setBandLevel(bandIndex, levelMb)
            } catch (e: Exception) {
                Log.w(tag, "Error setting band level: ${e.message}")
            }
        }

        // Bands are matched by bandIndex. An unknown index leaves the list unchanged, but the
        // preset still switches to CUSTOM.
        val updatedBands = _equalizerState.value.bands.map { band ->
            if (band.bandIndex == bandIndex) band.copy(levelMb = levelMb) else band
        }

        _equalizerState.update { state ->
            state.copy(
                currentPresetId = EqualizerPreset.CUSTOM.id, // Auto-switch to CUSTOM if a band is manually edited
                bands = updatedBands
            )
        }
    }

    /**
     * Called only from attachAudioSession, after the band list has been filled from the device.
     */
    private fun applyCurrentStateToHardware() {
        val eq = equalizer ?: return
        val state = _equalizerState.value
        try {
            eq.enabled = state.isEnabled
            // An unknown preset id falls back to FLAT.
            val preset = EqualizerPreset.entries.find { it.id == state.currentPresetId } ?: EqualizerPreset.FLAT
            
            if (preset != EqualizerPreset.CUSTOM) {
                state.bands.forEachIndexed { idx, band ->
                    val presetDb = if (idx < preset.bandLevels.size) preset.bandLevels[idx] else 0
                    val targetMb = (presetDb * 100).toShort()
                    // Same conversion as setPreset: -3 dB becomes -300 mB, then is limited to the
                    // device's band range.
                    val clampedMb = targetMb.coerceIn(band.minLevelMb, band.maxLevelMb)
                    // A single try wraps the whole loop, so one failing band stops the remaining
                    // writes.
                    eq.setBandLevel(band.bandIndex, clampedMb)
                }
            } else {
                // For CUSTOM, the stored per-band levels are written back as they are.
                state.bands.forEach { band ->
                    eq.setBandLevel(band.bandIndex, band.levelMb)
                }
            }
        } catch (e: Exception) {
            Log.w(tag, "Error applying equalizer to hardware: ${e.message}")
        }
    }

    fun release() {
        try {
            // A failed release is only logged, and the field is still cleared so a later attach
            // can proceed.
            equalizer?.release()
        } catch (e: Exception) {
            Log.w(tag, "Error releasing equalizer: ${e.message}")
        }
        equalizer = null
        // With the id back at 0, the same-session check in attachAudioSession no longer matches.
        currentSessionId = 0
    }
}
