package com.drarara.app.ui.moment

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.compose.ui.semantics.SemanticsActions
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
import androidx.core.content.IntentCompat
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.ui.TestAccounts
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

// The composer's media and location from the app's start; the picker, camera and location are the
// host's, answered through Robolectric's shadows.
@RunWith(RobolectricTestRunner::class)
class ComposerMediaTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val application: Application get() = ApplicationProvider.getApplicationContext()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            TestAccounts.local("asha.media@example.org", "Asha Verma", "asha_media")
        }
    }).around(compose)

    private fun openComposer() {
        compose.onNodeWithContentDescription("Create").performClick()
        compose.onNodeWithText("Local Flash").performClick()
        compose.waitForIdle()
    }

    // Media is read off the main thread, so its message comes a little later.
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Answers the activity the composer started for a result (picker or camera). */
    private fun answer(data: Intent?) {
        val activity = shadowOf(compose.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
        compose.waitForIdle()
    }

    /** A picked file as a gallery's provider serves it: a content Uri with its type and size. */
    private fun picked(name: String): Uri {
        File(application.cacheDir, name).outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
        return Uri.parse("content://picked/$name")
    }

    class PickedFiles : ContentProvider() {
        private fun file(uri: Uri) = File(context!!.cacheDir, uri.lastPathSegment!!)
        override fun onCreate() = true
        override fun getType(uri: Uri) = if (uri.toString().endsWith(".mp4")) "video/mp4" else "image/png"
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.SIZE)).apply { addRow(arrayOf(file(uri).length())) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun aPhotoFromTheGalleryIsAttachedAndPublished() {
        openComposer()
        compose.onNodeWithText("What is happening around you?").performTextInput("Lake at dusk")
        compose.onNodeWithText("Gallery").performClick()
        answer(Intent().setData(picked("lake.png")))
        waitForText("Photo selected.")
        compose.onNodeWithText("Publish").performClick()
        waitForText("Local Flash published.")
    }

    @Test
    fun aPhotoTakenWithTheCameraIsAttached() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        openComposer()
        compose.onNodeWithText("Take Photo").performClick()
        // The camera app writes the picture where the composer asked it to.
        val request = shadowOf(compose.activity).peekNextStartedActivityForResult().intent
        val output = IntentCompat.getParcelableExtra(request, MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        application.contentResolver.openOutputStream(output)!!.use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        answer(null)
        waitForText("Camera photo selected.")
    }

    @Test
    fun aPickedVideoWhoseLengthCannotBeReadIsRefused() {
        openComposer()
        compose.onNodeWithText("Video").performClick()
        answer(Intent().setData(picked("clip.mp4")))
        waitForText("This video's duration could not be read.")
    }

    @Test
    fun anApproximateLocationIsAttachedOnceAllowed() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 24.5854; longitude = 73.7125; time = System.currentTimeMillis() }
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        openComposer()
        compose.onNode(hasScrollToNodeAction() and hasAnyChild(hasText("Gallery"))).performScrollToNode(hasText("Location"))
        compose.onNodeWithText("Location").performClick()
        waitForText("Approximate location attached.")
    }

    /** The host's microphone: what it records lands in the file the app gave the recorder. */
    @Implements(MediaRecorder::class)
    class Microphone : ShadowMediaRecorder() {
        @Implementation
        override fun start() {
            super.start()
            File(outputPath).writeBytes(ByteArray(2048))
        }
    }

    @Test
    @Config(shadows = [Microphone::class])
    fun aVoiceNoteIsRecordedAndAttached() {
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openComposer()
        compose.onNodeWithText("Voice").performClick()
        compose.onNodeWithText("Recording voice update...").assertExists()
        compose.onNode(hasText("Stop") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Voice note recorded.").assertExists()
    }
}
