/*
 * Holds one location fix plus its coordinates rounded to two decimal places for coarse use.
 */
package com.drarara.app.platform

import kotlin.math.roundToInt

data class ApproximateLocation(
    val latitude: Double,
    val longitude: Double,
    val provider: String,
    val capturedAt: Long,
    val accuracyMeters: Float,
) {
    /**
     * For example, 37.7749 times 100 is 3777.49, which rounds to 3777 and divides back to 37.77.
     */
    val roundedLatitude: Double = (latitude * 100.0).roundToInt() / 100.0
    val roundedLongitude: Double = (longitude * 100.0).roundToInt() / 100.0
}
