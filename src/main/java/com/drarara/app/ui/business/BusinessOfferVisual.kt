package com.drarara.app.ui.business

/**
 * Display data for one offer tile. It is private, so only this file can use it.
 */
private data class BusinessOfferVisual(
        val badge: String,
        val title: String,
        val meta: String,
        val image: Int,
)
