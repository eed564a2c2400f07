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
import androidx.compose.ui.graphics.lerp

/**
 * Draws in a local frame centred on the board, y growing downward, so negative y is the deck top
 * and the caller must translate to the rider's position first. An unknown style falls through to
 * the default board, never to nothing.
 */
fun DrawScope.drawVehicleBoard(style: String, main: Color, stripe: Color) {
    // Shades are derived from main so every style tints consistently; 0.35 keeps 65% of main, 0.55
    // keeps 45%.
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
                // Both control points sit at (30, -4), so the nose is one sharp rounded point
                // reaching about x = 27 rather than a symmetric curve.
                cubicTo(30f, -4f, 30f, -4f, 16f, -2f)
                lineTo(-16f, -2f)
                cubicTo(-22f, -1.5f, -24f, -2f, -24f, -4f)
                close()
            }
            drawPath(board, main)
            drawLine(stripe, Offset(-18f, -4f), Offset(24f, -4f), 1.2f)
            // fin
            val finL = Path().apply { moveTo(-14f, -2f); lineTo(-11f, -2f); lineTo(-15f, 3f); close() }
            // Drawn after the board so the fin overlaps the hull's bottom edge at y = -2.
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
            // Stroke only, so the shroud reads as a ring around the stern at x = -16 instead of a
            // filled disc.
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
            // The deck spans x -12..12; the two 9-wide stripes at -11 and 2 leave a 4-unit gap
            // around the centre.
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
            // The left ski is darker and drawn first so the right ski, 3 units higher, reads as
            // the nearer one.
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
                // The underside bows up to y = -5 between the tips, giving a camber instead of a
                // flat base.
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
            // Kicktails are drawn after the deck so they lift its ends above y = -6.
            drawPath(kickL, main)
            drawPath(kickR, main)
            // The stripe is last so it stays visible over the deck and both kicktails.
            drawLine(stripe, Offset(-16f, -4.5f), Offset(16f, -4.5f), 1.4f, StrokeCap.Round)
        }
        "longboard" -> {
            // Long cruiser deck.
            drawCircle(metalHi, 2.6f, Offset(-18f, 3f))
            drawCircle(metalHi, 2.6f, Offset(18f, 3f))
            drawLine(metal, Offset(-18f, -1f), Offset(-18f, 1.5f), 2f)
            drawLine(metal, Offset(18f, -1f), Offset(18f, 1.5f), 2f)
            // Deck is 52 wide, -26..26, with wheels inset 8 units from each end at x = ±18.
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
            // Fringe strands slope outward from each end to suggest loose threads.
            drawLine(stripe, Offset(-25f, 0f), Offset(-26f, 3f), 1.0f)
            drawLine(stripe, Offset(26f, 0f), Offset(27f, 3f), 1.0f)
        }
        "sled" -> {
            // Classic sled: a runner and a curved dasher.
            drawRoundRect(main, Offset(-20f, -6f), Size(38f, 4f), CornerRadius(1.5f, 1.5f))
            drawLine(deepShadow, Offset(-20f, -1f), Offset(18f, -1f), 2f) // runner
            val dasher = Path().apply {
                // The path is left open; it is only stroked, so closing it would add a straight
                // line back to the start.
                moveTo(16f, -4f); cubicTo(28f, -4f, 32f, -11f, 26f, -14f); cubicTo(22f, -16f, 18f, -13f, 21f, -10f)
            }
            // A round cap softens the open curl's end at (21, -10).
            drawPath(dasher, main, style = Stroke(width = 3f, cap = StrokeCap.Round))
        }
        "jetski" -> {
            // Sleek wave-runner with a visible seat and handlebar.
            val body = Path().apply {
                moveTo(-22f, 2f); cubicTo(-22f, 5f, -18f, 6f, -10f, 6f); lineTo(14f, 6f)
                cubicTo(24f, 6f, 30f, 0f, 32f, -6f); cubicTo(33f, -8f, 31f, -9f, 29f, -7f)
                // This run traces the top edge back from the bow through the footwell to the seat.
                lineTo(23f, -1f); cubicTo(18f, 0f, 14f, -1f, 10f, -1f); lineTo(2f, -1f)
                cubicTo(2f, -5f, -1f, -6f, -5f, -6f); lineTo(-14f, -6f); cubicTo(-18f, -6f, -19f, -4f, -19f, -1f)
                cubicTo(-21f, -1f, -22f, 0f, -22f, 2f); close()
            }
            drawPath(body, main)
            drawRoundRect(shadow, Offset(-13f, -6f), Size(15f, 4f), CornerRadius(2f, 2f)) // seat
            drawLine(shadow, Offset(4f, -2f), Offset(7f, -8f), 1.6f, StrokeCap.Round) // handle post
            drawLine(shadow, Offset(5f, -7.5f), Offset(10f, -8.5f), 1.6f, StrokeCap.Round)
            // The stripe rises 5 units over 40 to follow the hull's upward sweep toward the bow.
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
            // The vertical gradient spans the path bounds, main at the top fading to shadow at the
            // bottom.
            drawPath(boardPath, Brush.verticalGradient(listOf(main, shadow)))
            drawLine(stripe, Offset(-20f, -4.5f), Offset(20f, -4.5f), 2f, StrokeCap.Round)
            // bindings
            drawLine(deepShadow, Offset(-8f, -6f), Offset(-8f, -3f), 4f)
            drawLine(deepShadow, Offset(8f, -6f), Offset(8f, -3f), 4f)
        }
    }
}
