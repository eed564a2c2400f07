/*
 * Cosmetic item for a Slot, with unlock value, optional colors and style.
 */
package com.lanrarex.game

import androidx.compose.ui.graphics.Color

/**
 * Defaults: unlockAt 0, null color and stripe, style "flat".
 */
data class Cosmetic(
    val id: String, val slot: Slot, val name: String, val unlockAt: Int = 0,
    val color: Color? = null, val stripe: Color? = null, val style: String = "flat",
)
