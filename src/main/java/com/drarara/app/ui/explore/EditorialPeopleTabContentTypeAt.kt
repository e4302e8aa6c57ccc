/*
 * Turns a per-item lookup into a lookup by list index.
 */
package com.drarara.app.ui.explore

/**
 * An index outside the list throws when the result is called.
 */
private fun ((Any?) -> Any?).getVal(items: List<*>): (Int) -> Any? =
    { index -> this.invoke(items[index]) }
