/*
 * Holds one saved item as four strings; meta is free text.
 */
package com.drarara.app.ui.profile

private data class DemoSavedItem(
    val icon: String,
    val title: String,
    val subtitle: String,
    val meta: String
)
