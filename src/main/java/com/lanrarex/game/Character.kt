package com.lanrarex.game

import androidx.compose.ui.graphics.Color

// 캐릭터 프리셋 — 스탯 배율(모멘텀·점프·플립·그립)과 외형(색·체형·머리·모자·고글).
data class Character(
    val id: String, val name: String, val tagline: String, val unlockAt: Int,
    val momentumMul: Float, val jumpMul: Float, val flipEase: Float,
    val gripMul: Float,
    val board: Color, val boardStripe: Color, val suit: Color,
    val helmet: Color, val accent: Color,
    val skin: Color = Color(0xFFC9A279),
    val figScale: Float = 1f, val headScale: Float = 1f,
    val hair: String = "short", val hairColor: Color = Color(0xFF2A1A0A),
    val skirt: Boolean = false, val posture: Float = 0f,
    val sigHat: String = "helmet", val sigHatColor: Color? = null,
    val sigGoggles: String = "goggles",
)
