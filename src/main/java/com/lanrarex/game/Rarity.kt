package com.lanrarex.game

/**
 * A crate item's rarity: its drop weight and the colour it is shown in.
 */
enum class Rarity(val label: String, val argb: Long, val weight: Int) {
    /**
     * Weights are relative; their sum is 195, so COMMON has a weight share of 100/195, about 51%.
     */
    COMMON   ("Common",    0xFF9AA7B4, 100),
    UNCOMMON ("Uncommon",  0xFF5EEAD4,  55),
    RARE     ("Rare",      0xFF60A5FA,  26),
    EPIC     ("Epic",      0xFFB57BEE,  10),
    /**
     * A weight of 4 gives about a 2% share.
     */
    LEGENDARY("Legendary", 0xFFF5B301,   4),
}
