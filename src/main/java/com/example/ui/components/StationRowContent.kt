/*
 * Draws one row of the favorites list as a Compose Row: two stacked reorder arrows, a play button,
 * a clickable name and subtitle column, and a delete button. Each click handler is a small private
 * function object that binds this row's station to a callback from the parent. Play passes the
 * Station itself, while move and delete pass only station.id, so this row never changes the list
 * itself. The caller's index and favorites list are used only to number the title and to decide
 * which arrows are enabled.
 */
package com.example.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.Station

/** One row of the favorites list: move buttons, play button, station name and delete button */
@Composable
fun StationRowContent(
    station: Station,
    index: Int,
    favorites: List<Station>,
    onPlayStation: (Station) -> Unit,
    onRemoveFavorite: (String) -> Unit,
    onMoveUp: (String) -> Unit,
    onMoveDown: (String) -> Unit,
    onDismiss: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Move-up is enabled only when index > 0, so the first row (index 0) cannot move up.
            // The tint checks the same condition and drops to 30% alpha, so the dimmed arrow
            // always matches the disabled button.
            IconButton(
                onClick = MoveUpAction(onMoveUp, station),
                modifier = Modifier.size(28.dp).testTag("move_up_${station.id}"),
                enabled = index > 0,
                content = {
                    Icon(
                        imageVector = Icons.Filled.KeyboardArrowUp,
                        contentDescription = null,
                        tint = if (index > 0) {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)
                        }
                    )
                }
            )
            // Move-down is enabled only while index < favorites.size - 1. With 3 favorites, index
            // 2 is the last row and gets a disabled, dimmed arrow. With a single favorite, both
            // arrows are disabled.
            IconButton(
                onClick = MoveDownAction(onMoveDown, station),
                modifier = Modifier.size(28.dp).testTag("move_down_${station.id}"),
                enabled = index < favorites.size - 1,
                content = {
                    Icon(
                        imageVector = Icons.Filled.KeyboardArrowDown,
                        contentDescription = null,
                        tint = if (index < favorites.size - 1) {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)
                        }
                    )
                }
            )
        }

        Spacer(modifier = Modifier.width(4.dp))

        // This button and the text column below each get their own PlayAction with the same
        // station and callbacks, so tapping either the icon or the name has the same effect.
        IconButton(
            onClick = PlayAction(onPlayStation, station, onDismiss),
            modifier = Modifier.size(36.dp),
            content = {
                Icon(
                    imageVector = Icons.Filled.PlayArrow,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        )

        Spacer(modifier = Modifier.width(6.dp))

        // weight(1f) gives this column all the width left over by the fixed-size buttons and
        // spacers, which pushes the delete button to the right edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = PlayAction(onPlayStation, station, onDismiss)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // index is zero-based, so the label adds one: index 0 with name "Jazz" shows "1.
            // Jazz". Long names are cut to one line with an ellipsis.
            Text(
                text = "${index + 1}. ${station.name}",
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The subtitle text comes from the station's getDisplaySubtitle, which is given the
            // current Android context.
            Text(
                text = station.getDisplaySubtitle(LocalContext.current),
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Only the station id is sent upward. Removing the station and renumbering the rows after
        // it are left to the caller.
        IconButton(
            onClick = DeleteAction(onRemoveFavorite, station),
            modifier = Modifier.size(36.dp).testTag("delete_fav_${station.id}"),
            content = {
                Icon(
                    imageVector = Icons.Filled.Delete,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.error
                )
            }
        )
    }
}

/** Plays the station and closes the dialog */
private class PlayAction(
    private val onPlayStation: (Station) -> Unit,
    private val station: Station,
    private val onDismiss: () -> Unit
) : () -> Unit {
    /**
     * The station is handed to onPlayStation before onDismiss runs, so the play request always
     * goes out before the close callback.
     */
    override fun invoke() {
        onPlayStation(station)
        onDismiss()
    }
}

/** Move-up callback bound to the station */
private class MoveUpAction(
    private val onMoveUp: (String) -> Unit,
    private val station: Station
) : () -> Unit {
    override fun invoke() {
        // The id is read from the station captured at construction, and a new instance is built on
        // each recomposition of the row.
        onMoveUp(station.id)
    }
}

/** Move-down callback bound to the station */
private class MoveDownAction(
    private val onMoveDown: (String) -> Unit,
    private val station: Station
) : () -> Unit {
    override fun invoke() {
        // Reports this row's station.id, the same way MoveUpAction does but for the opposite
        // direction.
        onMoveDown(station.id)
    }
}

/** Remove-favorite callback bound to the station */
private class DeleteAction(
    private val onRemoveFavorite: (String) -> Unit,
    private val station: Station
) : () -> Unit {
    override fun invoke() {
        // Only the id is passed, so the parent must find the favorite by id to remove it.
        onRemoveFavorite(station.id)
    }
}
