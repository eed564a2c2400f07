package com.lanrarex.game

/**
 * Flip spin rate is capped here; torque builds it and air drag slows it when no input is given.
 */
private const val FLIP_MAX = 9.2f
private const val FLIP_TORQUE = 27f
private const val AIR_ANG_DRAG = 0.5f
private const val CREST_LAUNCH = 30f
/**
 * Ghost recording stops after this many samples, taken every GHOST_STEP units of distance.
 */
private const val GHOST_MAX = 3000
const val GHOST_STEP = 24f

private const val WORLD_H = 1280f

private const val CELL = 6f
private const val BASE_SPEED = 300f
private const val GRAV = 2200f
private const val JUMP_V = 780f
private const val COYOTE = 0.10f
private const val JUMP_MOM_BONUS = 140f
private const val MAX_WEAR = 150f

/**
 * Coins and stars add these amounts; a treasure adds TREASURE_COINS at once.
 */
private const val COIN_VAL = 2
private const val STAR_VAL = 12
private const val TREASURE_COINS = 25

private const val POWERUP_SPACING = 1500f
private const val MAGNET_R = 160f
private const val PICKUP_R = 30f

private const val HILL_MOMENTUM = 0.9f
private const val GROUND_TILT_LERP = 10f
private const val TAP_LEVEL_ARC = 0.9f

private const val ROCK_SPACING = 340f
private const val ARC_SPACING = 640f
private const val ARC_SPAN = 190f
private const val ARC_N = 5
private const val KEY_SPACING = 150f
private const val TREASURE_SPACING = 900f
private const val TREASURE_DEPTH = 9f
private const val MAGNET_TIME = 6f
private const val BOOST_REFILL = 0.24f
/**
 * Boost drains faster than it refills, so it cannot stay on without a break.
 */
private const val BOOST_DRAIN = 0.55f
private const val BOOST_MUL = 0.62f
private const val EROSION_RATE = 34f
