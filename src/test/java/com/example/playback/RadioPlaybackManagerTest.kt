/*
 * Exercises RadioPlaybackManager on the stream stub and in isolation. It covers ICY titles and
 * album art, the normaliser and equaliser on a live stream, and reconnects with growing delays. It
 * also covers network callback cleanup, live metadata parsing, next and previous wrap-around,
 * normaliser gain per profile, and the buffer setting's start threshold. Private members are
 * reached by reflection where events must be injected or internal objects read.
 */
package com.example.playback

import android.media.audiofx.Equalizer
import android.net.ConnectivityManager
import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource
import com.example.data.model.Station
import com.example.data.preferences.BufferDuration
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class RadioPlaybackManagerTest {
    private val app = freshApp()
    private val manager get() = app.playbackManager
    private fun state() = manager.playbackState.value

    @After
    fun tearDown() = manager.release()

    @Test
    @Config(shadows = [DeviceEqualizerShadow::class])
    fun stubStreamPlaysWithIcyTitlesAlbumArtNormalizerAndEqualizer() {
        manager.playStation(Station("s1", "Stub FM", streamUrl("stream/d")))
        idleUntil { state().status == PlaybackStatus.PLAYING }
        // Album art arrives after playback starts, so it is awaited separately; its URL must point
        // at the album-art server on port 18083.
        idleUntil { state().albumArtUrl != null }
        assertEquals("Aurora Lane" to "Northern Lights", state().trackArtist to state().trackTitle)
        assertTrue(state().albumArtUrl!!.startsWith("http://127.0.0.1:18083/art/"))
        // The normalizer sits in the player's audio path and lifts this quiet station.
        idleUntil { manager.normalizerProcessor.statusFlow.value.currentGainDb > 1f }

        // The equalizer works on the player's audio session.
        val equalizer = manager.equalizerManager
        assertTrue(equalizer.equalizerState.value.isSupported)
        // Reads the private Android Equalizer to check that setEnabled, setPreset and setBandLevel
        // reach the real effect.
        val effect = RadioEqualizerManager::class.java.getDeclaredField("equalizer")
            .apply { isAccessible = true }.get(equalizer) as Equalizer
        equalizer.setEnabled(true)
        equalizer.setPreset(EqualizerPreset.ROCK)
        assertTrue(effect.enabled)
        // Preset levels times 100 must equal the effect's millibels, so they are whole decibels;
        // setBandLevel below takes millibels directly.
        assertEquals(EqualizerPreset.ROCK.bandLevels.map { it * 100 },
            (0 until effect.numberOfBands).map { effect.getBandLevel(it.toShort()).toInt() })
        equalizer.setBandLevel(1, 700)
        assertEquals(700, effect.getBandLevel(1).toInt())
        // Changing a single band turns the state into the CUSTOM preset.
        assertEquals(EqualizerPreset.CUSTOM.id, equalizer.equalizerState.value.currentPresetId)
    }

    @Test
    fun brokenStreamIsRetriedWithBackOffUntilTheLimitThenShowsTheError() {
        // ExoPlayer reports a playing stream's error before its isPlaying change: the reconnect the
        // error schedules shows as buffering, not as the error.
        manager.playStation(Station("s2", "Broken FM", streamUrl("stream/s2")))
        idleUntil { state().status == PlaybackStatus.PLAYING }
        // The private listener is driven by hand: stopping the player first, then an error
        // followed by isPlaying false, replays the order described above.
        val listener = RadioPlaybackManager::class.java.getDeclaredField("playerListener")
            .apply { isAccessible = true }.get(manager) as Player.Listener
        manager.player.stop()
        listener.onPlayerError(PlaybackException("cut", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED))
        listener.onIsPlayingChanged(false)
        assertEquals(PlaybackStatus.BUFFERING, state().status)

        val messages = mutableListOf<String>()
        val times = mutableListOf<Long>()
        // The nanoTime path makes the URL unique for each run.
        manager.playStation(Station("s2", "Broken FM", streamUrl("broken/${System.nanoTime()}")))
        idleUntil(stepMs = 100) {
            // Records each new error message and the uptime when it first appears; 100 ms steps
            // keep the timing fine enough to check the delays.
            state().errorMessage?.takeIf { it != messages.lastOrNull() }?.let { messages += it; times += SystemClock.uptimeMillis() }
            state().status == PlaybackStatus.ERROR
        }
        // Fifteen numbered reconnect messages, in Hungarian, come before the final error.
        assertEquals((1..15).map { "Újracsatlakozás az adáshoz… ($it/15)" } +
            "A rádió stream megszakadt. Koppints a lejátszás gombra az újbóli próbálkozáshoz.", messages)
        // The gap before attempt n+1 is at least 1200 ms × n, capped at 6000 ms: 1200, 2400, 3600,
        // 4800, then 6000 from the fifth gap on.
        for (n in 1 until 15) assertTrue(times[n] - times[n - 1] >= minOf(1200L * n, 6000L))
    }

    @Test
    fun releaseUnregistersTheNetworkCallbackAndDropsTheSingleton() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val released = manager
        // The manager holds exactly one network callback while alive.
        assertEquals(1, shadowOf(connectivity).networkCallbacks.size)
        released.release()
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
        assertNull(RadioPlaybackManager.getInstance())
    }

    @Test
    fun liveMetadataIsSplitIntoArtistAndTitle() {
        // Only the station name matters here: the parser strips it from the metadata.
        manager.playStation(Station("m", "Retro FM", "http://127.0.0.1:9/none"))
        val process = RadioPlaybackManager::class.java.getDeclaredMethod("processLiveMetadata", String::class.java)
            .apply { isAccessible = true }
        fun parse(raw: String) = process.invoke(manager, raw).let { state().trackArtist to state().trackTitle }
        // Only the first dash splits artist from title, and later dashes stay in the title.
        assertEquals("A" to "B - C", parse("A - B - C"))
        assertEquals("Artist" to "Song", parse("Retro FM - Artist - Song"))
        assertEquals("Band" to "Tune", parse("Retro FM: Band | Tune"))
        assertEquals("Singer" to "Hit", parse("'Radio X – Singer – Hit'"))
        assertEquals("AC" to "DC", parse("AC-DC"))
        assertEquals(null to "Only Title", parse("Only Title"))
        // Metadata that is only the station name, in any case and with spaces, leaves the previous
        // "Only Title" in place.
        assertEquals(null to "Only Title", parse(" retro fm "))
        // "Retro FM élő" is dropped as a station prefix, leaving a bare title, while rawMetadata
        // keeps the text unchanged.
        assertEquals(null to "News", parse("Retro FM élő - News"))
        assertEquals("Retro FM élő - News", state().rawMetadata)
    }

    @Test
    fun nextAndPreviousWrapAroundTheFavouritesElseTheActiveList() {
        val (a, b, c, x) = listOf("a", "b", "c", "x").map { Station("w-$it", "W $it", "http://127.0.0.1:9/$it") }
        fun current() = state().currentStation?.id
        // With no favourites yet, the given list is cycled: from x, which is not in it, previous
        // goes to its last entry c.
        manager.playStation(x, listOf(a, b, c))
        manager.playPreviousFavorite()
        assertEquals(c.id, current())
        manager.playNextFavorite()
        assertEquals(a.id, current())
        manager.playPreviousFavorite()
        assertEquals(c.id, current())
        runBlocking { listOf(b, c).forEach { app.repository.toggleFavorite(it) } }
        // Gives the manager time to observe the new favourites.
        idleFor(500)
        manager.playStation(x)
        // Now the favourites b and c are cycled instead: from x next reaches b, and two more steps
        // pass c and wrap back to b.
        manager.playNextFavorite()
        assertEquals(b.id, current())
        manager.playNextFavorite()
        manager.playNextFavorite()
        assertEquals(b.id, current())
    }

    @Test
    fun normalizerGainFollowsTheProfileAndTheStation() {
        val p = AudioNormalizerProcessor()
        // Feeds a square wave of ±amp, 8 kHz mono 16-bit, for the given seconds, and returns the
        // absolute output samples scaled to 0..1.
        fun process(amp: Float, seconds: Int = 10, signal: (Int) -> Float = { if (it % 2 == 0) amp else -amp }): FloatArray {
            p.configure(AudioProcessor.AudioFormat(8000, 1, C.ENCODING_PCM_16BIT))
            p.flush()
            // 16000 bytes per second: 8000 samples of two bytes each.
            val input = ByteBuffer.allocateDirect(16000 * seconds).order(ByteOrder.nativeOrder())
            repeat(8000 * seconds) { input.putShort((signal(it) * 32767).toInt().toShort()) }
            p.queueInput(input.apply { flip() })
            val out = p.output.asShortBuffer()
            return FloatArray(out.remaining()) { abs(out.get(it) / 32767f) }
        }
        fun level(profile: NormalizationProfile, amp: Float): Float {
            p.activeProfile = profile
            p.reset()
            return process(amp).last()
        }
        // Each level is the last sample after ten seconds from a reset processor, once the gain
        // has settled.
        assertEquals(0.17f, level(NormalizationProfile.BALANCED, 0.5f), 0.005f)
        assertEquals(0.24f, level(NormalizationProfile.LOUD, 0.5f), 0.005f)
        assertEquals(0.175f, level(NormalizationProfile.DYNAMIC, 0.5f), 0.005f) // held at minGain
        assertEquals(0.07f, level(NormalizationProfile.BALANCED, 0.02f), 0.003f) // held at maxGain
        // Peaks lifted past the knee are compressed below full scale.
        p.reset()
        // A 0.5 spike every 100 samples over a 0.01 floor: the quiet floor pulls the gain up, and
        // the lifted peaks end near 0.977 rather than full scale.
        assertEquals(0.977f, process(0f) { if (it % 100 == 0) 0.5f else 0.01f }.max(), 0.01f)

        // A station's learned gain is taken up again when it returns.
        p.reset()
        p.onStationChanged("loud")
        process(0.5f)
        p.reset()
        p.onStationChanged("loud")
        // The returning station's first sample is scaled by 0.3 + 0.7 × 0.34 = 0.538. This mixes
        // unity with the 0.34 BALANCED gain matching 0.17 / 0.5 above, so 0.5 comes out near
        // 0.269.
        assertEquals(0.5f * (0.3f + 0.7f * 0.34f), process(0.5f, 1).first(), 0.005f)
        p.reset()
        p.onStationChanged("new")
        // A station not seen before starts at unity gain.
        assertEquals(0.5f, process(0.5f, 1).first(), 0.005f)

        p.isNormalizationEnabled = false
        assertEquals(0.5f, process(0.5f, 1).last(), 0.001f)
    }

    @Test
    fun bufferSettingPicksTheLoadControlDelegate() {
        val control = RadioLoadControl(app.preferences)
        // Sets the buffer duration and waits until the preference flow emits it. It then asks
        // whether playback may start with that much audio buffered, given in microseconds.
        fun startsAt(duration: BufferDuration, bufferedMs: Long): Boolean {
            runBlocking { app.preferences.setBufferDuration(duration); app.preferences.userPreferencesFlow.first() }
            return control.shouldStartPlayback(LoadControl.Parameters(PlayerId.UNSET, Timeline.EMPTY,
                MediaSource.MediaPeriodId(Any()), 0, bufferedMs * 1000, 1f, true, false, C.TIME_UNSET))
        }
        // Two checks per setting, at 1200 and 1700 ms: the first setting starts at both, the
        // second only at 1700, and the third at neither.
        assertEquals(listOf(true, true, false, true, false, false),
            BufferDuration.entries.flatMap { d -> listOf(1200L, 1700L).map { startsAt(d, it) } })
    }
}
