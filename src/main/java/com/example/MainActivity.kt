/*
 * Hosts the radio app's Compose UI and routes hardware media keys to the playback manager.
 * onCreate builds a RadioViewModel from the application's repository, preferences and playback
 * manager, then collects user preferences to drive TV keep-screen-on, app language, theme and what
 * is shown. Language is applied two ways: updateAppLocale changes process and platform locale
 * settings, while a localized Context and Configuration are provided to the composition so strings
 * and layout direction switch in place. A blank white surface shows for 800 ms before HomeScreen.
 * onResume re-adds the keep-screen-on flag using the last preference recorded in tvKeepScreenOn.
 */
package com.example

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.example.ui.RadioViewModel
import com.example.ui.screens.HomeScreen
import com.example.ui.theme.OnlineRadioTheme
import java.util.Locale

class MainActivity : ComponentActivity() {

    // The last keep-screen-on preference seen, so onResume re-adds the flag only when it is on
    private var tvKeepScreenOn = true
    
    /**
     * A null locale means following the system, and it resolves to the system's first locale, or
     * the JVM default if there is none.
     */
    private fun updateAppLocale(context: android.content.Context, locale: Locale?) {
        val appLocale = locale ?: android.content.res.Resources.getSystem().configuration.getLocales().get(0) ?: Locale.getDefault()
        // Changes the process-wide default, so later locale-dependent formatting also uses the
        // chosen language.
        Locale.setDefault(appLocale)
        
        val config = android.content.res.Configuration(context.resources.configuration)
        config.setLocale(appLocale)
        config.setLayoutDirection(appLocale)
        
        // Both the activity and the application resources are updated so that strings loaded
        // through either context match.
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        context.applicationContext.resources.updateConfiguration(config, context.applicationContext.resources.displayMetrics)
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                val localeManager = context.getSystemService(android.app.LocaleManager::class.java)
                // A null locale maps to an empty list, which hands the per-app language back to
                // the system setting.
                val targetList = if (locale != null) android.os.LocaleList(locale) else android.os.LocaleList.getEmptyLocaleList()
                // Writes only when the value differs, so repeated calls with the same preference
                // do not write again.
                if (localeManager != null && localeManager.applicationLocales != targetList) {
                    localeManager.applicationLocales = targetList
                }
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Keep the screen on for TV devices immediately
        if (com.example.util.TvUtils.isRunningOnTv(this)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        
        val app = application as RadioApplication
        // Needed because RadioViewModel takes constructor arguments; the factory ignores
        // modelClass and returns a RadioViewModel every time, so it must only be used for that
        // type.
        val viewModelFactory = object : androidx.lifecycle.ViewModelProvider.Factory {
            override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return RadioViewModel(app.repository, app.preferences, app.playbackManager) as T
            }
        }
        
        setContent {
            // Create ViewModel inside setContent Composable context to support androidx.lifecycle.viewmodel.compose.viewModel
            val radioViewModel: RadioViewModel = androidx.lifecycle.viewmodel.compose.viewModel(factory = viewModelFactory)
            
            val userPrefs by radioViewModel.userPreferences.collectAsState()

            val isTvDevice = remember { com.example.util.TvUtils.isRunningOnTv(this@MainActivity) }
            val currentView = androidx.compose.ui.platform.LocalView.current

            // Re-runs whenever the preference changes and stores the value in the field for
            // onResume; it sets both the window flag and the view property.
            LaunchedEffect(isTvDevice, userPrefs.tvKeepScreenOn) {
                if (isTvDevice) {
                    tvKeepScreenOn = userPrefs.tvKeepScreenOn
                    if (userPrefs.tvKeepScreenOn) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        currentView.keepScreenOn = true
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        currentView.keepScreenOn = false
                    }
                }
            }

            // ASK FOR NOTIFICATION PERMISSION (API 33+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The result callback is empty, so a denial has no effect beyond notifications not
                // being posted.
                val launcher = androidx.activity.compose.rememberLauncherForActivityResult(
                    contract = androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
                    onResult = { }
                )
                // Keyed on Unit, so the check runs once each time this composition is created.
                LaunchedEffect(Unit) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(
                            this@MainActivity,
                            android.Manifest.permission.POST_NOTIFICATIONS
                        ) != android.content.pm.PackageManager.PERMISSION_GRANTED
                    ) {
                        launcher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            }

            // SYSTEM maps to null, which the code below treats as "keep the device language".
            val targetLocale = when (userPrefs.appLanguage) {
                com.example.data.preferences.AppLanguage.SYSTEM -> null
                com.example.data.preferences.AppLanguage.ENGLISH -> Locale("en")
                com.example.data.preferences.AppLanguage.HUNGARIAN -> Locale("hu")
                com.example.data.preferences.AppLanguage.SLOVAK -> Locale("sk")
            }

            // Keyed by locale, so it runs on first composition and again on each language change.
            LaunchedEffect(targetLocale) {
                updateAppLocale(this@MainActivity, targetLocale)
            }

            val baseConfig = androidx.compose.ui.platform.LocalConfiguration.current
            val baseContext = androidx.compose.ui.platform.LocalContext.current

            // Rebuilt only when the locale or base context changes; for example, choosing SLOVAK
            // yields a context whose resources resolve Slovak strings, while SYSTEM returns
            // baseContext unchanged.
            val localizedContext = remember(targetLocale, baseContext) {
                if (targetLocale != null) {
                    val config = android.content.res.Configuration(baseContext.resources.configuration)
                    config.setLocale(targetLocale)
                    config.setLayoutDirection(targetLocale) // Layout direction follows the locale
                    baseContext.createConfigurationContext(config)
                } else {
                    baseContext
                }
            }

            val localizedConfig = remember(targetLocale, baseConfig) {
                if (targetLocale != null) {
                    // Copies the configuration so the shared base object is not mutated.
                    val config = android.content.res.Configuration(baseConfig)
                    config.setLocale(targetLocale)
                    config.setLayoutDirection(targetLocale) // Layout direction follows the locale
                    config
                } else {
                    baseConfig
                }
            }

            // Splash screen timer state
            var isAppReady by remember { androidx.compose.runtime.mutableStateOf(false) }

            // This timer resets whenever the composition is rebuilt, so the blank screen shows
            // again after activity recreation.
            LaunchedEffect(Unit) {
                kotlinx.coroutines.delay(800)
                isAppReady = true
            }

            // Everything inside reads the localized configuration and context, so string lookups
            // and layout direction follow the chosen language.
            androidx.compose.runtime.CompositionLocalProvider(
                androidx.compose.ui.platform.LocalConfiguration provides localizedConfig,
                androidx.compose.ui.platform.LocalContext provides localizedContext
            ) {
                OnlineRadioTheme(themeMode = userPrefs.themeMode) {
                    Surface(
                        modifier = Modifier.fillMaxSize()
                    ) {
                        if (!isAppReady) {
                            // Pure white whatever the theme mode.
                            Surface(
                                modifier = Modifier.fillMaxSize(),
                                color = androidx.compose.ui.graphics.Color.White
                            ) {
                            }
                        } else {
                            HomeScreen(radioViewModel)
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only re-adds the flag; it never clears it, and it acts only when the last seen
        // preference was on.
        if (com.example.util.TvUtils.isRunningOnTv(this) && tvKeepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Returns true to consume a handled key; keys not listed, or a missing RadioApplication, fall
     * through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        val playbackManager = (application as? RadioApplication)?.playbackManager
        if (playbackManager != null) {
            when (keyCode) {
                android.view.KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    playbackManager.resume()
                    return true
                }
                // STOP is treated the same as pause.
                android.view.KeyEvent.KEYCODE_MEDIA_PAUSE,
                android.view.KeyEvent.KEYCODE_MEDIA_STOP -> {
                    playbackManager.pause()
                    return true
                }
                android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                android.view.KeyEvent.KEYCODE_HEADSETHOOK -> {
                    playbackManager.togglePlayPause()
                    return true
                }
                android.view.KeyEvent.KEYCODE_MEDIA_NEXT,
                android.view.KeyEvent.KEYCODE_CHANNEL_UP -> {
                    playbackManager.playNext()
                    return true
                }
                android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                android.view.KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    playbackManager.playPrevious()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
