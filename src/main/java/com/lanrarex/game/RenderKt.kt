@file:JvmName("RenderKt")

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

/**
 * Kind 0 is the teal chevrons, 1 the horseshoe, 2 the shield and any other value the heart. Only
 * the shield uses the accent colour; s scales every offset.
 */
private fun DrawScope.drawPowerIcon(kind: Int, c: Offset, s: Float, accent: Color) {
    when (kind) {
        0 -> {
            // two stacked chevrons on a teal disc
            drawCircle(Color(0xFF0E7C74), 11f * s, c)
            drawCircle(Color(0xFF14B8A6), 9f * s, c)
            // Each value shifts one chevron vertically, giving an upper and a lower chevron 4
            // units apart.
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
            drawLine(
                Color(0xFFDC2626),
                Offset(c.x - 9f * s, c.y), Offset(c.x - 9f * s, c.y + 7f * s), 5f * s
            )
            drawLine(
                Color(0xFFDC2626),
                Offset(c.x + 9f * s, c.y), Offset(c.x + 9f * s, c.y + 7f * s), 5f * s
            )
            // The pale tips are drawn after the red legs so they cover their lower ends.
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
 * Unknown kinds draw nothing. Power-ups use a scale of 1, so their icons span roughly 18 to 24 px.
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
            // The alpha byte 0x33 gives a faint halo behind the diamond.
            drawCircle(Color(0x33FFD447.toInt()), 16f, c)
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
    // Treasure slots sit every 900 px of world x, so dividing by 900 gives the slot indices in
    // view; one extra slot on each side keeps a glow that straddles the screen edge from popping
    // in. Example: startX 1850, endX 2700 scans slots 1 through 4.
    val t0 = (startX / 900f).toInt() - 1
    val t1 = (endX / 900f).toInt() + 1
    for (ti in t0..t1) {
        if (!state.treasureActive(ti) || state.treasureTaken(ti)) continue
        val tx = state.treasureX(ti)
        // Wear is normalised against the reveal depth and clamped, so a worn-out spot deeper than
        // that depth still reads as 1 and the icon never draws past full strength.
        val wear = (state.wearAt(tx) / state.treasureRevealDepth).coerceIn(0f, 1f)
        if (wear < 0.12f) continue  // too deep / hidden
        val sx = tx - state.camX
        // Drawn 3 px above the ground surface so the diamond sits on the terrain rather than
        // inside it.
        val sy = state.groundY(tx) - state.camY - 3f
        // Opacity runs from 0.25 at no wear to 1.0 at full wear, e.g. wear 0.5 gives 0.625.
        val vis = 0.25f + wear * 0.75f
        // Adding the slot index shifts each treasure's phase, so neighbouring pickups do not pulse
        // in step. The pulse stays within 0.2 to 1.0.
        val pulse = 0.6f + 0.4f * sin(time * 4f + ti).toFloat()
        // pulsing glow in the biome's rim colour
        drawCircle(biome.rim.copy(alpha = (0.10f + wear * 0.22f) * pulse), 15f, Offset(sx, sy))
        val dm = Path().apply {
            moveTo(sx, sy - 6f); lineTo(sx + 5f, sy); lineTo(sx, sy + 6f); lineTo(sx - 5f, sy); close()
        }
        drawPath(dm, Color(0xFFFFD447).copy(alpha = vis))
        drawPath(dm, lerp(Color(0xFFFFF3C4), biome.rim, 0.4f).copy(alpha = vis), style = Stroke(width = 1.3f))
        // The sparkle cross appears only once the treasure is mostly uncovered; its arm length
        // follows the pulse, from 0.8 to 4 px.
        if (wear > 0.7f) {
            val arm = pulse * 4f
            drawLine(Color.White.copy(alpha = vis), Offset(sx - arm, sy), Offset(sx + arm, sy), 1f)
            drawLine(Color.White.copy(alpha = vis), Offset(sx, sy - arm), Offset(sx, sy + arm), 1f)
        }
    }
}
