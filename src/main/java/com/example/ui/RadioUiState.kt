/*
 * Holds, in one immutable value, what the radio screen shows: the chosen tab, category type,
 * section and filters, the search text, station lists for each source, and loading and dialog
 * flags.
 */
package com.example.ui

import com.example.data.model.Station

/**
 * Every property has a default, so RadioUiState() gives a starting state, and a changed state
 * comes from copy() with only the altered fields.
 */
data class RadioUiState(
    val selectedTab: MainTab = MainTab.ALL,
    val selectedCategoryType: CategoryType = CategoryType.COUNTRIES,
    val selectedSection: StationSection = StationSection.ALL,
    val searchQuery: String = "",
    val isSearching: Boolean = false,
    val selectedCountry: String? = null,
    val selectedGenre: String? = null,
    val selectedLanguage: String? = null,
    val globalStations: List<Station> = emptyList(),
    val hungarianStations: List<Station> = emptyList(),
    val topVotedStations: List<Station> = emptyList(),
    val trendingStations: List<Station> = emptyList(),
    val onlineResults: List<Station> = emptyList(),
    val isOnlineLoading: Boolean = false,
    val isReorderMode: Boolean = false,
    val showSettingsDialog: Boolean = false,
    val showAddStationDialog: Boolean = false,
    val showManageFavoritesDialog: Boolean = false,
    val showNowPlayingSheet: Boolean = false,
    val shuffleEpoch: Int = 0
)
