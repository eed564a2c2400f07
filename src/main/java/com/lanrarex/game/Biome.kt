package com.lanrarex.game

import androidx.compose.ui.graphics.Color

/** A biome is a set of art tokens (palette). */
data class Biome(
    val id: String,
    val name: String,
    val unlockAt: Int,
    val sky: List<Color>,
    val sun: Color,
    val sunGlow: Color,
    val duneFar: Color,
    val duneNear: Color,
    val terrain: List<Color>,   // vertical gradient stops for the floor
    val strata: Color,
    val groove: Color,
    val rim: Color,
    val particle: Particle,
    val particleColor: Color,
    val fact: String = "",
)
