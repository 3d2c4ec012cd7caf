/*
 * Robolectric tests of the home screen's dialogs: settings with the equalizer, adding and deleting
 * a custom station, and managing favourites. Like the home-screen tests they launch MainActivity
 * under the Compose rule after FreshApp, act by test tag and check the result in RadioViewModel,
 * and for settings also in the DataStore file on disk. Waiting goes through compose.waitUntil with
 * a 30-second limit, each poll advancing the main looper by 20 ms of its own clock without
 * sleeping. home() only gets past the start and does not wait for the station lists.
 */
package com.example.ui.dialogs

import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import com.example.MainActivity
import com.example.R
import com.example.Stubs
import com.example.data.model.Station
import com.example.data.preferences.AudioQuality
import com.example.data.preferences.BufferDuration
import com.example.data.preferences.DefaultScreen
import com.example.data.preferences.RadioPreferences
import com.example.data.preferences.ThemeMode
import com.example.data.preferences.UserPreferences
import com.example.playback.EqualizerPreset
import com.example.playback.NormalizationProfile
import com.example.FreshApp
import com.example.data.preferences.dataStore
import com.example.playback.DeviceEqualizerShadow
import com.example.ui.RadioViewModel
import com.example.ui.screens.isValidStreamUrl
import androidx.datastore.preferences.core.PreferencesSerializer
import java.io.File
import java.time.Duration
import okio.buffer
import okio.source
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class HomeDialogsTest {
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(compose.activity)[RadioViewModel::class.java]

    private fun home() {
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForIdle()
    }

    /**
     * waitUntil polls until done() is true or 30 000 ms pass, then fails with a timeout; each poll
     * first runs the main looper 20 ms ahead so delayed tasks on it can fire.
     */
    private fun until(done: () -> Boolean) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        done()
    }

    private fun shown(tag: String) = compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()
    private fun click(tag: String) = compose.onNodeWithTag(tag).performClick()
    /** For rows inside a dialog's or menu's scrolling column. */
    private fun pick(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performClick()
    /**
     * Reads the text from the activity's resources, so assertions match whatever locale the
     * strings resolve to.
     */
    private fun text(id: Int) = compose.activity.getString(id)

    @Test
    fun everySettingChosenInTheDialogIsStoredAndReadBackByANewStore() {
        home()
        // TvUtils reads the feature when the dialog opens, so the TV switch shows.
        shadowOf(compose.activity.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        click("settings_button")
        // Switch rows flip their value, so auto-play, clicked once, ends true while normalization
        // and TV keep-screen-on end false in the expected preferences below.
        listOf(
            "setting_theme_dark", "setting_quality_high", "setting_buffer_large", "setting_auto_play",
            "setting_default_screen_favorites", "setting_normalization", "setting_norm_profile_loud",
            "setting_tv_keep_screen_on"
        ).forEach(::pick)
        click("settings_close")
        assertFalse(shown("settings_dialog"))
        val expected = UserPreferences(
            audioQuality = AudioQuality.HIGH, bufferDuration = BufferDuration.LARGE, autoPlayOnStart = true,
            defaultScreen = DefaultScreen.FAVORITES, themeMode = ThemeMode.DARK, audioNormalizationEnabled = false,
            normalizationProfile = NormalizationProfile.LOUD, tvKeepScreenOn = false
        )
        // The choices reach the view model asynchronously, hence the wait.
        until { vm.userPreferences.value == expected }
        // On disk as in the store, and read back by a new RadioPreferences.
        val file = File(compose.activity.filesDir, "datastore/settings.preferences_pb")
        // Parses the raw preferences file with DataStore's own serializer and compares it with the
        // store's current data, waiting because the file write may lag the store.
        until { runBlocking { file.source().buffer().use { PreferencesSerializer.readFrom(it) } == compose.activity.dataStore.data.first() } }
        // A new RadioPreferences over the same store must map the stored values back to the same
        // UserPreferences.
        assertEquals(expected, runBlocking { RadioPreferences(compose.activity).userPreferencesFlow.first() })
    }

    @Test
    @Config(shadows = [DeviceEqualizerShadow::class])
    fun equalizerSettingsDriveThePlayersEqualizerOnceItHasOne() {
        home()
        click("settings_button")
        // Before any playback there is no player equalizer, so the dialog says it is not
        // supported.
        compose.onNodeWithText(text(R.string.pref_equalizer_not_supported)).assertExists()
        click("settings_close")
        // Starting playback creates the player, after which the equalizer state turns supported.
        vm.playStation(Station("eq", "Eq", "http://127.0.0.1:18082/stream/eq"))
        until { vm.equalizerState.value.isSupported }
        val eq = vm.equalizerState
        click("settings_button")
        pick("setting_eq_enabled")
        assertTrue(eq.value.isEnabled)
        pick("setting_eq_preset_rock")
        assertEquals(EqualizerPreset.ROCK.id, eq.value.currentPresetId)
        // Preset levels are a hundredth of levelMb's unit: a preset level of 3 is expected as 300.
        assertEquals(EqualizerPreset.ROCK.bandLevels[0] * 100, eq.value.bands[0].levelMb.toInt())
        // Drives the band's slider through its SetProgress semantics action to the band's minimum;
        // moving a band by hand switches the preset to CUSTOM.
        compose.onNodeWithTag("setting_eq_band_0").performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(eq.value.bands[0].minLevelMb.toFloat()) }
        assertEquals(EqualizerPreset.CUSTOM.id, eq.value.currentPresetId)
        assertEquals(eq.value.bands[0].minLevelMb, eq.value.bands[0].levelMb)
    }

    @Test
    fun addStationChecksTheUrlThenSavesACustomStationThatCanBeDeleted() {
        // Accepted: http or https in any letter case with a host; rejected: empty, other schemes,
        // no scheme, no host, or a space in the host.
        assertTrue(listOf("https://radio.example/live.mp3", "HTTP://10.0.0.1:8000/;").all(::isValidStreamUrl))
        assertFalse(listOf("", "ftp://radio.example/a", "radio.example/live", "http://", "http://a b/").any(::isValidStreamUrl))
        home()
        // Under Robolectric an open AddStationDialog never lets Compose idle (its first text field takes focus in a
        // window that has no window focus), so the station is saved the way the dialog's Save button does it.
        vm.addCustomStation("My Stream", "http://127.0.0.1:18082/stream/mine", "", "Jazz", "", "")
        // Also waits for the dialog to be gone, so the list underneath can be queried.
        until { vm.customStations.value.isNotEmpty() && !shown("add_station_dialog") }
        val saved = vm.customStations.value.single()
        assertEquals(listOf("My Stream", "http://127.0.0.1:18082/stream/mine", "Jazz"), listOf(saved.name, saved.url, saved.tags))

        compose.onNodeWithTag("stations_list").performScrollToNode(hasTestTag("station_${saved.id}"))
        // The badge is looked up in the unmerged tree, where child nodes of a merged row keep
        // their own tags.
        compose.onNodeWithTag("custom_badge_${saved.id}", useUnmergedTree = true).assertExists()
        click("delete_custom_${saved.id}")
        until { vm.customStations.value.isEmpty() && !shown("station_${saved.id}") }
    }

    @Test
    fun manageFavouritesDialogMovesRemovesPlaysAndCloses() {
        home()
        val stations = listOf("a", "b", "c", "d").map { Station("fav-$it", "Fav $it", "http://127.0.0.1:18082/stream/fav-$it") }
        fun order() = vm.favorites.value.map { it.id.removePrefix("fav-") }.joinToString("")
        // Waiting after each toggle keeps the favourites in the order a, b, c, d.
        stations.forEachIndexed { i, s -> vm.toggleFavorite(s); until { vm.favorites.value.size == i + 1 } }
        click("tab_FAVORITES")
        click("manage_favorites_button")
        compose.onNodeWithText(text(R.string.manage_favorites_subtitle)).assertExists()
        // Moving a down gives bacd; moving d up then swaps it with c, giving badc.
        pick("move_down_fav-a")
        until { order() == "bacd" }
        pick("move_up_fav-d")
        until { order() == "badc" }
        pick("fav_menu_fav-b")
        // Moving b to position 3 takes it out of badc (adc) and puts it at index 3, the end: adcb.
        pick("move_fav_fav-b_to_3")
        until { order() == "adcb" }
        // Deleting d leaves acb; removing c through its menu then leaves ab.
        pick("delete_fav_fav-d")
        until { order() == "acb" }
        pick("fav_menu_fav-c")
        pick("remove_fav_fav-c")
        until { order() == "ab" }
        pick("fav_menu_fav-b")
        // Playing from the menu starts fav-b and closes the dialog.
        pick("play_fav_fav-b")
        until { vm.playbackState.value.currentStation?.id == "fav-b" && !shown("manage_favorites_dialog") }

        click("manage_favorites_button")
        // Done closes the dialog directly, with no wait.
        click("manage_favorites_done")
        assertFalse(shown("manage_favorites_dialog"))
    }

    companion object {
        /**
         * Runs once before all tests of the class.
         */
        @BeforeClass
        @JvmStatic
        fun startStubs() = Stubs.startAll()
    }
}
