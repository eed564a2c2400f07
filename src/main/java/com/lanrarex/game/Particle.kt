/*
 * Enumerates eight particle kinds, NONE through DUST.
 */
package com.lanrarex.game

enum class Particle { NONE, SAND, SNOW, EMBER, LEAF, STAR, COMET, DUST }
