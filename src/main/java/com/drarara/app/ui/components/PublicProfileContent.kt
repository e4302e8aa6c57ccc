/*
 * Renders the body of a profile sheet for another user or for the viewer, switching its action
 * area on whether the viewer is that user and on the friendship status held in `status`. Display
 * content such as the header, interests, labels and tab bodies comes from `visibleProfile`, while
 * every friend action uses `profile.uid`. Accept and reject go through `runAction` with
 * `actionBusy`, `onMessage`, `status`, a message and a target status; withdraw and send go through
 * their own helpers with the same state. While `actionBusy` is true, the Withdraw, Accept, Reject
 * and request buttons are disabled. Tab clicks only write a name into `selectedTabName`; the
 * content shown follows the `selectedTab` argument.
 */
package com.drarara.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.FriendshipStatus
import com.drarara.app.model.deterministicFriendRequestId

/**
 * `FlowRow` is an experimental layout API, so the opt-in is needed for the interest chips below.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PublicProfileContent(
    visibleProfile: FriendPublicProfile,
    limitedPrivatePreview: Boolean,
    publicPostTitles: List<String>,
    isSelf: Boolean,
    onDismiss: () -> Unit,
    onViewOwnProfile: () -> Unit,
    onOpenConversation: (String) -> Unit,
    profile: FriendPublicProfile,
    actionBusy: MutableState<Boolean>,
    status: MutableState<FriendshipStatus>,
    onMessage: (String) -> Unit,
    repository: FriendRepository,
    selectedTab: ViewedProfileTab,
    selectedTabName: MutableState<String>,
    currentUid: String,
) {
    // The height cap and vertical scroll work together: once the content grows past 610dp, it
    // scrolls inside this column instead of growing the sheet.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 610.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(13.dp),
    ) {
        // The header gets the count of public post titles, so it reports the length of the list
        // this composable receives.
        ViewedProfileHeader(visibleProfile, limitedPrivatePreview, publicPostTitles.size)

        // For the viewer's own profile, no friendship actions or status are shown. The button
        // calls `onDismiss` first and then `onViewOwnProfile`.
        if (isSelf) {
            Text("Your profile", color = viewedBrown, fontWeight = FontWeight.ExtraBold)
            Button(
                onClick = {
                    onDismiss()
                    onViewOwnProfile()
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(15.dp),
                colors = ButtonDefaults.buttonColors(containerColor = viewedBrown),
            ) { Text("View My Profile") }
        } else {
            // Reading `status.value` here means a new status from any action recomposes this
            // branch. Statuses other than the five handled render nothing.
            when (status.value) {
                FriendshipStatus.Friends -> {
                    Text("Friends", color = viewedBrown, fontWeight = FontWeight.ExtraBold)
                    // The conversation is opened with the profile's uid before the sheet is
                    // dismissed.
                    Button(
                        onClick = {
                            onOpenConversation(profile.uid)
                            onDismiss()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(15.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = viewedBrown),
                    ) { Text("Message") }
                }

                // Withdraw hands the shared busy, message and status state to `withdrawRequest`,
                // which gets the same arguments as `sendRequest` below.
                FriendshipStatus.RequestedByMe -> {
                    Text("Requested", color = viewedBrown, fontWeight = FontWeight.ExtraBold)
                    OutlinedButton(
                        onClick = { withdrawRequest(repository, profile, actionBusy, onMessage, status) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !actionBusy.value,
                        shape = RoundedCornerShape(15.dp),
                    ) { Text("Withdraw") }
                }

                // Accept and Reject share the row at equal weight, and both are disabled together
                // by the same busy flag.
                FriendshipStatus.RequestedToMe -> {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Button(
                            onClick = {
                                runAction(actionBusy, onMessage, status, "Friend request accepted.", FriendshipStatus.Friends) {
                                    // The request id is built from the other user's uid first and
                                    // then the viewer's uid. The lambda forwards `it` from
                                    // `runAction` as the repository call's second argument.
                                    repository.acceptFriendRequest(deterministicFriendRequestId(profile.uid, currentUid), it)
                                }
                            },
                            modifier = Modifier.weight(1f),
                            enabled = !actionBusy.value,
                            shape = RoundedCornerShape(15.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = viewedBrown),
                        ) { Text("Accept") }
                        OutlinedButton(
                            onClick = {
                                runAction(actionBusy, onMessage, status, "Friend request rejected.", FriendshipStatus.None) {
                                    // Reject uses the same id order as accept and sets the target
                                    // status to None, so the None branch with the request button
                                    // can render next.
                                    repository.rejectFriendRequest(deterministicFriendRequestId(profile.uid, currentUid), it)
                                }
                            },
                            modifier = Modifier.weight(1f),
                            enabled = !actionBusy.value,
                            shape = RoundedCornerShape(15.dp),
                        ) { Text("Reject") }
                    }
                }

                FriendshipStatus.None -> {
                    // Whether requests are allowed comes from the profile as it is shown to the viewer.
                    if (visibleProfile.allowFriendRequests) {
                        // For example, a private profile with requests allowed shows "Request",
                        // and a public one shows "Add Friend". Both send the same request.
                        val label = if (visibleProfile.isPrivate) "Request" else "Add Friend"
                        Button(
                            onClick = { sendRequest(repository, profile, actionBusy, onMessage, status) },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !actionBusy.value,
                            shape = RoundedCornerShape(15.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = viewedBrown),
                        ) { Text(label) }
                    } else {
                        Text(
                            "Friend requests are turned off for this profile.",
                            color = viewedMuted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }

                // A blocked status shows only this label, with no action.
                FriendshipStatus.Blocked -> Text(
                    "Blocked",
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Bold,
                )

                else -> {}
            }
        }

        // Interests are hidden in the limited private preview even when the profile has some.
        if (!limitedPrivatePreview && visibleProfile.interests.isNotEmpty()) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                interestChips(visibleProfile)
            }
        }
        // Only the enum's name is stored in the shared state, so a tab can be restored by name.
        ViewedProfileTabs(selectedTab) { selectedTabName.value = it.name }
        when (selectedTab) {
            // In the limited preview, the Posts tab keeps a blank 120dp block instead of a locked
            // message, so the sheet keeps some height. Events explains the lock below.
            ViewedProfileTab.Posts -> if (limitedPrivatePreview) {
                Spacer(Modifier.height(120.dp))
            } else {
                ViewedPostsGrid(publicPostTitles)
            }

            ViewedProfileTab.Events -> if (limitedPrivatePreview) {
                ViewedLockedState("Content is private", "Send a request to connect and see their events.")
            } else {
                // Events always shows an empty state once unlocked, because this composable
                // receives no event data.
                ViewedEmptyState("No events yet")
            }
        }
        // The hint appears for every other user who is not a friend, including Blocked and
        // RequestedToMe. It matches the Message button existing only in the Friends branch.
        if (!isSelf && status.value != FriendshipStatus.Friends) {
            Text(
                "You can message after the friend request is accepted.",
                modifier = Modifier.fillMaxWidth(),
                color = viewedMuted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
