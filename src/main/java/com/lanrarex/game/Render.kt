/*
 * Renders the game with Compose DrawScope extension functions. drawGame paints one frame of play
 * from a GameState, back to front: sky, sun, optional particles, parallax dunes with distant
 * scenery, terrain and its wear grooves, rocks, collectibles, the ghost and the rider, then a
 * vignette. drawMenuBackdrop, drawCosmeticPreview, drawCollectibleIcon, drawVehicleBoard and
 * drawRiderAppearance are the other public entry points and reuse the same private shape painters.
 * Scenery, particles and deep-space discs are placed with rnd, a hash of an index and a salt, so a
 * given index looks the same in every frame. drawGame adds screen shake to g.camX and g.camY for
 * the length of the frame and subtracts it again before returning.
 */
@file:JvmName("RenderKt")

package com.lanrarex.game

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.lerp
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Six colours shared by the rainbow trail preview and the rider's rainbow trail dots; indexes into
 * it wrap with % RAINBOW.size.
 */
private val RAINBOW = listOf(
    Color(0xFFEF4444), Color(0xFFF59E0B), Color(0xFFFDE047),
    Color(0xFF34D399), Color(0xFF3B82F6), Color(0xFF8B5CF6)
)

/**
 * Order matters because each layer covers the earlier ones: scenery sits between the second and
 * third dune layers, the strata band goes under the terrain body, and the rider is drawn after
 * everything else in world space. time drives every animation; particlesOn only switches the
 * weather layer.
 */
fun DrawScope.drawGame(g: GameState, time: Float, particlesOn: Boolean) {
    val biome = g.biome
    val skyBottom = biome.sky.last()

    // Screen shake is applied as a temporary camera offset and removed at the end.
    val shake = g.shake
    // Shake only applies above 0.3, and two sines at different rates give an uneven jitter whose
    // amplitude equals shake; for example shake = 2 moves the camera up to 2 px on each axis.
    val shakeX = if (shake > 0.3f) sin(89f * time) * shake else 0f
    val shakeY = if (shake > 0.3f) sin(71f * time + 1.7f) * shake else 0f
    // Every world-space layer below reads g.camX and g.camY, so adding the offset here shakes them
    // all together.
    g.camX += shakeX
    g.camY += shakeY

    // Fills the whole canvas; the last sky colour is the horizon tone that the haze, dune tinting
    // and scenery colours blend toward.
    drawRect(Brush.verticalGradient(biome.sky))

    // The sun is fixed in screen space at 72% across and 22% down, so it never scrolls with the
    // camera.
    val sun = Offset(size.width * 0.72f, size.height * 0.22f)
    // Rays go first so the glow discs and the sun body cover their narrow ends.
    drawGodRays(sun, biome.sunGlow, time)
    // Four concentric discs, largest and faintest first, so each smaller, stronger layer sits on
    // top of the previous one.
    drawCircle(biome.sunGlow.copy(alpha = 0.18f), 170f, sun)
    drawCircle(biome.sunGlow.copy(alpha = 0.32f), 100f, sun)
    drawCircle(biome.sun, 52f, sun)
    drawCircle(biome.sun.copy(alpha = 0.9f), 40f, sun)

    if (particlesOn) {
        // Particles take camX for their own parallax; since the shake is already added, they
        // jitter with the camera.
        drawParticles(biome, g.camX, time)
    }

    // Horizon haze band
    val haze = Brush.verticalGradient(
        0f to skyBottom.copy(alpha = 0f),
        0.5f to skyBottom.copy(alpha = 0.35f),
        1f to skyBottom.copy(alpha = 0f)
    )
    // The haze band spans 42% to 70% of the height and peaks at 35% alpha in its middle.
    drawRect(haze, Offset(0f, size.height * 0.42f), Size(size.width, size.height * 0.28f))

    // World-space x range of the visible terrain, padded 40 px on each side so path ends and
    // stroke caps never show at the screen edges.
    val x0 = g.camX - 40f
    val x1 = g.camX + size.width + 40f

    // Parallax dune layer, tinted towards the sky colour by `mix`.
    fun dune(parallax: Float, base: Float, amp: Float, wave: Float, color: Color, mix: Float) {
        val c = lerp(color, skyBottom, mix)
        // The crest is sampled every 14 px in screen space from 0 to width + 40; starting and
        // ending at the bottom corners makes the fill cover everything under the crest.
        val p = Path()
        p.moveTo(-40f, size.height)
        var sx = 0f
        while (sx <= size.width + 40f) {
            // Sample point in the layer's own scrolled space; a small parallax factor makes far
            // layers slide slower than the terrain.
            val wx = g.camX * parallax + sx
            // Crest height is a main sine of period 2π·wave plus a faster sine at 0.37·wave with
            // 30% of the amplitude; the camY term shifts the layer slightly with the camera, e.g.
            // parallax 0.3 moves it 0.045 px per camera px.
            p.lineTo(
                sx,
                sin(wx / wave) * amp + base + sin(wx / (0.37f * wave)) * amp * 0.3f -
                    g.camY * parallax * 0.15f
            )
            sx += 14f
        }
        p.lineTo(size.width + 40f, size.height)
        p.close()
        drawPath(p, c)
    }

    // Three layers from far to near: parallax grows 0.18, 0.3, 0.48, the baseline drops, and the
    // sky tint falls 0.55, 0.32, 0.12 so distant layers look hazier.
    dune(0.18f, size.height * 0.55f, 40f, 620f, biome.duneFar, 0.55f)
    dune(0.3f, size.height * 0.62f, 50f, 480f, biome.duneFar, 0.32f)
    // Distant props go between the second and third dunes so the nearest dune overlaps their
    // bases.
    drawScenery(g, time)
    dune(0.48f, size.height * 0.7f, 64f, 360f, biome.duneNear, 0.12f)

    // Strata below the deepest possible wear
    val strata = Path()
    strata.moveTo(-40f, size.height)
    var x = x0
    while (x <= x1) {
        // Sampled every CELL in world x and turned into screen x by subtracting the camera; every
        // terrain path below steps the same way so their vertices line up.
        strata.lineTo(x - g.camX, g.baseGroundY(x) + MAX_WEAR - g.camY + 40f)
        x += CELL
    }
    strata.lineTo(size.width + 40f, size.height)
    strata.close()
    drawPath(strata, biome.strata)

    // Terrain body
    val ground = Path()
    ground.moveTo(-40f, size.height)
    x = x0
    while (x <= x1) {
        ground.lineTo(x - g.camX, g.groundY(x) - g.camY)
        x += CELL
    }
    ground.lineTo(size.width + 40f, size.height)
    ground.close()
    // The gradient runs from 30% of the height to the bottom in screen space rather than following
    // the surface.
    drawPath(ground, Brush.verticalGradient(biome.terrain, size.height * 0.3f, size.height))

    // Soft rim band along the surface
    val band = Path()
    // first switches from moveTo to lineTo after the first sample, so the band starts on the
    // surface instead of at a corner.
    var first = true
    x = x0
    while (x <= x1) {
        val sx = x - g.camX
        val sy = g.groundY(x) - g.camY
        if (first) {
            band.moveTo(sx, sy)
            first = false
        } else {
            band.lineTo(sx, sy)
        }
        x += CELL
    }
    x = x1
    while (x >= x0) {
        band.lineTo(x - g.camX, g.groundY(x) - g.camY + 26f)
        x -= CELL
    }
    band.close()
    // At 12% alpha the ribbon only tints the top of the terrain body.
    drawPath(band, biome.rim.copy(alpha = 0.12f))

    // Ripples go before the rim line so the rim stroke covers arcs that touch the surface.
    drawRipples(g, x0, x1, biome)

    // Rim line
    val rim = Path()
    first = true
    x = x0
    while (x <= x1) {
        val sx = x - g.camX
        val sy = g.groundY(x) - g.camY
        if (first) {
            rim.moveTo(sx, sy)
            first = false
        } else {
            rim.lineTo(sx, sy)
        }
        x += CELL
    }
    // A 3.5 px round-capped stroke on the same vertices as the band's top edge.
    drawPath(rim, biome.rim, style = Stroke(width = 3.5f, cap = StrokeCap.Round))

    // Shadow line just under the rim
    val shade = Path()
    first = true
    x = x0
    while (x <= x1) {
        val sx = x - g.camX
        // 8 px under the surface with a 7 px stroke, so the dark line runs just beneath the rim
        // stroke.
        val sy = g.groundY(x) - g.camY + 8f
        if (first) {
            shade.moveTo(sx, sy)
            first = false
        } else {
            shade.lineTo(sx, sy)
        }
        x += CELL
    }
    drawPath(shade, Color(0x33000000), style = Stroke(width = 7f))

    // Grooves are drawn over the rim so worn stretches show their own edge on top of the plain
    // one.
    drawGrooves(g, x0, x1, biome)

    // Rocks
    val firstRock = (x0 / ROCK_SPACING).toInt() - 1
    val lastRock = (x1 / ROCK_SPACING).toInt() + 1
    for (i in firstRock..lastRock) {
        // Not every index holds a rock; rockActive skips empty slots before any position is
        // computed.
        if (!g.rockActive(i)) continue
        val rockX = g.rockX(i)
        val groundY = g.groundY(rockX)
        val sx = rockX - g.camX
        val sy = groundY - g.camY
        // Each rock is a flat shadow oval at ground level, two overlapping discs raised 8 to 9 px,
        // and a short highlight arc on the upper left.
        drawOval(Color(0x40000000), Offset(sx - 15f, sy - 4f), Size(34f, 12f))
        drawCircle(Color(0xFF39323F), 16f, Offset(sx, sy - 8f))
        drawCircle(Color(0xFF554B5C), 13f, Offset(sx + 2f, sy - 9f))
        drawArc(Color(0x66FFFFFF), 200f, 90f, false,
            Offset(sx - 12f, sy - 20f), Size(20f, 20f),
            style = Stroke(width = 2f))
    }

    // Collectibles come after the terrain and rocks so they stay visible over them.
    drawPickups(g, x0, x1, time)
    drawPowerups(g, x0, x1, time)
    drawTreasures(g, x0, x1, biome, time)

    // A NaN from ghostY means there is no ghost to show and nothing is drawn; sampling at the
    // rider's own x keeps the ghost in the same column as the rider.
    val ghostY = g.ghostY(g.rx)
    if (!ghostY.isNaN()) {
        drawGhostRider(g.rx - g.camX, ghostY - g.camY, g.character.accent, time)
    }
    drawRider(g, time)

    // Subtracts the same shakeX and shakeY computed once above, so the stored camera returns to
    // its value on entry; the vignette after this is in screen space and unaffected.
    g.camX -= shakeX
    g.camY -= shakeY

    // Vignette
    drawRect(
        Brush.radialGradient(
            0.62f to Color.Transparent,
            1f to Color(0x55000000),
            center = Offset(size.width * 0.5f, size.height * 0.45f),
            radius = 0.8f * size.width
        )
    )
}

/**
 * Paints seven translucent wedges fanning out from the sun. Angles are spaced 2π/7 apart and the
 * whole fan turns at 0.05 rad per time unit. Each wedge is 12 px wide at the sun and reaches 1.2 ×
 * the canvas height, where its half-width breathes between 8 and 44 px (26 ± 18). At 5% alpha,
 * overlapping wedges build a brighter core.
 */
private fun DrawScope.drawGodRays(sun: Offset, glow: Color, time: Float) {
    for (i in 0 until 7) {
        val a = i / 7f * 2f * PI.toFloat() + time * 0.05f
        val w = size.height * 1.2f
        val half = 26f + sin(time * 0.3f + i * 1.7f) * 18f
        val dir = Offset(cos(a), sin(a))
        // perp is dir turned 90°, used to widen the wedge sideways at both ends.
        val perp = Offset(-dir.y, dir.x)
        val p = Path()
        p.moveTo(sun.x - perp.x * 6f, sun.y - perp.y * 6f)
        p.lineTo(sun.x + perp.x * 6f, sun.y + perp.y * 6f)
        p.lineTo(sun.x + dir.x * w + perp.x * half, sun.y + dir.y * w + perp.y * half)
        p.lineTo(sun.x + dir.x * w - perp.x * half, sun.y + dir.y * w - perp.y * half)
        p.close()
        drawPath(p, glow.copy(alpha = 0.05f))
    }
}

/**
 * Draws small arcs every 60 world px along the surface, each tilted by the local slope.
 */
private fun DrawScope.drawRipples(g: GameState, x0: Float, x1: Float, b: Biome) {
    // Rounds x0 up to the next multiple of 60 so marks stay fixed in the world while the camera
    // moves; Kotlin's % keeps the sign, so x0 = 100 gives 120 and x0 = −70 gives 0. When x0 is
    // already a multiple, the first mark lands one step later.
    var x = x0 + (60f - x0 % 60f)
    while (x <= x1) {
        val y = g.groundY(x) - g.camY
        val sx = x - g.camX
        // Height change across 20 px; y grows downward, so ground rising to the right gives a
        // negative slope.
        val slope = g.groundY(x + 10f) - g.groundY(x - 10f)
        // Start angle in degrees: 200 on flat ground, turned 0.4° per pixel of slope, e.g. a 25 px
        // drop gives 210.
        val tilt = (0.4f * slope + 200f)
        drawArc(b.rim.copy(alpha = 0.10f), tilt, 140f, false,
            Offset(sx - 9f, y + 6f), Size(18f, 10f),
            style = Stroke(width = 1.6f, cap = StrokeCap.Round))
        x += 60f
    }
}

/* ─────────────────────────── Erosion Grooves ─────────────────────────── */

private fun DrawScope.drawGrooves(g: GameState, x0: Float, x1: Float, b: Biome) {
    // fill channels over worn ground, closed back along an edge offset by the wear
    val fill = Path()
    // Pass one: consecutive samples with wear above 6 form one channel. The surface outline is
    // traced forward while the dug edge points are kept in fillOpen, and when the run ends they
    // are replayed in reverse so the polygon closes on itself.
    val fillOpen = ArrayList<Offset>()
    var inFill = false
    var x = x0
    while (x <= x1) {
        val wear = g.wearAt(x)
        val sx = x - g.camX
        val surfY = g.groundY(x) - g.camY
        if (wear > 6f) {
            // Each new run opens a new subpath with moveTo, so separate worn stretches become
            // separate polygons inside one Path.
            if (!inFill) { fill.moveTo(sx, surfY); inFill = true } else fill.lineTo(sx, surfY)
            // The dug edge sits 2px above the surface (y grows downward) plus 10px per 150 wear;
            // for example, a wear of 75 puts it 7px above the surface.
            val dig = surfY - wear / MAX_WEAR * 10f - 2f
            fillOpen.add(Offset(sx, dig))
        } else if (inFill) {
            // Replays the stored edge backwards to close the polygon; clearing fillOpen keeps
            // points from one run out of the next.
            for (j in fillOpen.indices.reversed()) fill.lineTo(fillOpen[j].x, fillOpen[j].y)
            fill.close(); fillOpen.clear(); inFill = false
        }
        x += CELL
    }
    // A run still open at x1 is closed the same way, so the last polygon also gets its lower edge.
    if (inFill) { for (j in fillOpen.indices.reversed()) fill.lineTo(fillOpen[j].x, fillOpen[j].y); fill.close() }
    drawPath(fill, Color(0x5C000000))

    // groove-edge rim glow (where the surface breaks)
    val rim = Path()
    // Pass two strokes a rim only where wear exceeds 16, 2 px above the surface; setting inRim to
    // false on shallow ground makes the next deep sample start a new subpath instead of bridging
    // the gap.
    var inRim = false
    x = x0
    while (x <= x1) {
        val wear = g.wearAt(x)
        val sx = x - g.camX
        val surfY = g.groundY(x) - g.camY - 2f
        if (wear > 16f) {
            if (!inRim) { rim.moveTo(sx, surfY); inRim = true } else rim.lineTo(sx, surfY)
        } else inRim = false
        x += CELL
    }
    drawPath(rim, b.rim.copy(alpha = 0.55f), style = Stroke(width = 1.8f, cap = StrokeCap.Round))

    // crack glow lines with intensity
    var prev: Offset? = null
    // Pass three draws one segment per pair of adjacent worn samples; prev resets to null on
    // shallow ground so no segment joins two grooves.
    x = x0
    while (x <= x1) {
        val wear = g.wearAt(x)
        val sx = x - g.camX
        val surfY = g.groundY(x) - g.camY
        if (wear > 6f) {
            val cur = Offset(sx, surfY)
            // k scales colour, alpha and width with depth: at k = 0 the line is 2.2 px wide at 45%
            // alpha; at k = 1 it is 6.7 px wide, fully opaque and 35% of the way to white.
            val k = (wear / MAX_WEAR).coerceIn(0f, 1f)
            if (prev != null) {
                val glow = lerp(b.groove, Color.White, 0.35f * k)
                drawLine(glow.copy(alpha = 0.45f + 0.55f * k), prev!!, cur, strokeWidth = 2.2f + 4.5f * k, cap = StrokeCap.Round)
            }
            prev = cur
        } else prev = null
        x += CELL
    }
}

/* ─────────────────────────── Scenery (distant) ─────────────────────────── */

private fun sceneryFor(id: String): Scenery = when (id) {
    // Earth
    "cz_crust" -> Scenery.FOREST
    "cz_uppermantle" -> Scenery.VOLCANIC
    "cz_lowermantle" -> Scenery.VOLCANIC
    "cz_outercore" -> Scenery.VOLCANIC
    "cz_innercore" -> Scenery.VOLCANIC
    // Atmosphere
    "cz_troposphere" -> Scenery.CLOUD
    "cz_stratosphere" -> Scenery.CLOUD
    "cz_mesosphere" -> Scenery.CLOUD
    "cz_thermosphere" -> Scenery.ORBIT
    "cz_leo" -> Scenery.ORBIT
    // Solar system
    "cz_moon" -> Scenery.LUNAR
    "cz_mars" -> Scenery.LUNAR
    "cz_asteroids" -> Scenery.LUNAR
    "cz_mercury" -> Scenery.LUNAR
    "cz_jupiter" -> Scenery.GIANT
    "cz_saturn" -> Scenery.GIANT
    "cz_neptune" -> Scenery.GIANT
    "cz_venus" -> Scenery.GIANT
    "cz_uranus" -> Scenery.GIANT
    // Sun + deep space
    "cz_sun" -> Scenery.VOLCANIC
    "cz_heliopause" -> Scenery.DEEPSPACE
    "cz_oort" -> Scenery.DEEPSPACE
    "cz_kuiper" -> Scenery.CRYSTAL
    "cz_pluto" -> Scenery.CRYSTAL
    // Cosmic
    "cz_galacticcore" -> Scenery.BLACKHOLE
    "cz_proxima" -> Scenery.DEEPSPACE
    "cz_stellar" -> Scenery.DEEPSPACE
    "cz_laniakea" -> Scenery.DEEPSPACE
    "cz_andromeda" -> Scenery.DEEPSPACE
    "cz_universe" -> Scenery.DEEPSPACE
    "cz_virgo" -> Scenery.DEEPSPACE
    // Planet themes
    "verdant" -> Scenery.FOREST
    "ember" -> Scenery.VOLCANIC
    "nocturne" -> Scenery.CRYSTAL
    "alpine" -> Scenery.ALPINE
    "dusk" -> Scenery.DUNE
    "canyon" -> Scenery.PYRAMIDS
    else -> Scenery.DUNE
}

/**
 * Draws the distant prop row for the current biome. Giant-planet, black-hole and deep-space biomes
 * draw one backdrop and return early; the rest fill a row of slots spaced per scenery type, with
 * each slot's offset, size and height taken from rnd so a slot looks the same every frame. The
 * black hole is painted before the deep-space discs, so the discs pass in front of it.
 */
private fun DrawScope.drawScenery(g: GameState, time: Float) {
    val b = g.biome
    val scenery = sceneryFor(b.id)
    if (scenery == Scenery.GIANT) { drawGiantPlanet(b); return }
    if (scenery == Scenery.BLACKHOLE) { drawBlackHole(b); drawDeepSpace(b, g.camX); return }
    if (scenery == Scenery.DEEPSPACE) { drawDeepSpace(b, g.camX); return }
    val parallax = 0.42f
    // The row sits at 66% of the height and moves 0.42 × 0.12 ≈ 0.05 px per camera px vertically.
    val baseY = size.height * 0.66f - g.camY * parallax * 0.12f
    // All props share one colour: the near dune colour made opaque and pulled 28% toward the
    // horizon sky.
    val near = lerp(b.duneNear.copy(alpha = 1f), b.sky.last(), 0.28f)
    val accent = b.rim
    val spacing = when (scenery) { Scenery.CLOUD -> 360f; Scenery.ORBIT -> 470f; Scenery.LUNAR -> 500f; else -> 430f }
    // The slot range covers the scrolled view plus 320 px either side, with floor handling
    // negative positions. For spacing 430, camX 1000 and a 1080 px canvas: camX × 0.42 = 420,
    // start = floor(100/430) = 0, end = floor(1820/430) = 4.
    val start = floor((g.camX * parallax - 320f) / spacing).toInt()
    val end = floor((g.camX * parallax + size.width + 320f) / spacing).toInt()
    for (i in start..end) {
        // Each slot shifts right by up to half a spacing, scales between 0.7 and 1.3 and moves up
        // to 14 px up or down; each attribute uses its own salt.
        val x = i * spacing + rnd(i, 11) * spacing * 0.5f - g.camX * parallax
        val s = 0.7f + rnd(i, 12) * 0.6f
        val yb = baseY + (rnd(i, 13) - 0.5f) * 28f
        when (scenery) {
            Scenery.CLOUD -> drawCloud(x, yb - rnd(i, 15) * 150f, s * 1.3f, near)
            Scenery.ORBIT ->
                if (b.id == "cz_leo" && rnd(i, 16) < 0.4f) drawISS(x, yb - rnd(i, 15) * 170f - 70f, s, near, accent, time, i)
                else drawSatellite(x, yb - rnd(i, 15) * 180f - 60f, s, near, accent, time, i)
            Scenery.LUNAR ->
                if (b.id == "cz_moon" && rnd(i, 23) < 0.4f) drawLander(x, yb, s, near, accent)
                else drawLunar(x, yb, s, near, i)
            Scenery.DUNE -> drawMesa(x, yb, s, near, accent)
            Scenery.PYRAMIDS -> drawPyramid(x, yb, s, near, accent)
            // About 22% of alpine slots are houses and the rest pines; the same salt 14 picks
            // houses for 45% of cz_crust forest slots.
            Scenery.ALPINE -> if (rnd(i, 14) < 0.22f) drawHouse(x, yb, s, near, accent) else drawPine(x, yb, s, near)
            // Volcanic spires use the biome's groove colour for their glow.
            Scenery.VOLCANIC -> drawSpire(x, yb, s, near, b.groove)
            Scenery.FOREST ->
                if (b.id == "cz_crust" && rnd(i, 14) < 0.45f) drawHouse(x, yb, s, near, accent)
                else drawTree(x, yb, s, near)
            Scenery.CRYSTAL -> drawCrystal(x, yb, s, near, accent)
            else -> {}
        }
    }
}

/**
 * A flat-topped trapezoid 92·s wide at the base, its top edge sloping from 58·s to about 53·s
 * high, with a faint glow line along that top edge.
 */
private fun DrawScope.drawMesa(x: Float, yb: Float, s: Float, col: Color, glow: Color) {
    val h = 58f * s
    val path = Path().apply {
        moveTo(x - 46f * s, yb)
        lineTo(x - 38f * s, yb - h)
        lineTo(x + 46f * s - 10f * s, yb - h * 0.92f)
        lineTo(x + 46f * s, yb)
        close()
    }
    drawPath(path, col)
    drawLine(glow.copy(alpha = 0.22f), Offset(x - 38f * s, yb - h), Offset(x + 46f * s - 10f * s, yb - h * 0.92f), strokeWidth = 2f, cap = StrokeCap.Round)
}

/**
 * A trunk 24·s tall under two stacked triangles, the upper one narrower and reaching 78·s; the
 * trunk is the colour darkened 25%.
 */
private fun DrawScope.drawPine(x: Float, yb: Float, s: Float, col: Color) {
    val dark = lerp(col, Color.Black, 0.25f)
    drawLine(dark, Offset(x, yb), Offset(x, yb - 24f * s), strokeWidth = 4f * s)
    val p = Path().apply {
        moveTo(x - 13f * s, yb - 14f * s); lineTo(x, yb - 62f * s); lineTo(x + 13f * s, yb - 14f * s); close()
    }
    drawPath(p, col)
    val p2 = Path().apply {
        moveTo(x - 10f * s, yb - 34f * s); lineTo(x, yb - 78f * s); lineTo(x + 10f * s, yb - 34f * s); close()
    }
    drawPath(p2, col)
}

/**
 * A darker trunk topped by three overlapping discs: a 22·s crown centred 44·s up and two 15·s side
 * lobes.
 */
private fun DrawScope.drawTree(x: Float, yb: Float, s: Float, col: Color) {
    drawLine(lerp(col, Color.Black, 0.25f), Offset(x, yb), Offset(x, yb - 30f * s), strokeWidth = 5f * s)
    drawCircle(col, 22f * s, Offset(x, yb - 44f * s))
    drawCircle(col, 15f * s, Offset(x - 14f * s, yb - 34f * s))
    drawCircle(col, 15f * s, Offset(x + 14f * s, yb - 34f * s))
}

/**
 * A 46·s by 34·s block under a darker roof that overhangs 4 px on each side regardless of s, with
 * one lit window in the glow colour.
 */
private fun DrawScope.drawHouse(x: Float, yb: Float, s: Float, col: Color, glow: Color) {
    val w = 46f * s; val h = 34f * s
    drawRect(col, Offset(x - w / 2, yb - h), Size(w, h))
    val roof = Path().apply {
        moveTo(x - w / 2 - 4f, yb - h); lineTo(x, yb - h - 22f * s); lineTo(x + w / 2 + 4f, yb - h); close()
    }
    drawPath(roof, lerp(col, Color.Black, 0.22f))
    drawRect(glow.copy(alpha = 0.55f), Offset(x - w * 0.16f, yb - h * 0.62f), Size(9f * s, 9f * s))
}

/**
 * A leaning shard 52·s wide and 96·s tall over a soft glowCol disc at its base, with a glowing
 * seam from the tip down to 40% of its height.
 */
private fun DrawScope.drawSpire(
    x: Float, yb: Float, s: Float, col: Color, glowCol: Color
) {
    val w = 52f * s
    val h = 96f * s
    // soft glow at the base
    drawCircle(
        color = glowCol.copy(alpha = 0.26f),
        radius = 20f * s,
        center = Offset(x, yb - 4f)
    )
    val body = Path().apply {
        moveTo(x - w / 2, yb)
        lineTo(x - w * 0.1f, yb - h)
        lineTo(x + w * 0.16f, yb - h * 0.68f)
        lineTo(x + w / 2, yb)
        close()
    }
    // The body is the prop colour darkened 28% so the glow stands out against it.
    drawPath(body, lerp(col, Color.Black, 0.28f))
    drawLine(
        color = glowCol.copy(alpha = 0.5f),
        start = Offset(x - w * 0.1f, yb - h),
        end = Offset(x, yb - h * 0.4f),
        strokeWidth = 2f,
        cap = StrokeCap.Round
    )
}

/**
 * A narrow shard 30·s wide and 82·s tall in the prop colour with a single highlight line from its
 * tip.
 */
private fun DrawScope.drawCrystal(
    x: Float, yb: Float, s: Float, col: Color, glow: Color
) {
    val w = 30f * s
    val h = 82f * s
    // one faceted panel catching the light
    val body = Path().apply {
        moveTo(x - w / 2, yb)
        lineTo(x - w * 0.2f, yb - h)
        lineTo(x + w * 0.1f, yb - h * 0.8f)
        lineTo(x + w / 2, yb)
        close()
    }
    drawPath(body, col)
    drawLine(
        color = glow.copy(alpha = 0.45f),
        start = Offset(x - w * 0.2f, yb - h),
        end = Offset(x - w * 0.05f, yb - h * 0.3f),
        strokeWidth = 1.6f,
        cap = StrokeCap.Round
    )
}

/**
 * Four half-transparent overlapping discs in a row; their horizontal spacing and radii scale with
 * s, their vertical offsets do not.
 */
private fun DrawScope.drawCloud(x: Float, y: Float, s: Float, col: Color) {
    val a = col.copy(alpha = 0.5f)
    drawCircle(color = a, radius = 26f * s, center = Offset(x, y))
    drawCircle(color = a, radius = 20f * s, center = Offset(x - 26f * s, y + 6f))
    drawCircle(color = a, radius = 22f * s, center = Offset(x + 26f * s, y + 4f))
    drawCircle(color = a, radius = 16f * s, center = Offset(x + 48f * s, y + 8f))
}

/**
 * A box body between two side panels, bobbing ±10 px at 0.6 rad per time unit; adding the slot
 * index to the phase keeps neighbours out of step.
 */
private fun DrawScope.drawSatellite(
    x: Float, y: Float, s: Float, col: Color, glow: Color, time: Float, i: Int
) {
    val py = y + sin(time * 0.6f + i) * 10f
    // side panels
    drawRect(
        color = lerp(glow, col, 0.3f),
        topLeft = Offset(x - 26f * s, py - 4f * s),
        size = Size(14f * s, 8f * s)
    )
    drawRect(
        color = lerp(glow, col, 0.3f),
        topLeft = Offset(x + 12f * s, py - 4f * s),
        size = Size(14f * s, 8f * s)
    )
    // body
    drawRect(
        color = col,
        topLeft = Offset(x - 6f * s, py - 6f * s),
        size = Size(12f * s, 12f * s)
    )
    // a small light above the body
    drawCircle(
        color = glow.copy(alpha = 0.6f),
        radius = 2f * s,
        center = Offset(x, py - 10f * s)
    )
}

/**
 * A shallow 140° stroked arc sitting on the ground line; salt 21 decides per slot whether a
 * floating orb is added 90·s plus up to 60 px higher.
 */
private fun DrawScope.drawLunar(x: Float, yb: Float, s: Float, col: Color, i: Int) {
    // an arc along the ground
    drawArc(
        color = col,
        startAngle = 200f,
        sweepAngle = 140f,
        useCenter = false,
        topLeft = Offset(x - 34f * s, yb - 10f * s),
        size = Size(68f * s, 30f * s),
        style = Stroke(width = 3f * s)
    )
    if (rnd(i, 21) < 0.5f) {
        val fy = yb - 90f * s - rnd(i, 22) * 60f
        // an orb floating above, for about half of them
        drawCircle(color = col, radius = 8f * s, center = Offset(x + 20f * s, fy))
    }
}

/** a gas giant: bands, and a ring for cz_saturn, backdrop only */
private fun DrawScope.drawGiantPlanet(b: Biome) {
    // Fixed in screen space in the upper right with a radius of 30% of the canvas width, so it
    // does not scroll.
    val cx = size.width * 0.7f
    val cy = size.height * 0.27f
    val r = size.width * 0.30f
    drawCircle(
        color = b.sunGlow.copy(alpha = 0.1f),
        radius = r * 1.25f,
        center = Offset(cx, cy)
    )
    drawCircle(color = lerp(b.duneNear, b.sky.last(), 0.12f), radius = r, center = Offset(cx, cy))
    // bands cut to the width of the disc at their height
    for (band in -2..2) {
        val by = cy + band * r * 0.3f
        // A chord at distance d from the centre has half-length sqrt(r² − d²); for band ±2, d =
        // 0.6r, so the band spans 0.8r each way. coerceAtLeast keeps the root's argument at zero
        // or above.
        val half = sqrt((r * r - (band * r * 0.3f) * (band * r * 0.3f)).coerceAtLeast(0f))
        drawLine(
            color = lerp(b.terrain[1], b.sky.last(), 0.15f).copy(alpha = 0.45f),
            start = Offset(cx - half, by),
            end = Offset(cx + half, by),
            strokeWidth = r * 0.14f
        )
    }
    // the ring
    if (b.id == "cz_saturn") {
        drawOval(
            color = b.rim.copy(alpha = 0.5f),
            topLeft = Offset(cx - r * 1.6f, cy - r * 0.18f),
            size = Size(r * 3.2f, r * 0.42f),
            style = Stroke(width = 6f)
        )
    }
    // terminator shadow gives it depth
    drawCircle(
        color = Color(0x22000000),
        radius = r,
        center = Offset(cx + r * 0.28f, cy)
    )
}

/**
 * Each disc is a faint halo, a flattened groove-coloured oval and a bright core, with radius 42 to
 * 88 px and height 13% to 47% down the canvas, set per index by salts 31 to 33.
 */
private fun DrawScope.drawDeepSpace(b: Biome, camX: Float) {
    // five distant glowing discs, scrolling slowly with the camera and wrapping around
    for (i in 0 until 5) {
        // Discs scroll at 0.15 × camX and wrap over width + 500. With width 1000, i = 0 and a zero
        // offset, camX 4000 gives −600 % 1500 = −600, which the next line moves to 900.
        val sx = ((i * 640f + rnd(i, 31) * 400f) - camX * 0.15f) % (size.width + 500f)
        // Kotlin's % keeps the sign, so values below −250 are pushed one period right and a disc
        // leaving on the left returns on the right.
        val sxx = if (sx < -250f) sx + size.width + 500f else sx
        val sy = size.height * (0.13f + rnd(i, 32) * 0.34f)
        val sr = 42f + rnd(i, 33) * 46f
        drawCircle(color = b.rim.copy(alpha = 0.09f), radius = sr * 1.7f, center = Offset(sxx, sy))
        drawOval(
            color = b.groove.copy(alpha = 0.18f),
            topLeft = Offset(sxx - sr, sy - sr * 0.4f),
            size = Size(sr * 2f, sr * 0.8f)
        )
        drawCircle(color = b.rim.copy(alpha = 0.55f), radius = sr * 0.16f, center = Offset(sxx, sy))
    }
}

/**
 * A triangle 118·s wide and 82·s tall whose right half is painted again 20% darker, plus a faint
 * glow line down the left edge.
 */
private fun DrawScope.drawPyramid(x: Float, yb: Float, s: Float, col: Color, glow: Color) {
    val w = 118f * s
    val h = 82f * s
    val body = Path().apply {
        moveTo(x - w / 2, yb)
        lineTo(x, yb - h)
        lineTo(x + w / 2, yb)
        close()
    }
    drawPath(body, col)
    // a shaded face
    val shaded = Path().apply {
        moveTo(x, yb - h)
        lineTo(x + w / 2, yb)
        lineTo(x, yb)
        close()
    }
    drawPath(shaded, lerp(col, Color.Black, 0.2f))
    drawLine(
        color = glow.copy(alpha = 0.3f),
        start = Offset(x, yb - h),
        end = Offset(x - w / 2, yb),
        strokeWidth = 1.6f,
        cap = StrokeCap.Round
    )
}

/** a black hole: rings of light around a black disc */
private fun DrawScope.drawBlackHole(b: Biome) {
    // Screen-space placement at 68% across and 25% down with radius 11% of the width. The halo and
    // both flattened rings are drawn first so the black disc then covers their middle.
    val x = size.width * 0.68f
    val y = size.height * 0.25f
    val r = size.width * 0.11f
    // lensed light ring above and below
    drawCircle(color = b.groove.copy(alpha = 0.14f), radius = r * 2.7f, center = Offset(x, y))
    drawOval(
        color = b.sun.copy(alpha = 0.55f),
        topLeft = Offset(x - r * 2.3f, y - r * 0.55f),
        size = Size(r * 4.6f, r * 1.1f),
        style = Stroke(width = r * 0.3f)
    )
    drawOval(
        color = b.rim.copy(alpha = 0.75f),
        topLeft = Offset(x - r * 1.7f, y - r * 0.4f),
        size = Size(r * 3.4f, r * 0.8f),
        style = Stroke(width = r * 0.14f)
    )
    // the nothing itself, pure black
    drawCircle(color = Color.Black, radius = r, center = Offset(x, y))
    // A thin outline 8% outside the disc edge separates it from the rings.
    drawCircle(
        color = b.rim.copy(alpha = 0.5f),
        radius = r * 1.08f,
        center = Offset(x, y),
        style = Stroke(width = 2f)
    )
}

    /**
     * A horizontal truss with a square core and four panels at ±12 and ±24 scaled units, bobbing
     * ±8 px with a phase taken from the slot index.
     */
    private fun DrawScope.drawISS(x: Float, y: Float, s: Float, col: Color, glow: Color, time: Float, i: Int) {
        val sy = y + sin(time * 0.5f + i) * 8f
        val span = 30f * s
        drawLine(col, Offset(x - span, sy), Offset(x + span, sy), 3f * s, StrokeCap.Round)
        drawRect(col, Offset(x - 5f * s, sy - 5f * s), Size(10f * s, 10f * s))
        for (px in listOf(-24f, -12f, 12f, 24f)) {
            drawRect(lerp(glow, col, 0.25f), Offset(x + px * s - 5f * s, sy - 8f * s), Size(10f * s, 16f * s))
        }
        drawCircle(glow.copy(alpha = 0.7f), 2f * s, Offset(x, sy - 8f * s))
    }

    /**
     * A rounded body on two splayed legs, with a mast rising to 40·s and a small rectangle in the
     * glow colour sticking out to the right from its top.
     */
    private fun DrawScope.drawLander(x: Float, yb: Float, s: Float, col: Color, glow: Color) {
        val bw = 24f * s; val bh = 18f * s
        drawRoundRect(col, Offset(x - bw / 2f, yb - 24f * s), Size(bw, bh), CornerRadius(3f * s, 3f * s))
        drawLine(col, Offset(x - 10f * s, yb - 8f * s), Offset(x - 18f * s, yb), 2.5f * s, StrokeCap.Round)
        drawLine(col, Offset(x + 10f * s, yb - 8f * s), Offset(x + 18f * s, yb), 2.5f * s, StrokeCap.Round)
        val ly = yb - 40f * s
        drawLine(col, Offset(x, yb - 24f * s), Offset(x, ly), 2f * s, StrokeCap.Butt)
        drawRect(glow.copy(alpha = 0.7f), Offset(x, ly), Size(12f * s, 8f * s))
    }

    // Arcs are 640 px apart; pickup ids use a stride of 16 per arc.
    private fun DrawScope.drawPickups(g: GameState, x0: Float, x1: Float, time: Float) {
        // Arc indices reach one beyond each end, as with rocks, because toInt truncates toward
        // zero.
        val a0 = ((x0 / ARC_SPACING).toInt() - 1); val a1 = ((x1 / ARC_SPACING).toInt() + 1)
        for (a in a0..a1) {
            if (!g.arcActive(a)) continue
            for (k in 0 until g.arcN) {
                // Taken flags are keyed by a * 16 + k, which keeps keys distinct between arcs only
                // while k stays below 16.
                if (g.pickupTaken(a * 16 + k)) continue
                val w = g.pickupWorld(a, k)
                val px = w[0] - g.camX
                // Pickups more than 30 px outside the screen are skipped before the bob and
                // drawing are computed.
                if (px < -30f || px > size.width + 30f) continue
                // Bobs ±3 px; the a * 7 + k phase staggers neighbouring pickups.
                val py = w[1] - g.camY + sin(time * 3f + a * 7 + k) * 3f
                // Coins get a spin phase of a * 3 + k so neighbours do not turn in step.
                if (g.pickupIsStar(a, k)) drawStarPickup(px, py, time) else drawCoin(px, py, time, a * 3 + k)
            }
        }
    }

    /**
     * Fakes a spinning coin by squeezing its width: spin = |cos(3t + phase)| gives a half-width
     * from 2.4 px edge-on up to 8.4 px face-on, over a faint glow disc. The inner oval is 72% of
     * the outer, and the shine line appears only when spin > 0.55, when the face is mostly turned
     * toward the viewer.
     */
    private fun DrawScope.drawCoin(px: Float, py: Float, time: Float, phase: Int) {
        val spin = abs(cos(time * 3f + phase))
        val w = 2.4f + 6f * spin
        drawCircle(Color(0x33FFCF3A), 12f, Offset(px, py))
        drawOval(Color(0xFFCF8A12), Offset(px - w, py - 7f), Size(w * 2f, 14f))
        drawOval(Color(0xFFFFD24A), Offset(px - w * 0.72f, py - 5.2f), Size(w * 1.44f, 10.4f))
        if (spin > 0.55f) drawLine(Color(0xFFFFF3C4), Offset(px, py - 4f), Offset(px, py + 4f), 1.2f, StrokeCap.Butt)
    }

    /**
     * The glow and outer star pulse between 0.7 and 1.0 of full size at 5 rad per time unit; the 5
     * px inner star stays fixed.
     */
    private fun DrawScope.drawStarPickup(px: Float, py: Float, time: Float) {
        val pulse = 0.85f + 0.15f * sin(time * 5f)
        drawCircle(Color(0x40FFE066), 18f * pulse, Offset(px, py))
        drawStar(Offset(px, py), 10f * pulse, Color(0xFFFFD447))
        drawStar(Offset(px, py), 5f, Color(0xFFFFF6D0))
    }

    // Power-up slots are 1500 px apart.
    private fun DrawScope.drawPowerups(g: GameState, x0: Float, x1: Float, time: Float) {
        // Slot range reaches one beyond each end of the view; a negative kind marks a slot without
        // a power-up.
        val a0 = ((x0 / POWERUP_SPACING).toInt() - 1)
        val a1 = ((x1 / POWERUP_SPACING).toInt() + 1)
        for (i in a0..a1) {
            val kind = g.powerupType(i)
            if (kind < 0 || g.powerupTaken(i)) continue
            val w = g.powerupWorld(i)
            val px = w[0] - g.camX
            // Power-ups more than 40 px off screen are skipped.
            if (px < -40f || px > size.width + 40f) continue
            val py = w[1] - g.camY + sin(time * 2.5f + i) * 4f
            val accent = powerColor(kind)
            // Glow alpha breathes between 0.10 and 0.22 and the icon bobs ±4 px, both phased by
            // slot index.
            drawCircle(accent.copy(alpha = 0.16f + sin(time * 4f + i) * 0.06f), 22f, Offset(px, py))
            drawPowerIcon(kind, Offset(px, py), 1f, accent)
        }
    }

    /**
     * Kinds 0, 1 and 2 each get their own accent; every other value, including 3 used for the life
     * icon, gets the last colour.
     */
    private fun powerColor(kind: Int): Color = when (kind) {
        0 -> Color(0xFF5EEAD4)
        1 -> Color(0xFF60A5FA)
        2 -> Color(0xFFB57BEE)
        else -> Color(0xFFF5B301)
    }

// Helpers that draw the back and the front of a character's hair for the given style.
private fun DrawScope.drawHairBack(style: String, color: Color, c: Offset, r: Float) {
    // Every style except bald paints the same disc, 14% larger than the head and shifted up and
    // left, so once the head disc covers its front only the back and top show as hair.
    when (style) {
        "bald" -> { }
        else -> drawCircle(color, r * 1.14f, Offset(c.x - r * 0.18f, c.y - r * 0.18f))
    }
}

/**
 * Only bun, long, pigtails, ponytail and beard add shapes here; any other style name draws
 * nothing. All offsets are multiples of the head radius r, so they grow with headScale.
 */
private fun DrawScope.drawHairFront(style: String, color: Color, c: Offset, r: Float) {
    when (style) {
        "bun" -> drawCircle(color, r * 0.5f, Offset(c.x - r * 0.35f, c.y - r * 1.05f))
        "long" -> drawLine(
            color, Offset(c.x - r * 0.8f, c.y + r * 0.2f), Offset(c.x - r * 0.95f, c.y + r * 2.4f),
            strokeWidth = r * 0.7f, cap = StrokeCap.Round
        )
        "pigtails" -> {
            drawCircle(color, r * 0.42f, Offset(c.x - r * 1.0f, c.y - r * 0.1f))
            drawCircle(color, r * 0.42f, Offset(c.x - r * 0.9f, c.y + r * 0.7f))
        }
        "ponytail" -> drawLine(
            color, Offset(c.x - r * 0.9f, c.y - r * 0.1f), Offset(c.x - r * 1.7f, c.y + r * 0.9f),
            strokeWidth = r * 0.55f, cap = StrokeCap.Round
        )
        "beard" -> drawArc(
            color, startAngle = 25f, sweepAngle = 90f, useCenter = false,
            topLeft = Offset(c.x - r, c.y - r), size = Size(r * 2f, r * 2f),
            style = Stroke(width = r * 0.5f, cap = StrokeCap.Round)
        )
    }
}

// ======================= cosmetic preview (draw-based, per-slot) =======================

fun DrawScope.drawCosmeticPreview(c: Cosmetic, accent: Color) {
    // Each slot draws its item centred in the canvas; a null c.color falls back to the accent.
    val cx = size.width / 2f; val cy = size.height / 2f
    val col = c.color ?: accent
    val helmetDark = Color(0xFF12100F)
    val skin = Color(0xFFC9A279)
    val hair = Color(0xFF3A2A20)
    when (c.slot) {
        Slot.HAT -> {
            // The scale fits a hat drawing about 36 × 26 units into the canvas; a 144 × 78 canvas
            // gives min(4, 3) = 3.
            val s = minOf(size.width / 36f, size.height / 26f)
            val hc = Offset(-1f, 8f)   // head centre, in unscaled world coords
            // Translating to the centre and then scaling about the origin lets drawHat use the
            // same unscaled head-relative units as on the rider.
            translate(cx, cy) { scale(s, s, Offset.Zero) { drawHat(c.style, col, helmetDark, hc) } }
        }
        Slot.GOGGLES -> {
            val s = minOf(size.width / 30f, size.height / 26f)
            val hc = Offset(-2f, 0f)
            // A small head (skin disc and hair arc) is drawn first so the goggles have a face to
            // sit on.
            translate(cx, cy) { scale(s, s, Offset.Zero) {
                drawCircle(skin, 7f, center = hc)
                drawArc(hair, 180f, 180f, false,
                    Offset(hc.x - 7f, hc.y - 7f), Size(14f, 14f), style = Stroke(2.5f))
                drawGoggles(c.style, col, hc)
            } }
        }
        Slot.BOARD -> {
            // Boards span about 62 units; the shift of 3 units left and 2 down offsets board
            // shapes that reach further right and upward from their origin.
            val s = minOf(size.width / 62f, size.height / 26f)
            val dx = cx - 3f * s; val dy = cy + 2f * s
            translate(dx, dy) { scale(s, s, Offset.Zero) { drawVehicleBoard(c.style, col, c.stripe ?: accent) } }
        }
        Slot.SUIT -> {
            // simple mannequin: head + a body block tinted with the colour
            val h = size.height * 0.46f; val w = size.width * 0.4f
            // A head 17% of h in radius above a rounded body block h tall and 40% of the width.
            drawCircle(skin, h * 0.17f, center = Offset(cx, cy - h * 0.42f))
            drawRoundRect(col, Offset(cx - w / 2f, cy - h * 0.26f), Size(w, h),
                cornerRadius = CornerRadius(w * 0.22f))
        }
        Slot.BOOTS -> {
            // g is 34% of the smaller side; the boot is an L shape, a shaft 0.55g wide down to
            // 0.8g, then a foot out to 1.5g, 1.1g tall in all.
            val g = minOf(size.width, size.height) * 0.34f
            val x = cx - g * 0.35f; val y = cy - g * 0.55f
            val b = Path().apply {
                moveTo(x, y); lineTo(x + g * 0.55f, y)
                lineTo(x + g * 0.55f, y + g * 0.8f); lineTo(x + g * 1.5f, y + g * 0.8f)
                lineTo(x + g * 1.5f, y + g * 1.1f); lineTo(x, y + g * 1.1f); close()
            }
            drawPath(b, col)
        }
        Slot.TRAIL -> {
            val wave = Path().apply {
                moveTo(size.width * 0.14f, cy + size.height * 0.14f)
                cubicTo(size.width * 0.4f, cy - size.height * 0.12f, size.width * 0.6f,
                    cy + size.height * 0.16f, size.width * 0.86f, cy - size.height * 0.08f)
            }
            // The rainbow style paints six thin stripes instead of one wave; offsets (i − 2.5) ×
            // 0.05h put them 0.05h apart, equal to their stroke width, so neighbouring stripes
            // meet.
            if (c.style == "rainbow") {
                for ((i, co) in RAINBOW.withIndex()) {
                    val off = (i - 2.5f) * size.height * 0.05f
                    val y = off + cy
                    val p = Path().apply {
                        moveTo(size.width * 0.14f, y + size.height * 0.02f)
                        cubicTo(size.width * 0.4f, y - size.height * 0.02f, size.width * 0.6f,
                            y + size.height * 0.04f, size.width * 0.86f, y - size.height * 0.02f)
                    }
                    drawPath(p, co, style = Stroke(size.height * 0.05f, cap = StrokeCap.Round))
                }
            } else {
                // Every other trail style is a single stroke 18% of the height thick.
                drawPath(wave, col, style = Stroke(size.height * 0.18f, cap = StrokeCap.Round))
            }
        }
    }
}

// Menu backdrop: the sky gradient, the sun and its glow, the optional particles,
// the layered dunes and a dark vignette.
fun DrawScope.drawMenuBackdrop(b: Biome, time: Float, particlesOn: Boolean) {
  val w = size.width; val h = size.height

  drawRect(Brush.verticalGradient(b.sky))

  // The sun sits at 76% across and 18% down, a little right of and higher than its in-game spot.
  val sx = w * 0.76f; val sy = h * 0.18f
  drawGodRays(Offset(sx, sy), b.sunGlow, time)
  drawCircle(b.sunGlow.copy(alpha = 0.18f), 170f, Offset(sx, sy))
  drawCircle(b.sunGlow.copy(alpha = 0.32f), 100f, Offset(sx, sy))
  drawCircle(b.sun, 52f, Offset(sx, sy))

  // Passing time × 120 as camX makes the particles drift as if the camera moved 120 px per time
  // unit.
  if (particlesOn) drawParticles(b, camX = time * 120f, time = time)

  // Three self-scrolling layers moving speed × 60 px per time unit, so 30, 60 and 102; the nearest
  // uses the strata colour with no sky tint.
  drawDune(b.sky.last(), time, speed = 0.5f, h * 0.62f, 38f, 560f, b.duneFar, 0.45f)
  drawDune(b.sky.last(), time, speed = 1.0f, h * 0.72f, 52f, 380f, b.duneNear, 0.2f)
  drawDune(b.sky.last(), time, speed = 1.7f, h * 0.83f, 42f, 280f, b.strata, 0f)

  drawRect(
    Brush.radialGradient(
      0.6f to Color.Transparent,
      1.0f to Color(0x66000000),
      center = Offset(w * 0.5f, h * 0.4f),
      radius = w * 0.85f
    )
  )
}

// Fills a scrolling dune silhouette from its wavy crest down to the bottom edge,
// its colour blended toward the sky's bottom colour by `mix`.
private fun DrawScope.drawDune(
  skyBottom: Color, time: Float, speed: Float, baseY: Float, amp: Float,
  wave: Float, col: Color, mix: Float,
) {
  val color = lerp(col, skyBottom, mix)
  val path = Path().apply {
    moveTo(-40f, size.height)
    var x = 0f
    while (x <= size.width + 40f) {
      // Same two-sine crest as the in-game dunes, without the camera terms; adding speed × time ×
      // 60 to x shifts the pattern left as time grows.
      val y = baseY +
          sin((x + speed * time * 60f) / wave) * amp +
          sin((x + speed * time * 60f) / (wave * 0.37f)) * amp * 0.3f
      lineTo(x, y); x += 14f
    }
    lineTo(size.width + 40f, size.height); close()
  }
  drawPath(path, color)
}

// Deterministic pseudo-random value in [0, 1) for an index and a salt.
private fun rnd(i: Int, salt: Int): Float {
  // Index and salt are each multiplied by a fixed constant and combined with xor, so different
  // salts give unrelated values for the same index.
  var h = i * 73856093 xor (salt * 19349663)
  // Xor-shifts and a multiply spread the bits across the word; Int multiplication wraps on
  // overflow, which this mixing depends on.
  h = h xor (h ushr 13)
  h *= 1274126177
  h = h xor (h ushr 16)
  // Masking the sign bit leaves a non-negative value up to 2³¹ − 1, and dividing by 2³¹ scales it
  // into the 0 to 1 range.
  return (h and 0x7FFFFFFF) / 2147483648f
}

/**
 * Draws an icon by kind at scale s: 0 stacked chevrons, 1 a horseshoe magnet, 2 a shield with a
 * tick, any other value a heart. Only the shield uses accent; the other icons use fixed colours.
 */
private fun DrawScope.drawPowerIcon(kind: Int, c: Offset, s: Float, accent: Color) {
    when (kind) {
        0 -> {
            // two stacked chevrons on a teal disc
            drawCircle(Color(0xFF0E7C74), 11f * s, c)
            drawCircle(Color(0xFF14B8A6), 9f * s, c)
            // Chevron offsets −3 and 1 make the first span y+0 to y−6 and the second y+4 to y−2,
            // so the two overlap into a double arrow pointing up.
            for (i in listOf(-3f, 1f)) {
                val path = Path().apply {
                    moveTo(c.x - 4f * s, c.y + (i + 3f) * s)
                    lineTo(c.x, c.y + (i - 3f) * s)
                    lineTo(c.x + 4f * s, c.y + (i + 3f) * s)
                }
                drawPath(path, Color.White, style = Stroke(width = 2f * s, cap = StrokeCap.Round))
            }
        }
        1 -> {
            // red horseshoe with pale pole tips
            drawArc(
                Color(0xFFDC2626),
                180f, 180f, false,
                topLeft = Offset(c.x - 9f * s, c.y - 9f * s),
                size = Size(18f * s, 18f * s),
                style = Stroke(width = 5f * s)
            )
            // Straight legs continue the arc down 7 units on each side.
            drawLine(
                Color(0xFFDC2626),
                Offset(c.x - 9f * s, c.y), Offset(c.x - 9f * s, c.y + 7f * s), 5f * s
            )
            drawLine(
                Color(0xFFDC2626),
                Offset(c.x + 9f * s, c.y), Offset(c.x + 9f * s, c.y + 7f * s), 5f * s
            )
            // Pale tips are painted over the lowest 3 units of each leg.
            drawLine(
                Color(0xFFE5E7EB),
                Offset(c.x - 9f * s, c.y + 6f * s), Offset(c.x - 9f * s, c.y + 9f * s), 5f * s
            )
            drawLine(
                Color(0xFFE5E7EB),
                Offset(c.x + 9f * s, c.y + 6f * s), Offset(c.x + 9f * s, c.y + 9f * s), 5f * s
            )
        }
        2 -> {
            val shield = Path().apply {
                moveTo(c.x, c.y - 10f * s)
                lineTo(c.x + 9f * s, c.y - 6f * s)
                lineTo(c.x + 9f * s, c.y + 2f * s)
                cubicTo(c.x + 9f * s, c.y + 8f * s, c.x + 4f * s, c.y + 11f * s, c.x, c.y + 12f * s)
                cubicTo(c.x - 4f * s, c.y + 11f * s, c.x - 9f * s, c.y + 8f * s, c.x - 9f * s, c.y + 2f * s)
                lineTo(c.x - 9f * s, c.y - 6f * s)
                close()
            }
            drawPath(shield, accent)
            drawPath(shield, Color.White.copy(alpha = 0.5f), style = Stroke(width = 1.4f * s))
            drawLine(Color.White, Offset(c.x - 3f * s, c.y + 1f * s), Offset(c.x - 1f * s, c.y + 5f * s), 2f * s, cap = StrokeCap.Round)
            drawLine(Color.White, Offset(c.x - 1f * s, c.y + 5f * s), Offset(c.x + 4f * s, c.y - 3f * s), 2f * s, cap = StrokeCap.Round)
        }
        else -> {
            // heart for the extra life
            val heart = Path().apply {
                moveTo(c.x, c.y + 9f * s)
                cubicTo(c.x - 12f * s, c.y - 1f * s, c.x - 6f * s, c.y - 11f * s, c.x, c.y - 4f * s)
                cubicTo(c.x + 6f * s, c.y - 11f * s, c.x + 12f * s, c.y - 1f * s, c.x, c.y + 9f * s)
                close()
            }
            drawPath(heart, Color(0xFFF43F5E))
            drawPath(heart, Color.White.copy(alpha = 0.5f), style = Stroke(width = 1.2f * s))
            drawCircle(Color.White.copy(alpha = 0.6f), 2f * s, Offset(c.x - 3f * s, c.y - 2f * s))
        }
    }
}

/**
 * Maps a collectible name to its in-game drawing at unit scale; power-up names reuse drawPowerIcon
 * with kinds 0 to 3, and an unrecognised name draws nothing. The treasure branch is a larger
 * version of the in-world diamond.
 */
fun DrawScope.drawCollectibleIcon(kind: String, c: Offset, time: Float) {
    when (kind) {
        "boost" -> drawPowerIcon(0, c, 1f, powerColor(0))
        "magnet" -> drawPowerIcon(1, c, 1f, powerColor(1))
        "shield" -> drawPowerIcon(2, c, 1f, powerColor(2))
        "life" -> drawPowerIcon(3, c, 1f, powerColor(3))
        "coin" -> drawCoin(c.x, c.y, time, 0)
        "star" -> drawStarPickup(c.x, c.y, time)
        "treasure" -> {
            drawCircle(Color(0x33FFD447), 16f, c)
            val dm = Path().apply {
                moveTo(c.x, c.y - 8f); lineTo(c.x + 7f, c.y); lineTo(c.x, c.y + 8f); lineTo(c.x - 7f, c.y); close()
            }
            drawPath(dm, Color(0xFFFFD447))
            drawPath(dm, Color(0xFFFFF3C4), style = Stroke(width = 1.4f))
        }
    }
}

private fun DrawScope.drawTreasures(
    state: GameState,
    startX: Float,
    endX: Float,
    biome: Biome,
    time: Float
) {
    val t0 = (startX / TREASURE_SPACING).toInt() - 1
    val t1 = (endX / TREASURE_SPACING).toInt() + 1
    for (ti in t0..t1) {
        if (!state.treasureActive(ti) || state.treasureTaken(ti)) continue
        val tx = state.treasureX(ti)
        // Reveal fraction: wear at the treasure's x divided by treasureRevealDepth, clamped to
        // 0..1.
        val wear = (state.wearAt(tx) / state.treasureRevealDepth).coerceIn(0f, 1f)
        if (wear < 0.12f) continue  // too deep / hidden
        val sx = tx - state.camX
        val sy = state.groundY(tx) - state.camY - 3f
        // Opacity grows with the reveal: 0.12 gives 0.34, 0.5 gives 0.625, and a full reveal is
        // opaque.
        val vis = 0.25f + wear * 0.75f
        // Pulse runs from 0.2 to 1.0, phased by treasure index so neighbours blink apart.
        val pulse = 0.6f + 0.4f * sin(time * 4f + ti)
        // pulsing glow in the biome's rim colour
        drawCircle(biome.rim.copy(alpha = (0.10f + wear * 0.22f) * pulse), 15f, Offset(sx, sy))
        val dm = Path().apply {
            moveTo(sx, sy - 6f); lineTo(sx + 5f, sy); lineTo(sx, sy + 6f); lineTo(sx - 5f, sy); close()
        }
        drawPath(dm, Color(0xFFFFD447).copy(alpha = vis))
        drawPath(dm, lerp(Color(0xFFFFF3C4), biome.rim, 0.4f).copy(alpha = vis), style = Stroke(width = 1.3f))
        // Past 70% reveal a cross-shaped sparkle appears, its arms pulsing between 0.8 and 4 px.
        if (wear > 0.7f) {
            val arm = pulse * 4f
            drawLine(Color.White.copy(alpha = vis), Offset(sx - arm, sy), Offset(sx + arm, sy), 1f)
            drawLine(Color.White.copy(alpha = vis), Offset(sx, sy - arm), Offset(sx, sy + arm), 1f)
        }
    }
}

/**
 * Converts the rider's world position to screen coordinates and its angle from radians to degrees,
 * then hands off to drawRiderAppearance, which needs no GameState.
 */
private fun DrawScope.drawRider(g: GameState, time: Float) {
    val px = g.rx - g.camX
    val py = g.ry - g.camY
    val groundPy = g.groundY(g.rx) - g.camY
    drawRiderAppearance(
        g.appearance, px, py, groundPy,
        g.angle * 180f / PI.toFloat(), g.momentum, g.onGround,
        time, g.biome.particleColor
    )
}

/**
 * Draws a full rider figure (board, body, hair, hat, goggles). [px]/[py] are the
 * rider origin on screen; [groundPy] is its ground line, used for the contact shadow.
 */
fun DrawScope.drawRiderAppearance(
    a: Appearance,
    px: Float, py: Float, groundPy: Float,
    angleDeg: Float, momentum: Float, onGround: Boolean, time: Float,
    biomeTrail: Color,
    // Draws the contact shadow under the rider.
    showShadow: Boolean = true
) {
            if (showShadow) {
                // Contact shadow — fades and thins with height so a mid-jump rider keeps
                // a soft anchor to the ground.
                val air = (groundPy - py).coerceAtLeast(0f)
                val shA = (0.35f - air / 900f).coerceIn(0.05f, 0.35f)
                val shW = (44f - air / 22f).coerceAtLeast(20f)
                drawOval(
                    Color.Black.copy(alpha = shA),
                    topLeft = Offset(px - shW / 2f, groundPy - 5f),
                    size = Size(shW, 12f)
                )
            }

            // Trail dots. A flat color uses one hue; the rainbow trail cycles a spectrum.
            if (onGround) {
                // Seven dots trail behind the rider, growing from 2.5 to 11.5 px and fading from
                // 42% to 12% alpha, and only while on the ground.
                repeat(7) { i ->
                    val alpha = (0.42f - i * 0.05f).coerceAtLeast(0.03f)
                    // The rainbow index advances six times per time unit plus i and wraps over six
                    // colours, so time 1.2 and i = 0 give index 1; otherwise a null trailColor
                    // falls back to biomeTrail.
                    val col = if (a.rainbowTrail) {
                        RAINBOW[((time * 6f).toInt() + i) % RAINBOW.size]
                    } else {
                        (a.trailColor ?: biomeTrail)
                    }
                    drawCircle(
                        col.copy(alpha = alpha),
                        radius = 2.5f + i * 1.5f,
                        center = Offset(
                            px - 14f - i * 10f,
                            py - 2f - sin(i + time * 8f) * 4f
                        )
                    )
                }
            }

            // Speed streaks.
            if (momentum > 0.85f) {
                // Above momentum 0.85, five 32 px streaks stack up and back from the rider, fading
                // from 40% to 12% alpha.
                repeat(5) { i ->
                    val lA = (0.4f - i * 0.07f).coerceAtLeast(0.05f)
                    val lx = px - 34f - i * 24f
                    val ly = py - 26f - i * 9f
                    drawLine(
                        Color.White.copy(alpha = lA),
                        Offset(lx, ly), Offset(px - 66f - i * 24f, ly),
                        strokeWidth = 2.5f, cap = StrokeCap.Round
                    )
                }
            }

            // Torso lean in degrees: 8 per unit of momentum, clamped to −6..14, so momentum 1.0
            // leans 8°.
            val tilt = (momentum * 8f).coerceIn(-6f, 14f)
            // Whole-vehicle tilt.
            withTransform({ rotate(angleDeg, pivot = Offset(px, py - 18f)) }) {
            // The outer rotation turns everything about a point 18 px above the origin; the
            // translate then makes (0, 0) the rider origin, so the board and body below use local
            // coordinates where negative y is up.
            translate(px, py) {
                drawVehicleBoard(a.boardShape, a.board, a.boardStripe)

                val fig = a.figScale
                // Scaling about (0, −6), the boot line, resizes the figure while its feet stay on
                // the board; the board is drawn before this and is not scaled.
                withTransform({ scale(fig, fig, pivot = Offset(0f, -6f)) }) {
                    // In the air the knees move 3 px backward.
                    val airBend = if (onGround) 0f else 3f
                    drawLine(
                        Color(0xFF2A2A33),
                        Offset(-8f, -6f), Offset(-4f - airBend, -18f),
                        strokeWidth = 6f, cap = StrokeCap.Round
                    )
                    drawLine(
                        Color(0xFF2A2A33),
                        Offset(8f, -6f), Offset(2f - airBend, -18f),
                        strokeWidth = 6f, cap = StrokeCap.Round
                    )
                    drawLine(
                        a.boots, Offset(-9f, -6.5f), Offset(-6f, -6.5f),
                        strokeWidth = 6f, cap = StrokeCap.Round
                    )
                    drawLine(
                        a.boots, Offset(6f, -6.5f), Offset(9f, -6.5f),
                        strokeWidth = 6f, cap = StrokeCap.Round
                    )

                    // The lean pivots at the hips (−1, −18), so legs stay planted while torso,
                    // arms, scarf and head tilt.
                    withTransform({ rotate(tilt, pivot = Offset(-1f, -18f)) }) {
                        // posture is added to both x and y of the shoulder and head points, so one
                        // value moves them diagonally.
                        val torso = a.posture

                        if (a.skirt) {
                            // Short skirt flare under the jacket hem.
                            drawPath(
                                Path().apply {
                                    moveTo(-6f, -17f); lineTo(6f, -17f)
                                    lineTo(9f, -6.5f); lineTo(-9f, -6.5f); close()
                                },
                                a.accent
                            )
                        }

                        // Body silhouette; posture shifts the shoulders and head.
                        drawPath(
                            Path().apply {
                                moveTo(-6f, -17f)
                                cubicTo(-9f, -26f, -7f, torso - 34f, torso + 1f, torso - 35f)
                                cubicTo(torso + 7f, torso - 34f, 8f, -26f, 6f, -18f)
                                close()
                            },
                            Brush.verticalGradient(
                                listOf(lerp(a.suit, Color.White, 0.18f), a.suit)
                            )
                        )
                        drawLine(
                            lerp(a.suit, Color.White, 0.4f), Offset(4f, -20f), Offset(5f, -31f),
                            strokeWidth = 2f, cap = StrokeCap.Round
                        )

                        drawLine(
                            a.suit, Offset(torso + 2f, torso - 29f), Offset(15f, -24f),
                            strokeWidth = 4.5f, cap = StrokeCap.Round
                        )
                        drawLine(
                            lerp(a.suit, Color.Black, 0.25f), Offset(-3f, -28f),
                            Offset(-12f, -21f),
                            strokeWidth = 4.5f, cap = StrokeCap.Round
                        )

                        // Scarf / tail streams behind with speed.
                        val scarf = momentum * 6f + sin(time * 12f) * 3f
                        // scarf bends the tail downward by 6 px per unit of momentum plus a ±3 px
                        // flutter at 12 rad per time unit, doubled at the tip.
                        drawPath(
                            Path().apply {
                                moveTo(-3f, -32f)
                                cubicTo(-14f, -30f + scarf, -22f, -26f + scarf * 1.4f, -30f, -22f + scarf * 2f)
                            },
                            a.accent, style = Stroke(width = 4f, cap = StrokeCap.Round)
                        )

                        val headR = 7f * a.headScale
                        val headY = torso - 37f
                        // headScale 1.4 gives a 2 px lift, 5 px per unit of scale above 1.
                        val headShift = (a.headScale - 1f) * 5f
                        val hx = torso + 2f
                        val hc = Offset(hx, headY - headShift)

                        // Layering runs hair back, head, hair front, then hat and goggles, each
                        // painted over the one before.
                        drawHairBack(a.hair, a.hairColor, hc, headR)

                        // Head — a single circle; big heads sit higher.
                        drawCircle(a.skin, headR, center = hc)

                        // Hair over the face.
                        drawHairFront(a.hair, a.hairColor, hc, headR)

                        // Scale the hat and goggles with the head.
                        withTransform({ scale(a.headScale, a.headScale, pivot = hc) }) {
                            // Hat before goggles, so goggles draw over any brim.
                            drawHat(a.hatStyle, a.hatColor, a.helmet, hc)
                            drawGoggles(a.gogglesStyle, a.goggles, hc)
                        }
                    }
                }
            }
            }
}

// Picks a hat shape by style name and paints it over the head centred at hc.
private fun DrawScope.drawHat(
    style: String,
    color: Color,
    helmet: Color,
    hc: Offset,
) {
    // Shapes are in unscaled units around hc for a head of radius 7; an unknown style draws
    // nothing, while "none" draws a plain hair arc.
    when (style) {

        "cap" -> {
            // dome ellipse + a visor stripe over the eyes
            drawArc(color = color, startAngle = 180f, sweepAngle = 180f, useCenter = true,
                topLeft = Offset(hc.x - 8f, hc.y - 8f), size = Size(16f, 16f))
            // The visor oval starts 4 px right of centre, toward +x where the face and goggles
            // are.
            drawOval(color = color, topLeft = Offset(hc.x + 4f, hc.y - 3f),
                size = Size(12f, 4f))
        }
        "helmet" -> {
            // helmet dome with a light rim highlight
            drawArc(color = helmet, startAngle = 180f, sweepAngle = 180f, useCenter = true,
                topLeft = Offset(hc.x - 8f, hc.y - 8f), size = Size(16f, 16f))
            drawArc(
                color = lerp(helmet, Color.White, 0.18f), startAngle = 195f, sweepAngle = 60f, useCenter = false,
                topLeft = Offset(hc.x - 6f, hc.y - 6f), size = Size(12f, 12f),
                style = Stroke(width = 2f, cap = StrokeCap.Round)
            )
        }
        "crown" -> {
            val crown = Path().apply {
                moveTo(hc.x - 8f, hc.y - 4f); lineTo(hc.x - 8f, hc.y - 10f)
                lineTo(hc.x - 4f, hc.y - 6f); lineTo(hc.x, hc.y - 12f)
                lineTo(hc.x + 4f, hc.y - 6f); lineTo(hc.x + 8f, hc.y - 10f)
                lineTo(hc.x + 8f, hc.y - 4f); close()
            }
            drawPath(crown, color)
            drawCircle(color = Color(0xFFEF4444), radius = 1.4f, center = Offset(hc.x, hc.y - 7f))
        }
        "horns" -> {
            val left = Path().apply {
                moveTo(hc.x - 5f, hc.y - 4f); lineTo(hc.x - 11f, hc.y - 12f)
                lineTo(hc.x - 3f, hc.y - 7f); close()
            }
            val right = Path().apply {
                moveTo(hc.x + 5f, hc.y - 4f); lineTo(hc.x + 11f, hc.y - 12f)
                lineTo(hc.x + 3f, hc.y - 7f); close()
            }
            drawPath(left, color); drawPath(right, color)
        }
        "flatcap" -> {
            // a proper cap: dome + a lip that juts forward over the eyes
            drawArc(color = color, startAngle = 176f, sweepAngle = 188f, useCenter = true,
                topLeft = Offset(hc.x - 9f, hc.y - 6f), size = Size(19f, 12f))
            drawOval(color = lerp(color, Color.Black, 0.25f), topLeft = Offset(hc.x + 5f, hc.y - 1f),
                size = Size(8f, 3f))
        }
        "beanie" -> {
            // rounded knit dome, lighter folded brim, little pom on top
            drawArc(color = color, startAngle = 175f, sweepAngle = 190f, useCenter = true,
                topLeft = Offset(hc.x - 8f, hc.y - 9f), size = Size(16f, 16f))
            val brim = lerp(color, Color.White, 0.2f)
            drawLine(brim, Offset(hc.x - 8f, hc.y - 3f), Offset(hc.x + 8f, hc.y - 3f),
                strokeWidth = 3f, cap = StrokeCap.Round)
            drawCircle(color = lerp(color, Color.White, 0.35f), radius = 2.4f,
                center = Offset(hc.x + 1f, hc.y - 12f))
        }
        "backcap" -> {
            // dome turned around, with a little band + snap at the back
            drawArc(color = color, startAngle = 180f, sweepAngle = 180f, useCenter = true,
                topLeft = Offset(hc.x - 8f, hc.y - 8f), size = Size(16f, 16f))
            // The turned-around cap puts its visor on the −x side, behind the head.
            drawOval(color = lerp(color, Color.Black, 0.15f), topLeft = Offset(hc.x - 16f, hc.y - 3f),
                size = Size(12f, 4f))
            drawArc(color = lerp(color, Color.White, 0.55f), startAngle = 300f,
                sweepAngle = 100f, useCenter = false, topLeft = Offset(hc.x + 3f, hc.y - 3f),
                size = Size(6f, 6f), style = Stroke(width = 1.8f))
        }
        "tophat" -> {
            drawOval(color = color, topLeft = Offset(hc.x - 10f, hc.y - 6f), size = Size(22f, 6f))
            drawRect(color = color, topLeft = Offset(hc.x - 6f, hc.y - 20f), size = Size(14f, 15f))
            drawRect(color = lerp(color, Color.White, 0.6f), topLeft = Offset(hc.x - 6f, hc.y - 9f),
                size = Size(14f, 2.5f))
        }
        "halo" -> {
            drawOval(color = color.copy(alpha = 0.35f), topLeft = Offset(hc.x - 9f, hc.y - 15f),
                size = Size(20f, 8f))
            drawOval(color = color, topLeft = Offset(hc.x - 9f, hc.y - 15f), size = Size(20f, 8f),
                style = Stroke(width = 2.5f))
        }
        "robot" -> {
            // antenna + rounded visor dome + glowing slit
            drawArc(color = color, startAngle = 180f, sweepAngle = 180f, useCenter = true,
                topLeft = Offset(hc.x - 8f, hc.y - 8f), size = Size(16f, 14f))
            drawLine(color, Offset(hc.x, hc.y - 8f), Offset(hc.x, hc.y - 13f), strokeWidth = 1.6f)
            drawCircle(color = Color(0xFFFFCF6F), radius = 1.6f, center = Offset(hc.x, hc.y - 14f))
            drawRoundRect(color = Color(0xFF1A1A22), topLeft = Offset(hc.x - 6f, hc.y - 3f),
                size = Size(13f, 4f), cornerRadius = CornerRadius(2f, 2f))
            drawLine(Color(0xFFFFCF6F), Offset(hc.x - 4f, hc.y - 1f), Offset(hc.x + 5f, hc.y - 1f),
                strokeWidth = 1.6f, cap = StrokeCap.Round)
        }
        "cadet" -> {
            // peaked military cap with a small badge
            drawArc(color = color, startAngle = 180f, sweepAngle = 180f, useCenter = true,
                topLeft = Offset(hc.x - 8f, hc.y - 8f), size = Size(16f, 13f))
            drawLine(lerp(color, Color.Black, 0.4f), Offset(hc.x - 8f, hc.y - 2f), Offset(hc.x + 8f, hc.y - 2f),
                strokeWidth = 3f)
            drawOval(color = lerp(color, Color.Black, 0.4f), topLeft = Offset(hc.x + 4f, hc.y - 2f),
                size = Size(10f, 3f))
            drawCircle(color = Color(0xFFFBBF24), radius = 1.5f, center = Offset(hc.x + 1f, hc.y - 5f))
        }
        "ears" -> {
            val left = Path().apply { moveTo(hc.x - 6f, hc.y - 5f); lineTo(hc.x - 9f, hc.y - 13f); lineTo(hc.x - 2f, hc.y - 7f); close() }
            val right = Path().apply { moveTo(hc.x + 3f, hc.y - 6f); lineTo(hc.x + 7f, hc.y - 13f); lineTo(hc.x + 8f, hc.y - 5f); close() }
            drawPath(left, color); drawPath(right, color)
            val inner = Path().apply { moveTo(hc.x - 6f, hc.y - 6f); lineTo(hc.x - 8f, hc.y - 11f); lineTo(hc.x - 4f, hc.y - 7f); close() }
            drawPath(inner, lerp(color, Color.White, 0.5f))
        }
        "keffiyeh" -> {
            // draped cloth dome + a darker woven band + a tail over the shoulder
            drawArc(color = color, startAngle = 175f, sweepAngle = 190f, useCenter = true,
                topLeft = Offset(hc.x - 8f, hc.y - 9f), size = Size(16f, 16f))
            val tail = Path().apply {
                moveTo(hc.x - 7f, hc.y - 1f); lineTo(hc.x - 9f, hc.y + 9f)
                lineTo(hc.x - 2f, hc.y + 9f); lineTo(hc.x - 2f, hc.y - 1f); close()
            }
            drawPath(tail, lerp(color, Color.White, 0.12f))
            drawLine(lerp(color, Color.Black, 0.45f), Offset(hc.x - 7f, hc.y - 6f), Offset(hc.x + 7f, hc.y - 6f),
                strokeWidth = 1.6f) // agal band
        }
        "genie" -> {
            // ornate turban dome + a shimmering band + a gem
            drawArc(color = color, startAngle = 178f, sweepAngle = 184f, useCenter = true,
                topLeft = Offset(hc.x - 8f, hc.y - 8f), size = Size(16f, 13f))
            drawArc(color = lerp(color, Color.White, 0.28f), startAngle = 185f, sweepAngle = 170f,
                useCenter = false, topLeft = Offset(hc.x - 7f, hc.y - 7f), size = Size(14f, 11f),
                style = Stroke(width = 1.4f))
            drawCircle(color = lerp(color, Color.White, 0.6f), radius = 1.8f,
                center = Offset(hc.x, hc.y - 9f))
            drawLine(color, Offset(hc.x, hc.y - 10f), Offset(hc.x - 2f, hc.y - 14f),
                strokeWidth = 1.6f, cap = StrokeCap.Round)
        }
        "mohawk" -> {
            // five spikes up the middle, tallest in the centre
            for (i in -2..2) {
                // Spikes sit 2.6 units apart with height 12 − 2|i|, giving 8, 10, 12, 10 and 8
                // across the five.
                val ox = hc.x + i * 2.6f
                val h = 12f - abs(i) * 2f
                val spike = Path().apply {
                    moveTo(ox - 1.4f, hc.y - 5f); lineTo(ox, hc.y - h); lineTo(ox + 1.4f, hc.y - 5f); close()
                }
                drawPath(spike, color)
            }
        }
        "astronaut" -> {
            // fishbowl helmet
            drawCircle(color = Color(0xFFEEF2F7), radius = 9.2f, center = hc)
            drawArc(color = Color(0xFF2A3550), startAngle = 250f, sweepAngle = 130f,
                useCenter = true, topLeft = Offset(hc.x - 7f, hc.y - 6f), size = Size(15f, 13f))
            drawArc(color = Color(0xFF8FD0FF), startAngle = 285f, sweepAngle = 40f,
                useCenter = false, topLeft = Offset(hc.x - 6f, hc.y - 5f), size = Size(13f, 11f),
                style = Stroke(width = 1.4f))
            drawCircle(color = color, radius = 1.8f, center = Offset(hc.x + 8f, hc.y - 6f))
        }
        "nemes" -> {
            // Egyptian headcloth over head + shoulders, with a few stripes
            val cloth = Path().apply {
                moveTo(hc.x - 8f, hc.y + 5f)
                cubicTo(hc.x - 9f, hc.y - 9f, hc.x + 9f, hc.y - 9f, hc.x + 8f, hc.y + 5f)
                lineTo(hc.x + 5f, hc.y + 5f)
                cubicTo(hc.x + 6f, hc.y - 6f, hc.x - 6f, hc.y - 6f, hc.x - 5f, hc.y + 5f)
                close()
            }
            drawPath(cloth, color)
            drawLine(lerp(color, Color.Black, 0.4f), Offset(hc.x - 8f, hc.y - 3f), Offset(hc.x + 8f, hc.y - 3f), strokeWidth = 1.2f)
            drawLine(lerp(color, Color.Black, 0.4f), Offset(hc.x - 7f, hc.y - 2f), Offset(hc.x - 7f, hc.y + 5f), strokeWidth = 1.2f)
            drawLine(lerp(color, Color.Black, 0.4f), Offset(hc.x + 7f, hc.y - 2f), Offset(hc.x + 7f, hc.y + 5f), strokeWidth = 1.2f)
            drawCircle(color = Color(0xFFC0392B), radius = 1.4f, center = Offset(hc.x, hc.y - 7f))   // uraeus
        }
        "cans" -> {
            // speaker earmuffs
            drawArc(color = Color(0xFF1A1A22), startAngle = 185f, sweepAngle = 170f,
                useCenter = false, topLeft = Offset(hc.x - 9f, hc.y - 10f), size = Size(18f, 18f),
                style = Stroke(width = 3.5f, cap = StrokeCap.Round))
            drawCircle(color = color, radius = 3.2f, center = Offset(hc.x - 8f, hc.y))
            drawCircle(color = color, radius = 3.2f, center = Offset(hc.x + 8f, hc.y))
        }
        "dadcap" -> {
            // unstructured curved cap over the forehead
            drawArc(color = color, startAngle = 180f, sweepAngle = 180f, useCenter = true,
                topLeft = Offset(hc.x - 8f, hc.y - 7f), size = Size(16f, 14f))
            drawOval(color = lerp(color, Color.Black, 0.18f), topLeft = Offset(hc.x + 4f, hc.y - 2f),
                size = Size(13f, 4.5f))
        }
        "hood" -> {
            // deep hood framing the face, shadowed inside
            val h = Path().apply {
                moveTo(hc.x - 8f, hc.y + 2f)
                cubicTo(hc.x - 10f, hc.y - 9f, hc.x + 8f, hc.y - 11f, hc.x + 7f, hc.y - 1f)
                cubicTo(hc.x + 1f, hc.y - 6f, hc.x - 4f, hc.y - 6f, hc.x - 8f, hc.y + 2f)
                close()
            }
            drawPath(h, color)
            val inner = Path().apply {
                moveTo(hc.x - 7f, hc.y - 1f)
                cubicTo(hc.x - 12f, hc.y + 3f, hc.x - 11f, hc.y + 8f, hc.x - 5f, hc.y + 7f)
                close()
            }
            drawPath(inner, lerp(color, Color.Black, 0.18f))
        }
        "none" -> drawArc(Color(0xFF3A2A20), 180f, 180f, false, Offset(hc.x - 7f, hc.y - 7f), Size(14f, 14f), style = Stroke(width = 3f))
    }
}

/**
 * Paints a board in local coordinates with the rider's feet at y ≈ −6.5, so deck tops sit near −6
 * to −7 and wheels or pods hang below 0. shadow and deepShadow are main darkened 35% and 55%; an
 * unknown style falls to the default gradient board with bindings.
 */
fun DrawScope.drawVehicleBoard(style: String, main: Color, stripe: Color) {
    val shadow = lerp(main, Color.Black, 0.35f)
    val deepShadow = lerp(main, Color.Black, 0.55f)
    val metal = Color(0xFF8A9096)
    val metalHi = Color(0xFFE8E4DC)

    when (style) {
        "surfboard" -> {
            val board = Path().apply {
                moveTo(-24f, -4f)
                cubicTo(-24f, -7f, -20f, -7f, -16f, -6.5f)
                lineTo(16f, -6f)
                cubicTo(30f, -4f, 30f, -4f, 16f, -2f)
                lineTo(-16f, -2f)
                cubicTo(-22f, -1.5f, -24f, -2f, -24f, -4f)
                close()
            }
            drawPath(board, main)
            drawLine(stripe, Offset(-18f, -4f), Offset(24f, -4f), 1.2f)
            // fin
            val finL = Path().apply { moveTo(-14f, -2f); lineTo(-11f, -2f); lineTo(-15f, 3f); close() }
            drawPath(finL, shadow)
        }
        "seascooter" -> {
            val body = Path().apply {
                moveTo(-6f, -6f); lineTo(20f, -6f); cubicTo(28f, -6f, 30f, -2f, 30f, 0f)
                cubicTo(30f, 2f, 28f, 4f, 20f, 4f); lineTo(-6f, 4f)
                cubicTo(-12f, 4f, -14f, 0f, -14f, -1f); cubicTo(-14f, -4f, -12f, -6f, -6f, -6f)
                close()
            }
            drawPath(body, main)
            drawCircle(deepShadow, 6f, Offset(-16f, -1f), style = Stroke(2f)) // propeller shroud
            drawCircle(Color(0xFFE0F7FA), 2.2f, Offset(22f, -1f)) // bow light
            // handlebar
            drawLine(deepShadow, Offset(-2f, -9f), Offset(10f, -9f), 1.8f, StrokeCap.Round)
            drawLine(deepShadow, Offset(-2f, -9f), Offset(-2f, -6f), 1.8f)
            drawLine(deepShadow, Offset(10f, -9f), Offset(10f, -6f), 1.8f)
        }
        "hoverboard" -> {
            // Rounded deck with two stripes, riding on two pods.
            drawCircle(Color(0xFF1A1A22), 5f, Offset(-16f, 1f))
            drawCircle(Color(0xFF1A1A22), 5f, Offset(16f, 1f))
            drawCircle(Color(0xFF3A3A44), 2f, Offset(-16f, 1f))
            drawCircle(Color(0xFF3A3A44), 2f, Offset(16f, 1f))
            drawRoundRect(shadow, Offset(-12f, -6f), Size(24f, 7f), CornerRadius(3f, 3f))
            drawRoundRect(stripe, Offset(-11f, -6f), Size(9f, 2.2f), CornerRadius(1f, 1f))
            drawRoundRect(stripe, Offset(2f, -6f), Size(9f, 2.2f), CornerRadius(1f, 1f))
        }
        "skis" -> {
            // Twin skis: two parallel slabs.
            val left = Path().apply {
                moveTo(-24f, -1f); lineTo(20f, -1f); cubicTo(28f, -1f, 30f, -5f, 32f, -7f)
                cubicTo(33f, -8f, 31f, -9f, 29f, -7.5f)
                lineTo(20f, -3f); lineTo(-24f, -3f); close()
            }
            val right = Path().apply {
                moveTo(-24f, -4f); lineTo(20f, -4f); cubicTo(28f, -4f, 30f, -8f, 32f, -10f)
                cubicTo(33f, -11f, 31f, -12f, 29f, -10.5f)
                lineTo(20f, -6f); lineTo(-24f, -6f); close()
            }
            // The darker ski goes first so the lighter one overlaps it.
            drawPath(left, deepShadow)
            drawPath(right, main)
        }
        "snowboard" -> {
            // Parabolic board with a stance mark.
            val board = Path().apply {
                moveTo(-26f, -3f)
                cubicTo(-30f, -8f, -25f, -10f, -20f, -7f)
                lineTo(20f, -7f)
                cubicTo(25f, -10f, 30f, -8f, 26f, -3f)
                cubicTo(24f, -1f, 20f, -1f, 18f, -3f)
                cubicTo(4f, -5f, -4f, -5f, -18f, -3f)
                cubicTo(-20f, -1f, -24f, -1f, -26f, -3f)
                close()
            }
            drawPath(board, main)
            drawLine(stripe, Offset(-18f, -6f), Offset(18f, -6f), 1.4f, StrokeCap.Round)
            drawLine(deepShadow, Offset(-8f, -6.5f), Offset(-8f, -3.5f), 3.5f) // bindings
            drawLine(deepShadow, Offset(8f, -6.5f), Offset(8f, -3.5f), 3.5f)
        }
        "skateboard" -> {
            // Tiny deck, wheels, kicktails.
            drawCircle(metalHi, 2.6f, Offset(-13f, 3f))
            drawCircle(metalHi, 2.6f, Offset(13f, 3f))
            drawLine(metal, Offset(-13f, -1f), Offset(-13f, 1.5f), 2f)
            drawLine(metal, Offset(13f, -1f), Offset(13f, 1.5f), 2f)
            drawRoundRect(main, Offset(-18f, -7f), Size(36f, 5f), CornerRadius(2f, 2f))
            val kickL = Path().apply {
                moveTo(-18f, -6f); cubicTo(-24f, -6f, -26f, -10f, -21f, -11f)
                cubicTo(-19f, -11f, -18f, -9f, -17f, -6f); close()
            }
            val kickR = Path().apply {
                moveTo(18f, -6f); cubicTo(24f, -6f, 26f, -10f, 21f, -11f)
                cubicTo(19f, -11f, 18f, -9f, 17f, -6f); close()
            }
            drawPath(kickL, main)
            drawPath(kickR, main)
            drawLine(stripe, Offset(-16f, -4.5f), Offset(16f, -4.5f), 1.4f, StrokeCap.Round)
        }
        "longboard" -> {
            // Long cruiser deck.
            drawCircle(metalHi, 2.6f, Offset(-18f, 3f))
            drawCircle(metalHi, 2.6f, Offset(18f, 3f))
            drawLine(metal, Offset(-18f, -1f), Offset(-18f, 1.5f), 2f)
            drawLine(metal, Offset(18f, -1f), Offset(18f, 1.5f), 2f)
            drawRoundRect(main, Offset(-26f, -6f), Size(52f, 5f), CornerRadius(2.5f, 2.5f))
            drawLine(stripe, Offset(-22f, -3.5f), Offset(22f, -3.5f), 1.5f, StrokeCap.Round)
        }
        "carpet" -> {
            // A wavy carpet with fringe.
            val wave = Path().apply {
                moveTo(-24f, -3f); cubicTo(-12f, -7f, 0f, 1f, 12f, -3f); cubicTo(20f, -6f, 24f, -2f, 26f, -3f)
                lineTo(26f, 1f); cubicTo(24f, 2f, 20f, -2f, 12f, 1f); cubicTo(0f, 5f, -12f, -3f, -24f, 1f); close()
            }
            drawPath(wave, main)
            drawLine(stripe, Offset(-24f, -3f), Offset(26f, -3f), 1.2f)
            drawLine(stripe, Offset(-25f, 0f), Offset(-26f, 3f), 1.0f)
            drawLine(stripe, Offset(26f, 0f), Offset(27f, 3f), 1.0f)
        }
        "sled" -> {
            // Classic sled: a runner and a curved dasher.
            drawRoundRect(main, Offset(-20f, -6f), Size(38f, 4f), CornerRadius(1.5f, 1.5f))
            drawLine(deepShadow, Offset(-20f, -1f), Offset(18f, -1f), 2f) // runner
            val dasher = Path().apply {
                moveTo(16f, -4f); cubicTo(28f, -4f, 32f, -11f, 26f, -14f); cubicTo(22f, -16f, 18f, -13f, 21f, -10f)
            }
            drawPath(dasher, main, style = Stroke(width = 3f, cap = StrokeCap.Round))
        }
        "jetski" -> {
            // Sleek wave-runner with a visible seat and handlebar.
            val body = Path().apply {
                moveTo(-22f, 2f); cubicTo(-22f, 5f, -18f, 6f, -10f, 6f); lineTo(14f, 6f)
                cubicTo(24f, 6f, 30f, 0f, 32f, -6f); cubicTo(33f, -8f, 31f, -9f, 29f, -7f)
                lineTo(23f, -1f); cubicTo(18f, 0f, 14f, -1f, 10f, -1f); lineTo(2f, -1f)
                cubicTo(2f, -5f, -1f, -6f, -5f, -6f); lineTo(-14f, -6f); cubicTo(-18f, -6f, -19f, -4f, -19f, -1f)
                cubicTo(-21f, -1f, -22f, 0f, -22f, 2f); close()
            }
            drawPath(body, main)
            drawRoundRect(shadow, Offset(-13f, -6f), Size(15f, 4f), CornerRadius(2f, 2f)) // seat
            drawLine(shadow, Offset(4f, -2f), Offset(7f, -8f), 1.6f, StrokeCap.Round) // handle post
            drawLine(shadow, Offset(5f, -7.5f), Offset(10f, -8.5f), 1.6f, StrokeCap.Round)
            drawLine(stripe, Offset(-16f, 3f), Offset(24f, -2f), 1.6f, StrokeCap.Round) // stripe
        }
        else -> {
            // Default board.
            val boardPath = Path().apply {
                moveTo(-22f, 0f)
                cubicTo(-26f, -1f, -26f, -6f, -20f, -6f)
                lineTo(18f, -6f)
                cubicTo(26f, -6f, 27f, 1f, 20f, 2f)
                lineTo(-18f, 2f)
                cubicTo(-22f, 2f, -22f, 1f, -22f, 0f)
                close()
            }
            drawPath(boardPath, Brush.verticalGradient(listOf(main, shadow)))
            drawLine(stripe, Offset(-20f, -4.5f), Offset(20f, -4.5f), 2f, StrokeCap.Round)
            // bindings
            drawLine(deepShadow, Offset(-8f, -6f), Offset(-8f, -3f), 4f)
            drawLine(deepShadow, Offset(8f, -6f), Offset(8f, -3f), 4f)
        }
    }
}

// ============================ DRAW HELPERS ============================

private fun DrawScope.drawGoggles(style: String, color: Color, hc: Offset) {
    // eye centre, slightly ahead of the head centre
    val gx = hc.x + 3f
    // An unknown style draws nothing; bar styles run from 4 px behind to 7 px ahead of the head
    // centre, across the face.
    val gy = hc.y
    when (style) {
        "goggles" -> {
            // classic round aviator goggles across the face
            drawLine(color, Offset(hc.x - 4f, gy - 1f), Offset(hc.x + 7f, gy - 1f), 3.5f, StrokeCap.Round)
            drawCircle(lerp(color, Color.White, 0.5f), 1.6f, Offset(gx, gy))
        }
        "visor" -> {
            // tinted wrap visor arc
            drawArc(
                color.copy(alpha = 0.55f), startAngle = 200f, sweepAngle = 140f, useCenter = true,
                topLeft = Offset(hc.x - 6f, gy - 5f), size = Size(16f, 12f)
            )
            drawArc(lerp(color, Color.White, 0.5f), startAngle = 210f, sweepAngle = 40f, useCenter = false,
                topLeft = Offset(hc.x - 6f, gy - 5f), size = Size(16f, 12f),
                style = Stroke(1.4f))
        }
        "shades" -> {
            // cool wide sunglasses bar
            drawLine(color, Offset(hc.x - 4f, gy - 1f), Offset(hc.x + 7f, gy - 1f), 4.5f, StrokeCap.Round)
            drawLine(lerp(color, Color.White, 0.6f), Offset(hc.x + 2f, gy - 2f), Offset(hc.x + 6f, gy - 2f), 1.2f)
        }
        "star" -> {
            drawStar(Offset(gx, gy), 3.4f, color)
            drawCircle(Color.White, 0.9f, Offset(gx + 0.5f, gy - 0.5f))
        }
    }
}

/**
 * Builds a five-point star from ten vertices that alternate between radius r and 0.45r every 36°,
 * starting straight up at −π/2.
 */
private fun DrawScope.drawStar(c: Offset, r: Float, color: Color) {
    val p = Path()
    for (i in 0 until 10) {
        val a = -PI / 2 + i * (PI / 5)
        val rr = if (i % 2 == 0) r else r * 0.45f
        val x = c.x + cos(a).toFloat() * rr
        val y = c.y + sin(a).toFloat() * rr
        if (i == 0) p.moveTo(x, y) else p.lineTo(x, y)
    }
    p.close()
    drawPath(p, color)
}

/**
 * A flat silhouette at 28% accent alpha, translated so its shapes use rider-local coordinates; the
 * aura alpha pulses between 0.04 and 0.16.
 */
private fun DrawScope.drawGhostRider(px: Float, py: Float, accent: Color, time: Float) {
    val ghost = accent.copy(alpha = 0.28f)
    withTransform({ translate(px, py) }) {
        // faint board silhouette
        val board = Path().apply {
            moveTo(-20f, 0f); lineTo(20f, -5f); lineTo(18f, -1f); lineTo(-20f, 3f); close()
        }
        drawPath(board, ghost)
        // faint thin figure
        drawLine(ghost, Offset(0f, -5f), Offset(3f, -30f), 6f, StrokeCap.Round)
        drawCircle(ghost, 7f, Offset(4f, -36f))
        // ethereal aura
        drawCircle(accent.copy(alpha = 0.10f + sin(time * 5f) * 0.06f), 16f, Offset(2f, -20f))
    }
}

// ============================ PARTICLES ============================
private fun frac(x: Float): Float = x - floor(x)

/**
 * Draws weather particles in screen space. Each particle index takes fixed traits from rnd(i,
 * salt), and moving kinds compute their position from time and wrap it with frac, so nothing is
 * kept between frames.
 */
private fun DrawScope.drawParticles(b: Biome, camX: Float, time: Float) {
    // Returning early skips computing width, height and parallax for biomes without particles.
    if (b.particle == Particle.NONE) return
    val w = size.width
    val h = size.height
    // Half the camera x; snow and leaves scale it again by 0.15 and dust by 0.1, while sand,
    // embers, stars and comets ignore it.
    val parallax = camX * 0.5f
    when (b.particle) {
        Particle.SNOW, Particle.LEAF -> {
            val n = 46
            val wobble = if (b.particle == Particle.LEAF) 40f else 18f
            val fall = if (b.particle == Particle.LEAF) 60f else 90f
            for (i in 0 until n) {
                val sr = rnd(i, 1)
                // x wraps over width + 200 and is shifted so particles enter and leave 100 px
                // beyond either edge; frac keeps negatives in 0..1, e.g. frac(−0.25) = 0.75.
                val sx = frac((sr * (w + 200f) - 100f + sin(time * (0.4f + rnd(i, 2) * 0.8f) + i) * wobble - parallax * 0.15f) / (w + 200f)) * (w + 200f) - 100f
                // Falls at fall × (0.4 to 1.2) px per time unit and wraps over height + 120, so
                // flakes reappear 60 px above the top.
                val sy = frac((rnd(i, 3) * h + time * fall * (0.4f + rnd(i, 2) * 0.8f)) / (h + 120f)) * (h + 120f) - 60f
                drawCircle(b.particleColor.copy(alpha = 0.55f), 2.5f + rnd(i, 4) * 3.5f, Offset(sx, sy))
            }
        }
        Particle.DUST -> {
            val n = 46
            for (i in 0 until n) {
                val sx = frac((rnd(i, 1) * w + sin(time * 0.6f + i) * 30f - parallax * 0.1f) / (w + 200f)) * (w + 200f) - 100f
                val sy = frac((rnd(i, 3) * h + time * 20f * (0.2f + rnd(i, 2) * 0.5f)) / (h + 100f)) * (h + 100f) - 50f
                drawCircle(b.particleColor.copy(alpha = 0.22f), 1f + rnd(i, 4) * 1.8f, Offset(sx, sy))
            }
        }
        Particle.SAND -> {
            val n = 46
            for (i in 0 until n) {
                // Sand streams leftward at 120 to 280 px per time unit in a band 35% to 80% down
                // the screen, bobbing ±6 px.
                val sx = frac((rnd(i, 3) * w - time * (120f + rnd(i, 2) * 160f)) / (w + 120f)) * (w + 120f) - 60f
                val sy = (h * (0.35f + rnd(i, 1) * 0.45f)) + sin(time * 1.4f + i) * 6f
                drawCircle(b.particleColor.copy(alpha = 0.30f), 1.5f + rnd(i, 4) * 2f, Offset(sx, sy))
            }
        }
        Particle.EMBER -> {
            val n = 46
            for (i in 0 until n) {
                // Subtracting from h makes embers rise; their alpha flickers between 0.35 and
                // 0.70.
                val py = h - frac((rnd(i, 3) * h + time * 70f * (0.5f + rnd(i, 2) * 0.9f)) / (h + 100f)) * (h + 100f)
                val px = rnd(i, 1) * w + sin(time * 2f + i) * 22f
                val a = 0.35f + ((sin(time * 6f + i) + 1f) * 0.5f * 0.35f)
                drawCircle(b.particleColor.copy(alpha = a), 1.6f + rnd(i, 4) * 2.4f, Offset(px, py))
            }
        }
        Particle.STAR -> {
            val n = 46
            for (i in 0 until n) {
                // Stars stay fixed in the upper 55% of the screen and twinkle between 0.25 and
                // 0.80 alpha.
                val px = rnd(i, 1) * w
                val py = rnd(i, 2) * (h * 0.55f)
                val a = 0.25f + ((sin(time * 2.2f + i * 1.7f) + 1f) * 0.5f * 0.55f)
                drawCircle(b.particleColor.copy(alpha = a), 1.2f + rnd(i, 3) * 1.6f, Offset(px, py))
            }
        }
        Particle.COMET -> {
            // faint star field + periodic shooting streaks
            val n = 34
            for (i in 0 until n) {
                val px = rnd(i, 1) * w
                val py = rnd(i, 2) * (h * 0.6f)
                drawCircle(b.particleColor.copy(alpha = 0.28f), 1f + rnd(i, 3) * 1.3f, Offset(px, py))
            }
            for (i in 0 until 6) {
                // Each of six streaks has its own rate, 0.14 to 0.38 per time unit, and start
                // offset; phase runs from 0 to 1 and then restarts.
                val phase = frac(time * (0.14f + rnd(i, 5) * 0.24f) + rnd(i, 6))
                // x slides from 1.15w to −0.2w while y sinks 14% of the height, so streaks cross
                // right to left and slightly downward; the tail line points up and right, behind
                // the head.
                val x = w * 1.15f - phase * w * 1.35f
                val y = h * 0.08f + rnd(i, 7) * (h * 0.42f) + phase * (h * 0.14f)
                val head = Offset(x, y)
                drawLine(b.particleColor.copy(alpha = 0.5f), head, Offset(x + 64f, y - 24f), 2.5f, StrokeCap.Round)
                drawCircle(b.particleColor.copy(alpha = 0.35f), 5f, head)
                drawCircle(Color.White.copy(alpha = 0.85f), 2.3f, head)
            }
        }
        Particle.NONE -> {}
    }
}
