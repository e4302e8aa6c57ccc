/*
 * Tests removeCover and saveCover directly, with no activity. Each call gets a business whose
 * banner is a Firebase Storage URL, Compose state holders for the screen's flags, a save callback
 * that records profiles, and a MediaUploadRepository built with java.lang.reflect.Proxy. The proxy
 * acts on only two methods: deleteUploadedMedia records its path, and uploadBusinessCoverImage
 * passes the given result to its callback. Every other call just returns null. The deleted list is
 * shared across the steps of a test, so later checks count earlier deletions.
 */
package com.drarara.app.ui.business

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.LocalMomentMediaType
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaAttachmentSource
import com.drarara.app.model.MediaAttachmentType
import com.drarara.app.model.MediaUploadActionResult
import com.drarara.app.model.MediaUploadRepository
import com.drarara.app.model.MediaUploadResult
import com.drarara.app.platform.LocalMediaRepository
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessCoverTest {
    private val storage = "https://firebasestorage.googleapis.com/v0/b/app/o/"
    /**
     * The banner URL encodes businesses/owner-1/biz-1/profile/banner/old.jpg, with %2F for each
     * slash, under this profile's owner and business IDs.
     */
    private val profile = BusinessProfile(
        "biz-1", "owner-1", "Brew Lane Cafe", "brewlane", "Cafe", "", "", "", "", "Udaipur", "Bhuwana", "", "",
        emptyList(), showPhone = false, showEmail = false, showAddress = false, allowCustomerMessages = true,
        accountVerificationStatus = "", createdAt = 0,
        bannerImageUrl = storage + "businesses%2Fowner-1%2Fbiz-1%2Fprofile%2Fbanner%2Fold.jpg",
    )
    private val deleted = mutableListOf<String>()

    // Uploads answer with the given result; deletions are recorded.
    private fun uploader(result: MediaUploadActionResult?): MediaUploadRepository =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediaUploadRepository::class.java)) { _, method, args ->
            @Suppress("UNCHECKED_CAST")
            when (method.name) {
                "deleteUploadedMedia" -> deleted += args[0] as String
                "uploadBusinessCoverImage" -> (args[5] as (MediaUploadActionResult) -> Unit)(result!!)
            }
            null
        } as MediaUploadRepository

    @Test
    fun removingTheCoverDeletesOnlyThisBusinessesSavedBanner() {
        val saved = mutableListOf<BusinessProfile>()
        val menu = mutableStateOf(true)
        val busy = mutableStateOf(false)
        // The save reports failure: the saved profile must have an empty banner, nothing may be
        // deleted, and both the menu and busy flags must end false.
        removeCover(profile, { p, done -> saved += p; done(false) }, menu, busy, uploader(null))
        assertEquals("", saved.single().bannerImageUrl)
        assertEquals(emptyList<String>(), deleted)
        assertFalse(menu.value || busy.value)

        // The save succeeds, so the decoded storage path of the old banner is deleted.
        removeCover(profile, { _, done -> done(true) }, menu, busy, uploader(null))
        assertEquals(listOf("businesses/owner-1/biz-1/profile/banner/old.jpg"), deleted)

        // A banner under another owner and business ID is not deleted even after a successful
        // save, so the count stays at 1.
        val foreign = profile.copy(bannerImageUrl = storage + "businesses%2Fother%2Fbiz-9%2Fprofile%2Fbanner%2Fx.jpg")
        removeCover(foreign, { _, done -> done(true) }, menu, busy, uploader(null))
        assertEquals(1, deleted.size)
    }

    @Test
    fun aNewCoverIsSavedAfterItsUploadAndKeptForRetryOnError() {
        val local = LocalMediaRepository(ApplicationProvider.getApplicationContext())
        val picked = MediaAttachment("a1", MediaAttachmentType.Image, "file:///nowhere/a1.jpg", mimeType = "image/jpeg",
            displayName = "a1.jpg", sizeBytes = 10, createdAt = 0, source = MediaAttachmentSource.PhotoPicker)
        val preview = mutableStateOf<MediaAttachment?>(picked)
        val uploading = mutableStateOf(false)
        val messages = mutableListOf<String?>()
        val saved = mutableListOf<BusinessProfile>()

        // The error's message must reach the message callback, the picked attachment must stay in
        // preview for a retry, and uploading must end false.
        saveCover(uploader(MediaUploadActionResult.Error("Upload failed.")), { messages += it }, profile, preview, uploading,
            mutableIntStateOf(0), { p, done -> saved += p; done(true) }, local)
        assertEquals(listOf<String?>("Upload failed."), messages)
        assertEquals(picked, preview.value)
        assertFalse(uploading.value)

        // On success the profile is saved with the new download URL and the preview is cleared.
        val upload = MediaUploadResult(storage + "new.jpg", "businesses/owner-1/biz-1/profile/banner/new.jpg", LocalMomentMediaType.Image, "image/jpeg", 10)
        saveCover(uploader(MediaUploadActionResult.Success(upload)), { messages += it }, profile, preview, uploading,
            mutableIntStateOf(0), { p, done -> saved += p; done(true) }, local)
        assertEquals(storage + "new.jpg", saved.single().bannerImageUrl)
        assertNull(preview.value)
        assertFalse(uploading.value)
    }
}
