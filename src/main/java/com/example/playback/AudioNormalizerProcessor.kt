package com.example.playback

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.sqrt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Real-time PCM loudness auto-leveler for ExoPlayer.
 *
 * - Uses a 40ms fast attack to pull down surge peaks quickly,
 *   and a 1.2s smooth release to recover volume slowly.
 * - Applies a soft-knee compressor curve to prevent hard digital clipping
 *   when gain is high.
 * - Learns a per-station gain and reuses it when the station changes.
 */
class AudioNormalizerProcessor : BaseAudioProcessor() {

    @Volatile
    private var currentStationId: String? = null

    @Volatile
    var isNormalizationEnabled: Boolean = true
        set(value) {
            field = value
            _statusFlow.value = _statusFlow.value.copy(isEnabled = value)
        }

    @Volatile
    var activeProfile: NormalizationProfile = NormalizationProfile.BALANCED
        set(value) {
            field = value
            _statusFlow.value = _statusFlow.value.copy(profile = value)
        }

    private val _statusFlow = MutableStateFlow(NormalizerStatus())
    val statusFlow: StateFlow<NormalizerStatus> = _statusFlow.asStateFlow()

    // Smoothed linear gain learned per station
    private val stationLearnedGains = ConcurrentHashMap<String, Float>()

    // Moving linear gain multiplier (Start at 1.0x/0dB)
    @Volatile
    private var currentGain: Float = 1.0f

    // Target linear gain
    @Volatile
    private var targetGain: Float = 1.0f

    // Constants
    private val silenceThreshold = 0.003f 
    
    // Soft-knee limiter threshold and the headroom above it
    private val softKneeThreshold = 0.85f 
    private val maxHeadroom = 1.0f - softKneeThreshold

    // Envelope coefficients (calculated based on sample rate inside onConfigure)
    private var attackCoeff: Float = 0.0015f
    private var releaseCoeff: Float = 0.00005f

    /**
     * Returning NOT_SET for anything but 16-bit PCM leaves this processor inactive, so the player
     * bypasses it. The sample loops below read shorts only.
     */
    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
            return AudioProcessor.AudioFormat.NOT_SET
        }
        // The 8000 Hz floor keeps the coefficients bounded. At 44100 Hz, attack is 1/1764 ≈
        // 0.00057 and release is 1/52920 ≈ 0.000019. Both are per-frame smoothing factors.
        val sampleRate = inputAudioFormat.sampleRate.coerceAtLeast(8000)
        
        // continuous coefficient: coeff = 1 / (sampleRate * timeSeconds)
        attackCoeff = (1f / (sampleRate * 0.040f)).coerceIn(0.0005f, 0.0100f) // 40ms Attack
        // Outside the clamp range the real times drift from 40ms and 1.2s. At 96000 Hz the attack
        // is clamped up to 0.0005.
        releaseCoeff = (1f / (sampleRate * 1.200f)).coerceIn(0.00001f, 0.00050f) // 1.2s Release
        
        return inputAudioFormat
    }

    fun onStationChanged(stationId: String?) = synchronized(this) {
        currentStationId = stationId
        if (stationId != null) {
            val learned = stationLearnedGains[stationId]
            // A stored gain of zero or less is never applied.
            if (learned != null && learned > 0f) {
                // Jump most of the way to the station's learned gain
                targetGain = learned
                // 70/30 blend, kept inside the current profile's bounds. From 1.0 toward a learned
                // 2.0 this gives 1.7.
                currentGain = (currentGain * 0.3f + learned * 0.7f)
                    .coerceIn(activeProfile.minGain, activeProfile.maxGain)
            }
        }
    }

    override fun queueInput(inputBuffer: ByteBuffer) {
        if (!inputBuffer.hasRemaining()) return

        val size = inputBuffer.remaining()
        if (!isNormalizationEnabled) {
            // Passthrough completely untouched raw data if disabled
            replaceOutputBuffer(size).put(inputBuffer).flip()
            return
        }

        // An odd trailing byte is not counted as a sample.
        val pcmShortsCount = size / 2
        val channels = inputAudioFormat.channelCount.coerceAtLeast(1)
        val samplesPerChannel = pcmShortsCount / channels

        // The RMS pass consumes the buffer, so this position is restored before the gain pass.
        val savedPos = inputBuffer.position()

        // 1. Calculate absolute RMS of this incoming buffer
        var sumSquares = 0.0
        for (i in 0 until pcmShortsCount) {
            val sampleShort = inputBuffer.short.toDouble()
            val sampleFloat = sampleShort / 32768.0
            sumSquares += (sampleFloat * sampleFloat)
        }
        // max(…, 1) avoids dividing by zero when the buffer holds a single byte.
        val bufferRms = sqrt(sumSquares / max(pcmShortsCount, 1)).toFloat()

        // 2. Calculate Target Gain dynamically based on profile
        val p = activeProfile
        // Near-silent buffers leave the target and learned gain unchanged, so pauses don't drive
        // the gain to maxGain.
        if (bufferRms > silenceThreshold) {
            // With BALANCED (0.17), an RMS of 0.05 gives 3.4x. An RMS of 0.02 gives 8.5x, clamped
            // to 3.5x.
            val idealLinearGain = (p.targetRms / bufferRms).coerceIn(p.minGain, p.maxGain)
            targetGain = idealLinearGain

            // Slowly update the learned gain for the current station
            val stationId = currentStationId
            if (stationId != null) {
                val existing = stationLearnedGains[stationId] ?: idealLinearGain
                // Moving average with 2% weight per buffer. The first loud buffer seeds the
                // station with its own ideal gain.
                stationLearnedGains[stationId] = 0.98f * existing + 0.02f * idealLinearGain
            }
        }

        // Rewind position to apply gain multiplier per-sample
        inputBuffer.position(savedPos)
        val outBuffer = replaceOutputBuffer(size)

        // The volatile fields are read once here and written back once after the loop, unless a
        // station change set a new gain meanwhile.
        val startGain = currentGain
        var localGain = startGain
        var localTarget = targetGain

        // Gain steps once per frame, so every channel in a frame gets the same multiplier.
        for (sampleIdx in 0 until samplesPerChannel) {
            // Dynamic smoothing between samples for click-free volume transitions
            val stepCoeff = if (localTarget < localGain) attackCoeff else releaseCoeff
            localGain += (localTarget - localGain) * stepCoeff

            for (ch in 0 until channels) {
                val sIn = inputBuffer.short
                val sFloat = sIn / 32768.0f
                
                // Apply gain
                var sOutFloat = sFloat * localGain
                
                // Soft-knee limiter (prevents hard-clipping crackle)
                val absVal = abs(sOutFloat)
                if (absVal > softKneeThreshold) {
                    val excess = absVal - softKneeThreshold
                    // Excess above the knee maps into less than the headroom. At 1.5, the excess
                    // is 0.65 and the output is 0.85 + 0.8125·0.15 ≈ 0.972.
                    val compressed = softKneeThreshold + (excess / (excess + maxHeadroom)) * maxHeadroom
                    sOutFloat = compressed.coerceAtMost(0.999f) * if (sOutFloat >= 0) 1f else -1f
                }

                // Convert back to PCM 16-bit short and clamp
                val sOutShort = (sOutFloat * 32767.0f).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                outBuffer.putShort(sOutShort.toShort())
            }
        }

        synchronized(this) { if (currentGain == startGain) currentGain = localGain }
        outBuffer.flip()

        // 3. Update telemetry flow for Settings UI display
        val gainDbVal = (20.0 * log10(localGain.toDouble().coerceAtLeast(0.01))).toFloat()
        val rmsDbVal = (20.0 * log10(bufferRms.toDouble().coerceAtLeast(0.0001))).toFloat()
        
        // The status is published only when the gain moves more than 0.5 dB, so measuredRmsDb can
        // lag behind.
        if (abs(_statusFlow.value.currentGainDb - gainDbVal) > 0.5f) {
            _statusFlow.value = _statusFlow.value.copy(
                currentGainDb = gainDbVal,
                measuredRmsDb = rmsDbVal
            )
        }
    }

    /**
     * Learned station gains survive a reset.
     */
    override fun onReset() {
        super.onReset()
        currentGain = 1.0f
        targetGain = 1.0f
    }
}
