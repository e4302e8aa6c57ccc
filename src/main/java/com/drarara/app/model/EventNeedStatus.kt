/*
 * Event lifecycle states, each paired with the lowercase string stored in Firestore.
 */
package com.drarara.app.model

enum class EventNeedStatus(val firestoreValue: String) {
    OPEN("open"),
    FULL("full"),
    CLOSED("closed"),
    ENDED("ended")
}
