/*
 * Exercises GameState's run rules directly, without any UI, by placing the rider and calling
 * update with tiny time steps. The helpers build on each other: land drops the rider onto the
 * ground at a chosen angle, crash is a landing at an angle that counts as bad, and runTo starts a
 * run, moves the rider to a given distance and crashes. Each test shares one Progress with rocks
 * turned off, so only the hazards a test enables can interfere. Saved results such as ghosts and
 * wear are read back through Progress.
 */
package com.lanrarex.game

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.roundToInt

/** The run rules that a game rests on. */
@RunWith(RobolectricTestRunner::class)
class GameStateTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * With rockChance at 0, no rocks appear unless a test raises it.
     */
    private val progress = Progress(ctx).apply { rockChance = 0f }
    private val game = GameState(ctx, progress)
    /**
     * One whole turn is 2π radians, so flip angles are written as multiples of a turn plus an
     * offset.
     */
    private val turn = 2f * PI.toFloat()

    /** Puts the rider just under the ground, falling and turned by [angle], so the next step lands. */
    private fun land(angle: Float) {
        // Setting the rider in the air, falling at 100 with no spin, makes the next step a landing
        // at exactly this angle.
        game.onGround = false; game.vy = 100f; game.angVel = 0f; game.angle = angle
        // Starting 20 below the ground line means a single 0.001 s update already counts as
        // touching down.
        game.ry = game.groundY(game.rx) + 20f
        game.update(0.001f)
    }

    /**
     * -3 radians is at least 3 radians from any whole turn, far outside the 0.6 window, so the
     * landing counts as a crash.
     */
    private fun crash() = land(-3f)

    private fun ride(seconds: Float) = repeat((seconds / 0.02f).roundToInt()) { game.update(0.02f) }

    /** A run on one life that ends with a crash after [metres]. */
    private fun runTo(metres: Int) {
        game.startRun()
        // Position maps to distance as (rx - 200) / 40, so runTo(100) places the rider at rx 4200.
        game.rx = 200f + 40f * metres
        crash()
    }

    @Test fun aLandingWithinPointSixRadiansOfWholeTurnsCreditsFlipsAndCombo() {
        game.startRun()
        // The landing is 0.5 radians short of one turn, inside the 0.6 window, so one flip is
        // credited.
        land(-turn + 0.5f)
        assertEquals(1, game.flips)
        assertEquals(1, game.combo)
        // The landing is 0.55 radians past two turns, so two more flips are credited, giving 3.
        // The combo reaches 3, and the combo bonus is 2 + 6 = 8.
        land(-2 * turn - 0.55f)
        assertEquals(3, game.flips)
        assertEquals(3, game.combo)
        assertEquals(2 + 6, game.comboBonus)
        // At 0.8 radians from a whole turn, no flip is credited, yet no bad flip is counted
        // either, and the angle is reset to 0.
        land(-turn + 0.8f)
        assertEquals(3, game.flips)
        assertEquals(0, game.badFlips)
        assertEquals(0f, game.angle)
    }

    @Test fun aBadLandingAndARockEachCostALifeWithACoolDown() {
        game.startRun()
        crash()
        assertEquals(1, game.badFlips)
        // A second crash right after the first costs nothing, because the cool-down is still
        // running.
        crash()
        assertEquals(1, game.badFlips)
        // Riding 1 second lets the cool-down pass before the rock is tried.
        ride(1f)
        game.rockChance = 1f
        // Rounding rx / 340 and adding 1 picks a rock index ahead of the rider. With rockChance 1,
        // that rock is present, and the rider is placed 1 px before it.
        val rock = (game.rx / 340f).roundToInt() + 1
        game.rx = game.rockX(rock) - 1f
        game.update(0.001f)
        assertEquals(2, game.badFlips)
        // Still touching the same rock in the next step costs nothing during the cool-down.
        game.update(0.001f)
        assertEquals(2, game.badFlips)
        assertFalse(game.dead)
        game.rockChance = 0f
        ride(1f)
        // This third cost, after the cool-down has passed, ends the run, and the reason comes from
        // the crash, not the rock.
        crash()
        assertTrue(game.dead)
        assertEquals("Bad landing", game.deathReason)
    }

    @Test fun theShieldAbsorbsOneCrash() {
        game.startRun()
        game.shield = true
        // The shield takes the crash in place of a life and is used up, so the next crash after
        // the cool-down counts.
        crash()
        assertEquals(0, game.badFlips)
        assertFalse(game.shield)
        ride(1f)
        crash()
        assertEquals(1, game.badFlips)
    }

    @Test fun deathPaysTheCoinsAndCommitsTheRun() {
        val audio = Audio()
        game.audio = audio
        progress.lives = 1
        game.startRun()
        // 200 + 40 * 250 puts the rider at 250 m.
        game.rx = 200f + 40f * 250
        game.flips = 3; game.comboBonus = 6; game.pickupCoins = 14
        game.heat = 0.6f                      // a x3 streak
        // Holding boost before the death lets the test check that dying sets both audio targets
        // back to 0.
        game.boostDown()
        crash()
        assertTrue(game.dead)
        for (level in listOf("surfTarget", "boostTarget")) {
            assertEquals(level, 0f, Audio::class.java.getDeclaredField(level).apply { isAccessible = true }.getFloat(audio))
        }
        assertTrue(game.newRecord)
        assertEquals(60, game.streakBonus)    // (3 * 8 + 6) * (3 - 1)
        // The expected payout is 50 + 30 + 60 + 14 + 50 = 204 coins, all of it paid into Progress.
        assertEquals(250 / 5 + 30 + 60 + 14 + 50, game.coinsEarned)
        assertEquals(game.coinsEarned, progress.coins)
        assertEquals(250, progress.bestDistance)
        assertEquals(1, progress.totalRuns)
        assertEquals(3, progress.totalFlips)
        // The run stays in play on the death screen until press() leaves it.
        assertTrue(game.playing)
        game.press()
        assertFalse(game.playing)
    }

    @Test fun treasureIsFoundOnlyOnceTheWearReachesItsDepth() {
        game.startRun()
        val k = (1..50).first { game.treasureActive(it) }
        val tx = game.treasureX(k)
        // Wear is stored in 6 px cells, so the treasure's cell is floor(tx / 6).
        val cell = floor(tx / 6f).toInt()
        game.rx = tx - 1f
        // A wear depth of 8 is not yet deep enough to reach the treasure, but 9 is.
        game.wear[cell] = 8f
        game.update(0.001f)
        assertEquals(0, game.treasuresFound)
        game.wear[cell] = 9f
        game.update(0.001f)
        assertEquals(1, game.treasuresFound)
        assertEquals(25, game.treasureCoins)
        // A later update over the same spot finds nothing more, because the treasure is marked
        // taken.
        game.update(0.001f)
        assertEquals(1, game.treasuresFound)
        assertTrue(game.treasureTaken(k))
    }

    @Test fun theGhostIsSavedOnlyOnARunBetterThanTheStoredOne() {
        progress.lives = 1
        val biome = progress.selectedBiome
        runTo(100)
        val ghost = progress.loadGhost(biome, game.seed)
        assertEquals(100, progress.ghostBest(biome, game.seed))
        // The shorter 50 m run leaves both the stored best and the saved ghost frames untouched.
        runTo(50)
        assertEquals(100, progress.ghostBest(biome, game.seed))
        assertArrayEquals(ghost, progress.loadGhost(biome, game.seed), 0f)
        // The longer 150 m run replaces the ghost, and the next start loads it as active with its
        // best distance.
        runTo(150)
        assertEquals(150, progress.ghostBest(biome, game.seed))
        game.startRun()
        assertTrue(game.ghostActive)
        assertEquals(150, game.ghostBestM)
    }

    @Test fun wearIsKeptPerWorldAndSeedUntilThatErosionIsReset() {
        progress.lives = 1
        game.startRun()
        ride(0.5f)
        crash()
        // The wear map is copied, because the run for seed 99 changes the live map.
        val carvedHere = HashMap(game.wear)
        assertTrue(carvedHere.isNotEmpty())
        game.seed = 99
        game.startRun()
        assertTrue(game.wear.isEmpty())
        ride(0.5f)
        crash()

        // Going back to seed 123456 in the same world brings back exactly the wear carved before.
        game.seed = 123456
        game.startRun()
        assertEquals(carvedHere, game.wear)
        progress.selectedBiome = "dusk"
        game.startRun()
        assertTrue(game.wear.isEmpty())

        progress.selectedBiome = "cz_innercore"
        // Resetting erosion clears the wear for one world and seed only. The ghost stays active,
        // and seed 99 keeps its wear.
        progress.resetErosion("cz_innercore", 123456)
        game.startRun()
        assertTrue(game.wear.isEmpty())
        assertTrue(game.ghostActive)
        game.seed = 99
        game.startRun()
        assertTrue(game.wear.isNotEmpty())
    }
}
