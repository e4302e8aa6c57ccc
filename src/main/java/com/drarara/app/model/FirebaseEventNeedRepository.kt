/*
 * Publishes event needs and handles everything that follows against Firestore: applications,
 * organizer review, closing and post-event feedback. Every write path first checks that the
 * signed-in Firebase user matches the profile, creator or application involved. Multi-document
 * writes go through a batch or a transaction, so the event card, its public post mirror, gallery
 * and search index entry change together or not at all. Outcomes go back through callbacks; the
 * two observe methods return a subscription whose cancel removes the snapshot listener.
 */
package com.drarara.app.model

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Implements EventNeedRepository on top of FirebaseAuth and FirebaseFirestore, which default to
 * the app-wide instances and can be passed in instead.
 */
class FirebaseEventNeedRepository(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
) : EventNeedRepository {

    /**
     * Creates a new event from a draft card, acting for the profile's user.
     */
    override fun publishEvent(
        profile: UserProfile,
        event: NeedCard,
        onResult: (ContentActionResult) -> Unit,
    ) {
        // The signed-in uid must equal both the profile's userId and the event's creatorId, and
        // the card must be of type EVENT_NEED. Any mismatch is reported as an expired session
        // instead of a separate error.
        val currentUserId = auth.currentUser?.uid
        if (currentUserId.isNullOrBlank() || currentUserId != profile.userId || currentUserId != event.creatorId || event.type != NeedCardType.EVENT_NEED) {
            onResult(ContentActionResult.Error("Your session expired. Please log in again."))
            return
        }
        val validation = validateEventNeedDraft(
            event.title,
            event.description,
            event.category,
            event.city,
            event.neighborhood,
            event.eventStartAtMillis,
            event.eventEndAtMillis,
            event.maxParticipants,
            event.tags,
        )
        // Start and end times are null-checked here again even after validation passes, so later
        // code can rely on both being present.
        if (!validation.isValid || event.eventStartAtMillis == null || event.eventEndAtMillis == null) {
            onResult(ContentActionResult.Error("Check the event details and try again."))
            return
        }
        // The event card, public post and gallery share event.id as their document id, which lets
        // later methods find the post and gallery from the event alone.
        val eventRef = firestore.collection(EVENT_NEED_CARDS).document(event.id)
        val postRef = firestore.collection(PUBLIC_POSTS).document(event.id)
        val galleryRef = firestore.collection(EVENT_GALLERIES).document(event.id)
        val postData = event.publicEventPostMap(profile)
        // The search index entry is built from the same map written to the public post, so indexed
        // fields match what the post stores.
        val searchIndex = buildPublicPostSearchIndexEntry(event.id, postData)
        // One server-timestamp sentinel fills both timestamp arguments of the search entry.
        val timestamp = FieldValue.serverTimestamp()
        // A batch commits all four writes atomically, so a failed commit leaves no partial event
        // behind. Each set replaces any document already at that id.
        firestore.batch()
            .set(eventRef, event.eventFirestoreMap(profile))
            .set(postRef, postData)
            .set(galleryRef, event.eventGalleryMap())
            .set(
                firestore.collection("searchIndex").document(searchIndex.id),
                searchIndex.toFirestoreData(timestamp, timestamp),
            )
            .commit()
            .addOnSuccessListener {
                // On success the caller receives the event id.
                onResult(ContentActionResult.Success(event.id))
            }
            .addOnFailureListener { error ->
                onResult(ContentActionResult.Error(error.toEventMessage("Event")))
            }
    }

    /**
     * Files a pending application to someone else's event, keeping application counters on the
     * event card and its public post in step.
     */
    override fun applyToEvent(
        event: NeedCard,
        profile: UserProfile,
        answer: String,
        note: String,
        onResult: (ContentActionResult) -> Unit,
    ) {
        // This guard only compares the session with the profile. Ownership and capacity are
        // checked again later from server data.
        val currentUserId = auth.currentUser?.uid
        if (currentUserId.isNullOrBlank() || currentUserId != profile.userId) {
            onResult(ContentActionResult.Error("Your session expired. Please log in again."))
            return
        }
        // Fast local rejection based on the caller's copy of the event. The transaction repeats
        // the check against the stored creatorUid.
        if (event.creatorId == currentUserId) {
            onResult(ContentActionResult.Error("You cannot apply to your own event."))
            return
        }
        // Only a blank answer is rejected. An empty note is allowed.
        if (answer.isBlank()) {
            onResult(ContentActionResult.Error("Tell the organizer why you want to join."))
            return
        }
        // The id is deterministic per event and applicant, so applying twice reaches the same
        // document. For example, event "e1" and user "u9" always give "e1_u9", which is how
        // duplicates are caught.
        val applicationId = "${event.id}_$currentUserId"
        val eventRef = firestore.collection(EVENT_NEED_CARDS).document(event.id)
        val applicationRef = firestore.collection(EVENT_APPLICATIONS).document(applicationId)
        val postRef = firestore.collection(PUBLIC_POSTS).document(event.id)
        // Firestore transactions need all reads before any write, so both documents are fetched
        // first. The block can rerun on contention, and it aborts by throwing an
        // IllegalStateException whose message is a code string.
        firestore.runTransaction { transaction ->
            val eventSnapshot = transaction.get(eventRef)
            val existingApplication = transaction.get(applicationRef)
            if (!eventSnapshot.exists()) {
                throw IllegalStateException("EVENT_NOT_FOUND")
            }
            if (existingApplication.exists()) {
                throw IllegalStateException("DUPLICATE_APPLICATION")
            }
            // Missing string fields become empty strings. An empty status fails the OPEN check
            // below.
            val creatorUid = eventSnapshot.getString("creatorUid").orEmpty()
            val status = eventSnapshot.getString("eventStatus").orEmpty()
            val approved = eventSnapshot.numberInt("approvedParticipantCount")
            val max = eventSnapshot.numberInt("maxParticipants")
            // A missing eventEndAt becomes 0, so an event with no stored end time counts as ended.
            val endsAt = eventSnapshot.getTimestamp("eventEndAt")?.toDate()?.time ?: 0L
            if (creatorUid == currentUserId) {
                throw IllegalStateException("OWN_EVENT")
            }
            if (status != EventNeedStatus.OPEN.firestoreValue) {
                throw IllegalStateException("EVENT_UNAVAILABLE")
            }
            // The end time is compared with the device clock, not server time.
            if (endsAt <= System.currentTimeMillis()) {
                throw IllegalStateException("EVENT_ENDED")
            }
            // Capacity counts only approved participants, not pending applications. With approved
            // 4 and max 5 the application goes through; with approved 5 it fails as EVENT_FULL.
            if (approved >= max) {
                throw IllegalStateException("EVENT_FULL")
            }
            // The applicant's profile fields are copied into the application and cut to fixed
            // lengths, as are the answer and note after trimming. The stored creatorUid comes from
            // the event snapshot, not from the caller's card.
            transaction.set(
                applicationRef,
                mapOf(
                    "applicationId" to applicationId,
                    "eventId" to event.id,
                    "applicantUid" to currentUserId,
                    "applicantName" to profile.fullName.take(100),
                    "applicantUsername" to profile.username.take(50),
                    "applicantAvatar" to profile.avatarValue.take(1_000),
                    "creatorUid" to creatorUid,
                    "status" to EventApplicationStatus.PENDING.firestoreValue,
                    "answer" to answer.trim().take(500),
                    "note" to note.trim().take(500),
                    "createdAt" to FieldValue.serverTimestamp(),
                    "updatedAt" to FieldValue.serverTimestamp(),
                ),
            )
            // applicationCount is increased atomically on both the event card and the public post,
            // so the two counts stay equal.
            transaction.update(
                eventRef,
                mapOf(
                    "applicationCount" to FieldValue.increment(1),
                    "updatedAt" to FieldValue.serverTimestamp(),
                ),
            )
            // update fails if the public post document does not exist, and that aborts the whole
            // transaction.
            transaction.update(
                postRef,
                mapOf(
                    "applicationCount" to FieldValue.increment(1),
                    "updatedAt" to FieldValue.serverTimestamp(),
                ),
            )
            // The transaction's return value is what the success listener receives.
            applicationId
        }
            .addOnSuccessListener { id -> onResult(ContentActionResult.Success(id)) }
            .addOnFailureListener { error ->
                val message = when (error.message) {
                    "DUPLICATE_APPLICATION" -> "You already applied to this event."
                    "OWN_EVENT" -> "You cannot apply to your own event."
                    "EVENT_FULL" -> "This event is full."
                    "EVENT_ENDED" -> "This event has ended."
                    "EVENT_UNAVAILABLE" -> "This event is no longer accepting applications."
                    else -> error.toEventMessage("Application")
                }
                // The failure listener turns known code strings into user text. Other codes, such
                // as EVENT_NOT_FOUND, and any Firestore error fall through to toEventMessage.
                onResult(ContentActionResult.Error(message))
            }
    }

    /**
     * Streams the applications for one event.
     */
    override fun observeApplications(
        eventId: String,
        onUpdate: (List<EventApplication>) -> Unit,
        onError: (String) -> Unit,
    ): ContentSubscription {
        // The uid is needed only to confirm a session. The query filters by eventId alone.
        val currentUserId = auth.currentUser?.uid
        if (currentUserId.isNullOrBlank()) {
            onError("Your session expired. Please log in again.")
            // Without a session the method returns a no-op subscription, so callers can always
            // cancel what they get back.
            return ContentSubscription { }
        }
        // The query has no ordering and is capped at 150, so the newest-first sort below applies
        // only to whichever 150 documents are returned.
        val registration = firestore.collection(EVENT_APPLICATIONS)
            .whereEqualTo("eventId", eventId)
            .limit(150)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(error.toEventMessage("Applications"))
                    return@addSnapshotListener
                }
                // Documents that toEventApplication cannot map are dropped without an error.
                onUpdate(snapshot?.documents.orEmpty().mapNotNull { it.toEventApplication() }.sortedByDescending { it.createdAtMillis })
            }
        // Cancelling the subscription removes the Firestore listener.
        return ContentSubscription { registration.remove() }
    }

    /**
     * Streams the current user's own applications across all events, capped at 150.
     */
    override fun observeOwnApplications(
        onUpdate: (List<EventApplication>) -> Unit,
        onError: (String) -> Unit,
    ): ContentSubscription {
        val currentUserId = auth.currentUser?.uid
        if (currentUserId.isNullOrBlank()) {
            onError("Your session expired. Please log in again.")
            return ContentSubscription { }
        }
        val registration = firestore.collection(EVENT_APPLICATIONS)
            .whereEqualTo("applicantUid", currentUserId)
            .limit(150)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(error.toEventMessage("Your event applications"))
                    return@addSnapshotListener
                }
                // Sorted by last update rather than creation, so recently reviewed applications
                // come first.
                onUpdate(snapshot?.documents.orEmpty().mapNotNull { it.toEventApplication() }.sortedByDescending { it.updatedAtMillis })
            }
        return ContentSubscription { registration.remove() }
    }

    /**
     * Lets the organizer accept or reject a pending application, and on accept updates capacity
     * and status.
     */
    override fun updateApplication(
        event: NeedCard,
        application: EventApplication,
        accept: Boolean,
        onResult: (ContentActionResult) -> Unit,
    ) {
        val currentUserId = auth.currentUser?.uid
        // The caller must be the creator on both the event card and the application.
        if (currentUserId.isNullOrBlank() || currentUserId != event.creatorId || currentUserId != application.creatorUid) {
            onResult(ContentActionResult.Error("Your session expired. Please log in again."))
            return
        }
        val eventRef = firestore.collection(EVENT_NEED_CARDS).document(event.id)
        val applicationRef = firestore.collection(EVENT_APPLICATIONS).document(application.applicationId)
        val postRef = firestore.collection(PUBLIC_POSTS).document(event.id)
        firestore.runTransaction { transaction ->
            val eventSnapshot = transaction.get(eventRef)
            // Both reads come before any write. A missing document raises MISSING_DATA, which has
            // no mapped text and gets the generic message.
            val applicationSnapshot = transaction.get(applicationRef)
            if (!eventSnapshot.exists() || !applicationSnapshot.exists()) {
                throw IllegalStateException("MISSING_DATA")
            }
            val currentStatus = applicationSnapshot.getString("status")
            // Only pending applications can be reviewed, so accepting twice or changing a
            // rejection fails as ALREADY_REVIEWED.
            if (currentStatus != EventApplicationStatus.PENDING.firestoreValue) {
                throw IllegalStateException("ALREADY_REVIEWED")
            }
            // On accept the open, not-ended and capacity checks from applyToEvent run again,
            // because those values may have changed since the user applied.
            if (accept) {
                val approved = eventSnapshot.numberInt("approvedParticipantCount")
                val max = eventSnapshot.numberInt("maxParticipants")
                val status = eventSnapshot.getString("eventStatus").orEmpty()
                val endsAt = eventSnapshot.getTimestamp("eventEndAt")?.toDate()?.time ?: 0L
                if (status != EventNeedStatus.OPEN.firestoreValue) throw IllegalStateException("EVENT_UNAVAILABLE")
                if (endsAt <= System.currentTimeMillis()) throw IllegalStateException("EVENT_ENDED")
                if (approved >= max) throw IllegalStateException("EVENT_FULL")
                val nextApproved = approved + 1
                // The event becomes FULL when this acceptance fills the last slot. With approved 4
                // and max 5, nextApproved is 5 and the status becomes FULL; with approved 2,
                // nextApproved is 3 and the status stays OPEN.
                val nextStatus = if (nextApproved >= max) EventNeedStatus.FULL.firestoreValue else EventNeedStatus.OPEN.firestoreValue
                transaction.update(
                    applicationRef,
                    mapOf(
                        "status" to EventApplicationStatus.ACCEPTED.firestoreValue,
                        "updatedAt" to FieldValue.serverTimestamp(),
                    ),
                )
                // The same payload goes to the event card and the public post so their counts and
                // status match.
                val payload = mapOf(
                    "approvedParticipantCount" to nextApproved,
                    "eventStatus" to nextStatus,
                    "updatedAt" to FieldValue.serverTimestamp(),
                )
                transaction.update(eventRef, payload)
                transaction.update(postRef, payload)
            } else {
                // Rejection changes only the application, and no counter moves.
                transaction.update(
                    applicationRef,
                    mapOf(
                        "status" to EventApplicationStatus.REJECTED.firestoreValue,
                        "updatedAt" to FieldValue.serverTimestamp(),
                    ),
                )
            }
            // The success listener receives the application id.
            application.applicationId
        }
            .addOnSuccessListener { id -> onResult(ContentActionResult.Success(id)) }
            .addOnFailureListener { error ->
                val message = when (error.message) {
                    "EVENT_FULL" -> "The participant limit has already been reached."
                    "EVENT_ENDED" -> "This event has ended."
                    "EVENT_UNAVAILABLE" -> "This event is not open."
                    "ALREADY_REVIEWED" -> "This application was already reviewed."
                    else -> error.toEventMessage("Application update")
                }
                onResult(ContentActionResult.Error(message))
            }
    }

    /**
     * Marks an event CLOSED on both the event card and its public post; only the creator may do
     * this.
     */
    override fun closeEvent(event: NeedCard, onResult: (ContentActionResult) -> Unit) {
        val currentUserId = auth.currentUser?.uid
        if (currentUserId.isNullOrBlank() || currentUserId != event.creatorId) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }
        val payload = mapOf(
            "eventStatus" to EventNeedStatus.CLOSED.firestoreValue,
            "updatedAt" to FieldValue.serverTimestamp(),
        )
        // Batch updates fail if either document is missing, and then neither changes. The gallery
        // and applications are left as they are.
        firestore.batch()
            .update(firestore.collection(EVENT_NEED_CARDS).document(event.id), payload)
            .update(firestore.collection(PUBLIC_POSTS).document(event.id), payload)
            .commit()
            .addOnSuccessListener { onResult(ContentActionResult.Success(event.id)) }
            .addOnFailureListener { error -> onResult(ContentActionResult.Error(error.toEventMessage("Event close"))) }
    }

    /**
     * Publishes a feedback post about an ended event and adds it to the event's gallery counters.
     */
    override fun publishFeedback(
        profile: UserProfile,
        event: NeedCard,
        text: String,
        onResult: (ContentActionResult) -> Unit,
    ) {
        val currentUserId = auth.currentUser?.uid
        if (currentUserId.isNullOrBlank() || currentUserId != profile.userId) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }
        // Whether the event has ended comes from the caller's NeedCard, not from stored data. A
        // blank text gets the same error message.
        if (!event.isEventEnded() || text.isBlank()) {
            onResult(ContentActionResult.Error("Feedback is available after the event ends."))
            return
        }

        val postRef = firestore.collection(PUBLIC_POSTS).document()
        val galleryRef = firestore.collection(EVENT_GALLERIES).document(event.id)
        val postData = mapOf(
            "postId" to postRef.id,
            "ownerUid" to currentUserId,
            "ownerType" to "local",
            "ownerDisplayName" to profile.fullName.take(100),
            "ownerUsernameOrHandle" to profile.username.take(50),
            "ownerAvatar" to profile.avatarValue.take(1_000),
            "postType" to "event_feedback",
            "eventId" to event.id,
            "title" to "Event feedback: ${event.title}".take(120),
            "caption" to text.trim().take(1_000),
            "tags" to (event.tags + "event feedback").map { it.lowercase() }.distinct().take(12),
            "city" to event.city.take(80),
            "neighborhood" to event.neighborhood.take(80),
            "latitude" to null,
            "longitude" to null,
            "locationLabel" to event.locationLabel?.take(200),
            "imagePlaceholder" to "event_feedback",
            "imageUrl" to "",
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp(),
            "likeCount" to 0,
            "commentCount" to 0,
            "saveCount" to 0,
            "contentLifecycle" to "persistent",
            "linkedPostId" to null,
            "expiresAt" to null,
            "status" to "active",
            "visibility" to "public",
            "mediaOwnership" to "persistent_owned",
        )
        val searchIndex = buildPublicPostSearchIndexEntry(postRef.id, postData)
        val timestamp = FieldValue.serverTimestamp()
        // The post, its search entry and the gallery counter increments commit together. The
        // gallery update needs the gallery document that publishEvent created, or the whole batch
        // fails.
        firestore.batch()
            .set(postRef, postData)
            .set(
                firestore.collection("searchIndex").document(searchIndex.id),
                searchIndex.toFirestoreData(timestamp, timestamp),
            )
            .update(
                galleryRef,
                mapOf(
                    "feedbackCount" to FieldValue.increment(1),
                    "postCount" to FieldValue.increment(1),
                    "updatedAt" to FieldValue.serverTimestamp(),
                ),
            )
            .commit()
            .addOnSuccessListener { onResult(ContentActionResult.Success(postRef.id)) }
            .addOnFailureListener { error -> onResult(ContentActionResult.Error(error.toEventMessage("Feedback"))) }
    }

    /**
     * Collection names and the session message shared by the methods above. The search index
     * collection name is written inline where it is used.
     */
    private companion object {
        const val EVENT_NEED_CARDS = "eventNeedCards"
        const val EVENT_APPLICATIONS = "eventApplications"
        const val PUBLIC_POSTS = "publicPosts"
        const val EVENT_GALLERIES = "eventGalleries"
        const val SESSION_ERROR = "Your session expired. Please log in again."
    }
}
