/*
 * Decides whether content falls within a viewer's chosen discovery radius and builds a label for
 * that choice. Profiles turn their stored mode and meters into a DiscoveryRadiusOption.
 * matchesDiscoveryLocation then applies it in order: same city, then coordinate distance, then
 * neighborhood as a fallback.
 */
package com.drarara.app.model

fun UserProfile.discoveryRadiusOption(): DiscoveryRadiusOption =
    DiscoveryRadiusOption.from(discoveryRadiusMode, discoveryRadiusMeters)

fun BusinessProfile.discoveryRadiusOption(): DiscoveryRadiusOption =
    DiscoveryRadiusOption.from(discoveryRadiusMode, discoveryRadiusMeters)

fun UserProfile.discoveryRadiusLabel(): String {
    val option = discoveryRadiusOption()
    // Just City shows the city or "Your city". Other options show the neighborhood, else the city,
    // else "Nearby", for example "Soho · 2km".
    if (option == DiscoveryRadiusOption.JustCity) return "${
        currentCity.ifBlank { "Your city" }
    } · City"
    val area = neighborhood.ifBlank { currentCity.ifBlank { "Nearby" } }
    return "$area · ${option.label}"
}

fun UserProfile.matchesDiscoveryLocation(location: DiscoveryLocation): Boolean =
    matchesDiscoveryLocation(
        option = discoveryRadiusOption(),
        viewer = DiscoveryLocation(
            city = currentCity,
            neighborhood = neighborhood,
            latitude = lastKnownApproxLatitude,
            longitude = lastKnownApproxLongitude
        ),
        content = location
    )

fun matchesDiscoveryLocation(
    option: DiscoveryRadiusOption,
    viewer: DiscoveryLocation,
    content: DiscoveryLocation
): Boolean {
    // The cities must match, ignoring case, under every option, so a radius never reaches across a
    // city boundary.
    if (!viewer.city.equals(content.city, ignoreCase = true)) return false
    if (option == DiscoveryRadiusOption.JustCity) return true

    val viewerLatitude = viewer.latitude
    val viewerLongitude = viewer.longitude
    val contentLatitude = content.latitude
    val contentLongitude = content.longitude
    // Distance is used only when both sides have all coordinates. requireNotNull holds because
    // JustCity, the only option without meters, has already returned.
    if (viewerLatitude != null && viewerLongitude != null && contentLatitude != null && contentLongitude != null) {
        val distanceMeters = haversineDistanceMeters(
            firstLatitude = viewerLatitude,
            firstLongitude = viewerLongitude,
            secondLatitude = contentLatitude,
            secondLongitude = contentLongitude
        )
        return distanceMeters <= requireNotNull(option.meters)
    }

    val viewerArea = viewer.neighborhood.trim()
    val contentArea = content.neighborhood.trim()
    // Without coordinates, a blank neighborhood on either side counts as a match, otherwise the
    // names are compared ignoring case.
    return viewerArea.isBlank() || contentArea.isBlank() || viewerArea.equals(contentArea, ignoreCase = true)
}

fun haversineDistanceMeters(
    firstLatitude: Double,
    firstLongitude: Double,
    secondLatitude: Double,
    secondLongitude: Double
): Double {
    // Great-circle distance in meters on a sphere of mean Earth radius; two points 0.01° of
    // latitude apart give about 1,112 m.
    val earthRadius = 6_371_000.0
    val deltaLatitude = Math.toRadians(secondLatitude - firstLatitude)
    val deltaLongitude = Math.toRadians(secondLongitude - firstLongitude)
    val startLatitude = Math.toRadians(firstLatitude)
    val endLatitude = Math.toRadians(secondLatitude)
    val haversine = Math.sin(deltaLatitude / 2) * Math.sin(deltaLatitude / 2) +
        Math.cos(startLatitude) * Math.cos(endLatitude) *
        Math.sin(deltaLongitude / 2) * Math.sin(deltaLongitude / 2)
    return earthRadius * 2 * Math.asin(Math.sqrt(haversine))
}
