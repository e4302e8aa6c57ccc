/*
 * Private extension that forwards a business profile and both timestamps unchanged to
 * toSafePublicDirectoryData.
 */
package com.drarara.app.model

private fun BusinessProfile.toPublicDirectoryData(
    createdAt: Any,
    updatedAt: Any
): Map<String, Any?> {
    return toSafePublicDirectoryData(
        createdAt = createdAt,
        updatedAt = updatedAt
    )
}
