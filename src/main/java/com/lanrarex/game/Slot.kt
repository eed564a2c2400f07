package com.lanrarex.game

/** The editable cosmetic slots, each with its display label. */
enum class Slot(val label: String) { SUIT("Skin"), BOARD("Board"), HAT("Hat"), GOGGLES("Face"), BOOTS("Boots"), TRAIL("Trail") }
