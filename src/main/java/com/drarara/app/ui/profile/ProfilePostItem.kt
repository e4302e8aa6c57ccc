/*
 * Describes one profile post: kind, string labels, public flag, and four optional media fields
 * defaulting to null.
 */
package com.drarara.app.ui.profile

import com.drarara.app.model.MediaAttachmentType

/**
 * Nothing here ties isPublic to visibilityLabel; callers set both.
 */
data class ProfilePostItem(
    val id: String,
    val kind: ProfilePostKind,
    val title: String,
    val body: String,
    val category: String,
    val placeLabel: String,
    val visibilityLabel: String,
    val metricLabel: String,
    val isPublic: Boolean,
    val mediaType: MediaAttachmentType? = null,
    val mediaUri: String? = null,
    val mediaThumbnailUri: String? = null,
    val remoteImageUrl: String? = null
)
