/*
 * A no-argument callback that writes its fixed filter string into the shared selectedFilter state
 * whenever it runs.
 */
package com.drarara.app.ui.home

import androidx.compose.runtime.MutableState

internal class NotificationFilterSelect internal constructor(
    private val filter: String,
    private val selectedFilter: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        selectedFilter.value = filter
    }
}
