/*
 * Reports whether the app runs on a television. A television UI mode returns true at once,
 * otherwise the leanback or television system features decide, and any exception gives false.
 */
package com.example.util

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

object TvUtils {

    fun isRunningOnTv(context: Context): Boolean {
        return try {
            // If the service is not a UiModeManager, as? yields null, the comparison fails, and
            // the feature checks decide.
            val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            if (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
                return true
            }
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
                    context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
        } catch (e: Exception) {
            false
        }
    }
}
