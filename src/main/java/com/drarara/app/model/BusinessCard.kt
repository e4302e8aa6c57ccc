package com.drarara.app.model

/**
 * Location fields default to null with visibility "hidden", so a card built without a location
 * carries none. Data-class equality compares every field, tags and isDemo included.
 */
data class BusinessCard(
    val id: String,
    val ownerId: String,
    val businessName: String,
    val category: String,
    val title: String,
    val description: String,
    val offer: String,
    val city: String,
    val neighborhood: String,
    val address: String,
    val rangeLabel: String,
    val rangeMeters: Int,
    val isVerified: Boolean,
    val boostStatus: String,
    val interestedCount: Int,
    val status: String,
    val createdAtLabel: String,

    val tags: List<String> = emptyList(),

    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationLabel: String? = null,
    val locationAccuracyMeters: Float? = null,
    val locationVisibility: String = "hidden",

    val isSponsored: Boolean = false,

    val isDemo: Boolean = false
)
