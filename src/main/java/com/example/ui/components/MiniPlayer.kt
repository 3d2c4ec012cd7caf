/*
 * Renders a compact playback bar from one PlaybackState snapshot: artwork, the station name with a
 * live indicator, a single status line, a favorite toggle and a play/pause button. All data comes
 * in through playbackState, and every user action goes out through the three callbacks; the only
 * state held here is the focus flag. The status line, its color and the play button each branch on
 * playbackState.status, with ERROR and BUFFERING taking precedence over track metadata. Artwork
 * falls back from album art to the station favicon to a two-letter monogram.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.R
import com.example.data.model.Station
import com.example.playback.PlaybackState
import com.example.playback.PlaybackStatus
import com.example.ui.theme.AccentAmber

/**
 * Mini player pill for the current station; renders nothing when no station is set.
 *
 * The whole pill is clickable (calls [onExpandClick]) and focusable; while focused it
 * gets a primary-colored border and higher elevation.
 */
@Composable
fun MiniPlayer(
    playbackState: PlaybackState,
    onPlayPauseClick: () -> Unit,
    onFavoriteToggle: () -> Unit,
    onExpandClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning here, before any UI is emitted, means a null station yields an empty composable
    // rather than an empty pill with blank fields.
    val station = playbackState.currentStation ?: return
    // Written only by onFocusChanged below and read only for elevation and border, so focus
    // changes the look of the pill but never which callback runs.
    var isFocused by remember { mutableStateOf(false) }
    
    // Modifier order matters: padding comes before clickable, so the outer margin is not part of
    // the tap target, and onFocusChanged sits before focusable so it observes that node's focus.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .testTag("mini_player")
            // Make the whole surface focusable — clicking anywhere expands the player
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .clickable(onClick = onExpandClick),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = if (isFocused) 10.dp else 6.dp,
        shadowElevation = if (isFocused) 12.dp else 8.dp,
        border = if (isFocused) BorderStroke(width = 2.5.dp, color = MaterialTheme.colorScheme.primary) else null
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Station artwork / placeholder
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(
                                MaterialTheme.colorScheme.primary,
                                MaterialTheme.colorScheme.tertiary
                            )
                        )
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // A blank albumArtUrl counts as absent. For example, albumArtUrl "" with favicon
                // "x.png" loads the favicon. When both are blank, artUrl is null and the monogram
                // branch runs.
                val artUrl = playbackState.albumArtUrl?.takeIf { it.isNotBlank() }
                    ?: station.favicon.takeIf { it.isNotBlank() }
                if (artUrl != null) {
                    // The description prefers the current track title and falls back to the
                    // station name when no title is reported.
                    AsyncImage(
                        model = artUrl,
                        contentDescription = playbackState.trackTitle ?: station.name,
                        modifier = Modifier.size(46.dp),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // The monogram uses the first two characters, so "jazz" shows "JA". A
                    // one-character name shows one letter, and an empty name shows nothing over
                    // the gradient.
                    Text(
                        text = station.name.take(2).uppercase(),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Spacer(Modifier.width(12.dp))

            // Title + subtitle (marquee-friendly)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) lets the name shrink and ellipsize so the equalizer icon beside
                    // it keeps its 16dp instead of being pushed out.
                    Text(
                        text = station.name,
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The spacer sits inside the branch so no stray 6dp gap remains when the icon
                    // is hidden.
                    if (playbackState.status == PlaybackStatus.PLAYING) {
                        Spacer(Modifier.width(6.dp))
                        Icon(
                            imageVector = Icons.Filled.GraphicEq,
                            contentDescription = stringResource(R.string.status_live_broadcast),
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
                Spacer(Modifier.height(2.dp))
                val artist = playbackState.trackArtist
                val track = playbackState.trackTitle
                
                // Error status wins over everything else, so stale artist or track text is never
                // shown while the stream has failed.
                val isError = playbackState.status == PlaybackStatus.ERROR
                // These strings are looked up on every composition, whichever branch of the when
                // below is taken.
                val bufferingStr = stringResource(R.string.buffering)
                val liveBroadcastStr = stringResource(R.string.live_stream_default)
                val errorDefaultStr = stringResource(R.string.stream_error_retry)
                // Branch order sets precedence. For example, BUFFERING with artist "A" and track
                // "T" shows the buffering text, not "A - T". ERROR with a null errorMessage shows
                // the default retry string.
                val statusText = when {
                    isError -> playbackState.errorMessage ?: errorDefaultStr
                    playbackState.status == PlaybackStatus.BUFFERING -> bufferingStr
                    // With artist "A" and track "T" this gives "A - T". If only one field has
                    // text, the next two branches show it alone.
                    !artist.isNullOrBlank() && !track.isNullOrBlank() -> "$artist - $track"
                    !artist.isNullOrBlank() -> artist
                    // When neither field has text, the else branch asks the station for a subtitle
                    // and uses the live-stream default if that comes back blank.
                    !track.isNullOrBlank() -> track
                    else -> station.getDisplaySubtitle(LocalContext.current).ifBlank { liveBroadcastStr }
                }
                // Mirrors the first two cases of statusText, so the color always matches the kind
                // of message shown: error color for failures, primary for buffering.
                val statusColor = when {
                    isError -> MaterialTheme.colorScheme.error
                    playbackState.status == PlaybackStatus.BUFFERING -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                }

                // With maxLines = 1, basicMarquee scrolls long text such as "Artist - Track"
                // horizontally instead of wrapping it inside the fixed-height pill.
                Text(
                    text = statusText,
                    modifier = Modifier.basicMarquee(),
                    color = statusColor,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                )
            }

            // Favorite toggle (amber when favorited)
            IconButton(
                onClick = onFavoriteToggle,
                modifier = Modifier
                    .size(38.dp)
                    .testTag("mini_player_fav"),
            ) {
                // isFavorite switches both the icon shape and its tint together. The content
                // description stays the same in both states.
                Icon(
                    imageVector = if (playbackState.isFavorite) Icons.Filled.Favorite
                    else Icons.Outlined.FavoriteBorder,
                    contentDescription = stringResource(R.string.favorite),
                    modifier = Modifier.size(22.dp),
                    tint = if (playbackState.isFavorite)
                        AccentAmber
                    else
                        MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Keeps the favorite and play buttons from touching. The title column's weight absorbs
            // the remaining width.
            Spacer(Modifier.width(4.dp))

            // Play/Pause on a primary-colored circle
            IconButton(
                onClick = onPlayPauseClick,
                modifier = Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary)
                    .testTag("mini_player_play_pause"),
            ) {
                // While buffering, the spinner replaces the icon, but the button stays enabled and
                // taps still call onPlayPauseClick.
                if (playbackState.status == PlaybackStatus.BUFFERING) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.5.dp,
                    )
                } else {
                    // Only PLAYING shows the pause icon. Every other non-buffering status, ERROR
                    // included, shows the play arrow with the matching "play" description.
                    Icon(
                        imageVector = if (playbackState.status == PlaybackStatus.PLAYING) Icons.Filled.Pause
                        else Icons.Filled.PlayArrow,
                        contentDescription = if (playbackState.status == PlaybackStatus.PLAYING) stringResource(R.string.action_pause) else stringResource(R.string.action_play),
                        modifier = Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.onPrimary,
                    )
                }
            }
        }
    }
}
