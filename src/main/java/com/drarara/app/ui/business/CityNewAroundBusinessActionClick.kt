/*
 * Binds one BusinessCard to the business-action callback, giving a no-argument handler that passes
 * that card.
 */
package com.drarara.app.ui.business

import com.drarara.app.model.BusinessCard

private class CityNewAroundBusinessActionClick(
    private val onBusinessActionClick: (BusinessCard) -> Unit,
    private val card: BusinessCard
) : () -> Unit {
    override fun invoke() {
        onBusinessActionClick(card)
    }
}
