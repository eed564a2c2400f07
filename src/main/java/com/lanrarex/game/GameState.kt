/*
 * Runs one ride of a side-scrolling rider over seeded, procedurally generated ground, with ground
 * wear that is saved between runs. startRun loads the loadout, the saved wear and treasures for
 * the biome and seed, and the optional ghost track, then sets playing. After that, update advances
 * one frame: it moves the rider, runs ground or air physics, and resolves flips, crashes and
 * pickups. press and release feed the flip controls. The crash counter ends the run through die,
 * which pays coins into progress, saves wear and treasures to SharedPreferences and may store a
 * new ghost track.
 */
package com.lanrarex.game

import android.content.Context
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Run simulation: terrain and carved wear, rider physics, flips and combos, arc pickups,
 * powerups, buried treasure and the ghost racer.
 */
class GameState(ctx: Context, val progress: Progress) {
    /**
     * Holds the wear and treasure strings, keyed by biome id and seed.
     */
    private val prefs = ctx.getSharedPreferences("erosion_rider", Context.MODE_PRIVATE)

    // ---- equipped loadout (snapshot at run start) ----
    var character = progress.character()
    var biome = progress.biome()
    var appearance = progress.appearance()
    /**
     * Every hashed feature and both persistence keys depend on this. Terrain heights stay cached
     * in keyMemo until startRun clears it.
     */
    var seed = 123456
    var curviness = 1f
    var rockChance = 0.25f
    var maxBadFlips = 3

    // ---- terrain memo + geology ----
    private val keyMemo = HashMap<Int, Float>()
    /**
     * Maps a CELL-wide column index to extra depth in pixels, capped at MAX_WEAR. Screen y grows
     * downward, so wear lowers the ground.
     */
    val wear = HashMap<Int, Float>()
    /**
     * loadWear fills this with the stored total, but startRun then resets it to 0, so it counts
     * only this run's new carving.
     */
    var carved = 0f

    // ---- player ----
    var W = 1080f; var H = 1920f
    /**
     * World x; the run starts at 200, and distance and ghost sampling are measured from there.
     */
    var rx = 200f
    var ry = 0f
    var vy = 0f
    var angle = 0f
    var angVel = 0f
    var onGround = false
    /**
     * Grace time after leaving the ground during which press still jumps.
     */
    var coyote = 0f
    var momentum = 0f
    var distance = 0f
    var flips = 0
    /**
     * Counts every unshielded crash, not only bad landings; the run ends when it reaches
     * maxBadFlips.
     */
    var badFlips = 0

    /**
     * While positive, crash() ignores further hits, so one obstacle cannot cost several lives.
     */
    private var crashCd = 0f

    var dead = false
    var playing = false
    var holding = false
    var newRecord = false
    var coinsEarned = 0
    var deathReason = ""

    /**
     * Refills only up to 1, but a boost powerup can push it as high as 3.
     */
    var boostMeter = 1f
    var boosting = false
    val boostActive get() = boosting && boostMeter > 0f
    var shake = 0f

    // combo
    var combo = 0
    var comboTimer = 0f
    var comboBonus = 0        // bonus coins from combo flips this run
    var runMaxCombo = 0       // longest combo this run
    /**
     * Scales physics time (dt) when the rider is far above the ground; timers still use unscaled
     * time.
     */
    var slowmo = 1f
    var camX = 0f
    var camY = 0f

    class Popup(val text: String, val wx: Float, var wy: Float, var age: Float, val kind: Int)
    val popups = ArrayList<Popup>()

    // chain multiplier (heat)
    var heat = 0f
    /**
     * Highest streakMul reached this run; die() pays base × (peakStreak − 1) on top of base.
     */
    var peakStreak = 1

    // pickup arcs
    val arcN get() = ARC_N
    var pickupCoins = 0
    // arc pickups: 82% of arcs appear; tier 0 low, 1 mid, 2 high
    fun arcActive(a: Int) = hashRand(seed, a * 37 + 3) < 0.82f
    /**
     * Places the arc 120 to 340 px into its ARC_SPACING slot.
     */
    private fun arcX(a: Int) = a * ARC_SPACING + 120f + hashRand(seed, a * 37 + 4) * 220f
    private fun arcTier(a: Int): Int {
        val r = hashRand(seed, a * 37 + 5)
        // For example, r = 0.6 gives tier 1 and r = 0.9 gives tier 2.
        return if (r < 0.55f) 0 else if (r < 0.85f) 1 else 2
    }
    var starsCollected = 0
    fun pickupTaken(key: Int) = pickupsGot.contains(key)
    /** key = arcIdx*16 + j. The middle pickup of a mid or high arc is a star. */
    fun pickupIsStar(a: Int, j: Int) = arcTier(a) >= 1 && j == 2
    /**
     * Spreads pickup j at t = j/4 across ARC_SPAN on a parabola above the ground. For tier 2, j =
     * 2 sits 150 + 120 px up and j = 0 sits 150 px up, each raised a further 20 px.
     */
    fun pickupWorld(a: Int, j: Int): FloatArray {
        val t = j / 4f
        val x = arcX(a) + (t - 0.5f) * ARC_SPAN
        val tier = arcTier(a)
        val lift = when (tier) { 1 -> 70f; 2 -> 150f; else -> 0f }
        val arch = when (tier) { 1 -> 90f; 2 -> 120f; else -> 72f }
        val y = groundY(x) - (lift + arch * (1f - (t * 2f - 1f) * (t * 2f - 1f)))
        return floatArrayOf(x, y - 20f)
    }

    // powerups: one hashed slot every 1500px, rarer than arcs
    fun powerupType(p: Int): Int {            // -1 none, else 0 boost 1 magnet 2 shield 3 extra life
        // About 58% of slots hold a powerup. Of those, roughly 50% are boost, 24% magnet, 19%
        // shield and 7% extra life.
        if (hashRand(seed, p*53+1) > 0.58f) return -1
        val r = hashRand(seed, p*53+2)
        return when { r < 0.50f -> 0; r < 0.74f -> 1; r < 0.93f -> 2; else -> 3 }
    }
    private fun powerupX(p: Int) = p * POWERUP_SPACING + 400f + hashRand(seed, p*53+3) * 520f
    fun powerupTaken(p: Int) = powerupsGot.contains(p)
    fun powerupWorld(p: Int): FloatArray {
        val t = powerupType(p)
        // Heights are taken from the ground at the powerup's own x, including wear.
        val lift = when (t) { 0 -> 110f; 1 -> 150f; 2 -> 175f; 3 -> 220f; else -> 120f }
        val y = groundY(powerupX(p)) - lift
        return floatArrayOf(powerupX(p), y - 20f)
    }
    /**
     * Arc keys are a*16+j; powerup keys are slot indices.
     */
    val pickupsGot = HashSet<Int>()
    val powerupsGot = HashSet<Int>()

    // buried treasure (~50% of treasure ids active); carve down to the reveal depth to collect
    fun treasureActive(k: Int) = hashRand(seed, k*29+7) < 0.5f
    fun treasureX(k: Int) = k * TREASURE_SPACING + 220f + hashRand(seed, k*29+8) * 380f
    val treasureRevealDepth get() = TREASURE_DEPTH
    fun treasureTaken(k: Int) = treasures.contains(k)
    /**
     * Uses the unworn ground, so the buried point stays fixed while the wear above it deepens.
     */
    fun treasureBuriedY(k: Int) = baseGroundY(treasureX(k)) + treasureRevealDepth
    val treasures = HashSet<Int>()
    var treasureCoins = 0
    var treasuresFound = 0

    /**
     * Ignored unless a run is live.
     */
    fun boostDown() { if (playing && !dead) boosting = true }
    fun boostUp() { boosting = false }

    // coins the run would pay out right now, before streak and record bonuses
    val coinsPreview: Int
        get() = distance.toInt() / 5 + flips * 8 + carved.toInt() / 40 + comboBonus + treasureCoins + pickupCoins

    val streakMul: Int
        get() = if (heat >= 0.82f) 5 else if (heat >= 0.55f) 3 else if (heat >= 0.28f) 2 else 1

    /**
     * Spawns at the rider and keeps at most 14, dropping the oldest.
     */
    private fun popup(text: String, kind: Int) {
        popups.add(Popup(text, rx, ry - 70f, 0f, kind))
        if (popups.size > 14) popups.removeAt(0)
    }

    /**
     * Index of the next ghost sample to record.
     */
    private var nextSample = 0
    // powerup stats for this run
    var boostsGained = 0
    var livesGained = 0
    var shieldsGained = 0
    var magnetsGained = 0
    var magnetT = 0f   // seconds of magnet left
    var shield = false  // one-hit buffer
    /**
     * Best distance stored for this biome and seed; die() overwrites the ghost only when it is
     * beaten.
     */
    var ghostBestM = 0
    // ghost racer (ry sampled every 24px of rx)
    private var ghost: FloatArray? = null
    /**
     * ry values, one per GHOST_STEP of rx, capped at GHOST_MAX.
     */
    private val recorded = ArrayList<Float>(1024)
    val ghostActive get() = ghost != null

    /**
     * Does nothing until startRun sets playing, or once dead. Cosmetic timers use dtRaw; movement,
     * boost and crash cooldown use the slowmo-scaled dt.
     */
    fun update(dtRaw: Float) {
        if (dead || !playing) return
        // Targets slow motion when airborne more than 240 px above the ground.
        val targetSlow = if (!onGround && groundY(rx) - ry > 240f) 0.55f else 1f
        // Closes 10% of the gap each frame, so the easing speed depends on frame rate.
        slowmo += (targetSlow - slowmo) * 0.1f
        val dt = dtRaw * slowmo
        if (shake > 0f) shake = (shake - 55f * dtRaw).coerceAtLeast(0f)
        if (comboTimer > 0f) { comboTimer -= dtRaw; if (comboTimer <= 0f) combo = 0 }
        val it = popups.iterator()
        // Popups drift up at 42 px/s and are removed after 1.1 s.
        while (it.hasNext()) { val p = it.next(); p.age += dtRaw; p.wy -= 42f*dtRaw; if (p.age > 1.1f) it.remove() }
        if (heat > 0f) heat = (heat - 0.13f*dtRaw).coerceAtLeast(0f)
        if (streakMul > peakStreak) peakStreak = streakMul
        if (crashCd > 0f) crashCd -= dt

        if (boostActive) boostMeter = (boostMeter - dt * BOOST_DRAIN).coerceAtLeast(0f)
        else if (boostMeter < 1f) boostMeter = (boostMeter + dt * BOOST_REFILL).coerceAtMost(1f)
        if (magnetT > 0f) magnetT -= dtRaw

        // The distance factor caps at 1.8 from 3200 m. For example, at 2000 m with no boost or
        // momentum, speed is BASE_SPEED × 1.5.
        val speed = BASE_SPEED * (1f + minOf(distance / 4000f, 0.8f)) * ((1f
            + (if (boostActive) BOOST_MUL else 0f)) + momentum * 0.6f)
        rx += speed * dt
        // 40 px of travel counts as one metre.
        distance = (rx - 200f) / 40f
        recordSample()

        // Includes wear, so freshly carved ground is where the rider stands.
        val gy = groundY(rx)

        if (onGround) {
            // Height difference across 28 px. It is positive when the ground ahead is lower, so
            // descents build momentum, amplified up to 1.7× by grip on fully worn ground.
            val slope = groundY(rx + 14f) - groundY(rx - 14f)
            val grip = 1f + (wearAt(rx) / MAX_WEAR) * 0.7f
            momentum += slope * 0.01f * HILL_MOMENTUM * grip * dt * 8f * character.momentumMul
            // Decays momentum by about 60% per second before clamping.
            momentum -= momentum * 0.6f * dt
            momentum = momentum.coerceIn(-0.3f, 2.2f * character.momentumMul)

            ry = gy
            coyote = COYOTE

            // Tilts the board toward the terrain angle over the same 28 px baseline.
            val target = atan2(slope.toDouble(), 28.0).toFloat()
            angle += (target - angle) * min(1f, GROUND_TILT_LERP * dt)

            // Faster riders carve harder, and the deepened ground feeds back into grip and
            // groundY.
            carve(rx, dt, EROSION_RATE * character.gripMul * (0.6f + momentum * 0.5f))

            heat = (heat + dtRaw * 0.085f * (0.4f + momentum)).coerceAtMost(1f)

            // treasure: collected when close and the ground above it is carved deep enough
            run { val k0=(rx/TREASURE_SPACING).roundToInt()
                for (k in k0-1..k0+1) {
                    if (!treasureActive(k) || treasures.contains(k)) continue
                    val tx = treasureX(k); val buried = abs(rx-tx)<34f
                    if (buried && wearAt(tx) >= treasureRevealDepth) { treasures.add(k); treasureCoins+=TREASURE_COINS; treasuresFound++
                        popup("TREASURE +25",1); shake+=7f; heat=(heat+0.15f).coerceAtMost(1f); audio?.record() }
                } }

            // A strongly negative slope means the ground ahead rises steeply.
            if (slope < -46f && speed > 360f) crash("Hit a wall")
            // When the ground drops away at speed, the rider launches upward (negative vy) with
            // more lift from momentum.
            if (slope > CREST_LAUNCH && speed > 340f) { onGround = false; vy = -55f - momentum * 45f }
            val rk = (rx / ROCK_SPACING).roundToInt()
            // Rocks are checked only on the ground, so an airborne rider clears them.
            for (k in rk - 1..rk + 1) if (rockActive(k) && abs(rx - rockX(k)) < 20f) crash("Smashed a rock")
        } else {
            vy += GRAV * dt
            ry += vy * dt
            if (coyote > 0f) coyote -= dt

            // Holding spins the angle negative, which is the direction counted as flips on
            // landing.
            if (holding) {
                angVel -= character.flipEase * FLIP_TORQUE * dt
                if (angVel < -FLIP_MAX) angVel = -FLIP_MAX
            } else {
                angVel += (0f - angVel) * min(1f, dt * 8f)
                // Releasing damps the spin, and levels the board only when it is already within
                // TAP_LEVEL_ARC.
                if (abs(angle) < TAP_LEVEL_ARC) angle += (0f - angle) * min(1f, dt * 8f)
            }
            angle += angVel * dt

            // Lands only while falling, so a rising rider can pass below the surface line.
            if (ry >= gy && vy > 0f) {
                onGround = true
                ry = gy
                angVel = 0f

                // For example, vy 450 gives impact 0.5.
                val landImpact = (vy / 900f).coerceIn(0f, 1f)
                // For example, angle −6.5 gives turns 1 and err ≈ 0.22, a clean flip. Angle −3.1
                // gives turns 0 and err 3.1, so it is a bad landing. Positive rotation never
                // scores.
                val turns = (-angle / (2f * PI.toFloat())).roundToInt()
                val err = abs(-angle - turns * 2f * PI.toFloat())

                if (turns >= 1 && err < 0.6f) {
                    flips += turns
                    momentum += 0.7f * turns
                    audio?.flip()
                    combo += turns; comboTimer = 2.2f
                    heat = (heat + 0.12f * turns).coerceAtMost(1f)
                    if (combo > runMaxCombo) runMaxCombo = combo
                    // For example, a second single flip within 2.2 s makes combo 2, which pays +4
                    // and shows as a combo popup.
                    val bonus = combo * 2
                    comboBonus += bonus
                    shake += 3f + turns
                    popup(if (combo > turns) "COMBO x$combo  +$bonus" else "+$turns FLIP  +$bonus", if (combo > turns) 1 else 0)
                } else if (err > 1.2f) {
                    crash("Bad landing")
                } else if (landImpact > 0.25f) {
                    audio?.land(landImpact)
                    if (landImpact > 0.6f) shake += landImpact * 8f
                }
                // Clears leftover rotation so it cannot count toward the next jump.
                angle = 0f
            }
        }
        // A fatal crash ends the run here: die() has paid it out and silenced surf and boost.
        if (dead) return

        // arc pickups (magnet widens the pickup radius)
        val pr = if (magnetT > 0f) MAGNET_R else PICKUP_R
        val ai = (rx/ARC_SPACING).roundToInt()
        for (a in ai-1..ai+1) { if (!arcActive(a)) continue
            // Keys stay distinct only while j < 16.
            for (j in 0 until ARC_N) { val k = a*16+j
                if (pickupsGot.contains(k)) continue
                // Distances are measured to a point 20 px above the rider's feet.
                val fx = pickupWorld(a,j); val dx=fx[0]-rx; val dy=fx[1]-(ry-20f)
                if (dx*dx+dy*dy < pr*pr) { pickupsGot.add(k)
                    if (pickupIsStar(a,j)) { pickupCoins+=STAR_VAL; starsCollected++; popup("\u2605 +12",1); audio?.record(); shake+=3f; heat=(heat+0.06f).coerceAtMost(1f) }
                    else { pickupCoins+=COIN_VAL; audio?.coin(); heat=(heat+0.02f).coerceAtMost(1f) } } } }
        // powerups
        val pi = (rx/POWERUP_SPACING).roundToInt()
        for (p in pi-1..pi+1) { if (powerupsGot.contains(p)) continue; val t = powerupType(p); if (t<0) continue
            val fx = powerupWorld(p); val dx=fx[0]-rx; val dy=fx[1]-(ry-20f)
            if (dx*dx+dy*dy < PICKUP_R*PICKUP_R) { powerupsGot.add(p); shake+=4f
                // A boost can stack above the normal meter, up to 3.
                when (t) { 0->{ boostMeter=(boostMeter+0.85f).coerceAtMost(3f); boostsGained++; popup("BOOST +",1); audio?.coin() }
                          1->{ magnetT=MAGNET_TIME; magnetsGained++; popup("MAGNET",1); audio?.coin() }
                          2->{ shield=true; shieldsGained++; popup("SHIELD",1); audio?.record() }
                          // Refunds a crash already taken; otherwise raises the cap.
                          3->{ if (badFlips>0) badFlips-- else maxBadFlips++; livesGained++; popup("+1 LIFE",1); audio?.record(); shake+=4f } }
                heat=(heat+0.08f).coerceAtMost(1f) } }

        // Keeps the rider 32% across and 55% down the screen.
        camX = (rx - W * 0.32f)
        camY = (ry - H * 0.55f)
        audio?.setSurf(if (onGround) (0.2f + momentum * 0.32f).coerceIn(0f, 1f) else 0.03f)
        audio?.setBoost(if (boostActive) 1f else 0f)
    }

    /**
     * Every call on this is null-safe, so the simulation runs with no audio attached.
     */
    var audio: Audio? = null

    // ---------------- run lifecycle ----------------
    fun press() {
        if (!playing) return
        if (dead) { playing = false; return }
        holding = true
        if (onGround || coyote > 0f) {
            vy = -(character.jumpMul * JUMP_V + momentum * JUMP_MOM_BONUS)
            onGround = false
            coyote = 0f
            angVel = 0f
            audio?.jump()
        }
    }
    fun release() { holding = false }

    /**
     * A shield absorbs one hit and starts a 0.6 s cooldown instead of counting a crash.
     */
    private fun crash(reason: String) {
        if (crashCd > 0f) return
        if (shield) {
            shield = false
            crashCd = 0.6f; shake += 9f
            popup("SHIELD!", 1); audio?.record()
            return
        }
        audio?.crash()
        heat = 0f
        shake += 16f; popup("CRASH!", 2)
        badFlips++
        crashCd = 0.8f
        // The knockback vy matters only while airborne; the ground branch snaps ry to the ground.
        momentum = -0.1f; vy = -260f; angle = 0f
        if (badFlips >= maxBadFlips) die(reason)
    }

    /**
     * Commits the run before computing coins, because the new-record flag adds 50. Only the base
     * term (flips, carving, combo) is multiplied by the streak. For example, a base of 44 with
     * peakStreak 3 adds a streakBonus of 88.
     */
    private fun die(reason: String) {
        dead = true
        holding = false
        deathReason = reason
        audio?.setSurf(0f); audio?.setBoost(0f)
        saveWear()
        saveTreasures()
        val dM = distance.toInt()
        newRecord = progress.commitRun(dM, flips, carved.toInt(), biome.id)
        val base = flips * 8 + carved.toInt() / 40 + comboBonus
        streakBonus = base * (peakStreak - 1)
        coinsEarned = dM / 5 + base + streakBonus + treasureCoins + pickupCoins + if (newRecord) 50 else 0
        progress.addCoins(coinsEarned)
        if (runMaxCombo > progress.bestCombo) progress.bestCombo = runMaxCombo
        if (newRecord) audio?.record()
        // Saves the ghost only when this run beats the stored best and has samples.
        if (dM > ghostBestM && recorded.isNotEmpty()) {
            progress.saveGhost(biome.id, seed, recorded.toFloatArray())
            progress.setGhostBest(biome.id, seed, dM)
        }
    }

    var streakBonus = 0

    /**
     * Catches up all sample slots passed this frame, giving each the current ry.
     */
    private fun recordSample() {
        val need = ((rx - 200f) / GHOST_STEP).toInt()
        while (nextSample <= need && recorded.size < GHOST_MAX) { recorded.add(ry); nextSample++ }
    }

    // rock positions
    fun rockX(k: Int) = k * ROCK_SPACING + 60f

    // ---------------- terrain / geology (seed-aware, memoized) ----------------
    private fun hashRand(s: Int, i: Int): Float {
        var h = (s * 73856093) xor (i * 19349663)
        h = (h xor (h ushr 13)) * 1274126177
        h = h xor (h ushr 16)
        return (h and 0x7fffffff) / 2147483647f
    }

    /**
     * Blends 55% of the previous key with 45% of a hashed target and clamps to 281.6..1024, with
     * negative indices fixed at 704. A first lookup far ahead recurses back to the nearest cached
     * key.
     */
    private fun keyHeight(i: Int): Float {
        if (i < 0) return 704f
        val memo = keyMemo[i]
        if (memo != null) return memo
        val n = hashRand(seed, i)
        val prev = if (i > 0) keyHeight(i - 1) else 704f
        val span = (70f + hashRand(seed, i * 7 + 1) * 90f) * curviness
        val target = 576f + sin(i * 0.6f) * 60f * curviness + (n - 0.5f) * 2f * span
        var h = prev * 0.55f + target * 0.45f
        h = h.coerceIn(281.6f, 1024f)
        keyMemo[i] = h
        return h
    }

    /**
     * Catmull-Rom spline: returns y1 at t = 0 and y2 at t = 1, shaped by the outer points.
     */
    private fun catmull(y0: Float, y1: Float, y2: Float, y3: Float, t: Float): Float {
        val t2 = t * t; val t3 = t2 * t
        return 0.5f * ((2f * y1) + (-y0 + y2) * t + (2f * y0 - 5f * y1 + 4f * y2 - y3) * t2 + (-y0 + 3f * y1 - 3f * y2 + y3) * t3)
    }

    /**
     * For example, x = 2.5 × KEY_SPACING interpolates between keys 2 and 3 at t = 0.5; floor keeps
     * negative x consistent.
     */
    fun baseGroundY(x: Float): Float {
        val t = x / KEY_SPACING
        val i = floor(t.toDouble()).toInt()
        return catmull(keyHeight(i - 1), keyHeight(i), keyHeight(i + 1), keyHeight(i + 2), t - i)
    }

    /**
     * Spreads the carve over five cells with weights 1/3, 2/3, 1, 2/3, 1/3. carved grows only by
     * what each cell actually gains below MAX_WEAR.
     */
    private fun carve(x: Float, dt: Float, amount: Float) {
        val c = floor((x / CELL).toDouble()).toInt()
        for (d in -2..2) {
            val idx = c + d
            val f = 1f - abs(d) / 3f
            val cur = wear[idx] ?: 0f
            val next = minOf(MAX_WEAR, cur + amount * f * dt)
            if (next > cur) {
                carved += next - cur
                wear[idx] = next
            }
        }
    }

    /**
     * Wear is constant within a cell, so the ground steps at cell edges.
     */
    fun wearAt(x: Float): Float = wear[floor((x / CELL).toDouble()).toInt()] ?: 0f

    fun groundY(x: Float): Float = baseGroundY(x) + wearAt(x)

    // deterministic rocks, density set by rockChance
    fun rockActive(k: Int) = rockChance > 0f && hashRand(seed, k * 13 + 99) < rockChance

    // ghost racer lookup: linear interp on the sampled ghost track at world x
    fun ghostY(x: Float): Float {
        val g = ghost ?: return Float.NaN
        val idx = (x - 200f) / GHOST_STEP
        if (idx < 0f || idx >= g.size - 1) return Float.NaN
        val k = idx.toInt(); val f = idx - k
        return g[k] * (1f - f) + g[k + 1] * f
    }

    // ---- persistence ----
    private fun wearKey() = "wear_" + biome.id + "_" + seed
    /**
     * Parses "cell:depth;" pairs and skips any empty or malformed piece.
     */
    private fun loadWear() {
        wear.clear(); carved = 0f
        val raw = prefs.getString(wearKey(), "") ?: ""
        for (p in raw.split(";")) {
            val kv = p.split(":"); if (kv.size != 2) continue
            val k = kv[0].toIntOrNull(); val v = kv[1].toFloatOrNull()
            if (k != null && v != null) { wear[k] = v; carved += v }
        }
    }
    /**
     * Writes the whole map each time; apply() stores it asynchronously.
     */
    private fun saveWear() {
        val sb = StringBuilder()
        for ((k, v) in wear) { sb.append(k).append(':').append(v).append(';') }
        prefs.edit().putString(wearKey(), sb.toString()).apply()
    }
    private fun treasureKey() = "treasure_" + biome.id + "_" + seed
    /**
     * Reads a comma list and drops entries that do not parse.
     */
    private fun loadTreasures() {
        treasures.clear()
        val raw = prefs.getString(treasureKey(), "") ?: ""
        for (s in raw.split(",")) s.toIntOrNull()?.let { treasures.add(it) }
    }
    private fun saveTreasures() { prefs.edit().putString(treasureKey(), treasures.joinToString(",")).apply() }

    // ---------------- run lifecycle ----------------
    fun startRun() {
        character = progress.character()
        biome = progress.biome()
        appearance = progress.appearance()
        curviness = progress.curviness
        rockChance = progress.rockChance
        maxBadFlips = progress.lives
        keyMemo.clear()
        loadWear()
        loadTreasures()
        treasureCoins = 0
        pickupCoins = 0; pickupsGot.clear()
        starsCollected = 0
        powerupsGot.clear(); shield = false; magnetT = 0f
        boostsGained = 0; livesGained = 0; shieldsGained = 0; magnetsGained = 0
        treasuresFound = 0
        ghost = if (progress.ghostOn) progress.loadGhost(biome.id, seed) else null
        ghostBestM = progress.ghostBest(biome.id, seed)
        recorded.clear(); nextSample = 0

        rx = 200f
        ry = baseGroundY(rx) - 40f
        vy = 0f
        angle = 0f; angVel = 0f
        onGround = true; coyote = 0f
        momentum = 0f
        distance = 0f; flips = 0; badFlips = 0
        carved = 0f; crashCd = 0f
        dead = false; holding = false; newRecord = false
        coinsEarned = 0

        boostMeter = 1f; boosting = false; shake = 0f
        combo = 0; comboTimer = 0f; comboBonus = 0; runMaxCombo = 0; slowmo = 1f
        popups.clear(); heat = 0f; peakStreak = 1
        playing = true
        camX = rx - W * 0.32f
        camY = ry - H * 0.55f
    }
}
