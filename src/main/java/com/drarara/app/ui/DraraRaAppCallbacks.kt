/*
 * These functions act for DraraRaApp after a UI action and change state that the caller owns and
 * hands in, such as Compose MutableState, MutableIntState and SnapshotStateList holders. Most of
 * them call a repository and make their state changes inside its callback, so the UI changes only
 * after the repository answers. On success the publish paths put the draft at the top of its list,
 * clear the composer and pending routes, select tab 0 and show a toast. On failure they show the
 * repository's message instead. A null repository means the action cannot run: publishing shows a
 * toast, and flash marking and analytics do nothing.
 */
package com.drarara.app.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.drarara.app.model.AuthRepository
import com.drarara.app.model.AuthResult
import com.drarara.app.model.BusinessAnalyticsEventType
import com.drarara.app.model.BusinessAnalyticsSource
import com.drarara.app.model.BusinessConversationOpenResult
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.Club
import com.drarara.app.model.ContentActionResult
import com.drarara.app.model.FirebaseContentRepository
import com.drarara.app.model.FirebaseEventNeedRepository
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.NeedCard
import com.drarara.app.model.UserContentType
import com.drarara.app.model.UserProfile
import com.drarara.app.model.isEventNeed
import com.drarara.app.platform.AppTelemetry
import com.drarara.app.platform.ApproximateLocation

// Callbacks used by DraraRaApp once UI actions finish: publishing posts and needs,
// logging out, saving profile and location settings, marking flashes as viewed and
// opening club and business chats.

internal fun publishMoment(
    contentRepository: FirebaseContentRepository?,
    showToast: (String) -> Unit,
    composerMomentType: UserContentType,
    currentUser: MutableState<UserProfile>,
    momentFeed: SnapshotStateList<LocalMoment>,
    composerRoute: MutableState<String?>,
    pendingRoute: MutableState<String?>,
    selectedTab: MutableIntState,
    draft: LocalMoment,
    onPublishResult: (ContentActionResult) -> Unit,
) {
    // With no repository, an Error goes to onPublishResult before the toast, so the caller sees
    // the same failure path it would get from a failed remote save.
    if (contentRepository == null) {
        val error = ContentActionResult.Error("Post saving is unavailable for this build.")
        onPublishResult(error)
        showToast(error.message)
        return
    }
    // currentUser.value is read when the call is made, so a later change to the user does not
    // affect this publish.
    contentRepository.publishLocalMoment(currentUser.value, draft, composerMomentType) { result ->
        onPublishResult(result)
        when (result) {
            is ContentActionResult.Success -> {
                // The club flag is always false here, while publishNeedCard sets it from clubId.
                AppTelemetry.contentPublished(
                    composerMomentType.postType,
                    draft.effectiveMediaType.name.lowercase(),
                    false,
                )
                // Removing by id before inserting at index 0 means a draft that is already in the
                // feed is moved to the top instead of appearing twice.
                momentFeed.removeAll { it.id == draft.id }
                momentFeed.add(0, draft)
                // Both routes are cleared and tab 0 is selected so the composer closes and the
                // user lands on the feed that now shows the draft.
                composerRoute.value = null
                pendingRoute.value = null
                selectedTab.intValue = 0
                showToast("${composerMomentType.displayName} published.")
            }
            is ContentActionResult.Error -> showToast(result.message)
        }
    }
}

internal fun publishNeedCard(
    firebaseEventNeedRepository: FirebaseEventNeedRepository?,
    contentRepository: FirebaseContentRepository?,
    showToast: (String) -> Unit,
    currentUser: MutableState<UserProfile>,
    needStream: SnapshotStateList<NeedCard>,
    composerRoute: MutableState<String?>,
    composerError: MutableState<String?>,
    composerNeedCategory: MutableState<String>,
    pendingRoute: MutableState<String?>,
    selectedTab: MutableIntState,
    composerNeedDraft: NeedCard,
) {
    // Event needs go to the event repository, everything else to the content repository.
    val result: (((ContentActionResult) -> Unit) -> Unit)? = when {
            // The repository is chosen by isEventNeed alone, so an event need with only a content
            // repository (or a plain need with only an event repository) falls to null rather than
            // to the other repository.
            composerNeedDraft.isEventNeed() && firebaseEventNeedRepository != null -> {
                { onPublished -> publishEventNeedCard(firebaseEventNeedRepository, composerNeedDraft, currentUser, onPublished) }
            }
            !composerNeedDraft.isEventNeed() && contentRepository != null -> {
                { onPublished -> publishStandardNeed(contentRepository, composerNeedDraft, currentUser, onPublished) }
            }
            else -> null
        }
    // Unlike publishMoment, this path has no result callback, so a missing repository is reported
    // only by the toast.
    if (result == null) {
        showToast("Post saving is unavailable for this build.")
        return
    }
    result { publishResult ->
        when (publishResult) {
            is ContentActionResult.Success -> {
                // The telemetry type is picked in order: an event need with clubId "c1" gives
                // "club_event", an event need with no club gives "event", a plain need with a club
                // gives "club_post", and anything else gives "need". A blank clubId counts as no
                // club.
                AppTelemetry.contentPublished(
                    when {
                        composerNeedDraft.isEventNeed() && !composerNeedDraft.clubId.isNullOrBlank() -> "club_event"
                        composerNeedDraft.isEventNeed() -> "event"
                        !composerNeedDraft.clubId.isNullOrBlank() -> "club_post"
                        else -> "need"
                    },
                    "none",
                    !composerNeedDraft.clubId.isNullOrBlank(),
                )
                // This is the same remove-then-prepend step as the moment feed, keyed on the
                // draft's id.
                needStream.removeAll { it.id == composerNeedDraft.id }
                needStream.add(0, composerNeedDraft)
                composerRoute.value = null
                // Besides the routes, the error is cleared and the category is set back to "Basic
                // Need", so the next need composer opens in its starting state.
                composerError.value = null
                composerNeedCategory.value = "Basic Need"
                pendingRoute.value = null
                selectedTab.intValue = 0
                showToast(
                    if (composerNeedDraft.isEventNeed()) {
                        "Event Need published."
                    } else {
                        "Need Card posted and saved."
                    }
                )
            }
            is ContentActionResult.Error -> showToast(publishResult.message)
        }
    }
}

internal fun publishEventNeedCard(
    eventRepository: FirebaseEventNeedRepository,
    composerNeedDraft: NeedCard,
    currentUser: MutableState<UserProfile>,
    callback: (ContentActionResult) -> Unit,
) {
    // The current user is read when this runs, and the callback is passed on unchanged.
    eventRepository.publishEvent(currentUser.value, composerNeedDraft, callback)
}

internal fun publishStandardNeed(
    contentRepository: FirebaseContentRepository,
    composerNeedDraft: NeedCard,
    currentUser: MutableState<UserProfile>,
    callback: (ContentActionResult) -> Unit,
) {
    // The current user is read when this runs, and the callback is passed on unchanged.
    contentRepository.publishNeed(currentUser.value, composerNeedDraft, callback)
}

internal fun logoutAndClearCredentials(
    authRepository: AuthRepository,
    context: Context,
    cleared: () -> Unit,
) {
    // logout runs first, and cleared is called only from inside clearCredentialState's callback,
    // after credential clearing reports back.
    authRepository.logout()
    authRepository.clearCredentialState(context) {
        cleared()
    }
}

internal fun openBusinessPostEntry(
    ownsBusinessProfile: Boolean,
    ownedBusinessProfile: BusinessProfile?,
    showToast: (String) -> Unit,
    pendingRoute: MutableState<String?>,
    composerRoute: MutableState<String?>,
) {
    when {
        // An owner whose profile is loaded goes to the business post route. An owner whose profile
        // is still null only sees a toast. A non-owner opens the ordinary "content:Post" composer.
        ownsBusinessProfile && ownedBusinessProfile != null -> pendingRoute.value = "business_create_post"
        ownsBusinessProfile -> showToast("Business profile is unavailable right now.")
        else -> composerRoute.value = "content:Post"
    }
}

internal fun applyApproximateLocation(
    sessionOnly: Boolean,
    showToast: (String) -> Unit,
    authRepository: AuthRepository,
    currentUser: MutableState<UserProfile>,
    location: ApproximateLocation,
) {
    // The stored coordinates are the location's rounded values, together with the time the
    // location was captured.
    val updated = currentUser.value.copy(
        lastKnownApproxLatitude = location.roundedLatitude,
        lastKnownApproxLongitude = location.roundedLongitude,
        lastKnownLocationUpdatedAt = location.capturedAt,
    )
    // In session-only mode the change lives only in currentUser, and nothing is sent to the
    // repository.
    if (sessionOnly) {
        currentUser.value = updated
        showToast("Approximate location is active for this session. Business discovery settings remain in Profile.")
        return
    }
    // currentUser is replaced only on AuthResult.Success, so a failed save keeps the previous
    // location in memory.
    authRepository.completeLocalUserSetup(updated) { result ->
        if (result is AuthResult.Success) {
            currentUser.value = updated
            showToast("Approximate location preference saved.")
        } else {
            showToast("Approximate location preference could not be saved.")
        }
    }
}

internal fun markFlashViewed(
    contentRepository: FirebaseContentRepository?,
    viewedFlashIds: MutableState<Set<String>>,
    showToast: (String) -> Unit,
    flash: LocalMoment,
) {
    // The id is added to the set before the remote call, so a second tap returns early. The id
    // stays in the set even if the call fails or there is no repository.
    if (flash.id in viewedFlashIds.value) return
    viewedFlashIds.value = viewedFlashIds.value + flash.id
    // Success is counted in telemetry, and failure shows the repository's message.
    contentRepository?.markFlashViewed(flash) { result ->
        when (result) {
            is ContentActionResult.Success -> AppTelemetry.flashViewed()
            is ContentActionResult.Error -> showToast(result.message)
        }
    }
}

internal fun onClubChatTapped(
    approvedClubIds: SnapshotStateList<String>,
    openClubChats: SnapshotStateList<Club>,
    showToast: (String) -> Unit,
    pendingRoute: MutableState<String?>,
    club: Club,
) {
    // Chat opens only for clubs whose id is in approvedClubIds. Other clubs get a toast, and no
    // state changes.
    if (club.id in approvedClubIds) {
        // The check by id keeps a club from being added to openClubChats twice when its chat is
        // opened again.
        if (openClubChats.none { it.id == club.id }) {
            openClubChats.add(club)
        }
        // The route is built from the club's name, not its id, for example "chats:Runners".
        pendingRoute.value = "chats:" + club.name
    } else {
        showToast("Chat locked until membership is approved.")
    }
}

internal fun saveBusinessProfile(
    authRepository: AuthRepository,
    showToast: (String) -> Unit,
    onMutationSuccess: () -> Unit,
    updatedProfile: BusinessProfile,
    onComplete: (Boolean) -> Unit,
) {
    // Every outcome ends in exactly one onComplete call. Only success also runs onMutationSuccess,
    // and it runs before onComplete(true).
    authRepository.completeBusinessSetup(updatedProfile) { result ->
        when (result) {
            is AuthResult.Success -> {
                // A notice from the repository takes the place of the default success message.
                showToast(result.notice ?: "Business profile settings saved.")
                onMutationSuccess()
                onComplete(true)
            }
            AuthResult.BusinessHandleAlreadyUsed -> {
                showToast("This business handle is already taken.")
                onComplete(false)
            }
            is AuthResult.InvalidInput -> {
                showToast(result.message)
                onComplete(false)
            }
            else -> {
                showToast("Business profile settings could not be saved.")
                onComplete(false)
            }
        }
    }
}

internal fun logoutFromSettings(
    authRepository: AuthRepository,
    context: Context,
    cleared: () -> Unit,
) {
    // This is the same order as logoutAndClearCredentials: logout first, then cleared inside the
    // credential-clearing callback.
    authRepository.logout()
    authRepository.clearCredentialState(context) {
        cleared()
    }
}

internal fun markFlashErrorOnly(
    contentRepository: FirebaseContentRepository?,
    viewedFlashIds: MutableState<Set<String>>,
    showToast: (String) -> Unit,
    flash: LocalMoment,
) {
    // This guard and the early marking work as in markFlashViewed, but success is not counted in
    // telemetry, and only errors show a toast.
    if (flash.id in viewedFlashIds.value) return
    viewedFlashIds.value = viewedFlashIds.value + flash.id
    contentRepository?.markFlashViewed(flash) { result ->
        if (result is ContentActionResult.Error) {
            showToast(result.message)
        }
    }
}

internal fun saveProfileSettings(
    userId: String,
    authRepository: AuthRepository,
    showToast: (String) -> Unit,
    currentUser: MutableState<UserProfile>,
    profileUpdate: UserProfile,
    onComplete: (Boolean) -> Unit,
) {
    // copy(userId) sets UserProfile's first constructor property positionally and keeps every
    // other field from profileUpdate.
    val updatedProfile = profileUpdate.copy(userId)
    // currentUser takes the new profile only on AuthResult.Success, and onComplete tells the
    // caller which way the save went.
    authRepository.completeLocalUserSetup(updatedProfile) { result ->
        if (result is AuthResult.Success) {
            currentUser.value = updatedProfile
            showToast("Profile settings saved.")
            onComplete(true)
        } else {
            showToast("Profile settings could not be saved.")
            onComplete(false)
        }
    }
}

/**
 * A customer's act on a business (its page opened, a save, directions, a started chat), counted
 * in the owner's Stats with the customer's area and first three interests; contentId names the
 * post acted on, so it counts for that offer too.
 */
internal fun recordBusinessEvent(
    contentRepository: FirebaseContentRepository?,
    customer: UserProfile,
    businessUid: String,
    eventType: BusinessAnalyticsEventType,
    source: BusinessAnalyticsSource = BusinessAnalyticsSource.Unknown,
    contentId: String = "",
) {
    // With a null repository nothing is recorded. interest keeps at most the first three
    // interests, so ["food","music","art","sports"] becomes "food,music,art". A user with no
    // interests gives an empty string.
    contentRepository?.recordBusinessAnalyticsEvent(
        businessUid = businessUid,
        eventType = eventType,
        source = source,
        contentId = contentId,
        area = customer.neighborhood,
        interest = customer.interests.take(3).joinToString(","),
    )
}

/** The Stats event of saving a saved post's type: an offer, or a business's card, place or post. */
internal fun businessSaveEvent(postType: String): BusinessAnalyticsEventType? = when (postType) {
    "offer" -> BusinessAnalyticsEventType.OfferSave
    "business_post", "businesspost", "place" -> BusinessAnalyticsEventType.BusinessSave
    else -> null
}

internal fun openBusinessChat(
    contentRepository: FirebaseContentRepository?,
    businessProfile: BusinessProfile,
    showToast: (String) -> Unit,
    currentUser: MutableState<UserProfile>,
    viewedProfile: MutableState<FriendPublicProfile?>,
    viewedBusinessProfile: MutableState<BusinessProfile?>,
    requestedDirectConversationUid: MutableState<String?>,
    requestedConversationId: MutableState<String?>,
    requestedConversationTitle: MutableState<String>,
    requestedConversationSubtitle: MutableState<String>,
    requestedConversationAvatar: MutableState<String>,
    selectedDestination: MutableIntState,
    activeHub: MutableState<String?>,
    result: BusinessConversationOpenResult,
) {
    // An Error result only shows its message, and no navigation state changes.
    when (result) {
        is BusinessConversationOpenResult.Success -> {
            AppTelemetry.messageStarted("business")
            // The event is recorded against the business's owner account, with the default Unknown
            // source and an empty contentId.
            recordBusinessEvent(contentRepository, currentUser.value, businessProfile.ownerAccountId, BusinessAnalyticsEventType.MessageStarted)
            // Clears the viewed profile, the viewed business page and any requested friend chat so
            // none of them carry over once the conversation is active.
            viewedProfile.value = null
            viewedBusinessProfile.value = null
            requestedDirectConversationUid.value = null
            // The conversation id, title, subtitle and avatar all come from the result, so the
            // chat screen opens on the conversation the repository reported.
            requestedConversationId.value = result.conversationId
            requestedConversationTitle.value = result.title
            requestedConversationSubtitle.value = result.subtitle
            requestedConversationAvatar.value = result.avatar
            // Switches to tab 2 and closes any open hub after the conversation fields are
            // set.
            selectedDestination.intValue = 2
            activeHub.value = null
            showToast("Business chat opened.")
        }
        is BusinessConversationOpenResult.Error -> showToast(result.message)
    }
}
