package com.lanrarex.game

// The app's screens.
enum class Screen { SPLASH, STORY, HOME, CHARACTERS, CUSTOMIZE, CRATE, BIOMES, WORLD_DETAIL, SETTINGS, STATS, INFO, PICKUPS, GAME }
