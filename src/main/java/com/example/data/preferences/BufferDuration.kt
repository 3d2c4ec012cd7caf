/*
 * Three buffer presets; in each, the minimum and maximum buffer are equal, and both playback and
 * rebuffer thresholds stay below them.
 */
package com.example.data.preferences

/**
 * Audio buffer duration presets.
 */
enum class BufferDuration(
    val minBufferMs: Int,
    val maxBufferMs: Int,
    val bufferForPlaybackMs: Int,
    val bufferForRebufferMs: Int
) {
    SHORT(
        minBufferMs = 3_000,
        maxBufferMs = 3_000,
        bufferForPlaybackMs = 1_000,
        bufferForRebufferMs = 1_500
    ),
    NORMAL(
        minBufferMs = 5_000,
        maxBufferMs = 5_000,
        bufferForPlaybackMs = 1_500,
        bufferForRebufferMs = 2_000
    ),
    /**
     * LARGE doubles NORMAL's buffer bound, 10_000 versus 5_000 ms.
     */
    LARGE(
        minBufferMs = 10_000,
        maxBufferMs = 10_000,
        bufferForPlaybackMs = 2_000,
        bufferForRebufferMs = 3_000
    )
}
