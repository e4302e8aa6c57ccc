package com.drarara.app.model

/**
 * Current lifecycle of an ad campaign, with the value stored in Firestore.
 */
enum class AdCampaignStatus(val firestoreValue: String) {
    /**
     * firestoreValue is the stored string, independent of the Kotlin constant names.
     */
    Draft("draft"),
    PendingPayment("pending_payment"),
    Active("active"),
    Paused("paused"),
    Completed("completed")
}
