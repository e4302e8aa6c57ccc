package com.drarara.app.model

import android.content.Context

interface EventV1Repository {
    /**
     * Every observe method defaults onError to an empty lambda, so a caller that leaves it out is
     * never told when the stream fails.
     */
    fun observeMyTickets(
        onUpdate: (List<EventTicket>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeHostedEvents(
        onUpdate: (List<LocalEvent>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeDiscoverableEvents(
        city: String,
        onUpdate: (List<LocalEvent>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observePublicHostedEvents(
        hostUid: String,
        onUpdate: (List<LocalEvent>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeParticipants(
        eventId: String,
        onUpdate: (List<EventParticipant>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeIncomingInvites(
        onUpdate: (List<EventInvite>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    /**
     * The write operations return nothing directly; their outcome reaches the caller only through
     * onResult as a ContentActionResult.
     */
    fun createEvent(
        profile: UserProfile,
        businessProfile: BusinessProfile,
        draft: EventDraft,
        onResult: (ContentActionResult) -> Unit
    )

    fun updateEvent(
        event: LocalEvent,
        draft: EventDraft,
        participants: List<EventParticipant>,
        onResult: (ContentActionResult) -> Unit
    )

    fun cancelEvent(
        event: LocalEvent,
        participants: List<EventParticipant>,
        onResult: (ContentActionResult) -> Unit
    )

    fun joinPublicEvent(
        event: LocalEvent,
        profile: UserProfile,
        businessProfile: BusinessProfile,
        onResult: (ContentActionResult) -> Unit
    )

    fun inviteToPrivateEvent(
        event: LocalEvent,
        invitee: FriendPublicProfile,
        onResult: (ContentActionResult) -> Unit
    )

    fun respondToInvite(
        invite: EventInvite,
        accept: Boolean,
        profile: UserProfile,
        businessProfile: BusinessProfile,
        onResult: (ContentActionResult) -> Unit
    )

    fun markCheckIn(
        event: LocalEvent,
        participant: EventParticipant,
        checkedIn: Boolean,
        onResult: (ContentActionResult) -> Unit
    )

    /**
     * The export and share calls return their result directly as a Boolean, so no failure reason
     * reaches the caller.
     */
    fun exportParticipantsCsv(context: Context, event: LocalEvent, participants: List<EventParticipant>): Boolean

    fun exportPdfChecklist(context: Context, event: LocalEvent, participants: List<EventParticipant>): Boolean

    fun shareTicket(context: Context, ticket: EventTicket): Boolean
}
