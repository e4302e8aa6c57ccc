/*
 * A zero-argument action that sends its fixed filter to onSelected each time it is invoked.
 */
package com.drarara.app.ui.explore

private class SearchFilterRowSelectAction(
    private val onSelected: (SmartFilter) -> Unit,
    private val filter: SmartFilter
) : kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        onSelected(filter)
    }
}
