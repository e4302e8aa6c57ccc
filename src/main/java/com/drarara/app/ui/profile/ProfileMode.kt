/*
 * Enumerates exactly two profile modes, View and Edit, visible module-wide.
 */
package com.drarara.app.ui.profile

internal enum class ProfileMode {
    View,
    Edit
}
