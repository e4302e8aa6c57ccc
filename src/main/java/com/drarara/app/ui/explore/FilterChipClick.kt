/*
 * Click handler that passes its fixed filter string to the selection callback.
 */
package com.drarara.app.ui.explore

private class FilterChipClick(
    private val onFilterSelected: (String) -> Unit,
    private val filter: String
) : () -> Unit {
    override fun invoke() {
        onFilterSelected(filter)
    }
}
