/*
 * City, neighborhood and optional coordinates compared by the discovery radius matcher.
 */
package com.drarara.app.model

data class DiscoveryLocation(
    val city: String,
    val neighborhood: String,
    val latitude: Double? = null,
    val longitude: Double? = null
)
