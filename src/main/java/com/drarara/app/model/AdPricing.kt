/*
 * Maps each of three fixed reach radii to a label and a rupee price. Every lookup needs an exact
 * radius match, so 1_000 m matches no package.
 */
package com.drarara.app.model

/**
 * Centralized pricing config for pay-per-reach advertising.
 */
object AdPricing {
    data class ReachPackage(
        val radiusMeters: Int,
        val label: String,
        val priceInRupees: Int
    )

    val packages = listOf(
        ReachPackage(radiusMeters = 500, label = "Neighborhood", priceInRupees = 300),
        ReachPackage(radiusMeters = 10_000, label = "Up to 10 km", priceInRupees = 500),
        ReachPackage(radiusMeters = 50_000, label = "Entire City", priceInRupees = 699)
    )

    val allowedRadii: List<Int> = packages.map { it.radiusMeters }

    fun isValidRadius(radiusMeters: Int): Boolean = radiusMeters in allowedRadii

    /**
     * Throws rather than falling back: 10_000 gives 500, but 1_000 throws
     * IllegalArgumentException.
     */
    fun priceInRupees(radiusMeters: Int): Int {
        return packages.firstOrNull { it.radiusMeters == radiusMeters }?.priceInRupees
            ?: throw IllegalArgumentException("Unsupported ad radius.")
    }

    fun labelFor(radiusMeters: Int): String {
        // Unlike priceInRupees, a radius with no package gets a fallback label instead of
        // throwing.
        return packages.firstOrNull { it.radiusMeters == radiusMeters }?.label ?: "Legacy reach"
    }

    /**
     * Start must be positive, so the 0L draft default fails. End may equal start, and the span may
     * reach 518,400,000 ms (six days) inclusive.
     */
    fun isValidDuration(startDateMillis: Long, endDateMillis: Long): Boolean {
        return startDateMillis > 0L &&
            endDateMillis >= startDateMillis &&
            (endDateMillis - startDateMillis) <= (6L * 24 * 60 * 60 * 1000L)
    }
}
