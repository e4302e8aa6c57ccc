package com.drarara.app.model

/**
 * Result of updating business gallery URLs.
 */
sealed class BusinessGalleryUpdateResult {
    data class Success(val galleryUrls: List<String>) : BusinessGalleryUpdateResult()
    /**
     * Error carries only a message, with no partial gallery list.
     */
    data class Error(val message: String) : BusinessGalleryUpdateResult()
}
