/*
 * Supplies a second string handler that does nothing.
 */
package com.drarara.app.ui.explore

internal val EditorialPeopleTabSecondStringAction: (String) -> Unit = {}
