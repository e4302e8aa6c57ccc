/*
 * Gives each feed interaction a stored string and a signed point weight, where negative points
 * mark rejection.
 */
package com.drarara.app.model

enum class RecommendationAction(val firestoreValue: String, val points: Int) {
    Impression("impression", 0),
    ImmediateSkip("immediate_skip", -2),
    Watched25("watched_25", 1),
    Watched50("watched_50", 2),
    Watched75("watched_75", 4),
    Completed("completed", 6),
    Rewatched("rewatched", 8),
    OpenedFullPost("opened_full_post", 3),
    ProfileVisit("profile_visit", 4),
    Like("like", 3),
    Reply("reply", 4),
    Save("save", 6),
    Share("share", 7),
    Message("message", 7),
    Directions("directions", 8),
    EventJoin("event_join", 8),
    /**
     * Report's -20 reaches the full -1.0 once the affinity updater divides points by 20.
     */
    NotInterested("not_interested", -12),
    HideCreator("hide_creator", -15),
    Report("report", -20)
}
