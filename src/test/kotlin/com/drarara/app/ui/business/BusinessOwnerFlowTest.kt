package com.drarara.app.ui.business

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollTo
import com.drarara.app.MainActivity
import com.drarara.app.ui.TestAccounts
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BusinessOwnerFlowTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            TestAccounts.business("lakecafe@example.org", "Lake Cafe", "lakecafe")
        }
    }).around(compose)

    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))
    private fun click(text: String) {
        if (compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) scrollTo(text)
        compose.onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }
    /** Waits for a text while uploads prepare off the main thread. */
    private fun waitFor(text: String) = compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    private fun openDashboard() {
        compose.onNode(hasText("Dashboard") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
        compose.waitForIdle()
    }

    /** Hands a small image the test wrote to the cache as the photo picker's answer. */
    private fun pickPhoto() {
        val file = File(compose.activity.cacheDir, "local_moment_temp/pick.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = FileProvider.getUriForFile(compose.activity, "com.drarara.app.fileprovider", file)
        val activity = shadowOf(compose.activity)
        val started = activity.nextStartedActivityForResult
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
    }

    @Test
    fun theDashboardShowsTheProfileWithARecentPostPublishedWithAPhoto() {
        openDashboard()
        compose.onNodeWithText("Lake Cafe").assertExists()
        scrollTo("Lake Cafe hasn't posted yet.")
        click("Create Post")
        type("Title", "Monsoon menu")
        type("Caption", "Hot chai and pakoras all week.")
        click("Add photo")
        pickPhoto()
        compose.onNodeWithText("Photo ready to publish.").assertExists()
        click("Publish Post")
        waitFor("Post published.")
        scrollTo("Monsoon menu")
    }
}
