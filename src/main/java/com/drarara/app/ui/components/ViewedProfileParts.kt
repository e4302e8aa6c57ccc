/*
 * Shows another user's profile. ViewedPublicProfile keeps three pieces of state per profile uid:
 * the friendship status, a busy flag and the selected tab. It listens for status changes from the
 * repository and hands all of this down to PublicProfileContent. The smaller composables draw the
 * header, the tabs, a three-column grid of post titles, and empty and locked messages. runAction
 * and its two wrappers send or withdraw a friend request; they set the shared busy flag first and
 * write a new status only when the repository reports success.
 */
package com.drarara.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.drarara.app.model.FriendActionResult
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.FriendshipStatus
import kotlin.jvm.internal.Ref

/**
 * The brown is used for the username and for selected chips; the muted tone is used for secondary
 * text.
 */
internal val viewedBrown = Color(0xFF8B5E3C)
internal val viewedMuted = Color(0xFF8A8178)

/**
 * The order of these entries is both the order the tabs are shown and the index TabRow selects,
 * because ViewedProfileTabs uses each entry's ordinal.
 */
internal enum class ViewedProfileTab { Posts, Events }

/**
 * A person's profile as another user sees it: the friendship status is observed while shown, and
 * a private profile stays a limited preview until the two are friends.
 */
@Composable
internal fun ViewedPublicProfile(
    profile: FriendPublicProfile,
    repository: FriendRepository,
    currentUid: String,
    publicPostTitles: List<String>,
    onDismiss: () -> Unit,
    onViewOwnProfile: () -> Unit,
    onOpenConversation: (String) -> Unit,
    onMessage: (String) -> Unit,
) {
    val isSelf = profile.uid == currentUid
    // These states are keyed on the uid, so opening a different profile starts again from status
    // None, not busy and the Posts tab.
    val status = remember(profile.uid) { mutableStateOf(FriendshipStatus.None) }
    val actionBusy = remember(profile.uid) { mutableStateOf(false) }
    val selectedTabName = remember(profile.uid) { mutableStateOf(ViewedProfileTab.Posts.name) }
    // The listener restarts whenever the repository, the uid or the self flag changes. Your own
    // profile has no friendship to watch, so the subscription is null in that case.
    DisposableEffect(repository, profile.uid, isSelf) {
        // A mutable boolean holder shared by both callbacks. They write the status or report an
        // error only while element is true, and the flag is handed to TabSubscriptionDisposer
        // together with the subscription.
        val active = Ref.BooleanRef().apply { element = true }
        val subscription = if (isSelf) null else repository.observeFriendshipStatus(
            profile.uid,
            onUpdate = { if (active.element) status.value = it },
            onError = { if (active.element) onMessage(it) },
        )
        TabSubscriptionDisposer(active, subscription)
    }
    // The preview is limited only for someone else's private profile who is not yet a friend. A
    // private profile with status RequestedByMe is still limited, and becomes full once the
    // observed status turns Friends. The tab is kept in state as its name and turned back into a
    // tab with valueOf, which throws for any string that is not a ViewedProfileTab name.
    PublicProfileContent(
        visibleProfile = profile,
        limitedPrivatePreview = !isSelf && profile.isPrivate && status.value != FriendshipStatus.Friends,
        publicPostTitles = publicPostTitles,
        isSelf = isSelf,
        onDismiss = onDismiss,
        onViewOwnProfile = onViewOwnProfile,
        onOpenConversation = onOpenConversation,
        profile = profile,
        actionBusy = actionBusy,
        status = status,
        onMessage = onMessage,
        repository = repository,
        selectedTab = ViewedProfileTab.valueOf(selectedTabName.value),
        selectedTabName = selectedTabName,
        currentUid = currentUid,
    )
}

@Composable
internal fun ViewedProfileHeader(profile: FriendPublicProfile, limitedPrivatePreview: Boolean, postsCount: Int) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Only avatars starting with http, content or file are used as image addresses. Any other
        // avatar becomes null here and is shown as fallback text instead. A blank avatar falls
        // back to the display name's first character, so an empty avatar with a name starting R
        // shows "R".
        ProfileImage(
            imageUrl = profile.avatar.takeIf { it.startsWith("http") || it.startsWith("content") || it.startsWith("file") },
            fallbackText = profile.avatar.ifBlank { profile.displayName.take(1) },
            contentDescription = "${profile.displayName} profile picture",
            modifier = Modifier.size(84.dp),
        )
        Text(profile.displayName, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
        Text(profile.username, color = viewedBrown, fontWeight = FontWeight.Bold)
        // listOfNotNull drops hidden or blank parts before the join. A shown neighborhood Old Town
        // with city Porto gives "Old Town, Porto"; a hidden neighborhood gives "Porto". When both
        // are missing the result is an empty string, which the next line skips.
        val place = listOfNotNull(
            profile.neighborhood.takeIf { profile.showNeighborhood && !limitedPrivatePreview && it.isNotBlank() },
            profile.city.takeIf { it.isNotBlank() },
        ).joinToString(", ")
        if (place.isNotBlank()) Text(place, color = viewedMuted, style = MaterialTheme.typography.bodyMedium)
        // In the limited preview, the bio and the post count are replaced by a "Private profile"
        // chip drawn in the selected style.
        if (limitedPrivatePreview) {
            ViewedChip("Private profile", true)
        } else {
            if (profile.bio.isNotBlank()) {
                Text(profile.bio, color = viewedMuted, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            }
            Text("$postsCount posts", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
internal fun ViewedProfileTabs(selected: ViewedProfileTab, onSelect: (ViewedProfileTab) -> Unit) {
    TabRow(selectedTabIndex = selected.ordinal) {
        ViewedProfileTab.entries.forEach { tab ->
            Tab(selected = tab == selected, onClick = { onSelect(tab) }, text = { Text(tab.name) })
        }
    }
}

@Composable
internal fun ViewedPostsGrid(titles: List<String>) {
    if (titles.isEmpty()) {
        ViewedEmptyState("No posts yet")
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // chunked(3) splits the titles into rows of three, with a shorter last row when the count
        // is not a multiple of three; seven titles give rows of 3, 3 and 1.
        titles.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each cell takes weight(1f), a third of the row, and aspectRatio(1f) makes it
                // square.
                row.forEach { title ->
                    Surface(
                        modifier = Modifier.weight(1f).aspectRatio(1f),
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant,
                    ) {
                        Box(Modifier.padding(8.dp), contentAlignment = Alignment.Center) {
                            Text(title, maxLines = 4, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center)
                        }
                    }
                }
                // Weighted spacers pad a short last row so its cells keep the same width as those
                // in full rows; a row of 1 gets 2 spacers.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
internal fun ViewedEmptyState(text: String) {
    Text(
        text,
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        color = viewedMuted,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
    )
}

@Composable
internal fun ViewedLockedState(title: String, subtitle: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Surface(shape = CircleShape, color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.size(44.dp)) {
            Box(contentAlignment = Alignment.Center) { Text("🔒") }
        }
        Text(title, fontWeight = FontWeight.ExtraBold)
        Text(subtitle, color = viewedMuted, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
internal fun ViewedChip(text: String, selected: Boolean) {
    Surface(
        shape = RoundedCornerShape(50),
        color = if (selected) viewedBrown else MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            color = if (selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * The FlowRowScope receiver means this can be called only inside a FlowRow's content.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.interestChips(visibleProfile: FriendPublicProfile) {
    with(InterestChips(visibleProfile)) { invoke() }
}

/**
 * Runs one friend action at a time: actionBusy is held until the repository answers, and only a
 * success moves status to [successStatus].
 */
internal fun runAction(
    actionBusy: MutableState<Boolean>,
    onMessage: (String) -> Unit,
    status: MutableState<FriendshipStatus>,
    successMessage: String,
    successStatus: FriendshipStatus,
    action: ((FriendActionResult) -> Unit) -> Unit,
) {
    // A call made while another is still waiting is dropped, not queued, so a double tap sends
    // only one request.
    if (actionBusy.value) return
    actionBusy.value = true
    // actionBusy is cleared only inside this callback, so it stays true until the action reports
    // back. It is cleared before the result is handled, on success and error alike. An error
    // leaves the status unchanged and shows the repository's message.
    action { result ->
        actionBusy.value = false
        when (result) {
            is FriendActionResult.Success -> {
                status.value = successStatus
                onMessage(successMessage)
            }
            is FriendActionResult.Error -> onMessage(result.message)
        }
    }
}

/**
 * On success the status becomes RequestedByMe, and the message names the profile's display name.
 */
internal fun sendRequest(
    repository: FriendRepository,
    profile: FriendPublicProfile,
    actionBusy: MutableState<Boolean>,
    onMessage: (String) -> Unit,
    status: MutableState<FriendshipStatus>,
) = runAction(actionBusy, onMessage, status, "Friend request sent to ${profile.displayName}.", FriendshipStatus.RequestedByMe) {
    repository.sendFriendRequest(profile.uid, it)
}

/**
 * On success the status goes back to None.
 */
internal fun withdrawRequest(
    repository: FriendRepository,
    profile: FriendPublicProfile,
    actionBusy: MutableState<Boolean>,
    onMessage: (String) -> Unit,
    status: MutableState<FriendshipStatus>,
) = runAction(actionBusy, onMessage, status, "Friend request withdrawn.", FriendshipStatus.None) {
    repository.cancelFriendRequest(profile.uid, it)
}
