/*
 * Implements the event repository on Firestore, Cloud Functions and the Android share sheet.
 * Observe methods attach snapshot listeners to the events, eventParticipants and eventInvites
 * collections, map each snapshot to model lists for a callback, and return a FriendSubscription
 * whose closure removes the listener. Write methods first match the signed-in uid against the
 * profile or the host, then commit a batch or transaction so the event, participant, search-index
 * and notification documents change together. Ticket allocation is delegated to the joinEvent
 * callable. Export methods write a CSV or a one-page PDF to a file and offer it through
 * FileProvider and a chooser.
 */
package com.drarara.app.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.functions.FirebaseFunctions
import java.io.File
import java.io.FileOutputStream
import java.util.Date

/**
 * Each Firebase client defaults to its shared default instance, so the repository can be built
 * with no arguments or given other instances.
 */
class FirebaseEventV1Repository(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
    private val functions: FirebaseFunctions = FirebaseFunctions.getInstance()
) : EventV1Repository {
    /**
     * Streams public events with the Upcoming stored status, optionally narrowed to one city,
     * ordered by start time and capped at LIMIT documents per snapshot.
     */
    override fun observeDiscoverableEvents(
        city: String,
        onUpdate: (List<LocalEvent>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        // When signed out, the error is reported once and a subscription whose removal does
        // nothing is returned, so callers can dispose every result the same way.
        if (auth.currentUser == null) {
            onError("Please sign in again to manage events.")
            return FriendSubscription { }
        }
        var query = firestore.collection("events")
            .whereEqualTo("visibility", "public")
            .whereEqualTo("status", LocalEventStatus.Upcoming.firestoreValue)
        // A blank city means no city filter; otherwise the value is trimmed, so " Lisbon " queries
        // for "Lisbon".
        if (city.isNotBlank()) {
            query = query.whereEqualTo("city", city.trim())
        }
        // The limit is applied on the server before the client-side filter below, so fewer than 60
        // events can reach onUpdate even when more match.
        query = query.orderBy("startAt", Query.Direction.ASCENDING).limit(LIMIT)
        val registration = query.addSnapshotListener { snapshot, error ->
            if (error != null) {
                onError(eventErrorMessage("load public events"))
                return@addSnapshotListener
            }
            // The query only checks the stored status, so events whose effectiveStatus reports
            // Completed are removed here, along with documents that fail to map; the rest are
            // re-sorted by start time.
            onUpdate(
                snapshot?.documents.orEmpty()
                    .mapNotNull { it.toLocalEvent() }
                    .filter { it.effectiveStatus != LocalEventStatus.Completed }
                    .sortedBy { it.startAtMillis }
            )
        }
        return FriendSubscription { registration.remove() }
    }

    /**
     * Streams every event the signed-in user hosts, newest start first, up to 80, with no status
     * filter, so cancelled events are included.
     */
    override fun observeHostedEvents(
        onUpdate: (List<LocalEvent>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        // A null uid and a blank uid both take the signed-out branch.
        val uid = currentUid()?.takeIf { it.isNotBlank() }
            ?: run {
                onError("Please sign in again to manage events.")
                return FriendSubscription { }
            }
        val registration = firestore.collection("events")
            .whereEqualTo("hostUid", uid)
            .orderBy("startAt", Query.Direction.DESCENDING)
            .limit(80)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(eventErrorMessage("load hosted events"))
                    return@addSnapshotListener
                }
                onUpdate(snapshot?.documents.orEmpty().mapNotNull { it.toLocalEvent() })
            }
        return FriendSubscription { registration.remove() }
    }

    /**
     * Streams another user's public events for a profile page, newest start first, up to 80.
     */
    override fun observePublicHostedEvents(
        hostUid: String,
        onUpdate: (List<LocalEvent>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        // A signed-in user is required even though the events belong to hostUid; a blank hostUid
        // gets the same sign-in message.
        if (auth.currentUser == null || hostUid.isBlank()) {
            onError("Please sign in again to manage events.")
            return FriendSubscription { }
        }
        val registration = firestore.collection("events")
            .whereEqualTo("hostUid", hostUid)
            .whereEqualTo("visibility", LocalEventAccessType.Public.firestoreValue)
            .orderBy("startAt", Query.Direction.DESCENDING)
            .limit(80)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(eventErrorMessage("load public profile events"))
                    return@addSnapshotListener
                }
                // Cancelled events are dropped on the client while Completed ones stay, unlike the
                // discoverable feed.
                onUpdate(
                    snapshot?.documents.orEmpty()
                        .mapNotNull { it.toLocalEvent() }
                        .filter { it.isPublic && it.status != LocalEventStatus.Cancelled }
                )
            }
        return FriendSubscription { registration.remove() }
    }

    /**
     * Streams the signed-in user's tickets in two stages: a listener on joined participant rows
     * drives a second set of listeners on the matching event documents.
     */
    override fun observeMyTickets(
        onUpdate: (List<EventTicket>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val uid = currentUid()?.takeIf { it.isNotBlank() }
            ?: run {
                onError("Please sign in again to manage events.")
                return FriendSubscription { }
            }
        // Holds the current inner event listener; each participant snapshot replaces it, and the
        // returned subscription removes whichever is current.
        var eventsRegistration: ListenerRegistration? = null
        val registration = firestore.collection("eventParticipants")
            .whereEqualTo("uid", uid)
            .whereEqualTo("status", EventParticipantStatus.Joined.firestoreValue)
            .limit(80)
            .addSnapshotListener { participantSnapshot, participantError ->
                if (participantError != null) {
                    onError(eventErrorMessage("load tickets"))
                    return@addSnapshotListener
                }
                // Only rows with the Participant role become tickets, so the host row written by
                // createEvent does not appear as a ticket.
                val participants = participantSnapshot?.documents.orEmpty()
                    .mapNotNull { it.toEventParticipant() }
                    .filter { it.role == EventParticipantRole.Participant }
                // The previous inner listener is removed before a new one is made, so listeners
                // for an outdated participant set stop calling onUpdate.
                eventsRegistration?.remove()
                // With no participants an empty list is reported directly and no event query is
                // opened.
                if (participants.isEmpty()) {
                    onUpdate(emptyList())
                    return@addSnapshotListener
                }
                eventsRegistration = fetchEventsForParticipants(participants, onUpdate, onError)
            }
        // Removes the outer participant listener and the inner event listener active at that
        // moment.
        return FriendSubscription { registration.remove(); eventsRegistration?.remove() }
    }

    /**
     * Streams pending invites addressed to the signed-in user, up to 50, in no requested order.
     */
    override fun observeIncomingInvites(
        onUpdate: (List<EventInvite>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val uid = currentUid()?.takeIf { it.isNotBlank() }
            ?: run {
                onError("Please sign in again to manage events.")
                return FriendSubscription { }
            }
        val registration = firestore.collection("eventInvites")
            .whereEqualTo("toUid", uid)
            .whereEqualTo("status", EventInviteStatus.Pending.firestoreValue)
            .limit(50)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(eventErrorMessage("load event invites"))
                    return@addSnapshotListener
                }
                onUpdate(snapshot?.documents.orEmpty().mapNotNull { it.toEventInvite() })
            }
        return FriendSubscription { registration.remove() }
    }

    /**
     * Delivers null both when the read fails and when the document is missing or does not map, so
     * callers cannot tell these cases apart.
     */
    override fun loadEvent(eventId: String, onResult: (LocalEvent?) -> Unit) {
        firestore.collection("events").document(eventId).get()
            .addOnSuccessListener { onResult(it.toLocalEvent()) }
            .addOnFailureListener { onResult(null) }
    }

    /**
     * Streams every participant row of one event, the host included and every status, in
     * ticketSequence order with no limit.
     */
    override fun observeParticipants(
        eventId: String,
        onUpdate: (List<EventParticipant>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        if (auth.currentUser == null || eventId.isBlank()) {
            onError("Please sign in again to manage events.")
            return FriendSubscription { }
        }
        val registration = firestore.collection("eventParticipants")
            .whereEqualTo("eventId", eventId)
            .orderBy("ticketSequence", Query.Direction.ASCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(eventErrorMessage("load participants"))
                    return@addSnapshotListener
                }
                onUpdate(snapshot?.documents.orEmpty().mapNotNull { it.toEventParticipant() })
            }
        return FriendSubscription { registration.remove() }
    }

    /**
     * Creates an event, its host participant row and, for public events, a search index entry in
     * one batch, then reports the new event id.
     */
    override fun createEvent(
        profile: UserProfile,
        businessProfile: BusinessProfile?,
        draft: EventDraft,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = currentUid()
        // The uid must equal profile.userId, so an event is never written under a profile
        // belonging to someone else.
        if (uid.isNullOrBlank() || uid != profile.userId) {
            onResult(ContentActionResult.Error("Please sign in again to manage events."))
            return
        }
        // validateEventDraft returns a message for an invalid draft or null; any message aborts
        // before a write.
        validateEventDraft(draft)?.let {
            onResult(ContentActionResult.Error(it))
            return
        }
        // document() with no path picks an id locally, so the id is known before any write and can
        // key the participant and search documents in the same batch.
        val eventRef = firestore.collection("events").document()
        val eventId = eventRef.id
        // Host identity fields from eventHostProfile are copied onto the event and reused for the
        // host participant row below.
        val hostProfile = eventHostProfile(uid, profile, businessProfile)
        val event = LocalEvent(
            eventId = eventId,
            hostUid = uid,
            hostAccountType = hostProfile.accountType,
            hostDisplayName = hostProfile.displayName,
            hostHandle = hostProfile.handle,
            hostAvatarUrl = hostProfile.avatar,
            title = draft.title.trim(),
            description = draft.description.trim(),
            category = draft.category.trim(),
            startAtMillis = draft.startAtMillis,
            endAtMillis = draft.endAtMillis,
            city = draft.city.trim(),
            neighborhood = draft.neighborhood.trim(),
            venueName = draft.venueName.trim(),
            address = draft.address.trim(),
            accessType = draft.accessType,
            visibility = draft.accessType.firestoreValue,
            showParticipantCount = draft.showParticipantCount,
            coverImageUrl = draft.coverImageUrl.trim()
        )
        // The server-timestamp sentinel is resolved by the server at commit, so every document in
        // the batch gets the same server time.
        val now = FieldValue.serverTimestamp()
        // The participant id is derived from event id and uid; inviteToPrivateEvent reads the same
        // id, so the host counts as already having access.
        val hostParticipantRef = firestore.collection("eventParticipants")
            .document(eventParticipantId(eventId, uid))
        // A batch commits all writes or none, so an event never exists without its host row.
        val batch = firestore.batch()
        batch.set(eventRef, event.toFirestoreMap(now))
        batch.set(hostParticipantRef, hostProfile.toHostParticipant(eventId, hostParticipantRef.id, now))
        if (event.isPublic) {
            batch.set(
                firestore.collection("searchIndex").document(eventSearchIndexId(eventId)),
                event.toSearchIndexMap(now)
            )
        }
        batch.commit()
            .addOnSuccessListener { onResult(ContentActionResult.Success(eventId)) }
            .addOnFailureListener { onResult(ContentActionResult.Error(eventFirebaseMessage(it))) }
    }

    /**
     * Applies a draft to an existing event, keeps the search index in line with its visibility,
     * and notifies joined participants when time or place changed.
     */
    override fun updateEvent(
        event: LocalEvent,
        draft: EventDraft,
        participants: List<EventParticipant>,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = currentUid()
        if (uid.isNullOrBlank() || uid != event.hostUid) {
            onResult(ContentActionResult.Error("Only the host can edit this event."))
            return
        }
        validateEventDraft(draft)?.let {
            onResult(ContentActionResult.Error(it))
            return
        }
        // copy keeps the status, counters and host fields of the loaded event; only fields carried
        // by the draft change.
        val updated = event.copy(
            title = draft.title.trim(),
            description = draft.description.trim(),
            category = draft.category.trim(),
            startAtMillis = draft.startAtMillis,
            endAtMillis = draft.endAtMillis,
            city = draft.city.trim(),
            neighborhood = draft.neighborhood.trim(),
            venueName = draft.venueName.trim(),
            address = draft.address.trim(),
            accessType = draft.accessType,
            visibility = draft.accessType.firestoreValue,
            showParticipantCount = draft.showParticipantCount,
            coverImageUrl = draft.coverImageUrl.trim()
        )
        val now = FieldValue.serverTimestamp()
        val batch = firestore.batch()
        // Merge leaves any stored fields that the written map does not contain untouched.
        batch.set(firestore.collection("events").document(event.eventId), updated.toFirestoreMap(now), SetOptions.merge())
        // Public, non-cancelled events get their index entry written; otherwise the entry is
        // deleted, so switching an event to private removes it from search.
        if (updated.isPublic && updated.status != LocalEventStatus.Cancelled) {
            batch.set(
                firestore.collection("searchIndex").document(eventSearchIndexId(event.eventId)),
                updated.toSearchIndexMap(now),
                SetOptions.merge()
            )
        } else {
            batch.delete(firestore.collection("searchIndex").document(eventSearchIndexId(event.eventId)))
        }
        // Notifications are sent only when some Participant exists and a time or place field
        // changed; editing only the title or description notifies nobody.
        val shouldNotifyParticipants = participants.any { it.role == EventParticipantRole.Participant }
        // Example: moving startAtMillis by one hour sets this flag, while changing the cover image
        // alone leaves it false.
        val changedVisibleDetail = event.startAtMillis != updated.startAtMillis ||
            event.endAtMillis != updated.endAtMillis ||
            event.venueName != updated.venueName ||
            event.address != updated.address
        if (shouldNotifyParticipants && changedVisibleDetail) {
            // Only joined participants are notified, each with a notification written into the
            // same batch as the event update.
            participants
                .filter { it.role == EventParticipantRole.Participant && it.status == EventParticipantStatus.Joined }
                .forEach { participant ->
                    setEventNotification(
                        batch = batch,
                        recipientUid = participant.uid,
                        senderUid = uid,
                        event = updated,
                        inviteOrParticipant = participant,
                        type = UserNotificationType.EventUpdate,
                        title = "Event details updated",
                        body = "${updated.title} · ticket unchanged ${participant.ticketNumber}"
                    )
                }
        }
        batch.commit()
            .addOnSuccessListener { onResult(ContentActionResult.Success(event.eventId)) }
            .addOnFailureListener { onResult(ContentActionResult.Error(eventFirebaseMessage(it))) }
    }

    /**
     * Joining a public event needs no invite; ticket allocation is left to allocateTicket.
     */
    override fun joinPublicEvent(
        event: LocalEvent,
        profile: UserProfile,
        businessProfile: BusinessProfile?,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = currentUid()
        if (uid.isNullOrBlank() || uid != profile.userId) {
            onResult(ContentActionResult.Error("Please sign in again to manage events."))
            return
        }
        // Private events can only be entered through an accepted invite in respondToInvite.
        if (!event.isPublic) {
            onResult(ContentActionResult.Error("Private events are invite only."))
            return
        }
        allocateTicket(event, null, profile, businessProfile, false, onResult)
    }

    /**
     * Creates a pending invite and its notification in one transaction, after checking the invitee
     * has no participant row and no pending invite.
     */
    override fun inviteToPrivateEvent(
        event: LocalEvent,
        invitee: FriendPublicProfile,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = currentUid()
        if (uid.isNullOrBlank() || uid != event.hostUid) {
            onResult(ContentActionResult.Error("Only the host can invite people."))
            return
        }
        if (event.accessType != LocalEventAccessType.Private) {
            onResult(ContentActionResult.Error("Invites are only needed for private events."))
            return
        }
        if (invitee.uid == uid) {
            onResult(ContentActionResult.Error("You are already the host."))
            return
        }
        // The invite id is derived from event and invitee, so re-inviting writes the same
        // document; a declined invite can be sent again because only Pending blocks it.
        val inviteId = eventInviteId(event.eventId, invitee.uid)
        val inviteRef = firestore.collection("eventInvites").document(inviteId)
        val participantRef = firestore.collection("eventParticipants")
            .document(eventParticipantId(event.eventId, invitee.uid))
        // Both reads happen before any write, as Firestore transactions require; a thrown
        // EventOperationException aborts the transaction and its message reaches the failure
        // listener.
        firestore.runTransaction { transaction ->
            val participant = transaction.get(participantRef)
            if (participant.exists()) throw EventOperationException("This person already has access.")
            val existingInvite = transaction.get(inviteRef)
            if (existingInvite.exists() && existingInvite.getString("status") == EventInviteStatus.Pending.firestoreValue) {
                throw EventOperationException("This invite is already pending.")
            }
            val now = FieldValue.serverTimestamp()
            transaction.set(inviteRef, mapOf(
                "inviteId" to inviteId,
                "eventId" to event.eventId,
                "eventTitle" to event.title,
                "fromUid" to uid,
                "toUid" to invitee.uid,
                "fromName" to event.hostDisplayName,
                "fromHandle" to event.hostHandle,
                "status" to EventInviteStatus.Pending.firestoreValue,
                "createdAt" to now,
                "updatedAt" to now
            ))
            // The notification is written through the transaction, so the invite and its
            // notification commit together or not at all.
            setEventNotification(
                batch = transaction,
                recipientUid = invitee.uid,
                senderUid = uid,
                event = event,
                inviteOrParticipant = null,
                type = UserNotificationType.EventInvite,
                title = "${event.hostHandle.ifBlank { event.hostDisplayName }} invited you",
                body = event.title,
                inviteId = inviteId
            )
            // The transaction result is unused; success is reported with the invite id.
            Unit
        }.addOnSuccessListener { onResult(ContentActionResult.Success(inviteId)) }
            .addOnFailureListener { onResult(ContentActionResult.Error(eventFirebaseMessage(it))) }
    }

    /**
     * Declines by updating the invite only, or accepts by re-reading the event and requesting a
     * ticket.
     */
    override fun respondToInvite(
        invite: EventInvite,
        accept: Boolean,
        profile: UserProfile,
        businessProfile: BusinessProfile?,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = currentUid()
        // The signed-in uid must be both the invite recipient and the profile owner.
        if (uid.isNullOrBlank() || uid != invite.toUid || uid != profile.userId) {
            onResult(ContentActionResult.Error("Please sign in again to manage events."))
            return
        }
        // A decline writes only the invite status; update fails if the invite document no longer
        // exists.
        if (!accept) {
            firestore.collection("eventInvites").document(invite.inviteId)
                .update(mapOf("status" to EventInviteStatus.Declined.firestoreValue, "updatedAt" to FieldValue.serverTimestamp()))
                .addOnSuccessListener { onResult(ContentActionResult.Success(invite.inviteId)) }
                .addOnFailureListener { onResult(ContentActionResult.Error(eventFirebaseMessage(it))) }
            return
        }
        // The event is read fresh so a cancellation after the invite was sent is caught before a
        // ticket is requested; the invite id then travels to the joinEvent callable.
        firestore.collection("events").document(invite.eventId).get()
            .addOnSuccessListener { snapshot ->
                val event = snapshot.toLocalEvent()
                if (event == null || event.status == LocalEventStatus.Cancelled) {
                    onResult(ContentActionResult.Error("This event is no longer available."))
                    return@addOnSuccessListener
                }
                allocateTicket(event, invite, profile, businessProfile, true, onResult)
            }
            .addOnFailureListener { onResult(ContentActionResult.Error(eventFirebaseMessage(it))) }
    }

    /**
     * Host-only toggle of a participant's check-in; unchecking writes null into the timestamp and
     * checker fields instead of removing them.
     */
    override fun markCheckIn(
        event: LocalEvent,
        participant: EventParticipant,
        checkedIn: Boolean,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = currentUid()
        if (uid.isNullOrBlank() || uid != event.hostUid) {
            onResult(ContentActionResult.Error("Only the host can check people in."))
            return
        }
        firestore.collection("eventParticipants").document(participant.participantId)
            .update(mapOf(
                "checkedIn" to checkedIn,
                "checkedInAt" to if (checkedIn) FieldValue.serverTimestamp() else null,
                "checkedInByUid" to if (checkedIn) uid else null,
                "updatedAt" to FieldValue.serverTimestamp()
            ))
            .addOnSuccessListener { onResult(ContentActionResult.Success(participant.participantId)) }
            .addOnFailureListener { onResult(ContentActionResult.Error(eventFirebaseMessage(it))) }
    }

    /**
     * Marks the event cancelled, removes its search entry and notifies every joined participant,
     * all in one batch.
     */
    override fun cancelEvent(
        event: LocalEvent,
        participants: List<EventParticipant>,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = currentUid()
        if (uid.isNullOrBlank() || uid != event.hostUid) {
            onResult(ContentActionResult.Error("Only the host can cancel this event."))
            return
        }
        val now = FieldValue.serverTimestamp()
        val batch = firestore.batch()
        // update fails if the event document is missing, which fails the whole batch; isSearchable
        // false and the rewritten visibility keep the event out of search.
        batch.update(firestore.collection("events").document(event.eventId), mapOf(
            "status" to LocalEventStatus.Cancelled.firestoreValue,
            "isSearchable" to false,
            "visibility" to event.accessType.firestoreValue,
            "updatedAt" to now
        ))
        // The index entry is deleted regardless of visibility; deleting an absent document
        // succeeds.
        batch.delete(firestore.collection("searchIndex").document(eventSearchIndexId(event.eventId)))
        participants.filter { it.role == EventParticipantRole.Participant && it.status == EventParticipantStatus.Joined }
            .forEach { participant ->
                setEventNotification(
                    batch = batch,
                    recipientUid = participant.uid,
                    senderUid = uid,
                    event = event.copy(status = LocalEventStatus.Cancelled),
                    inviteOrParticipant = participant,
                    type = UserNotificationType.EventCancelled,
                    title = "Event cancelled",
                    body = "${event.title} · ${participant.ticketNumber}"
                )
            }
        batch.commit()
            .addOnSuccessListener { onResult(ContentActionResult.Success(event.eventId)) }
            .addOnFailureListener { onResult(ContentActionResult.Error(eventFirebaseMessage(it))) }
    }

    /**
     * runCatching turns any exception from building or starting the chooser into false.
     */
    override fun shareTicket(context: Context, ticket: EventTicket): Boolean = runCatching {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "JustLocalz Event Ticket")
            putExtra(Intent.EXTRA_TEXT, formatEventTicketSms(ticket.event, ticket.participant))
        }
        val chooser = Intent.createChooser(intent, "Share Ticket")
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }.isSuccess

    /**
     * Writes participant rows in ticket order to a CSV file and shares it; any exception,
     * including a failed write, yields false.
     */
    override fun exportParticipantsCsv(
        context: Context,
        event: LocalEvent,
        participants: List<EventParticipant>
    ): Boolean = runCatching {
        val file = eventExportFile(context, event, "csv")
        // Only Participant rows are exported, the host row is skipped, and every cell passes
        // through csvCell before the comma join.
        val rows = participants
            .filter { it.role == EventParticipantRole.Participant }
            .sortedBy { it.ticketSequence }
            .map {
                listOf(
                    it.ticketNumber,
                    it.displayName,
                    it.handle,
                    it.accountType.label,
                    eventCsvDate.format(Date(it.joinedAtMillis)),
                    it.status.label,
                    if (it.checkedIn) "Yes" else "No"
                ).joinToString(",") { value -> value.csvCell() }
            }
        // The header row lists the columns in the same order as the cells built above.
        file.writeText(
            (listOf("Ticket Number,Participant Name,Handle,Account Type,Joined At,Status,Checked In") + rows)
                .joinToString("\n")
        )
        shareFile(context, file, "text/csv", "Share Participant CSV")
    }.isSuccess

    /**
     * Draws a single printable A4 entry list, with event details, up to 30 participant rows and a
     * signature footer, then shares the PDF.
     */
    override fun exportPdfChecklist(
        context: Context,
        event: LocalEvent,
        participants: List<EventParticipant>
    ): Boolean = runCatching {
        val file = eventExportFile(context, event, "pdf")
        val document = PdfDocument()
        val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12f }
        val headingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 20f; isFakeBoldText = true }
        // 595 by 842 points is A4 at 72 points per inch; only page 1 is ever created.
        val page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, 1).create())
        val canvas = page.canvas
        canvas.drawText("JUSTLOCALZ EVENT ENTRY LIST", 40f, 48f, headingPaint)
        // y is the text baseline; the seven detail lines sit 20 apart, from 82 to 202.
        var y = 82f
        listOf(
            "Event: ${event.title}",
            "Date: ${ticketDate.format(Date(event.startAtMillis))}",
            "Time: ${ticketTime.format(Date(event.startAtMillis))} - ${ticketTime.format(Date(event.endAtMillis))}",
            "Venue: ${event.venueName}",
            "Host: ${event.hostHandle.ifBlank { event.hostDisplayName }}",
            "Total Participants: ${participants.count { it.role == EventParticipantRole.Participant }}",
            "Tickets Issued: ${event.ticketSequenceCounter}"
        ).forEach { line ->
            canvas.drawText(line, 40f, y, bodyPaint)
            y += 20f
        }
        y += 10f
        // The heading paint is reused at a smaller size for the table header.
        headingPaint.textSize = 13f
        canvas.drawText("# | Ticket | Participant | Handle | Entry", 40f, y, headingPaint)
        // Rows after the 30th are dropped, and each row string is cut to 92 characters to keep it
        // on the page.
        y += 18f
        // At 18 per row, the 30th row is drawn at y = 772, which leaves room for the footer.
        participants
            .filter { it.role == EventParticipantRole.Participant }
            .sortedBy { it.ticketSequence }
            .take(30)
            .forEachIndexed { index, participant ->
                canvas.drawText("${index + 1} | ${participant.ticketNumber} | ${participant.displayName} | ${participant.handle} | [ ]".take(92), 40f, y, bodyPaint)
                y += 18f
            }
        // With 30 rows, y reaches 790, so the checked-in line lands at 812 and the signature at
        // 840, just inside the 842 page height; fewer rows move the footer up.
        y += 22f
        // The total printed here comes from event.participantCount, not from the list counted in
        // the details above.
        canvas.drawText("Checked In: ______ / ${event.participantCount}", 40f, y, bodyPaint)
        y += 28f
        canvas.drawText("Host Signature: __________________", 40f, y, bodyPaint)
        document.finishPage(page)
        // The document must be written before close; use closes the output stream even on failure.
        FileOutputStream(file).use(document::writeTo)
        document.close()
        shareFile(context, file, "application/pdf", "Share Printable Checklist")
    }.isSuccess

    /**
     * Requests a ticket from the joinEvent callable and reports the participant id it returns; no
     * Firestore write happens on the client.
     */
    private fun allocateTicket(
        event: LocalEvent,
        invite: EventInvite?,
        profile: UserProfile,
        businessProfile: BusinessProfile?,
        updateInviteStatus: Boolean,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = currentUid()
        // A business profile, when given, must be owned by the signed-in uid.
        if (uid.isNullOrBlank() || profile.userId != uid || (businessProfile != null && businessProfile.ownerAccountId != uid)) {
            onResult(ContentActionResult.Error("Please sign in again to manage events."))
            return
        }
        val payload = mutableMapOf<String, Any>("eventId" to event.eventId)
        // The invite id is sent only on the accept path, where updateInviteStatus is true.
        if (updateInviteStatus && invite != null) payload["inviteId"] = invite.inviteId
        functions.getHttpsCallable("joinEvent")
            .call(payload)
            .addOnSuccessListener { result ->
                val participantId = (result.data as? Map<*, *>)?.get("participantId") as? String
                // Any response that is not a map with a non-blank participantId string is treated
                // as an error even though the call succeeded.
                if (participantId.isNullOrBlank()) {
                    onResult(ContentActionResult.Error("Event ticket response was incomplete. Please try again."))
                } else {
                    onResult(ContentActionResult.Success(participantId))
                }
            }
            .addOnFailureListener { onResult(ContentActionResult.Error(eventFirebaseMessage(it))) }
    }

    /**
     * Streams the events behind a participant list and pairs each with its participant row,
     * merging results from several listeners.
     */
    private fun fetchEventsForParticipants(
        participants: List<EventParticipant>,
        onUpdate: (List<EventTicket>) -> Unit,
        onError: (String) -> Unit
    ): ListenerRegistration {
        // associateBy keeps one participant per event id; with duplicates the last row wins.
        val participantsByEventId = participants.associateBy { it.eventId }
        // Event ids are looked up in groups of ten, one listener per group.
        val chunks = participantsByEventId.keys.toList().chunked(10)
        // Each slot stays null until its chunk delivers a first snapshot; later snapshots replace
        // that slot.
        val ticketsByChunk = arrayOfNulls<List<EventTicket>>(chunks.size)
        val registrations = chunks.mapIndexed { index, eventIds ->
            firestore.collection("events")
                .whereIn("eventId", eventIds)
                .addSnapshotListener { eventSnapshot, error ->
                    if (error != null) return@addSnapshotListener onError(eventErrorMessage("load ticket events"))
                    val tickets = eventSnapshot?.documents.orEmpty().mapNotNull { document ->
                        val event = document.toLocalEvent() ?: return@mapNotNull null
                        participantsByEventId[event.eventId]?.let { EventTicket(event, it) }
                    }
                    ticketsByChunk[index] = tickets
                    // Nothing is emitted until every chunk has reported; with 23 event ids there
                    // are chunks of 10, 10 and 3, and the first onUpdate waits for all three.
                    if (ticketsByChunk.all { it != null }) {
                        onUpdate(ticketsByChunk.flatMap { it.orEmpty() }.sortedBy { it.event.startAtMillis })
                    }
                }
        }
        // One registration removes every chunk listener.
        return ListenerRegistration { registrations.forEach { it.remove() } }
    }

    /**
     * Shares a file through a content URI; the authority must match a FileProvider declared for
     * the package, otherwise getUriForFile throws.
     */
    private fun shareFile(
        context: Context,
        file: File,
        type: String,
        chooserTitle: String
    ): Boolean {
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            this.type = type
            putExtra(Intent.EXTRA_STREAM, uri)
            // Read permission is granted on both the send intent and the chooser so the receiving
            // app can open the URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(intent, chooserTitle)
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
        return true
    }

    /**
     * Null when no user is signed in; callers also treat a blank uid as signed out.
     */
    private fun currentUid(): String? = auth.currentUser?.uid

    private companion object {
        /**
         * Caps only the discoverable public events query; the other queries use fixed limits or
         * none.
         */
        const val LIMIT = 60L
    }
}
