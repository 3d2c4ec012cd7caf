/*
 * Choice between the ALL and FAVORITES screens, stored in UserPreferences as defaultScreen.
 */
package com.example.data.preferences

enum class DefaultScreen {
    ALL,
    FAVORITES
}
