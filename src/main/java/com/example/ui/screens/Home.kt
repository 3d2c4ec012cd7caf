/*
 * Builds the main screen from three RadioViewModel flows. uiState picks the tab, section, category
 * and open dialogs; playbackState drives the mini player and now-playing view; favorites supplies
 * both the favorites list and the id set every row uses for its heart. Every action goes back to
 * the view model or its playbackManager, and nothing here keeps state beyond remembered values, so
 * each change arrives as new state and a recomposition. On TV a navigation rail replaces the
 * bottom bar, and now-playing fills the screen instead of a bottom sheet. Search and category
 * picks share one results block, onlineResults.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeDown
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.R
import com.example.data.CuratedStations
import com.example.data.model.Station
import com.example.data.model.distinctStations
import com.example.playback.PlaybackState
import com.example.playback.PlaybackStatus
import com.example.ui.CategoryType
import com.example.ui.MainTab
import com.example.ui.RadioUiState
import com.example.ui.RadioViewModel
import com.example.ui.StationSection
import com.example.ui.components.MiniPlayer
import com.example.ui.components.NowPlayingTvFullScreenOnDispose
import com.example.ui.components.StationRowContent
import com.example.ui.screens.ComposableSingletons.HomeScreenKt as Pieces
import com.example.ui.theme.AccentAmber
import com.example.util.CategoryTranslations
import com.example.util.TvUtils

// This file is not named HomeScreen.kt: the Compose compiler names a file's lambda holder after the
// file, and ComposableSingletons.HomeScreenKt already holds that JVM name.

private val tabs: List<Triple<MainTab, Int, ImageVector>> = listOf(
    Triple(MainTab.ALL, R.string.tab_stations, Icons.Filled.Radio),
    Triple(MainTab.FAVORITES, R.string.tab_favorites, Icons.Filled.Favorite),
    Triple(MainTab.CATEGORIES, R.string.tab_categories, Icons.Filled.Category)
)

/**
 * The list order is the chip order on screen. A new StationSection value also needs a branch in
 * StationsTab's when, which is an expression and so must cover every value.
 */
private val sectionChips: List<Pair<StationSection, @Composable () -> Unit>> = listOf(
    StationSection.ALL to Pieces.allSectionLabel,
    StationSection.HUNGARIAN to Pieces.hungarianSectionLabel,
    StationSection.TOP_VOTED to Pieces.topVotedSectionLabel,
    StationSection.TRENDING to Pieces.trendingSectionLabel
)

/**
 * Each triple is type, leading icon and label, in the order CategoriesTab destructures it. The
 * list order is the chip order.
 */
private val categoryChips: List<Triple<CategoryType, @Composable () -> Unit, @Composable () -> Unit>> = listOf(
    Triple(CategoryType.COUNTRIES, Pieces.countriesIcon, Pieces.countriesLabel),
    Triple(CategoryType.GENRES, Pieces.genresIcon, Pieces.genresLabel),
    Triple(CategoryType.LANGUAGES, Pieces.languagesIcon, Pieces.languagesLabel)
)

/** Tabs (a navigation rail on TV), the mini player, the now-playing view and the dialogs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(viewModel: RadioViewModel) {
    // collectAsState makes this composable recompose whenever any of the three flows emits.
    // Everything below is recomputed from these snapshots.
    val uiState by viewModel.uiState.collectAsState()
    val playbackState by viewModel.playbackState.collectAsState()
    val favorites by viewModel.favorites.collectAsState()
    // Rebuilt on every recomposition. Rows test membership in this set rather than a station's own
    // isFavorite, so a heart matches the stored favorites even for stations from search or curated
    // lists.
    val favoriteIds = favorites.map { it.id }.toSet()
    val context = LocalContext.current
    // Remembered without keys, so the TV check runs once when HomeScreen enters composition, not
    // on every recomposition.
    val isTv = remember { TvUtils.isRunningOnTv(context) }
    // Both the sheet flag and a current station are needed. With the flag set but no station
    // loaded, neither the TV full screen nor the bottom sheet appears.
    val showNowPlaying = uiState.showNowPlayingSheet && playbackState.currentStation != null

    // On TV the full-screen player replaces the whole Row, so the rail, the tabs and the mini
    // player are not composed while it is open.
    if (isTv && showNowPlaying) {
        // Full screen on TV: the play button takes the D-pad focus, back returns to the stations.
        val playFocus = remember { FocusRequester() }
        // Intercepts back only while this branch is composed. It clears the flag, and the next
        // recomposition returns to the tabbed layout.
        BackHandler { viewModel.setShowNowPlayingSheet(false) }
        Surface(Modifier.fillMaxSize()) { NowPlaying(viewModel, playbackState, true, playFocus) }
        // Keyed on Unit, so this runs once when the branch enters composition, after the
        // composition that attached playFocus to the play button, which gives the request a
        // target. The block must return what runs on leaving, and NowPlayingTvFullScreenOnDispose
        // supplies it.
        DisposableEffect(Unit) {
            playFocus.requestFocus()
            NowPlayingTvFullScreenOnDispose()
        }
    } else Row(Modifier.fillMaxSize()) {
        // Only TV gets the rail. The Scaffold beside it takes the remaining width through
        // weight(1f).
        if (isTv) {
            // Uses the same tabs list and test tags as the phone NavigationBar, so a UI test finds
            // a tab the same way on both.
            NavigationRail(header = Pieces.tvRailLogo) {
                tabs.forEach { (tab, label, icon) ->
                    NavigationRailItem(
                        selected = uiState.selectedTab == tab,
                        onClick = { viewModel.selectTab(tab) },
                        icon = { Icon(icon, contentDescription = null) },
                        label = { Text(stringResource(label)) },
                        modifier = Modifier.testTag("tab_${tab.name}")
                    )
                }
                // The weighted spacer pushes settings to the bottom of the rail. Off TV, settings
                // lives only in StationsTab's header, so there it can be reached only from the
                // stations tab.
                Spacer(Modifier.weight(1f))
                IconButton(
                    onClick = { viewModel.setShowSettingsDialog(true) },
                    modifier = Modifier.testTag("settings_button"),
                    content = Pieces.tvRailSettingsIcon
                )
            }
        }
        // The bottom bar stacks the mini player above the navigation bar. The content gets the
        // Scaffold padding, so the lists end above both.
        Scaffold(
            modifier = Modifier.weight(1f),
            bottomBar = {
                Column {
                    // The favorite toggle passes a copy whose isFavorite comes from playbackState,
                    // so toggleFavorite gets the flag the player shows. With no current station
                    // the tap does nothing.
                    MiniPlayer(
                        playbackState = playbackState,
                        onPlayPauseClick = viewModel::togglePlayPause,
                        onFavoriteToggle = {
                            playbackState.currentStation?.let { viewModel.toggleFavorite(it.copy(isFavorite = playbackState.isFavorite)) }
                        },
                        onExpandClick = { viewModel.setShowNowPlayingSheet(true) }
                    )
                    // On TV the rail already holds the tabs, so only the mini player stays in the
                    // bottom bar.
                    if (!isTv) NavigationBar {
                        tabs.forEach { (tab, label, icon) ->
                            NavigationBarItem(
                                selected = uiState.selectedTab == tab,
                                onClick = { viewModel.selectTab(tab) },
                                icon = { Icon(icon, contentDescription = null) },
                                label = { Text(stringResource(label)) },
                                modifier = Modifier.testTag("tab_${tab.name}")
                            )
                        }
                    }
                }
            }
        ) { padding ->
            Box(Modifier.padding(padding)) {
                // FavoritesTab gets the full favorites list, while the other tabs get only the id
                // set and read their own station lists from uiState or the view model.
                when (uiState.selectedTab) {
                    MainTab.ALL -> StationsTab(viewModel, uiState, favoriteIds, isTv)
                    MainTab.FAVORITES -> FavoritesTab(viewModel, uiState, favorites, favoriteIds)
                    MainTab.CATEGORIES -> CategoriesTab(viewModel, uiState, favoriteIds)
                }
            }
        }
    }

    // Placed after the if/else so it is composed over the main layout. It never appears on TV,
    // where the branch above shows now-playing instead.
    if (showNowPlaying && !isTv) {
        // skipPartiallyExpanded opens the sheet fully. Dismissing only clears the view model flag,
        // and the sheet leaves on the next recomposition.
        ModalBottomSheet(
            onDismissRequest = { viewModel.setShowNowPlayingSheet(false) },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ) { NowPlaying(viewModel, playbackState, false, remember { FocusRequester() }) }
    }
    // Each dialog is composed only while its uiState flag is true. Its trailing lambda resets that
    // flag, and that is how the dialog closes.
    if (uiState.showSettingsDialog) SettingsDialog(viewModel) { viewModel.setShowSettingsDialog(false) }
    if (uiState.showAddStationDialog) AddStationDialog(viewModel) { viewModel.setShowAddStationDialog(false) }
    if (uiState.showManageFavoritesDialog) ManageFavoritesDialog(viewModel) { viewModel.setShowManageFavoritesDialog(false) }
}

/**
 * Shows the chosen section's stations, or online search results whenever the query has non-blank
 * text. The header holds add-station and, off TV, also the logo and settings.
 */
@Composable
private fun StationsTab(viewModel: RadioViewModel, uiState: RadioUiState, favoriteIds: Set<String>, isTv: Boolean) {
    val customStations by viewModel.customStations.collectAsState()
    // Every section is shown in the order of the current shuffle's weights; a new epoch redraws them.
    val stations = remember(uiState, customStations) {
        // Keys are compared by equality, so any change to uiState rebuilds and re-sorts this list,
        // even a change to an unrelated field such as the search query.
        when (uiState.selectedSection) {
            // ALL joins custom, curated and fetched global stations before distinctStations.
            // sortedBy is stable, so stations with equal weights keep this join order.
            StationSection.ALL -> (customStations + CuratedStations.STATIONS + uiState.globalStations).distinctStations()
            // Keeps custom and curated stations whose countryCode is HU in any letter case ("hu"
            // and "Hu" both pass). The fetched Hungarian list is then added without this filter.
            StationSection.HUNGARIAN -> (customStations + CuratedStations.STATIONS)
                .filter { it.countryCode.equals("HU", true) }
                .plus(uiState.hungarianStations).distinctStations()
            // Top-voted and trending lists are used as fetched and are only reordered by the
            // weights below.
            StationSection.TOP_VOTED -> uiState.topVotedStations
            StationSection.TRENDING -> uiState.trendingStations
        }.sortedBy { viewModel.getStationRandomWeight(it.id) }
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Off TV the logo comes first. On TV only the spacer and the buttons remain, so the
            // buttons sit at the right.
            if (!isTv) Pieces.appLogo()
            Spacer(Modifier.weight(1f))
            // Add-station appears on TV too, unlike the settings button below, which on TV is in
            // the rail.
            IconButton(onClick = { viewModel.setShowAddStationDialog(true) }, modifier = Modifier.testTag("add_station_button")) {
                Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.add_custom_station))
            }
            if (!isTv) IconButton(
                onClick = { viewModel.setShowSettingsDialog(true) },
                modifier = Modifier.testTag("settings_button"),
                content = Pieces.settingsIcon
            )
        }
        // The query lives in uiState and is fed back as value, so every keystroke passes through
        // onSearchQueryChanged before it shows.
        OutlinedTextField(
            value = uiState.searchQuery,
            onValueChange = viewModel::onSearchQueryChanged,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).testTag("search_field"),
            placeholder = Pieces.searchPlaceholder,
            leadingIcon = Pieces.searchIcon,
            trailingIcon = if (uiState.searchQuery.isEmpty()) null else {
                { IconButton(onClick = viewModel::clearSearch, modifier = Modifier.testTag("search_clear"), content = Pieces.clearSearchIcon) }
            },
            singleLine = true,
            shape = RoundedCornerShape(24.dp)
        )
        // The clear icon appears for any non-empty query, but results need non-blank text. A query
        // of two spaces therefore shows the clear icon together with the section chips and the
        // station list.
        if (uiState.searchQuery.isNotBlank()) {
            LazyColumn(Modifier.fillMaxSize().testTag("stations_list")) { onlineResults(viewModel, uiState, favoriteIds) }
        } else {
            // Scrolls horizontally, so chips past the screen edge stay reachable.
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The remembered list re-sorts only when uiState or customStations change, so a
                // reshuffle shows only once it is reflected in uiState.
                IconButton(onClick = viewModel::reshuffleAllStations, modifier = Modifier.testTag("shuffle_button"), content = Pieces.shuffleIcon)
                // Only the ALL chip gets a leading icon.
                sectionChips.forEach { (section, label) ->
                    FilterChip(
                        selected = uiState.selectedSection == section,
                        onClick = { viewModel.selectSection(section) },
                        label = label,
                        modifier = Modifier.testTag("section_${section.name}"),
                        leadingIcon = if (section == StationSection.ALL) Pieces.allSectionIcon else null
                    )
                }
            }
            LazyColumn(Modifier.fillMaxSize().testTag("stations_list")) {
                // The spinner row appears only while loading with nothing to show. Once any
                // station is present, loading continues with no row for it.
                if (uiState.isOnlineLoading && stations.isEmpty()) item { Loading() }
                // Each row receives the whole section list, and playStation gets that list along
                // with the tapped station.
                items(stations) { StationItem(viewModel, it, stations, favoriteIds) }
                // Load more is offered only in ALL, the one section built from
                // uiState.globalStations. It stays visible while a load runs.
                if (uiState.selectedSection == StationSection.ALL) item {
                    Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                        Button(onClick = viewModel::loadMoreGlobalStations, modifier = Modifier.testTag("load_more"), content = Pieces.loadMoreLabel)
                    }
                }
            }
        }
    }
}

/**
 * Lists favorites in the order the flow gives them. In reorder mode each row becomes
 * StationRowContent with move and remove actions instead of the normal station row.
 */
@Composable
private fun FavoritesTab(viewModel: RadioViewModel, uiState: RadioUiState, favorites: List<Station>, favoriteIds: Set<String>) {
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.tab_favorites), style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            // One button enters and leaves reorder mode. While the mode is on it shows a check,
            // which ends it.
            IconButton(onClick = viewModel::toggleReorderMode, modifier = Modifier.testTag("reorder_toggle")) {
                if (uiState.isReorderMode) Icon(Icons.Filled.Check, contentDescription = stringResource(R.string.done))
                else Icon(Icons.Filled.SwapVert, contentDescription = null)
            }
            IconButton(onClick = { viewModel.setShowManageFavoritesDialog(true) }, modifier = Modifier.testTag("manage_favorites_button")) {
                Icon(Icons.Filled.Edit, contentDescription = stringResource(R.string.manage_favorites))
            }
        }
        // The empty message sits above the list, which then has no items.
        if (favorites.isEmpty()) {
            Text(stringResource(R.string.no_favorites), modifier = Modifier.padding(16.dp).testTag("no_favorites"))
        }
        LazyColumn(Modifier.fillMaxSize().testTag("favorites_list")) {
            // itemsIndexed supplies the index passed to StationRowContent with the full list.
            // onDismiss does nothing here, and playing always uses favorites as the list in both
            // modes.
            itemsIndexed(favorites) { index, station ->
                if (uiState.isReorderMode) StationRowContent(
                    station = station,
                    index = index,
                    favorites = favorites,
                    onPlayStation = { viewModel.playStation(it, favorites) },
                    onRemoveFavorite = viewModel::removeFavorite,
                    onMoveUp = viewModel::moveFavoriteUp,
                    onMoveDown = viewModel::moveFavoriteDown,
                    onDismiss = {}
                ) else StationItem(viewModel, station, favorites, favoriteIds)
            }
        }
    }
}

/**
 * The first chip row picks the category type and the second lists that type's values from
 * CuratedStations. Results show only once a value of the current type is chosen.
 */
@Composable
private fun CategoriesTab(viewModel: RadioViewModel, uiState: RadioUiState, favoriteIds: Set<String>) {
    val context = LocalContext.current
    val type = uiState.selectedCategoryType
    // values and selected come only from the current type's fields. For example, with GENRES
    // active, selectedCountry has no effect on this screen.
    val (values, selected) = when (type) {
        CategoryType.COUNTRIES -> CuratedStations.COUNTRIES to uiState.selectedCountry
        CategoryType.GENRES -> CuratedStations.GENRES to uiState.selectedGenre
        CategoryType.LANGUAGES -> CuratedStations.LANGUAGES to uiState.selectedLanguage
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Selecting a type only calls selectCategoryType. The value row and the selection then
            // follow from uiState on the next recomposition.
            categoryChips.forEach { (chipType, icon, label) ->
                FilterChip(
                    selected = type == chipType,
                    onClick = { viewModel.selectCategoryType(chipType) },
                    label = label,
                    modifier = Modifier.testTag("category_type_${chipType.name}"),
                    leadingIcon = icon
                )
            }
        }
        // Scrolls horizontally, so values past the screen edge stay reachable.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The raw value, not its translation, forms the test tag, for example category_ plus
            // the value.
            values.forEach { value ->
                // Picking the chosen value again picks none, which clears the list.
                val pick = if (value == selected) null else value
                // pick is computed during composition from the current selection. With value A
                // selected, A's chip sends null and chip B sends B.
                FilterChip(
                    selected = value == selected,
                    onClick = {
                        when (type) {
                            CategoryType.COUNTRIES -> viewModel.selectCountry(pick)
                            CategoryType.GENRES -> viewModel.selectGenre(pick)
                            CategoryType.LANGUAGES -> viewModel.selectLanguage(pick)
                        }
                    },
                    label = {
                        Text(
                            when (type) {
                                // Translation is for display only. The untranslated value is what
                                // goes to the view model.
                                CategoryType.COUNTRIES -> CategoryTranslations.getTranslatedCountry(context, value)
                                CategoryType.GENRES -> CategoryTranslations.getTranslatedGenre(context, value)
                                CategoryType.LANGUAGES -> CategoryTranslations.getTranslatedLanguage(context, value)
                            }
                        )
                    },
                    modifier = Modifier.testTag("category_$value")
                )
            }
        }
        // Category results share onlineResults with search. The block is added only while a value
        // is selected, so with none selected the list stays empty even if results remain in
        // uiState.
        LazyColumn(Modifier.fillMaxSize().testTag("category_list")) {
            if (selected != null) onlineResults(viewModel, uiState, favoriteIds)
        }
    }
}

/** Search or category results: the loading row, then the header and the stations, or the empty text. */
private fun LazyListScope.onlineResults(viewModel: RadioViewModel, uiState: RadioUiState, favoriteIds: Set<String>) {
    // Loading wins over both other cases, so old results are hidden while a new request runs. The
    // empty text shows only after loading ends with no results.
    when {
        uiState.isOnlineLoading -> item { Loading() }
        uiState.onlineResults.isEmpty() -> item {
            Text(stringResource(R.string.empty_search), modifier = Modifier.padding(16.dp).testTag("empty_results"))
        }
        else -> {
            item {
                Text(
                    stringResource(R.string.search_results_header),
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }
            // Each row receives onlineResults as its list, the same way section rows receive their
            // section.
            items(uiState.onlineResults) { StationItem(viewModel, it, uiState.onlineResults, favoriteIds) }
        }
    }
}

/**
 * One row shared by the stations list and the online results, with the same loading test tag in
 * both.
 */
@Composable
private fun Loading() {
    Row(Modifier.fillMaxWidth().padding(16.dp).testTag("loading"), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        Text(stringResource(R.string.searching_stations), modifier = Modifier.padding(start = 12.dp))
    }
}

/** A station row: tapping it plays the station within [list]; custom stations carry their badge and delete. */
@Composable
private fun StationItem(viewModel: RadioViewModel, station: Station, list: List<Station>, favoriteIds: Set<String>) {
    // The heart icon, its tint and the flag handed to toggleFavorite all come from this one value,
    // so they always agree.
    val isFavorite = station.id in favoriteIds
    // Tapping the row plays the station. The trailing buttons handle their own clicks, so tapping
    // them does not start playback.
    ListItem(
        headlineContent = { Text(station.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        modifier = Modifier.clickable { viewModel.playStation(station, list) }.testTag("station_${station.id}"),
        supportingContent = {
            Text(station.getDisplaySubtitle(LocalContext.current), maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only custom stations get the badge and a delete button. Delete passes just the
                // id to the view model, with no confirmation step here.
                if (station.isCustom) {
                    Text(
                        stringResource(R.string.custom_badge),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.testTag("custom_badge_${station.id}")
                    )
                    IconButton(onClick = { viewModel.deleteCustomStation(station.id) }, modifier = Modifier.testTag("delete_custom_${station.id}")) {
                        Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.action_delete))
                    }
                }
                // The copy carries the shown state. For example, a station whose id is in
                // favoriteIds goes to toggleFavorite with isFavorite true, whatever flag it
                // arrived with.
                IconButton(
                    onClick = { viewModel.toggleFavorite(station.copy(isFavorite = isFavorite)) },
                    modifier = Modifier.testTag("fav_${station.id}")
                ) {
                    Icon(
                        if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                        contentDescription = stringResource(R.string.favorite),
                        tint = if (isFavorite) AccentAmber else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    )
}

/** The now-playing view: the bottom sheet's content, or the whole screen on TV. */
@Composable
private fun NowPlaying(viewModel: RadioViewModel, state: PlaybackState, isTv: Boolean, playFocus: FocusRequester) {
    // Draws nothing when no station is current. This also makes station non-null for the rest of
    // the function.
    val station = state.currentStation ?: return
    // Previous, next and volume go straight to playbackManager, while play/pause and favorite go
    // through the view model.
    val manager = viewModel.playbackManager
    val isPlaying = state.status == PlaybackStatus.PLAYING
    // One painter serves while loading, on a load error and for a null model.
    val artwork = painterResource(R.drawable.ic_empty_artwork)
    Column(
        Modifier.fillMaxWidth().padding(24.dp).testTag("now_playing"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(if (isTv) R.string.tv_player_title else R.string.now_playing_title), style = MaterialTheme.typography.titleMedium)
        // Model order is album art if non-blank, then the favicon if non-blank, then null. With no
        // album art and a blank favicon the model is null, so the fallback painter shows.
        AsyncImage(
            model = state.albumArtUrl?.takeIf { it.isNotBlank() } ?: station.favicon.takeIf { it.isNotBlank() },
            contentDescription = state.trackTitle ?: station.name,
            modifier = Modifier.size(if (isTv) 240.dp else 200.dp).clip(RoundedCornerShape(16.dp)),
            placeholder = artwork,
            error = artwork,
            fallback = artwork,
            contentScale = ContentScale.Crop
        )
        Text(station.name, style = MaterialTheme.typography.headlineSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The waiting text shows only when both title and artist are null or blank. With only one
        // present, the other falls back to its unknown string when null.
        if (state.trackTitle.isNullOrBlank() && state.trackArtist.isNullOrBlank()) {
            Text(stringResource(R.string.metadata_waiting), modifier = Modifier.testTag("now_playing_track"))
        } else {
            Text(state.trackTitle ?: stringResource(R.string.unknown_title), style = MaterialTheme.typography.titleMedium, modifier = Modifier.testTag("now_playing_track"))
            Text(state.trackArtist ?: stringResource(R.string.unknown_artist), modifier = Modifier.testTag("now_playing_artist"))
        }
        // ERROR prefers the player's own message over the generic text, and it is the only status
        // drawn in the error colour.
        Text(
            when (state.status) {
                PlaybackStatus.IDLE -> stringResource(R.string.status_idle)
                PlaybackStatus.BUFFERING -> stringResource(R.string.status_connecting)
                PlaybackStatus.PLAYING -> stringResource(R.string.status_live_broadcast)
                PlaybackStatus.PAUSED -> stringResource(R.string.status_paused)
                PlaybackStatus.ERROR -> state.errorMessage ?: stringResource(R.string.status_error)
            },
            color = if (state.status == PlaybackStatus.ERROR) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
            modifier = Modifier.testTag("now_playing_status")
        )
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            IconButton(onClick = manager::playPrevious, modifier = Modifier.testTag("now_playing_previous")) {
                Icon(Icons.Filled.SkipPrevious, contentDescription = stringResource(R.string.prev_station))
            }
            // Only PLAYING shows pause. IDLE, BUFFERING, PAUSED and ERROR all show play.
            FilledIconButton(
                onClick = viewModel::togglePlayPause,
                modifier = Modifier.size(64.dp).focusRequester(playFocus).testTag("now_playing_play_pause")
            ) {
                Icon(
                    if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = stringResource(if (isPlaying) R.string.action_pause else R.string.action_play)
                )
            }
            IconButton(onClick = manager::playNext, modifier = Modifier.testTag("now_playing_next")) {
                Icon(Icons.Filled.SkipNext, contentDescription = stringResource(R.string.next_station))
            }
            // Uses state.isFavorite from playback, like the mini player, rather than the favorites
            // id set.
            IconButton(
                onClick = { viewModel.toggleFavorite(station.copy(isFavorite = state.isFavorite)) },
                modifier = Modifier.testTag("now_playing_fav")
            ) {
                Icon(
                    if (state.isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                    contentDescription = stringResource(R.string.favorite),
                    tint = if (state.isFavorite) AccentAmber else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The buttons step from the current volume by 0.1, for example 0.5 to 0.4 or 0.6. The
            // slider keeps its default 0 to 1 range and sends each drag value straight to
            // setVolume.
            IconButton(onClick = { manager.setVolume(state.volume - 0.1f) }, modifier = Modifier.testTag("now_playing_vol_down")) {
                Icon(Icons.AutoMirrored.Filled.VolumeDown, contentDescription = stringResource(R.string.vol_down))
            }
            Slider(value = state.volume, onValueChange = manager::setVolume, modifier = Modifier.weight(1f).testTag("now_playing_volume"))
            IconButton(onClick = { manager.setVolume(state.volume + 0.1f) }, modifier = Modifier.testTag("now_playing_vol_up")) {
                Icon(Icons.AutoMirrored.Filled.VolumeUp, contentDescription = stringResource(R.string.vol_up))
            }
        }
        // On TV only, a visible way back besides the back key, doing what the BackHandler does.
        if (isTv) TextButton(onClick = { viewModel.setShowNowPlayingSheet(false) }) { Text(stringResource(R.string.tv_back_to_stations)) }
    }
}
