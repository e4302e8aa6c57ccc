/*
 * Maps each conversation kind to its stored string; fromFirestore returns null for unknown or null
 * values.
 */
package com.drarara.app.model

enum class ConversationType(val firestoreValue: String) {
    Direct("direct"),
    Club("club"),
    Group("group"),
    BusinessCustomer("business_customer"),
    Business("business");

    companion object {
        fun fromFirestore(value: String?): ConversationType? {
            return values().firstOrNull { it.firestoreValue == value }
        }
    }
}
