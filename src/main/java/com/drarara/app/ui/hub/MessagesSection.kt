/*
 * Enumerates four sections, each with a label string identical to its constant name.
 */
package com.drarara.app.ui.hub

internal enum class MessagesSection(val label: String) {
    Customers("Customers"),
    Friends("Friends"),
    Clubs("Clubs"),
    Groups("Groups")
}
