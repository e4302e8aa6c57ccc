/*
 * Tests an event need posted on Home, from the applicant, organiser and accepted guest side. A
 * custom TestRule seeds per test according to the method name. Ravi always publishes Pottery
 * evening. For anApplicantAppliesOnce, only Asha then signs in. Otherwise Asha and Meera each
 * apply; for the feedback test, Ravi also accepts Asha and closes the event before Asha signs back
 * in, and every other test ends with Ravi signed in. The RuleChain runs this seed before the
 * compose rule, so MainActivity opens as the last account signed in.
 */
package com.drarara.app.ui.event

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.EventApplication
import com.drarara.app.model.EventNeedStatus
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.FirebaseEventNeedRepository
import com.drarara.app.model.NeedCard
import com.drarara.app.model.NeedCardType
import com.drarara.app.model.UserProfile
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.click
import com.drarara.app.ui.navItem
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Ravi's event need on Home: people apply, Ravi reviews and closes it, accepted guests post feedback. */
@RunWith(RobolectricTestRunner::class)
class EventNeedsTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * This is a getter, so every use builds a new FirebaseEventNeedRepository.
     */
    private val needs get() = FirebaseEventNeedRepository()

    // What is seeded depends on the test: how far the event has gone, and who is signed in last.
    private val seed = TestRule { base, description ->
        object : Statement() {
            // Seeding runs here, before base.evaluate() hands over to the compose rule and the
            // test.
            override fun evaluate() {
                val asha = TestAccounts.local("asha@example.org", "Asha Verma", "asha_local")
                val meera = TestAccounts.local("meera@example.org", "Meera Joshi", "meera_j")
                val ravi = TestAccounts.local("ravi@example.org", "Ravi Mehta", "ravi_m")
                val event = pottery(ravi)
                needs.publishEvent(ravi, event) {}
                idle()
                // The method name chooses the seed, so renaming a test changes what it starts
                // with.
                if (description.methodName == "anApplicantAppliesOnce") signIn("asha@example.org")
                else {
                    apply(asha, event)
                    apply(meera, event)
                    if (description.methodName == "anAcceptedGuestPostsFeedbackAfterTheEventCloses") {
                        signIn("ravi@example.org")
                        var applications = emptyList<EventApplication>()
                        // Ravi reads the applications after an idle and picks Asha's by name,
                        // passing true for it before closing the event. Meera's application is
                        // left untouched.
                        needs.observeApplications(event.id, { applications = it }, {})
                        idle()
                        needs.updateApplication(event, applications.first { it.applicantName == "Asha Verma" }, true) {}
                        needs.closeEvent(event) {}
                        // The signIn idles the looper, which also lets the update and close above
                        // run before Asha's session starts.
                        signIn("asha@example.org")
                    } else signIn("ravi@example.org")
                }
                base.evaluate()
            }
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(seed).around(compose)

    /**
     * The event starts one day ahead (86,400,000 ms) and ends two hours after that (93,600,000
     * ms), with room for 5. Its id carries the current millis.
     */
    private fun pottery(ravi: UserProfile): NeedCard {
        val now = System.currentTimeMillis()
        return NeedCard(
            id = "event-$now", creatorId = ravi.userId, creatorName = ravi.fullName, type = NeedCardType.EVENT_NEED,
            category = "Community", title = "Pottery evening", description = "Clay and tea.", city = "Udaipur",
            neighborhood = "Sector 5", centerLatitude = null, centerLongitude = null, rangeLabel = "City", rangeMeters = 10_000,
            timeLabel = "Event", actionLabel = "Apply", interestedCount = 0, status = "Open", tags = listOf("Community"),
            createdAtMillis = now, updatedAtMillis = now, eventStartAtMillis = now + 86_400_000, eventEndAtMillis = now + 93_600_000,
            maxParticipants = 5, eventStatus = EventNeedStatus.OPEN,
        )
    }

    private fun apply(person: UserProfile, event: NeedCard) {
        signIn("${person.fullName.substringBefore(' ').lowercase()}@example.org")
        needs.applyToEvent(event, person, "I love clay.", "") {}
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun signIn(email: String) {
        FirebaseAuthRepository(context, AndroidSessionStore(context)).signInWithEmail(email, "secret123") {}
        idle()
    }

    // Home is a lazy feed: the need's row exists once scrolled to.
    private fun reachOnHome(label: String) {
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(label))
    }

    @Test
    fun anApplicantAppliesOnce() {
        reachOnHome("Pottery evening")
        compose.click("Apply")
        compose.click("Submit Application")
        // Submitting an empty answer shows the required-answer prompt instead of sending.
        compose.onNodeWithText("Please answer this question").assertExists()
        compose.onNodeWithText("Why would you like to join?").performTextInput("I love clay.")
        compose.click("Submit Application")
        compose.onNodeWithText("Application submitted.").assertExists()
        // Advancing 10 s clears the confirmation before the second Apply.
        compose.mainClock.advanceTimeBy(10_000)
        compose.click("Apply")
        compose.onNodeWithText("Why would you like to join?").performTextInput("Again.")
        compose.click("Submit Application")
        // A second application from the same account is refused.
        compose.onNodeWithText("You already applied to this event.").assertExists()
    }

    @Test
    fun theOrganizerAcceptsRejectsAndCloses() {
        reachOnHome("Pottery evening")
        compose.click("Manage")
        // The count reads none approved out of the 5 places, and an application waits as Pending.
        compose.onNodeWithText("0/5 participants approved").assertExists()
        compose.onNodeWithText("Pending").assertExists()
        // After the first Accept, the Reject click acts on a remaining application, so one
        // Accepted and one Rejected show.
        compose.onAllNodesWithText("Accept")[0].performClick()
        compose.waitForIdle()
        compose.click("Reject")
        compose.onNodeWithText("Accepted").assertExists()
        compose.onNodeWithText("Rejected").assertExists()
        compose.click("Close Event")
        // Closing the event takes the organiser off the Manage Applications screen.
        compose.onNodeWithText("Manage Applications").assertDoesNotExist()
    }

    @Test
    fun anAcceptedGuestPostsFeedbackAfterTheEventCloses() {
        // As an accepted guest of a closed event, Asha finds Post feedback under Profile's Events.
        compose.navItem("Profile").performClick()
        compose.click("Events")
        compose.click("Post feedback")
        compose.onNodeWithText("Your feedback").performTextInput("Lovely evening.")
        compose.onNodeWithText("Post").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Event feedback posted.").assertExists()
    }
}
