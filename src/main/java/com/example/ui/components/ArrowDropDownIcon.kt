/*
 * Draws a 24 dp drop-down arrow whose tint shows whether the favorite at index can still move
 * further down the list.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.model.Station

/**
 * With three favorites, index 0 or 1 is tinted primary and index 2 is dimmed; an empty list dims
 * any non-negative index, because size - 1 is -1.
 */
class ArrowDropDownIcon(
    private val index: Int,
    private val favorites: List<Station>
) {

    @Composable
    operator fun invoke() {

        Icon(
            imageVector = Icons.Filled.ArrowDropDown,
            contentDescription = stringResource(R.string.move_down),
            modifier = Modifier.size(24.dp),
            // Dimmed when the station is already the last one
            tint = if (index < favorites.size - 1) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)
        )
    }
}
