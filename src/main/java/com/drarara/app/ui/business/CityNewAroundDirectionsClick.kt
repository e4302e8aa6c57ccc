/*
 * Binds one BusinessCard to the directions callback, giving a no-argument handler that passes that
 * card.
 */
package com.drarara.app.ui.business

import com.drarara.app.model.BusinessCard

private class CityNewAroundDirectionsClick(
    private val onDirectionsClick: (BusinessCard) -> Unit,
    private val card: BusinessCard
) : () -> Unit {
    override fun invoke() {
        onDirectionsClick(card)
    }
}
