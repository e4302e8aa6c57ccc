/*
 * A click handler tied to one suggestion string, which it passes to onSearchSelected on every
 * call.
 */
package com.drarara.app.ui.explore

internal class SuggestedSearchClick(
    private val onSearchSelected: (String) -> Unit,
    private val suggestion: String
) : () -> Unit {
    override fun invoke() {
        onSearchSelected(suggestion)
    }
}
