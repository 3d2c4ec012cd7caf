/*
 * Binds a station to play and dismiss callbacks so one call runs both, playing first and
 * dismissing after.
 */
package com.example.ui.components

import com.example.data.model.Station

class PlayStationAndDismissAction(
    private val onPlayStation: (Station) -> Unit,
    private val station: Station,
    private val onDismiss: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        onPlayStation(station)
        onDismiss()
    }
}
