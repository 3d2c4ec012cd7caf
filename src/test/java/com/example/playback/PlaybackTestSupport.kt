/*
 * Helpers for the playback tests: a fresh app with the stub servers up, stream server URLs, and
 * loops that turn Robolectric's paused main looper while real time passes, so work on other
 * threads can progress. DeviceEqualizerShadow gives the Equalizer effect device-like parameters.
 */
package com.example.playback

import android.media.audiofx.Equalizer
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.RadioApplication
import com.example.Stubs
import com.example.resetAppSingletons
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.Optional
import java.util.concurrent.Future
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer

/** The app under test, without an earlier test's singletons, with the stand-ins of stubs/ running. */
fun freshApp(): RadioApplication {
    Stubs.startAll()
    resetAppSingletons()
    return ApplicationProvider.getApplicationContext()
}

fun streamUrl(path: String) = "http://127.0.0.1:18082/$path"

/** Runs the main looper, advancing its clock by [stepMs] a turn, until [done] holds. */
fun idleUntil(stepMs: Long = 10, timeoutS: Long = 60, done: () -> Boolean) {
    // The timeout is wall clock, not looper time; each turn advances the looper by stepMs and
    // sleeps 5 ms of real time.
    val end = System.nanoTime() + timeoutS * 1_000_000_000
    while (!done()) {
        check(System.nanoTime() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        Thread.sleep(5)
    }
}

/**
 * Waits in real time: 300 ms takes about 300 ms of wall clock while the looper turns in 10 ms
 * steps.
 */
fun idleFor(ms: Long) {
    val end = System.nanoTime() + ms * 1_000_000
    idleUntil { System.nanoTime() > end }
}

fun <T> Future<T>.await(): T {
    idleUntil { isDone }
    return get()
}

/** Robolectric's equalizer with the parameters a device reports: ±15 dB on five bands, all at 0 dB. */
@Implements(Equalizer::class)
class DeviceEqualizerShadow : ShadowEqualizer() {
    override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> {
        val key = parameter.order(ByteOrder.nativeOrder())
        val value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
        // The parameter id is at offset 0 and a band index at offset 4. Levels are in millibels,
        // so ±1500 is ±15 dB, and frequencies in Hz are multiplied by 1000 into millihertz.
        when (key.getInt(0)) {
            Equalizer.PARAM_LEVEL_RANGE -> value.putShort(-1500).putShort(1500)
            Equalizer.PARAM_CENTER_FREQ -> value.putInt(intArrayOf(60, 230, 910, 3600, 14000)[key.getInt(4)] * 1000)
            // Two zero bytes report a band level of 0.
            Equalizer.PARAM_BAND_LEVEL -> value.limit(2)
            else -> return super.getDefaultParameter(parameter)
        }
        return Optional.of(value.rewind())
    }
}
