/*
 * Contract for event actions backed by a remote store: each write reports its outcome
 * asynchronously through an onResult callback instead of returning, and each observer pushes list
 * updates to onUpdate and returns a ContentSubscription handle.
 */
package com.drarara.app.model

interface EventNeedRepository {
    fun publishEvent(
        profile: UserProfile,
        event: NeedCard,
        onResult: (ContentActionResult) -> Unit
    )

    fun applyToEvent(
        event: NeedCard,
        profile: UserProfile,
        answer: String,
        note: String,
        onResult: (ContentActionResult) -> Unit
    )

    fun updateApplication(
        event: NeedCard,
        application: EventApplication,
        accept: Boolean,
        onResult: (ContentActionResult) -> Unit
    )

    fun closeEvent(event: NeedCard, onResult: (ContentActionResult) -> Unit)

    fun publishFeedback(
        profile: UserProfile,
        event: NeedCard,
        text: String,
        onResult: (ContentActionResult) -> Unit
    )

    /**
     * onError defaults to a no-op, so callers that omit it get no failure signal at all.
     */
    fun observeOwnApplications(
        onUpdate: (List<EventApplication>) -> Unit,
        onError: (String) -> Unit = {}
    ): ContentSubscription

    fun observeApplications(
        eventId: String,
        onUpdate: (List<EventApplication>) -> Unit,
        onError: (String) -> Unit = {}
    ): ContentSubscription
}
