/*
 * Checks the Progress rules that the screens rely on: the daily streak, run records, coins, shop
 * prices and rarity, weighted crate picks, buying, appearance layering and world palettes. Each
 * test works on a fresh Progress over the same saved preferences, and the daily test edits those
 * preferences directly to move time. The catalogue tests use the shipped SUITS, HATS and BIOMES
 * lists along with made-up cosmetics built to sit on rarity edges.
 */
package com.lanrarex.game

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The saved-progress, shop and catalogue rules that the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class ProgressTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * These are the same preferences Progress saves to, so editing them here changes what Progress
     * reads.
     */
    private val prefs = ctx.getSharedPreferences("erosion_rider", Context.MODE_PRIVATE)
    private val progress = Progress(ctx)

    /** Moves the last claim [days] back, as if it had been made that many days ago. */
    private fun lastClaimDaysAgo(days: Int, streak: Int) {
        // daily_last holds a day count, so subtracting [days] moves the last claim that many days
        // back. The streak is overwritten as well.
        val last = prefs.getLong("daily_last", 0L)
        prefs.edit().putLong("daily_last", last - days).putInt("daily_streak", streak).apply()
    }

    @Test fun dailyStreakAdvancesWrapsAfterDaySevenAndRestartsAfterAMissedDay() {
        // The first claim pays 50 coins, and another claim is refused on the same day.
        assertEquals(50, progress.claimDaily())
        assertFalse(progress.dailyClaimable())

        lastClaimDaysAgo(1, streak = 3)
        assertEquals(4, progress.dailyPendingDay())
        // The pending day is the streak plus one, and its reward is DAILY_REWARDS at index day -
        // 1, here index 3 for day 4.
        assertEquals(DAILY_REWARDS[3], progress.claimDaily())

        lastClaimDaysAgo(1, streak = 7)
        // After day 7, the streak wraps back to day 1.
        assertEquals(1, progress.dailyPendingDay())

        // The claim above set daily_last to today, so two shifts of one day leave a gap of two
        // days.
        lastClaimDaysAgo(1, streak = 5)  // now two days since the last claim
        assertEquals(1, progress.dailyPendingDay())
    }

    @Test fun commitRunCountsARecordOnlyWhenItBeatsTheBest() {
        assertTrue(progress.commitRun(100, 2, 300, "dusk"))
        // Equalling the best of 100 is not a record, since only a longer run counts.
        assertFalse(progress.commitRun(100, 1, 0, "dusk"))
        // A first run in a new world is still not a record unless it beats the overall best,
        // though it sets that world's own best.
        assertFalse(progress.commitRun(40, 0, 0, "alpine"))
        assertEquals(100, progress.bestDistance)
        assertEquals(100, progress.biomeBest("dusk"))
        assertEquals(40, progress.biomeBest("alpine"))
        assertEquals(3, progress.totalRuns)
        // All runs count toward the totals: 3 runs and 100 + 100 + 40 = 240 m.
        assertEquals(240L, progress.totalDistance)
    }

    @Test fun coinsNeverFallBelowZeroAndSpendingKeepsTheLifetimeTotal() {
        progress.addCoins(30)
        // Spending more than is held floors the balance at 0. The lifetime total counts only the
        // 30 earned.
        progress.addCoins(-100)
        assertEquals(0, progress.coins)
        assertEquals(30L, progress.totalCoinsEarned)
    }

    @Test fun priceAndRarityFollowTheUnlockDistance() {
        fun suit(unlockAt: Int) = Cosmetic("test_$unlockAt", Slot.SUIT, "Test", unlockAt, Color.Red)
        // The first suit is free and common, but another suit that also unlocks at 0 costs 120 and
        // is uncommon.
        assertEquals(0, priceOf(SUITS[0]))
        assertEquals(Rarity.COMMON, rarityOf(SUITS[0]))
        assertEquals(120, priceOf(suit(0)))
        assertEquals(Rarity.UNCOMMON, rarityOf(suit(0)))
        // Rarity steps up at unlock distances of 1000, 2500 and 4500. Below 1000 an item is
        // uncommon.
        assertEquals(Rarity.UNCOMMON, rarityOf(suit(999)))
        assertEquals(Rarity.RARE, rarityOf(suit(1000)))
        assertEquals(Rarity.RARE, rarityOf(suit(2499)))
        assertEquals(Rarity.EPIC, rarityOf(suit(2500)))
        assertEquals(Rarity.EPIC, rarityOf(suit(4499)))
        assertEquals(Rarity.LEGENDARY, rarityOf(suit(4500)))
        assertEquals(195, priceOf(SUITS.first { it.id == "suit_mint" }))
    }

    @Test fun weightedPickFoldsAnyRollIntoThePool() {
        val common = SUITS[0]                              // weight 100
        val legendary = HATS.first { it.id == "hat_halo" } // weight 4
        val pool = listOf(common, legendary)
        // The weights 100 and 4 give a pool of 104. Rolls 0 to 99 pick the common item and 100 to
        // 103 the legendary one.
        assertSame(common, weightedPick(pool, 0))
        assertSame(common, weightedPick(pool, 99))
        assertSame(legendary, weightedPick(pool, 100))
        // Out-of-range rolls fold into 0 to 103: -1 becomes 103 (legendary), -104 becomes 0, and
        // 104 * 7 + 3 becomes 3 (both common).
        assertSame(legendary, weightedPick(pool, -1))
        assertSame(common, weightedPick(pool, -104))
        assertSame(common, weightedPick(pool, 104 * 7 + 3))
    }

    @Test fun buyRefusesLockedAndUnaffordableItemsAndNeverChargesTwice() {
        val mint = SUITS.first { it.id == "suit_mint" }   // unlocks at 600
        val ember = SUITS[1]
        progress.addCoins(150)
        // Mint is refused while locked, even with enough coins on hand.
        assertFalse(progress.buy(mint))
        progress.bestDistance = 600
        assertFalse(progress.buy(mint))                   // 195 coins
        assertEquals(150, progress.coins)
        assertTrue(progress.buy(ember))
        assertEquals(30, progress.coins)
        // Buying an owned item succeeds without charging again, as does buying the free first
        // suit. canBuy is false once an item is owned.
        assertTrue(progress.buy(ember))
        assertTrue(progress.buy(SUITS[0]))
        assertEquals(30, progress.coins)
        assertFalse(progress.canBuy(ember))
    }

    @Test fun appearanceLayersCosmeticsOverTheCharacter() {
        progress.selectedCharacter = "blaze"
        val blaze = progress.character()
        val plain = progress.appearance()
        assertEquals(blaze.suit, plain.suit)
        assertEquals("mohawk", plain.hatStyle)
        assertEquals(blaze.sigHatColor, plain.hatColor)
        assertEquals("shades", plain.gogglesStyle)
        assertEquals(blaze.accent, plain.goggles)
        // With nothing equipped, the look comes from the character: its suit, signature hat and
        // hat colour, goggles in its accent colour, and no trail.
        assertNull(plain.trailColor)

        progress.equip(Slot.SUIT, "suit_teal")
        progress.equip(Slot.HAT, "hat_beanie")
        progress.equip(Slot.GOGGLES, "gog_visor")
        progress.equip(Slot.TRAIL, "trail_rainbow")
        val dressed = progress.appearance()
        assertEquals(Color(0xFF2DD4BF), dressed.suit)
        assertEquals("beanie", dressed.hatStyle)
        assertEquals(Color(0xFFEF4444), dressed.hatColor)
        assertEquals("visor", dressed.gogglesStyle)
        // An equipped visor changes only the goggles' style, and their colour stays the
        // character's accent. The skin is never changed by cosmetics.
        assertEquals(blaze.accent, dressed.goggles)
        assertTrue(dressed.rainbowTrail)
        assertEquals(blaze.skin, dressed.skin)

        progress.resetCosmetics()
        // Resetting cosmetics brings back exactly the plain appearance.
        assertEquals(plain, progress.appearance())
    }

    @Test fun cosmosWorldsRankTheirPaletteByBrightness() {
        val aurora = BIOMES.first { it.id == "cz_thermosphere" }   // black, green, violet
        // Sun and rim take the brightest palette colour. The last sky colour and the strata take
        // the darkest.
        assertEquals(Color(0xFF22FF88), aurora.sun)
        assertEquals(aurora.sun, aurora.rim)
        assertEquals(Color(0xFF000010), aurora.sky.last())
        assertEquals(aurora.sky.last(), aurora.strata)
        // The groove takes the most saturated colour when it is bright enough.
        assertEquals(Color(0xFF22FF88), aurora.groove)              // most saturated, bright enough

        val orbit = BIOMES.first { it.id == "cz_leo" }              // a dark blue is lifted
        // A dark blue groove is lifted 30% toward white.
        assertEquals(lerp(Color(0xFF1E6FD0), Color.White, 0.3f), orbit.groove)

        val moon = BIOMES.first { it.id == "cz_moon" }              // all grey: the first listed
        // In an all-grey palette, no colour is more saturated than another, so the groove falls
        // back to the first colour listed.
        assertEquals(Color(0xFFE8E8E8), moon.groove)
        assertEquals(Color(0xFF3A3A3A), moon.strata)
    }
}
