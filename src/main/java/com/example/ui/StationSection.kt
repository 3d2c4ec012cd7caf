/*
 * Lists the four station sections; RadioUiState starts at ALL.
 */
package com.example.ui

enum class StationSection {
    ALL, HUNGARIAN, TOP_VOTED, TRENDING
}
