/*
 * Shows a clubs hub in Compose that switches between a create-club form and a scrollable list of
 * clubs. ClubsScreen keeps saveable state for the chosen section and for whether the form is open,
 * and ClubsHubContent picks which clubs to list from that section. In Discover the list is
 * filtered by category and search text; other sections filter by creator, joined ids or pending
 * request ids. A section passed in by the caller replaces the user's choice only when it differs
 * from the last one applied. The small composables at the end draw chat rows, notice cards and
 * empty-section text.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club
import com.drarara.app.model.clubCategories

/**
 * Owns the section and form state and passes each user choice, and each club the form creates, up
 * through the callbacks.
 */
@Composable
fun ClubsScreen(
    clubs: List<Club>,
    currentUserId: String,
    currentUserName: String,
    currentCity: String,
    currentNeighborhood: String,
    joinedClubIds: Set<String>,
    pendingClubRequestIds: Set<String>,
    initialSection: ClubSection,
    onClubAction: (Club) -> Unit,
    onCreateClub: (Club) -> Unit,
    onOpenClub: (Club) -> Unit,
    onOpenChat: (Club) -> Unit,
    modifier: Modifier = Modifier,
    // Reports the shown section, so the caller can reopen it (e.g. after Back from a club's page).
    onSectionChanged: (ClubSection) -> Unit = {},
) {
    // While true, the create form replaces the whole hub, so the list and tabs are not composed.
    var showCreateScreen by rememberSaveable { mutableStateOf(false) }
    // The section is kept by name so it can be saved and restored.
    var selectedSectionName by rememberSaveable {
        mutableStateOf(initialSection.name)
    }
    // The name round-trips through ClubSection names only, so valueOf finds a matching constant.
    val section = ClubSection.valueOf(selectedSectionName)
    // The last initialSection applied below, saved so a recreated composition does not reapply it.
    var appliedInitialSectionName by rememberSaveable { mutableStateOf(initialSection.name) }

    // This effect acts only when the caller passes an initialSection different from the last one
    // applied. The caller's section then replaces the user's tab choice, and any open
    // create form is closed.
    LaunchedEffect(initialSection) {
        // Example: the first composition saves Discover as applied, so nothing changes. If the
        // user then picks Joined and the caller later passes Requests, the names differ and the
        // screen shows Requests. After recreation the saved name still matches, so the relaunched
        // effect leaves the user's tab alone.
        if (appliedInitialSectionName != initialSection.name) {
            appliedInitialSectionName = initialSection.name
            selectedSectionName = initialSection.name
            showCreateScreen = false
        }
    }

    // onBack only closes the form and keeps the section. onCreated hands the club up, closes the
    // form and moves to MyClubs, reporting that change through onSectionChanged.
    if (showCreateScreen) {
        CreateClubScreen(
            currentUserName = currentUserName,
            defaultCity = currentCity,
            defaultNeighborhood = currentNeighborhood,
            onBack = { showCreateScreen = false },
            onCreated = { club ->
                onCreateClub(club)
                showCreateScreen = false
                selectedSectionName = ClubSection.MyClubs.name
                onSectionChanged(ClubSection.MyClubs)
            },
            modifier = modifier
        )
    } else {
        // Selecting a tab updates the saved name and reports it. The applied initial name is left
        // unchanged, so a user tab never blocks a later caller section.
        ClubsHubContent(
            clubs = clubs,
            currentUserId = currentUserId,
            joinedClubIds = joinedClubIds,
            pendingClubRequestIds = pendingClubRequestIds,
            section = section,
            onSectionSelected = {
                selectedSectionName = it.name
                onSectionChanged(it)
            },
            onClubAction = onClubAction,
            onCreateClick = { showCreateScreen = true },
            onOpenClub = onOpenClub,
            onOpenClubChat = onOpenChat,
            modifier = modifier
        )
    }
}

@Composable
private fun ClubsHubContent(
    clubs: List<Club>,
    currentUserId: String,
    joinedClubIds: Set<String>,
    pendingClubRequestIds: Set<String>,
    section: ClubSection,
    onSectionSelected: (ClubSection) -> Unit,
    onClubAction: (Club) -> Unit,
    onCreateClick: () -> Unit,
    onOpenClub: (Club) -> Unit,
    onOpenClubChat: (Club) -> Unit,
    modifier: Modifier = Modifier
) {
    // The state holders themselves go to the search field and the category row, so those children
    // write the filters directly.
    val selectedCategoryState = rememberSaveable { mutableStateOf("All") }
    val searchQueryState = rememberSaveable { mutableStateOf("") }
    val selectedCategory by selectedCategoryState
    val searchQuery by searchQueryState
    // "All" is a sentinel for no category filter, placed ahead of the real categories.
    val categories = listOf("All") + clubCategories
    // These filters apply only to Discover; the other sections below filter the full club list and
    // ignore category and search.
    val filteredClubs = clubs.filter { club ->
        val matchesCategory = selectedCategory == "All" || club.category == selectedCategory
        // A blank query matches every club. Otherwise a case-insensitive substring in any of the
        // four fields counts, so "park" matches a neighborhood "Central Park".
        val matchesQuery = searchQuery.isBlank() ||
            club.name.contains(searchQuery, ignoreCase = true) ||
            club.description.contains(searchQuery, ignoreCase = true) ||
            club.city.contains(searchQuery, ignoreCase = true) ||
            club.neighborhood.contains(searchQuery, ignoreCase = true)

        matchesCategory && matchesQuery
    }
    // Joined and ClubChats choose the same clubs, those whose id is in joinedClubIds, and differ
    // only in how each row is drawn.
    val visibleClubs = when (section) {
        ClubSection.Discover -> filteredClubs
        ClubSection.MyClubs -> clubs.filter { it.creatorId == currentUserId }
        ClubSection.Joined -> clubs.filter { it.id in joinedClubIds }
        ClubSection.Requests -> clubs.filter { it.id in pendingClubRequestIds }
        ClubSection.ClubChats -> clubs.filter { it.id in joinedClubIds }
    }

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
        contentPadding = PaddingValues(bottom = 28.dp)
    ) {
        // The create entry and the section row come first and stay in the list even when it has no
        // clubs.
        item {
            ClubsHubItem(onCreateClick)
        }
        item {
            ClubsHubSectionRow(
                selectedSection = section,
                onSectionSelected = onSectionSelected
            )
        }
        // The search field and the category row appear only in Discover, the one section they
        // affect.
        if (section == ClubSection.Discover) {
            item {
                ClubsHubSearchField(searchQueryState)
            }
            item {
                CategoryFilterRow(filters = categories, selectedCategory = selectedCategoryState)
            }
        }
        // Requests gets an explanatory card above its list or its empty text.
        if (section == ClubSection.Requests) {
            item { RequestsNotice() }
        }
        // An empty result shows the section's message from emptyTextFor in place of rows.
        if (visibleClubs.isEmpty()) {
            item { EmptySectionState(emptyTextFor(section)) }
        } else {
            if (section == ClubSection.ClubChats) {
                val chatItem = ClubChatListItem(visibleClubs, onOpenClubChat)
                // Each row is keyed by club id; LazyColumn needs distinct keys, so two clubs with
                // the same id would fail here. The builder is called with the item scope and the
                // row index.
                items(visibleClubs.size, key = { visibleClubs[it].id }) { chatItem(this, it) }
            } else {
                val clubItem = ClubCardListItem(visibleClubs, currentUserId, joinedClubIds, pendingClubRequestIds, onClubAction, onOpenClub)
                items(visibleClubs.size, key = { visibleClubs[it].id }) { clubItem(this, it) }
            }
        }
    }
}

/**
 * A locked row is shown but not clickable, and its subtitle and badge say it unlocks after
 * approval.
 */
@Composable
fun ClubChatRow(
    club: Club,
    unlocked: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // With enabled false the Surface ignores clicks, so onClick runs only for unlocked chats.
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        enabled = unlocked,
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp
    ) {
        Row(
            modifier = Modifier.padding(17.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Surface(
                shape = RoundedCornerShape(13.dp),
                color = MaterialTheme.colorScheme.primaryContainer
            ) { ClubChatStatusIcon() }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    club.name,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // A blank lastMessage falls back to a prompt that depends on lock state; any other
                // text is shown as is.
                Text(
                    text = if (club.lastMessage.isBlank()) {
                        if (unlocked) {
                            "No messages yet · Start with a respectful hello."
                        } else {
                            "Chat unlocks after approval."
                        }
                    } else {
                        club.lastMessage
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The badge colour is secondary when unlocked and muted otherwise, matching the label.
            Text(
                text = if (unlocked) "Unlocked" else "Locked",
                color = if (unlocked) {
                    MaterialTheme.colorScheme.secondary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Draws a full-width tinted card of bold text; RequestsNotice uses it for the Requests
 * explanation.
 */
@Composable
private fun InfoCard(text: String, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.secondaryContainer
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(15.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Draws a padded card with muted text; its width comes from the caller's modifier.
 */
@Composable
internal fun EmptySectionState(text: String, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surface
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(28.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Gives one message for each section, shown by the hub when that section lists no clubs.
 */
internal fun emptyTextFor(section: ClubSection): String = when (section) {
    ClubSection.Discover -> "No local clubs found yet. Create a club and bring nearby people together."
    ClubSection.MyClubs -> "You have not created a club yet. Start a local group."
    ClubSection.Joined -> "You have not joined any clubs yet. Discover local groups nearby."
    ClubSection.Requests -> "No pending club requests."
    ClubSection.ClubChats -> "Join a club to unlock its group chat."
}

/**
 * Explains why requested private clubs stay listed until a leader approves them.
 */
@Composable
private fun RequestsNotice() {
    InfoCard(
        text = "Private clubs you asked to join wait here until the club leader approves you.",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
    )
}

/**
 * Draws the chat icon with no content description, so screen readers skip it and rely on the club
 * name beside it.
 */
@Composable
private fun ClubChatStatusIcon() {
    Icon(
        imageVector = Icons.Filled.Forum,
        contentDescription = null,
        modifier = Modifier.padding(10.dp),
        tint = MaterialTheme.colorScheme.onPrimaryContainer
    )
}
