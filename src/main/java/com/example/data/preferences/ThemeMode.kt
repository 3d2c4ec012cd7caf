/*
 * Theme choice of following the system, dark or light; UserPreferences defaults to SYSTEM.
 */
package com.example.data.preferences

enum class ThemeMode {
    SYSTEM,
    DARK,
    LIGHT
}
