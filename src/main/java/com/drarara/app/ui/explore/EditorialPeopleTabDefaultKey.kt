/*
 * Supplies a content-type function that returns null for any item.
 */
package com.drarara.app.ui.explore

private val EditorialPeopleTabDefaultContentType: (Any?) -> Any? = { null }
