package com.lanrarex.game

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.lerp
import kotlin.math.sin

// Menu backdrop: the sky gradient, the sun and its glow, the optional particles,
// the layered dunes and a dark vignette.
fun DrawScope.drawMenuBackdrop(b: Biome, time: Float, particlesOn: Boolean) {
  val w = size.width; val h = size.height

  drawRect(Brush.verticalGradient(b.sky))

  val sx = w * 0.76f; val sy = h * 0.18f
  drawGodRays(Offset(sx, sy), b.sunGlow, time)
  drawCircle(b.sunGlow.copy(alpha = 0.18f), 170f, Offset(sx, sy))
  drawCircle(b.sunGlow.copy(alpha = 0.32f), 100f, Offset(sx, sy))
  drawCircle(b.sun, 52f, Offset(sx, sy))

  if (particlesOn) drawParticles(b, camX = time * 120f, time = time)

  // Back to front: slower, paler layers drawn first read as farther away.
  drawDune(b.sky.last(), time, speed = 0.5f, h * 0.62f, 38f, 560f, b.duneFar, 0.45f)
  drawDune(b.sky.last(), time, speed = 1.0f, h * 0.72f, 52f, 380f, b.duneNear, 0.2f)
  drawDune(b.sky.last(), time, speed = 1.7f, h * 0.83f, 42f, 280f, b.strata, 0f)

  drawRect(
    Brush.radialGradient(
      0.6f to Color.Transparent,
      1.0f to Color(0x66000000),
      center = Offset(w * 0.5f, h * 0.4f),
      radius = w * 0.85f
    )
  )
}

// Fills a scrolling dune silhouette from its wavy crest down to the bottom edge,
// its colour blended toward the sky's bottom colour by `mix`.
private fun DrawScope.drawDune(
  skyBottom: Color, time32: Float, speed: Float, baseY: Float, amp: Float,
  wave: Float, col: Color, mix: Float,
) {
  val color = lerp(col, skyBottom, mix)
  val path = Path().apply {
    moveTo(-40f, size.height)
    var x = 0f
    // Sampling runs 40px past the right edge at 14px steps, so the last crest point lies
    // off-screen and the closing edge never shows.
    while (x <= size.width + 40f) {
      // A second sine at 0.37 of the wavelength and 0.3 of the amplitude roughens the crest; the
      // crest stays within baseY ± 1.3·amp.
      val y = baseY +
          sin((x + speed * time32 * 60f) / wave) * amp +
          sin((x + speed * time32 * 60f) / (wave * 0.37f)) * amp * 0.3f
      lineTo(x, y); x += 14f
    }
    lineTo(size.width + 40f, size.height); close()
  }
  drawPath(path, color)
}

// Deterministic pseudo-random value in [0, 1) for an index and a salt.
private fun rnd(i: Int, salt: Int): Float {
  // Int multiplication wraps on overflow, which is intended mixing; equal inputs always give the
  // same value.
  var h = i * 73856093 xor (salt * 19349663)
  h = h xor (h ushr 13)
  h *= 1274126177
  h = h xor (h ushr 16)
  // Keeps the low 31 bits, so the value is in 0..2147483647 and dividing by 2^31 gives a result in
  // [0, 1); the sign bit is dropped.
  return (h and 0x7FFFFFFF) / 2147483648f
}
