/*
 * Collects numeric tuning values for movement, flips, pickups, spawn spacing, boost and erosion as
 * top-level constants. Only AIR_ANG_DRAG and WORLD_H are private to this file; every other
 * constant is public, so retuning one affects any code that reads it.
 */
package com.lanrarex.game

const val FLIP_MAX = 9.2f
const val FLIP_TORQUE = 27f
private const val AIR_ANG_DRAG = 0.5f
const val CREST_LAUNCH = 30f
const val GHOST_MAX = 3000
const val GHOST_STEP = 24f

private const val WORLD_H = 1280f

const val CELL = 6f
const val BASE_SPEED = 300f
const val GRAV = 2200f
const val JUMP_V = 780f
const val COYOTE = 0.10f
const val JUMP_MOM_BONUS = 140f
const val MAX_WEAR = 150f

const val COIN_VAL = 2
const val STAR_VAL = 12
const val TREASURE_COINS = 25

const val POWERUP_SPACING = 1500f
const val MAGNET_R = 160f
const val PICKUP_R = 30f

const val HILL_MOMENTUM = 0.9f
const val GROUND_TILT_LERP = 10f
const val TAP_LEVEL_ARC = 0.9f

const val ROCK_SPACING = 340f
const val ARC_SPACING = 640f
const val ARC_SPAN = 190f
const val ARC_N = 5
const val KEY_SPACING = 150f
const val TREASURE_SPACING = 900f
const val TREASURE_DEPTH = 9f
const val MAGNET_TIME = 6f
const val BOOST_REFILL = 0.24f
const val BOOST_DRAIN = 0.55f
const val BOOST_MUL = 0.62f
const val EROSION_RATE = 34f
