/*
 * Implements LoadControl by keeping one DefaultLoadControl for each BufferDuration value and
 * handing each buffering decision to the one that matches preferences.currentBufferDuration at
 * that moment. Lifecycle callbacks go to every delegate, so whichever is picked after the
 * preference changes has seen the same prepare and track-selection events. All delegates share one
 * allocator, which is also what the player reads through getAllocator. Back buffer is off
 * throughout.
 */
package com.example.playback

import androidx.media3.common.Timeline
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.DefaultAllocator
import com.example.data.preferences.BufferDuration
import com.example.data.preferences.RadioPreferences

@UnstableApi
class RadioLoadControl(
    private val preferences: RadioPreferences
) : LoadControl {

    /**
     * Shared so that every delegate's size checks read the same allocated-byte total; switching
     * delegates therefore keeps the bytes already buffered counted.
     */
    private val allocator = DefaultAllocator(true, 16384)

    // One load control per buffer setting, all sharing the same allocator
    private val delegates: Map<BufferDuration, DefaultLoadControl>

    init {
        // Each delegate takes its four millisecond thresholds from its BufferDuration;
        // prioritizing time means those time thresholds, not the byte target, decide when loading
        // stops.
        delegates = BufferDuration.entries.associateWith { duration ->
            DefaultLoadControl.Builder()
                .setAllocator(allocator)
                .setBufferDurationsMs(
                    duration.minBufferMs,
                    duration.maxBufferMs,
                    duration.bufferForPlaybackMs,
                    duration.bufferForRebufferMs
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .setBackBuffer(0, false)
                .build()
        }
    }

    override fun getAllocator(): Allocator = allocator

    /**
     * Zero and false here match setBackBuffer(0, false) in every delegate, so no media behind the
     * playback position is kept.
     */
    override fun getBackBufferDurationUs(playerId: PlayerId) = 0L

    override fun retainBackBufferFromKeyframe(playerId: PlayerId) = false

    override fun getBackBufferDurationUs() = 0L

    override fun retainBackBufferFromKeyframe() = false

    /**
     * Read on every call, so a changed preference applies from the next decision without
     * rebuilding the player; since every BufferDuration entry is a key, the fallback is reached
     * only for a value not in the map.
     */
    private fun getActiveDelegate(): DefaultLoadControl {
        val strategy = preferences.currentBufferDuration
        return delegates[strategy] ?: delegates.values.first()
    }

    override fun onPrepared() {
        delegates.values.forEach { it.onPrepared() }
    }

    override fun onPrepared(playerId: PlayerId) {
        delegates.values.forEach { it.onPrepared(playerId) }
    }

    override fun onTracksSelected(
        parameters: LoadControl.Parameters,
        trackGroups: TrackGroupArray,
        trackSelections: Array<ExoTrackSelection?>
    ) {
        // DefaultLoadControl works out its byte target here from the selected tracks, so an
        // inactive delegate that skipped this call would have no target once chosen.
        delegates.values.forEach { it.onTracksSelected(parameters, trackGroups, trackSelections) }
    }

    override fun onTracksSelected(
        renderers: Array<out Renderer>,
        trackGroups: TrackGroupArray,
        trackSelections: Array<ExoTrackSelection?>
    ) {
        delegates.values.forEach { it.onTracksSelected(renderers, trackGroups, trackSelections) }
    }

    override fun onStopped() {
        delegates.values.forEach { it.onStopped() }
    }

    override fun onStopped(playerId: PlayerId) {
        delegates.values.forEach { it.onStopped(playerId) }
    }

    override fun onReleased() {
        delegates.values.forEach { it.onReleased() }
    }

    override fun onReleased(playerId: PlayerId) {
        delegates.values.forEach { it.onReleased(playerId) }
    }

    /**
     * Both overloads of each decision method forward to the active delegate, so the choice is the
     * same whichever form the player calls.
     */
    override fun shouldContinueLoading(parameters: LoadControl.Parameters): Boolean {
        return getActiveDelegate().shouldContinueLoading(parameters)
    }

    override fun shouldContinueLoading(
        playbackPositionUs: Long,
        bufferedDurationUs: Long,
        playbackSpeed: Float
    ): Boolean {
        return getActiveDelegate().shouldContinueLoading(
            playbackPositionUs, bufferedDurationUs, playbackSpeed
        )
    }

    override fun shouldStartPlayback(parameters: LoadControl.Parameters): Boolean {
        return getActiveDelegate().shouldStartPlayback(parameters)
    }

    override fun shouldStartPlayback(
        timeline: Timeline,
        mediaPeriodId: MediaSource.MediaPeriodId,
        bufferedDurationUs: Long,
        playbackSpeed: Float,
        rebuffering: Boolean,
        targetLiveOffsetUs: Long
    ): Boolean {
        return getActiveDelegate().shouldStartPlayback(
            timeline, mediaPeriodId, bufferedDurationUs, playbackSpeed,
            rebuffering, targetLiveOffsetUs
        )
    }

    override fun shouldStartPlayback(
        bufferedDurationUs: Long,
        playbackSpeed: Float,
        rebuffering: Boolean,
        targetLiveOffsetUs: Long
    ): Boolean {
        return getActiveDelegate().shouldStartPlayback(
            bufferedDurationUs, playbackSpeed, rebuffering, targetLiveOffsetUs
        )
    }
}
