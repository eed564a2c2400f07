/*
 * Builds the game's whole Compose UI: one remembered Ui object holds the saved progress, the
 * GameState, the Audio and the current Screen, and LanraRexApp picks the composable for that
 * screen. Progress itself is not Compose state, so menus write to it and then call changed() or
 * go(), which bump a version counter that the progress getter reads and so trigger recomposition.
 * The run screen advances GameState from a per-frame loop, draws it on a Canvas, rebuilds the HUD
 * each frame and returns home once the game stops playing. Lifecycle events start and stop the
 * audio, and the sound setting mutes it.
 */
package com.lanrarex.game

import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.delay
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * ARGB colors shared by the menus: PANEL is the translucent fill behind every panel, GOLD marks
 * chosen items, coins and rewards, DIM is secondary text, and LOCKED marks locked entries and OFF
 * toggles.
 */
private val PANEL = Color(0xB3101018)
private val GOLD = Color(0xFFFFD447)
private val DIM = Color(0xFFB8C0CC)
private val LOCKED = Color(0xFFFF8A7A)

/** The app's shared objects and the screen shown; made once by [LanraRexApp]. */
private class Ui(private val saved: Progress, val game: GameState, val audio: Audio) {
    // Compose state, so LanraRexApp's when recomposes and swaps the whole screen as soon as this
    // is assigned.
    var screen by mutableStateOf(Screen.SPLASH)
    /** The world that WORLD_DETAIL shows. */
    var detail by mutableStateOf(saved.biome())
    // Bumped only by changed(); its value means nothing, only the fact that it moved.
    private var version by mutableIntStateOf(0)
    // Assigned in LanraRexApp on every composition before any screen is composed, so screens and
    // draw lambdas can read clock.value without an initialization check.
    lateinit var clock: State<Float>

    /** Progress lives in SharedPreferences; reading it through here recomposes after [changed]. */
    val progress: Progress get() = version.let { saved }

    // Call after any write to progress whose new value the current screen should show.
    fun changed() { version++ }

    // Bumps version too, so the screen entered reads progress afresh and doesn't rely on values
    // from the screen that was left.
    fun go(to: Screen) { changed(); screen = to }

    /** Sound off is silent: no one-shots, surf or boost, and no wind bed. */
    fun applySound(on: Boolean) {
        // A wind level of 0.35 when on and 0 when off.
        audio.enabled = on
        audio.setWind(if (on) 0.35f else 0f)
    }
}

@Composable
fun LanraRexApp() {
    // Progress and GameState are given this context.
    val ctx = LocalContext.current
    // Keyless remember: one Ui, with one Progress, GameState and Audio, lives as long as this
    // composable stays in the composition.
    val ui = remember {
        val progress = Progress(ctx)
        Ui(progress, GameState(ctx, progress), Audio())
    }
    // rememberClock returns the same remembered state object on every recomposition, so
    // reassigning the lateinit field is harmless.
    ui.clock = rememberClock()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer is moved over if the owner ever changes.
    DisposableEffect(lifecycleOwner) {
        // Hands the Ui's Audio to the game before any run starts.
        ui.game.audio = ui.audio
        // Applies the saved sound setting once at startup; SettingsScreen applies later changes.
        ui.applySound(ui.progress.soundOn)
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Audio plays only between ON_RESUME and ON_PAUSE, so backgrounding the app stops
                // it.
                Lifecycle.Event.ON_RESUME -> ui.audio.start()
                Lifecycle.Event.ON_PAUSE -> ui.audio.stop()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LanraRexAppDisposable(lifecycleOwner, observer, ui.audio)
    }
    MaterialTheme(colorScheme = darkColorScheme()) {
        Surface(Modifier.fillMaxSize(), color = Color.Black, contentColor = Color.White) {
            // One branch per Screen value; navigation is nothing more than assigning ui.screen.
            when (ui.screen) {
                Screen.SPLASH -> SplashScreen(ui)
                Screen.STORY -> StoryScreen(ui)
                Screen.HOME -> HomeScreen(ui)
                Screen.CHARACTERS -> CharactersScreen(ui)
                Screen.CUSTOMIZE -> CustomizeScreen(ui)
                Screen.CRATE -> CrateScreen(ui)
                Screen.BIOMES -> BiomesScreen(ui)
                Screen.WORLD_DETAIL -> WorldDetailScreen(ui)
                Screen.SETTINGS -> SettingsScreen(ui)
                Screen.STATS -> StatsScreen(ui)
                Screen.INFO -> InfoScreen(ui)
                Screen.PICKUPS -> PickupsScreen(ui)
                Screen.GAME -> GameScreen(ui)
            }
        }
    }
}

/** Seconds since the app started, for the menus' animation. */
@Composable
private fun rememberClock(): State<Float> {
    // A float state, so readers inside draw lambdas only redraw and aren't recomposed.
    val time = remember { mutableFloatStateOf(0f) }
    LaunchedEffect(Unit) {
        // The first frame's timestamp is the zero point; each later frame stores the elapsed
        // seconds, e.g. 1,500,000,000 ns after start gives 1.5f.
        val start = withInfiniteAnimationFrameNanos { it }
        // Never ends on its own; LaunchedEffect cancels it when rememberClock leaves the
        // composition.
        while (true) withInfiniteAnimationFrameNanos { time.floatValue = (it - start) / 1e9f }
    }
    return time
}

// ---------------------------------------------------------------- shared pieces

@Composable
private fun Menu(
    ui: Ui, title: String, biome: Biome = ui.progress.biome(), back: Screen? = Screen.HOME,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Read once per composition; the Canvas below reads the clock in its draw lambda, so the
    // backdrop animates without recomposing the menu.
    val particles = ui.progress.particlesOn
    Box(Modifier.fillMaxSize()) {
        Canvas(Modifier.fillMaxSize()) { drawMenuBackdrop(biome, ui.clock.value, particles) }
        Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // back = null hides the BACK button, as on the splash, story and home screens.
                if (back != null) {
                    SmallButton("BACK") { ui.go(back) }
                    Spacer(Modifier.width(10.dp))
                }
                Text(title, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
            // Content sits below the title row in a 12 dp padded column over the animated
            // backdrop.
            content()
        }
    }
}

/**
 * Must be called inside a Column: weight(1f) gives the list all the height left over, so any
 * siblings after it, such as the buttons on the story or crate screens, stay pinned and only the
 * list scrolls.
 */
@Composable
private fun ColumnScope.Scrolling(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(6.dp), content = content,
    )
}

/**
 * Order matters: the optional 2 dp border and the PANEL fill share one rounded shape, and the
 * padding comes last so the content sits 10 dp inside the fill.
 */
private fun Modifier.panel(border: Color? = null): Modifier {
    val shape = RoundedCornerShape(10.dp)
    // With no border color the modifier chain goes on unchanged, so unframed panels get no border
    // space.
    val framed = if (border != null) border(2.dp, border, shape) else this
    return framed.background(PANEL, shape).padding(10.dp)
}

/**
 * Compact button with text-button padding, used for BACK, CLAIM, RESET and the steppers.
 */
@Composable
private fun SmallButton(text: String, onClick: () -> Unit) {
    Button(onClick = onClick, contentPadding = ButtonDefaults.TextButtonContentPadding) {
        Text(text, fontSize = 13.sp)
    }
}

/**
 * Label left in DIM takes all the spare width, pushing the bold value to the right edge.
 */
@Composable
private fun Line(label: String, value: String, color: Color = Color.White) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), color = DIM, fontSize = 14.sp)
        Text(value, color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** The rider as it stands on its board, scaled to fit the canvas. */
private fun DrawScope.drawRiderPreview(a: Appearance, trail: Color, time: Float) {
    // The scale comes from canvas height: a rider 70 units tall fills it, e.g. a 140 px canvas
    // gives s = 2.
    val s = size.height / 70f
    // The anchor sits 10 units right of center and 78% down; scaling about this point keeps it
    // fixed, e.g. a 140 px tall canvas puts it at y = 109.2.
    val px = size.width / 2f + 10f * s; val py = size.height * 0.78f
    scale(s, s, Offset(px, py)) {
        drawRiderAppearance(a, px, py, py, 0f, 0f, true, time, trail)
    }
}

// ---------------------------------------------------------------- splash, story, home

@Composable
private fun SplashScreen(ui: Ui) {
    // Runs once when the splash enters composition; after 1.5 s it goes to the story the first
    // time, or to home once seenStory is set.
    LaunchedEffect(Unit) {
        delay(1500)
        ui.go(if (ui.progress.seenStory) Screen.HOME else Screen.STORY)
    }
    // Empty title and no BACK; the weighted spacers above and below center the text vertically.
    Menu(ui, "", back = null) {
        Spacer(Modifier.weight(1f))
        Text(stringResource(R.string.app_name), Modifier.fillMaxWidth(), fontSize = 40.sp,
            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text("Carve the world. Ride it all.", Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
        Spacer(Modifier.weight(1f))
    }
}

/**
 * Shown until BEGIN is pressed; that handler sets seenStory, so later splashes skip straight to
 * HOME.
 */
@Composable
private fun StoryScreen(ui: Ui) {
    Menu(ui, "The Journey", back = null) {
        Scrolling {
            Column(Modifier.panel(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Deep inside the Earth, at its white-hot iron core, a rider wakes on a board.")
                Text("Every run carves the ground it crosses. Ride far enough and the mantle and the crust give way to the dunes of the surface.")
                Text("Beyond the surface waits the sky, then space: the Moon, the Sun and the planets, the stars, other galaxies, and at last the edge of the observable universe.")
                Text("Carve, flip and ride. The farther you go, the more worlds open up.")
            }
        }
        // The flag is written before go(), whose version bump makes HOME read progress afresh.
        Button(onClick = { ui.progress.seenStory = true; ui.go(Screen.HOME) }, Modifier.fillMaxWidth()) {
            Text("BEGIN THE JOURNEY")
        }
    }
}

/**
 * Main menu: totals, a rider preview, the daily reward when one can be claimed, PLAY and links to
 * every other menu.
 */
@Composable
private fun HomeScreen(ui: Ui) {
    val p = ui.progress
    Menu(ui, stringResource(R.string.app_name), back = null) {
        Row(Modifier.fillMaxWidth().panel()) {
            Text("COINS ${p.coins}", Modifier.weight(1f), color = GOLD, fontWeight = FontWeight.Bold)
            Text("BEST ${p.bestDistance} m", fontWeight = FontWeight.Bold)
        }
        Scrolling {
            Canvas(Modifier.fillMaxWidth().height(110.dp)) {
                drawRiderPreview(p.appearance(), p.biome().particleColor, ui.clock.value)
            }
            Text("${p.character().name} in ${p.biome().name}", Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            // The reward row appears only while dailyClaimable() is true; CLAIM calls changed() so
            // the row is re-evaluated and disappears once claimed.
            if (p.dailyClaimable()) {
                val day = p.dailyPendingDay()
                Row(Modifier.fillMaxWidth().panel(GOLD), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("DAILY REWARD - DAY $day", fontWeight = FontWeight.Bold)
                        Text("+${p.dailyRewardFor(day)} coins", color = GOLD)
                    }
                    SmallButton("CLAIM") { p.claimDaily(); ui.changed() }
                }
            }
            // startRun() is called before the screen switches, so GameScreen's loop finds the run
            // ready to play.
            Button(onClick = { ui.game.startRun(); ui.go(Screen.GAME) }, Modifier.fillMaxWidth().height(56.dp)) {
                Text("PLAY", fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
            val links = listOf(
                "CHARACTERS" to Screen.CHARACTERS, "CUSTOMIZE" to Screen.CUSTOMIZE,
                "CRATE" to Screen.CRATE, "WORLDS" to Screen.BIOMES,
                "SETTINGS" to Screen.SETTINGS, "STATS" to Screen.STATS,
                "INFO" to Screen.INFO, "PICKUPS" to Screen.PICKUPS,
            )
            // Two buttons per row, each weighted to half of the width; the eight links make four
            // rows.
            for (pair in links.chunked(2)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for ((label, to) in pair) {
                        Button(onClick = { ui.go(to) }, Modifier.weight(1f)) { Text(label, fontSize = 13.sp) }
                    }
                }
            }
        }
    }
}

// ---------------------------------------------------------------- the run

private suspend fun AwaitPointerEventScope.pressGame(game: GameState) {
    // One call handles one gesture: press() on the first unconsumed down, release() when that
    // pointer lifts or the gesture is cancelled.
    awaitFirstDown()
    game.press()
    waitForUpOrCancellation()
    game.release()
}

// Boosts while a pointer is held down, until it is lifted or the gesture is cancelled.
private suspend fun AwaitPointerEventScope.boostGame(game: GameState) {
    // Consuming the down matters: pointer events reach this child before the full-screen handler,
    // and that handler's awaitFirstDown ignores consumed downs, so pressing BOOST never also
    // counts as a press.
    val mark = awaitFirstDown()
    mark.consume()
    game.boostDown()
    waitForUpOrCancellation()
    game.boostUp()
}

/**
 * The run screen: a frame loop advances the game, a Canvas draws it with popups, and the HUD or
 * the results overlay is rebuilt on top every frame.
 */
@Composable
private fun GameScreen(ui: Ui) {
    val game = ui.game
    // Bumped once per frame; the key below reads it to rebuild the overlay.
    var frame by remember { mutableIntStateOf(0) }
    // Run time in seconds built from the capped dt, so drawing animation slows with the game
    // during stalls rather than jumping.
    var time by remember { mutableFloatStateOf(0f) }
    // Starts once per visit to the screen; the first frame only sets the baseline, so the first
    // update gets a real frame gap and not the time since startup.
    LaunchedEffect(Unit) {
        var last = withFrameNanos { it }
        // game.playing is checked between frames; once it turns false the loop ends and the app
        // goes home.
        while (game.playing) {
            withFrameNanos { now ->
                // A stalled frame counts as 50 ms at most, so the rider can't pass through the ground.
                val dt = ((now - last) / 1e9f).coerceAtMost(0.05f)
                last = now
                game.update(dt)
                time += dt
                frame++
            }
        }
        ui.go(Screen.HOME)
    }
    val measurer = rememberTextMeasurer()
    val particles = ui.progress.particlesOn
    Box(Modifier.fillMaxSize().pointerInput(game) { awaitEachGesture { pressGame(game) } }) {
        Canvas(Modifier.fillMaxSize()) {
            // The game receives the canvas size on every draw, so it follows any resize.
            game.W = size.width; game.H = size.height
            drawGame(game, time, particles)
            // Popups are placed in world coordinates minus the camera and centered horizontally on
            // their width.
            for (p in game.popups) {
                // Kind 1 is gold, kind 2 red, and any other kind white.
                val color = when (p.kind) { 1 -> GOLD; 2 -> Color(0xFFFF5A4A); else -> Color.White }
                val text = measurer.measure(p.text, TextStyle(color = color, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    shadow = Shadow(Color.Black, Offset(1f, 1f), 3f)))
                // Fades out linearly over 1.1 s of age: age 0 is opaque, 0.55 half, 1.1 or more
                // invisible.
                drawText(text, topLeft = Offset(p.wx - game.camX - text.size.width / 2f, p.wy - game.camY),
                    alpha = (1f - p.age / 1.1f).coerceIn(0f, 1f))
            }
        }
        // GameState isn't Compose state: the HUD is built anew each frame.
        key(frame) {
            // Once the game reports dead the results overlay replaces the HUD, while the frame
            // loop keeps running until playing turns false.
            if (game.dead) Results(game) else Hud(game)
        }
    }
}

@Composable
private fun Hud(game: GameState) {
    // Reads GameState fields directly; it stays current only because the caller rebuilds it each
    // frame.
    Column(Modifier.fillMaxSize().padding(10.dp)) {
        Row(Modifier.fillMaxWidth().panel()) {
            Column(Modifier.weight(1f)) {
                Text("${game.distance.toInt()} m", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text("COINS ${game.coinsPreview}", color = GOLD, fontWeight = FontWeight.Bold)
                if (game.ghostActive) Text("GHOST BEST ${game.ghostBestM} m", color = DIM, fontSize = 12.sp)
            }
            Column(horizontalAlignment = Alignment.End) {
                // Remaining lives are the allowed bad flips minus those used, e.g. 3 - 1 shows
                // LIVES 2.
                Text("LIVES ${game.maxBadFlips - game.badFlips}", fontWeight = FontWeight.Bold)
                Text("STREAK x${game.streakMul}", color = GOLD, fontWeight = FontWeight.Bold)
                // heat is passed as a fraction, and Meter clamps it to 0..1.
                Meter(game.heat, GOLD)
            }
        }
        // Needs both a positive combo and time left on its timer.
        if (game.combo > 0 && game.comboTimer > 0f) {
            Text("COMBO x${game.combo}", Modifier.align(Alignment.CenterHorizontally).padding(top = 6.dp).panel(),
                color = GOLD, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (game.shield) Text("SHIELD", color = Color(0xFFB57BEE), fontWeight = FontWeight.Bold)
            // Rounded to whole seconds, e.g. 5.4 s shows MAGNET 5s.
            if (game.magnetT > 0f) Text("MAGNET ${game.magnetT.roundToInt()}s", color = Color(0xFF60A5FA), fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.weight(1f))
        Row(verticalAlignment = Alignment.Bottom) {
            Column(Modifier.weight(1f)) {
                // The meter holds up to 3, so dividing by 3 maps it to the bar, e.g. 1.5 fills
                // half.
                Text("BOOST ${"%.1f".format(game.boostMeter)}", fontSize = 12.sp)
                Meter(game.boostMeter / 3f, Color(0xFF5EEAD4))
            }
            // The only boost control: the round button lights up while boostActive and takes holds
            // through boostGame.
            Box(
                Modifier.size(84.dp)
                    .background(if (game.boostActive) Color(0xFF5EEAD4) else Color(0xFF1F4F4A), CircleShape)
                    .pointerInput(game) { awaitEachGesture { boostGame(game) } },
                contentAlignment = Alignment.Center,
            ) {
                Text("BOOST", color = if (game.boostActive) Color.Black else Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun Meter(fraction: Float, color: Color) {
    Box(Modifier.width(90.dp).height(8.dp).background(Color(0x66FFFFFF), RoundedCornerShape(4.dp))) {
        Box(Modifier.width(90.dp * fraction.coerceIn(0f, 1f)).height(8.dp).background(color, RoundedCornerShape(4.dp)))
    }
}

@Composable
private fun Results(game: GameState) {
    // Semi-transparent scrim over the frozen run, with the summary card centered on it.
    Box(Modifier.fillMaxSize().background(Color(0x88000000)), contentAlignment = Alignment.Center) {
        Column(Modifier.padding(24.dp).panel(GOLD), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(game.deathReason, Modifier.fillMaxWidth(), fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            if (game.newRecord) Text("NEW RECORD!", Modifier.fillMaxWidth(), color = GOLD, fontSize = 18.sp,
                fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Line("Distance", "${game.distance.toInt()} m")
            Line("Flips", "${game.flips}")
            Line("Coins", "+${game.coinsEarned}", GOLD)
            // Bonus rows appear only when they apply; the record bonus is shown as a fixed +50.
            if (game.streakBonus > 0) Line("  streak bonus", "+${game.streakBonus}", GOLD)
            if (game.newRecord) Line("  record bonus", "+50", GOLD)
            Line("Treasures", "${game.treasuresFound}")
            Line("Stars", "${game.starsCollected}")
            Text("Tap to continue", Modifier.fillMaxWidth().padding(top = 8.dp), color = DIM, textAlign = TextAlign.Center)
        }
    }
}

// ---------------------------------------------------------------- characters, customize, crate

@Composable
private fun CharactersScreen(ui: Ui) {
    // Lists every character; only unlocked ones respond to taps.
    val p = ui.progress
    Menu(ui, "Characters") {
        Scrolling {
            for (c in CHARACTERS) {
                val unlocked = p.isCharacterUnlocked(c)
                val chosen = c.id == p.selectedCharacter
                // Tapping writes the selection and then calls changed(), so the gold frame moves
                // to the new choice.
                Row(
                    Modifier.fillMaxWidth().panel(if (chosen) GOLD else null)
                        .clickable(enabled = unlocked) { p.selectedCharacter = c.id; ui.changed() },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Canvas(Modifier.size(64.dp)) { drawRiderPreview(c.previewAppearance(), c.accent, 0f) }
                    Column(Modifier.weight(1f)) {
                        Text(c.name, fontWeight = FontWeight.Bold, color = if (chosen) GOLD else Color.White)
                        Text(c.tagline, fontSize = 12.sp, color = DIM)
                        Text("Momentum x${"%.2f".format(c.momentumMul)}  Jump x${"%.2f".format(c.jumpMul)}  " +
                            "Flip x${"%.2f".format(c.flipEase)}  Grip x${"%.2f".format(c.gripMul)}", fontSize = 11.sp)
                        // CHOSEN is tested first; an unlocked character that isn't chosen shows no
                        // status line.
                        when {
                            chosen -> Text("CHOSEN", color = GOLD, fontSize = 12.sp)
                            !unlocked -> Text("LOCKED - reach ${c.unlockAt} m", color = LOCKED, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CustomizeScreen(ui: Ui) {
    // Cosmetics shop and wardrobe, one slot at a time; the slot and the last message are local
    // state that resets when the screen is left.
    val p = ui.progress
    var slot by remember { mutableStateOf(Slot.SUIT) }
    var message by remember { mutableStateOf("") }
    // Previews use the current character's accent, so items look as they would on that rider.
    val accent = p.character().accent
    Menu(ui, "Customize") {
        Row(Modifier.fillMaxWidth().panel(), verticalAlignment = Alignment.CenterVertically) {
            Canvas(Modifier.size(90.dp)) { drawRiderPreview(p.appearance(), p.biome().particleColor, ui.clock.value) }
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.End) {
                Text("COINS ${p.coins}", color = GOLD, fontWeight = FontWeight.Bold)
                // Resets cosmetics, then shows a message and calls changed() so the preview and
                // item list redraw.
                SmallButton("RESET") { p.resetCosmetics(); message = "Back to the defaults"; ui.changed() }
            }
        }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            for (s in Slot.values()) {
                // Picking a slot also clears the message, so text about another slot's item
                // doesn't linger.
                Button(onClick = { slot = s; message = "" }, contentPadding = ButtonDefaults.TextButtonContentPadding,
                    colors = if (s == slot) ButtonDefaults.buttonColors(GOLD, Color.Black) else ButtonDefaults.buttonColors()) {
                    Text(s.label, fontSize = 13.sp)
                }
            }
        }
        if (message.isNotEmpty()) Text(message, color = GOLD)
        Scrolling {
            // Read once per composition; the gold frame and EQUIPPED label match items against it
            // by id.
            val equipped = p.equipped(slot)
            for (item in cosmeticsFor(slot)) {
                val rarity = rarityOf(item)
                val owned = p.isOwned(item)
                Row(
                    Modifier.fillMaxWidth().panel(if (item.id == equipped) GOLD else null).clickable {
                        // Branch order: owned items are equipped; otherwise a purchase is tried
                        // only when canBuy() is true, and a successful buy also equips; if buy()
                        // fails the cases below explain why.
                        message = when {
                            owned -> { p.equip(slot, item.id); "${item.name} equipped" }
                            p.canBuy(item) && p.buy(item) -> { p.equip(slot, item.id); "Bought ${item.name}" }
                            !p.isCosmeticUnlocked(item) -> "Reach ${item.unlockAt} m to unlock ${item.name}"
                            else -> "Need ${priceOf(item)} coins for ${item.name}"
                        }
                        // Called after every tap, including failed ones, so coins, ownership and
                        // equipped state are reread.
                        ui.changed()
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Canvas(Modifier.size(64.dp, 44.dp)) { drawCosmeticPreview(item, accent) }
                    Column(Modifier.weight(1f).padding(start = 8.dp)) {
                        Text(item.name, fontWeight = FontWeight.Bold)
                        Text(rarity.label, color = Color(rarity.argb), fontSize = 12.sp)
                    }
                    when {
                        item.id == equipped -> Text("EQUIPPED", color = GOLD, fontSize = 12.sp)
                        owned -> Text("OWNED", fontSize = 12.sp)
                        !p.isCosmeticUnlocked(item) -> Text("LOCKED ${item.unlockAt} m", color = LOCKED, fontSize = 12.sp)
                        else -> Text("${priceOf(item)} coins", color = GOLD, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun CrateScreen(ui: Ui) {
    // Opening spends coins on one random unowned cosmetic; won holds the last prize shown.
    val p = ui.progress
    var won by remember { mutableStateOf<Cosmetic?>(null) }
    var message by remember { mutableStateOf("") }
    Menu(ui, "Crate") {
        Column(Modifier.fillMaxWidth().panel(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("A crate holds one cosmetic you don't own yet; rarer ones turn up less often.")
            Line("Cost", "$CRATE_COST coins", GOLD)
            Line("Your coins", "${p.coins}", GOLD)
        }
        // The empty pool is tested before the coins, so a player who owns everything is told so
        // and charged nothing.
        Button(onClick = {
            val pool = p.unownedPool()
            when {
                // Both failure branches clear won, so an old prize panel disappears.
                pool.isEmpty() -> { won = null; message = "Nothing left to win: you own every cosmetic" }
                p.coins < CRATE_COST -> { won = null; message = "Not enough coins: a crate costs $CRATE_COST" }
                else -> {
                    // Coins are taken before the pick, and the item is added to owned right after,
                    // so it leaves the pool for the next crate.
                    p.addCoins(-CRATE_COST)
                    // Each opening seeds weightedPick with a fresh random int.
                    val item = weightedPick(pool, Random.nextInt())
                    p.grantOwned(item)
                    p.cratesOpened += 1
                    won = item
                    message = "You won"
                }
            }
            ui.changed()
        }, Modifier.fillMaxWidth().height(52.dp)) { Text("OPEN CRATE", fontSize = 18.sp) }
        if (message.isNotEmpty()) Text(message, color = GOLD)
        // The prize panel is framed and tinted with its rarity color.
        won?.let { item ->
            val rarity = rarityOf(item)
            Row(Modifier.fillMaxWidth().panel(Color(rarity.argb)), verticalAlignment = Alignment.CenterVertically) {
                Canvas(Modifier.size(90.dp, 64.dp)) { drawCosmeticPreview(item, p.character().accent) }
                Column(Modifier.padding(start = 10.dp)) {
                    Text(item.name, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text("${rarity.label} ${item.slot.label}", color = Color(rarity.argb))
                }
            }
        }
    }
}

// ---------------------------------------------------------------- worlds

@Composable
private fun BiomesScreen(ui: Ui) {
    // Lists every world; tapping any one, locked or not, opens its detail page.
    val p = ui.progress
    Menu(ui, "Worlds") {
        Scrolling {
            for (b in BIOMES) {
                val unlocked = p.isBiomeUnlocked(b)
                val chosen = b.id == p.selectedBiome
                Row(
                    Modifier.fillMaxWidth().panel(if (chosen) GOLD else null)
                        .clickable { ui.detail = b; ui.go(Screen.WORLD_DETAIL) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A static thumbnail: clock at 0 and no particles, clipped to its small box.
                    Canvas(Modifier.size(56.dp, 40.dp).clipToBounds()) { drawMenuBackdrop(b, 0f, false) }
                    Column(Modifier.weight(1f).padding(start = 8.dp)) {
                        Text(b.name, fontWeight = FontWeight.Bold, color = if (chosen) GOLD else Color.White)
                        // Worlds with no region entry show an empty line.
                        Text(WORLD_REGION[b.id] ?: "", fontSize = 11.sp, color = DIM)
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        // Locked worlds hide their best distance and show LOCKED instead.
                        if (unlocked) Text("BEST ${p.biomeBest(b.id)} m", fontSize = 12.sp)
                        else Text("LOCKED", color = LOCKED, fontSize = 12.sp)
                        Text("from ${b.unlockAt} m", fontSize = 11.sp, color = DIM)
                    }
                }
            }
        }
    }
}

@Composable
private fun WorldDetailScreen(ui: Ui) {
    val p = ui.progress
    val b = ui.detail
    // BACK returns to the world list, not home, and the backdrop shows this world instead of the
    // selected one.
    Menu(ui, b.name, biome = b, back = Screen.BIOMES) {
        Scrolling {
            Column(Modifier.fillMaxWidth().panel(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(WORLD_REGION[b.id] ?: "", color = GOLD, fontWeight = FontWeight.Bold)
                Text(b.fact)
                Line("Unlocks at", "${b.unlockAt} m")
                Line("Your best here", "${p.biomeBest(b.id)} m")
            }
            // The detail and star panels appear only for worlds that have entries in those maps.
            WORLD_DETAILS[b.id]?.let { rows ->
                Column(Modifier.fillMaxWidth().panel()) { for ((k, v) in rows) Line(k, v) }
            }
            WORLD_STARS[b.id]?.let { rows ->
                Column(Modifier.fillMaxWidth().panel()) {
                    Text("Nearby stars", fontWeight = FontWeight.Bold)
                    for ((k, v) in rows) Line(k, v)
                }
            }
        }
        when {
            // Selected takes priority over locked; only an unlocked world that isn't selected
            // offers RIDE HERE.
            b.id == p.selectedBiome -> Text("You ride this world", Modifier.fillMaxWidth(), color = GOLD, textAlign = TextAlign.Center)
            !p.isBiomeUnlocked(b) -> Text("LOCKED - reach ${b.unlockAt} m", Modifier.fillMaxWidth(), color = LOCKED, textAlign = TextAlign.Center)
            else -> Button(onClick = { p.selectedBiome = b.id; ui.changed() }, Modifier.fillMaxWidth()) { Text("RIDE HERE") }
        }
    }
}

// ---------------------------------------------------------------- settings, stats, info, pickups

@Composable
private fun SettingsScreen(ui: Ui) {
    // Each control writes straight to progress and calls changed() so the shown value updates.
    val p = ui.progress
    var message by remember { mutableStateOf("") }
    Menu(ui, "Settings") {
        Scrolling {
            // Lives step by 1 within 1..9; at a bound the button does nothing.
            Stepper("Lives", "${p.lives}", "FEWER LIVES", "MORE LIVES") { d ->
                p.lives = (p.lives + d).coerceIn(1, 9); ui.changed()
            }
            // Curviness steps by 0.25 within 0.5..2, e.g. 1.00 becomes 1.25 after CURVIER.
            Stepper("Curviness", "%.2f".format(p.curviness), "FLATTER", "CURVIER") { d ->
                p.curviness = (p.curviness + d * 0.25f).coerceIn(0.5f, 2f); ui.changed()
            }
            // The step works in whole percent so repeated steps don't drift: 0.15 becomes 15, plus
            // 5 is 20, stored as 0.20; the range is 0%..60%.
            Stepper("Rocks", "${(p.rockChance * 100).roundToInt()}%", "FEWER ROCKS", "MORE ROCKS") { d ->
                p.rockChance = ((p.rockChance * 100).roundToInt() + d * 5).coerceIn(0, 60) / 100f; ui.changed()
            }
            Toggle("Particles", p.particlesOn) { p.particlesOn = it; ui.changed() }
            Toggle("Ghost racer", p.ghostOn) { p.ghostOn = it; ui.changed() }
            // Sound also reaches the audio at once through applySound, not only on the next
            // launch.
            Toggle("Sound", p.soundOn) { p.soundOn = it; ui.applySound(it); ui.changed() }
            Column(Modifier.fillMaxWidth().panel()) {
                Text("Erosion of ${p.biome().name}: the ground you carved stays until reset.", fontSize = 13.sp)
                SmallButton("RESET EROSION") {
                    // Resets the selected world with the game's current seed; the message is local
                    // state, so it shows without changed().
                    p.resetErosion(p.selectedBiome, ui.game.seed)
                    message = "Erosion of ${p.biome().name} reset"
                }
                if (message.isNotEmpty()) Text(message, color = GOLD)
            }
        }
    }
}

@Composable
private fun Stepper(label: String, value: String, less: String, more: String, step: (Int) -> Unit) {
    Column(Modifier.fillMaxWidth().panel()) {
        Line(label, value)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SmallButton(less) { step(-1) }
            SmallButton(more) { step(1) }
        }
    }
}

@Composable
private fun Toggle(label: String, on: Boolean, set: (Boolean) -> Unit) {
    // The whole row toggles, and toggleable hands the negated value to set.
    Row(Modifier.fillMaxWidth().panel().toggleable(on) { set(it) }) {
        Text(label, Modifier.weight(1f))
        Text(if (on) "ON" else "OFF", color = if (on) Color(0xFF5EEAD4) else LOCKED, fontWeight = FontWeight.Bold)
    }
}

// A single achievement entry.
private class Ach(val name: String, val desc: String, val cur: Float, val target: Float) {
    /**
     * Complete once the current value reaches the target.
     */
    val done: Boolean get() = cur >= target
}

@Composable
private fun StatsScreen(ui: Ui) {
    val p = ui.progress
    // Rebuilt from progress on each composition, so progress is always current.
    val achievements = listOf(
        Ach("First Tracks", "Finish a run", p.totalRuns.toFloat(), 1f),
        Ach("Far Out", "Reach 1,000 m in one run", p.bestDistance.toFloat(), 1000f),
        Ach("Marathon", "Ride 20,000 m in all", p.totalDistance.toFloat(), 20000f),
        Ach("Acrobat", "Land 100 flips", p.totalFlips.toFloat(), 100f),
        Ach("Sculptor", "Carve 50,000 wear", p.totalCarved.toFloat(), 50000f),
        Ach("Combo King", "Reach a x10 combo", p.bestCombo.toFloat(), 10f),
        Ach("Hoarder", "Earn 5,000 coins", p.totalCoinsEarned.toFloat(), 5000f),
        Ach("Crate Cracker", "Open 10 crates", p.cratesOpened.toFloat(), 10f),
        Ach("Collector", "Own 30 cosmetics", p.ownedCosmeticCount().toFloat(), 30f),
        Ach("Explorer", "Ride 5 worlds", p.biomesRidden().toFloat(), 5f),
        Ach("Regular", "Claim a 7-day streak", p.dailyStreakDays.toFloat(), 7f),
    )
    Menu(ui, "Stats") {
        Scrolling {
            Column(Modifier.fillMaxWidth().panel()) {
                Line("Best distance", "${p.bestDistance} m")
                Line("Total distance", "${p.totalDistance} m")
                Line("Runs", "${p.totalRuns}")
                Line("Flips", "${p.totalFlips}")
                Line("Carved", "${p.totalCarved}")
                Line("Best combo", "x${p.bestCombo}")
                Line("Coins earned", "${p.totalCoinsEarned}")
                Line("Crates opened", "${p.cratesOpened}")
                Line("Cosmetics owned", "${p.ownedCosmeticCount()} / ${allCosmetics().size}")
                Line("Worlds ridden", "${p.biomesRidden()} / ${BIOMES.size}")
                Line("Daily streak", "${p.dailyStreakDays} days")
            }
            Text("Achievements", fontWeight = FontWeight.Bold)
            for (a in achievements) {
                Row(Modifier.fillMaxWidth().panel(if (a.done) GOLD else null), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(a.name, fontWeight = FontWeight.Bold)
                        Text(a.desc, fontSize = 12.sp, color = DIM)
                    }
                    if (a.done) Text("DONE", color = GOLD, fontWeight = FontWeight.Bold)
                    else Text("${minOf(a.cur, a.target).toLong()} / ${a.target.toLong()}", fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
private fun InfoScreen(ui: Ui) {
    // Static help text: one titled panel per topic.
    Menu(ui, "How to play") {
        Scrolling {
            for ((title, text) in listOf(
                "Jump" to "Tap to jump. A tap just after leaving a crest still counts.",
                "Flip" to "Hold while in the air to spin backwards. Land within a small angle of a whole turn to score the flip; a bad landing is a crash.",
                "Boost" to "Hold BOOST to speed up. The meter drains while boosting and refills slowly; boost pickups fill it past full, up to 3.",
                "Carve" to "Riding wears the ground down, and the wear stays for the next run in the same world. Carve deep enough over buried treasure to reveal and collect it.",
                "Crashes" to "Rocks, steep walls and bad landings each cost a life. When the lives run out the run ends. A shield takes one crash for you.",
                "Streaks" to "Riding, flips and pickups heat up your streak (x2, x3, x5); a crash cools it. The best streak of the run multiplies the flip, carve and combo coins.",
                "Coins" to "Coins come from distance, flips, carving, combos, pickups and treasure, plus 50 for a new record. Spend them on cosmetics and crates.",
            )) {
                Column(Modifier.fillMaxWidth().panel()) {
                    Text(title, fontWeight = FontWeight.Bold, color = GOLD)
                    Text(text, fontSize = 14.sp)
                }
            }
        }
    }
}

private class PickupInfo(
    val kind: String, val name: String, val effect: String,
    val where: String, val rarity: String, val color: Color,
)

@Composable
private fun PickupsScreen(ui: Ui) {
    /**
     * Converts a Rarity into its label and color, so each entry only names its rarity.
     */
    fun info(kind: String, name: String, effect: String, where: String, rarity: Rarity) =
        PickupInfo(kind, name, effect, where, rarity.label, Color(rarity.argb))
    val pickups = listOf(
        info("coin", "Coin", "+2 coins", "In arcs of five over the ground, one arc every 16 m (82% of them)", Rarity.COMMON),
        info("star", "Star", "+12 coins and a bigger streak", "The middle of a mid or high arc", Rarity.UNCOMMON),
        info("treasure", "Buried Treasure", "+25 coins", "Buried under about half of the spots 22.5 m apart; carve 9 deep to reveal it", Rarity.RARE),
        info("boost", "Boost", "+0.85 boost, filling the meter up to 3", "Half of the power-ups, floating in slots 37.5 m apart", Rarity.COMMON),
        info("magnet", "Magnet", "Collects coins and stars from far around for 6 s", "About a quarter of the power-ups", Rarity.UNCOMMON),
        info("shield", "Shield", "Takes the next crash for you", "About a fifth of the power-ups", Rarity.RARE),
        info("life", "Extra Life", "Gives back a lost life, or adds one", "7% of the power-ups, floating highest", Rarity.EPIC),
    )
    Menu(ui, "Pickups") {
        Scrolling {
            for (it in pickups) {
                Row(Modifier.fillMaxWidth().panel(), verticalAlignment = Alignment.CenterVertically) {
                    Canvas(Modifier.size(48.dp)) {
                        // Draws at double size about the canvas center, animated by the shared
                        // clock.
                        scale(2f) { drawCollectibleIcon(it.kind, center, ui.clock.value) }
                    }
                    Column(Modifier.weight(1f).padding(start = 8.dp)) {
                        Row {
                            Text(it.name, Modifier.weight(1f), fontWeight = FontWeight.Bold)
                            Text(it.rarity, color = it.color, fontSize = 12.sp)
                        }
                        Text(it.effect, fontSize = 13.sp)
                        Text(it.where, fontSize = 12.sp, color = DIM)
                    }
                }
            }
        }
    }
}
