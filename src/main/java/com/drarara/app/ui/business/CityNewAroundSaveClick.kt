/*
 * Binds one BusinessCard to the save callback as a no-argument handler that passes that card.
 */
package com.drarara.app.ui.business

import com.drarara.app.model.BusinessCard

private class CityNewAroundSaveClick(
    private val onSaveClick: (BusinessCard) -> Unit,
    private val card: BusinessCard
) : () -> Unit {
    override fun invoke() {
        onSaveClick(card)
    }
}
