/*
 * Defines the cosmetic catalog as one ordered list per slot, plus the rules that price, rank and
 * randomly draw from it. cosmeticsFor routes a Slot to its list, and defaultId, priceOf and
 * rarityOf all build on that. The first entry of each list is that slot's default, which is free.
 * Every other item's price and rarity come from its slot and unlockAt value instead of being
 * stored. weightedPick uses those rarities as weights, and previewAppearance turns a Character's
 * fields into an Appearance.
 */
package com.lanrarex.game

import androidx.compose.ui.graphics.Color

/**
 * Order matters in each list: defaultId takes the first entry as the slot default, so moving an
 * entry changes which item is free, and allCosmetics keeps this order.
 */
val SUITS = listOf(
    Cosmetic("suit_def", Slot.SUIT, "Rider", 0, null),
    Cosmetic("suit_ember", Slot.SUIT, "Ember", 0, Color(0xFFE0553B)),
    Cosmetic("suit_teal", Slot.SUIT, "Teal", 0, Color(0xFF2DD4BF)),
    Cosmetic("suit_violet", Slot.SUIT, "Violet", 0, Color(0xFF8B5CF6)),
    Cosmetic("suit_crimson", Slot.SUIT, "Crimson", 0, Color(0xFFDC2626)),
    Cosmetic("suit_gold", Slot.SUIT, "Gold", 0, Color(0xFFF59E0B)),
    Cosmetic("suit_sky", Slot.SUIT, "Sky", 0, Color(0xFF3B82F6)),
    Cosmetic("suit_rose", Slot.SUIT, "Rose", 0, Color(0xFFF472B6)),
    Cosmetic("suit_mint", Slot.SUIT, "Mint", 600, Color(0xFF34D399)),
    Cosmetic("suit_slate", Slot.SUIT, "Slate", 600, Color(0xFF64748B)),
    Cosmetic("suit_aurora", Slot.SUIT, "Aurora", 2500, Color(0xFF818CF8)),
)

val BOARDS = listOf(
    Cosmetic("board_def", Slot.BOARD, "Rider", 0, null),
    Cosmetic("board_neon", Slot.BOARD, "Neon", 0, Color(0xFF10242A), Color(0xFF5EEAD4)),
    Cosmetic("board_sunset", Slot.BOARD, "Sunset", 0, Color(0xFF3A1A28), Color(0xFFF59E0B)),
    Cosmetic("board_ice", Slot.BOARD, "Ice", 0, Color(0xFFCFE4F2), Color(0xFF60A5FA)),
    Cosmetic("board_lava", Slot.BOARD, "Lava", 0, Color(0xFF1A0D0D), Color(0xFFFF5A2A)),
    Cosmetic("board_forest", Slot.BOARD, "Forest", 0, Color(0xFF16241A), Color(0xFF7ED957)),
    Cosmetic("board_mono", Slot.BOARD, "Mono", 800, Color(0xFF15151A), Color(0xFFEAEAEA)),
    Cosmetic("board_royal", Slot.BOARD, "Royal", 2000, Color(0xFF14183A), Color(0xFF818CF8)),
    // Boards with a named style:
    Cosmetic("board_skate", Slot.BOARD, "Skateboard", 0, Color(0xFF1B2A33), Color(0xFF5EEAD4), "skateboard"),
    Cosmetic("board_long", Slot.BOARD, "Longboard", 0, Color(0xFF14B8A6), Color(0xFF0B3A38), "longboard"),
    Cosmetic("board_snow", Slot.BOARD, "Snowboard", 400, Color(0xFF8B5CF6), Color(0xFFA78BFA), "snowboard"),
    Cosmetic("board_surf", Slot.BOARD, "Surfboard", 400, Color(0xFFF59E0B), Color(0xFFEF4444), "surfboard"),
    Cosmetic("board_skis", Slot.BOARD, "Skis", 800, Color(0xFFDC2626), Color(0xFFFCA5A5), "skis"),
    Cosmetic("board_sled", Slot.BOARD, "Sled", 800, Color(0xFFC0894A), Color(0xFF7C4A06), "sled"),
    Cosmetic("board_hover", Slot.BOARD, "Hoverboard", 1500, Color(0xFF15151A), Color(0xFF5EEAD4), "hoverboard"),
    Cosmetic("board_jetski", Slot.BOARD, "Jet Ski", 2500, Color(0xFF3B82F6), Color(0xFFFBBF24), "jetski"),
    Cosmetic("board_scooter", Slot.BOARD, "Sea Scooter", 3500, Color(0xFF22D3EE), Color(0xFF0E7490), "seascooter"),
    Cosmetic("board_carpet", Slot.BOARD, "Flying Carpet", 5000, Color(0xFFDB2777), Color(0xFFFBBF24), "carpet"),
)

val HATS = listOf(
    Cosmetic("hat_helmet", Slot.HAT, "Helmet", 0, null, null, "helmet"),
    Cosmetic("hat_none", Slot.HAT, "Bare", 0, null, null, "none"),
    Cosmetic("hat_beanie", Slot.HAT, "Beanie", 0, Color(0xFFEF4444), null, "beanie"),
    Cosmetic("hat_cap", Slot.HAT, "Cap", 0, Color(0xFF3B82F6), null, "cap"),
    Cosmetic("hat_cans", Slot.HAT, "Headphones", 0, Color(0xFF22D3EE), null, "cans"),
    Cosmetic("hat_dad", Slot.HAT, "Dad Cap", 0, Color(0xFF3B82F6), null, "dadcap"),
    Cosmetic("hat_flat", Slot.HAT, "Flat Cap", 0, Color(0xFF6B7280), null, "flatcap"),
    Cosmetic("hat_cadet", Slot.HAT, "Cadet", 400, Color(0xFF334155), null, "cadet"),
    Cosmetic("hat_back", Slot.HAT, "Backwards", 0, Color(0xFFE0553B), null, "backcap"),
    Cosmetic("hat_top", Slot.HAT, "Top Hat", 1200, Color(0xFF15151A), null, "tophat"),
    Cosmetic("hat_horns", Slot.HAT, "Horns", 1800, Color(0xFF991B1B), null, "horns"),
    Cosmetic("hat_crown", Slot.HAT, "Crown", 2800, Color(0xFFF59E0B), null, "crown"),
    Cosmetic("hat_halo", Slot.HAT, "Halo", 5000, Color(0xFFFFE9A8), null, "halo"),
)

val GOGGLES = listOf(
    Cosmetic("gog_def", Slot.GOGGLES, "Goggles", 0, null, null, "goggles"),
    Cosmetic("gog_shades", Slot.GOGGLES, "Shades", 0, Color(0xFF15151A), null, "shades"),
    Cosmetic("gog_visor", Slot.GOGGLES, "Visor", 0, null, null, "visor"),
    Cosmetic("gog_star", Slot.GOGGLES, "Star Eyes", 3000, Color(0xFFFDE047), null, "star"),
)

val BOOTS = listOf(
    Cosmetic("boot_def", Slot.BOOTS, "Default", 0, null),
    Cosmetic("boot_black", Slot.BOOTS, "Black", 0, Color(0xFF15151A)),
    Cosmetic("boot_white", Slot.BOOTS, "White", 0, Color(0xFFEAEAEA)),
    Cosmetic("boot_red", Slot.BOOTS, "Red", 0, Color(0xFFDC2626)),
    Cosmetic("boot_gold", Slot.BOOTS, "Gold", 1500, Color(0xFFF59E0B)),
)

val TRAILS = listOf(
    Cosmetic("trail_def", Slot.TRAIL, "Sand", 0, null),
    Cosmetic("trail_spark", Slot.TRAIL, "Spark", 0, Color(0xFFFFF3C4)),
    Cosmetic("trail_fire", Slot.TRAIL, "Fire", 0, Color(0xFFFF6A2A)),
    Cosmetic("trail_frost", Slot.TRAIL, "Frost", 0, Color(0xFFBFE3F2)),
    Cosmetic("trail_gum", Slot.TRAIL, "Bubblegum", 0, Color(0xFFF472B6)),
    Cosmetic("trail_rainbow", Slot.TRAIL, "Rainbow", 4000, Color(0xFFFFFFFF), null, "rainbow"),
)

// Cost of opening a crate
const val CRATE_COST = 150

/**
 * The when is exhaustive over Slot, so adding a Slot value will not compile until it gets a list
 * here.
 */
fun cosmeticsFor(slot: Slot) = when (slot) {
    Slot.SUIT -> SUITS; Slot.BOARD -> BOARDS; Slot.HAT -> HATS
    Slot.GOGGLES -> GOGGLES; Slot.BOOTS -> BOOTS; Slot.TRAIL -> TRAILS
}
/**
 * first() throws on an empty list, so every slot's list needs at least one entry.
 */
fun defaultId(slot: Slot) = cosmeticsFor(slot).first().id
fun priceOf(c: Cosmetic): Int {
    if (c.id == defaultId(c.slot)) return 0
    // The default is free whatever its unlockAt; otherwise a hat with unlockAt 1200 costs 160 +
    // 1200 / 8 = 310, and integer division means unlockAt 1207 costs the same.
    val base = when (c.slot) { Slot.SUIT -> 120; Slot.BOARD, Slot.GOGGLES -> 150; Slot.HAT -> 160; Slot.BOOTS -> 110; Slot.TRAIL -> 170 }
    return base + c.unlockAt / 8
}
/**
 * Thresholds are tested from highest down and the first match wins, so unlockAt 2800 is EPIC, not
 * RARE.
 */
fun rarityOf(c: Cosmetic): Rarity {
    if (c.unlockAt >= 4500) return Rarity.LEGENDARY
    if (c.unlockAt >= 2500) return Rarity.EPIC
    if (c.unlockAt >= 1000) return Rarity.RARE
    // Any non-default item with non-negative unlockAt has a price of at least 110, so only a slot
    // default with unlockAt under 400 reaches COMMON.
    if (c.unlockAt >= 400 || priceOf(c) > 0) return Rarity.UNCOMMON
    return Rarity.COMMON
}
/**
 * The result follows Slot's declaration order, then each list's own order.
 */
fun allCosmetics(): List<Cosmetic> = Slot.values().flatMap { cosmeticsFor(it) }
/**
 * The method subtracts each item's weight in pool order until r goes negative, so heavier items
 * cover more roll values. With weights 5 and 1 (total 6), roll 13 leaves r = 1 and picks the first
 * item, while roll 5 picks the second.
 */
fun weightedPick(pool: List<Cosmetic>, roll: Int): Cosmetic {
    check(pool.isNotEmpty()) { "empty pool" }
    val total = pool.sumOf { rarityOf(it).weight }
    // The double modulo maps any roll, negatives included, into 0 until total; roll -1 with total
    // 6 becomes 5.
    var r = ((roll % total) + total) % total
    for (c in pool) { r -= rarityOf(c).weight; if (r < 0) return c }
    return pool.last()
}
/**
 * Arguments are positional, so their order must match Appearance's constructor. accent fills two
 * positions and also stands in when sigHatColor is null, and the literal values are the same for
 * every character.
 */
fun Character.previewAppearance() = Appearance(
    suit, board, boardStripe, "flat",
    helmet, accent, accent, sigGoggles,
    Color(0xFF2A2A33), sigHat,
    sigHatColor ?: accent, null, false,
    skin, figScale, headScale,
    hair, hairColor, skirt, posture,
)
