package com.lanrarex.game

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import kotlin.math.floor

/* ─────────────────────────── Erosion Grooves ─────────────────────────── */

private fun DrawScope.drawGrooves(g: GameState, x0: Float, x1: Float, b: Biome) {
    // fill channels over worn ground, closed back along an edge offset by the wear
    val fill = Path()
    // Holds the dug-edge points of the open channel only; it is cleared each time a channel
    // closes.
    val fillOpen = ArrayList<Offset>()
    var inFill = false
    var x = x0
    while (x <= x1) {
        val wear = g.wearAt(x)
        val sx = x - g.camX
        val surfY = g.groundY(x) - g.camY
        if (wear > 6f) {
            if (!inFill) { fill.moveTo(sx, surfY); inFill = true } else fill.lineTo(sx, surfY)
            // The dug edge sits 2px below the surface plus 10px per 150 wear; for example, a wear
            // of 75 digs 7px below the surface.
            val dig = surfY - wear / 150f * 10f - 2f
            fillOpen.add(Offset(sx, dig))
        } else if (inFill) {
            // Closing the channel walks the offset points in reverse, so the path runs along the
            // surface and comes back along the dug edge without crossing itself.
            for (j in fillOpen.indices.reversed()) fill.lineTo(fillOpen[j].x, fillOpen[j].y)
            fill.close(); fillOpen.clear(); inFill = false
        }
        x += 6f
    }
    // A channel still open at x1 has no unworn sample to close it, so it is closed here; without
    // this the last channel would be left as an open path.
    if (inFill) { for (j in fillOpen.indices.reversed()) fill.lineTo(fillOpen[j].x, fillOpen[j].y); fill.close() }
    drawPath(fill, Color(0x5C000000))

    // groove-edge rim glow (where the surface breaks)
    val rim = Path()
    var inRim = false
    x = x0
    while (x <= x1) {
        val wear = g.wearAt(x)
        val sx = x - g.camX
        val surfY = g.groundY(x) - g.camY - 2f
        // The rim uses a higher threshold than the fill (16 against 6), so only deeper wear shows
        // a broken edge.
        if (wear > 16f) {
            if (!inRim) { rim.moveTo(sx, surfY); inRim = true } else rim.lineTo(sx, surfY)
        } else inRim = false
        x += 6f
    }
    drawPath(rim, b.rim.copy(alpha = 0.55f), style = Stroke(width = 1.8f, cap = StrokeCap.Round))

    // crack glow lines with intensity
    var prev: Offset? = null
    x = x0
    while (x <= x1) {
        val wear = g.wearAt(x)
        val sx = x - g.camX
        val surfY = g.groundY(x) - g.camY
        if (wear > 6f) {
            val cur = Offset(sx, surfY)
            // Intensity saturates at wear 150; for example, a wear of 75 gives k = 0.5, a width of
            // 4.45 and an alpha of 0.725.
            val k = (wear / 150f).coerceIn(0f, 1f)
            if (prev != null) {
                val glow = lerp(b.groove, Color.White, 0.35f * k)
                drawLine(glow.copy(alpha = 0.45f + 0.55f * k), prev!!, cur, strokeWidth = 2.2f + 4.5f * k, cap = StrokeCap.Round)
            }
            prev = cur
        } else prev = null
        x += 6f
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
 * Giant, black-hole and deep-space scenery draw their own backdrop and return early; the rest tile
 * props by parallax.
 */
private fun DrawScope.drawScenery(g: GameState, time: Float) {
    val b = g.biome
    val scenery = sceneryFor(b.id)
    if (scenery == Scenery.GIANT) { drawGiantPlanet(b); return }
    if (scenery == Scenery.BLACKHOLE) { drawBlackHole(b); drawDeepSpace(b, g.camX); return }
    if (scenery == Scenery.DEEPSPACE) { drawDeepSpace(b, g.camX); return }
    val parallax = 0.42f
    // Vertical camera motion moves the horizon at only 0.42 × 0.12 ≈ 5% of its speed, which keeps
    // distant scenery nearly fixed.
    val baseY = size.height * 0.66f - g.camY * parallax * 0.12f
    val near = lerp(b.duneNear.copy(alpha = 1f), b.sky.last(), 0.28f)
    val accent = b.rim
    // Wider spacing for orbit and lunar scenery gives sparser props; the spacing also sets the
    // range of the per-slot jitter.
    val spacing = when (scenery) { Scenery.CLOUD -> 360f; Scenery.ORBIT -> 470f; Scenery.LUNAR -> 500f; else -> 430f }
    // Props are indexed by slot number, with a 320px margin on each side, so props whose jitter
    // moves them into view are still drawn.
    val start = floor((g.camX * parallax - 320f) / spacing).toInt()
    val end = floor((g.camX * parallax + size.width + 320f) / spacing).toInt()
    for (i in start..end) {
        // Each slot's jitter, scale and height come from rnd keyed on the slot index, so a prop
        // looks the same every frame and when it scrolls back into view.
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
            Scenery.ALPINE -> if (rnd(i, 14) < 0.22f) drawHouse(x, yb, s, near, accent) else drawPine(x, yb, s, near)
            Scenery.VOLCANIC -> drawSpire(x, yb, s, near, b.groove)
            Scenery.FOREST ->
                if (b.id == "cz_crust" && rnd(i, 14) < 0.45f) drawHouse(x, yb, s, near, accent)
                else drawTree(x, yb, s, near)
            Scenery.CRYSTAL -> drawCrystal(x, yb, s, near, accent)
            else -> {}
        }
    }
}

private fun DrawScope.drawMesa(x: Float, yb: Float, s: Float, col: Color, glow: Color) {
    val h = 58f * s
    val path = Path().apply {
        moveTo(x - 46f * s, yb)
        lineTo(x - 38f * s, yb - h)
        // The right top corner sits 10·s in from the base and 8% lower, so the mesa top slopes
        // slightly.
        lineTo(x + 46f * s - 10f * s, yb - h * 0.92f)
        lineTo(x + 46f * s, yb)
        close()
    }
    drawPath(path, col)
    drawLine(glow.copy(alpha = 0.22f), Offset(x - 38f * s, yb - h), Offset(x + 46f * s - 10f * s, yb - h * 0.92f), strokeWidth = 2f, cap = StrokeCap.Round)
}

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

private fun DrawScope.drawTree(x: Float, yb: Float, s: Float, col: Color) {
    drawLine(lerp(col, Color.Black, 0.25f), Offset(x, yb), Offset(x, yb - 30f * s), strokeWidth = 5f * s)
    drawCircle(col, 22f * s, Offset(x, yb - 44f * s))
    drawCircle(col, 15f * s, Offset(x - 14f * s, yb - 34f * s))
    drawCircle(col, 15f * s, Offset(x + 14f * s, yb - 34f * s))
}

private fun DrawScope.drawHouse(x: Float, yb: Float, s: Float, col: Color, glow: Color) {
    val w = 46f * s; val h = 34f * s
    drawRect(col, Offset(x - w / 2, yb - h), Size(w, h))
    val roof = Path().apply {
        // The roof overhangs the walls by a fixed 4px on each side, independent of scale.
        moveTo(x - w / 2 - 4f, yb - h); lineTo(x, yb - h - 22f * s); lineTo(x + w / 2 + 4f, yb - h); close()
    }
    drawPath(roof, lerp(col, Color.Black, 0.22f))
    drawRect(glow.copy(alpha = 0.55f), Offset(x - w * 0.16f, yb - h * 0.62f), Size(9f * s, 9f * s))
}
