/*
 * One permission's state bundled with its label and explanation text.
 */
package com.drarara.app.platform

data class PermissionStatus(
    val permission: AppPermission,
    val state: PermissionState,
    val label: String,
    val explanation: String,
)
