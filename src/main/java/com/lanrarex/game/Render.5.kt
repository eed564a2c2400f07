package com.lanrarex.game

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

// Helpers that draw the back and the front of a character's hair for the given style.
private fun DrawScope.drawHairBack(style: String, color: Color, c: Offset, r: Float) {
    // Every style except "bald" gets a back circle 1.14× the head radius, shifted up-left by
    // 0.18r, so hair shows around the head's upper-left edge. Unknown style strings fall here too.
    when (style) {
        "bald" -> { }
        else -> drawCircle(color, r * 1.14f, Offset(c.x - r * 0.18f, c.y - r * 0.18f))
    }
}

private fun DrawScope.drawHairFront(style: String, color: Color, c: Offset, r: Float) {
    // Styles with no branch, including "bald", draw nothing in front. All sizes scale with r, so
    // hair keeps its proportions at any head size.
    when (style) {
        "bun" -> drawCircle(color, r * 0.5f, Offset(c.x - r * 0.35f, c.y - r * 1.05f))
        "long" -> drawLine(
            color, Offset(c.x - r * 0.8f, c.y + r * 0.2f), Offset(c.x - r * 0.95f, c.y + r * 2.4f),
            strokeWidth = r * 0.7f, cap = StrokeCap.Round
        )
        "pigtails" -> {
            // The two tufts sit on the left side, one at head height and one 0.8r lower.
            drawCircle(color, r * 0.42f, Offset(c.x - r * 1.0f, c.y - r * 0.1f))
            drawCircle(color, r * 0.42f, Offset(c.x - r * 0.9f, c.y + r * 0.7f))
        }
        "ponytail" -> drawLine(
            color, Offset(c.x - r * 0.9f, c.y - r * 0.1f), Offset(c.x - r * 1.7f, c.y + r * 0.9f),
            strokeWidth = r * 0.55f, cap = StrokeCap.Round
        )
        "beard" -> drawArc(
            color, startAngle = 25f, sweepAngle = 90f, useCenter = false,
            topLeft = Offset(c.x - r, c.y - r), size = Size(r * 2f, r * 2f),
            style = Stroke(width = r * 0.5f, cap = StrokeCap.Round)
        )
    }
}
