package com.lanrarex.game

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.lerp
import kotlin.math.PI
import kotlin.math.sin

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
                // Alpha drops from 0.35 by 1/900 per pixel of height, clamped to 0.05..0.35: at
                // 270 px up it is 0.05 and stays there.
                val shA = (0.35f - air / 900f).coerceIn(0.05f, 0.35f)
                // Width shrinks by 1/22 per pixel of height with a 20 px floor, so the shadow
                // reaches its floor at 528 px of air.
                val shW = (44f - air / 22f).coerceAtLeast(20f)
                drawOval(
                    Color.Black.copy(alpha = shA),
                    topLeft = Offset(px - shW / 2f, groundPy - 5f),
                    size = Size(shW, 12f)
                )
            }

            // Trail dots. A flat color uses one hue; the rainbow trail cycles a spectrum.
            if (onGround) {
                // Seven dots trail back 10 px apiece and grow 1.5 px in radius; alpha falls 0.05
                // per dot, reaching 0.12 on the last, above the 0.03 floor.
                repeat(7) { i ->
                    val alpha = (0.42f - i * 0.05f).coerceAtLeast(0.03f)
                    val col = if (a.rainbowTrail) {
                        // Index advances six colors per second of time, offset by dot number so
                        // neighbouring dots differ; the modulo keeps it inside RAINBOW for any
                        // non-negative time.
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
                // Five streaks, each 32 px long, step 24 px back and 9 px up; alpha falls 0.07 per
                // streak, reaching 0.12 on the last.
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

            // Upper-body lean grows with momentum but is clamped to -6..14 degrees; momentum 1.0
            // gives 8 degrees, 2.0 is capped at 14.
            val tilt = (momentum * 8f).coerceIn(-6f, 14f)
            // Whole-vehicle tilt.
            withTransform({ rotate(angleDeg, pivot = Offset(px, py - 18f)) }) {
            // Everything inside is drawn in rider-local coordinates with the origin at (px, py),
            // so the vehicle rotation above must wrap this translate rather than sit inside it.
            translate(px, py) {
                drawVehicleBoard(a.boardShape, a.board, a.boardStripe)

                val fig = a.figScale
                // Figure scaling pivots near the feet so a larger or smaller figure keeps standing
                // on the board.
                withTransform({ scale(fig, fig, pivot = Offset(0f, -6f)) }) {
                    // In the air the knees pull back 3 px to read as a crouch.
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

                    // The lean pivots at the hips, so legs and boots stay planted while torso,
                    // arms, scarf and head tilt together.
                    withTransform({ rotate(tilt, pivot = Offset(-1f, -18f)) }) {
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
                                // Posture offsets both x and y of the shoulder peak, shifting the
                                // shoulders forward and up or down together.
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

                        // Arm starts from the posture-shifted shoulder so it follows the torso.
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
                        drawPath(
                            Path().apply {
                                moveTo(-3f, -32f)
                                // Scarf droop grows toward the tip (1x, 1.4x, 2x of the sway), so
                                // the free end moves most.
                                cubicTo(-14f, -30f + scarf, -22f, -26f + scarf * 1.4f, -30f, -22f + scarf * 2f)
                            },
                            a.accent, style = Stroke(width = 4f, cap = StrokeCap.Round)
                        )

                        val headR = 7f * a.headScale
                        val headY = torso - 37f
                        // A head scale above 1 lifts the head 5 px per unit so a larger head does
                        // not sink into the shoulders; e.g. headScale 1.4 raises it 2 px.
                        val headShift = (a.headScale - 1f) * 5f
                        val hx = torso + 2f
                        val hc = Offset(hx, headY - headShift)

                        // Back hair is drawn before the head circle so the face covers it; front
                        // hair comes after.
                        drawHairBack(a.hair, a.hairColor, hc, headR)

                        // Head — a single circle; big heads sit higher.
                        drawCircle(a.skin, headR, center = hc)

                        // Hair over the face.
                        drawHairFront(a.hair, a.hairColor, hc, headR)

                        // Scale the hat and goggles with the head.
                        withTransform({ scale(a.headScale, a.headScale, pivot = hc) }) {
                            // Hat and goggles take unscaled sizes around hc, and the surrounding
                            // scale about hc matches them to headR.
                            drawHat(a.hatStyle, a.hatColor, a.helmet, hc)
                            drawGoggles(a.gogglesStyle, a.goggles, hc)
                        }
                    }
                }
            }
            }
}
