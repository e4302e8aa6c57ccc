/*
 * Drives each Firebase-backed repository end to end under Robolectric, the way screens would:
 * accounts are created and signed in, content is written, and observers are read back. Every
 * asynchronous call goes through last, which idles the main looper and returns the final value a
 * callback reported. FirebaseAuth's current user is state shared by all the repositories. signUp
 * and localUser leave the newest account signed in, and switchTo signs an earlier one back in, so
 * the order of those calls decides who acts next. Emails, handles and ids carry the count and run
 * suffixes, so records from earlier tests or runs do not collide.
 */
package com.drarara.app.model

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The repositories as the app's screens call them, through the Firebase stand-ins. */
@RunWith(RobolectricTestRunner::class)
class FirebaseRepositoriesTest {
    /**
     * Robolectric's application context, used to start Firebase and to build each
     * FirebaseAuthRepository.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * A finished local account: its uid, its sign-in email, the profile with an @-prefixed
     * username, and the repository that can sign it back in through switchTo.
     */
    private class User(val uid: String, val email: String, val profile: UserProfile, val auth: FirebaseAuthRepository)

    @Before
    fun firebase() {
        // Runs before every test, so the getInstance calls of Firebase and of the repositories
        // find a default app.
        FirebaseApp.initializeApp(context)
    }

    /** What a callback reported last, once the main looper has run the Task and snapshot listeners. */
    private fun <T> last(call: ((T) -> Unit) -> Unit): T {
        // Keeps every value the callback reports. An observer may report several snapshots as
        // writes land, and only the newest is returned.
        val seen = mutableListOf<T>()
        call { seen += it }
        // Idling runs everything queued on the main looper, where Task completion and snapshot
        // listeners are delivered; without it the list would still be empty here.
        shadowOf(Looper.getMainLooper()).idle()
        // If the callback never fired, last() on the empty list throws NoSuchElementException, and
        // the test fails at this point.
        return seen.last()
    }

    /**
     * Creates a fresh account of the given type with its own in-memory session store and returns
     * its repository and email. The new account stays signed in, so callers read its uid from
     * FirebaseAuth's current user right after.
     */
    private fun signUp(type: AccountType): Pair<FirebaseAuthRepository, String> {
        val repository = FirebaseAuthRepository(context, InMemorySessionStore())
        // The type is selected before creation, so the account is made as a local user or as a
        // business.
        repository.selectAccountType(type)
        // count is incremented first, so the first call in a JVM gives user1.<run>@example.com and
        // each later call a new address.
        val email = "user${++count}.$run@example.com"
        assertTrue(last { repository.createAccountWithEmail(email, PASSWORD, it) } is AuthResult.Success)
        return repository to email
    }

    /**
     * Signs up a local account and completes its profile setup; for Ana the username sent is
     * ana<count><run>.
     */
    private fun localUser(name: String): User {
        val (repository, email) = signUp(AccountType.LocalUser)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val profile = UserProfile(
            userId = uid, fullName = name, username = "${name.lowercase()}$count$run", bio = "", avatarType = "initials",
            avatarValue = name.take(2), currentCity = CITY, neighborhood = "Fatehpura", hometown = "", interests = listOf("music"),
            citiesKnown = emptyList(), profilePrivacy = "Public", allowConnectRequests = true, showNeighborhood = true, showActivity = true
        )
        assertTrue(last { repository.completeLocalUserSetup(profile, it) } is AuthResult.Success)
        // The returned profile carries the username with a leading @, the form later used as a
        // moment's authorUsername and as a search query; the profile sent to setup has no @.
        return User(uid, email, profile.copy(username = "@${profile.username}"), repository)
    }

    /**
     * A verified business profile for the given owner uid and handle, with an empty businessId;
     * the name contains run, so searchFindsAUserAndABusiness can query it exactly.
     */
    private fun business(uid: String, handle: String) = BusinessProfile(
        businessId = "", ownerAccountId = uid, businessName = "Lake Cafe $run", businessHandle = handle, category = "Cafe",
        description = "Coffee by the lake", avatarValue = "LC", verifiedPhone = "", verifiedEmail = "", city = CITY,
        neighborhood = "Fatehpura", publicAddress = "Lake road", openingHours = "9-21", services = listOf("Coffee"), showPhone = false,
        showEmail = false, showAddress = true, allowCustomerMessages = true, accountVerificationStatus = "Verified", createdAt = 0L,
        diningServices = listOf("Dine-in"), tableBookingEnabled = true, onlineBookableTables = 4, minimumAdvanceMinutes = 0
    )

    /**
     * Signs an earlier account back in; the repositories here take no user argument, and the tests
     * rely on them acting for whoever FirebaseAuth has signed in.
     */
    private fun switchTo(user: User) {
        assertTrue(last { user.auth.signInWithEmail(user.email, PASSWORD, it) } is AuthResult.Success)
    }

    @Test
    fun emailSignUpThenLogInAndAWrongPasswordIsRefused() {
        // Signs up, logs out, then signs in again; the session's accountId must equal the uid made
        // at sign-up, and a wrong password gets the fixed InvalidInput message.
        val (repository, email) = signUp(AccountType.LocalUser)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        repository.logout()
        val login = last { repository.signInWithEmail(email, PASSWORD, it) } as AuthResult.Success
        assertEquals(uid, login.session!!.accountId)
        assertEquals(AuthResult.InvalidInput("Incorrect email or password."), last { repository.signInWithEmail(email, "Wrong2026!", it) })
    }

    @Test
    fun localAndBusinessProfilesCompleteAndATakenHandleIsRefused() {
        // Ana's finished setup shows up in the active session as setupCompleted.
        val ana = localUser("Ana")
        assertTrue(ana.auth.activeSession()!!.setupCompleted)
        // Two business accounts use one handle; the first to complete setup takes it, and the
        // second gets BusinessHandleAlreadyUsed.
        val handle = "business@cafe$count$run"
        val (owner, _) = signUp(AccountType.Business)
        // The owner uid is read at this point, while the owner is still the signed-in account.
        val done = last { owner.completeBusinessSetup(business(FirebaseAuth.getInstance().currentUser!!.uid, handle), it) }
        assertTrue(done is AuthResult.Success)
        val (rival, _) = signUp(AccountType.Business)
        assertEquals(AuthResult.BusinessHandleAlreadyUsed, last { rival.completeBusinessSetup(business(FirebaseAuth.getInstance().currentUser!!.uid, handle), it) })
    }

    @Test
    fun aPublishedMomentComesBackFromTheFeedAndNeedsArePosted() {
        // Ana publishes a moment, a need and an event need in the same city, and that city's
        // public feed must list all three ids as postIds.
        val ana = localUser("Ana")
        val content = FirebaseContentRepository()
        val moment = LocalMoment(
            id = "moment-$run$count", authorId = ana.uid, authorName = "Ana", authorUsername = ana.profile.username, authorAvatar = "AN",
            text = "Sunset at the lake", placeName = "Fateh Sagar", city = CITY, neighborhood = "Fatehpura", category = LocalMomentCategory.PlaceVisit,
            visibility = MomentVisibility.Public, createdAtLabel = "now", createdOrder = 0, likeCount = 0, replyCount = 0,
            isLikedByCurrentUser = false, isSavedByCurrentUser = false
        )
        assertTrue(last { content.publishLocalMoment(ana.profile, moment, UserContentType.Post, it) } is ContentActionResult.Success)
        val need = NeedCard(
            id = "need-$run$count", creatorId = ana.uid, category = "Help", title = "Need a ladder", description = "For one evening",
            city = CITY, neighborhood = "Fatehpura", centerLatitude = null, centerLongitude = null, rangeLabel = "2 km", rangeMeters = 2000,
            timeLabel = "Today", actionLabel = "Help", interestedCount = 0, status = "Open"
        )
        assertTrue(last { content.publishNeed(ana.profile, need, it) } is ContentActionResult.Success)
        // The event starts a day from now and lasts two hours, that is 7,200,000 ms.
        val start = System.currentTimeMillis() + DAY
        // A copy of the need with its own id and the EVENT_NEED type, published through the
        // event-need repository rather than publishNeed.
        val event = need.copy(
            id = "event-need-$run$count", type = NeedCardType.EVENT_NEED, title = "Lake cleanup", eventStartAtMillis = start,
            eventEndAtMillis = start + 7_200_000, maxParticipants = 20
        )
        assertTrue(last { FirebaseEventNeedRepository().publishEvent(ana.profile, event, it) } is ContentActionResult.Success)
        // The error callback is ignored; only the last list the observer delivers is checked.
        val feed = last<List<PublicPost>> { content.observePublicPosts(CITY, it, {}) }.map { it.postId }
        assertTrue(feed.containsAll(listOf(moment.id, need.id, event.id)))
    }

    @Test
    fun aFriendRequestAcceptedMakesFriendsAndAConversationForMessages() {
        // Ben is signed in after his own sign-up, so Ana has to be switched back in to send the
        // request.
        val ana = localUser("Ana")
        val ben = localUser("Ben")
        val friends = FirebaseFriendRepository()
        switchTo(ana)
        assertEquals(FriendActionResult.Success, last { friends.sendFriendRequest(ben.uid, it) })
        // As Ben, the notification from Ana is marked read, which a second observation must show,
        // and the incoming request is accepted by its id.
        switchTo(ben)
        val notifications = FirebaseNotificationRepository()
        val notice = last<List<UserNotification>> { notifications.observeNotifications(it) }.single { it.actorUid == ana.uid }
        notifications.markRead(notice)
        assertEquals(UserNotificationStatus.Read, last<List<UserNotification>> { notifications.observeNotifications(it) }.single { it.actorUid == ana.uid }.status)
        val request = last<List<FriendRequest>> { friends.observeIncomingRequests(it) }.single()
        assertEquals(FriendActionResult.Success, last { friends.acceptFriendRequest(request.requestId, it) })
        // Members are compared sorted, as their stored order is not asserted.
        assertEquals(listOf(ana.uid, ben.uid).sorted(), last<List<Friendship>> { friends.observeFriends(it) }.single().memberUids.sorted())
        // Accepting the request leaves exactly one direct conversation for Ben.
        val conversation = last<List<DirectConversation>> { friends.observeDirectConversations(it) }.single()
        // A chat keeps its newest 200 messages, so the latest still comes after 200 earlier ones.
        repeat(200) { index -> assertEquals(FriendActionResult.Success, last { friends.sendMessage(conversation.conversationId, "Hello $index", it) }) }
        // A short pause after the 200 messages, so the final one is sent at a later clock reading
        // than they were.
        Thread.sleep(2)
        assertEquals(FriendActionResult.Success, last { friends.sendMessage(conversation.conversationId, "See you at the lake", it) })
        // Read back as Ana, the receiver, the newest message from Ben must be among those
        // observed.
        switchTo(ana)
        val messages = last<List<ChatMessage>> { friends.observeMessages(conversation.conversationId, it) }
        assertTrue(messages.any { it.text == "See you at the lake" && it.senderUid == ben.uid })
    }

    @Test
    fun clubsAreCreatedJoinedAndPrivateOnesRequested() {
        // Ana creates a public and a private club; Ben, signed in by his sign-up, joins the public
        // one and asks to join the private one.
        val ana = localUser("Ana")
        val clubs = FirebaseClubRepository()
        val open = Club(
            id = "club-$run$count", creatorId = ana.uid, creatorName = "Ana", name = "Lake Runners", category = "Sports",
            description = "Morning runs", city = CITY, neighborhood = "Fatehpura", rangeLabel = "City", memberCount = 1, isPrivate = false, status = "Active"
        )
        // A copy of the public club with its own id, its own name and isPrivate set.
        val closed = open.copy(id = "club-private-$run$count", name = "Night Owls", isPrivate = true)
        assertEquals(ClubActionResult.Success, last { clubs.createOwnedClub(open, it) })
        assertEquals(ClubActionResult.Success, last { clubs.createOwnedClub(closed, it) })
        localUser("Ben")
        assertEquals(ClubActionResult.Success, last { clubs.joinPublicClub(open, it) })
        assertEquals(ClubActionResult.Success, last { clubs.requestPrivateClub(closed, it) })
        // Ben's memberships hold the public club in the first set and the private one in the
        // second.
        assertEquals(ClubMembershipState(setOf(open.id), setOf(closed.id)), last { clubs.observeOwnMemberships(it) })
    }

    @Test
    fun aGroupIsCreatedAndAnInviteAccepted() {
        // Ben is created first, so Ana, created second, is the signed-in account that owns the
        // group.
        val ben = localUser("Ben")
        val ana = localUser("Ana")
        val groups = FirebaseGroupRepository()
        // The draft's groupId is empty; the real id is read back from observeMyGroups.
        val draft = LocalGroup(
            groupId = "", name = "Book Circle", description = "Monthly reads", city = CITY, neighborhood = "Fatehpura",
            createdByUid = ana.uid, createdByName = "Ana", createdByUsername = ana.profile.username
        )
        assertEquals(GroupActionResult.Success, last { groups.createGroup(draft, it) })
        val group = last<List<LocalGroup>> { groups.observeMyGroups(it) }.single()
        assertEquals(GroupActionResult.Success, last { groups.inviteFriend(group, ben.uid, it) })
        switchTo(ben)
        val invite = last<List<GroupInvite>> { groups.observeInvites(it) }.single()
        assertEquals(GroupActionResult.Success, last { groups.acceptInvite(invite, it) })
        // After accepting, Ben's groups are exactly this one.
        assertEquals(listOf(group.groupId), last<List<LocalGroup>> { groups.observeMyGroups(it) }.map { it.groupId })
        // The owner joining her public group again stays its owner, and no one is counted twice.
        switchTo(ana)
        assertEquals(GroupActionResult.Success, last { groups.joinPublicGroup(group, it) })
        // Two members, Ana as owner and Ben; counting Ana twice would give three.
        assertEquals(2, last<List<LocalGroup>> { groups.observeMyGroups(it) }.single().memberCount)
        // The membership document is read straight from Firestore, under the id that
        // groupMembershipId builds from the group and Ana's uid.
        val membership = FirebaseFirestore.getInstance().collection("groupMemberships").document(groupMembershipId(group.groupId, ana.uid))
        // The role is handed on from the get's success listener, so last sees it once the looper
        // idles.
        assertEquals("owner", last<String?> { role -> membership.get().addOnSuccessListener { role(it.getString("role")) } })
    }

    @Test
    fun anEventIsCreatedAndJoinedWithATicket() {
        // Ben is created first, so Ana is signed in to host the events.
        val ben = localUser("Ben")
        val ana = localUser("Ana")
        val events = FirebaseEventV1Repository()
        // The start is a day ahead, and each of the eleven drafts adds its index in milliseconds
        // to it, so no two drafts are equal.
        val start = System.currentTimeMillis() + DAY
        val draft = EventDraft(
            title = "Lake Cleanup", description = "Bring gloves", category = "Community", startAtMillis = start, endAtMillis = start + 7_200_000,
            city = CITY, neighborhood = "Fatehpura", venueName = "Fateh Sagar", address = "Lake road",
            accessType = LocalEventAccessType.Public, showParticipantCount = true
        )
        // More than ten joined events, as the tickets' events are looked up ten at a time.
        repeat(11) { index -> assertTrue(last { events.createEvent(ana.profile, null, draft.copy(startAtMillis = start + index), it) } is ContentActionResult.Success) }
        // Read as Ana before switching; Ben then joins each hosted event.
        val hosted = last<List<LocalEvent>> { events.observeHostedEvents(it) }
        switchTo(ben)
        hosted.forEach { event -> assertTrue(last { events.joinPublicEvent(event, ben.profile, null, it) } is ContentActionResult.Success) }
        val tickets = last<List<EventTicket>> { events.observeMyTickets(it) }
        // Ben's tickets must point at exactly the set of events Ana hosts. With more than ten
        // joined, this covers the lookups past the first ten.
        assertEquals(hosted.map { it.eventId }.toSet(), tickets.map { it.event.eventId }.toSet())
        // Every ticket gets a non-blank ticket number.
        assertTrue(tickets.all { it.participant.ticketNumber.isNotBlank() })
    }

    @Test
    fun aBookingIsConfirmedAnotherCancelledAndTheBusinessFollowed() {
        // A business owner completes setup, then Cara signs up and becomes the signed-in account
        // that follows and books.
        val (owner, ownerEmail) = signUp(AccountType.Business)
        val businessUid = FirebaseAuth.getInstance().currentUser!!.uid
        val profile = business(businessUid, "business@cafe$count$run")
        assertTrue(last { owner.completeBusinessSetup(profile, it) } is AuthResult.Success)
        val cara = localUser("Cara")
        val follows = FirebaseBusinessFollowRepository()
        // Following as Cara must show up in the follow state observed for that business.
        assertEquals(BusinessFollowResult.Success, last { follows.follow(profile, it) })
        assertTrue(last<BusinessFollowState> { follows.observeBusinessFollowState(businessUid, it) }.isFollowing)
        val bookings = FirebaseBusinessBookingRepository()
        val start = System.currentTimeMillis() + DAY
        // Booking ids are fixed per run, so cancel and respond address them directly; a new
        // request starts as REQUESTED.
        val booked = last { bookings.requestBooking("booking-a-$run", businessUid, start, 2, "Window seat", it) } as BusinessBookingResult.Success
        assertEquals(BusinessBookingStatus.REQUESTED, booked.status)
        // A second request by Cara, which she cancels herself before the owner acts.
        last { bookings.requestBooking("booking-b-$run", businessUid, start, 4, "", it) }
        assertEquals(BusinessBookingStatus.CANCELLED, (last { bookings.cancel("booking-b-$run", it) } as BusinessBookingResult.Success).status)
        // The owner signs back in so that respond runs for the business; this sign-in's result is
        // not checked, but respond's is.
        last { owner.signInWithEmail(ownerEmail, PASSWORD, it) }
        // Responding with true and a table label moves booking A to CONFIRMED.
        assertEquals(BusinessBookingStatus.CONFIRMED, (last { bookings.respond("booking-a-$run", true, "T2", onResult = it) } as BusinessBookingResult.Success).status)
        // The owner's view, keyed by booking id, shows both outcomes at once.
        val seen = last<List<BusinessBooking>> { bookings.observeBusinessBookings(businessUid, it) }.associate { it.bookingId to it.status }
        assertEquals(mapOf("booking-a-$run" to BusinessBookingStatus.CONFIRMED, "booking-b-$run" to BusinessBookingStatus.CANCELLED), seen)
        // Both bookings are Cara's, so the first entry, in whatever order, names her as the
        // customer.
        assertEquals(cara.uid, last<List<BusinessBooking>> { bookings.observeBusinessBookings(businessUid, it) }.first().customerUid)
    }

    @Test
    fun aPostIsSavedAndRemoved() {
        // Ana saves, lists and removes one post; after removal the observer must deliver an empty
        // list, not the old one.
        val ana = localUser("Ana")
        val saved = FirebaseSavedPostRepository()
        val post = SavedPost("post-$run$count", ana.uid, "post", "Sunset", "owner-1", "Ben", "", CITY, "Fatehpura")
        assertTrue(last { saved.save(post, it) } is ContentActionResult.Success)
        assertEquals(listOf(post.postId), last<List<SavedPost>> { saved.observeSavedPosts(it) }.map { it.postId })
        assertTrue(last { saved.remove(post.postId, it) } is ContentActionResult.Success)
        assertEquals(emptyList<SavedPost>(), last { saved.observeSavedPosts(it) })
    }

    @Test
    fun searchFindsAUserAndABusiness() {
        // The business is set up before Zora signs up, so Zora is the signed-in account that
        // searches.
        val (owner, _) = signUp(AccountType.Business)
        val businessUid = FirebaseAuth.getInstance().currentUser!!.uid
        assertTrue(last { owner.completeBusinessSetup(business(businessUid, "business@lake$count$run"), it) } is AuthResult.Success)
        val ana = localUser("Zora")
        val search = FirebaseUnifiedSearchRepository()
        val context = UnifiedSearchContext(ana.uid, CITY, "Fatehpura")
        // Searching Zora's own @-prefixed username must find her user entry.
        val people = last<UnifiedSearchResponse> { search.search(ana.profile.username, context, onResult = it) }.allResults
        assertTrue(people.any { it.type == SearchIndexType.User && it.ownerUid == ana.uid })
        // The business name, which contains run, must find the business entry owned by the
        // business account.
        val places = last<UnifiedSearchResponse> { search.search("Lake Cafe $run", context, onResult = it) }.allResults
        assertTrue(places.any { it.type == SearchIndexType.Business && it.ownerUid == businessUid })
    }

    companion object {
        /**
         * One password for every account, so switchTo and the sign-in test can reuse it.
         */
        private const val PASSWORD = "Local2026!"
        private const val CITY = "Udaipur"
        /**
         * At most two base-36 digits taken from the clock (a remainder of 1295 gives zz), so ids
         * and emails differ between runs.
         */
        private val run = (System.nanoTime() % 1296).toString(36)
        /**
         * Shared by all tests in the JVM and raised by every signUp, so it keeps growing from test
         * to test.
         */
        private var count = 0
        /**
         * Milliseconds in a day: 24 × 60 × 60 × 1000.
         */
        private const val DAY = 86_400_000L
    }
}
