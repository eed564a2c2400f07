/*
 * Drives the app end to end through MainActivity under Robolectric, tapping controls by their
 * visible text and checking both the screen and the saved Progress. Each test seeds Progress
 * before launching, because the app reads the same saved store that the test's own Progress
 * instance reads and writes. The activity is started through ActivityScenario, so the Compose rule
 * starts empty and attaches to whatever activity is launched. Menus are driven with the
 * auto-advancing test clock. Once a run starts, the test turns auto-advance off and steps the
 * clock by hand.
 */
package com.lanrarex.game

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each job as a user does it, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * The rule is empty because ActivityScenario, not the rule, launches MainActivity, and the
     * rule then finds its Compose content.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * The app sees what this instance writes, and the test reads back what the app saved.
     */
    private val progress = Progress(ApplicationProvider.getApplicationContext())
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** Closing the app stops its audio thread. */
    @After fun close() = scenario.close()

    /**
     * The scenario is kept so that close(), recreate() and moveToState() act on the running
     * activity.
     */
    private fun start() = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /** Launches the app with [setup] done to the saved progress, and waits out the splash. */
    private fun launch(setup: Progress.() -> Unit = {}) {
        // Marking the story as seen skips the first-launch story, so every test except the story
        // test lands on the home screen.
        progress.seenStory = true
        progress.setup()
        start()
        // Two seconds on the test clock are enough to get past the splash before any tap.
        rule.mainClock.advanceTimeBy(2000)
    }

    private fun click(text: String) {
        val node = rule.onNodeWithText(text)
        // performScrollTo throws an AssertionError when no scrollable parent holds the node, so
        // the error is ignored and the click is still made.
        try { node.performScrollTo() } catch (_: AssertionError) {}
        node.performClick()
    }

    /** The run's frame loop never idles: from PLAY on, the test moves the clock itself. */
    private fun playWithFrozenClock() {
        // Everything must be idle before auto-advance is turned off, or the pending menu work
        // would never finish on a frozen clock.
        rule.waitForIdle()
        rule.mainClock.autoAdvance = false
        click("PLAY")
    }

    /**
     * Returns false rather than failing when nothing matches, so a test can assert that a control
     * is absent.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun firstLaunchTellsTheStoryOnceThenGoesHome() {
        // The clock is frozen first so the story screen can be checked before the splash time runs
        // out.
        rule.mainClock.autoAdvance = false
        start()
        rule.onNodeWithText("Carve the world. Ride it all.").assertIsDisplayed()
        rule.mainClock.advanceTimeBy(2000)
        rule.mainClock.autoAdvance = true
        click("BEGIN THE JOURNEY")
        rule.onNodeWithText("PLAY").assertIsDisplayed()
        assertTrue(progress.seenStory)

        // Recreating the activity reloads the saved seenStory flag, so the second start must skip
        // the story.
        scenario.recreate()
        rule.mainClock.advanceTimeBy(2000)
        rule.onNodeWithText("PLAY").assertIsDisplayed()
        assertFalse(shows("BEGIN THE JOURNEY"))
    }

    @Test fun dailyRewardIsClaimedOnceADay() {
        launch()
        rule.onNodeWithText("DAILY REWARD - DAY 1").assertIsDisplayed()
        click("CLAIM")
        rule.onNodeWithText("COINS 50").assertIsDisplayed()
        // claimDaily returns 0 when today's reward has already been taken, so this confirms the
        // tap saved the claim.
        assertEquals(0, progress.claimDaily())
        scenario.recreate()
        rule.mainClock.advanceTimeBy(2000)
        assertFalse(shows("CLAIM"))
        rule.onNodeWithText("COINS 50").assertIsDisplayed()
    }

    @Test fun aRunPlaysToTheEndAndPaysOutAtHome() {
        // One life makes the first lost life end the run, and a high rockChance makes that come
        // soon.
        launch { lives = 1; rockChance = 0.6f }
        playWithFrozenClock()
        var frames = 0
        // Each pass moves the clock 160 ms, which the counter tallies as 10 frames of 16 ms. The
        // cap of 3000 frames is 300 passes, about 48 seconds.
        while (!shows("Tap to continue") && frames < 3000) {
            rule.mainClock.advanceTimeBy(160); frames += 10
        }
        assertTrue("the run never ended", shows("Tap to continue"))
        // Tapping the death screen returns home, where the run's payout should already be saved
        // and shown.
        rule.onRoot().performClick()
        rule.mainClock.advanceTimeBy(100)
        assertTrue(progress.coins > 0 && progress.bestDistance > 0)
        rule.onNodeWithText("COINS ${progress.coins}").assertIsDisplayed()
        rule.onNodeWithText("BEST ${progress.bestDistance} m").assertIsDisplayed()
        assertEquals(1, progress.totalRuns)
    }

    @Test fun onlyAnUnlockedCharacterCanBePicked() {
        launch()
        click("CHARACTERS")
        click("Fennec")
        assertEquals("fennec", progress.selectedCharacter)
        click("Cobra")
        // Tapping a locked character leaves the saved choice unchanged and shows the distance
        // needed to unlock it.
        assertEquals("fennec", progress.selectedCharacter)
        rule.onNodeWithText("LOCKED - reach 400 m").assertExists()
    }

    @Test fun aCosmeticIsBoughtAndEquippedOnlyWithTheCoins() {
        launch { addCoins(200) }
        click("CUSTOMIZE")
        click("Ember")
        assertEquals("suit_ember", progress.equipped(Slot.SUIT))
        // Starting from 200 coins, Ember costs 120, which leaves 80.
        assertEquals(80, progress.coins)
        assertEquals(SUITS[1].color, progress.appearance().suit)
        click("Teal")
        // With only 80 coins left, Teal is refused with a message, and neither ownership nor coins
        // change.
        rule.onNodeWithText("Need 120 coins for Teal").assertIsDisplayed()
        assertFalse(progress.isOwned(SUITS[2]))
        assertEquals(80, progress.coins)
        click("Hat")
        // After the hat tab and the Beanie tap, the hat slot still holds hat_helmet and the suit
        // keeps Ember.
        click("Beanie")
        assertEquals("suit_ember", progress.equipped(Slot.SUIT))
        assertEquals("hat_helmet", progress.equipped(Slot.HAT))
    }

    @Test fun aCrateTakesItsCostAndGrantsAnItem() {
        launch { addCoins(CRATE_COST + 10) }
        val owned = progress.ownedCosmeticCount()
        click("CRATE")
        click("OPEN CRATE")
        // Seeding CRATE_COST plus 10 coins makes one crate affordable and leaves 10, which the
        // second attempt cannot cover.
        assertEquals(10, progress.coins)
        assertEquals(1, progress.cratesOpened)
        assertEquals(owned + 1, progress.ownedCosmeticCount())
        click("OPEN CRATE")
        rule.onNodeWithText("Not enough coins: a crate costs $CRATE_COST").assertIsDisplayed()
        assertEquals(10, progress.coins)
        assertEquals(1, progress.cratesOpened)
    }

    @Test fun aWorldIsPickedOnlyOnceUnlockedAndShowsItsDetail() {
        // A best distance of 200 m is below Lower Mantle's 240 m unlock, while Outer Core is open.
        launch { bestDistance = 200 }
        click("WORLDS")
        click("Lower Mantle")
        rule.onNodeWithText("LOCKED - reach 240 m").assertIsDisplayed()
        assertFalse(shows("RIDE HERE"))
        click("BACK")
        click("Outer Core")
        rule.onNodeWithText("Depth").assertExists()
        click("RIDE HERE")
        assertEquals("cz_outercore", progress.selectedBiome)
        click("BACK")
        click("Stellar Neighborhood")
        rule.onNodeWithText("Sirius").assertExists()
        click("BACK")
        click("BACK")
        // The home screen names the selected character and world, so the world choice shows up
        // there.
        rule.onNodeWithText("Zephyr in Outer Core").assertIsDisplayed()
    }

    @Test fun settingsChangeTheNextRun() {
        launch()
        click("SETTINGS")
        click("MORE LIVES")
        click("Sound")
        // The settings taps change the saved values at once, before the screen is left.
        assertEquals(4, progress.lives)
        assertFalse(progress.soundOn)
        click("BACK")
        playWithFrozenClock()
        rule.mainClock.advanceTimeBy(100)
        // The run's HUD shows the saved lives count, so the settings change is seen in the next
        // run.
        rule.onNodeWithText("LIVES 4").assertIsDisplayed()
    }

    @Test fun statsShowAFinishedRun() {
        // Committing a 120 m run before launch gives the stats screen a distance and a completed
        // achievement to show.
        launch { commitRun(120, 3, 500, "cz_innercore") }
        click("STATS")
        assertTrue(shows("120 m") && shows("First Tracks") && shows("DONE"))
    }

    @Test fun soundPlaysWhileTheAppIsInFrontAndStopsOnPause() {
        // Checks every live thread for a frame in Audio.mixLoop, which is true only while a mixing
        // thread is running.
        fun mixing() = Thread.getAllStackTraces().keys.any { thread ->
            thread.stackTrace.any { it.className == Audio::class.java.name && it.methodName == "mixLoop" }
        }
        launch()
        assertTrue(mixing())
        // Moving down to STARTED pauses the activity, which must stop the mixing thread. Going
        // back to RESUMED must start it again.
        scenario.moveToState(Lifecycle.State.STARTED)
        assertFalse(mixing())
        scenario.moveToState(Lifecycle.State.RESUMED)
        assertTrue(mixing())
    }

    @Test fun infoAndPickupsShowTheirRows() {
        launch()
        click("INFO")
        rule.onNodeWithText("Flip").assertExists()
        click("BACK")
        click("PICKUPS")
        for (name in listOf("Coin", "Star", "Buried Treasure", "Boost", "Magnet", "Shield", "Extra Life")) {
            rule.onNodeWithText(name).assertExists()
        }
    }
}
