/*
 * Key function that returns null for every item it is given.
 */
package com.drarara.app.ui.business

private object CityEditorialFilterNoKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
