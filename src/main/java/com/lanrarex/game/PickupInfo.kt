package com.lanrarex.game

import androidx.compose.ui.graphics.Color

/**
 * Display text for one pickup kind, shown with its rarity label and colour.
 */
private class PickupInfo(
    val kind: String, val name: String, val effect: String,
    val where: String, val rarity: String, val color: Color,
)
