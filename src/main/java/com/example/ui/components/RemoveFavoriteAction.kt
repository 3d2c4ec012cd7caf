/*
 * Binds a station to a removal callback, passing only the station's id when invoked.
 */
package com.example.ui.components

import com.example.data.model.Station

class RemoveFavoriteAction(
    private val onRemoveFavorite: (String) -> Unit,
    private val station: Station
) : Function0<Unit> {

    override fun invoke() {
        onRemoveFavorite(station.id)
    }
}
