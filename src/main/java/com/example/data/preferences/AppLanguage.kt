/*
 * Selectable app languages, each pairing a language code with its display-name string resource.
 */
package com.example.data.preferences

import com.example.R

enum class AppLanguage(val code: String, val displayNameRes: Int) {
    SYSTEM("", R.string.lang_system_default),
    HUNGARIAN("hu", R.string.lang_hungarian),
    SLOVAK("sk", R.string.lang_slovak),
    ENGLISH("en", R.string.lang_english);
}
