package com.lanrarex.game

/** A backdrop scenery style. */
enum class Scenery { DUNE, PYRAMIDS, ALPINE, VOLCANIC, FOREST, CRYSTAL, CLOUD, ORBIT, LUNAR, GIANT, BLACKHOLE, DEEPSPACE }
