/*
 * Runs the app once at a 400×800 dp screen with native graphics, so the decor view draws into a
 * real bitmap. The stub servers start once per class before the activity rule launches
 * MainActivity. The test waits for the app to ask for a service, then creates and starts that
 * service itself, because Robolectric only records start requests. After the splash it dumps every
 * text node and a PNG of the window.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.example.playback.RadioMediaService
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (not a test; README: `mvn -q test -Dtest=StartApp`): the app as its host runs it under Robolectric,
 * RadioApplication, MainActivity and the RadioMediaService it asks the system to start, with the stand-ins of
 * stubs/ as its servers. After the splash it writes target/start/screen.png and the texts on screen to
 * target/start/screen.txt.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<RadioApplication>()
        // Polls for up to ten seconds until a start request is recorded; nextStartedService then
        // takes that intent.
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedService() != null }
        Robolectric.buildService(RadioMediaService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForIdle()

        val out = File("target/start").apply { mkdirs() }
        // The unmerged tree lists texts that a parent would merge one by one.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        File(out, "screen.txt").writeText(texts.joinToString("\n", postfix = "\n"))
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Start: ${texts.size} texts on screen; wrote ${out.absolutePath}/screen.png and screen.txt")
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStubs() = Stubs.startAll()
    }
}
