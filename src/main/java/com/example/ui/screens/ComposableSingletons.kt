/*
 * Supplies ready-made composable lambdas for the home screen's slots: a logo image, several tinted
 * icons, a search placeholder, filter and tab labels, and a load-more label. Each lambda is held
 * in a val inside a nested object, so callers can pass the same instance on every recomposition
 * instead of building a new lambda each time. Icon tints come from MaterialTheme.colorScheme and
 * text comes from stringResource, and both are looked up when a lambda runs. As a result, theme
 * and locale changes take effect without any shared state. Every lambda is composable, so it can
 * only be called from inside a composition.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.R

/**
 * Holder for the composable lambdas used by the home screen.
 */
object ComposableSingletons {
    /**
     * Kotlin builds each val here once, when this object is first used, and every later read
     * returns that same lambda.
     */
    object HomeScreenKt {
        /**
         * Height is fixed at 36dp, and ContentScale.Fit keeps the drawable's aspect ratio, so the
         * width follows from its proportions. The test tag lets UI tests find the logo, and the
         * description is a literal rather than a string resource.
         */
        internal val appLogo: @Composable () -> Unit = {
            Image(
                painter = painterResource(id = R.drawable.ic_zonq_full_logo),
                contentDescription = "zonq",
                modifier = Modifier
                    .height(36.dp)
                    .testTag("app_logo_top_left"),
                contentScale = ContentScale.Fit
            )
        }

        /**
         * Its body matches tvRailSettingsIcon, but the two are separate values, so editing one
         * does not change the other.
         */
        internal val settingsIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = stringResource(id = R.string.settings_title),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }

        /**
         * The ColumnScope receiver limits it to slots typed as column content. The padding plus
         * the 44dp symbol makes the inner column 16 + 44 + 12 = 72dp tall.
         */
        internal val tvRailLogo: @Composable ColumnScope.() -> Unit = {
            Column(
                modifier = Modifier.padding(top = 16.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_zonq_symbol),
                    contentDescription = "zonq",
                    modifier = Modifier
                        .size(44.dp)
                        .testTag("tv_app_logo"),
                    contentScale = ContentScale.Fit
                )
            }
        }

        /**
         * The onSurfaceVariant tint gives this icon a different colour from the settings icon,
         * which uses onSurface.
         */
        internal val shuffleIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Shuffle,
                contentDescription = stringResource(id = R.string.action_shuffle),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        internal val tvRailSettingsIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = stringResource(id = R.string.settings_title),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }

        /**
         * Only the font size is set here; colour and other styling come from whatever text style
         * the caller provides.
         */
        internal val searchPlaceholder: @Composable () -> Unit = {
            Text(
                text = stringResource(id = R.string.search_hint),
                fontSize = 14.sp
            )
        }

        internal val searchIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = stringResource(id = R.string.action_search),
                tint = MaterialTheme.colorScheme.primary
            )
        }

        internal val clearSearchIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Clear,
                contentDescription = stringResource(id = R.string.action_clear_search),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        /**
         * A null contentDescription makes accessibility services skip the icon, so any meaning
         * must come from nearby text.
         */
        internal val allSectionIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Radio,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }

        /**
         * The 13sp SemiBold style is repeated in each section and tab label, so a style change has
         * to be made in every one of them.
         */
        internal val allSectionLabel: @Composable () -> Unit = {
            Text(
                text = stringResource(id = R.string.filter_all),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        /**
         * A fixed prefix and a space are joined in front of the localized text, so the prefix
         * stays the same in every locale.
         */
        internal val hungarianSectionLabel: @Composable () -> Unit = {
            Text(
                text = "\uD83C\uDDED\uD83C\uDDFA " + stringResource(id = R.string.filter_hungarian),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        /**
         * This uses the same prefix-plus-resource pattern as the label above, with a star as the
         * prefix.
         */
        internal val topVotedSectionLabel: @Composable () -> Unit = {
            Text(
                text = "⭐ " + stringResource(id = R.string.filter_top_voted),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        internal val trendingSectionLabel: @Composable () -> Unit = {
            Text(
                text = "\uD83D\uDD25 " + stringResource(id = R.string.filter_trending),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        /**
         * This icon is decorative and drawn at 16dp, matching the section icon above.
         */
        internal val countriesIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Public,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }

        internal val countriesLabel: @Composable () -> Unit = {
            Text(
                text = stringResource(id = R.string.tab_countries),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        internal val genresIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.MusicNote,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }

        internal val genresLabel: @Composable () -> Unit = {
            Text(
                text = stringResource(id = R.string.tab_genres),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        internal val languagesIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Language,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }

        internal val languagesLabel: @Composable () -> Unit = {
            Text(
                text = stringResource(id = R.string.tab_languages),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        /**
         * The RowScope receiver fits row-typed slots such as a Material Button's content. The Text
         * sets no style of its own, so it inherits the slot's text style.
         */
        internal val loadMoreLabel: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(id = R.string.btn_load_more_stations))
        }
    }
}
