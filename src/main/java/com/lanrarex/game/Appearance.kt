/*
 * Describes one character's look as an immutable value: Compose colors, style names kept as
 * strings, and float scales and posture, with a nullable trail color beside a rainbow flag.
 */
package com.lanrarex.game

import androidx.compose.ui.graphics.Color

/**
 * As a data class, copy() can change single fields while keeping all others.
 */
data class Appearance(
    // Suit
    val suit: Color,
    // Board
    val board: Color,
    val boardStripe: Color,
    val boardShape: String,
    // Helmet
    val helmet: Color,
    val accent: Color,
    val goggles: Color,
    val gogglesStyle: String,
    // Boots
    val boots: Color,
    // Hat
    val hatStyle: String,
    val hatColor: Color,
    // Trail
    val trailColor: Color?,
    val rainbowTrail: Boolean,
    // Body proportions
    val skin: Color,
    val figScale: Float,
    val headScale: Float,
    // Hair
    val hair: String,
    val hairColor: Color,
    val skirt: Boolean,
    val posture: Float,
)
