/*
 * Lists the kinds of discovery content, each with a readable label.
 */
package com.drarara.app.model

enum class DiscoveryContentType(val label: String) {
    Flash("Localz Flash"),
    /**
     * Labels need not match the constant names.
     */
    Moment("Local Update"),
    Place("Place"),
    BusinessPost("Business Post"),
    Offer("Offer"),
    Event("Event"),
    Club("Club"),
    Need("Need"),
    Sponsored("Sponsored")
}
