/*
 * Lists the states of an event application, each paired with a lowercase firestoreValue string.
 */
package com.drarara.app.model

enum class EventApplicationStatus(
    val firestoreValue: String,
) {
    PENDING("pending"),
    ACCEPTED("accepted"),
    REJECTED("rejected"),
    CANCELLED("cancelled"),
}
