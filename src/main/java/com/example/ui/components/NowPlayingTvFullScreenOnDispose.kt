/*
 * A DisposableEffectResult whose dispose does nothing when the effect leaves composition.
 */
package com.example.ui.components

import androidx.compose.runtime.DisposableEffectResult

class NowPlayingTvFullScreenOnDispose : DisposableEffectResult {

    override fun dispose() {
    }
}
