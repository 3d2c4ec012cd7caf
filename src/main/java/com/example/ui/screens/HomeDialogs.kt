/*
 * Compose dialogs for the home screen: app settings, adding a custom station, and reordering or
 * removing favourites. Each dialog reads its data from RadioViewModel flows through collectAsState
 * and turns every user action into a ViewModel call, so nothing it shows is kept locally except
 * the add-station form text and each favourite's menu-open flag. Closing always goes through the
 * caller's onDismiss, either directly or after a play action. Test tags are built from fixed
 * prefixes plus option names or station ids. isValidStreamUrl decides both when the URL field
 * shows an error and when Save is enabled.
 */
package com.example.ui.screens

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.model.Station
import com.example.data.preferences.AppLanguage
import com.example.data.preferences.AudioQuality
import com.example.data.preferences.BufferDuration
import com.example.data.preferences.DefaultScreen
import com.example.data.preferences.ThemeMode
import com.example.playback.EqualizerPreset
import com.example.playback.NormalizationProfile
import com.example.ui.RadioViewModel
import com.example.ui.components.ArrowDropDownIcon
import com.example.ui.components.PlayStationAndDismissAction
import com.example.ui.components.RemoveFavoriteAction
import com.example.ui.components.StationRowContent
import com.example.util.TvUtils
import java.net.URI

/**
 * Every choice goes straight to the ViewModel, which stores it in DataStore (or hands it to the
 * equalizer); the dialog only shows the values read back, so it never disagrees with them.
 */
@Composable
fun SettingsDialog(viewModel: RadioViewModel, onDismiss: () -> Unit) {
    // collectAsState recomposes the dialog on every emission, so a choice made below shows as
    // selected only once the ViewModel publishes the updated preferences.
    val prefs by viewModel.userPreferences.collectAsState()
    val equalizer by viewModel.equalizerState.collectAsState()
    val context = LocalContext.current
    // remember runs the TV check once while the dialog stays composed instead of on every
    // recomposition; the result only decides whether the keep-screen-on switch appears.
    val isTv = remember { TvUtils.isRunningOnTv(context) }

    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("settings_dialog"),
        title = { Text(stringResource(R.string.settings_title)) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // Each label lambda is a when expression over the enum, so it must be exhaustive:
                // adding a constant to ThemeMode (or the other enums below) will not compile until
                // it gets a string resource here.
                ChoiceSetting(R.string.pref_theme, "theme", ThemeMode.entries, prefs.themeMode, {
                    when (it) {
                        ThemeMode.SYSTEM -> R.string.pref_theme_system
                        ThemeMode.DARK -> R.string.pref_theme_dark
                        ThemeMode.LIGHT -> R.string.pref_theme_light
                    }
                }, viewModel::setThemeMode)
                ChoiceSetting(R.string.pref_audio_quality, "quality", AudioQuality.entries, prefs.audioQuality, {
                    when (it) {
                        AudioQuality.AUTO -> R.string.pref_audio_quality_auto
                        AudioQuality.HIGH -> R.string.pref_audio_quality_high
                        AudioQuality.STANDARD -> R.string.pref_audio_quality_standard
                        AudioQuality.SAVER -> R.string.pref_audio_quality_saver
                    }
                }, viewModel::setAudioQuality)
                ChoiceSetting(R.string.pref_buffer_time, "buffer", BufferDuration.entries, prefs.bufferDuration, {
                    when (it) {
                        BufferDuration.SHORT -> R.string.pref_buffer_short
                        BufferDuration.NORMAL -> R.string.pref_buffer_normal
                        BufferDuration.LARGE -> R.string.pref_buffer_large
                    }
                }, viewModel::setBufferDuration)
                SwitchSetting(R.string.pref_auto_play, R.string.pref_auto_play_desc, "auto_play", prefs.autoPlayOnStart, viewModel::setAutoPlay)
                ChoiceSetting(R.string.pref_default_screen, "default_screen", DefaultScreen.entries, prefs.defaultScreen, {
                    when (it) {
                        DefaultScreen.ALL -> R.string.pref_default_screen_all
                        DefaultScreen.FAVORITES -> R.string.pref_default_screen_favs
                    }
                }, viewModel::setDefaultScreen)
                // Unlike the settings above, AppLanguage carries its own string resource, so no
                // when mapping is needed.
                ChoiceSetting(R.string.pref_language, "language", AppLanguage.entries, prefs.appLanguage, { it.displayNameRes }, viewModel::setAppLanguage)

                SettingTitle(R.string.pref_equalizer)
                // Bands exist only once an equalizer is attached to the player's audio session.
                if (!equalizer.isSupported) {
                    Text(
                        text = stringResource(R.string.pref_equalizer_not_supported),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                } else {
                    SwitchSetting(R.string.pref_equalizer_enabled, R.string.pref_equalizer_desc, "eq_enabled", equalizer.isEnabled, viewModel::setEqualizerEnabled)
                    // find returns null when currentPresetId matches no EqualizerPreset;
                    // ChoiceSetting then compares every option against null, and no radio row is
                    // marked.
                    ChoiceSetting(R.string.pref_equalizer_preset, "eq_preset", EqualizerPreset.entries,
                        EqualizerPreset.entries.find { it.id == equalizer.currentPresetId }, { it.displayNameRes }, viewModel::setEqualizerPreset)
                    SettingTitle(R.string.pref_equalizer_custom_bands)
                    equalizer.bands.forEach { band ->
                        val hz = band.centerFreqHz
                        // Frequencies of 1000 Hz or more are divided by 1000 and labelled kHz,
                        // lower ones keep Hz; for example a 60 Hz band reads "60 Hz".
                        Text(
                            text = if (hz >= 1000) "${hz / 1000} kHz" else "$hz Hz",
                            style = MaterialTheme.typography.bodySmall
                        )
                        // Moving a slider switches the equalizer to the custom preset.
                        Slider(
                            value = band.levelMb.toFloat(),
                            onValueChange = { viewModel.setEqualizerBandLevel(band.bandIndex, it.toInt().toShort()) },
                            valueRange = band.minLevelMb.toFloat()..band.maxLevelMb.toFloat(),
                            modifier = Modifier.testTag("setting_eq_band_${band.bandIndex}")
                        )
                    }
                }

                // The normalization switch and the profile choice are drawn independently, so the
                // profile list is shown and selectable even while normalization is off.
                SwitchSetting(R.string.pref_audio_normalization, R.string.pref_audio_normalization_desc, "normalization",
                    prefs.audioNormalizationEnabled, viewModel::setAudioNormalizationEnabled)
                ChoiceSetting(R.string.pref_normalization_profile, "norm_profile", NormalizationProfile.entries,
                    prefs.normalizationProfile, { it.displayNameRes }, viewModel::setNormalizationProfile)
                // Only shown on TV devices, as decided once by isTv above.
                if (isTv) {
                    SwitchSetting(R.string.pref_tv_keep_screen_on, R.string.pref_tv_keep_screen_on_desc, "tv_keep_screen_on",
                        prefs.tvKeepScreenOn, viewModel::setTvKeepScreenOn)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.testTag("settings_close")) {
                Text(stringResource(R.string.close))
            }
        }
    )
}

/**
 * Section heading shared by every ChoiceSetting and by the equalizer block, in bold primary colour
 * with extra top padding to separate groups.
 */
@Composable
private fun SettingTitle(@StringRes title: Int) {
    Text(
        text = stringResource(title),
        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
        color = MaterialTheme.colorScheme.primary
    )
}

/** One radio row per option, tagged "setting_<tag>_<option in lower case>". */
@Composable
private fun <T> ChoiceSetting(
    @StringRes title: Int,
    tag: String,
    options: List<T>,
    selected: T?,
    label: (T) -> Int,
    onSelect: (T) -> Unit
) {
    // Options are drawn in list order, so the enums' entries order is the order on screen.
    SettingTitle(title)
    // The whole row carries selectable with Role.RadioButton, so tapping anywhere on it calls
    // onSelect and accessibility services announce it as one radio button. The tag uses the
    // option's toString in lower case; for ThemeMode.DARK with tag "theme" that gives
    // "setting_theme_dark", as long as the enum keeps the default toString.
    options.forEach { option ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectable(selected = option == selected, onClick = { onSelect(option) }, role = Role.RadioButton)
                .testTag("setting_${tag}_${option.toString().lowercase()}"),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // onClick is null so the radio button takes no clicks of its own and the row's
            // selectable is the single click target; its selected state repeats the row's option
            // == selected check.
            RadioButton(selected = option == selected, onClick = null, modifier = Modifier.padding(8.dp))
            Text(text = stringResource(label(option)), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** A whole-row toggle tagged "setting_<tag>"; the switch itself only shows the state. */
@Composable
private fun SwitchSetting(
    @StringRes title: Int,
    @StringRes description: Int,
    tag: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // toggleable calls onCheckedChange with the negated value: when checked is true a tap sends
    // false. Because toggleable comes before padding, the vertical padding is inside the touch
    // area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, onValueChange = onCheckedChange, role = Role.Switch)
            .testTag("setting_$tag")
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the title and description take all spare width, which pushes the switch
        // to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = stringResource(title), style = MaterialTheme.typography.bodyLarge)
            Text(
                text = stringResource(description),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // A null onCheckedChange leaves the switch display-only, so taps go to the row's
        // toggleable and are not handled twice.
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * A stream URL is an http or https address with a host, e.g. "https://example.com/live.mp3";
 * "ftp://example.com", "example.com/live" and "http://" are not.
 */
internal fun isValidStreamUrl(url: String): Boolean {
    val uri = try {
        URI(url.trim())
    } catch (e: Exception) {
        return false
    }
    return (uri.scheme.equals("http", ignoreCase = true) || uri.scheme.equals("https", ignoreCase = true)) &&
            !uri.host.isNullOrBlank()
}

/**
 * Save hands the fields to addCustomStation, which closes the dialog itself once the station is
 * stored; blank country, genre and language get the repository's defaults.
 */
@Composable
fun AddStationDialog(viewModel: RadioViewModel, onDismiss: () -> Unit) {
    // rememberSaveable keeps the typed text across configuration changes such as rotation, so a
    // half-filled form is not lost.
    var name by rememberSaveable { mutableStateOf("") }
    var url by rememberSaveable { mutableStateOf("") }
    var country by rememberSaveable { mutableStateOf("") }
    var genre by rememberSaveable { mutableStateOf("") }
    var language by rememberSaveable { mutableStateOf("") }
    var iconUrl by rememberSaveable { mutableStateOf("") }
    // An empty field is not flagged yet; Save stays disabled until the URL passes.
    val urlError = url.isNotBlank() && !isValidStreamUrl(url)

    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("add_station_dialog"),
        title = { Text(stringResource(R.string.dialog_add_station_title)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Name is the only other required field: Save needs it non-blank, while country,
                // genre, language and icon URL may stay empty.
                StationField(name, { name = it }, R.string.station_name, "add_station_name")
                // The URL field is built inline rather than with StationField because it needs the
                // error flag and supporting text.
                OutlinedTextField(
                    value = url,
                    onValueChange = { url = it },
                    modifier = Modifier.fillMaxWidth().testTag("add_station_url"),
                    label = { Text(stringResource(R.string.stream_url)) },
                    supportingText = if (urlError) {
                        { Text(stringResource(R.string.url_error_valid_stream)) }
                    } else null,
                    isError = urlError,
                    singleLine = true
                )
                StationField(country, { country = it }, R.string.station_country, "add_station_country")
                StationField(genre, { genre = it }, R.string.station_genre, "add_station_genre")
                StationField(language, { language = it }, R.string.station_language, "add_station_language")
                StationField(iconUrl, { iconUrl = it }, R.string.station_icon_url, "add_station_icon_url")
            }
        },
        confirmButton = {
            TextButton(
                onClick = { viewModel.addCustomStation(name, url, country, genre, language, iconUrl) },
                modifier = Modifier.testTag("add_station_save"),
                enabled = name.isNotBlank() && isValidStreamUrl(url)
            ) {
                Text(stringResource(R.string.action_save))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.testTag("add_station_cancel")) {
                Text(stringResource(R.string.action_cancel))
            }
        }
    )
}

/**
 * Full-width, single-line text field with a resource label and a test tag, used for every
 * add-station input except the URL.
 */
@Composable
private fun StationField(value: String, onValueChange: (String) -> Unit, @StringRes label: Int, tag: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().testTag(tag),
        label = { Text(stringResource(label)) },
        singleLine = true
    )
}

/**
 * Each favourite is a StationRowContent (move up/down, play, remove) plus a menu that moves it to
 * any position, plays it or removes it. Playing from a row closes the dialog.
 */
@Composable
fun ManageFavoritesDialog(viewModel: RadioViewModel, onDismiss: () -> Unit) {
    // The favourites list is re-collected after every move or removal, so rows are redrawn with
    // their new positions.
    val favorites by viewModel.favorites.collectAsState()
    // Playing from this dialog always passes the full favourites list along with the chosen
    // station to playStation.
    val onPlayStation: (Station) -> Unit = { viewModel.playStation(it, favorites) }

    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("manage_favorites_dialog"),
        title = {
            Column {
                Text(stringResource(R.string.manage_favorites))
                Text(
                    text = stringResource(R.string.manage_favorites_subtitle),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // With no favourites the message is shown and the loop below draws nothing.
                if (favorites.isEmpty()) {
                    Text(stringResource(R.string.no_favorites))
                }
                // index is the station's position in the current list; it is what the row's
                // up/down buttons and the menu's move targets are relative to.
                favorites.forEachIndexed { index, station ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The row content takes the spare width so the menu button keeps its fixed
                        // 36 dp size at the end.
                        Box(modifier = Modifier.weight(1f)) {
                            StationRowContent(
                                station = station,
                                index = index,
                                favorites = favorites,
                                onPlayStation = onPlayStation,
                                onRemoveFavorite = viewModel::removeFavorite,
                                onMoveUp = viewModel::moveFavoriteUp,
                                onMoveDown = viewModel::moveFavoriteDown,
                                onDismiss = onDismiss
                            )
                        }
                        // Each row gets its own FavoriteMenu, receiving the same callbacks as the
                        // row plus the ViewModel for moves.
                        FavoriteMenu(station, index, favorites, viewModel, onPlayStation, onDismiss)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.testTag("manage_favorites_done")) {
                Text(stringResource(R.string.done))
            }
        }
    )
}

@Composable
private fun FavoriteMenu(
    station: Station,
    index: Int,
    favorites: List<Station>,
    viewModel: RadioViewModel,
    onPlayStation: (Station) -> Unit,
    onDismiss: () -> Unit
) {
    // The open flag belongs to this menu alone and is not saved, so the menu is closed again after
    // a configuration change.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // ArrowDropDownIcon(index, favorites) returns a composable that is invoked here as the
        // button's content.
        IconButton(
            onClick = { expanded = true },
            modifier = Modifier.size(36.dp).testTag("fav_menu_${station.id}"),
            content = { ArrowDropDownIcon(index, favorites)() }
        )
        // Every position except the row's own is offered. With three favourites and this row at
        // index 1, the items read "1." and "3." and move to targets 0 and 2; the test tag keeps
        // the 0-based target, e.g. "move_fav_<id>_to_2".
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Positions are shown 1-based, like the row's "1. name".
            favorites.indices.filter { it != index }.forEach { target ->
                DropdownMenuItem(
                    text = { Text("${target + 1}.") },
                    onClick = {
                        expanded = false
                        viewModel.moveFavorite(index, target)
                    },
                    modifier = Modifier.testTag("move_fav_${station.id}_to_$target")
                )
            }
            // The play item's click handler is built by PlayStationAndDismissAction from the play
            // callback, this station and onDismiss.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.action_play)) },
                onClick = PlayStationAndDismissAction(onPlayStation, station, onDismiss),
                modifier = Modifier.testTag("play_fav_${station.id}")
            )
            // Removal goes through RemoveFavoriteAction with the ViewModel's removeFavorite and
            // this station; the row disappears once the favourites flow emits the shorter list.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.action_delete)) },
                onClick = RemoveFavoriteAction(viewModel::removeFavorite, station),
                modifier = Modifier.testTag("remove_fav_${station.id}")
            )
        }
    }
}
