// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException, EventListener and
// ListenerRegistration (firebase-firestore).
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

/**
 * Firestore error with its status code; EventListener and ListenerRegistration are single-method
 * interfaces.
 */
class FirebaseFirestoreException : FirebaseException {
    val code: Code

    constructor(message: String, code: Code) : super(message) {
        this.code = code
    }

    constructor(message: String, code: Code, cause: Throwable) : super(message, cause) {
        this.code = code
    }

    enum class Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS,
        PERMISSION_DENIED, RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE,
        UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS, UNAUTHENTICATED
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}
