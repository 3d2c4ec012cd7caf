/*
 * Holds the fixed color constants that the app's theme is built from, grouped into cyan accents,
 * dark indigo backgrounds, shared accents and per-theme light and dark palettes.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ─── Neon/Cyan accent palette ────────────────────────────────────────────────
val CyanPrimary = Color(0xFF00D2FF)
/**
 * Each value is packed as 0xAARRGGBB, and the leading FF makes every color in this file fully
 * opaque.
 */
val CyanPrimaryDark = Color(0xFF0099CC)
val CyanPrimaryLight = Color(0xFFE0F7FA)

// ─── Dark background palette ─────────────────────────────────────────────────
val IndigoDark = Color(0xFF0F172A)
val IndigoDarker = Color(0xFF0A0F1D)
val IndigoSurface = Color(0xFF1E293B)
val IndigoSurfaceVariant = Color(0xFF334155)

// ─── Accent colors ──────────────────────────────────────────────────────────
val AccentAmber = Color(0xFFFFB300)
val AccentCoral = Color(0xFFFF5252)
val AccentGreen = Color(0xFF00E676)

// ─── Light theme colors ─────────────────────────────────────────────────────
val LightBackground = Color(0xFFF8FAFC)  // Soft off-white
val LightSurface =
    Color(0xFFFFFFFF)  // Pure white
val LightSurfaceVariant = Color(0xFFE2E8F0)
/**
 * LightOnSurface reuses IndigoDark's value.
 */
val LightOnSurface = Color(0xFF0F172A)
val LightPrimary = Color(0xFF0284C7)
val LightSecondary = Color(0xFF475569)

// ─── Dark theme colors ──────────────────────────────────────────────────────
val DarkBackground = Color(0xFF0A0F1D)
val DarkSurface = Color(0xFF131B2E)
val DarkSurfaceVariant = Color(0xFF1E293B)
val DarkOnSurface = Color(0xFFF1F5F9)
val DarkPrimary = Color(0xFF38BDF8)
val DarkSecondary = Color(0xFF94A3B8)
