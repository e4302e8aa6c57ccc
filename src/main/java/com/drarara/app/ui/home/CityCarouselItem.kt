/*
 * Immutable data holding four text fields plus the BusinessCard kept as source.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.BusinessCard

internal data class CityCarouselItem(
    val categoryLabel: String,
    val title: String,
    val location: String,
    val badge: String,
    val source: BusinessCard
)
