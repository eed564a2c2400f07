package com.lanrarex.game

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

private const val CELL = 6f
private const val MAX_WEAR = 150f
private const val ROCK_SPACING = 340f

private val RAINBOW = listOf(
    Color(0xFFEF4444), Color(0xFFF59E0B), Color(0xFFFDE047),
    Color(0xFF34D399), Color(0xFF3B82F6), Color(0xFF8B5CF6)
)

/**
 * Draw order is back to front: sky, sun, particles, haze, dunes, terrain layers, objects, rider,
 * then vignette. The shake offset is added to camX and camY here and subtracted near the end, so
 * nothing may return early in between.
 */
fun DrawScope.drawGame(g: GameState, time: Float, particlesOn: Boolean) {
    val biome = g.biome
    val skyBottom = biome.sky.last()

    // Screen shake is applied as a temporary camera offset and removed at the end.
    val shake = g.shake
    // Shake below 0.3 is treated as none. The two different frequencies keep the X and Y jitter
    // from moving in lockstep.
    val shakeX = if (shake > 0.3f) sin(89f * time) * shake else 0f
    val shakeY = if (shake > 0.3f) sin(71f * time + 1.7f) * shake else 0f
    g.camX += shakeX
    g.camY += shakeY

    drawRect(Brush.verticalGradient(biome.sky))

    val sun = Offset(size.width * 0.72f, size.height * 0.22f)
    drawGodRays(sun, biome.sunGlow, time)
    drawCircle(biome.sunGlow.copy(alpha = 0.18f), 170f, sun)
    drawCircle(biome.sunGlow.copy(alpha = 0.32f), 100f, sun)
    drawCircle(biome.sun, 52f, sun)
    drawCircle(biome.sun.copy(alpha = 0.9f), 40f, sun)

    if (particlesOn) {
        drawParticles(biome, g.camX, time)
    }

    // Horizon haze band
    val haze = Brush.verticalGradient(
        0f to skyBottom.copy(alpha = 0f),
        0.5f to skyBottom.copy(alpha = 0.35f),
        1f to skyBottom.copy(alpha = 0f)
    )
    drawRect(haze, Offset(0f, size.height * 0.42f), Size(size.width, size.height * 0.28f))

    // The drawn span reaches 40 px past each screen edge, so path ends and rocks near the border
    // are not clipped.
    val x0 = g.camX - 40f
    val x1 = g.camX + size.width + 40f

    // Parallax dune layer, tinted towards the sky colour by `mix`.
    fun dune(parallax: Float, base: Float, amp: Float, wave: Float, color: Color, mix: Float) {
        // Higher mix fades a layer further into the sky colour. The far dunes use 0.55 and the
        // near dune uses 0.12, which gives the depth cue.
        val c = lerp(color, skyBottom, mix)
        val p = Path()
        p.moveTo(-40f, size.height)
        var sx = 0f
        while (sx <= size.width + 40f) {
            // The world x is scaled by parallax, so a layer with parallax 0.18 scrolls at 18% of
            // the camera speed.
            val wx = g.camX * parallax + sx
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

    dune(0.18f, size.height * 0.55f, 40f, 620f, biome.duneFar, 0.55f)
    dune(0.3f, size.height * 0.62f, 50f, 480f, biome.duneFar, 0.32f)
    // Scenery is drawn between the middle and near dunes so the near dune overlaps it.
    drawScenery(g, time)
    dune(0.48f, size.height * 0.7f, 64f, 360f, biome.duneNear, 0.12f)

    // Strata below the deepest possible wear
    val strata = Path()
    strata.moveTo(-40f, size.height)
    var x = x0
    while (x <= x1) {
        // The strata follow the unworn ground shifted down by MAX_WEAR plus 40. This keeps them
        // below any point the worn surface can reach, so they never poke above the terrain.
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
    drawPath(ground, Brush.verticalGradient(biome.terrain, size.height * 0.3f, size.height))

    // Soft rim band along the surface
    val band = Path()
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
    // The return pass walks right to left 26 px lower, which closes the band into a strip of
    // constant thickness under the surface.
    x = x1
    while (x >= x0) {
        band.lineTo(x - g.camX, g.groundY(x) - g.camY + 26f)
        x -= CELL
    }
    band.close()
    drawPath(band, biome.rim.copy(alpha = 0.12f))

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
    drawPath(rim, biome.rim, style = Stroke(width = 3.5f, cap = StrokeCap.Round))

    // Shadow line just under the rim
    val shade = Path()
    first = true
    x = x0
    while (x <= x1) {
        val sx = x - g.camX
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

    drawGrooves(g, x0, x1, biome)

    // Rocks
    val firstRock = (x0 / ROCK_SPACING).toInt() - 1
    val lastRock = (x1 / ROCK_SPACING).toInt() + 1
    for (i in firstRock..lastRock) {
        if (!g.rockActive(i)) continue
        val rockX = g.rockX(i)
        val groundY = g.groundY(rockX)
        val sx = rockX - g.camX
        val sy = groundY - g.camY
        drawOval(Color(0x40000000), Offset(sx - 15f, sy - 4f), Size(34f, 12f))
        Brush.verticalGradient(listOf(Color(0xFF6A6070), Color(0xFF39323F)))
        drawCircle(Color(0xFF39323F), 16f, Offset(sx, sy - 8f))
        drawCircle(Color(0xFF554B5C), 13f, Offset(sx + 2f, sy - 9f))
        drawArc(Color(0x66FFFFFF), 200f, 90f, false,
            Offset(sx - 12f, sy - 20f), Size(20f, 20f),
            style = Stroke(width = 2f))
    }

    drawPickups(g, x0, x1, time)
    drawPowerups(g, x0, x1, time)
    drawTreasures(g, x0, x1, biome, time)

    // A NaN ghost height means there is no ghost at this position, so the ghost is skipped.
    val ghostY = g.ghostY(g.rx)
    if (!ghostY.isNaN()) {
        drawGhostRider(g.rx - g.camX, ghostY - g.camY, g.character.accent, time)
    }
    drawRider(g, time)

    // The shake is removed before the vignette so the vignette stays fixed to the screen.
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

private fun DrawScope.drawGodRays(sun: Offset, glow: Color, time: Float) {
    for (i in 0 until 7) {
        // Seven rays are spaced evenly around the sun and rotate slowly with time. Each ray is a
        // wedge 12 px wide at the sun and 2·half wide at its far end.
        val a = i / 7f * 2f * PI.toFloat() + time * 0.05f
        val w = size.height * 1.2f
        val half = 26f + sin(time * 0.3f + i * 1.7f) * 18f
        val dir = Offset(cos(a), sin(a))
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

private fun DrawScope.drawRipples(g: GameState, x0: Float, x1: Float, b: Biome) {
    // This rounds x0 up to the next multiple of 60, so ripples stay fixed in world space as the
    // camera scrolls. For example, x0 = 130 gives 130 + 50 = 180.
    var x = x0 + (60f - x0 % 60f)
    while (x <= x1) {
        val y = g.groundY(x) - g.camY
        val sx = x - g.camX
        val slope = g.groundY(x + 10f) - g.groundY(x - 10f)
        // The arc start angle is tilted by the local slope, measured as the height difference over
        // 20 px, so ripples lean with the ground.
        val tilt = (0.4f * slope + 200f)
        drawArc(b.rim.copy(alpha = 0.10f), tilt, 140f, false,
            Offset(sx - 9f, y + 6f), Size(18f, 10f),
            style = Stroke(width = 1.6f, cap = StrokeCap.Round))
        x += 60f
    }
}
