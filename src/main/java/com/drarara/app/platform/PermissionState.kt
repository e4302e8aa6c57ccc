/*
 * Lifecycle of one permission, including devices where it doesn't apply.
 */
package com.drarara.app.platform

enum class PermissionState {
    NotRequested,
    Granted,
    Denied,
    PermanentlyDenied,
    NotRequiredForDeviceVersion,
}
