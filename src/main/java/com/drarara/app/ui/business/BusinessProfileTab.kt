/*
 * Four profile tabs, each carrying a display label identical to its name.
 */
package com.drarara.app.ui.business

internal enum class BusinessProfileTab(
        val label: String,
) {
    About("About"),
    Offers("Offers"),
    Posts("Posts"),
    Photos("Photos"),
}
