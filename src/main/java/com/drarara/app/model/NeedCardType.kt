package com.drarara.app.model

/**
 * Code should rely on firestoreValue, not the constant name, as the stored form. Changing these
 * strings would stop old values from matching.
 */
enum class NeedCardType(val firestoreValue: String) {
    BASIC_NEED("basic_need"),
    EVENT_NEED("event_need")
}
