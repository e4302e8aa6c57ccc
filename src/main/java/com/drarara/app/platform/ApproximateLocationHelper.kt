/*
 * Reads the newest cached fix from the device's location providers without requesting a fresh one,
 * and converts it to ApproximateLocation. The permission lint check is suppressed. If
 * getLastKnownLocation throws, for instance without permission, runCatching swallows the error and
 * that provider contributes nothing.
 */
package com.drarara.app.platform

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager

@SuppressLint("MissingPermission")
object ApproximateLocationHelper {
    fun getOneTimeApproximateLocation(context: Context): ApproximateLocation? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        // Each provider's last fix is read, and nulls or failures are dropped. The newest by time
        // wins, so list order only matters for ties; with no fixes at all, the result is null.
        return listOf(LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER, LocationManager.GPS_PROVIDER)
            .mapNotNull { provider -> runCatching { manager.getLastKnownLocation(provider) }.getOrNull() }
            .maxByOrNull { it.time }
            ?.toApproximate()
    }

    /**
     * A null location falls back to a label built from the given neighborhood name.
     */
    fun localRankingLabel(location: ApproximateLocation?, fallbackNeighborhood: String): String =
        if (location == null) "Near $fallbackNeighborhood" else "Based on approximate location"

    private fun Location.toApproximate(): ApproximateLocation = ApproximateLocation(
        latitude = latitude,
        longitude = longitude,
        provider = provider ?: "",
        capturedAt = time,
        accuracyMeters = accuracy,
    )
}
