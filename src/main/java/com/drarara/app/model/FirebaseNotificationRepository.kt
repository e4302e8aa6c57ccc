/*
 * Reads and updates the signed-in user's notifications stored under userNotifications/{uid}/items
 * in Firestore. observeNotifications streams the newest entries to callbacks until the returned
 * subscription is removed. The mark and dismiss methods rewrite status, actionState and a server
 * updatedAt on one document, and markAllRead does the same in a batch. With no signed-in user,
 * observing yields an empty list and every write returns without doing anything.
 */
package com.drarara.app.model

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

class FirebaseNotificationRepository(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
) : NotificationRepository {
    override fun observeNotifications(
        onUpdate: (List<UserNotification>) -> Unit,
        onError: (String) -> Unit,
    ): FriendSubscription {
        // A missing or blank uid emits an empty list immediately and returns a subscription whose
        // removal does nothing.
        val uid = auth.currentUser?.uid?.takeIf { it.isNotBlank() } ?: run {
            onUpdate(emptyList())
            return FriendSubscription {}
        }
        // Only the 50 most recent documents by createdAt are listened to, and any that
        // toUserNotification cannot map are dropped.
        val registration = items(uid)
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(50)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // On error no list update is sent, only the message.
                    onError("Could not load notifications.")
                    return@addSnapshotListener
                }
                onUpdate(
                    snapshot
                        ?.documents
                        .orEmpty()
                        .mapNotNull { document -> document.toUserNotification(uid) },
                )
            }
        // Removing the subscription detaches the Firestore listener; until then, updates keep
        // arriving.
        return FriendSubscription { registration.remove() }
    }

    override fun markRead(notification: UserNotification) {
        // An existing non-blank actionState is kept, e.g. "accepted" stays, and only a blank one
        // becomes "read".
        updateStatus(notification, UserNotificationStatus.Read, notification.actionState.ifBlank { "read" })
    }

    override fun markActed(notification: UserNotification) {
        updateStatus(notification, UserNotificationStatus.Acted, "acted")
    }

    override fun dismiss(notification: UserNotification) {
        updateStatus(notification, UserNotificationStatus.Dismissed, "dismissed")
    }

    override fun markAllRead() {
        // Handles at most 50 unread documents per call in one batch, and an empty result writes
        // nothing.
        val uid = auth.currentUser?.uid ?: return
        items(uid)
            .whereEqualTo("status", UserNotificationStatus.Unread.firestoreValue)
            .limit(50)
            .get()
            .addOnSuccessListener { snapshot ->
                if (snapshot.isEmpty) return@addOnSuccessListener
                val batch = firestore.batch()
                snapshot.documents.forEach { document ->
                    batch.update(
                        document.reference,
                        mapOf(
                            "status" to UserNotificationStatus.Read.firestoreValue,
                            "actionState" to "read",
                            "updatedAt" to FieldValue.serverTimestamp(),
                        ),
                    )
                }
                batch.commit()
            }
    }

    private fun updateStatus(
        notification: UserNotification,
        status: UserNotificationStatus,
        actionState: String,
    ) {
        val uid = auth.currentUser?.uid ?: return
        // Derived notifications and ones addressed to another user are left untouched.
        if (notification.derived || notification.recipientUid != uid) {
            return
        }
        items(uid)
            .document(notification.notificationId)
            .update(
                mapOf(
                    "status" to status.firestoreValue,
                    "actionState" to actionState,
                    "updatedAt" to FieldValue.serverTimestamp(),
                ),
            )
    }

    private fun items(uid: String): CollectionReference =
        firestore
            .collection("userNotifications")
            .document(uid)
            .collection("items")
}
