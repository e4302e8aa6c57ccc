/*
 * Binds one BusinessCard to the card-click callback as a no-argument handler that passes that
 * card.
 */
package com.drarara.app.ui.business

import com.drarara.app.model.BusinessCard

private class CityNewAroundCardClick(
    private val onCardClick: (BusinessCard) -> Unit,
    private val card: BusinessCard
) : () -> Unit {
    override fun invoke() {
        onCardClick(card)
    }
}
