/*
 * Holds the screen state of a radio app and turns UI actions into repository, preference and
 * playback calls. A single MutableStateFlow of RadioUiState is changed by copy from every action
 * and loader. Favorites, custom stations, preferences, playback and equalizer state come in as
 * separate StateFlows. At construction it picks the starting tab from stored preferences and fills
 * the station lists from cache, then from the network at most once per 24 hours. Filter and search
 * loads each keep one Job so that a newer pick cancels the older one, and every launch shares one
 * exception handler that only logs.
 */
package com.example.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.Station
import com.example.data.model.distinctStations
import com.example.data.preferences.AppLanguage
import com.example.data.preferences.AudioQuality
import com.example.data.preferences.BufferDuration
import com.example.data.preferences.DefaultScreen
import com.example.data.preferences.RadioPreferences
import com.example.data.preferences.ThemeMode
import com.example.data.preferences.UserPreferences
import com.example.data.repository.StationRepository
import com.example.data.repository.registerClick
import com.example.data.repository.searchOnline
import com.example.playback.EqualizerPreset
import com.example.playback.EqualizerState
import com.example.playback.NormalizationProfile
import com.example.playback.PlaybackState
import com.example.playback.RadioPlaybackManager
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every coroutine runs in viewModelScope, so all loads and writes stop when the ViewModel is
 * cleared. Most launched blocks catch Exception themselves, leaving the shared handler for
 * whatever escapes, such as a failed cache read or click registration.
 */
class RadioViewModel(
    private val repository: StationRepository,
    private val preferences: RadioPreferences,
    val playbackManager: RadioPlaybackManager
) : ViewModel() {

    // Global coroutine exception safety net
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e("RadioViewModel", "Coroutine error caught in ViewModel", throwable)
    }

    /**
     * Number of global stations already paged in by loadMoreGlobalStations. It grows by the size
     * of each non-empty page and is never reset, so the next request starts right after the last
     * one. Example: two full pages of 40 leave it at 80.
     */
    private var globalOffset = 0
    /**
     * Lets only one global page request run at a time. It is set before launching and cleared in
     * finally, so a failed request still frees it.
     */
    private var isFetchingGlobal = false

    // Thread-safe per-station random weights for the current shuffle
    private val stationRandomWeights = ConcurrentHashMap<String, Double>()

    /**
     * Gets or computes a persistent random weight for a station, ensuring stable
     * randomized ordering within the current shuffle.
     */
    fun getStationRandomWeight(id: String): Double {
        // computeIfAbsent stores one weight per id, so repeated calls for the same station return
        // the same value and a sort by these weights stays stable until reshuffleAllStations
        // clears the map. An id not seen before gets a fresh value in [0, 1).
        return stationRandomWeights.computeIfAbsent(id) {
            Random.nextDouble()
        }
    }

    /**
     * Re-shuffles all stations by clearing precomputed random weights and bumping
     * our UI state shuffle epoch sequentially.
     */
    fun reshuffleAllStations() {
        // Clearing the map alone changes nothing on screen. Bumping shuffleEpoch gives observers a
        // new state to react to, and after that each station draws a new weight on its next
        // lookup.
        stationRandomWeights.clear()
        _uiState.update { it.copy(shuffleEpoch = it.shuffleEpoch + 1) }
    }

    /**
     * Single source of UI state. Every change goes through update with copy, so coroutines running
     * at once do not overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(RadioUiState())
    val uiState: StateFlow<RadioUiState> = _uiState.asStateFlow()

    /**
     * WhileSubscribed(5000) keeps the repository flow collected for five seconds after the last
     * collector leaves, so a quick resubscribe does not restart it. Before the first emission,
     * collectors see an empty list.
     */
    val favorites: StateFlow<List<Station>> = repository.favoritesFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val customStations: StateFlow<List<Station>> = repository.customStationsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Language chosen in this session. Once set, it wins over the stored value and is never set
     * back to null here.
     */
    private val _currentLanguageOverride = MutableStateFlow<AppLanguage?>(null)

    /**
     * Eagerly starts collecting at construction, so value holds the latest preferences even before
     * any screen subscribes. UserPreferences() is shown until the store first emits.
     */
    val userPreferences: StateFlow<UserPreferences> = combine(
        preferences.userPreferencesFlow,
        _currentLanguageOverride
    ) { prefs, override ->
        if (override != null) {
            prefs.copy(appLanguage = override)
        } else {
            prefs
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, UserPreferences())

    /**
     * Playback and equalizer state are exposed straight from the manager, not copied into uiState.
     */
    val playbackState: StateFlow<PlaybackState> = playbackManager.playbackState

    val equalizerState: StateFlow<EqualizerState> = playbackManager.equalizerManager.equalizerState

    init {
        // Reads only the first stored preferences. The favorites tab is chosen just for
        // DefaultScreen.FAVORITES, and a null or failed read leaves the default tab.
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val prefs = preferences.userPreferencesFlow.firstOrNull()
                if (prefs?.defaultScreen == DefaultScreen.FAVORITES) {
                    _uiState.update { it.copy(selectedTab = MainTab.FAVORITES) }
                }
            } catch (e: Exception) {
                // Ignore failures
            }
        }

        // Runs apart from the tab check, so cache loading and the daily refresh do not wait on it.
        viewModelScope.launch(coroutineExceptionHandler) {
            performDailyBackgroundUpdateCheck()
        }
    }

    private suspend fun performDailyBackgroundUpdateCheck() {
        // Load cached stations first so the UI is populated immediately
        val cached = repository.loadCachedStations()
        // Cached entries go ahead of whatever globalStations already holds before distinctStations
        // runs. hungarianStations is picked out of the cache by country code HU in any case or by
        // the exact country name, and the old list is kept when nothing matches.
        if (cached.isNotEmpty()) {
            val hu = cached.filter { it.countryCode.equals("HU", true) || it.country == "Magyarország" }
            _uiState.update {
                it.copy(
                    globalStations = (cached + it.globalStations).distinctStations(),
                    hungarianStations = if (hu.isNotEmpty()) hu else it.hungarianStations
                )
            }
        }

        val lastUpdateTime = preferences.getLastDailyUpdateTime()
        val currentTime = System.currentTimeMillis()
        val twentyFourHours = 24 * 60 * 60 * 1000L

        // Refresh when at least 86,400,000 ms have passed or the stored time is 0. Example: last
        // update at 1,000 and now 86,401,000 gives exactly 86,400,000, so it refreshes. If the
        // clock has moved back, the difference is negative and no refresh happens unless the
        // stored time is 0.
        val shouldUpdate = (currentTime - lastUpdateTime >= twentyFourHours) || (lastUpdateTime == 0L)

        if (shouldUpdate) {
            Log.d("RadioViewModel", "Running once-a-day background radio stations refresh...")
            // The four requests run one after another. A throw from any of them skips the rest,
            // saves nothing and leaves the timestamp untouched, so the next launch tries again.
            try {
                val hungarianStations = repository.getHungarianStations(offset = 0, limit = 60)
                val topVotedStations = repository.getTopVotedStations(limit = 60)
                val trendingStations = repository.getTopClickStations(limit = 60)
                val globalStations = repository.getGlobalStations(offset = 0, limit = 60)

                val combined = (hungarianStations + topVotedStations + trendingStations + globalStations).distinctStations()
                // Cache and timestamp are written only for a non-empty result, so an empty fetch
                // does not hold off the next attempt for a day.
                if (combined.isNotEmpty()) {
                    // Save to cache
                    repository.saveCachedStations(combined)

                    // Update last daily updated timestamp
                    preferences.setLastDailyUpdateTime(currentTime)

                    // Refresh our UI states with fresh lists
                    _uiState.update {
                        // Each section list is replaced only when its own fresh fetch is
                        // non-empty, so an empty response keeps the earlier list.
                        it.copy(
                            globalStations = (combined + it.globalStations).distinctStations(),
                            hungarianStations = if (hungarianStations.isNotEmpty()) hungarianStations else it.hungarianStations,
                            topVotedStations = if (topVotedStations.isNotEmpty()) topVotedStations else it.topVotedStations,
                            trendingStations = if (trendingStations.isNotEmpty()) trendingStations else it.trendingStations
                        )
                    }
                    Log.d("RadioViewModel", "Daily background stations update finished successfully with ${combined.size} stations")
                }
            } catch (e: Exception) {
                Log.e("RadioViewModel", "Daily background stations update error", e)
            }
        } else {
            Log.d("RadioViewModel", "Daily update skipped: updated within the past 24 hours")
        }
    }

    fun selectSection(section: StationSection) {
        _uiState.update { it.copy(selectedSection = section) }
        // Reads _uiState.value after setting the section. A section loads only while its list is
        // empty, so reselecting it after a failed or empty load tries again, and ALL loads
        // nothing.
        when (section) {
            StationSection.HUNGARIAN -> {
                if (_uiState.value.hungarianStations.isEmpty()) {
                    loadHungarianStations()
                }
            }
            StationSection.TOP_VOTED -> {
                if (_uiState.value.topVotedStations.isEmpty()) {
                    loadTopVotedStations()
                }
            }
            StationSection.TRENDING -> {
                if (_uiState.value.trendingStations.isEmpty()) {
                    loadTrendingStations()
                }
            }
            StationSection.ALL -> {
                // Nothing to load for ALL
            }
        }
    }

    fun loadHungarianStations() {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // Unlike the top-voted and trending loaders, this one leaves isOnlineLoading alone
                // and keeps the old list when the result is empty.
                val list = repository.getHungarianStations(offset = 0, limit = 60)
                if (list.isNotEmpty()) {
                    _uiState.update { it.copy(hungarianStations = list) }
                }
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    fun loadTopVotedStations() {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // isOnlineLoading is one flag shared by these loaders, the filters and search, and
                // whichever finishes first clears it.
                _uiState.update { it.copy(isOnlineLoading = true) }
                val list = repository.getTopVotedStations(limit = 60)
                // An empty result does replace the list, so selectSection fetches again the next
                // time this section is chosen.
                _uiState.update { it.copy(isOnlineLoading = false, topVotedStations = list) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isOnlineLoading = false) }
            }
        }
    }

    fun loadTrendingStations() {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                _uiState.update { it.copy(isOnlineLoading = true) }
                val list = repository.getTopClickStations(limit = 60)
                _uiState.update { it.copy(isOnlineLoading = false, trendingStations = list) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isOnlineLoading = false) }
            }
        }
    }

    // Loads the next page of 40 global stations
    fun loadMoreGlobalStations() {
        // Calls made while a page is in flight are dropped, not queued.
        if (isFetchingGlobal) return
        isFetchingGlobal = true
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // The pages loaded at startup are not counted in globalOffset, so the first pages
                // here can repeat stations. distinctBy then drops repeats by id, keeping the entry
                // already in the list.
                val list = repository.getGlobalStations(offset = globalOffset, limit = 40)
                if (list.isNotEmpty()) {
                    globalOffset += list.size
                    _uiState.update {
                        it.copy(
                            globalStations = (it.globalStations + list).distinctBy { s -> s.id }
                        )
                    }
                }
            } catch (e: Exception) {
                // Ignore failures
            } finally {
                isFetchingGlobal = false
            }
        }
    }

    // Navigation tabs
    fun selectTab(tab: MainTab) {
        // Cancelling first keeps a filter load still in flight from filling onlineResults after
        // the reset below.
        filterJob?.cancel()
        // All three filters and the online results are dropped together, so a new tab never shows
        // results from the old one.
        _uiState.update {
            it.copy(
                selectedTab = tab,
                selectedCountry = null,
                selectedGenre = null,
                selectedLanguage = null,
                onlineResults = emptyList(),
                isOnlineLoading = false
            )
        }
    }

    // Categories for radios
    fun selectCategoryType(type: CategoryType) {
        filterJob?.cancel()
        // Same reset as selectTab: a new category type starts with no country, genre or language
        // and no results.
        _uiState.update {
            it.copy(
                selectedCategoryType = type,
                selectedCountry = null,
                selectedGenre = null,
                selectedLanguage = null,
                onlineResults = emptyList(),
                isOnlineLoading = false
            )
        }
    }

    /**
     * Shared by the country, genre and language loaders, so picking any filter cancels a load
     * started for another.
     */
    private var filterJob: Job? = null

    fun selectCountry(country: String?) {
        // State is set before the old job is cancelled, so loading shows at once. Passing null
        // clears the filter and results without starting a load.
        _uiState.update { it.copy(selectedCountry = country, onlineResults = emptyList(), isOnlineLoading = country != null) }
        filterJob?.cancel()
        if (country != null) {
            loadStationsByCountry(country)
        }
    }

    fun selectGenre(genre: String?) {
        _uiState.update { it.copy(selectedGenre = genre, onlineResults = emptyList(), isOnlineLoading = genre != null) }
        filterJob?.cancel()
        if (genre != null) {
            loadStationsByGenre(genre)
        }
    }

    fun selectLanguage(language: String?) {
        _uiState.update { it.copy(selectedLanguage = language, onlineResults = emptyList(), isOnlineLoading = language != null) }
        filterJob?.cancel()
        if (language != null) {
            loadStationsByLanguage(language)
        }
    }

    private fun loadStationsByCountry(country: String) {
        filterJob = viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // Results replace onlineResults whole, and only the first 50 are requested. The
                // genre and language loaders below follow the same pattern.
                val list = repository.getOnlineByCountry(country, offset = 0, limit = 50)
                _uiState.update { it.copy(onlineResults = list, isOnlineLoading = false) }
            } catch (e: Exception) {
                // A load cancelled by a newer pick leaves the flag to that load
                if (e !is CancellationException) _uiState.update { it.copy(isOnlineLoading = false) }
            }
        }
    }

    private fun loadStationsByGenre(genre: String) {
        filterJob = viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val list = repository.getOnlineByTag(genre, offset = 0, limit = 50)
                _uiState.update { it.copy(onlineResults = list, isOnlineLoading = false) }
            } catch (e: Exception) {
                // A load cancelled by a newer pick leaves the flag to that load
                if (e !is CancellationException) _uiState.update { it.copy(isOnlineLoading = false) }
            }
        }
    }

    private fun loadStationsByLanguage(language: String) {
        filterJob = viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val list = repository.getOnlineByLanguage(language, offset = 0, limit = 50)
                _uiState.update { it.copy(onlineResults = list, isOnlineLoading = false) }
            } catch (e: Exception) {
                // A load cancelled by a newer pick leaves the flag to that load
                if (e !is CancellationException) _uiState.update { it.copy(isOnlineLoading = false) }
            }
        }
    }

    // Search
    private var searchJob: Job? = null

    fun onSearchQueryChanged(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
        searchJob?.cancel()
        // A blank query, empty or only whitespace, clears the results at once with no wait and no
        // request.
        if (query.isBlank()) {
            _uiState.update { it.copy(onlineResults = emptyList(), isOnlineLoading = false) }
            return
        }
        searchJob = viewModelScope.launch(coroutineExceptionHandler) {
            // Each keystroke cancels the previous job, so only a query left unchanged for 350 ms
            // reaches searchOnline. isOnlineLoading is raised only after the wait.
            delay(350) // Debounce typing
            _uiState.update { it.copy(isOnlineLoading = true) }
            try {
                val results = searchOnline(repository, query, offset = 0, limit = 50)
                _uiState.update { it.copy(onlineResults = results, isOnlineLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isOnlineLoading = false) }
            }
        }
    }

    fun clearSearch() {
        // Cancels a pending or running search before clearing, so it cannot write results after
        // the reset.
        searchJob?.cancel()
        _uiState.update { it.copy(searchQuery = "", onlineResults = emptyList(), isOnlineLoading = false) }
    }

    // Playback actions
    fun playStation(station: Station, listContext: List<Station>? = null) {
        // Playback starts before the click is registered; registerClick swallows its own errors.
        playbackManager.playStation(station, listContext)
        // The click is sent in its own coroutine so playback does not wait on the network.
        viewModelScope.launch(coroutineExceptionHandler) {
            registerClick(repository.api, station.id)
        }
    }

    fun togglePlayPause() {
        playbackManager.togglePlayPause()
    }

    // Favorites actions
    fun toggleFavorite(station: Station) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                repository.toggleFavorite(station)
                // The new status is the inverse of the isFavorite flag on the passed station, so
                // the station should reflect what is currently shown. The playback update runs
                // only if the repository call did not throw.
                playbackManager.updateFavoriteStatus(station.id, !station.isFavorite)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    fun toggleReorderMode() {
        // toggleReorderMode flips the flag from the current state, while setReorderMode sets it
        // outright.
        _uiState.update { it.copy(isReorderMode = !it.isReorderMode) }
    }

    fun setReorderMode(enabled: Boolean) {
        _uiState.update { it.copy(isReorderMode = enabled) }
    }

    fun moveFavoriteUp(stationId: String) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // Order changes go only to the repository. The favorites flow shows them once it
                // emits, and a failure changes nothing on screen.
                repository.moveFavoriteUp(stationId)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    fun moveFavoriteDown(stationId: String) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                repository.moveFavoriteDown(stationId)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    fun moveFavorite(fromIndex: Int, toIndex: Int) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                repository.moveFavorite(fromIndex, toIndex)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    fun removeFavorite(id: String) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                repository.removeFavorite(id)
                // Unlike toggleFavorite, removal always marks the station as not a favorite in
                // playback.
                playbackManager.updateFavoriteStatus(id, false)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    // Custom stations
    fun addCustomStation(name: String, url: String, country: String, genre: String, language: String, iconUrl: String) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                repository.addCustomStation(name, url, country, genre, language, iconUrl)
                // The dialog closes only after a successful add, so on failure it stays open and
                // nothing is reported.
                setShowAddStationDialog(false)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    fun deleteCustomStation(id: String) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                repository.deleteCustomStation(id)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    // Dialogs
    fun setShowSettingsDialog(show: Boolean) { _uiState.update { it.copy(showSettingsDialog = show) } }
    /**
     * Each of these setters changes one visibility flag and nothing else.
     */
    fun setShowAddStationDialog(show: Boolean) { _uiState.update { it.copy(showAddStationDialog = show) } }
    fun setShowManageFavoritesDialog(show: Boolean) { _uiState.update { it.copy(showManageFavoritesDialog = show) } }
    fun setShowNowPlayingSheet(show: Boolean) { _uiState.update { it.copy(showNowPlayingSheet = show) } }

    // Settings preferences
    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // Settings writes go to preferences alone. New values reach the UI through
                // userPreferences when the store emits, and a failed write changes nothing
                // visible.
                preferences.setThemeMode(mode)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    fun setAudioQuality(quality: AudioQuality) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                preferences.setAudioQuality(quality)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    fun setBufferDuration(duration: BufferDuration) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                preferences.setBufferDuration(duration)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    fun setAutoPlay(enabled: Boolean) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                preferences.setAutoPlayOnStart(enabled)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    fun setDefaultScreen(screen: DefaultScreen) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                preferences.setDefaultScreen(screen)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    fun setAppLanguage(lang: AppLanguage) {
        // The override is set before the write so the language switches at once, even if saving it
        // fails.
        _currentLanguageOverride.value = lang
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                preferences.setAppLanguage(lang)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    // Equalizer settings
    fun setEqualizerEnabled(enabled: Boolean) {
        // Equalizer changes call the manager directly on the caller's thread, with no coroutine or
        // catch. They show up through equalizerState.
        playbackManager.equalizerManager.setEnabled(enabled)
    }

    fun setEqualizerPreset(preset: EqualizerPreset) {
        playbackManager.equalizerManager.setPreset(preset)
    }

    fun setEqualizerBandLevel(bandIndex: Short, levelMb: Short) {
        playbackManager.equalizerManager.setBandLevel(bandIndex, levelMb)
    }

    // Normalization settings
    fun setAudioNormalizationEnabled(enabled: Boolean) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // Normalization and TV screen settings are only stored. This class does not pass
                // them to playbackManager.
                preferences.setAudioNormalizationEnabled(enabled)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    fun setNormalizationProfile(profile: NormalizationProfile) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                preferences.setNormalizationProfile(profile)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    fun setTvKeepScreenOn(enabled: Boolean) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                preferences.setTvKeepScreenOn(enabled)
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }
}
