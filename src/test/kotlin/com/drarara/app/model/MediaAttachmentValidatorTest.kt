/*
 * Runs MediaAttachmentValidator.validate through its rejections and the edges around them: an
 * unsupported image type, a video with a null duration, durations just over and at a limit, and
 * sizes on either side of the image limit.
 */
package com.drarara.app.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaAttachmentValidatorTest {
    @Test
    fun typeDurationAndSizeLimits() {
        // Sizes are in bytes, so mb is 1,048,576.
        val mb = 1024L * 1024L
        assertEquals("This media type is not supported.", MediaAttachmentValidator.validate(MediaAttachmentType.Image, "image/gif", mb).message)
        assertEquals("This video's duration could not be read.", MediaAttachmentValidator.validate(MediaAttachmentType.Video, "video/mp4", mb, null).message)
        assertFalse(MediaAttachmentValidator.validate(MediaAttachmentType.Video, "video/mp4", mb, 61_000L).isValid)
        // 60,000 ms passes where 61,000 failed, and a 99 MB video is accepted.
        assertTrue(MediaAttachmentValidator.validate(MediaAttachmentType.Video, "video/mp4", 99 * mb, 60_000L).isValid)
        assertFalse(MediaAttachmentValidator.validate(MediaAttachmentType.Image, "image/jpeg", 16 * mb).isValid)
        // The MIME type matches regardless of case; 15 MB passes where 16 MB failed.
        assertTrue(MediaAttachmentValidator.validate(MediaAttachmentType.Image, "IMAGE/PNG", 15 * mb).isValid)
        assertFalse(MediaAttachmentValidator.validate(MediaAttachmentType.Audio, "audio/mp4", mb, 60_001L).isValid)
    }
}
