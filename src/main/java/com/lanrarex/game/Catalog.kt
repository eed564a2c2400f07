/*
 * Holds the game's fixed catalogue data: the riders in CHARACTERS, the DAILY_REWARDS amounts and
 * the list of worlds in BIOMES, plus text tables keyed by world id. BIOMES joins three lists:
 * interior and space worlds that cosmosBiome derives from a short raw palette each, and six
 * surface worlds whose Biome colours are written out in full. The unlockAt values rise strictly
 * along the joined list, from 0 up to 54000. Every id in BIOMES has one entry in WORLD_REGION and
 * one in WORLD_DETAILS, and WORLD_STARS holds only the cz_stellar row, so a new world needs
 * matching entries in both full maps. Kotlin initialises top-level properties in the order they
 * are written, so the three private lists must stay above BIOMES or it would read them before they
 * exist.
 */
package com.lanrarex.game

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import kotlin.math.roundToInt

// ────────────────────────── Characters ──────────────────────────────────────

val CHARACTERS = listOf(
    Character(
        "zephyr", "Zephyr", "Wind-chaser — light and quick off every crest.", 0,
        1.05f, 1.08f, 1.15f, 0.9f,
        Color(0xFFE0A94E), Color(0xFF8BF0E4), Color(0xFF31536F),
        Color(0xFF12100F), Color(0xFF3FC4B6), Color(0xFFEABF94),
        0.98f, 1.08f, "short",
        Color(0xFF23303A), sigHat = "hood", sigHatColor = Color(0xFF3FC4B6), sigGoggles = "goggles"
    ),
    Character(
        "fennec", "Fennec", "Sand fox — nimble, flips on a dime.", 0,
        0.95f, 1.05f, 1.35f, 0.82f,
        Color(0xFF93713F), Color(0xFFF6E2AF), Color(0xFFE0A058),
        Color(0xFF3A2A18), Color(0xFFEEBD7C), Color(0xFFECCE9F),
        0.92f, 1.14f, "short",
        Color(0xFFB5793D), sigHat = "ears", sigHatColor = Color(0xFFE0A058), sigGoggles = "goggles"
    ),
    Character(
        "cobra", "Cobra", "Desert warrior — digs deep, carves hard.", 400,
        1.1f, 1.0f, 1.0f, 1.25f,
        Color(0xFFC08F3F), Color(0xFFD3BD72), Color(0xFF31411F),
        Color(0xFF12100F), Color(0xFF69913F), Color(0xFFCD925F),
        1.02f, 1.04f, "short",
        Color(0xFF141414), sigHat = "keffiyeh", sigHatColor = Color(0xFF4A6A34), sigGoggles = "goggles"
    ),
    Character(
        "rustbolt", "Rustbolt", "Salvage bot — heavy, huge air, slow spin.", 700,
        0.95f, 1.25f, 0.85f, 1.2f,
        Color(0xFF4E535C), Color(0xFFFFCF6F), Color(0xFFCC6F2C),
        Color(0xFF2A2E34), Color(0xFF5D6675), Color(0xFFCAD0D8),
        1.08f, 1.02f, "bald",
        Color(0xFF3A3F47), sigHat = "robot", sigHatColor = Color(0xFF5D6675), sigGoggles = "visor"
    ),
    Character(
        "blaze", "Blaze", "Daredevil punk — reckless and fast.", 1000,
        1.12f, 1.12f, 1.25f, 0.9f,
        Color(0xFFE83F3F), Color(0xFFFF9166), Color(0xFF2C2C33),
        Color(0xFF12100F), Color(0xFFE83F3F), Color(0xFFDD9D75),
        1.0f, 1.08f, "short",
        Color(0xFF141414), sigHat = "mohawk", sigHatColor = Color(0xFFE83F3F), sigGoggles = "shades"
    ),
    Character(
        "frost", "Frost", "Off-season boarder — carries speed clean.", 1500,
        1.18f, 1.0f, 1.05f, 0.95f,
        Color(0xFFE6EFF6), Color(0xFFCDEFFF), Color(0xFF3A72A6),
        Color(0xFF12233A), Color(0xFF5CADDE), Color(0xFFE8C6A3),
        1.0f, 1.1f, "short",
        Color(0xFF23303A), sigHat = "beanie", sigHatColor = Color(0xFF5CADDE), sigGoggles = "goggles"
    ),
    Character(
        "nova", "Nova", "Cosmonaut — floaty, enormous air.", 2000,
        1.0f, 1.3f, 1.1f, 0.9f,
        Color(0xFF4A5875), Color(0xFFFFB35C), Color(0xFFDDE2EA),
        Color(0xFFAAB2C0), Color(0xFFFF8A3C), Color(0xFFEEF2F7),
        1.05f, 1.06f, "short",
        Color(0xFF3A3A3A), sigHat = "astronaut", sigHatColor = Color(0xFFEEF2F7), sigGoggles = "visor"
    ),
    Character(
        "jinn", "Jinn", "Mirage genie — carries momentum beautifully.", 2800,
        1.2f, 1.05f, 1.1f, 0.9f,
        Color(0xFFCFA04E), Color(0xFFE6ADFF), Color(0xFF5F3283),
        Color(0xFF2A1440), Color(0xFF9455C4), Color(0xFFC194DE),
        1.0f, 1.08f, "short",
        Color(0xFF2A1440), sigHat = "genie", sigHatColor = Color(0xFF9455C4), sigGoggles = "goggles"
    ),
    Character(
        "sphinx", "Sphinx", "Pharaoh — the complete rider, tuned all round.", 4000,
        1.1f, 1.1f, 1.1f, 1.15f,
        Color(0xFF7F5F2C), Color(0xFFFFE58F), Color(0xFFD0A83F),
        Color(0xFF1A1408), Color(0xFFE6C64E), Color(0xFFCFA46E),
        1.04f, 1.05f, "short",
        Color(0xFF141414), sigHat = "nemes", sigHatColor = Color(0xFFE6C64E), sigGoggles = "goggles"
    ),
    Character(
        "echo", "Echo", "Time-echo — a phantom of your best run.", 6000,
        1.15f, 1.15f, 1.2f, 1.05f,
        Color(0xFF3A625C), Color(0xFF8AFFEA), Color(0xFF3CB0A1),
        Color(0xFF1A2A2A), Color(0xFF54E0CF), Color(0xFFC6F0E8),
        1.0f, 1.08f, "short",
        Color(0xFF23303A), sigHat = "hood", sigHatColor = Color(0xFF54E0CF), sigGoggles = "goggles"
    )
)

// ────────────────────────── Daily rewards ────────────────────────────────────

val DAILY_REWARDS = intArrayOf(50, 75, 100, 150, 200, 300, 500)

// ════════════════════════════ BIOMES ══════════════════════════════════════════

private fun cosmosLum(c: Color) = 0.299f * c.red + 0.587f * c.green + 0.114f * c.blue

/**
 * Saturation here is the spread between the largest and smallest channel, so it is 0 for any grey
 * and reaches 1 only when one channel is full and another is empty. Example: channels 0.8, 0.4 and
 * 0.2 give 0.8 − 0.2 = 0.6. The same colour gets a luminance of 0.299·0.8 + 0.587·0.4 + 0.114·0.2
 * ≈ 0.497 from cosmosLum above, which uses the standard luma weights. Compose channels are floats
 * in 0..1, so both measures also stay within 0..1. cosmosBiome uses the first measure to pick the
 * accent and the second to rank the colours.
 */
private fun cosmosSat(c: Color) =
    maxOf(c.red, c.green, c.blue) - minOf(c.red, c.green, c.blue)

// Builds a cosmos world from a raw palette: colours are ranked brightest to
// darkest, and the most saturated one becomes the surface accent.
private fun cosmosBiome(
    id: String, name: String, unlockAt: Int,
    particle: Particle, fact: String, vararg hex: Long
): Biome {
    // Each Long is read as a packed ARGB value and the colours are ranked from highest to lowest
    // luminance. sortedByDescending is a stable sort, so two colours with equal luminance keep the
    // order they were passed in. Apart from such ties, the order of the hex arguments has no
    // effect on the ranking. Example: colours passed with luminances 0.2, 0.9 and 0.5 end up as
    // 0.9, 0.5, 0.2, so cols.first() is the brightest and cols.last() the darkest.
    val cols = hex.map { Color(it) }.sortedByDescending { cosmosLum(it) }
    // The palette size sets the scale for at(), which uses n − 1 as the last valid index.
    val n = cols.size

    // Picks the ranked colour nearest a fraction of the way from brightest (0) to darkest (1), so
    // palettes of any length fill the same fields. With four colours, 0.34·3 = 1.02 gives index 1,
    // 0.7·3 = 2.1 gives 2 and 0.5·3 = 1.5 rounds to 2. With two colours, 0.34 gives index 0, while
    // 0.5, 0.7 and 0.72 all give 1, so the four sky stops become first, first, second, second.
    // With five colours, 0.45·4 = 1.8 gives 2 and 0.72·4 = 2.88 gives 3.
    fun at(f: Float): Color {
        // roundToInt rounds halves up, so 0.5 becomes 1 and 1.5 becomes 2, which makes a midpoint
        // lean toward the darker neighbour. coerceIn clamps any fraction below 0 or above 1 to the
        // first or last index instead of failing. When n is 1, every fraction maps to index 0, so
        // every field gets the same colour.
        val idx = (f * (n - 1)).roundToInt().coerceIn(0, n - 1)
        return cols[idx]
    }
    // The darkest ranked colour fills the bottom sky stop, the deepest terrain band and the
    // strata. This call needs at least one hex argument: with an empty vararg, last() throws
    // NoSuchElementException here. That happens before at() is ever called, and at() would
    // otherwise get an invalid range from coerceIn(0, -1). Every call in the lists below passes at
    // least two colours.
    val deepSpace = cols.last()
    // The accent is chosen from the colours in the order they were passed, not from the luminance
    // ranking. maxByOrNull returns the first of several equal maxima, so when colours tie on
    // saturation the earliest argument wins. For a palette made only of greys, every saturation is
    // 0, so the accent is the first colour passed and not necessarily the brightest. The fallback
    // after the elvis operator applies only to an empty list.
    val accent    = hex.map { Color(it) }.maxByOrNull { cosmosSat(it) } ?: cols.first()
    // An accent with luminance below 0.4 is replaced by a lighter blend for the groove line, while
    // an accent at 0.4 or above is used as is. Example: channels 0.2, 0.3 and 0.1 give a luminance
    // of about 0.247, so that accent is lightened. Channels 0.8, 0.4 and 0.2 give about 0.497, so
    // that one passes through unchanged. A luminance of exactly 0.4 is not lightened, because the
    // test is strictly less than.
    val surfLine  = if (cosmosLum(accent) < 0.4f)
        // Compose's lerp with fraction 0.3 moves the accent 30% of the way toward white. A
        // fraction of 0 would return the accent itself and 1 would return pure white, so the
        // result keeps most of the accent's hue while getting lighter.
        lerp(accent, Color.White, 0.3f) else accent
    // For most fields the mapping follows "brighter is higher up". The sky runs from brightest to
    // darkest, the horizon glow and surface fill use the brightest colour, and the halo sits at
    // the midpoint of the ranking. The front hills step from upper-middle down to the darkest
    // colour. sunGlow reuses the brightest colour at half alpha, so whatever lies behind it
    // shows through.
    return Biome(
        id = id, name = name, unlockAt = unlockAt,
        sky      = listOf(at(0f), at(0.34f), at(0.7f), deepSpace),
        sun      = cols.first(),
        sunGlow  = cols.first().copy(alpha = 0.5f),
        duneFar  = at(0.5f),
        duneNear = at(0.7f),
        terrain  = listOf(at(0.45f), at(0.72f), deepSpace),
        strata   = deepSpace, groove = surfLine,
        rim      = cols.first(),
        particle = particle, particleColor = cols.first(),
        fact = fact
    )
}

// ─── Earth's interior, below the surface worlds ──────────────────────────────

private val COSMOS_INTERIOR = listOf(
    cosmosBiome("cz_innercore", "Inner Core", 0, Particle.EMBER,
        "Earth's solid iron-nickel heart, ~5,500C — as hot as the Sun's " +
        "surface, held solid by crushing pressure.  Erosion: you carve the " +
        "convection scars of a metal furnace.  Colour: white-hot to red — " +
        "iron glowing at its melting point.",
        0xFFFFF7E0, 0xFFFF6A00, 0xFFB22200),
    cosmosBiome("cz_outercore", "Outer Core", 110, Particle.EMBER,
        "A 2,260 km ocean of liquid iron whose churning makes Earth's magnetic " +
        "field.  Erosion: molten currents gouge the walls you ride.  Colour: " +
        "the bright orange-red of flowing molten metal.",
        0xFFFF8C1A, 0xFFE23A00),
    cosmosBiome("cz_lowermantle", "Lower Mantle", 240, Particle.EMBER,
        "Solid silicate rock that flows like slow toffee under huge pressure.  " +
        "Erosion: creeping rock grinds deep grooves over ages.  Colour: dark " +
        "oxblood — iron-rich rock in the deep.",
        0xFF8B1E00, 0xFF5A0F00),
    cosmosBiome("cz_uppermantle", "Upper Mantle", 380, Particle.EMBER,
        "The asthenosphere — the soft layer that tectonic plates ride on.  " +
        "Erosion: shifting plates crack and carve the crust above.  Colour: " +
        "rust-brown of hot peridotite rock.",
        0xFFC0431E, 0xFF6B3A2A),
    cosmosBiome("cz_crust", "The Crust", 520, Particle.LEAF,
        "The planet's thin skin — proportionally like an apple's peel.  " +
        "Erosion: wind, water and your board sculpt real dunes here.  " +
        "Colour: grey stone streaked with the green of life.",
        0xFF7A6A5A, 0xFF4E7A3A),
)

// the six sand worlds sit as a middle band (unlock 700–2200)
private val SAND_BIOMES = listOf(
    Biome("dusk", "Dusk Dunes", 700,
        listOf(Color(0xFFFFC97A), Color(0xFFF19A63), Color(0xFFB86A6E), Color(0xFF5B3A5E)),
        Color(0xFFFFF6DE), Color(0x55FFF3D2.toInt()), Color(0x66C9838A.toInt()),
        Color(0x88A76A73), listOf(Color(0xFFE8C084), Color(0xFFCB9A5F), Color(0xFF7A5636)),
        Color(0xFF43263F), Color(0xFFFF6B4A), Color(0xFFFFEBC2), Particle.SAND,
        Color(0xFFF0DDB4),
        "The surface at golden hour — warm, wind-carved dunes.  Erosion: " +
        "wind and your board sculpt the sand.  Colour: sunset light on " +
        "desert sand."),
    Biome("alpine", "Alpine", 920,
        listOf(Color(0xFFBFE3F2), Color(0xFF8FBEDA), Color(0xFF6C8FBE), Color(0xFF3E5688)),
        Color(0xFFFDFEFF), Color(0x66DCEBFF), Color(0x77A9C4DE), Color(0x99879FC4),
        listOf(Color(0xFFF3F8FF), Color(0xFFCFDBEC), Color(0xFF8FA0C0)),
        Color(0xFF3B4B6B), Color(0xFF6FA8FF), Color(0xFFFFFFFF), Particle.SNOW,
        Color(0xFFFFFFFF),
        "High snow-blown ridges above the treeline.  Erosion: wind and " +
        "melt carve the drifts.  Colour: the cold white and blue of alpine " +
        "snow."),
    Biome("canyon", "Canyon", 1180,
        listOf(Color(0xFFFAD9A0), Color(0xFFE99C63), Color(0xFFC85A3C), Color(0xFF7A2E2A)),
        Color(0xFFFFF0C8), Color(0x55FFD9A0), Color(0x66B5654A), Color(0x88913A2E),
        listOf(Color(0xFFD98A55), Color(0xFFB05A34), Color(0xFF6E2E22)),
        Color(0xFF3E1C1A), Color(0xFFFF7A3A), Color(0xFFFFD9A0), Particle.SAND,
        Color(0xFFE7B183),
        "Sun-baked red-rock canyon country.  Erosion: flash floods cut " +
        "the stone.  Colour: iron-red sandstone in harsh light."),
    Biome("ember", "Ember Wastes", 1480,
        listOf(Color(0xFF3A1A28), Color(0xFF5A1F2A), Color(0xFF7A2A22), Color(0xFF1A0D12)),
        Color(0xFFFFC26A), Color(0x66FF7A3A), Color(0x66512230), Color(0x88401824),
        listOf(Color(0xFF6E3226), Color(0xFF4A1E18), Color(0xFF25100C)),
        Color(0xFF160809), Color(0xFFFF7A2A), Color(0xFFFFA65A), Particle.EMBER,
        Color(0xFFFF9A4A),
        "Scorched volcanic badlands after dark.  Erosion: lava and heat " +
        "crack the crust.  Colour: ember orange on charred black."),
    Biome("verdant", "Verdant Slopes", 1820,
        listOf(Color(0xFFCDEBB6), Color(0xFF97C97E), Color(0xFF5E9E63), Color(0xFF2E5E3E)),
        Color(0xFFFFFBDE), Color(0x66E8F6C8), Color(0x66799C6A), Color(0x885E824E),
        listOf(Color(0xFF8FB56A), Color(0xFF5E8E45), Color(0xFF34562C)),
        Color(0xFF23331F), Color(0xFF6BD94A), Color(0xFFE8F6C8), Particle.LEAF,
        Color(0xFFB7D98A),
        "Green terraced hills full of life.  Erosion: rain and roots " +
        "reshape the soil.  Colour: chlorophyll greens under soft light."),
    Biome("nocturne", "Nocturne", 2200,
        listOf(Color(0xFF1A1B3A), Color(0xFF232655), Color(0xFF3A2E6A), Color(0xFF0B0B1A)),
        Color(0xFFE8ECFF), Color(0x66818CF8), Color(0x66353A6E), Color(0x882A2E55),
        listOf(Color(0xFF3A3F6E), Color(0xFF2A2E52), Color(0xFF161832)),
        Color(0xFF0C0D1E), Color(0xFF9AA8FF), Color(0xFFA5B4FC), Particle.STAR,
        Color(0xFFCBD5FF),
        "Dunes under a star-filled night sky.  Erosion: the quiet night " +
        "wind drifts the sand.  Colour: the indigo and violet of deep dusk."),
)

// the atmosphere and the space voyage above the surface worlds
private val COSMOS_BEYOND = listOf(
    cosmosBiome("cz_troposphere", "Troposphere", 2650, Particle.SNOW,
        "The air we breathe — 75% of the atmosphere and nearly all weather.  " +
        "Erosion: wind and storms carve the cloud-dunes.  Colour: sky blue — " +
        "sunlight scattering off air.",
        0xFF87CEEB, 0xFFDCEFFF),
    cosmosBiome("cz_stratosphere", "Stratosphere", 3150, Particle.SNOW,
        "Calm dry air holding the ozone layer that soaks up UV.  Erosion: " +
        "high jet-stream winds shear the haze.  Colour: deep blue fading " +
        "to violet as the air thins.",
        0xFF2E5BAA, 0xFF3A2E7A),
    cosmosBiome("cz_mesosphere", "Mesosphere", 3700, Particle.SNOW,
        "The coldest layer (-90C), where meteors burn up as shooting stars.  " +
        "Erosion: meteor trails streak and scar the dark.  Colour: near-black " +
        "indigo of the edge of space.",
        0xFF1B1B4A, 0xFF0A0A20),
    cosmosBiome("cz_thermosphere", "Karman Line", 4300, Particle.STAR,
        "100 km up — officially space. Auroras glow in the near-vacuum.  " +
        "Erosion: solar wind sculpts the glowing auroral curtains.  Colour: " +
        "auroral green and magenta over black.",
        0xFF000010, 0xFF22FF88, 0xFFAA33FF),
    cosmosBiome("cz_leo", "Low Earth Orbit", 5000, Particle.STAR,
        "Where the ISS circles Earth every ~90 minutes.  Erosion: orbital " +
        "debris scores long tracks.  Colour: the electric-blue rim of " +
        "Earth against black.",
        0xFF000000, 0xFF1E6FD0),
    cosmosBiome("cz_moon", "The Moon", 5800, Particle.DUST,
        "Airless grey world drifting 3.8 cm farther from us each year.  " +
        "Erosion: micrometeorites sand-blast the regolith.  Colour: dusty " +
        "greys of ancient impact soil.",
        0xFFE8E8E8, 0xFFB0B0B0, 0xFF6E6E6E, 0xFF3A3A3A),
    cosmosBiome("cz_sun", "The Sun", 6700, Particle.EMBER,
        "A star holding 99.86% of the solar system's mass.  Erosion: plasma " +
        "flares tear at the surface.  Colour: the yellow-white-orange of " +
        "5,500C plasma.",
        0xFFFFF4B8, 0xFFFFD447, 0xFFFF9E1B, 0xFFFF5A00, 0xFFB22A00),
    cosmosBiome("cz_mercury", "Mercury", 7700, Particle.DUST,
        "The swift, cratered planet where a day outlasts a year.  Erosion: " +
        "the raw solar wind blasts its bare rock.  Colour: muted browns and " +
        "greys of scorched stone.",
        0xFFC4B7A6, 0xFFA8A29E, 0xFF786E65, 0xFF5A5048),
    cosmosBiome("cz_venus", "Venus", 8800, Particle.SAND,
        "The hottest planet (465C) — a runaway greenhouse that spins " +
        "backwards.  Erosion: thick acid winds grind the plains.  Colour: " +
        "sulphur yellows under a choking sky.",
        0xFFF5E7C1, 0xFFE8C87A, 0xFFC99A4E, 0xFF8A5A2B),
    cosmosBiome("cz_mars", "Mars", 10000, Particle.SAND,
        "The rust-red world with the solar system's tallest volcano.  " +
        "Erosion: global dust storms carve the dunes.  Colour: iron-oxide " +
        "red — literally rust.",
        0xFFC1440E, 0xFFE27B58, 0xFFD9A066, 0xFF7A2E12, 0xFFF0E6D2),
    cosmosBiome("cz_asteroids", "Asteroid Belt", 11300, Particle.DUST,
        "Millions of rocks, all together under 4% of the Moon's mass.  " +
        "Erosion: collisions chip and grind the boulders.  Colour: dull " +
        "carbon-grey of primitive rock.",
        0xFF8C8378, 0xFF6B6259, 0xFF4A4640, 0xFF2E2A26),
    cosmosBiome("cz_jupiter", "Jupiter", 12700, Particle.SAND,
        "The giant whose Great Red Spot is a 350-year storm bigger than " +
        "Earth.  Erosion: supersonic bands shear the cloud-tops.  Colour: " +
        "cream and rust ammonia cloud belts.",
        0xFFE8DCC0, 0xFFE3C299, 0xFFD98E5A, 0xFFA0522D, 0xFF7B3F00),
    cosmosBiome("cz_saturn", "Saturn", 14200, Particle.SAND,
        "The ringed giant so light it would float in water.  Erosion: " +
        "icy ring particles rain and scour.  Colour: pale gold of high " +
        "ammonia haze.",
        0xFFF0E6C8, 0xFFE3D6A8, 0xFFD9C48C, 0xFFC9A86A, 0xFFB8A47E),
    cosmosBiome("cz_uranus", "Uranus", 15800, Particle.SNOW,
        "The ice giant tipped 98 degrees, rolling around the Sun on its " +
        "side.  Erosion: methane winds smear the haze.  Colour: cyan — " +
        "methane absorbing red light.",
        0xFFC6E8EA, 0xFFA7D8DE, 0xFF7FB8C4, 0xFF5A9AA8),
    cosmosBiome("cz_neptune", "Neptune", 17500, Particle.SNOW,
        "Home to the fastest winds in the solar system (~2,100 km/h).  " +
        "Erosion: those winds gouge deep blue troughs.  Colour: deep blue " +
        "of methane far from the Sun.",
        0xFF6A9BE0, 0xFF3E7BD1, 0xFF2B5DAE, 0xFF1E3F7A, 0xFF14294F),
    cosmosBiome("cz_pluto", "Pluto", 19300, Particle.SNOW,
        "A dwarf world with a heart-shaped glacier of frozen nitrogen.  " +
        "Erosion: flowing nitrogen ice carves the plains.  Colour: pale " +
        "tan and cream of frozen ices.",
        0xFFF2E9D8, 0xFFE8D5B8, 0xFFC9A484, 0xFFA87C5A, 0xFF6E4B32),
    cosmosBiome("cz_kuiper", "Kuiper Belt", 21200, Particle.COMET,
        "A doughnut of icy worlds beyond Neptune.  Erosion: slow ice " +
        "sublimation etches the surface.  Colour: dark reddened ice, tarred " +
        "by cosmic rays.",
        0xFF7A5C4E, 0xFF5C463C, 0xFF3A2E2A, 0xFF1A1512),
    cosmosBiome("cz_heliopause", "Heliopause", 23200, Particle.COMET,
        "Where the Sun's wind meets interstellar space — Voyager crossed it " +
        "in 2012.  Erosion: the shock front tears at charged particles.  " +
        "Colour: the violet-black of the boundary.",
        0xFF4A2E7A, 0xFF2E1A5C, 0xFF1A1A4A, 0xFF0B0B2A, 0xFF08081A),
    cosmosBiome("cz_oort", "Oort Cloud", 25500, Particle.COMET,
        "A shell of trillions of comets at the Sun's gravitational edge.  " +
        "Erosion: passing stars nudge and shear the ice.  Colour: the cold " +
        "blue-black of the deep dark.",
        0xFF0A0E1A, 0xFF1B2942, 0xFF3D5A80, 0xFFC9D6E8),
    cosmosBiome("cz_proxima", "Proxima Centauri", 28000, Particle.EMBER,
        "The nearest star, with an Earth-mass planet in its warm zone.  " +
        "Erosion: red-dwarf flares scorch the world.  Colour: the red-orange " +
        "of a cool dwarf star.",
        0xFF1A0D1F, 0xFF7B2D43, 0xFFE85D3A, 0xFFFFB26B),
    cosmosBiome("cz_stellar", "Stellar Neighborhood", 31000, Particle.STAR,
        "Our local stars — Sirius, Vega and more.  Erosion: stellar winds " +
        "carve interstellar dust.  Colour: blue-white starlight on dark " +
        "dust.",
        0xFF050914, 0xFF26415E, 0xFF9DB4D6, 0xFFFFE9C7),
    cosmosBiome("cz_galacticcore", "Galactic Core", 34500, Particle.EMBER,
        "A supermassive black hole of 4 million Suns at the Milky Way's " +
        "heart.  Erosion: tidal forces shred everything near.  Colour: gold " +
        "accretion glow around a well of dark.",
        0xFF2B1A05, 0xFFC8860D, 0xFFFFD970, 0xFFFFF4D6),
    cosmosBiome("cz_andromeda", "Andromeda", 38500, Particle.STAR,
        "The nearest big galaxy, bound to merge with us in 4.5B years.  " +
        "Erosion: density waves carve the spiral arms.  Colour: violet, " +
        "pink and teal of a trillion stars.",
        0xFF120A24, 0xFF5B2A86, 0xFFE05AA8, 0xFF3FD0C9),
    cosmosBiome("cz_virgo", "Virgo Cluster", 43000, Particle.STAR,
        "A thousand galaxies bound by gravity.  Erosion: galactic tides " +
        "strip stars into long streams.  Colour: deep blue lit by white " +
        "galaxy-light.",
        0xFF0B1026, 0xFF243A7A, 0xFF6F8FD6, 0xFFE8ECFF),
    cosmosBiome("cz_laniakea", "Laniakea", 48000, Particle.STAR,
        "Our home supercluster — 100,000 galaxies on a cosmic web.  Erosion: " +
        "cosmic flows drag matter along the filaments.  Colour: violet, " +
        "teal and pink of the great web.",
        0xFF050510, 0xFF1E2B4D, 0xFF7B5FC4, 0xFF00E0C0, 0xFFFF7AB6),
    cosmosBiome("cz_universe", "Observable Universe", 54000, Particle.STAR,
        "The edge — light from 380,000 years after the Big Bang.  Erosion: " +
        "the final frontier; cosmic expansion itself pulls it away.  Colour: " +
        "the deep-red glow of the very first light.",
        0xFF000006, 0xFF2A0A3D, 0xFFB8003C, 0xFFFF8A00, 0xFFFFF8E0),
)

// All worlds in unlock order: the interior, the surface, then the sky and space.
val BIOMES: List<Biome> = COSMOS_INTERIOR + SAND_BIOMES + COSMOS_BEYOND

// ════════════════════════════════════════════════════════════════════════════
//  WORLD DETAIL — per-biome technical/physical data for the World popup
//  and the named stars on the distance map.
// ════════════════════════════════════════════════════════════════════════════

/** Region label of each world. */
val WORLD_REGION: Map<String, String> = mapOf(
    // Earth's interior layers
    "cz_innercore"   to "EARTH'S INTERIOR",    "cz_outercore" to "EARTH'S INTERIOR",
    "cz_lowermantle" to "EARTH'S INTERIOR",    "cz_uppermantle" to "EARTH'S INTERIOR",
    "cz_crust"       to "EARTH'S INTERIOR",
    // the playable sand worlds
    "dusk" to "THE SURFACE", "alpine" to "THE SURFACE", "canyon" to "THE SURFACE",
    "ember" to "THE SURFACE", "verdant" to "THE SURFACE", "nocturne" to "THE SURFACE",
    // atmosphere + solar system
    "cz_troposphere" to "ATMOSPHERE",          "cz_stratosphere" to "ATMOSPHERE",
    "cz_mesosphere"  to "ATMOSPHERE",          "cz_thermosphere" to "EDGE OF SPACE",
    "cz_leo" to "NEAR-EARTH SPACE",            "cz_moon" to "SOLAR SYSTEM",
    "cz_sun" to "SOLAR SYSTEM",                "cz_mercury" to "SOLAR SYSTEM",
    "cz_venus" to "SOLAR SYSTEM",              "cz_mars" to "SOLAR SYSTEM",
    "cz_asteroids" to "SOLAR SYSTEM",          "cz_jupiter" to "SOLAR SYSTEM",
    "cz_saturn" to "SOLAR SYSTEM",             "cz_uranus" to "SOLAR SYSTEM",
    "cz_neptune" to "SOLAR SYSTEM",            "cz_pluto" to "SOLAR SYSTEM",
    "cz_kuiper" to "SOLAR SYSTEM",
    // rest of the space voyage
    "cz_heliopause" to "INTERSTELLAR EDGE",    "cz_oort" to "DEEP SPACE",
    "cz_proxima" to "INTERSTELLAR",            "cz_stellar" to "INTERSTELLAR",
    "cz_galacticcore" to "THE GALAXY",         "cz_andromeda" to "INTERGALACTIC",
    "cz_virgo" to "INTERGALACTIC",             "cz_laniakea" to "THE COSMIC WEB",
    "cz_universe" to "THE FRONTIER",
)

/** Technical / physical profile per biome: id -> (metric, value) rows. */
val WORLD_DETAILS: Map<String, List<Pair<String, String>>> = mapOf(
    // ── player-playable sand worlds ─────────────────────────────────────────
    "dusk"     to listOf("Terrain" to "Rolling wind-carved dunes",
                          "Time" to "Golden hour", "Wind" to "Warm dusk breeze",
                          "Good for" to "Learning the carve"),
    "alpine"   to listOf("Terrain" to "High snow ridges", "Weather" to "Cold gusts + drifting snow",
                          "Hazard" to "Slick ice patches", "Feel" to "Fast and slippery"),
    "canyon"   to listOf("Terrain" to "Baked red sandstone", "Weather" to "Dry desert heat",
                          "Hazard" to "Rockfalls", "Feel" to "Sharp, technical lines"),
    "ember"    to listOf("Terrain" to "Scorched volcanic badlands", "Time" to "After dark",
                          "Hazard" to "Falling embers", "Feel" to "High-risk, high-reward"),
    "verdant"  to listOf("Terrain" to "Green terraced slopes", "Weather" to "Soft mist",
                          "Feature" to "Lush and alive", "Feel" to "Smooth and flowing"),
    "nocturne" to listOf("Terrain" to "Dunes under the stars", "Time" to "Deep night",
                          "Wind" to "Still, quiet air", "Feature" to "Starlight overhead"),
    // ── Earth's interior ────────────────────────────────────────────────────
    "cz_innercore"    to listOf("Depth" to "0–1,221 km from centre", "Temperature" to "5,200–5,700 °C",
                                "Pressure" to "~330–360 GPa", "State" to "Solid iron-nickel",
                                "Wind" to "None — it is solid metal"),
    "cz_outercore"    to listOf("Depth" to "1,221–3,481 km", "Temperature" to "4,400–5,200 °C",
                                "Pressure" to "~135–330 GPa", "State" to "Liquid iron (the geodynamo)",
                                "Flow" to "Churning currents make Earth's magnetic field"),
    "cz_lowermantle"  to listOf("Depth" to "3,481–5,711 km", "Temperature" to "2,200–3,700 °C",
                                "Pressure" to "~24–135 GPa", "State" to "Solid silicate rock, slowly flowing"),
    "cz_uppermantle"  to listOf("Depth" to "5,711–6,336 km", "Temperature" to "500–2,200 °C",
                                "Pressure" to "~1–24 GPa", "State" to "Rock + the soft asthenosphere"),
    "cz_crust"        to listOf("Depth" to "0–35 km", "Temperature" to "15–400 °C",
                                "Pressure" to "1 atm to ~1 GPa", "Note" to "Thinnest layer — like an apple's skin"),
    // ── sky ─────────────────────────────────────────────────────────────────
    "cz_troposphere"  to listOf("Altitude" to "0–12 km", "Temperature" to "15 to −56 °C",
                                "Pressure" to "1 to ~0.2 atm", "Wind" to "Jet streams up to ~400 km/h",
                                "Holds" to "~75% of the atmosphere + all weather"),
    "cz_stratosphere" to listOf("Altitude" to "12–50 km", "Temperature" to "−56 to 0 °C",
                                "Pressure" to "0.2 to 0.001 atm", "Feature" to "The ozone layer (absorbs UV)"),
    "cz_mesosphere"   to listOf("Altitude" to "50–85 km", "Temperature" to "0 to −90 °C (coldest)",
                                "Pressure" to "0.001 to 1e−5 atm", "Feature" to "Meteors burn up here as shooting stars"),
    "cz_thermosphere" to listOf("Altitude" to "85–600 km", "Kármán line" to "100 km = space",
                                "Temperature" to "up to ~2,000 °C", "Feature" to "Auroras glow in near-vacuum"),
    "cz_leo"          to listOf("Altitude" to "600–2,000 km", "ISS orbit" to "~400 km, ~28,000 km/h",
                                "Temperature" to "−150 to 120 °C", "Orbit" to "Circles Earth every ~90 min"),
    // ── inner solar system ──────────────────────────────────────────────────
    "cz_moon"     to listOf("Distance" to "384,400 km", "Diameter" to "3,474 km", "Gravity" to "0.17 g",
                            "Temperature" to "−173 to 127 °C", "Travel" to "~6.5 h at cruise; Apollo took ~3 days"),
    "cz_sun"      to listOf("Distance" to "1 AU (149.6M km)", "Diameter" to "1,391,000 km",
                            "Surface temp" to "~5,500 °C", "Core temp" to "~15,000,000 °C",
                            "Mass" to "99.86% of the solar system"),
    "cz_mercury"  to listOf("Distance from Sun" to "0.39 AU", "Diameter" to "4,879 km", "Gravity" to "0.38 g",
                            "Temperature" to "−180 to 430 °C", "Moons" to "0", "Note" to "A day outlasts its year"),
    "cz_venus"    to listOf("Distance from Sun" to "0.72 AU", "Diameter" to "12,104 km", "Gravity" to "0.90 g",
                            "Temperature" to "465 °C (hottest)", "Pressure" to "92× Earth's", "Spin" to "Backwards"),
    "cz_mars"     to listOf("Distance from Sun" to "1.52 AU", "Diameter" to "6,779 km", "Gravity" to "0.38 g",
                            "Temperature" to "−140 to 20 °C", "Moons" to "2", "Feature" to "Olympus Mons — ~22 km tall"),
    "cz_asteroids" to listOf("Distance from Sun" to "2.2–3.2 AU", "Temperature" to "~−73 °C",
                            "Total mass" to "< 4% of the Moon", "Note" to "Rocks are millions of km apart"),
    // ── outer planets ───────────────────────────────────────────────────────
    "cz_jupiter"  to listOf("Distance from Sun" to "5.2 AU", "Diameter" to "139,820 km", "Gravity" to "2.53 g",
                            "Temperature" to "~−108 °C", "Moons" to "95", "Feature" to "Great Red Spot — a 350-yr storm"),
    "cz_saturn"   to listOf("Distance from Sun" to "9.58 AU", "Diameter" to "116,460 km", "Gravity" to "1.07 g",
                            "Temperature" to "~−139 °C", "Moons" to "146", "Rings" to "~280,000 km wide, ~10 m thick"),
    "cz_uranus"   to listOf("Distance from Sun" to "19.2 AU", "Diameter" to "50,724 km", "Gravity" to "0.89 g",
                            "Temperature" to "−224 °C (coldest atmos.)", "Moons" to "28", "Tilt" to "98° — rolls on its side"),
    "cz_neptune"  to listOf("Distance from Sun" to "30 AU", "Diameter" to "49,244 km", "Gravity" to "1.14 g",
                            "Temperature" to "~−201 °C", "Moons" to "16", "Wind" to "Up to ~2,100 km/h (fastest)"),
    "cz_pluto"    to listOf("Distance from Sun" to "39.5 AU", "Diameter" to "2,377 km", "Gravity" to "0.06 g",
                            "Temperature" to "−240 to −218 °C", "Moons" to "5", "Feature" to "Heart-shaped nitrogen glacier"),
    "cz_kuiper"   to listOf("Distance from Sun" to "30–50 AU", "Temperature" to "−240 to −220 °C",
                            "Contents" to "Icy dwarf worlds + comets", "Visited" to "New Horizons → Arrokoth, 2019"),
    // ── far reaches ─────────────────────────────────────────────────────────
    "cz_heliopause"   to listOf("Distance from Sun" to "121 AU", "Feature" to "Sun's wind meets interstellar space",
                                "Crossed" to "Voyager 1, 25 Aug 2012 (35 yrs)"),
    "cz_oort"         to listOf("Distance" to "2,000–100,000 AU", "Contents" to "Trillions of icy comets",
                                "Note" to "The Sun's gravity reaches this far"),
    "cz_proxima"      to listOf("Distance" to "4.24 light-years", "Star" to "Red dwarf, Proxima Centauri",
                                "Planet" to "Proxima b — Earth-mass, habitable zone", "Note" to "Closest known exoplanet"),
    "cz_stellar"      to listOf("Distance" to "6–25 light-years", "Note" to "Our local stars — see the list below"),
    "cz_galacticcore" to listOf("Distance" to "27,000 light-years", "Object" to "Sagittarius A* — a supermassive black hole",
                                "Mass" to "4.1 million Suns"),
    "cz_andromeda"    to listOf("Distance" to "2.54 million light-years", "Type" to "Spiral galaxy (M31)",
                                "Stars" to "~1 trillion", "Fate" to "Merges with the Milky Way in ~4.5B yrs"),
    "cz_virgo"        to listOf("Distance" to "53.8 million ly", "Contents" to "1,000+ galaxies bound by gravity"),
    "cz_laniakea"     to listOf("Span" to "520 million ly", "Contents" to "~100,000 galaxies",
                                "Flow" to "Streaming toward the Great Attractor"),
    "cz_universe"     to listOf("Distance" to "46.5 billion ly", "Edge" to "Cosmic Microwave Background",
                                "Age of light" to "13.8 billion years", "Note" to "The ultimate, unreachable frontier"),
)

/** Named nearby stars for the "Stellar Neighborhood" world. */
val WORLD_STARS: Map<String, List<Pair<String, String>>> = mapOf(
    "cz_stellar" to listOf(
        "Barnard's Star" to "5.96 ly", "Wolf 359" to "7.86 ly", "Sirius" to "8.60 ly",
        "Epsilon Eridani" to "10.5 ly", "Tau Ceti" to "11.9 ly", "Vega" to "25.0 ly",
    ),
)
