/*
 * Four location visibility choices, each paired with its stored string.
 */
package com.drarara.app.model

enum class LocationVisibility(val firestoreValue: String) {
    Approximate("approximate"),
    PublicPlace("public_place"),
    BusinessLocation("business_location"),
    Hidden("hidden")
}
