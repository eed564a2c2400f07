package com.lanrarex.game

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import kotlin.math.sin
import kotlin.math.sqrt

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
    // The body is darkened toward black so the lighter edge line drawn next stands out against it.
    drawPath(body, lerp(col, Color.Black, 0.28f))
    drawLine(
        color = glowCol.copy(alpha = 0.5f),
        start = Offset(x - w * 0.1f, yb - h),
        end = Offset(x, yb - h * 0.4f),
        strokeWidth = 2f,
        cap = StrokeCap.Round
    )
}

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

private fun DrawScope.drawCloud(x: Float, y: Float, s: Float, col: Color) {
    val a = col.copy(alpha = 0.5f)
    drawCircle(color = a, radius = 26f * s, center = Offset(x, y))
    drawCircle(color = a, radius = 20f * s, center = Offset(x - 26f * s, y + 6f))
    drawCircle(color = a, radius = 22f * s, center = Offset(x + 26f * s, y + 4f))
    drawCircle(color = a, radius = 16f * s, center = Offset(x + 48f * s, y + 8f))
}

private fun DrawScope.drawSatellite(
    x: Float, y: Float, s: Float, col: Color, glow: Color, time: Float, i: Int
) {
    // Adding the index to the phase keeps satellites from bobbing in step; the swing is ±10 px
    // whatever the scale.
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
    // The orb is drawn or not from a seeded value per index, so the same items show one on every
    // frame.
    if (rnd(i, 21) < 0.5f) {
        // The orb floats 90 * s plus 0 to 60 px above the ground line.
        val fy = yb - 90f * s - rnd(i, 22) * 60f
        // an orb floating above, for about half of them
        drawCircle(color = col, radius = 8f * s, center = Offset(x + 20f * s, fy))
    }
}

/** a gas giant: bands, and a ring for cz_saturn, backdrop only */
private fun DrawScope.drawGiantPlanet(b: Biome) {
    // Position and radius follow the canvas width, so the planet keeps its share of the view on
    // any screen size.
    val cx = size.width * 0.7f
    val cy = size.height * 0.27f
    val r = size.width * 0.30f
    drawCircle(
        color = b.sunGlow.copy(alpha = 0.1f),
        radius = r * 1.25f,
        center = Offset(cx, cy)
    )
    // Drawn after the wide glow so the glow only shows as a halo around the disc.
    drawCircle(color = lerp(b.duneNear, b.sky.last(), 0.12f), radius = r, center = Offset(cx, cy))
    // bands cut to the width of the disc at their height
    for (band in -2..2) {
        val by = cy + band * r * 0.3f
        // Half-width of a horizontal chord at vertical offset d from the centre is sqrt(r² - d²),
        // so each band ends on the disc edge; with d = 0.6r the half-width is 0.8r. The clamp
        // keeps rounding from passing a negative value to sqrt.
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

private fun DrawScope.drawDeepSpace(b: Biome, camX: Float) {
    // five distant glowing discs, scrolling slowly with the camera and wrapping around
    for (i in 0 until 5) {
        // Kotlin's % keeps the sign of the dividend, so once the camera has scrolled far enough sx
        // goes negative, down to just above -(width + 500).
        val sx = ((i * 640f + rnd(i, 31) * 400f) - camX * 0.15f) % (size.width + 500f)
        // Only values below -250 are shifted right by one period, so a disc can sit partly off the
        // left edge before it reappears on the right; the 500 margin covers the largest glow
        // radius (88 * 1.7 ≈ 150).
        val sxx = if (sx < -250f) sx + size.width + 500f else sx
        val sy = size.height * (0.13f + rnd(i, 32) * 0.34f)
        // Radius runs from 42 to 88 px, fixed per index.
        val sr = 42f + rnd(i, 33) * 46f
        drawCircle(color = b.rim.copy(alpha = 0.09f), radius = sr * 1.7f, center = Offset(sxx, sy))
        drawOval(
            color = b.groove.copy(alpha = 0.18f),
            topLeft = Offset(sxx - sr, sy - sr * 0.4f),
            size = Size(sr * 2f, sr * 0.8f)
        )
        // The bright core is drawn after the dim oval so it stays on top.
        drawCircle(color = b.rim.copy(alpha = 0.55f), radius = sr * 0.16f, center = Offset(sxx, sy))
    }
}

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
    val lit = Path().apply {
        moveTo(x, yb - h)
        lineTo(x + w / 2, yb)
        lineTo(x, yb)
        close()
    }
    // The right half is redrawn 20% darker over the full triangle, leaving the left face in the
    // base colour.
    drawPath(lit, lerp(col, Color.Black, 0.2f))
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
    drawCircle(
        color = b.rim.copy(alpha = 0.5f),
        radius = r * 1.08f,
        center = Offset(x, y),
        style = Stroke(width = 2f)
    )
}
