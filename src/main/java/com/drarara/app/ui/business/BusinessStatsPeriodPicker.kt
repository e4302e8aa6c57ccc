/*
 * Binds the period selector to shared state, writing each selection back so anything reading that
 * state recomposes.
 */
package com.drarara.app.ui.business

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.BusinessAnalyticsPeriod

@Composable
internal fun BusinessStatsPeriodPicker(period: MutableState<BusinessAnalyticsPeriod>) {
    PeriodSelector(selected = period.value, onSelected = { period.value = it })
}
