/*
 * Bundles four string values for one club; even members is text.
 */
package com.drarara.app.ui.profile

private data class DemoClub(
    val icon: String,
    val name: String,
    val category: String,
    val members: String
)
