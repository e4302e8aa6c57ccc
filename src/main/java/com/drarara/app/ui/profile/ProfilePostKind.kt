/*
 * Gives each post kind a display label and a one-character icon.
 */
package com.drarara.app.ui.profile

enum class ProfilePostKind(val label: String, val icon: String) {
    Moment("Moment", "◉"),
    Need("Need", "?"),
    Business("Business", "◆")
}
