/*
 * Defines the event features (live lists of tickets, hosted and discoverable events, participants
 * and invites; event create, update and cancel; joining, inviting, replying to invites and
 * check-in; exports and ticket sharing) and the top-level helpers the features rely on. The
 * helpers check event drafts, build ticket codes and ticket text, and turn Firestore snapshots
 * into LocalEvent, EventParticipant and EventInvite values. Each snapshot reader returns null when
 * its required ids are blank, so callers can drop bad documents. The write-side builders shorten
 * strings to fixed lengths and take a caller-supplied now value. Notification helpers only queue a
 * set on a Transaction or WriteBatch, so nothing is written until the caller commits it.
 */
package com.drarara.app.model

import android.content.Context
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Transaction
import com.google.firebase.firestore.WriteBatch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each observe method reports lists through onUpdate and error text through onError, which does
 * nothing by default, and returns a FriendSubscription. The action methods report through a
 * ContentActionResult callback rather than a return value.
 */
interface EventV1Repository {
    fun observeMyTickets(
        onUpdate: (List<EventTicket>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeHostedEvents(
        onUpdate: (List<LocalEvent>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeDiscoverableEvents(
        city: String,
        onUpdate: (List<LocalEvent>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observePublicHostedEvents(
        hostUid: String,
        onUpdate: (List<LocalEvent>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeParticipants(
        eventId: String,
        onUpdate: (List<EventParticipant>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeIncomingInvites(
        onUpdate: (List<EventInvite>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    /** The event read once by its id; null when it is missing or cannot be read. */
    fun loadEvent(eventId: String, onResult: (LocalEvent?) -> Unit)

    /**
     * Takes both the user profile and an optional business profile. eventHostProfile below shows
     * how a host identity is chosen from that pair.
     */
    fun createEvent(
        profile: UserProfile,
        businessProfile: BusinessProfile?,
        draft: EventDraft,
        onResult: (ContentActionResult) -> Unit
    )

    fun updateEvent(
        event: LocalEvent,
        draft: EventDraft,
        participants: List<EventParticipant>,
        onResult: (ContentActionResult) -> Unit
    )

    fun cancelEvent(
        event: LocalEvent,
        participants: List<EventParticipant>,
        onResult: (ContentActionResult) -> Unit
    )

    fun joinPublicEvent(
        event: LocalEvent,
        profile: UserProfile,
        businessProfile: BusinessProfile?,
        onResult: (ContentActionResult) -> Unit
    )

    fun inviteToPrivateEvent(
        event: LocalEvent,
        invitee: FriendPublicProfile,
        onResult: (ContentActionResult) -> Unit
    )

    fun respondToInvite(
        invite: EventInvite,
        accept: Boolean,
        profile: UserProfile,
        businessProfile: BusinessProfile?,
        onResult: (ContentActionResult) -> Unit
    )

    fun markCheckIn(
        event: LocalEvent,
        participant: EventParticipant,
        checkedIn: Boolean,
        onResult: (ContentActionResult) -> Unit
    )

    /**
     * The export and share calls are synchronous and report the outcome only as a Boolean.
     */
    fun exportParticipantsCsv(context: Context, event: LocalEvent, participants: List<EventParticipant>): Boolean

    fun exportPdfChecklist(context: Context, event: LocalEvent, participants: List<EventParticipant>): Boolean

    fun shareTicket(context: Context, ticket: EventTicket): Boolean
}

private const val EVENT_JOIN_FUNCTION = "joinEvent"

/**
 * These collection names are the Firestore paths for events, participants and invites.
 * EVENTS_COLLECTION is also stored as sourceCollection in the search index entry.
 */
const val EVENTS_COLLECTION = "events"
const val EVENT_PARTICIPANTS_COLLECTION = "eventParticipants"
const val EVENT_INVITES_COLLECTION = "eventInvites"
private const val EVENT_SESSION_ERROR = "Please sign in again to manage events."
/**
 * These formatters are shared across the module and fixed to Locale.US, so month names stay in
 * English on any device locale. They format in the device's default time zone.
 */
internal val ticketDate = SimpleDateFormat("dd MMM yyyy", Locale.US)
private val shortDate = SimpleDateFormat("dd MMM", Locale.US)
internal val ticketTime = SimpleDateFormat("h:mm a", Locale.US)
internal val eventCsvDate = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

/**
 * Returns the message for the first failing check in the order listed, or null when the draft
 * passes. Start equal to end fails the ">=" check. Only the end time is compared with the current
 * clock, so a start time already in the past is accepted if the end is still ahead.
 */
fun validateEventDraft(draft: EventDraft): String? {
    val now = System.currentTimeMillis()
    return when {
        draft.title.trim().isBlank() -> "Event title is required."
        draft.description.trim().isBlank() -> "Description is required."
        draft.category.trim().isBlank() -> "Category is required."
        draft.city.trim().isBlank() -> "City is required."
        draft.venueName.trim().isBlank() -> "Venue is required."
        draft.startAtMillis >= draft.endAtMillis -> "End time must be after start time."
        draft.endAtMillis <= now -> "End time must be in the future."
        else -> null
    }
}

/**
 * Builds seven lines joined by newlines. Only the start day is printed, so the end time of an
 * event that runs past midnight appears without its own date.
 */
fun formatEventTicketSms(
    event: LocalEvent,
    participant: EventParticipant
): String {
    val dateTime = "${ticketDate.format(Date(event.startAtMillis))} | ${ticketTime.format(Date(event.startAtMillis))} - ${ticketTime.format(Date(event.endAtMillis))}"
    // Blank parts are dropped, so with both venue and neighborhood blank the line reads "Venue: "
    // with nothing after it.
    val location = listOf(event.venueName, event.neighborhood).filter { it.isNotBlank() }.joinToString(", ")
    // Prefers the host handle and falls back to the display name only when the handle is blank.
    val host = event.hostHandle.ifBlank { event.hostDisplayName }
    return listOf(
        "JustLocalz Event Ticket",
        event.title,
        dateTime,
        "Venue: $location",
        "Ticket: ${participant.ticketNumber}",
        "Host: $host",
        "JustLocalz"
    ).joinToString("\n")
}

/**
 * The sequence is left-padded to four digits. For example, "Summer Jazz Night" starting in 2025
 * with sequence 7 gives "SJN25-0007". padStart never truncates, so sequence 12345 keeps all five
 * digits.
 */
fun eventTicketNumber(
    event: LocalEvent,
    sequence: Int
): String = "${eventCode(event.title, event.startAtMillis)}-${sequence.toString().padStart(4, '0')}"

// Up to three word initials of the title followed by the two-digit start year.
fun eventCode(title: String, startAtMillis: Long): String {
    // Splitting on whitespace can produce empty tokens, for example from leading spaces. Those
    // tokens, and words with no letter or digit, yield null and are skipped by mapNotNull. If no
    // initials remain, the code falls back to "JL".
    val initials = title
        .split(Regex("\\s+"))
        .mapNotNull { word -> word.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar() }
        .take(3)
        .joinToString("")
        .ifBlank { "JL" }
    // A new formatter is built on each call. It uses the device time zone, so a start near New
    // Year can produce a different year depending on where the code runs.
    val year = SimpleDateFormat("yy", Locale.US).format(Date(startAtMillis))
    return "$initials$year"
}

fun LocalEvent.dashboardStats(
    participants: List<EventParticipant>
): EventDashboardStats {
    // Only rows with the Participant role and the Joined status count. Hosts and other roles or
    // statuses are left out, so checkedIn plus notCheckedIn always equals participantsJoined.
    val joined = participants.filter { it.role == EventParticipantRole.Participant && it.status == EventParticipantStatus.Joined }
    // ticketsIssued is the event's stored counter, not derived from the list, so it can differ
    // from participantsJoined.
    return EventDashboardStats(
        participantsJoined = joined.size,
        ticketsIssued = ticketSequenceCounter,
        checkedIn = joined.count { it.checkedIn },
        notCheckedIn = joined.count { !it.checkedIn }
    )
}

fun LocalEvent.toDiscoveryPost(): DiscoveryPost {
    // The id gets an "event-" prefix so it differs from the bare event id. The post is dated by
    // the event start and expires at the event end. When there is no avatar URL, it falls back to
    // the first two letters of the host name in upper case.
    return DiscoveryPost(
        id = "event-$eventId",
        type = DiscoveryContentType.Event,
        title = title,
        caption = listOf(category, venueName, shortEventDateRange())
            .filter { it.isNotBlank() }
            .joinToString(" · "),
        ownerUid = hostUid,
        ownerName = hostDisplayName,
        ownerAvatar = hostAvatarUrl.ifBlank { hostDisplayName.take(2).uppercase() },
        ownerUsernameOrHandle = hostHandle,
        tags = listOf(category, accessType.label, city, neighborhood).filter { it.isNotBlank() },
        city = city,
        neighborhood = neighborhood,
        createdAtMillis = startAtMillis,
        timeLabel = shortEventDateRange(),
        cardSize = CollageCardSize.Wide,
        visibility = visibility,
        status = effectiveStatus.firestoreValue,
        expiresAtMillis = endAtMillis
    )
}

/**
 * Gives the start day plus a time range, for example "05 Jul · 7:00 PM-9:30 PM". The end date is
 * never shown.
 */
fun LocalEvent.shortEventDateRange(): String {
    val start = Date(startAtMillis)
    val end = Date(endAtMillis)
    return "${shortDate.format(start)} · ${ticketTime.format(start)}-${ticketTime.format(end)}"
}

/**
 * Returns null for a missing document or when eventId, hostUid or title is blank. The eventId
 * field falls back to the document id. Missing timestamps become 0. Counters are read as any
 * Number, so stored longs or doubles are both accepted and cut to Int.
 */
fun DocumentSnapshot.toLocalEvent(): LocalEvent? {
    if (!exists()) return null
    val id = getString("eventId").orEmpty().ifBlank { id }
    val hostUid = getString("hostUid").orEmpty()
    val title = getString("title").orEmpty()
    if (id.isBlank() || hostUid.isBlank() || title.isBlank()) return null
    return LocalEvent(
        eventId = id,
        hostUid = hostUid,
        hostAccountType = EventAccountType.fromFirestore(getString("hostAccountType")),
        hostDisplayName = getString("hostDisplayName").orEmpty(),
        hostHandle = getString("hostHandle").orEmpty(),
        hostAvatarUrl = getString("hostAvatarUrl").orEmpty(),
        title = title,
        description = getString("description").orEmpty(),
        category = getString("category").orEmpty(),
        startAtMillis = getTimestamp("startAt").toEventMillis(),
        endAtMillis = getTimestamp("endAt").toEventMillis(),
        city = getString("city").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        venueName = getString("venueName").orEmpty(),
        address = getString("address").orEmpty(),
        accessType = LocalEventAccessType.fromFirestore(getString("accessType")),
        showParticipantCount = getBoolean("showParticipantCount") ?: false,
        status = LocalEventStatus.fromFirestore(getString("status")),
        coverImageUrl = getString("coverImageUrl").orEmpty(),
        participantCount = (get("participantCount") as? Number)?.toInt() ?: 0,
        ticketSequenceCounter = (get("ticketSequenceCounter") as? Number)?.toInt() ?: 0,
        isSearchable = getBoolean("isSearchable") ?: false,
        visibility = getString("visibility").orEmpty(),
        createdAtMillis = getTimestamp("createdAt").toEventMillis(),
        updatedAtMillis = getTimestamp("updatedAt").toEventMillis()
    )
}

/**
 * Uses the same null rules as toLocalEvent, requiring participantId, eventId and uid.
 * checkedInAtMillis stays null when absent rather than becoming 0 like joinedAt.
 */
fun DocumentSnapshot.toEventParticipant(): EventParticipant? {
    if (!exists()) return null
    val participantId = getString("participantId").orEmpty().ifBlank { id }
    val eventId = getString("eventId").orEmpty()
    val uid = getString("uid").orEmpty()
    if (participantId.isBlank() || eventId.isBlank() || uid.isBlank()) return null
    return EventParticipant(
        participantId = participantId,
        eventId = eventId,
        uid = uid,
        displayName = getString("displayName").orEmpty(),
        handle = getString("handle").orEmpty(),
        avatarUrl = getString("avatarUrl").orEmpty(),
        accountType = EventAccountType.fromFirestore(getString("accountType")),
        role = EventParticipantRole.fromFirestore(getString("role")),
        status = EventParticipantStatus.fromFirestore(getString("status")),
        ticketSequence = (get("ticketSequence") as? Number)?.toInt() ?: 0,
        ticketNumber = getString("ticketNumber").orEmpty(),
        joinedAtMillis = getTimestamp("joinedAt").toEventMillis(),
        checkedIn = getBoolean("checkedIn") ?: false,
        checkedInAtMillis = getTimestamp("checkedInAt")?.toDate()?.time,
        checkedInByUid = getString("checkedInByUid")
    )
}

/**
 * Only inviteId and eventId are required. fromUid and toUid may come back empty.
 */
fun DocumentSnapshot.toEventInvite(): EventInvite? {
    if (!exists()) return null
    val inviteId = getString("inviteId").orEmpty().ifBlank { id }
    val eventId = getString("eventId").orEmpty()
    if (inviteId.isBlank() || eventId.isBlank()) return null
    return EventInvite(
        inviteId = inviteId,
        eventId = eventId,
        eventTitle = getString("eventTitle").orEmpty(),
        fromUid = getString("fromUid").orEmpty(),
        toUid = getString("toUid").orEmpty(),
        fromName = getString("fromName").orEmpty(),
        fromHandle = getString("fromHandle").orEmpty(),
        status = EventInviteStatus.fromFirestore(getString("status")),
        createdAtMillis = getTimestamp("createdAt").toEventMillis(),
        updatedAtMillis = getTimestamp("updatedAt").toEventMillis()
    )
}

internal fun eventHostProfile(
    uid: String,
    profile: UserProfile,
    businessProfile: BusinessProfile?
): EventHostProfile {
    // The business identity is used only when that business profile is owned by this uid.
    // Otherwise the personal profile is used. An empty avatar becomes two upper-case initials, for
    // example "Corner Bakery" gives "CO".
    val business = businessProfile?.takeIf { it.ownerAccountId == uid }
    return if (business != null) {
        EventHostProfile(
            uid = uid,
            displayName = business.businessName,
            handle = business.businessHandle,
            avatar = business.avatarValue.ifBlank { business.businessName.take(2).uppercase() },
            accountType = EventAccountType.Business
        )
    } else {
        EventHostProfile(
            uid = uid,
            displayName = profile.fullName,
            handle = profile.username,
            avatar = profile.avatarValue.ifBlank { profile.fullName.take(2).uppercase() },
            accountType = EventAccountType.User
        )
    }
}

/**
 * Strings are cut to fixed lengths before writing. isSearchable is recomputed from the access type
 * and status rather than copied from the model. visibility mirrors accessType. now is typed Any?
 * so a server-timestamp sentinel can be passed. createdAt takes now only when createdAtMillis is
 * 0, and keeps the stored time otherwise. updatedAt is always now.
 */
internal fun LocalEvent.toFirestoreMap(now: Any?): Map<String, Any?> {
    return mapOf(
        "eventId" to eventId,
        "hostUid" to hostUid,
        "hostAccountType" to hostAccountType.firestoreValue,
        "hostDisplayName" to hostDisplayName.take(100),
        "hostHandle" to hostHandle.take(60),
        "hostAvatarUrl" to hostAvatarUrl.take(500),
        "title" to title.take(120),
        "description" to description.take(1_500),
        "category" to category.take(60),
        "startAt" to Timestamp(Date(startAtMillis)),
        "endAt" to Timestamp(Date(endAtMillis)),
        "city" to city.take(80),
        "neighborhood" to neighborhood.take(80),
        "venueName" to venueName.take(120),
        "address" to address.take(220),
        "accessType" to accessType.firestoreValue,
        "showParticipantCount" to showParticipantCount,
        "status" to status.firestoreValue,
        "coverImageUrl" to coverImageUrl.take(500),
        "participantCount" to participantCount,
        "ticketSequenceCounter" to ticketSequenceCounter,
        "isSearchable" to (accessType == LocalEventAccessType.Public && status != LocalEventStatus.Cancelled),
        "visibility" to accessType.firestoreValue,
        "createdAt" to if (createdAtMillis == 0L) now else Timestamp(Date(createdAtMillis)),
        "updatedAt" to now
    )
}

internal fun LocalEvent.toSearchIndexMap(now: Any?): Map<String, Any?> {
    val terms = searchTerms(
        values = listOf(
            title,
            description,
            category,
            city,
            neighborhood,
            venueName,
            hostDisplayName,
            hostHandle
        ),
        exactTokens = listOf(hostHandle.removePrefix("@").removePrefix("business@"))
    )
    return mapOf(
        "id" to eventSearchIndexId(eventId),
        "sourceCollection" to EVENTS_COLLECTION,
        "sourceId" to eventId,
        "type" to SearchIndexType.Event.firestoreValue,
        "title" to title.take(120),
        "subtitle" to listOf(category, shortEventDateRange(), venueName)
            .filter { it.isNotBlank() }
            .joinToString(" · "),
        "handle" to hostHandle.take(60),
        "handleNormalized" to normalizeUsername(hostHandle.removePrefix("business@")),
        "ownerUid" to hostUid,
        "businessUid" to if (hostAccountType == EventAccountType.Business) hostUid else "",
        "clubId" to "",
        "postId" to eventId,
        "city" to city.take(80),
        "neighborhood" to neighborhood.take(80),
        "category" to category.take(60),
        "tags" to listOf(category, "event", accessType.label, city, neighborhood).filter { it.isNotBlank() },
        "imagePlaceholder" to category.take(40),
        "avatar" to hostAvatarUrl.take(500),
        "searchKeywords" to terms.keywords,
        "searchPrefixes" to terms.prefixes,
        "isSearchable" to true,
        "visibility" to "public",
        "profileVisibility" to "",
        "allowFriendRequests" to false,
        "rankingScore" to 12,
        "startAt" to Timestamp(Date(startAtMillis)),
        "endAt" to Timestamp(Date(endAtMillis)),
        "hostUid" to hostUid,
        "hostHandle" to hostHandle,
        "createdAt" to now,
        "updatedAt" to now,
        "schemaVersion" to 2
    )
}

/**
 * Only queues a set on the transaction. The document lands at
 * userNotifications/{recipientUid}/items/{id} when the transaction commits, replacing any document
 * already there. The actor name, handle and avatar always come from the event host fields,
 * whatever senderUid is. The timestamp is resolved by the server.
 */
internal fun setEventNotification(
    batch: Transaction,
    recipientUid: String,
    senderUid: String,
    event: LocalEvent,
    inviteOrParticipant: EventParticipant?,
    type: UserNotificationType,
    title: String,
    body: String,
    inviteId: String = event.eventId
) {
    val id = notificationDocumentId(type, inviteId, senderUid)
    batch.set(
        FirebaseFirestore.getInstance().collection("userNotifications")
            .document(recipientUid)
            .collection("items")
            .document(id),
        userNotificationData(
            notificationId = id,
            recipientUid = recipientUid,
            type = type,
            title = title,
            subtitle = body,
            sourceType = "event",
            sourceId = inviteId,
            actorUid = senderUid,
            actorName = event.hostDisplayName,
            actorHandle = event.hostHandle,
            actorAvatar = event.hostAvatarUrl,
            now = FieldValue.serverTimestamp()
        )
    )
}

/**
 * Does the same as the Transaction overload but queues the set on a WriteBatch, so it applies when
 * the batch commits.
 */
internal fun setEventNotification(
    batch: WriteBatch,
    recipientUid: String,
    senderUid: String,
    event: LocalEvent,
    inviteOrParticipant: EventParticipant?,
    type: UserNotificationType,
    title: String,
    body: String,
    inviteId: String = event.eventId
) {
    val id = notificationDocumentId(type, inviteId, senderUid)
    batch.set(
        FirebaseFirestore.getInstance().collection("userNotifications")
            .document(recipientUid)
            .collection("items")
            .document(id),
        userNotificationData(
            notificationId = id,
            recipientUid = recipientUid,
            type = type,
            title = title,
            subtitle = body,
            sourceType = "event",
            sourceId = inviteId,
            actorUid = senderUid,
            actorName = event.hostDisplayName,
            actorHandle = event.hostHandle,
            actorAvatar = event.hostAvatarUrl,
            now = FieldValue.serverTimestamp()
        )
    )
}

/**
 * The file goes in a cache subfolder that is created if needed. Each run of disallowed characters
 * in the title becomes one "_", and the result is cut to 42 characters. For example, "Jazz & Wine
 * Night!" with id "abc123xyz9" gives "Jazz_Wine_Night__abc123xy.csv". The same title and id always
 * map to the same path, so a later export replaces an earlier one.
 */
internal fun eventExportFile(context: Context, event: LocalEvent, extension: String): File {
    val root = File(context.cacheDir, "event_exports").apply { mkdirs() }
    val safeTitle = event.title.replace(Regex("[^A-Za-z0-9_-]+"), "_").take(42).ifBlank { "event" }
    return File(root, "${safeTitle}_${event.eventId.take(8)}.$extension")
}

/**
 * Each disallowed character is replaced on its own, and the id is capped at 220 characters. The
 * invite id below uses the same formula, so both ids are equal for the same event and user; they
 * live in separate collections.
 */
internal fun eventParticipantId(eventId: String, uid: String): String =
    "${eventId}_$uid".replace(Regex("[^A-Za-z0-9_\\-]"), "_").take(220)

internal fun eventInviteId(eventId: String, uid: String): String =
    "${eventId}_$uid".replace(Regex("[^A-Za-z0-9_\\-]"), "_").take(220)

internal fun eventSearchIndexId(eventId: String): String = "event_$eventId"

/**
 * A missing timestamp becomes 0L, which toFirestoreMap treats as "not yet created".
 */
private fun Timestamp?.toEventMillis(): Long = this?.toDate()?.time ?: 0L

/**
 * Wraps the value in quotes and doubles any inner quotes, so commas and line breaks stay inside
 * one cell. For example, 5" screen becomes "5"" screen".
 */
internal fun String.csvCell(): String = "\"${replace("\"", "\"\"")}\""

/**
 * Only EventOperationException messages reach the user. Any other error, or one with a null
 * message, gets the generic text.
 */
internal fun eventFirebaseMessage(error: Throwable): String =
    (error as? EventOperationException)?.message ?: "Event update could not be saved. Please try again."

/**
 * The action is placed into the sentence as given. For example, "join the event" gives "Could not
 * join the event. Please try again."
 */
internal fun eventErrorMessage(action: String): String = "Could not $action. Please try again."
