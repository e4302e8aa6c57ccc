package com.drarara.app.ui.business

/**
 * Display data for one offer tile. Internal to the business screens.
 */
internal data class BusinessOfferVisual(
        val badge: String,
        val title: String,
        val meta: String,
        val image: Int,
)
