/*
 * Keeps each signed-in user's saved posts in Firestore under userSavedPosts/<uid>/items, with one
 * document per post ID. Each operation first reads the current Firebase user and, if there is
 * none, answers with the session message without touching Firestore. Observing returns a
 * subscription whose cancel removes the snapshot listener, while save and remove report through a
 * ContentActionResult callback. Failures are logged and turned into a user message before they
 * reach the callback.
 */
package com.drarara.app.model

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

class FirebaseSavedPostRepository(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
) : SavedPostRepository {
    override fun observeSavedPosts(
        onUpdate: (List<SavedPost>) -> Unit,
        onError: (String) -> Unit
    ): ContentSubscription {
        // With no user the uid is empty, so one blank check covers both cases; the no-op
        // subscription lets callers cancel the same way on every path.
        val uid = auth.currentUser?.uid.orEmpty()
        if (uid.isBlank()) {
            onError(SESSION_ERROR)
            return ContentSubscription {}
        }
        // The logged path keeps a literal {uid} token rather than the real uid, which is passed to
        // the logger as a separate argument.
        val path = "$USER_SAVED_POSTS/{uid}/$ITEMS"
        logSavedAttempt("observe_saved_posts", path, uid)
        // Results come newest first by savedAt and are capped at 200 documents.
        val registration = firestore.collection(USER_SAVED_POSTS)
            .document(uid)
            .collection(ITEMS)
            .orderBy("savedAt", Query.Direction.DESCENDING)
            .limit(200L)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    logSavedFailure("observe_saved_posts", path, uid, error)
                    onError(error.toSavedMessage())
                    return@addSnapshotListener
                }
                // A null snapshot yields an empty list, and documents that toSavedPost cannot
                // convert are dropped; the rest are sorted again on the client by savedAtMillis.
                val posts = snapshot?.documents
                    ?.mapNotNull { it.toSavedPost() }
                    ?.sortedByDescending { it.savedAtMillis }
                    .orEmpty()
                onUpdate(posts)
            }
        return ContentSubscription { registration.remove() }
    }

    override fun save(
        post: SavedPost,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = auth.currentUser?.uid.orEmpty()
        // A post whose uid differs from the signed-in user is refused, so only the current user's
        // own list can be written.
        if (uid.isBlank() || uid != post.uid) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }
        val path = "$USER_SAVED_POSTS/{uid}/$ITEMS/${post.postId}"
        logSavedAttempt("save_post", path, uid)
        // set replaces the whole document, so saving the same post again overwrites it and resets
        // savedAt to the server time. Each text field is cut first, so a 150-character title is
        // stored as its first 120 characters.
        firestore.collection(USER_SAVED_POSTS)
            .document(uid)
            .collection(ITEMS)
            .document(post.postId)
            .set(
                mapOf(
                    "postId" to post.postId.take(200),
                    "uid" to uid,
                    "postType" to post.postType.take(60),
                    "title" to post.title.take(120),
                    "ownerUid" to post.ownerUid.take(200),
                    "ownerDisplayName" to post.ownerDisplayName.take(100),
                    "thumbnail" to post.thumbnail.take(1_000),
                    "city" to post.city.take(80),
                    "neighborhood" to post.neighborhood.take(80),
                    "savedAt" to FieldValue.serverTimestamp()
                )
            )
            .addOnSuccessListener { onResult(ContentActionResult.Success(post.postId)) }
            .addOnFailureListener { error ->
                logSavedFailure("save_post", path, uid, error)
                onResult(ContentActionResult.Error(error.toSavedMessage()))
            }
    }

    override fun remove(
        postId: String,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = auth.currentUser?.uid.orEmpty()
        if (uid.isBlank()) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }
        val path = "$USER_SAVED_POSTS/{uid}/$ITEMS/$postId"
        logSavedAttempt("remove_saved_post", path, uid)
        // Firestore reports success when deleting a document that does not exist, so removing a
        // post that was never saved still returns Success.
        firestore.collection(USER_SAVED_POSTS)
            .document(uid)
            .collection(ITEMS)
            .document(postId)
            .delete()
            .addOnSuccessListener { onResult(ContentActionResult.Success(postId)) }
            .addOnFailureListener { error ->
                logSavedFailure("remove_saved_post", path, uid, error)
                onResult(ContentActionResult.Error(error.toSavedMessage()))
            }
    }

    private companion object {
        const val USER_SAVED_POSTS = "userSavedPosts"
        const val ITEMS = "items"
        const val SESSION_ERROR = "Your session expired. Please log in again."
    }
}
