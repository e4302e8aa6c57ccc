/*
 * Builds Firebase Storage object paths for each kind of uploaded media and maps download URLs back
 * to such paths. Each builder joins fixed folder names with caller IDs passed through safe() and
 * extensions passed through safeExtension(), so an ID can never add a slash or dot to the path.
 * Avatar paths always end in .jpg and conversation audio paths in .m4a. storagePathFromDownloadUrl
 * only works on URLs that isRemoteStorageUrl accepts.
 */
package com.drarara.app.model

import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

// Production Storage path convention:
// users/{uid}/profile/avatar/{fileId}.jpg
// flashes/{uid}/{flashId}/{fileId}.{ext}
// businesses/{uid}/{businessId}/profile/{fileId}.{ext}
// businesses/{uid}/{businessId}/profile/banner/{fileId}.{ext}
// businesses/{uid}/posts/{postId}/{fileId}.{ext}
// businesses/{uid}/{businessId}/gallery/{fileId}.{ext}
// offers/{uid}/{offerId}/{fileId}.{ext}
// events/{hostUid}/{eventId}/cover/{fileId}.{ext}
// events/{hostUid}/{eventId}/gallery/{fileId}.{ext}
// conversations/{conversationId}/images/{senderUid}/{messageId}.{ext}
// conversations/{conversationId}/audio/{senderUid}/{messageId}.m4a
object MediaStoragePaths {
    fun userAvatar(ownerUid: String, fileId: String) = "users/${ownerUid.safe()}/profile/avatar/${fileId.safe()}.jpg"
    fun flash(ownerUid: String, flashId: String, fileId: String, extension: String) =
        "flashes/${ownerUid.safe()}/${flashId.safe()}/${fileId.safe()}.${extension.safeExtension()}"
    fun businessProfile(ownerUid: String, businessId: String, fileId: String, extension: String) =
        "businesses/${ownerUid.safe()}/${businessId.safe()}/profile/${fileId.safe()}.${extension.safeExtension()}"
    fun businessCover(ownerUid: String, businessId: String, fileId: String, extension: String) =
        "businesses/${ownerUid.safe()}/${businessId.safe()}/profile/banner/${fileId.safe()}.${extension.safeExtension()}"
    fun businessPost(ownerUid: String, postId: String, fileId: String, extension: String) =
        "businesses/${ownerUid.safe()}/posts/${postId.safe()}/${fileId.safe()}.${extension.safeExtension()}"
    fun businessGallery(ownerUid: String, businessId: String, fileId: String, extension: String) =
        "businesses/${ownerUid.safe()}/${businessId.safe()}/gallery/${fileId.safe()}.${extension.safeExtension()}"
    fun offer(ownerUid: String, offerId: String, fileId: String, extension: String) =
        "offers/${ownerUid.safe()}/${offerId.safe()}/${fileId.safe()}.${extension.safeExtension()}"
    fun eventCover(hostUid: String, eventId: String, fileId: String, extension: String) =
        "events/${hostUid.safe()}/${eventId.safe()}/cover/${fileId.safe()}.${extension.safeExtension()}"
    fun eventGallery(hostUid: String, eventId: String, fileId: String, extension: String) =
        "events/${hostUid.safe()}/${eventId.safe()}/gallery/${fileId.safe()}.${extension.safeExtension()}"
    fun conversationImage(conversationId: String, senderUid: String, messageId: String, extension: String) =
        "conversations/${conversationId.safe()}/images/${senderUid.safe()}/${messageId.safe()}.${extension.safeExtension()}"
    fun conversationAudio(conversationId: String, senderUid: String, messageId: String) =
        "conversations/${conversationId.safe()}/audio/${senderUid.safe()}/${messageId.safe()}.m4a"

    fun isRemoteStorageUrl(value: String?): Boolean {
        val raw = value.orEmpty().lowercase()
        return raw.startsWith("https://") &&
            (raw.contains("firebasestorage.googleapis.com") || raw.contains("firebasestorage.app"))
    }

    fun storagePathFromDownloadUrl(value: String?): String? {
        if (!isRemoteStorageUrl(value)) return null
        // Takes the raw, still percent-encoded path after the first "/o/", so
        // /v0/b/bucket/o/users%2Fabc%2Favatar.jpg gives users%2Fabc%2Favatar.jpg. A URI that fails
        // to parse, or one with no "/o/", yields an empty string and so null.
        val encoded = runCatching { URI(value).rawPath.substringAfter("/o/", "") }.getOrDefault("")
        if (encoded.isBlank()) return null
        // Percent-decoding turns %2F back into slashes, giving users/abc/avatar.jpg; URLDecoder
        // also turns + into a space.
        val decoded = URLDecoder.decode(encoded, StandardCharsets.UTF_8.name())
        return decoded.takeIf(String::isNotBlank)
    }

    /**
     * Trims the value, replaces every character other than letters, digits, underscore and hyphen
     * with an underscore, then keeps at most 120 characters, so " a/b.c " becomes a_b_c. Input
     * that is empty after trimming becomes unknown.
     */
    private fun String.safe(): String = trim().replace(Regex("[^A-Za-z0-9_-]"), "_").take(120).ifBlank { "unknown" }
    /**
     * Lowercases the value, drops anything outside a-z and 0-9, then keeps 8 characters, so
     * ".JPEG" becomes jpeg. An empty result falls back to bin.
     */
    private fun String.safeExtension(): String = lowercase().replace(Regex("[^a-z0-9]"), "").take(8).ifBlank { "bin" }
}
