package com.drarara.app.model

/** Where the business profile was discovered. */
enum class BusinessAnalyticsSource(val firestoreValue: String) {
    /**
     * The firestoreValue string is kept apart from the constant name, so a constant can be renamed
     * without changing the string.
     */
    Explore("explore"),
    Search("search"),
    CitysNew("citys_new"),
    ForYou("for_you"),
    Shared("shared"),
    Unknown("unknown"),
}
