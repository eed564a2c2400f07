package com.lanrarex.game

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.lerp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

// ============================ DRAW HELPERS ============================

private fun DrawScope.drawGoggles(style: String, color: Color, hc: Offset) {
    // eye centre, slightly ahead of the head centre
    val gx = hc.x + 3f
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

private fun DrawScope.drawStar(c: Offset, r: Float, color: Color) {
    val p = Path()
    for (i in 0 until 10) {
        // Ten vertices 36° apart, starting straight up. Even indices are outer points and odd ones
        // inner notches at 45% radius, which makes a five-point star.
        val a = -PI / 2 + i * (PI / 5)
        val rr = if (i % 2 == 0) r else r * 0.45f
        val x = c.x + cos(a).toFloat() * rr
        val y = c.y + sin(a).toFloat() * rr
        if (i == 0) p.moveTo(x, y) else p.lineTo(x, y)
    }
    p.close()
    drawPath(p, color)
}

private fun DrawScope.drawGhostRider(px: Float, py: Float, accent: Color, time: Float) {
    val ghost = accent.copy(alpha = 0.28f)
    // All the ghost shapes below are in rider-local coordinates, with the board at the origin and
    // the head about 36 px above it.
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

private fun DrawScope.drawParticles(b: Biome, camX: Float, time: Float) {
    // Early exit skips reading the canvas size when the biome has no particles.
    if (b.particle == Particle.NONE) return
    val w = size.width
    val h = size.height
    // Particles scroll at half camera speed or less, so they read as a distant layer.
    val parallax = camX * 0.5f
    when (b.particle) {
        Particle.SNOW, Particle.LEAF -> {
            val n = 46
            val wobble = if (b.particle == Particle.LEAF) 40f else 18f
            val fall = if (b.particle == Particle.LEAF) 60f else 90f
            for (i in 0 until n) {
                val sr = rnd(i, 1)
                // Wraps x into the band [-100, w+100) so flakes leave one side and re-enter the
                // other off-screen. With w=1000, a raw 1250 becomes frac(1350/1200)*1200-100 = 50.
                val sx = frac((sr * (w + 200f) - 100f + sin(time * (0.4f + rnd(i, 2) * 0.8f) + i) * wobble - parallax * 0.15f) / (w + 200f)) * (w + 200f) - 100f
                // Falling flakes wrap vertically within [-60, h+60); the 120 extra keeps the
                // respawn hidden above the top edge.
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
                // Sand always moves leftwards at 120 to 280 px/s, each grain at its own speed, and
                // wraps within [-60, w+60).
                val sx = frac((rnd(i, 3) * w - time * (120f + rnd(i, 2) * 160f)) / (w + 120f)) * (w + 120f) - 60f
                val sy = (h * (0.35f + rnd(i, 1) * 0.45f)) + sin(time * 1.4f + i) * 6f
                drawCircle(b.particleColor.copy(alpha = 0.30f), 1.5f + rnd(i, 4) * 2f, Offset(sx, sy))
            }
        }
        Particle.EMBER -> {
            val n = 46
            for (i in 0 until n) {
                // Subtracting from h makes embers rise. They wrap within (-100, h], so a spark
                // disappears above the top and reappears at the bottom edge.
                val py = h - frac((rnd(i, 3) * h + time * 70f * (0.5f + rnd(i, 2) * 0.9f)) / (h + 100f)) * (h + 100f)
                val px = rnd(i, 1) * w + sin(time * 2f + i) * 22f
                // Alpha stays within [0.35, 0.70], since (sin+1)*0.5 is in [0, 1].
                val a = 0.35f + ((sin(time * 6f + i) + 1f) * 0.5f * 0.35f)
                drawCircle(b.particleColor.copy(alpha = a), 1.6f + rnd(i, 4) * 2.4f, Offset(px, py))
            }
        }
        Particle.STAR -> {
            val n = 46
            for (i in 0 until n) {
                val px = rnd(i, 1) * w
                val py = rnd(i, 2) * (h * 0.55f)
                // Twinkle alpha stays within [0.25, 0.80]. The i*1.7 offset puts neighbouring
                // stars out of phase.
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
                // The rnd(i, 6) offset staggers the six comets so they don't all cross at once.
                // Each repeats at 0.14 to 0.38 cycles per second.
                val phase = frac(time * (0.14f + rnd(i, 5) * 0.24f) + rnd(i, 6))
                // Phase 0 starts a streak at 1.15w, right of the screen. Phase 1 ends it at -0.2w,
                // so every streak spawns and vanishes off-screen.
                val x = w * 1.15f - phase * w * 1.35f
                val y = h * 0.08f + rnd(i, 7) * (h * 0.42f) + phase * (h * 0.14f)
                val head = Offset(x, y)
                // The tail points up and right from the head, which matches the leftward, downward
                // drift.
                drawLine(b.particleColor.copy(alpha = 0.5f), head, Offset(x + 64f, y - 24f), 2.5f, StrokeCap.Round)
                drawCircle(b.particleColor.copy(alpha = 0.35f), 5f, head)
                drawCircle(Color.White.copy(alpha = 0.85f), 2.3f, head)
            }
        }
        Particle.NONE -> {}
    }
}
