// Part of the firebase-functions stand-in (in place of the project's server functions): the
// callables the app calls, run against the Firestore stand-in as the signed-in user, each in one
// transaction. The documents they write have the shapes the app's readers in model/ take.
package com.google.firebase.functions

import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Transaction
import com.google.android.gms.tasks.Task
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * Runs the named handler inside one Firestore transaction as the signed-in user and returns the
 * handler's result map, or throws FirebaseFunctionsException on failure. Each handler does all of
 * its reads before its first write. It checks the caller's rights and the state of the documents,
 * then writes the new or changed documents, counters and a notification or chat message.
 */
internal class LocalCallables(app: FirebaseApp) {
    private val firestore = FirebaseFirestore.getInstance(app)
    private val auth = FirebaseAuth.getInstance(app)

    fun run(name: String, data: Map<*, *>): Any? {
        val uid = auth.currentUser?.uid ?: fail(Code.UNAUTHENTICATED, "The function must be called while authenticated.")
        // The outcome is read as soon as runTransaction returns, so the transaction task must
        // already be finished; the library's Task.getResult throws IllegalStateException on a task
        // that is not complete.
        val task: Task<Map<String, Any?>> = firestore.runTransaction { transaction ->
            when (name) {
                "acceptFriendRequest" -> acceptFriendRequest(transaction, uid, data.string("requestId"))
                "joinEvent" -> joinEvent(transaction, uid, data.string("eventId"), data["inviteId"] as? String)
                "requestBusinessBooking" -> requestBooking(transaction, uid, data)
                "respondBusinessBooking" -> respondBooking(transaction, uid, data)
                "cancelBusinessBooking" -> cancelBooking(transaction, uid, data.string("bookingId"))
                else -> fail(Code.NOT_FOUND, "Function $name not found.")
            }
        }
        // Any other failure is passed on as INTERNAL with its own message, while a deployed
        // callable reports every error that is not an HttpsError to the client as INTERNAL with
        // the message "INTERNAL".
        task.exception?.let { throw it as? FirebaseFunctionsException ?: FirebaseFunctionsException(it.message ?: "INTERNAL", Code.INTERNAL) }
        return task.result
    }

    /** The receiver accepts: the friendship, the direct conversation and its first system message. */
    private fun acceptFriendRequest(transaction: Transaction, uid: String, requestId: String): Map<String, Any?> {
        val requestRef = firestore.collection("friendRequests").document(requestId)
        val request = transaction.get(requestRef)
        if (!request.exists()) fail(Code.NOT_FOUND, "This friend request no longer exists.")
        if (request.getString("toUid") != uid) fail(Code.PERMISSION_DENIED, "Only the receiver can accept this request.")
        if (request.getString("status") != "pending") fail(Code.FAILED_PRECONDITION, "This friend request is no longer pending.")
        val fromUid = request.getString("fromUid").orEmpty()
        val members = listOf(fromUid, uid).sorted()
        val pairId = members.joinToString("_")
        val profiles = members.associateWith { memberUid ->
            val profile = transaction.get(directory(memberUid))
            val prefix = if (memberUid == fromUid) "from" else "to"
            mapOf(
                "uid" to memberUid,
                "displayName" to (profile.getString("displayName") ?: request.getString("${prefix}DisplayName")).orEmpty(),
                "username" to (profile.getString("username") ?: request.getString("${prefix}Username")).orEmpty(),
                "avatar" to (profile.getString("avatar") ?: request.getString("${prefix}Avatar")).orEmpty()
            )
        }
        val conversationRef = firestore.collection("conversations").document(pairId)
        val messageRef = conversationRef.collection("messages").document("${pairId}_friendship_started")
        val now = FieldValue.serverTimestamp()
        transaction.update(requestRef, mapOf("status" to "accepted", "updatedAt" to now))
        transaction.set(firestore.collection("friendships").document(pairId), mapOf(
            "pairId" to pairId,
            "memberUids" to members,
            "memberA" to profiles.getValue(members[0]),
            "memberB" to profiles.getValue(members[1]),
            "createdAt" to now,
            "updatedAt" to now,
            "lastInteractionAt" to now
        ))
        transaction.set(conversationRef, mapOf(
            "conversationId" to pairId,
            "type" to "direct",
            "memberUids" to members,
            "memberNames" to profiles.mapValues { it.value["displayName"] },
            "memberUsernames" to profiles.mapValues { it.value["username"] },
            "memberAvatars" to profiles.mapValues { it.value["avatar"] },
            "isPrivate" to true,
            "createdAt" to now,
            "updatedAt" to now,
            "lastMessage" to FRIENDSHIP_MESSAGE,
            "lastMessageAt" to now,
            "lastSenderUid" to "",
            "unreadCounts" to members.associateWith { 0L },
            "sourceFriendshipId" to pairId
        ))
        transaction.set(messageRef, message(messageRef, pairId, "", "", FRIENDSHIP_MESSAGE, "system"))
        val accepter = profiles.getValue(uid)
        notify(transaction, fromUid, "friend_accepted", "friend_request", requestId, accepter,
            "${accepter["displayName"]} accepted your friend request", "You can now message each other.", conversationId = pairId)
        return mapOf("pairId" to pairId, "conversationId" to pairId)
    }

    /** A ticket for the caller: the next sequence number of the event, and its participant document. */
    private fun joinEvent(transaction: Transaction, uid: String, eventId: String, inviteId: String?): Map<String, Any?> {
        val eventRef = firestore.collection("events").document(eventId)
        val event = transaction.get(eventRef)
        if (!event.exists() || event.getString("status") == "cancelled") fail(Code.NOT_FOUND, "This event is no longer available.")
        val participantId = "${eventId}_$uid".replace(Regex("[^A-Za-z0-9_\\-]"), "_").take(220)
        val participantRef = firestore.collection("eventParticipants").document(participantId)
        val existing = transaction.get(participantRef)
        val inviteRef = inviteId?.let { firestore.collection("eventInvites").document(it) }
        val invite = inviteRef?.let(transaction::get)
        if (invite != null && (!invite.exists() || invite.getString("toUid") != uid || invite.getString("eventId") != eventId)) {
            fail(Code.PERMISSION_DENIED, "This invite is not yours.")
        }
        if (event.getString("accessType") == "private" && invite == null && !existing.exists()) {
            fail(Code.PERMISSION_DENIED, "This event is by invite only.")
        }
        val profile = transaction.get(directory(uid))
        val now = FieldValue.serverTimestamp()
        if (existing.exists() && existing.getString("status") == "joined") {
            return mapOf("participantId" to participantId, "ticketNumber" to existing.getString("ticketNumber"))
        }
        val sequence = (event.getLong("ticketSequenceCounter") ?: 0L) + 1
        val ticketNumber = "${eventCode(event.getString("title").orEmpty(), event.getTimestamp("startAt"))}-${sequence.toString().padStart(4, '0')}"
        val business = profile.getString("accountType") == "business"
        val displayName = profile.getString("displayName") ?: auth.currentUser?.displayName.orEmpty()
        transaction.set(participantRef, mapOf(
            "participantId" to participantId,
            "eventId" to eventId,
            "uid" to uid,
            "displayName" to displayName.take(100),
            "handle" to (if (business) profile.getString("businessHandle") else profile.getString("username")).orEmpty().take(60),
            "avatarUrl" to profile.getString("avatar").orEmpty().ifBlank { displayName.take(2).uppercase() }.take(500),
            "accountType" to if (business) "business" else "user",
            "role" to "participant",
            "status" to "joined",
            "ticketSequence" to sequence,
            "ticketNumber" to ticketNumber,
            "joinedAt" to now,
            "checkedIn" to false,
            "checkedInAt" to null,
            "checkedInByUid" to null,
            "updatedAt" to now
        ))
        transaction.update(eventRef, mapOf(
            "ticketSequenceCounter" to sequence,
            "participantCount" to FieldValue.increment(1L),
            "updatedAt" to now
        ))
        if (inviteRef != null) transaction.update(inviteRef, mapOf("status" to "accepted", "updatedAt" to now))
        val host = mapOf(
            "uid" to event.getString("hostUid"),
            "displayName" to event.getString("hostDisplayName"),
            "username" to event.getString("hostHandle"),
            "avatar" to event.getString("hostAvatarUrl")
        )
        notify(transaction, uid, "event_ticket", "event", eventId, host,
            "Your ticket for ${event.getString("title").orEmpty()}", ticketNumber)
        return mapOf("participantId" to participantId, "ticketNumber" to ticketNumber)
    }

    /** A customer asks a business that takes table bookings for a table, within its booking rules. */
    private fun requestBooking(transaction: Transaction, uid: String, data: Map<*, *>): Map<String, Any?> {
        val bookingId = data.string("bookingId")
        val businessId = data.string("businessId")
        val startAtMillis = (data["startAtMillis"] as? Number)?.toLong() ?: fail(Code.INVALID_ARGUMENT, "A booking time is required.")
        val partySize = (data["partySize"] as? Number)?.toInt() ?: fail(Code.INVALID_ARGUMENT, "A party size is required.")
        val business = transaction.get(directory(businessId))
        if (business.getString("accountType") != "business" || business.getBoolean("tableBookingEnabled") != true) {
            fail(Code.FAILED_PRECONDITION, "This business is not taking table bookings.")
        }
        if (businessId == uid) fail(Code.INVALID_ARGUMENT, "You cannot book a table at your own business.")
        val maxGuests = business.getLong("maxGuestsPerBooking") ?: 8
        if (partySize < 1 || partySize > maxGuests) fail(Code.INVALID_ARGUMENT, "Party size must be between 1 and $maxGuests.")
        val now = System.currentTimeMillis()
        val earliest = now + (business.getLong("minimumAdvanceMinutes") ?: 60) * 60_000
        val latest = now + (business.getLong("bookingHorizonDays") ?: 7) * 86_400_000
        if (startAtMillis < earliest || startAtMillis > latest) fail(Code.INVALID_ARGUMENT, "This time is outside the business's booking window.")
        val bookingRef = firestore.collection("businessBookings").document(bookingId)
        val existing = transaction.get(bookingRef)
        if (existing.exists()) {
            if (existing.getString("customerUid") != uid) fail(Code.ALREADY_EXISTS, "This booking already exists.")
            return mapOf("bookingId" to bookingId, "status" to existing.getString("status"))
        }
        val customer = transaction.get(directory(uid))
        val conversationRef = firestore.collection("conversations").document("business_${businessId}_customer_$uid")
        val conversation = transaction.get(conversationRef)
        val booking = mapOf(
            "bookingId" to bookingId,
            "businessId" to businessId,
            "businessOwnerUid" to businessId,
            "customerUid" to uid,
            "customerName" to customer.getString("displayName").orEmpty(),
            "businessName" to business.getString("businessName").orEmpty(),
            "businessAddress" to business.getString("publicAddress").orEmpty(),
            "startAt" to Timestamp(Date(startAtMillis)),
            "partySize" to partySize,
            "specialRequest" to (data["specialRequest"] as? String).orEmpty().take(300),
            "status" to "REQUESTED",
            "tableLabel" to "",
            "assignOnArrival" to false,
            "bookingCode" to bookingCode(),
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp(),
            "confirmedAt" to null
        )
        transaction.set(bookingRef, booking)
        if (!conversation.exists()) transaction.set(conversationRef, businessConversation(conversationRef.id, business, customer, uid))
        postBookingMessage(transaction, conversationRef, booking, uid, customer.getString("displayName").orEmpty(), "system",
            "Table request: $partySize ${if (partySize == 1) "guest" else "guests"} on ${bookingTime(startAtMillis)}.")
        return mapOf("bookingId" to bookingId, "status" to "REQUESTED")
    }

    /** The business confirms (with a table, or one assigned on arrival) or rejects a request. */
    private fun respondBooking(transaction: Transaction, uid: String, data: Map<*, *>): Map<String, Any?> {
        val bookingId = data.string("bookingId")
        val decision = data.string("decision").takeIf { it == "CONFIRMED" || it == "REJECTED" }
            ?: fail(Code.INVALID_ARGUMENT, "The decision must be CONFIRMED or REJECTED.")
        val bookingRef = firestore.collection("businessBookings").document(bookingId)
        val booking = transaction.get(bookingRef)
        if (!booking.exists()) fail(Code.NOT_FOUND, "This booking no longer exists.")
        if (booking.getString("businessOwnerUid") != uid) fail(Code.PERMISSION_DENIED, "Only the business can respond to this booking.")
        if (booking.getString("status") != "REQUESTED") fail(Code.FAILED_PRECONDITION, "This booking has already been answered.")
        val conversationRef = firestore.collection("conversations")
            .document("business_${uid}_customer_${booking.getString("customerUid")}")
        val conversation = transaction.get(conversationRef)
        val tableLabel = (data["tableLabel"] as? String).orEmpty().trim().take(40)
        val assignOnArrival = data["assignOnArrival"] == true || tableLabel.isBlank()
        val updates = if (decision == "CONFIRMED") {
            mapOf("status" to decision, "tableLabel" to tableLabel, "assignOnArrival" to assignOnArrival,
                "confirmedAt" to FieldValue.serverTimestamp(), "updatedAt" to FieldValue.serverTimestamp())
        } else {
            mapOf("status" to decision, "updatedAt" to FieldValue.serverTimestamp())
        }
        transaction.update(bookingRef, updates)
        val updated = booking.data.orEmpty() + updates
        val businessName = booking.getString("businessName").orEmpty()
        if (conversation.exists()) {
            if (decision == "CONFIRMED") {
                postBookingMessage(transaction, conversationRef, updated, uid, businessName, "booking_confirmation",
                    "Booking confirmed for ${bookingTime(booking.getTimestamp("startAt"))}.")
            } else {
                postBookingMessage(transaction, conversationRef, updated, uid, businessName, "system",
                    "$businessName could not take this booking.")
            }
        }
        return mapOf("bookingId" to bookingId, "status" to decision)
    }

    /** Either side cancels a booking that is still requested or confirmed. */
    private fun cancelBooking(transaction: Transaction, uid: String, bookingId: String): Map<String, Any?> {
        val bookingRef = firestore.collection("businessBookings").document(bookingId)
        val booking = transaction.get(bookingRef)
        if (!booking.exists()) fail(Code.NOT_FOUND, "This booking no longer exists.")
        val customerUid = booking.getString("customerUid").orEmpty()
        val ownerUid = booking.getString("businessOwnerUid").orEmpty()
        if (uid != customerUid && uid != ownerUid) fail(Code.PERMISSION_DENIED, "This booking is not yours.")
        if (booking.getString("status") !in setOf("REQUESTED", "CONFIRMED")) fail(Code.FAILED_PRECONDITION, "This booking can no longer be cancelled.")
        val conversationRef = firestore.collection("conversations").document("business_${ownerUid}_customer_$customerUid")
        val conversation = transaction.get(conversationRef)
        val sender = transaction.get(directory(uid)).getString("displayName").orEmpty()
        val updates = mapOf("status" to "CANCELLED", "updatedAt" to FieldValue.serverTimestamp())
        transaction.update(bookingRef, updates)
        if (conversation.exists()) {
            postBookingMessage(transaction, conversationRef, booking.data.orEmpty() + updates, uid, sender, "system",
                "Booking for ${bookingTime(booking.getTimestamp("startAt"))} was cancelled.")
        }
        return mapOf("bookingId" to bookingId, "status" to "CANCELLED")
    }

    private fun businessConversation(id: String, business: DocumentSnapshot, customer: DocumentSnapshot, customerUid: String): Map<String, Any?> {
        val businessUid = business.id
        val businessName = business.getString("businessName").orEmpty().ifBlank { "Local business" }
        val handle = business.getString("businessHandle").orEmpty()
        val avatar = business.getString("avatar").orEmpty().ifBlank { businessName.take(2).uppercase() }
        val customerName = customer.getString("displayName").orEmpty()
        val customerUsername = customer.getString("username").orEmpty()
        val customerAvatar = customer.getString("avatar").orEmpty()
        val members = listOf(businessUid, customerUid)
        return mapOf(
            "conversationId" to id,
            "type" to "business_customer",
            "memberUids" to members,
            "memberNames" to mapOf(businessUid to businessName, customerUid to customerName),
            "memberUsernames" to mapOf(businessUid to handle, customerUid to customerUsername),
            "memberAvatars" to mapOf(businessUid to avatar, customerUid to customerAvatar),
            "businessUid" to businessUid,
            "customerUid" to customerUid,
            "businessName" to businessName,
            "businessHandle" to handle,
            "businessAvatar" to avatar,
            "customerName" to customerName,
            "customerUsername" to customerUsername,
            "customerAvatar" to customerAvatar,
            "title" to businessName,
            "avatar" to avatar,
            "clubId" to "",
            "isPrivate" to false,
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp(),
            "lastMessage" to "",
            "lastMessageAt" to FieldValue.serverTimestamp(),
            "lastSenderUid" to "",
            "unreadCounts" to members.associateWith { 0L },
            "sourceFriendshipId" to ""
        )
    }

    /** A booking message in the business chat, which also becomes the chat's preview and unread count. */
    private fun postBookingMessage(
        transaction: Transaction,
        conversationRef: DocumentReference,
        booking: Map<String, Any?>,
        senderUid: String,
        senderName: String,
        type: String,
        text: String
    ) {
        val messageRef = conversationRef.collection("messages").document()
        transaction.set(messageRef, message(messageRef, conversationRef.id, senderUid, senderName, text, type) + mapOf(
            "bookingId" to booking["bookingId"],
            "businessId" to booking["businessId"],
            "businessName" to booking["businessName"],
            "businessAddress" to booking["businessAddress"],
            "bookingCode" to booking["bookingCode"],
            "startAt" to booking["startAt"],
            "partySize" to booking["partySize"],
            "tableLabel" to booking["tableLabel"],
            "assignOnArrival" to booking["assignOnArrival"]
        ))
        val receiverUid = if (senderUid == booking["customerUid"]) booking["businessOwnerUid"] else booking["customerUid"]
        transaction.update(conversationRef, mapOf(
            "lastMessage" to text,
            "lastMessageAt" to FieldValue.serverTimestamp(),
            "lastSenderUid" to senderUid,
            "updatedAt" to FieldValue.serverTimestamp(),
            "unreadCounts.$receiverUid" to FieldValue.increment(1L)
        ))
    }

    /** An item of the recipient's userNotifications, with the fields the app's notification reader takes. */
    private fun notify(
        transaction: Transaction,
        recipientUid: String,
        type: String,
        sourceType: String,
        sourceId: String,
        actor: Map<String, String?>,
        title: String,
        subtitle: String,
        conversationId: String = ""
    ) {
        val id = listOf(type, sourceId, actor["uid"].orEmpty()).joinToString("_").replace(Regex("[^A-Za-z0-9_\\-]"), "_").take(220)
        transaction.set(firestore.collection("userNotifications").document(recipientUid).collection("items").document(id), mapOf(
            "notificationId" to id,
            "recipientUid" to recipientUid,
            "actorUid" to actor["uid"].orEmpty(),
            "actorName" to actor["displayName"].orEmpty().take(100),
            "actorHandle" to actor["username"].orEmpty().take(60),
            "actorAvatar" to actor["avatar"].orEmpty().take(500),
            "type" to type,
            "title" to title.take(140),
            "subtitle" to subtitle.take(300),
            "sourceType" to sourceType,
            "sourceId" to sourceId.take(220),
            "conversationId" to conversationId,
            "groupId" to "",
            "clubId" to "",
            "postId" to "",
            "businessUid" to "",
            "status" to "unread",
            "actionState" to "",
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp()
        ))
    }

    private fun message(ref: DocumentReference, conversationId: String, senderUid: String, senderName: String, text: String, type: String) = mapOf(
        "messageId" to ref.id,
        "conversationId" to conversationId,
        "senderUid" to senderUid,
        "senderDisplayName" to senderName,
        "senderAvatar" to "",
        "text" to text,
        "type" to type,
        "audioUrl" to null,
        "audioDurationMs" to null,
        "createdAt" to FieldValue.serverTimestamp(),
        "status" to "sent",
        "blockedByFilter" to false
    )

    private fun directory(uid: String) = firestore.collection("publicDirectory").document(uid)

    private fun Map<*, *>.string(key: String): String =
        (this[key] as? String)?.takeIf { it.isNotBlank() } ?: fail(Code.INVALID_ARGUMENT, "$key is required.")

    private fun fail(code: Code, message: String): Nothing = throw FirebaseFunctionsException(message, code)

    private companion object {
        const val FRIENDSHIP_MESSAGE = "You are now friends. Say Hii 👋"
        const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

        // Up to three word initials of the title and the start year's two digits, as on the app's tickets.
        fun eventCode(title: String, startAt: Timestamp?): String {
            val initials = title.split(Regex("\\s+"))
                .mapNotNull { word -> word.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar() }
                .take(3).joinToString("").ifBlank { "JL" }
            return initials + SimpleDateFormat("yy", Locale.US).format(startAt?.toDate() ?: Date(0))
        }

        fun bookingCode(): String = String(CharArray(6) { CODE_CHARS[Random.nextInt(CODE_CHARS.length)] })

        fun bookingTime(startAt: Any?): String {
            val date = when (startAt) {
                is Timestamp -> startAt.toDate()
                is Long -> Date(startAt)
                else -> return "the booked time"
            }
            return SimpleDateFormat("EEE d MMM, HH:mm", Locale.US).format(date)
        }
    }
}

private typealias Code = FirebaseFunctionsException.Code
