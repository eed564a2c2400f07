package com.lanrarex.game

// A single achievement entry.
private class Ach(val name: String, val desc: String, val cur: Float, val target: Float) {
    /**
     * Complete once progress reaches or exceeds the target, so overshooting still counts.
     */
    val done: Boolean get() = cur >= target
}
