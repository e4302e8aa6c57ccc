/*
 * A Robolectric test that launches the main activity with no user signed in, waits for Compose to
 * settle and checks that the first screen shows the welcome text. The rule chain fixes the order:
 * Firebase is initialized and signed out before the compose rule launches the activity. Because of
 * that order, the activity never sees a session left over from an earlier test.
 */
package com.drarara.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The README's start command: starts MainActivity, prints its first screen's semantics tree and,
 * when run with -Drobolectric.graphicsMode=NATIVE, saves the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class StartApp {
    /**
     * This is not annotated as a rule itself. It runs only through the chain below, which places
     * it inside the sign-out step.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    // A new user: nobody signed in (the Firebase stand-ins outlive a test in the same run).
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            FirebaseApp.initializeApp(ApplicationProvider.getApplicationContext())
            FirebaseAuth.getInstance().signOut()
        }
    }).around(compose)

    @Test
    fun start() {
        compose.waitForIdle()
        // The unmerged tree lists each child node's text on its own, not merged into its parent,
        // so the contains check can find the welcome line.
        val screen = compose.onRoot(useUnmergedTree = true).printToString()
        println(screen)
        assertTrue(screen.contains("Welcome to JustLocalz"))
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val decor = compose.activity.window.decorView
            // The bitmap takes its size from the decor view after layout, so the screen qualifiers
            // in @Config decide the image dimensions.
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            // The view is drawn on the UI thread, where Android expects view drawing to happen.
            compose.runOnUiThread { decor.draw(Canvas(bitmap)) }
            val file = File("target/start.png")
            // PNG is lossless, so the quality value of 100 has no effect. The use block closes the
            // stream even if compress throws.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved ${file.absolutePath}")
        }
    }
}
