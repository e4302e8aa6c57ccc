/*
 * Pairs a business card with reason and trustLabel text.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.BusinessCard

internal data class RecommendedBusiness(
    val card: BusinessCard,
    val reason: String,
    val trustLabel: String
)
