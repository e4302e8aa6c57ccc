/*
 * Supplies a string handler that does nothing.
 */
package com.drarara.app.ui.explore

internal val EditorialPeopleTabFirstStringAction: (String) -> Unit = {}
