/*
 * Composes the messages hub and decides on each composition whether it shows a list or a single
 * chat. Repository listeners registered in DisposableEffects replace whole state lists. From
 * these, each composition builds friend rows, filters every section by the trimmed search query
 * and renders a LazyColumn of header, search field, tabs and the chosen section. Opening any chat
 * only writes the saveable openedConversation* or openedGroup* strings; on the next composition a
 * non-blank id makes the screen return early with DirectConversationScreen, whose back action
 * clears that id again. The one-shot initial* requests are served by LaunchedEffects that write
 * the same fields. The create-group and invite dialogs are drawn only while no chat is open.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.BusinessBookingRepository
import com.drarara.app.model.CallRequest
import com.drarara.app.model.Club
import com.drarara.app.model.ConversationType
import com.drarara.app.model.DirectConversation
import com.drarara.app.model.DirectMessagePolicy
import com.drarara.app.model.FRIENDS_LOAD_ERROR_MESSAGE
import com.drarara.app.model.FriendActionResult
import com.drarara.app.model.FriendChatsContentState
import com.drarara.app.model.FriendChatsUiInput
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.FriendRequest
import com.drarara.app.model.FriendRequestStatus
import com.drarara.app.model.Friendship
import com.drarara.app.model.GroupActionResult
import com.drarara.app.model.GroupInvite
import com.drarara.app.model.GroupRepository
import com.drarara.app.model.LocalGroup
import com.drarara.app.model.RealFriendChatRow
import com.drarara.app.model.buildRealFriendChatRows
import com.drarara.app.model.clubConversationId
import com.drarara.app.model.groupConversationId
import com.drarara.app.model.resolveFriendChatsContentState

// Fixed labels of the create-group dialog.
internal val createGroupConfirmLabel: @Composable () -> Unit = { Text("Create") }
internal val groupNameFieldLabel: @Composable () -> Unit = { Text("Group name") }
internal val groupDescriptionFieldLabel: @Composable () -> Unit = { Text("Description") }

/**
 * The messages hub: friend chats and friend requests, business chats, club chats and local
 * groups, in one searchable list with a tab per section. An opened chat replaces the list.
 *
 * The initial* values are one-shot requests: a friend's uid, a business chat, or a club by name.
 * Each is opened once it can be, and its callback tells the caller to clear it.
 */
@Composable
fun ChatHubScreen(
    clubMessages: List<Club>,
    pendingMessages: List<Club>,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    initialGroupName: String? = null,
    initialSectionName: String? = null,
    initialDirectMessageUid: String? = null,
    initialDirectConversationId: String? = null,
    initialDirectPartnerName: String = "",
    initialDirectPartnerStatus: String = "",
    initialDirectPartnerImageUrl: String = "",
    onDirectMessageOpened: () -> Unit = {},
    answeredCall: MutableState<CallRequest?>? = null,
    onDirectConversationOpened: () -> Unit = {},
    businessMode: Boolean = false,
    title: String = "Chats",
    singleConversationMode: Boolean = false,
    friendRepository: FriendRepository? = null,
    businessBookingRepository: BusinessBookingRepository? = null,
    groupRepository: GroupRepository? = null,
    currentCity: String = "",
    currentNeighborhood: String = "",
    showMessage: (String) -> Unit = {},
    onOpenDiscover: () -> Unit = {},
    onOpenFriendProfile: (FriendPublicProfile) -> Unit = {},
) {
    // Empty when there is no friend repository. It selects this user's entry in the unread maps
    // and removes the user from people search results.
    val activeUid = friendRepository?.currentUserUid().orEmpty()

    // What the repositories report; each list is replaced whole by its listener.
    val friendships = remember { mutableStateOf<List<Friendship>>(emptyList()) }
    // Set to true by the first friends update and never reset. It separates "not loaded yet" from
    // "no friends", a difference that both the requested-chat effect and the friends content state
    // rely on.
    val friendsLoaded = remember { mutableStateOf(false) }
    // Friendships and direct conversations are only combined into friendRows below; neither list
    // is shown directly.
    val directConversations = remember { mutableStateOf<List<DirectConversation>>(emptyList()) }
    // These lists may hold requests of any status; only Pending ones are shown or counted further
    // down.
    val incomingRequests = remember { mutableStateOf<List<FriendRequest>>(emptyList()) }
    val outgoingRequests = remember { mutableStateOf<List<FriendRequest>>(emptyList()) }
    val businessConversations = remember { mutableStateOf<List<DirectConversation>>(emptyList()) }
    val clubConversations = remember { mutableStateOf<List<DirectConversation>>(emptyList()) }
    val myGroups = remember { mutableStateOf<List<LocalGroup>>(emptyList()) }
    val invites = remember { mutableStateOf<List<GroupInvite>>(emptyList()) }
    val publicGroups = remember { mutableStateOf<List<LocalGroup>>(emptyList()) }
    val neighborhoodGroups = remember { mutableStateOf<List<LocalGroup>>(emptyList()) }
    // There is one error slot per area. The friends error is cleared only by a friends update,
    // although the conversation and request listeners also write into it.
    val friendsError = remember { mutableStateOf<String?>(null) }
    val businessError = remember { mutableStateOf<String?>(null) }
    val clubsError = remember { mutableStateOf<String?>(null) }
    val groupsError = remember { mutableStateOf<String?>(null) }
    // Results of the last people search, with the user's own profile removed.
    val peopleResults = remember { mutableStateOf<List<FriendPublicProfile>>(emptyList()) }
    // True from the start of a people search until either of its callbacks runs, and it disables
    // the search button meanwhile.
    val searchBusy = remember { mutableStateOf(false) }

    // What the user has picked. An opened conversation (friend, business or club chat) has a
    // non-blank id; an opened group likewise.
    val chatSearchQuery = rememberSaveable { mutableStateOf("") }
    // Stored as the enum name so it can be saved. The first choice is the explicit section, else
    // Clubs when a club was requested by name, else Customers in business mode, else Friends.
    // Because the value is saveable, later changes to these parameters do not pick it again.
    val selectedMessageSectionName = rememberSaveable {
        mutableStateOf(
            initialSectionName ?: when {
                initialGroupName != null -> MessagesSection.Clubs.name
                businessMode -> MessagesSection.Customers.name
                else -> MessagesSection.Friends.name
            },
        )
    }
    // A non-blank id takes over the screen below, and the sibling fields are passed to the
    // conversation screen unchanged.
    val openedConversationId = rememberSaveable { mutableStateOf("") }
    val openedConversationTitle = rememberSaveable { mutableStateOf("") }
    val openedConversationSubtitle = rememberSaveable { mutableStateOf("") }
    val openedConversationAvatar = rememberSaveable { mutableStateOf("") }
    val openedConversationPeerUid = rememberSaveable { mutableStateOf("") }
    // The conversation type is kept as its enum name and mapped back when the screen opens, with
    // Direct used for an empty or unknown name.
    val openedConversationTypeName = rememberSaveable { mutableStateOf("") }
    // The same scheme holds for a group chat, which is checked only when no conversation is open.
    val openedGroupId = rememberSaveable { mutableStateOf("") }
    val openedGroupTitle = rememberSaveable { mutableStateOf("") }
    val openedGroupSubtitle = rememberSaveable { mutableStateOf("") }
    val openedGroupAvatar = rememberSaveable { mutableStateOf("") }
    // Holds a request to open a club's chat, not an open chat: the effect keyed on it resolves the
    // request and sets it back to null.
    val openedClubId = rememberSaveable { mutableStateOf<String?>(null) }
    // While this names a group that is still in myGroups, the invite dialog for that group is
    // shown.
    val inviteGroupId = rememberSaveable { mutableStateOf<String?>(null) }
    // An empty string means no club chat error. Unlike the listener errors, this one is saveable
    // and uses a string rather than null.
    val clubChatsError = rememberSaveable { mutableStateOf("") }
    val showCreateGroupDialog = rememberSaveable { mutableStateOf(false) }

    // Registers six listeners on one repository. Changing the repository or leaving composition
    // runs the disposer returned for these subscriptions, and a null repository registers nothing.
    DisposableEffect(friendRepository) {
        val repository = friendRepository
        val subscriptions = if (repository == null) {
            emptyList()
        } else {
            listOf(
                repository.observeFriends(
                    onUpdate = {
                        friendships.value = it
                        friendsLoaded.value = true
                        friendsError.value = null
                    },
                    onError = { friendsError.value = it },
                ),
                repository.observeDirectConversations(
                    onUpdate = { directConversations.value = it },
                    onError = { friendsError.value = it },
                ),
                repository.observeIncomingRequests(
                    onUpdate = { incomingRequests.value = it },
                    onError = { friendsError.value = it },
                ),
                repository.observeOutgoingRequests(
                    onUpdate = { outgoingRequests.value = it },
                    onError = { friendsError.value = it },
                ),
                repository.observeBusinessCustomerConversations(
                    onUpdate = { businessConversations.value = it },
                    onError = { businessError.value = it },
                ),
                repository.observeClubConversations(
                    onUpdate = { clubConversations.value = it },
                    onError = { clubsError.value = it },
                ),
            )
        }
        ChatHubSubscriptionsDisposer(subscriptions)
    }

    // The group listeners follow the same pattern, and all three report into groupsError.
    DisposableEffect(groupRepository) {
        val repository = groupRepository
        val subscriptions = if (repository == null) {
            emptyList()
        } else {
            listOf(
                repository.observeMyGroups(onUpdate = { myGroups.value = it }, onError = { groupsError.value = it }),
                repository.observeInvites(onUpdate = { invites.value = it }, onError = { groupsError.value = it }),
                repository.observePublicGroups(onUpdate = { publicGroups.value = it }, onError = { groupsError.value = it }),
            )
        }
        ChatHubSubscriptionsDisposer(subscriptions)
    }

    // The neighborhood's own group is created once enough neighbors are around, then listed.
    DisposableEffect(groupRepository, currentCity, currentNeighborhood) {
        // Runs again for every change of city or neighborhood. The threshold check is called
        // first, then that place's groups are observed. With no group repository nothing is
        // registered and the disposer gets null.
        val subscription = groupRepository?.let { repository ->
            repository.ensureNeighborhoodGroupIfThresholdMet(currentCity, currentNeighborhood)
            repository.observeNeighborhoodGroups(
                city = currentCity,
                neighborhood = currentNeighborhood,
                onUpdate = { neighborhoodGroups.value = it },
                onError = { groupsError.value = it },
            )
        }
        NullableSubscriptionDisposer(subscription)
    }

    // Rebuilt on every composition from the current conversations and friendships. It is also a
    // key of the next effect, so a changed row list relaunches it.
    val friendRows = buildRealFriendChatRows(activeUid, directConversations.value, friendships.value)

    // A requested friend chat opens as soon as that friend's row exists. Once the friends have
    // loaded without that row, the person is no accepted friend, and the rule's message shows.
    LaunchedEffect(initialDirectMessageUid, friendRows, friendsLoaded.value) {
        val uid = initialDirectMessageUid ?: return@LaunchedEffect
        val row = friendRows.firstOrNull { it.uid == uid }
        // Before the friends have loaded, a missing row simply waits for a later relaunch. After
        // loading, the rule's message is shown and onDirectMessageOpened still runs, so the caller
        // drops the request.
        if (row == null) {
            if (friendsLoaded.value) {
                showMessage(DirectMessagePolicy.NOT_FRIENDS_MESSAGE)
                onDirectMessageOpened()
            }
            return@LaunchedEffect
        }
        // The action writes the row's details into the opened-conversation fields, and the early
        // return below then shows the chat on the next composition.
        OpenDirectConversationAction(
            row,
            openedConversationId,
            openedConversationTitle,
            openedConversationSubtitle,
            openedConversationAvatar,
            openedConversationPeerUid,
            openedConversationTypeName,
        )()
        onDirectMessageOpened()
    }

    // Keyed only on the id, so the partner name, status and image are read once at launch. A null
    // or blank id does nothing; otherwise the chat opens as a business chat with an empty peer
    // uid.
    LaunchedEffect(initialDirectConversationId) {
        val conversationId = initialDirectConversationId?.takeIf { it.isNotBlank() } ?: return@LaunchedEffect
        openedConversationId.value = conversationId
        openedConversationTitle.value = initialDirectPartnerName
        openedConversationSubtitle.value = initialDirectPartnerStatus
        openedConversationAvatar.value = initialDirectPartnerImageUrl
        openedConversationPeerUid.value = ""
        openedConversationTypeName.value = ConversationType.BusinessCustomer.name
        onDirectConversationOpened()
    }

    // "chats:<club name>" opens that club's chat if it is joined, and otherwise (a pending request
    // or no membership) says it is locked.
    LaunchedEffect(initialGroupName) {
        val name = initialGroupName ?: return@LaunchedEffect
        // Only joined clubs are searched, and only by exact name. A pending club or an unknown
        // name leads to the locked message.
        val joined = clubMessages.firstOrNull { it.name == name }
        if (joined != null) {
            // Builds the open action with the club and openedClubId and runs it at once.
            OpenClubClick(joined, openedClubId)()
        } else {
            ClubChatLockedClick(clubChatsError)()
        }
    }

    // A club chat opens once its conversation exists; the repository creates it on first use.
    LaunchedEffect(openedClubId.value) {
        // An id not found among the joined clubs ends the effect here.
        val club = clubMessages.firstOrNull { it.id == openedClubId.value } ?: return@LaunchedEffect
        val repository = friendRepository
        // Without a friend repository the error is shown and the request is cleared, so the same
        // club can be requested again.
        if (repository == null) {
            clubChatsError.value = "Club chat is unavailable for this build."
            openedClubId.value = null
            return@LaunchedEffect
        }
        // The repository callback decides the outcome. On success the fields are filled, with a
        // subtitle such as "12 members", and the chat opens on the next composition. On error only
        // the message is set.
        repository.ensureClubConversation(club) { result ->
            when (result) {
                FriendActionResult.Success -> {
                    clubChatsError.value = ""
                    openedConversationId.value = clubConversationId(club.id)
                    openedConversationTitle.value = club.name
                    openedConversationSubtitle.value = "${club.memberCount} members"
                    openedConversationAvatar.value = ""
                    openedConversationPeerUid.value = ""
                    openedConversationTypeName.value = ConversationType.Club.name
                }
                is FriendActionResult.Error -> clubChatsError.value = result.message
            }
            // Cleared in both outcomes. Going back to null lets the next tap on the same club
            // change the key and relaunch this effect.
            openedClubId.value = null
        }
    }

    // Checked before the group case, so an open conversation wins over an open group. Without a
    // friend repository both ids are ignored and the list stays. Back leaves the hub in
    // single-conversation mode; otherwise it just clears the id, which brings the list back.
    if (openedConversationId.value.isNotBlank() && friendRepository != null) {
        DirectConversationScreen(
            conversationId = openedConversationId.value,
            title = openedConversationTitle.value,
            repository = friendRepository,
            onBack = { if (singleConversationMode) onBack() else openedConversationId.value = "" },
            onMessage = showMessage,
            modifier = modifier,
            conversationType = ConversationType.entries
                .firstOrNull { it.name == openedConversationTypeName.value } ?: ConversationType.Direct,
            subtitle = openedConversationSubtitle.value,
            avatar = openedConversationAvatar.value,
            businessBookingRepository = businessBookingRepository,
            answeredCall = answeredCall,
        )
        // Returning here skips the list as well as the dialogs at the end of this function.
        return
    }
    // Group chats use the same conversation screen with the id from groupConversationId, but
    // without a booking repository or an answered call.
    if (openedGroupId.value.isNotBlank() && friendRepository != null) {
        DirectConversationScreen(
            conversationId = groupConversationId(openedGroupId.value),
            title = openedGroupTitle.value,
            repository = friendRepository,
            onBack = { if (singleConversationMode) onBack() else openedGroupId.value = "" },
            onMessage = showMessage,
            modifier = modifier,
            conversationType = ConversationType.Group,
            subtitle = openedGroupSubtitle.value,
            avatar = openedGroupAvatar.value,
        )
        return
    }

    // The search matches names, handles, places and the last message, ignoring case.
    val query = chatSearchQuery.value.trim()
    fun matches(vararg fields: String) = query.isEmpty() || fields.any { it.contains(query, ignoreCase = true) }
    // The filters run over the full row lists, while the tab counts and the new-message total
    // further down stay unfiltered.
    val filteredFriendRows = friendRows.filter { matches(it.displayName, it.username, it.lastMessage) }
    // Only pending requests survive, and incoming ones are matched on the sender's name and
    // username.
    val filteredIncomingRequests = incomingRequests.value
        .filter { it.status == FriendRequestStatus.Pending && matches(it.fromDisplayName, it.fromUsername) }
    val filteredOutgoingRequests = outgoingRequests.value
        .filter { it.status == FriendRequestStatus.Pending && matches(it.toDisplayName, it.toUsername) }
    // Business rows are matched on the resolved title and subtitle, including their fallbacks to
    // member names and the chat title, and on the last message.
    val filteredBusinessCustomerRows = businessConversations.value.filter {
        matches(
            it.businessCustomerRowTitle(activeUid, businessMode),
            it.businessCustomerRowSubtitle(activeUid, businessMode),
            it.lastMessage,
        )
    }
    val filteredUnlockedClubs = clubMessages.filter { matches(it.name, it.category, it.neighborhood) }
    val filteredPendingClubs = pendingMessages.filter { matches(it.name, it.category, it.neighborhood) }
    // Each group shows in one section only: the user's groups first, then neighborhood groups the
    // user is not in, then public groups that are in neither set. The neighborhood id set comes
    // from the unfiltered list, so a neighborhood group hidden by the search does not appear among
    // the public groups instead.
    val myGroupIds = myGroups.value.map { it.groupId }.toSet()
    fun LocalGroup.matchesQuery() = matches(name, category, city, neighborhood, description)
    val filteredMyGroups = myGroups.value.filter { it.matchesQuery() }
    // Invites are matched on the literal status "pending" and on the group name only.
    val filteredInvites = invites.value.filter { it.status == "pending" && matches(it.groupName) }
    val filteredNeighborhoodGroups = neighborhoodGroups.value.filter { it.groupId !in myGroupIds && it.matchesQuery() }
    val neighborhoodGroupIds = neighborhoodGroups.value.map { it.groupId }.toSet()
    val filteredPublicGroups = publicGroups.value
        .filter { it.groupId !in myGroupIds && it.groupId !in neighborhoodGroupIds && it.matchesQuery() }

    // The Customers tab shows in business mode or as soon as any business chat exists. An unknown
    // saved name, or Customers while its tab is hidden, falls back to Friends.
    val customerTabVisible = businessMode || businessConversations.value.isNotEmpty()
    val selectedMessageSection = MessagesSection.entries
        .firstOrNull { it.name == selectedMessageSectionName.value }
        ?.takeIf { it != MessagesSection.Customers || customerTabVisible }
        ?: MessagesSection.Friends
    // Adds the unread counts of friend rows, this user's unread entries in business and club
    // chats, and the pending incoming requests: 2 + 1 + 0 + 3 gives 6. The search does not affect
    // this total.
    val totalNewCount = friendRows.sumOf { it.unreadCount } +
        businessConversations.value.sumOf { it.unreadCounts[activeUid] ?: 0L } +
        clubConversations.value.sumOf { it.unreadCounts[activeUid] ?: 0L } +
        incomingRequests.value.count { it.status == FriendRequestStatus.Pending }
    // With no friend repository the friends count as loaded. The row count is unfiltered, while
    // the request count is filtered by the search.
    val friendsContentState = resolveFriendChatsContentState(
        FriendChatsUiInput(
            isLoaded = friendRepository == null || friendsLoaded.value,
            loadError = friendsError.value,
            realFriendRowCount = friendRows.size,
            pendingRequestCount = filteredIncomingRequests.size,
            demoFriendCount = 0,
        ),
    )

    LazyColumn(modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Header, search field and tabs always lead the list. The tab counts are unfiltered, and
        // the clubs count is joined plus pending clubs.
        item { ChatHubTopHeaderItem(title, totalNewCount, onBack, true, onOpenDiscover)(this) }
        item { ChatSearchFieldItem(chatSearchQuery)(this) }
        item {
            MessagesSectionTabs(
                selectedMessageSection,
                friendRows.size,
                businessConversations.value.size,
                clubMessages.size + pendingMessages.size,
                myGroups.value.size,
                customerTabVisible,
                businessMode,
                selectedMessageSectionName,
            )(this, currentComposer, 0)
        }
        when (selectedMessageSection) {
            MessagesSection.Customers -> {
                // The Customers section holds a title, an empty-search item when no row matches,
                // rows keyed by conversation id, and the listener error last.
                item(content = businessSectionTitle(businessMode, filteredBusinessCustomerRows))
                if (filteredBusinessCustomerRows.isEmpty()) {
                    item(content = emptyChatSearchItem(businessMode, chatSearchQuery))
                }
                items(
                    count = filteredBusinessCustomerRows.size,
                    key = ChatHubConversationKey({ it.conversationId }, filteredBusinessCustomerRows),
                    contentType = ChatHubConversationContentType(ChatHubConversationNullContentType, filteredBusinessCustomerRows),
                ) { index ->
                    ChatHubConversationItem(
                        filteredBusinessCustomerRows,
                        activeUid,
                        businessMode,
                        openedConversationId,
                        openedConversationTitle,
                        openedConversationSubtitle,
                        openedConversationAvatar,
                        openedConversationPeerUid,
                        openedConversationTypeName,
                    )(this, index)
                }
                businessError.value?.let { message -> item { ChatHubSectionErrorItem(message)(this) } }
            }
            MessagesSection.Friends -> {
                // Keys must be unique across the whole LazyColumn, hence the request_, sent_,
                // friend_ and person_ prefixes in this section for ids that could repeat between
                // its lists.
                if (friendRepository != null && filteredIncomingRequests.isNotEmpty()) {
                    item(content = friendRequestsTitleItem(filteredIncomingRequests))
                    items(
                        count = filteredIncomingRequests.size,
                        key = ChatHubItemKey({ "request_" + FriendRequestIdSelector[it as FriendRequest] }, filteredIncomingRequests),
                    ) { index ->
                        FriendRequestItemContent(filteredIncomingRequests, friendRepository, showMessage, onOpenFriendProfile)(this, index)
                    }
                }
                if (friendRepository != null && filteredOutgoingRequests.isNotEmpty()) {
                    item { MessageSectionTitle("Sent Requests", filteredOutgoingRequests.size) }
                    // Withdraw cancels by the recipient's uid, and the repository result goes to
                    // reportFriendRequestResult with the success text.
                    items(filteredOutgoingRequests, key = { "sent_" + it.requestId }) { request ->
                        Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
                            FriendConnectionRow(
                                request.toDisplayName,
                                request.toUsername,
                                request.toAvatar,
                                "Request sent",
                                "Withdraw",
                                onPrimary = {
                                    friendRepository.cancelFriendRequest(request.toUid) { result ->
                                        reportFriendRequestResult(showMessage, result, "Friend request withdrawn.")
                                    }
                                },
                            )
                        }
                    }
                }
                // The heading counts filtered rows and shows in every state, including loading and
                // error.
                item { MessageSectionTitle("Friends", filteredFriendRows.size) }
                // Only the Content state lists rows; Error, Loading and Empty each put a single
                // item in their place.
                when (friendsContentState) {
                    FriendChatsContentState.Content -> items(
                        count = filteredFriendRows.size,
                        key = ChatHubItemKey({ "friend_" + (it as RealFriendChatRow).conversationId }, filteredFriendRows),
                        contentType = ChatHubItemContentType(ChatHubNullContentType, filteredFriendRows),
                    ) { index ->
                        FriendRowItem(
                            filteredFriendRows,
                            openedConversationId,
                            openedConversationTitle,
                            openedConversationSubtitle,
                            openedConversationAvatar,
                            openedConversationPeerUid,
                            openedConversationTypeName,
                            onOpenFriendProfile,
                        )(this, index)
                    }
                    FriendChatsContentState.Error -> item { ChatHubMessageErrorItem(FRIENDS_LOAD_ERROR_MESSAGE)(this) }
                    FriendChatsContentState.Loading -> item {
                        Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator()
                        }
                    }
                    FriendChatsContentState.Empty -> item { NoFriendsEmptyStateItem(onOpenDiscover)(this) }
                }
                // A search can also look for people who are not friends yet.
                if (friendRepository != null && query.isNotEmpty()) {
                    item {
                        // Busy goes true before the call and false in both callbacks, which keeps
                        // the button disabled meanwhile. The no-results message checks the list
                        // before the user's own profile is removed.
                        Button(
                            onClick = {
                                searchBusy.value = true
                                friendRepository.searchPeople(
                                    query,
                                    onResult = { people ->
                                        peopleResults.value = people.filter { it.uid != activeUid }
                                        searchBusy.value = false
                                        if (people.isEmpty()) showMessage("No people found.")
                                    },
                                    onError = { message ->
                                        searchBusy.value = false
                                        showMessage(message)
                                    },
                                )
                            },
                            enabled = !searchBusy.value,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                        ) { FriendConnectionsSearchButtonContent(searchBusy)(this) }
                    }
                    // Results are keyed by uid and offer a friend request. Their status line shows
                    // the neighborhood, or the city when the neighborhood is blank.
                    items(peopleResults.value, key = { "person_" + it.uid }) { person ->
                        Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
                            FriendConnectionRow(
                                person.displayName,
                                person.username,
                                person.avatar,
                                person.neighborhood.ifBlank { person.city },
                                "Add friend",
                                onPrimary = {
                                    friendRepository.sendFriendRequest(person.uid) { result ->
                                        reportFriendRequestResult(showMessage, result, "Friend request sent.")
                                    }
                                },
                                onOpenProfile = { onOpenFriendProfile(person) },
                            )
                        }
                    }
                }
            }
            MessagesSection.Clubs -> {
                // Joined clubs come first, then pending ones. ClubItem also gets the club
                // conversations and openedClubId, while pending rows get only the club error slot.
                item { JoinedClubsTitleItem(filteredUnlockedClubs)(this) }
                items(
                    count = filteredUnlockedClubs.size,
                    key = ChatHubItemKey({ "club_" + (it as Club).id }, filteredUnlockedClubs),
                    contentType = ChatHubItemContentType(ChatHubNullContentType, filteredUnlockedClubs),
                ) { index ->
                    ClubItem(filteredUnlockedClubs, friendRepository, openedClubId, clubConversations)(this, index)
                }
                items(
                    count = filteredPendingClubs.size,
                    key = ChatHubItemKey({ "pending_" + (it as Club).id }, filteredPendingClubs),
                    contentType = ChatHubItemContentType(ChatHubNullContentType, filteredPendingClubs),
                ) { index ->
                    PendingClubItem(filteredPendingClubs, clubChatsError)(this, index)
                }
                // The empty item needs both filtered lists to be empty, so pending clubs alone
                // keep it hidden.
                if (filteredUnlockedClubs.isEmpty() && filteredPendingClubs.isEmpty()) {
                    item { EmptyClubChatsItem(onOpenDiscover, chatSearchQuery)(this, currentComposer, 0) }
                }
                // There are two error slots here: the listener error and the error left by opening
                // a club chat.
                clubsError.value?.let { message -> item { ChatHubClubsErrorItem(message)(this) } }
                if (clubChatsError.value.isNotBlank()) {
                    item { SectionErrorItem(clubChatsError.value)(this, currentComposer, 0) }
                }
            }
            MessagesSection.Groups -> {
                // The header and the user's groups show even without a group repository, in which
                // case the uid passed to GroupItem is empty.
                item { CreateGroupHeader(groupRepository, showMessage, showCreateGroupDialog)(this, currentComposer, 0) }
                item { MyGroupsSectionTitle(filteredMyGroups)(this, currentComposer, 0) }
                items(
                    count = filteredMyGroups.size,
                    key = ChatHubGroupKey({ it.groupId }, filteredMyGroups),
                    contentType = ChatHubGroupContentType(ChatHubGroupNullContentType, filteredMyGroups),
                ) { index ->
                    GroupItem(
                        filteredMyGroups,
                        openedGroupId,
                        openedGroupTitle,
                        openedGroupSubtitle,
                        openedGroupAvatar,
                        groupRepository?.currentUserUid().orEmpty(),
                        inviteGroupId,
                    )(this, index)
                }
                // Invites, neighborhood groups and public groups need the repository, since their
                // items act on it.
                if (groupRepository != null) {
                    if (filteredInvites.isNotEmpty()) {
                        item { GroupInvitesSectionTitle(filteredInvites)(this, currentComposer, 0) }
                        // Keyed on inviteId with a prefix, read from the filtered list by index.
                        items(count = filteredInvites.size, key = { "invite_" + filteredInvites[it].inviteId }) { index ->
                            InviteItem(filteredInvites, groupRepository, showMessage)(this, index)
                        }
                    }
                    item(content = localGroupsTitleItem(filteredNeighborhoodGroups))
                    items(
                        count = filteredNeighborhoodGroups.size,
                        key = ChatHubGroupKey({ it.groupId }, filteredNeighborhoodGroups),
                        contentType = ChatHubGroupContentType(ChatHubGroupNullContentType, filteredNeighborhoodGroups),
                    ) { index ->
                        ChatHubGroupJoinItem(
                            filteredNeighborhoodGroups,
                            groupRepository,
                            showMessage,
                            openedGroupId,
                            openedGroupTitle,
                            openedGroupSubtitle,
                            openedGroupAvatar,
                        )(this, index)
                    }
                    item(content = publicGroupsTitleItem(filteredPublicGroups))
                    items(
                        count = filteredPublicGroups.size,
                        key = ChatHubGroupKey({ it.groupId }, filteredPublicGroups),
                        contentType = ChatHubGroupContentType(ChatHubGroupNullContentType, filteredPublicGroups),
                    ) { index ->
                        ChatHubGroupItem(
                            filteredPublicGroups,
                            showMessage,
                            groupRepository,
                            openedGroupId,
                            openedGroupTitle,
                            openedGroupSubtitle,
                            openedGroupAvatar,
                        )(this, index)
                    }
                }
                // The groups listener error comes last in the section.
                groupsError.value?.let { message -> item(content = sectionErrorItem(message)) }
            }
        }
    }

    // Only reached while no chat is open; the dialog draws over the list.
    if (showCreateGroupDialog.value && groupRepository != null) {
        CreateGroupDialog(
            groupRepository = groupRepository,
            currentCity = currentCity,
            currentNeighborhood = currentNeighborhood,
            onDismiss = { showCreateGroupDialog.value = false },
            showMessage = showMessage,
        )
    }

    // The group is looked up in the unfiltered myGroups, and the friends offered are all friend
    // rows, not the search-filtered ones.
    val inviteGroup = myGroups.value.firstOrNull { it.groupId == inviteGroupId.value }
    if (inviteGroup != null && groupRepository != null) {
        InviteFriendDialog(
            group = inviteGroup,
            friends = friendRows,
            groupRepository = groupRepository,
            onDismiss = { inviteGroupId.value = null },
            showMessage = showMessage,
        )
    }
}

/** Form of a new group; it closes once the repository has created the group. */
@Composable
private fun CreateGroupDialog(
    groupRepository: GroupRepository,
    currentCity: String,
    currentNeighborhood: String,
    onDismiss: () -> Unit,
    showMessage: (String) -> Unit,
) {
    // These fields are saveable, so typed values survive configuration changes. City and
    // neighborhood are seeded from the current place only when the dialog first composes, and
    // privacy starts at "public".
    val nameState = rememberSaveable { mutableStateOf("") }
    val descriptionState = rememberSaveable { mutableStateOf("") }
    val categoryState = rememberSaveable { mutableStateOf("") }
    val cityState = rememberSaveable { mutableStateOf(currentCity) }
    val neighborhoodState = rememberSaveable { mutableStateOf(currentNeighborhood) }
    val privacyState = rememberSaveable { mutableStateOf("public") }
    // Empty means no error. Otherwise it holds the form's validation text or the repository's
    // error message.
    val validationErrorState = rememberSaveable { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Create group") },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The fields are laid out in a LazyColumn inside the dialog body, with the error
                // item added only when there is an error.
                item { CreateGroupNameField(nameState)(this) }
                item { CreateGroupDescriptionField(descriptionState)(this) }
                item { CategoryFieldItem(categoryState).invoke(this) }
                item { CityFieldItem(cityState).invoke(this) }
                item { NeighborhoodFieldItem(neighborhoodState).invoke(this) }
                item { PrivacyOptionsItem(privacyState).invoke(this) }
                if (validationErrorState.value.isNotBlank()) {
                    item { ErrorMessageItem(validationErrorState.value).invoke(this) }
                }
            }
        },
        confirmButton = {
            CreateGroupDialogContent(
                nameState = nameState,
                cityState = cityState,
                validationErrorState = validationErrorState,
                privacyState = privacyState,
                currentUid = groupRepository.currentUserUid(),
                onCreate = { group ->
                    validationErrorState.value = ""
                    groupRepository.createGroup(group) { result ->
                        when (result) {
                            // The error is cleared before each attempt. Success confirms and
                            // closes the dialog, while an error keeps it open with the message
                            // shown under the fields.
                            GroupActionResult.Success -> {
                                showMessage("Group created.")
                                onDismiss()
                            }
                            is GroupActionResult.Error -> validationErrorState.value = result.message
                        }
                    }
                },
                descriptionState = descriptionState,
                categoryState = categoryState,
                neighborhoodState = neighborhoodState,
            )()
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** Picks a friend to invite into a group the user administers. */
@Composable
private fun InviteFriendDialog(
    group: LocalGroup,
    friends: List<RealFriendChatRow>,
    groupRepository: GroupRepository,
    onDismiss: () -> Unit,
    showMessage: (String) -> Unit,
) {
    // Tapping a friend sends the invite and closes the dialog at once. The outcome arrives later
    // through showMessage, after the dialog is gone.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Invite to ${group.name}") },
        text = {
            if (friends.isEmpty()) {
                // With no friend rows there is nothing to pick, so only this hint and the Close
                // button show.
                Text("Add friends first to invite them.")
            } else {
                LazyColumn {
                    // One button per friend, keyed by uid.
                    items(friends, key = { it.uid }) { friend ->
                        TextButton(
                            onClick = {
                                groupRepository.inviteFriend(group, friend.uid) { result ->
                                    when (result) {
                                        GroupActionResult.Success -> showMessage("Invite sent to ${friend.displayName}.")
                                        is GroupActionResult.Error -> showMessage(result.message)
                                    }
                                }
                                onDismiss()
                            },
                        ) { Text(friend.displayName) }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
    )
}
