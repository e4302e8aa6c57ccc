/*
 * Discovery radius choices, each with a display label, a stored mode string and a meter value.
 */
package com.drarara.app.model

enum class DiscoveryRadiusOption(
    val label: String,
    val mode: String,
    val meters: Int?
) {
    Meters500("500m", "radius", 500),
    Kilometers2("2km", "radius", 2_000),
    Kilometers10("10km", "radius", 10_000),
    JustCity("Just City", "city", null);

    companion object {
        /**
         * Only "radius" mode with exactly 500, 2000 or 10000 meters maps to a radius. Anything
         * else, such as ("radius", 1000), becomes JustCity.
         */
        fun from(mode: String, meters: Int?): DiscoveryRadiusOption =
            when {
                mode == "radius" && meters == 500 -> Meters500
                mode == "radius" && meters == 2_000 -> Kilometers2
                mode == "radius" && meters == 10_000 -> Kilometers10
                else -> JustCity
            }
    }
}
