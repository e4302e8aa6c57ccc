package com.drarara.app.ui.explore

private class SuggestedSearchClick(
    private val onSearchSelected: (String) -> Unit,
    private val suggestion: String
) : kotlin.jvm.functions.Function0<Unit> {
    /**
     * Passes the stored suggestion text unchanged to the selection callback.
     */
    override fun invoke() {
        onSearchSelected(suggestion)
    }
}
