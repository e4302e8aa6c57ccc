/*
 * Creates, validates, edits and cancels an event through the create form, with one local account,
 * Asha, seeded before the activity starts. openCreateForm reaches the form from the Create button
 * and fillForm types a title, description and venue. Each test presses Create event and then
 * checks either the Hosting list or a validation message.
 */
package com.drarara.app.ui.event

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.drarara.app.MainActivity
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.click
import com.drarara.app.ui.press
import com.drarara.app.ui.reach
import com.drarara.app.ui.type
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class EventsFlowTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // Only the account is seeded; every event here is made through the UI.
            TestAccounts.local("asha@example.org", "Asha Verma", "asha_local")
        }
    }).around(compose)

    private fun openCreateForm() {
        compose.onNodeWithContentDescription("Create").performClick()
        compose.onNodeWithText("Event").performClick()
        compose.waitForIdle()
    }

    private fun fillForm(title: String) {
        // reach brings a field into view before type fills it. Venue sits further down and is
        // reached on its own.
        compose.reach("Event Title")
        compose.type("Event Title", title)
        compose.type("Description", "Bring gloves.")
        compose.reach("Venue")
        compose.type("Venue", "Fateh Sagar ghat")
    }

    @Test
    fun anEventIsCreatedAndHostedAndAnUntitledOneIsRefused() {
        openCreateForm()
        // Pressing Create event on an empty form must raise the title error.
        compose.press("Create event")
        compose.reach("Event title is required.")
        fillForm("Lake cleanup")
        compose.press("Create event")
        compose.click("Hosting")
        compose.waitForIdle()
        compose.onNodeWithText("Lake cleanup").assertExists()
    }

    @Test
    fun anEndBeforeTheStartIsRefused() {
        // Far from UTC, the start's day stays as it was when the date picker is confirmed untouched.
        val zone = TimeZone.getDefault()
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // At 11:00 UTC or later the zone becomes UTC+14 (the Etc/GMT ids invert the sign); earlier
        // it becomes UTC−12. For example, 13:00 UTC is 03:00 the next day, and 05:00 UTC is 17:00
        // the previous day, so the local date always differs from the UTC date.
        TimeZone.setDefault(TimeZone.getTimeZone(if (utcHour >= 11) "Etc/GMT-14" else "Etc/GMT+12"))
        openCreateForm()
        compose.reach("End")
        // Date buttons are found by the year prefix 202 plus a click action. Index 0 is the start
        // date and index 1 the end date.
        val startDay = compose.onAllNodes(hasText("202", substring = true) and hasClickAction())[0]
        // The start button's text is kept so it can be compared after the picker is confirmed
        // unchanged.
        val day = startDay.fetchSemanticsNode().config[SemanticsProperties.Text].single().text
        startDay.performClick()
        compose.onNodeWithText("OK").performClick()
        compose.onAllNodes(hasText("202", substring = true) and hasClickAction())[0].assertTextEquals(day)
        // The original default zone is restored before the rest of the test.
        TimeZone.setDefault(zone)
        fillForm("Lake cleanup")
        // The end's date typed a year back in the date picker's text mode.
        compose.reach("End")
        compose.onAllNodes(hasText("202", substring = true) and hasClickAction())[1].performClick()
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        compose.onNode(hasText("Date") and hasSetTextAction()).performTextClearance()
        // These digits are typed into the picker's text field as a 2020 date, well before the
        // start.
        compose.onNode(hasText("Date") and hasSetTextAction()).performTextInput("01152020")
        compose.onNodeWithText("OK").performClick()
        compose.press("Create event")
        // The end error is reached only after Create event is pressed.
        compose.reach("End time must be after start time.")
    }

    @Test
    fun myEventIsEditedAndCancelled() {
        openCreateForm()
        fillForm("Lake cleanup")
        compose.press("Create event")
        compose.click("Hosting")
        compose.onNodeWithText("Lake cleanup").performClick()
        // Edit can sit below the fold on the detail view, so it is scrolled into view first.
        compose.onNodeWithText("Edit").performScrollTo().performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Edit Event").assertExists()
        // The title field is found by its current text and cleared. type then enters the new title
        // into the field labelled Event Title.
        compose.onNodeWithText("Lake cleanup").performTextClearance()
        compose.type("Event Title", "Lake cleanup drive")
        compose.press("Save changes")
        compose.onNodeWithText("Lake cleanup drive").performClick()
        compose.onNodeWithText("Cancel event").performScrollTo().performClick()
        compose.waitForIdle()
        // More than one node can read Cancelled, so the first match is checked.
        compose.onAllNodesWithText("Cancelled")[0].assertExists()
    }
}
