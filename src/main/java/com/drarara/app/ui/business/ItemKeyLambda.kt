/*
 * Applies the key function to the item at a given index.
 */
package com.drarara.app.ui.business

private class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
