/*
 * Maps raw genre, language and country labels, spelled in Slovak, Hungarian or English, to string
 * resources so they can be shown in the app's current language. Each get…ResId function trims its
 * input, then matches it exactly and case-sensitively against fixed spellings, and returns null
 * when none matches. Each getTranslated… wrapper resolves a found id through the Context, or
 * otherwise returns the raw text as given.
 */
package com.example.util

import android.content.Context
import com.example.R

object CategoryTranslations {

    /**
     * Several spellings share one resource, e.g. " Hip Hop " trims to "Hip Hop" and gives
     * genre_hiphop, while "pop" returns null because case must match.
     */
    fun getGenreResId(genre: String): Int? {
        return when (genre.trim()) {
            "Pop" -> R.string.genre_pop
            "Rock" -> R.string.genre_rock
            "Jazz" -> R.string.genre_jazz
            "Hip-Hop", "Hip Hop" -> R.string.genre_hiphop
            "News", "Správy", "Hírek" -> R.string.genre_news
            "Klasická hudba", "Klasszikus", "Classical" -> R.string.genre_classical
            "Dance", "Electro", "Dance / Electro" -> R.string.genre_dance_electro
            "Chill", "Chillout" -> R.string.genre_chillout
            "Retro" -> R.string.genre_retro
            "Country" -> R.string.genre_country
            else -> null
        }
    }

    /**
     * Each language is matched in its Slovak, Hungarian or English form, e.g. "Magyar" gives
     * lang_hungarian.
     */
    fun getLanguageResId(language: String): Int? {
        return when (language.trim()) {
            "Angličtina", "Angol", "English" -> R.string.lang_english
            "Nemčina", "Német", "German" -> R.string.lang_german
            "Francúzština", "Francia", "French" -> R.string.lang_french
            "Slovenčina", "Szlovák", "Slovak" -> R.string.lang_slovak
            "Španielčina", "Spanyol", "Spanish" -> R.string.lang_spanish
            "Taliančina", "Olasz", "Italian" -> R.string.lang_italian
            "Maďarčina", "Magyar", "Hungarian" -> R.string.lang_hungarian
            "Čeština", "Cseh", "Czech" -> R.string.lang_czech
            else -> null
        }
    }

    /**
     * Abbreviations such as "UK" and "USA" are listed alongside full names, and all of them map to
     * the same resource as the full names.
     */
    fun getCountryResId(country: String): Int? {
        return when (country.trim()) {
            "Spojené kráľovstvo", "United Kingdom", "UK", "Egyesült Királyság" -> R.string.country_uk
            "Spojené štáty", "USA", "United States", "Egyesült Államok" -> R.string.country_usa
            "Nemecko", "Németország", "Germany" -> R.string.country_germany
            "Rakúsko", "Ausztria", "Austria" -> R.string.country_austria
            "Francúzsko", "Franciaország", "France" -> R.string.country_france
            "Slovensko", "Szlovákia", "Slovakia" -> R.string.country_slovakia
            "Česko", "Czech Republic", "Czechia", "Csehország" -> R.string.country_czechia
            "Magyarország", "Hungary" -> R.string.country_hungary
            "Taliansko", "Olaszország", "Italy" -> R.string.country_italy
            "Španielsko", "Spanyolország", "Spain" -> R.string.country_spain
            "Švajčiarsko", "Svájc", "Switzerland" -> R.string.country_switzerland
            else -> null
        }
    }

    /**
     * Unknown input is returned untrimmed, so " Metal " keeps its spaces.
     */
    fun getTranslatedGenre(context: Context, rawGenre: String): String {
        val resId = getGenreResId(rawGenre)
        return if (resId != null) {
            context.getString(resId)
        } else {
            rawGenre
        }
    }

    /**
     * Uses the same fallback as getTranslatedGenre, with the language table.
     */
    fun getTranslatedLanguage(context: Context, rawLanguage: String): String {
        val resId = getLanguageResId(rawLanguage)
        return if (resId != null) {
            context.getString(resId)
        } else {
            rawLanguage
        }
    }

    /**
     * Uses the same fallback, with the country table.
     */
    fun getTranslatedCountry(context: Context, rawCountry: String): String {
        val resId = getCountryResId(rawCountry)
        return if (resId != null) {
            context.getString(resId)
        } else {
            rawCountry
        }
    }
}
