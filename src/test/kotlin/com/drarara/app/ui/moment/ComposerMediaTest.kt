/*
 * Tests how the Local Flash composer takes media and location from the host. Each test opens the
 * composer and triggers an action; the activity that the composer started for a result is then
 * answered through answer(), after the test has filled the camera's output Uri where needed. The
 * files come from PickedFiles or from writeClip, which builds a small MP4 with Media3's muxer.
 * Metadata, recording and location come from Robolectric shadows, two of them defined here and
 * turned on per test through @Config. Each test then waits for the composer's status text.
 */
package com.drarara.app.ui.moment

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.core.content.IntentCompat
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.muxer.BufferInfo
import androidx.media3.muxer.Mp4Muxer
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.ui.PickedFiles
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.waitFor
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource

// The composer's media and location from the app's start; the picker, camera and location are the
// host's, answered through Robolectric's shadows.
@RunWith(RobolectricTestRunner::class)
class ComposerMediaTest {
    /**
     * Wrapped by the chain below, so the account and the cleared FileProvider cache are ready
     * before the activity starts.
     */
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val application: Application get() = ApplicationProvider.getApplicationContext()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            TestAccounts.local("asha.media@example.org", "Asha Verma", "asha_media")
            // FileProvider keeps each authority's roots across tests; each test has another cache dir.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        }
    }).around(compose)

    /**
     * Every test starts from the Local Flash composer; waitForIdle lets it settle before fields
     * are looked up.
     */
    private fun openComposer() {
        compose.onNodeWithContentDescription("Create").performClick()
        compose.onNodeWithText("Local Flash").performClick()
        compose.waitForIdle()
    }

    /** Answers the activity the composer started for a result (picker or camera). */
    private fun answer(data: Intent?) {
        // nextStartedActivityForResult takes the request off the shadow's queue, so each call
        // answers exactly one pending start.
        val activity = shadowOf(compose.activity)
        // Passing back the request's own intent routes the result to the launcher that started it;
        // data is null for the camera cases.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
        compose.waitForIdle()
    }

    /** A picked file as a gallery's provider serves it: a content Uri with its type and size. */
    private fun picked(name: String, write: (File) -> Unit = PickedFiles::writePhoto) = PickedFiles.uri(application, name, write)

    /**
     * Prefixes the given bytes with the four-byte start code 0,0,0,1, so each buffer is one NAL
     * unit; five payload bytes give a 9-byte buffer.
     */
    private fun nal(vararg b: Int) = byteArrayOf(0, 0, 0, 1) + b.map(Int::toByte).toByteArray()

    /** A tiny H.264 clip: 16x16 (SPS, PPS), four key frames a second apart; the optimiser re-muxes them, no codec decodes them. */
    private fun writeClip(file: File) = file.outputStream().use { out ->
        val muxer = Mp4Muxer.Builder(out).build()
        // addTrack returns the track handle that every writeSampleData call below must use.
        val track = muxer.addTrack(
            Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(16).setHeight(16)
                .setInitializationData(listOf(nal(0x67, 0x42, 0xc0, 0x0a, 0xda, 0x79), nal(0x68, 0xce, 0x3c, 0x80))).build(),
        )
        // Sample it is stamped it * 1,000,000 microseconds, so the four samples sit at 0, 1, 2 and
        // 3 s; the size 9 is the start code plus the five payload bytes.
        repeat(4) { muxer.writeSampleData(track, ByteBuffer.wrap(nal(0x65, 0x88, 0x84, 0x21, 0xa0)), BufferInfo(it * 1_000_000L, 9, C.BUFFER_FLAG_KEY_FRAME)) }
        // Closing finishes the MP4 before the use block closes the output stream.
        muxer.close()
    }

    @Test
    fun aPhotoFromTheGalleryIsAttachedAndPublished() {
        openComposer()
        compose.onNodeWithText("What is happening around you?").performTextInput("Lake at dusk")
        compose.onNodeWithText("Gallery").performClick()
        // The picked Uri carries a photo written by the default writer.
        answer(Intent().setData(picked("lake.png")))
        compose.waitFor("Photo selected.")
        compose.onNodeWithText("Publish").performClick()
        compose.waitFor("Local Flash published.")
    }

    @Test
    fun backLeavesTheComposerAndDropsThePickedPhoto() {
        openComposer()
        compose.onNodeWithText("Gallery").performClick()
        answer(Intent().setData(picked("lake.png")))
        compose.waitFor("Photo selected.")
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        // Back must close only the composer, not finish the activity.
        assertFalse(compose.activity.isFinishing)
        compose.onNodeWithText("Create Local Flash").assertDoesNotExist()
        // The composer's copy of the photo under filesDir/local_moment_media must be gone; list()
        // returns null if that folder is missing, and the !! then fails the test.
        assertEquals(0, File(application.filesDir, "local_moment_media").list()!!.size)
    }

    @Test
    fun aPhotoTakenWithTheCameraIsAttached() {
        // Granted first, so the composer's camera permission check passes without a prompt.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        openComposer()
        compose.onNodeWithText("Take Photo").performClick()
        // The camera app writes the picture where the composer asked it to.
        val request = shadowOf(compose.activity).peekNextStartedActivityForResult().intent
        // The !! fails the test if the composer did not put an output Uri in the capture request.
        val output = IntentCompat.getParcelableExtra(request, MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // Writes a 40x30 PNG through the content resolver, as the camera app would.
        application.contentResolver.openOutputStream(output)!!.use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The camera returns no data, so the composer must read the photo from the Uri it chose.
        answer(null)
        compose.waitFor("Camera photo selected.")
    }

    @Test
    fun aPickedVideoWhoseLengthCannotBeReadIsRefused() {
        openComposer()
        compose.onNodeWithText("Video").performClick()
        // The clip is written by the default photo writer and no duration is registered for it, so
        // reading the duration yields nothing and the video is refused.
        answer(Intent().setData(picked("clip.mp4")))
        compose.waitFor("This video's duration could not be read.")
    }

    @Test
    fun aPickedVideoIsOptimisedUploadedAndPublished() {
        // writeClip gives the picked file real MP4 content for the optimiser to re-mux.
        val clip = picked("walk.mp4", ::writeClip)
        // The host's media framework tells the video's length (4 s) as it reads the picked Uri.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(application, clip), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000")
        openComposer()
        compose.onNodeWithText("What is happening around you?").performTextInput("Evening walk by the lake")
        compose.onNodeWithText("Video").performClick()
        answer(Intent().setData(clip))
        compose.waitFor("Video selected.")
        compose.onNodeWithText("Publish").performClick()
        // The optimiser's player and its progress poll run on the host's clock, so the clock is moved on.
        val seen = mutableSetOf<String>()
        // Waits up to 30 s of wall time; each pass moves the main looper on by 100 ms, then
        // gathers every text on screen.
        compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // A set keeps progress texts that show only briefly, so they can still be checked
            // after publishing.
            seen += compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
                .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            "Local Flash published." in seen
        }
        // At least one text must read like "Compressing video... 42%"; on failure, the message
        // lists every text seen.
        assertTrue(seen.toString(), seen.any { it.matches(Regex("Compressing video\\.\\.\\. \\d+%")) })
        // The published video shows in the Home feed with its play icon.
        compose.onNodeWithTag("home-feed").performScrollToNode(hasContentDescription("Play icon"))
    }

    /** The host's media framework: every clip it reads lasts four seconds. */
    @Implements(MediaMetadataRetriever::class)
    class FourSecondClips : ShadowMediaMetadataRetriever() {
        /**
         * The capture Uri is chosen by the composer at run time, so no per-source duration can be
         * registered beforehand; this answers 4000 ms for any source and leaves other keys to the
         * default shadow.
         */
        @Implementation
        override fun extractMetadata(keyCode: Int): String? =
            if (keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION) "4000" else super.extractMetadata(keyCode)
    }

    @Test
    @Config(shadows = [FourSecondClips::class])
    fun aVideoRecordedWithTheCameraIsAttached() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        openComposer()
        compose.onNodeWithText("Record Video").performClick()
        // The camera app records where the composer asked it to.
        val request = shadowOf(compose.activity).peekNextStartedActivityForResult().intent
        // The composer must ask for video capture, not photo capture.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.action)
        val output = IntentCompat.getParcelableExtra(request, MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        writeClip(File(application.cacheDir, "recorded.mp4"))
        // The clip is built in the cache first and then copied into the composer's output Uri
        // through the content resolver.
        application.contentResolver.openOutputStream(output)!!.use { File(application.cacheDir, "recorded.mp4").inputStream().copyTo(it) }
        answer(null)
        compose.waitFor("Camera video selected.")
        // The 4000 ms from FourSecondClips is shown as 0:04.
        compose.onNodeWithText("Video · 0:04").assertExists()
    }

    @Test
    fun anApproximateLocationIsAttachedOnceAllowed() {
        // Only coarse location is granted, which matches the approximate location this test
        // expects.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 24.5854; longitude = 73.7125; time = System.currentTimeMillis() }
        // simulateLocation makes this fix the network provider's latest one, which the composer
        // can then read.
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        openComposer()
        // Location is below Gallery in the composer's scrolling list, so the list is found as the
        // scrollable node that holds Gallery and is scrolled to it.
        compose.onNode(hasScrollToNodeAction() and hasAnyChild(hasText("Gallery"))).performScrollToNode(hasText("Location"))
        compose.onNodeWithText("Location").performClick()
        compose.waitFor("Approximate location attached.")
    }

    /**
     * The host's microphone: what it records lands in the file the app gave the recorder, and the
     * host's player knows that file as two seconds of sound.
     */
    @Implements(MediaRecorder::class)
    class Microphone : ShadowMediaRecorder() {
        /**
         * Writes 2048 zero bytes to the recorder's output path and registers that file with the
         * player shadow as lasting 2000 ms, with no preparation delay.
         */
        @Implementation
        override fun start() {
            super.start()
            File(outputPath).writeBytes(ByteArray(2048))
            val recording = DataSource.toDataSource(ApplicationProvider.getApplicationContext(), Uri.fromFile(File(outputPath)))
            ShadowMediaPlayer.addMediaInfo(recording, ShadowMediaPlayer.MediaInfo(2_000, 0))
        }
    }

    @Test
    @Config(shadows = [Microphone::class])
    fun aVoiceNoteIsRecordedAttachedAndPlayedBack() {
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openComposer()
        compose.onNodeWithText("Voice").performClick()
        compose.onNodeWithText("Recording voice update...").assertExists()
        // Invokes the node's click action directly through semantics, not through touch input.
        compose.onNode(hasText("Stop") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Voice note recorded.").assertExists()
        // Played back in the composer, then stopped.
        compose.onNode(hasText("Preview") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(hasText("Pause") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        // After Pause, the Preview action is available again, so playback has stopped.
        compose.onNode(hasText("Preview") and hasClickAction()).assertExists()
    }
}
