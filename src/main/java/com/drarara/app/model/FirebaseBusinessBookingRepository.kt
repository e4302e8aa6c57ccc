/*
 * Carries the app's business booking operations over Firebase. A profile lookup is one read of a
 * public directory document. The two observe methods share one live query on the bookings
 * collection, filtered by either the customer field or the owner field. The three write actions
 * (request, respond, cancel) go to named callable functions through one helper, which turns the
 * function's reply, or its failure, into a BusinessBookingResult. Observers return a subscription
 * whose close removes the Firestore listener.
 */
package com.drarara.app.model

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.functions.FirebaseFunctions

/**
 * Callable functions are looked up in the us-central1 region, so each function name used below is
 * resolved there.
 */
class FirebaseBusinessBookingRepository(
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
    private val functions: FirebaseFunctions = FirebaseFunctions.getInstance("us-central1")
) : BusinessBookingRepository {

    /**
     * A failed read and a snapshot that toPublicBusinessProfile maps to null both reach onResult
     * as null, so the caller cannot tell a missing profile from a read error.
     */
    override fun loadPublicBusinessProfile(
        businessId: String,
        onResult: (BusinessProfile?) -> Unit
    ) {
        firestore
            .collection("publicDirectory")
            .document(businessId)
            .get()
            .addOnSuccessListener { snapshot -> onResult(snapshot.toPublicBusinessProfile()) }
            .addOnFailureListener { onResult(null) }
    }

    override fun observeCustomerBookings(
        customerUid: String,
        onUpdate: (List<BusinessBooking>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        return observe("customerUid", customerUid, onUpdate, onError)
    }

    override fun observeBusinessBookings(
        ownerUid: String,
        onUpdate: (List<BusinessBooking>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        return observe("businessOwnerUid", ownerUid, onUpdate, onError)
    }

    override fun requestBooking(
        bookingId: String,
        businessId: String,
        startAtMillis: Long,
        partySize: Int,
        specialRequest: String,
        onResult: (BusinessBookingResult) -> Unit
    ) {
        // The free-text note is cut to its first 300 characters before it is sent, so a
        // 450-character request arrives as 300 characters.
        call(
            name = "requestBusinessBooking",
            data = mapOf(
                "bookingId" to bookingId,
                "businessId" to businessId,
                "startAtMillis" to startAtMillis,
                "partySize" to partySize,
                "specialRequest" to specialRequest.take(300)
            ),
            onResult = onResult
        )
    }

    override fun respond(
        bookingId: String,
        confirm: Boolean,
        tableLabel: String,
        assignOnArrival: Boolean,
        onResult: (BusinessBookingResult) -> Unit
    ) {
        // The boolean becomes one of two decision strings, and the table label is trimmed, so " T4
        // " is sent as "T4".
        call(
            name = "respondBusinessBooking",
            data = mapOf(
                "bookingId" to bookingId,
                "decision" to if (confirm) "CONFIRMED" else "REJECTED",
                "tableLabel" to tableLabel.trim(),
                "assignOnArrival" to assignOnArrival
            ),
            onResult = onResult
        )
    }

    override fun cancel(
        bookingId: String,
        onResult: (BusinessBookingResult) -> Unit
    ) {
        call("cancelBusinessBooking", mapOf("bookingId" to bookingId), onResult)
    }

    /**
     * Bookings arrive newest first by startAt. On a listener error only onError runs, so the
     * caller keeps the last list it received. Documents that toBusinessBooking cannot map are
     * dropped without failing the update, and a null snapshot yields an empty list.
     */
    private fun observe(
        ownerField: String,
        uid: String,
        onUpdate: (List<BusinessBooking>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val registration = firestore
            .collection("businessBookings")
            .whereEqualTo(ownerField, uid)
            .orderBy("startAt", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(error.message ?: "Bookings could not be loaded.")
                    return@addSnapshotListener
                }
                onUpdate(
                    snapshot?.documents
                        ?.mapNotNull { it.toBusinessBooking() }
                        .orEmpty()
                )
            }
        return FriendSubscription(registration::remove)
    }

    /**
     * The reply's bookingId is used when it is a string; otherwise the bookingId from the request
     * map is used, which every caller here supplies.
     */
    private fun call(
        name: String,
        data: Map<String, Any?>,
        onResult: (BusinessBookingResult) -> Unit
    ) {
        functions
            .getHttpsCallable(name)
            .call(data)
            .addOnSuccessListener { result ->
                val payload = result.data as? Map<*, *>
                // The status string is matched to an enum constant with valueOf inside
                // runCatching. A missing status, or one that names no constant, falls back to
                // REQUESTED. So a reply that carries only the booking id gives Success(that id,
                // REQUESTED).
                onResult(
                    BusinessBookingResult.Success(
                        bookingId = payload?.get("bookingId") as? String
                            ?: data["bookingId"] as String,
                        status = (payload?.get("status") as? String)
                            ?.let { value -> runCatching { BusinessBookingStatus.valueOf(value) }.getOrNull() }
                            ?: BusinessBookingStatus.REQUESTED
                    )
                )
            }
            .addOnFailureListener { error ->
                onResult(BusinessBookingResult.Error(error.message ?: "Booking action failed."))
            }
    }

}
