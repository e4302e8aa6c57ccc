/*
 * Pairs each club Firestore read area with a log label and a text description of the collection
 * path it reads.
 */
package com.drarara.app.model

internal enum class ClubFirestoreFeature(val logValue: String, val path: String) {
    Memberships("club_memberships", "clubMemberships[uid]"),
    JoinRequests("club_join_requests", "clubJoinRequests[fromUid]"),
    Clubs("clubs", "clubs"),
    Search("club_search", "clubs[searchKeywords array-contains]"),
    Sync("club_sync", "clubs + clubMemberships[uid]")
}
