/*
 * Describes a post's place with optional coordinates, labels and a visibility setting, and derives
 * flags for whether coordinates exist and whether directions may be offered.
 */
package com.drarara.app.model

data class PostLocation(
    val latitude: Double?,
    val longitude: Double?,
    val locationLabel: String,
    val accuracyMeters: Float?,
    val visibility: LocationVisibility,
    val city: String,
    val neighborhood: String
) {
    val hasCoordinates: Boolean get() = latitude != null && longitude != null
    /**
     * Directions need both coordinates and one of three visibility values; any other visibility,
     * or a missing latitude or longitude, gives false.
     */
    val directionsAllowed: Boolean get() = hasCoordinates && visibility in setOf(LocationVisibility.Approximate, LocationVisibility.PublicPlace, LocationVisibility.BusinessLocation)
}
