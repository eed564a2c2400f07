package com.lanrarex.game

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.lerp
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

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
        // The index range reaches one arc past each edge, so arcs starting just off-screen still
        // draw their pickups; e.g. x0=1300, x1=2500 gives arcs 1..4.
        val a0 = ((x0 / 640f).toInt() - 1); val a1 = ((x1 / 640f).toInt() + 1)
        for (a in a0..a1) {
            if (!g.arcActive(a)) continue
            for (k in 0 until g.arcN) {
                // The id is arc*16+k, so it stays unique only while arcN is at most 16.
                if (g.pickupTaken(a * 16 + k)) continue
                val w = g.pickupWorld(a, k)
                val px = w[0] - g.camX
                // A 30 px margin keeps coins and their glow from popping in or out at the screen
                // edges.
                if (px < -30f || px > size.width + 30f) continue
                // Adding the arc and pickup indices to the phase makes neighbouring pickups bob
                // out of step.
                val py = w[1] - g.camY + sin(time * 3f + a * 7 + k) * 3f
                if (g.pickupIsStar(a, k)) drawStarPickup(px, py, time) else drawCoin(px, py, time, a * 3 + k)
            }
        }
    }

    private fun DrawScope.drawCoin(px: Float, py: Float, time: Float, phase: Int) {
        // abs(cos) folds the spin to 0..1, so the coin width runs from 2.4 to 8.4 px, never
        // collapsing to zero.
        val spin = abs(cos(time * 3f + phase))
        val w = 2.4f + 6f * spin
        drawCircle(Color(0x33FFCF3A), 12f, Offset(px, py))
        drawOval(Color(0xFFCF8A12), Offset(px - w, py - 7f), Size(w * 2f, 14f))
        drawOval(Color(0xFFFFD24A), Offset(px - w * 0.72f, py - 5.2f), Size(w * 1.44f, 10.4f))
        // The highlight line shows only when the coin faces outward enough to look wide.
        if (spin > 0.55f) drawLine(Color(0xFFFFF3C4), Offset(px, py - 4f), Offset(px, py + 4f), 1.2f, StrokeCap.Butt)
    }

    private fun DrawScope.drawStarPickup(px: Float, py: Float, time: Float) {
        val pulse = 0.85f + 0.15f * sin(time * 5f)
        drawCircle(Color(0x40FFE066), 18f * pulse, Offset(px, py))
        drawStar(Offset(px, py), 10f * pulse, Color(0xFFFFD447))
        drawStar(Offset(px, py), 5f, Color(0xFFFFF6D0))
    }

    // Power-up slots are 1500 px apart.
    private fun DrawScope.drawPowerups(g: GameState, x0: Float, x1: Float, time: Float) {
        // Same one-slot margin as pickups; e.g. x0=3200 starts at slot 1.
        val a0 = ((x0 / 1500f).toInt() - 1)
        val a1 = ((x1 / 1500f).toInt() + 1)
        for (i in a0..a1) {
            val kind = g.powerupType(i)
            // A negative type marks a slot with no power-up.
            if (kind < 0 || g.powerupTaken(i)) continue
            val w = g.powerupWorld(i)
            val px = w[0] - g.camX
            if (px < -40f || px > size.width + 40f) continue
            val py = w[1] - g.camY + sin(time * 2.5f + i) * 4f
            val accent = powerColor(kind)
            // The glow alpha swings between 0.10 and 0.22.
            drawCircle(accent.copy(alpha = 0.16f + sin(time * 4f + i) * 0.06f), 22f, Offset(px, py))
            drawPowerIcon(kind, Offset(px, py), 1f, accent)
        }
    }

    /**
     * Any kind other than 0, 1 or 2 falls back to the last colour.
     */
    private fun powerColor(kind: Int): Color = when (kind) {
        0 -> Color(0xFF5EEAD4)
        1 -> Color(0xFF60A5FA)
        2 -> Color(0xFFB57BEE)
        else -> Color(0xFFF5B301)
    }
