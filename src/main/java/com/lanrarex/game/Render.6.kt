package com.lanrarex.game

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate

// ======================= cosmetic preview (draw-based, per-slot) =======================

fun DrawScope.drawCosmeticPreview(c: Cosmetic, accent: Color) {
    // All preview sizes derive from the canvas, so the preview fills any slot box; each branch
    // centres its drawing on (cx, cy).
    val cx = size.width / 2f; val cy = size.height / 2f
    // A cosmetic with no colour of its own takes the accent tint.
    val col = c.color ?: accent
    val helmetDark = Color(0xFF12100F)
    val skin = Color(0xFFC9A279)
    val hair = Color(0xFF3A2A20)
    when (c.slot) {
        Slot.HAT -> {
            // Picks the smaller scale so a 36x26 world-unit hat fits both dimensions; a 72x52 box
            // gives s = 2.
            val s = minOf(size.width / 36f, size.height / 26f)
            val hc = Offset(-1f, 8f)   // head centre, in unscaled world coords
            translate(cx, cy) { scale(s, s, Offset.Zero) { drawHat(c.style, col, helmetDark, hc) } }
        }
        Slot.GOGGLES -> {
            val s = minOf(size.width / 30f, size.height / 26f)
            val hc = Offset(-2f, 0f)
            translate(cx, cy) { scale(s, s, Offset.Zero) {
                drawCircle(skin, 7f, center = hc)
                drawArc(hair, 180f, 180f, false,
                    Offset(hc.x - 7f, hc.y - 7f), Size(14f, 14f), style = Stroke(2.5f))
                drawGoggles(c.style, col, hc)
            } }
        }
        Slot.BOARD -> {
            val s = minOf(size.width / 62f, size.height / 26f)
            // Shifts left 3 and down 2 world units (scaled) so the board, not its origin, sits at
            // the centre.
            val dx = cx - 3f * s; val dy = cy + 2f * s
            translate(dx, dy) { scale(s, s, Offset.Zero) { drawVehicleBoard(c.style, col, c.stripe ?: accent) } }
        }
        Slot.SUIT -> {
            // simple mannequin: head + a body block tinted with the colour
            val h = size.height * 0.46f; val w = size.width * 0.4f
            drawCircle(skin, h * 0.17f, center = Offset(cx, cy - h * 0.42f))
            drawRoundRect(col, Offset(cx - w / 2f, cy - h * 0.26f), Size(w, h),
                cornerRadius = CornerRadius(w * 0.22f))
        }
        Slot.BOOTS -> {
            val g = minOf(size.width, size.height) * 0.34f
            // The boot path spans 1.5g wide and 1.1g tall; this origin keeps it roughly centred.
            val x = cx - g * 0.35f; val y = cy - g * 0.55f
            val b = Path().apply {
                moveTo(x, y); lineTo(x + g * 0.55f, y)
                lineTo(x + g * 0.55f, y + g * 0.8f); lineTo(x + g * 1.5f, y + g * 0.8f)
                lineTo(x + g * 1.5f, y + g * 1.1f); lineTo(x, y + g * 1.1f); close()
            }
            drawPath(b, col)
        }
        Slot.TRAIL -> {
            val wave = androidx.compose.ui.graphics.Path().apply {
                moveTo(size.width * 0.14f, cy + size.height * 0.14f)
                cubicTo(size.width * 0.4f, cy - size.height * 0.12f, size.width * 0.6f,
                    cy + size.height * 0.16f, size.width * 0.86f, cy - size.height * 0.08f)
            }
            if (c.style == "rainbow") {
                val colors = RAINBOW
                for ((i, co) in colors.withIndex()) {
                    // Centres the bands around cy: with six colours, i - 2.5 gives offsets -2.5 to
                    // +2.5 band widths, each 0.05 of the height, matching the stroke width so
                    // bands touch.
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
                // Without the rainbow style, a single thick stroke of the cosmetic colour is
                // drawn.
                drawPath(wave, col, style = Stroke(size.height * 0.18f, cap = StrokeCap.Round))
            }
        }
    }
}
