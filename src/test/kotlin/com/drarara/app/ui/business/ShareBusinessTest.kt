/*
 * Calls `shareBusiness` directly on a fixed `BusinessProfile`, without any UI. It first checks
 * that nothing is shared when no installed activity accepts plain text. It then checks that once
 * one does, the text goes out through a chooser.
 */
package com.drarara.app.ui.business

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.model.BusinessProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareBusinessTest {
    /**
     * Positional arguments. The name, handle, category, neighbourhood and city are what the shared
     * text is built from here.
     */
    private val profile = BusinessProfile(
        "biz-1", "owner-1", "Brew Lane Cafe", "brewlane", "Cafe", "", "", "", "", "Udaipur", "Bhuwana", "", "",
        emptyList(), showPhone = false, showEmail = false, showAddress = false, allowCustomerMessages = true,
        accountVerificationStatus = "", createdAt = 0,
    )

    @Test
    fun sharesTheProfileTextOnlyWhenSomeAppTakesIt() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Nothing handles `ACTION_SEND` yet, so `shareBusiness` reports false.
        assertFalse(shareBusiness(context, profile))

        val target = ComponentName("org.example.share", "org.example.share.ShareActivity")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(target)
            addIntentFilterForActivity(target, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain") })
        }
        assertTrue(shareBusiness(context, profile))
        // The application context started the chooser, so it is read from the application's
        // shadow.
        val chooser = shadowOf(context).nextStartedActivity
        val sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // Worked example: name, then "(@handle)", then category, then "neighbourhood, city",
        // joined by " · ".
        assertEquals("Brew Lane Cafe (@brewlane) · Cafe · Bhuwana, Udaipur", sent.getStringExtra(Intent.EXTRA_TEXT))
    }
}
