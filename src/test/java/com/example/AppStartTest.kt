/*
 * Starts MainActivity under Robolectric and checks the first screen and a language switch.
 * FreshApp (rule order 0) drops any earlier test's singletons before the compose rule (order 1)
 * launches the app, and each test waits out the splash by moving the compose clock forward.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.example.data.CuratedStations
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The list must not exist yet, which proves the splash is still up; one second of test clock
     * then lets it end.
     */
    private fun waitOutSplash() {
        compose.onNodeWithTag("stations_list").assertDoesNotExist()
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForIdle()
    }

    @Test
    fun startShowsHomeScreenWithCuratedStations() {
        waitOutSplash()
        compose.onNodeWithTag("stations_list").assertExists()
        compose.onNodeWithText("Stations").assertExists()
        // Only one curated station name needs to be on screen, not all of them.
        assertTrue(CuratedStations.STATIONS.any { compose.onAllNodesWithText(it.name).fetchSemanticsNodes().isNotEmpty() })
    }

    @Test
    fun hungarianLanguageSwitchesTheShownStrings() {
        waitOutSplash()
        compose.onNodeWithTag("settings_button").performClick()
        // The Hungarian option is scrolled into view first because it may lie below the visible
        // part of the settings.
        compose.onNodeWithTag("setting_language_hungarian").performScrollTo().performClick()
        compose.onNodeWithTag("settings_close").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Állomások").assertExists()
        compose.onNodeWithText("Kedvencek").assertExists()
        compose.onNodeWithText("Stations").assertDoesNotExist()
    }
}
