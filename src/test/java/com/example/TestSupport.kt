/*
 * Controls the stub HTTP servers and the app's process-wide singletons for the tests. Stubs
 * launches each server as its own java process at most once per JVM and waits for its port.
 * resetAppSingletons clears static instances by reflection, and FreshApp runs that reset as a
 * JUnit rule.
 */
package com.example

import com.example.data.local.AppDatabase
import com.example.playback.RadioPlaybackManager
import java.io.File
import java.net.Socket
import org.junit.rules.ExternalResource

/**
 * Shared by the tests and the start: the stand-ins of stubs/ run as subprocesses, once per JVM, on the ports
 * that surefire's system properties point the app at (radiobrowser.baseUrl, albumart.*SearchApi).
 */
object Stubs {
    private val started = mutableSetOf<String>()

    @Synchronized
    fun start(name: String, port: Int) {
        // A name already started returns at once without checking its process again; Synchronized
        // keeps two callers from launching the same server.
        if (!started.add(name)) return
        val process = ProcessBuilder("java", "stubs/$name.java", port.toString())
            .directory(File(System.getProperty("user.dir")))
            .redirectErrorStream(true)
            .redirectOutput(File("target/$name.log"))
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Tries to connect every 100 ms, up to 300 times, which gives a server roughly 30 seconds
        // before start fails.
        repeat(300) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
            Thread.sleep(100)
        }
        error("$name did not start on port $port")
    }

    fun startAll() {
        start("RadioBrowserStub", 18081)
        start("StreamStub", 18082)
        start("AlbumArtStub", 18083)
    }
}

/**
 * Robolectric builds a new RadioApplication for each test but keeps static fields, so the process-wide
 * playback manager, database and preferences store of the last test are dropped, as a new process would start
 * without them.
 */
fun resetAppSingletons() {
    RadioPlaybackManager.getInstance()?.release()
    for (owner in listOf(RadioPlaybackManager::class.java, AppDatabase::class.java)) {
        val field = owner.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as? AppDatabase)?.close()
        field.set(null, null)
    }
    // Sets to null the INSTANCE field of the object behind the top-level dataStore property, so
    // the store it held is dropped with the others.
    val dataStore = Class.forName("com.example.data.preferences.DataStoreKt").getDeclaredField("dataStore\$delegate")
        .apply { isAccessible = true }.get(null)
    dataStore.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(dataStore, null)
}

/** As `@get:Rule(order = 0)`: the singletons of an earlier test are dropped before the activity rule starts the app. */
class FreshApp : ExternalResource() {
    override fun before() = resetAppSingletons()
}
