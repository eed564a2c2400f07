package com.lanrarex.game

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp

// Picks a hat shape by style name and paints it over the head centred at hc.
private fun DrawScope.drawHat(
    style: String,
    color: Color,
    helmet: Color,
    hc: Offset,
) {
    // Unknown styles match no branch and draw nothing, so a misspelt style name leaves the head
    // bare rather than failing.
    when (style) {

        "cap" -> {
            // dome ellipse + a visor stripe over the eyes
            drawArc(color = color, startAngle = 180f, sweepAngle = 180f, useCenter = true,
                topLeft = Offset(hc.x - 8f, hc.y - 8f), size = Size(16f, 16f))
            // The visor juts forward from hc.x + 4 to hc.x + 16, past the dome's right edge at
            // hc.x + 8.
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
            // The lip is drawn after the dome so it stays on top, and is 25% darker so it stays
            // visible against a dome of the same colour.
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
            // The brim sits left of the head, from hc.x - 16 to hc.x - 4, mirroring the "cap"
            // visor at hc.x + 4 to hc.x + 16 so the cap reads as turned around.
            drawOval(color = lerp(color, Color.Black, 0.15f), topLeft = Offset(hc.x - 16f, hc.y - 3f),
                size = Size(12f, 4f))
            // Arcs start at 0 degrees on the +x axis and run clockwise in screen space, so 300 to
            // 400 degrees spans the upper right of a 6x6 box centred at (hc.x + 6, hc.y), the
            // snap.
            drawArc(color = lerp(color, Color.White, 0.55f), startAngle = 300f,
                sweepAngle = 100f, useCenter = false, topLeft = Offset(hc.x + 3f, hc.y - 3f),
                size = Size(6f, 6f), style = Stroke(width = 1.8f))
        }
        "tophat" -> {
            drawOval(color = color, topLeft = Offset(hc.x - 10f, hc.y - 6f), size = Size(22f, 6f))
            // The crown rectangle, hc.y - 20 to hc.y - 5, overlaps the brim oval, hc.y - 6 to
            // hc.y, by 1 unit so no gap shows between them.
            drawRect(color = color, topLeft = Offset(hc.x - 6f, hc.y - 20f), size = Size(14f, 15f))
            // The band is drawn after the crown rectangle so it sits on top, 60% toward white.
            drawRect(color = lerp(color, Color.White, 0.6f), topLeft = Offset(hc.x - 6f, hc.y - 9f),
                size = Size(14f, 2.5f))
        }
        "halo" -> {
            // The halo floats from hc.y - 15 to hc.y - 7, about at the top of the 8-radius head,
            // so it reads as above the crown.
            drawOval(color = color.copy(alpha = 0.35f), topLeft = Offset(hc.x - 9f, hc.y - 15f),
                size = Size(20f, 8f))
            // The translucent fill comes first and the solid ring second, so the ring outlines the
            // glow instead of being washed out by it.
            drawOval(color = color, topLeft = Offset(hc.x - 9f, hc.y - 15f), size = Size(20f, 8f),
                style = Stroke(width = 2.5f))
        }
        "robot" -> {
            // antenna + rounded visor dome + glowing slit
            drawArc(color = color, startAngle = 180f, sweepAngle = 180f, useCenter = true,
                topLeft = Offset(hc.x - 8f, hc.y - 8f), size = Size(16f, 14f))
            drawLine(color, Offset(hc.x, hc.y - 8f), Offset(hc.x, hc.y - 13f), strokeWidth = 1.6f)
            drawCircle(color = Color(0xFFFFCF6F), radius = 1.6f, center = Offset(hc.x, hc.y - 14f))
            // The dark visor must follow the dome, and the glowing slit must follow the visor, or
            // each would hide the next.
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
            // The right ear is not a mirror of the left, so its points are listed on their own
            // rather than by flipping the signs.
            val right = Path().apply { moveTo(hc.x + 3f, hc.y - 6f); lineTo(hc.x + 7f, hc.y - 13f); lineTo(hc.x + 8f, hc.y - 5f); close() }
            drawPath(left, color); drawPath(right, color)
            // The inner ear lies inside the left ear's triangle, so it must be drawn after it to
            // stay visible.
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
            // The tail runs from hc.y - 1 down to hc.y + 9, below the head, and is drawn after the
            // dome so it overlaps the dome.
            drawPath(tail, lerp(color, Color.White, 0.12f))
            // The band at hc.y - 6 is drawn last so it crosses both the dome and the tail.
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
                // Spikes sit 2.6 apart, so i = -2..2 places their tips from hc.x - 5.2 to hc.x +
                // 5.2, inside the 16-wide head.
                val ox = hc.x + i * 2.6f
                // Heights step 8, 10, 12, 10, 8 for i = -2..2; every tip stays above the shared
                // base at hc.y - 5 while h is greater than 5.
                val h = 12f - kotlin.math.abs(i) * 2f
                val spike = Path().apply {
                    moveTo(ox - 1.4f, hc.y - 5f); lineTo(ox, hc.y - h); lineTo(ox + 1.4f, hc.y - 5f); close()
                }
                drawPath(spike, color)
            }
        }
        "astronaut" -> {
            // fishbowl helmet
            drawCircle(color = Color(0xFFEEF2F7), radius = 9.2f, center = hc)
            // The dark visor arc is drawn over the pale bowl, so the order must stay bowl first,
            // then visor, then highlight.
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
                // The outer curve runs from shoulder to shoulder over the head, then the inner
                // curve returns 3 units inside it, so the fill is a band and the face stays
                // uncovered.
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
            // The earcups sit at hc.x +/- 8, at the ends of the 18-wide band's arc, so they cover
            // the band's rounded ends.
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
                // The outer edge arcs over the head and the second curve cuts back in, leaving a
                // crescent that frames the face instead of covering it.
                cubicTo(hc.x - 10f, hc.y - 9f, hc.x + 8f, hc.y - 11f, hc.x + 7f, hc.y - 1f)
                cubicTo(hc.x + 1f, hc.y - 6f, hc.x - 4f, hc.y - 6f, hc.x - 8f, hc.y + 2f)
                close()
            }
            drawPath(h, color)
            val inner = Path().apply {
                moveTo(hc.x - 7f, hc.y - 1f)
                // This closes a curve back to its start, so it fills a small shadow lobe at the
                // left, behind the head.
                cubicTo(hc.x - 12f, hc.y + 3f, hc.x - 11f, hc.y + 8f, hc.x - 5f, hc.y + 7f)
                close()
            }
            drawPath(inner, lerp(color, Color.Black, 0.18f))
        }
        "none" -> drawArc(Color(0xFF3A2A20), 180f, 180f, false, Offset(hc.x - 7f, hc.y - 7f), Size(14f, 14f), style = Stroke(width = 3f))
    }
}
