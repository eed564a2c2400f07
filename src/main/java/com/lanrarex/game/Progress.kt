package com.lanrarex.game

import android.content.Context
import androidx.compose.ui.graphics.Color
import java.util.TimeZone

/**
 * Dead-simple persistence of the player's PERSONAL progress:
 *   • best distance (drives all unlock thresholds),
 *   • career STATS,
 *   • owned + equipped COSMETICS,
 *   • per-biome best distance,
 *   • ghost runs and erosion data per biome + seed.
 */
class Progress(ctx: Context) {

    private val prefs = ctx.getSharedPreferences("erosion_rider", Context.MODE_PRIVATE)

    // --- personal best (drives unlocks) ---
    var bestDistance: Int
        get() = prefs.getInt("best", 0)
        set(v) = prefs.edit().putInt("best", v).apply()

    // --- career statistics ---
    var totalDistance: Long
        get() = prefs.getLong("total_dist", 0L); set(v) = prefs.edit().putLong("total_dist", v).apply()
    var totalFlips: Int
        get() = prefs.getInt("total_flips", 0); set(v) = prefs.edit().putInt("total_flips", v).apply()
    var totalCarved: Long
        get() = prefs.getLong("total_carved", 0L); set(v) = prefs.edit().putLong("total_carved", v).apply()
    var totalRuns: Int
        get() = prefs.getInt("total_runs", 0); set(v) = prefs.edit().putInt("total_runs", v).apply()
    fun biomeBest(id: String): Int = prefs.getInt("bbest_$id", 0)
    fun setBiomeBest(id: String, v: Int) {
        if (v > biomeBest(id)) prefs.edit().putInt("bbest_$id", v).apply()
    }
    /** Commit one finished run into every stat + personal-best record in a single place. */
    fun commitRun(distance: Int, flips: Int, carved: Int, biomeId: String): Boolean {
        // Negative distances and carved amounts add nothing to the career totals, though flips are
        // added as given.
        totalDistance += distance.coerceAtLeast(0)
        totalFlips += flips
        totalCarved += carved.coerceAtLeast(0)
        totalRuns += 1
        // Only raises the biome record; a shorter run leaves it as it is.
        setBiomeBest(biomeId, distance)
        // Compared before bestDistance is written, so the return value means this run beat the
        // previous best. A tie is not a record.
        val newRecord = distance > bestDistance
        if (newRecord) bestDistance = distance
        return newRecord
    }

    // --- equipped character / biome ---
    var selectedCharacter: String
        get() = prefs.getString("char", "zephyr") ?: "zephyr"; set(v) = prefs.edit().putString("char", v).apply()
    var selectedBiome: String
        get() = prefs.getString("biome", "cz_innercore") ?: "cz_innercore"; set(v) = prefs.edit().putString("biome", v).apply()

    // --- lives / settings toggles ---
    var lives: Int
        get() = prefs.getInt("lives", 3); set(v) = prefs.edit().putInt("lives", v).apply()
    var curviness: Float
        get() = prefs.getFloat("curviness", 1.0f); set(v) = prefs.edit().putFloat("curviness", v).apply()
    var rockChance: Float
        get() = prefs.getFloat("rocks", 0.25f); set(v) = prefs.edit().putFloat("rocks", v).apply()
    var particlesOn: Boolean
        get() = prefs.getBoolean("particles", true); set(v) = prefs.edit().putBoolean("particles", v).apply()
    var ghostOn: Boolean
        get() = prefs.getBoolean("ghost", true); set(v) = prefs.edit().putBoolean("ghost", v).apply()
    var soundOn: Boolean
        get() = prefs.getBoolean("sound", true); set(v) = prefs.edit().putBoolean("sound", v).apply()
    var seenStory: Boolean
        get() = prefs.getBoolean("seen_story", false); set(v) = prefs.edit().putBoolean("seen_story", v).apply()

    // --- in-game currency (never stored below zero) ---
    var coins: Int
        get() = prefs.getInt("coins", 0); set(v) = prefs.edit().putInt("coins", v.coerceAtLeast(0)).apply()
    /** Lifetime coins ever earned. */
    var totalCoinsEarned: Long
        get() = prefs.getLong("total_coins_earned", 0L); set(v) = prefs.edit().putLong("total_coins_earned", v).apply()
    /**
     * Only positive amounts raise the lifetime total, so spending or refunds never lower it.
     * Because coins floors at zero, a large negative n leaves coins at 0.
     */
    fun addCoins(n: Int) { if (n != 0) { coins += n; if (n > 0) totalCoinsEarned += n } }

    // --- lifetime counters ---
    var bestCombo: Int
        get() = prefs.getInt("best_combo", 0); set(v) = prefs.edit().putInt("best_combo", v).apply()
    var cratesOpened: Int
        get() = prefs.getInt("crates_opened", 0); set(v) = prefs.edit().putInt("crates_opened", v).apply()

    // ---------------------------------------------------------------------
    // Daily reward — ONE claim per local calendar day. The streak day runs
    // 1…7; after day 7 a consecutive claim wraps back to day 1.
    // ---------------------------------------------------------------------
    private var dailyLastDay: Long
        get() = prefs.getLong("daily_last", 0L); set(v) = prefs.edit().putLong("daily_last", v).apply()
    private var dailyStreak: Int                    // last day number claimed (0..7)
        get() = prefs.getInt("daily_streak", 0); set(v) = prefs.edit().putInt("daily_streak", v).apply()

    private fun todayEpochDay(): Long {
        val now = System.currentTimeMillis()
        // Adds the zone offset at this instant before dividing by 86,400,000 ms, so the day number
        // flips at local midnight, not UTC midnight. Example: 23:30 at UTC+2 is 21:30 UTC, and the
        // shift of +7,200,000 ms keeps it on the same local day.
        return (now + TimeZone.getDefault().getOffset(now)) / 86_400_000L
    }
    fun dailyClaimable(): Boolean = dailyLastDay != todayEpochDay()
    /** The day number (1..7) a claim RIGHT NOW would pay. */
    fun dailyPendingDay(): Int {
        val today = todayEpochDay()
        return when {
            // Zero marks the never-claimed state, so the first claim pays day 1 whatever today is.
            dailyLastDay == 0L -> 1                                    // first ever claim
            // A claim the day after the last one advances the streak; with dailyStreak 7, 7 % 7 +
            // 1 wraps to day 1, and with 3 it pays day 4.
            today == dailyLastDay + 1 -> (dailyStreak % 7) + 1          // consecutive → next day (7→1)
            // Any later day that is not the next one restarts at day 1. A clock moved backwards
            // gives today < dailyLastDay and drops into the same-day branch.
            today > dailyLastDay -> 1                                   // missed a day → restart
            else -> dailyStreak.coerceIn(1, 7)                          // same day (already claimed)
        }
    }
    /**
     * Day numbers outside the table are clamped to its first or last entry instead of throwing.
     */
    fun dailyRewardFor(day: Int): Int = DAILY_REWARDS[(day - 1).coerceIn(0, DAILY_REWARDS.size - 1)]
    /** Claim once; returns coins granted (0 if already claimed today). */
    fun claimDaily(): Int {
        // Guards on the stored day alone, so a second call on the same local day grants nothing.
        if (!dailyClaimable()) return 0
        val day = dailyPendingDay()
        val gain = dailyRewardFor(day)
        addCoins(gain)
        // The streak is written before the date, and both come after the coins, so a claim counts
        // only when the whole claim has run.
        dailyStreak = day
        dailyLastDay = todayEpochDay()
        return gain
    }

    // ---------------------------------------------------------------------
    // Debug "god coins" — one-shot grants; a flag per key so each grant
    // happens exactly once and doesn't stack.
    // ---------------------------------------------------------------------
    fun debugGrant(amount: Int, key: String) {
        // A per-key flag stored in prefs makes each grant one-shot across restarts.
        if (prefs.getBoolean("dbg_$key", false)) return     // already granted once
        coins += amount
        prefs.edit().putBoolean("dbg_$key", true).apply()
    }

    /**
     * An unknown stored id falls back to the first entry, so a renamed or removed character still
     * resolves.
     */
    fun character(): Character = CHARACTERS.firstOrNull { it.id == selectedCharacter } ?: CHARACTERS[0]
    fun biome(): Biome = BIOMES.firstOrNull { it.id == selectedBiome } ?: BIOMES[0]

    // ---------------------------------------------------------------------
    // Cosmetics: one equipped item per slot. Free items count as owned.
    // ---------------------------------------------------------------------
    fun equipped(slot: Slot): String = prefs.getString("equip_${slot.name}", defaultId(slot)) ?: defaultId(slot)
    fun equip(slot: Slot, id: String) { prefs.edit().putString("equip_${slot.name}", id).apply() }

    /**
     * Unlocking depends only on the all-time best distance, never on coins.
     */
    fun isCosmeticUnlocked(c: Cosmetic): Boolean = bestDistance >= c.unlockAt
    /** Free items, plus any bought or granted ones. */
    fun isOwned(c: Cosmetic): Boolean = priceOf(c) == 0 || prefs.getBoolean("own_${c.id}", false)
    /** Whether a cosmetic can be bought: not owned, unlocked and affordable. */
    fun canBuy(c: Cosmetic): Boolean = !isOwned(c) && isCosmeticUnlocked(c) && coins >= priceOf(c)
    fun buy(c: Cosmetic): Boolean {
        // Owned items, free ones included, report success without charging again.
        if (isOwned(c)) return true
        if (!isCosmeticUnlocked(c)) return false
        val price = priceOf(c); if (coins < price) return false
        // Coins are taken before ownership is recorded; both are separate apply() edits.
        coins -= price; prefs.edit().putBoolean("own_${c.id}", true).apply(); return true
    }
    /** Unequip everything → back to the starting defaults. */
    fun resetCosmetics() { Slot.values().forEach { prefs.edit().remove("equip_${it.name}").apply() } }

    /** Every cosmetic not yet owned. */
    fun unownedPool(): List<Cosmetic> = allCosmetics().filter { !isOwned(it) }
    /** Grant a cosmetic directly. */
    fun grantOwned(c: Cosmetic) { prefs.edit().putBoolean("own_${c.id}", true).apply() }
    val dailyStreakDays: Int get() = dailyStreak
    fun ownedCosmeticCount(): Int = allCosmetics().count { isOwned(it) }
    /**
     * A biome counts as ridden once it has a best distance above zero.
     */
    fun biomesRidden(): Int = BIOMES.count { biomeBest(it.id) > 0 }

    /** Build the cosmetic appearance to render, layering equipped cosmetics over the base character. */
    fun appearance(): Appearance {
        val ch = character()
        fun eq(slot: Slot): Cosmetic =
            cosmeticsFor(slot).firstOrNull { it.id == equipped(slot) } ?: cosmeticsFor(slot).first()
        val hat = eq(Slot.HAT); val goggles = eq(Slot.GOGGLES); val trail = eq(Slot.TRAIL)
        // The default hat and goggles are told apart by id, because they keep the character's
        // signature look instead of the cosmetic's own.
        val defHat = hat.id == defaultId(Slot.HAT)
        val defGoggles = goggles.id == defaultId(Slot.GOGGLES)
        return Appearance(
            suit = eq(Slot.SUIT).color ?: ch.suit,
            board = eq(Slot.BOARD).color ?: ch.board,
            boardStripe = eq(Slot.BOARD).stripe ?: ch.boardStripe,
            boardShape = eq(Slot.BOARD).style,
            helmet = ch.helmet,
            accent = ch.accent,
            // Default goggles keep the character's own signature colour (no recolour);
            // a bought cosmetic overrides it.
            goggles = if (defGoggles) ch.accent else (goggles.color ?: ch.accent),
            gogglesStyle = if (defGoggles) ch.sigGoggles else goggles.style,
            boots = eq(Slot.BOOTS).color ?: Color(0xFF2A2A33),
            // Hat: the DEFAULT slot keeps the character's signature hat (style + colour);
            // a bought cosmetic overrides it.
            hatStyle = if (defHat) ch.sigHat else hat.style,
            hatColor = if (defHat) (ch.sigHatColor ?: ch.accent) else (hat.color ?: ch.helmet),
            trailColor = if (trail.id == "trail_def") null else trail.color,
            rainbowTrail = trail.style == "rainbow",
            // Physique comes straight from the picked character.
            skin = ch.skin, figScale = ch.figScale, headScale = ch.headScale, hair = ch.hair, hairColor = ch.hairColor, skirt = ch.skirt, posture = ch.posture,
        )
    }

    // ---------------------------------------------------------------------
    // Unlock helpers
    // ---------------------------------------------------------------------
    fun isCharacterUnlocked(c: Character) = bestDistance >= c.unlockAt
    fun isBiomeUnlocked(b: Biome) = bestDistance >= b.unlockAt

    // ---------------------------------------------------------------------
    // Ghost runs and erosion wear, stored per biome + seed.
    // ---------------------------------------------------------------------
    fun loadGhost(biomeId: String, seed: Int): FloatArray? {
        val raw = prefs.getString("ghost_${biomeId}_$seed", null) ?: return null
        if (raw.isEmpty()) return null
        // Tokens that do not parse are dropped; if nothing valid is left, the result is null
        // rather than an empty array.
        return raw.split(",").mapNotNull { it.toFloatOrNull() }.toFloatArray().takeIf { it.isNotEmpty() }
    }
    fun saveGhost(biomeId: String, seed: Int, samples: FloatArray) {
        // Stored as comma-joined text, the format loadGhost splits back apart.
        prefs.edit().putString("ghost_${biomeId}_$seed", samples.joinToString(",")).apply()
    }
    fun ghostBest(biomeId: String, seed: Int): Int = prefs.getInt("ghostm_${biomeId}_$seed", 0)
    fun setGhostBest(biomeId: String, seed: Int, m: Int) {
        prefs.edit().putInt("ghostm_${biomeId}_$seed", m).apply()
    }

    /** Erase the stored erosion wear for THIS biome + seed. */
    fun resetErosion(biomeId: String, seed: Int) {
        // Removes only the wear key for this biome and seed; ghost data for them is kept.
        prefs.edit().remove("wear_${biomeId}_$seed").apply()
    }
}
