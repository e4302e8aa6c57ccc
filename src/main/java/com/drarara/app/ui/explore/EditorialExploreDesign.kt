package com.drarara.app.ui.explore

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarara.app.R
import com.drarara.app.model.Club
import com.drarara.app.model.ClubPrimaryAction
import com.drarara.app.model.DiscoveryContentType
import com.drarara.app.model.DiscoveryPost
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.SearchIndexEntry
import com.drarara.app.model.UserProfile
import com.drarara.app.ui.components.ProfileImage

// The Explore tab's editorial look: palette, fonts and the shared pieces its tabs are built from.

internal val exploreBodyFont = FontFamily(
    Font(R.font.switzer_light, FontWeight.Light),
    Font(R.font.switzer_regular, FontWeight.Normal),
    Font(R.font.switzer_semibold, FontWeight.SemiBold),
    Font(R.font.switzer_bold, FontWeight.Bold),
)

private val exploreDisplayFont = FontFamily(Font(R.font.gambarino_regular))

internal val EditorialExploreLightPalette = EditorialExplorePalette(
    canvas = Color(0xFFF7F3EE),
    surface = Color.White,
    ink = Color(0xFF1F1A17),
    muted = Color(0xFF6F655D),
    accent = Color(0xFFB4532A),
    accentSoft = Color(0xFFF6E1D7),
    recessed = Color(0xFFEDE6DF),
    blueSoft = Color(0xFFDDEBF0),
    line = Color(0xFFE6DDD4),
)

internal val LocalEditorialExplorePalette = staticCompositionLocalOf { EditorialExploreLightPalette }

/** Local art for a card; posts rotate through the bundled pictures by position. */
@DrawableRes
internal fun explorePostImage(post: DiscoveryPost, index: Int): Int {
    val images = if (post.type == DiscoveryContentType.Offer) {
        listOf(R.drawable.business_offer_iced_coffee, R.drawable.business_offer_bakery, R.drawable.business_offer_morning)
    } else {
        listOf(R.drawable.business_profile_cover, R.drawable.business_offer_morning, R.drawable.business_offer_bakery)
    }
    return images[index.mod(images.size)]
}

/** Short upper-case label of a post's kind, as shown on card badges. */
internal fun exploreTypeBadge(post: DiscoveryPost): String =
    if (post.isSponsored) "SPONSORED" else post.type.label.uppercase()

/** Nearby profile as a People-tab preview. */
internal fun UserProfile.toExploreSuggestion(): FriendPublicProfile = FriendPublicProfile(
    uid = userId,
    displayName = fullName,
    username = username,
    avatar = avatarValue,
    city = currentCity,
    neighborhood = if (showNeighborhood) neighborhood else "",
    accountType = "personal",
    interests = interests,
    profileVisibility = profilePrivacy.lowercase(),
    allowFriendRequests = allowConnectRequests,
    showNeighborhood = showNeighborhood,
    showActivity = showActivity,
)

@Composable
internal fun EditorialExploreKicker(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 18.dp, bottom = 8.dp),
        color = LocalEditorialExplorePalette.current.muted,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = exploreBodyFont,
        letterSpacing = 1.2.sp,
    )
}

@Composable
internal fun EditorialExploreEmptyState(title: String, body: String) {
    val palette = LocalEditorialExplorePalette.current
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(title, color = palette.ink, fontSize = 18.sp, fontFamily = exploreDisplayFont)
        Text(body, color = palette.muted, fontSize = 11.sp, fontFamily = exploreBodyFont, lineHeight = 16.sp)
    }
}

/** Title, city and the search field; a search submitted with the keyboard is kept as a suggestion. */
@Composable
internal fun EditorialExploreHeader(
    query: String,
    onQueryChange: (String) -> Unit,
    userProfile: UserProfile,
    searchFocusRequester: FocusRequester,
) {
    val palette = LocalEditorialExplorePalette.current
    val recentSearches = rememberSaveable { mutableStateOf(emptyList<String>()) }
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Explore", color = palette.ink, fontSize = 30.sp, fontFamily = exploreDisplayFont)
            Text(
                text = userProfile.currentCity,
                modifier = Modifier.padding(bottom = 5.dp),
                color = palette.muted,
                fontSize = 11.sp,
                fontFamily = exploreBodyFont,
            )
        }
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth().focusRequester(searchFocusRequester),
            placeholder = { Text("Search people, @username, places, clubs", fontFamily = exploreBodyFont) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = palette.muted) },
            trailingIcon = if (query.isNotBlank()) {
                { Text("Clear", Modifier.clickable { onQueryChange("") }.padding(12.dp), color = palette.accent, fontSize = 11.sp) }
            } else null,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { rememberSearch(recentSearches, query) }),
            singleLine = true,
            shape = RoundedCornerShape(18.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = palette.ink,
                unfocusedTextColor = palette.ink,
                focusedContainerColor = palette.surface,
                unfocusedContainerColor = palette.surface,
                focusedBorderColor = palette.accent,
                unfocusedBorderColor = palette.line,
                focusedPlaceholderColor = palette.muted,
                unfocusedPlaceholderColor = palette.muted,
            ),
        )
        if (query.isBlank() && recentSearches.value.isNotEmpty()) {
            SuggestedSearches(
                searches = recentSearches.value,
                onSearchSelected = { search ->
                    onQueryChange(search)
                    rememberSearch(recentSearches, search)
                },
                onRemoveSearch = { search -> recentSearches.value = recentSearches.value.filterNot { it == search } },
                onClearSearches = { recentSearches.value = emptyList() },
            )
        }
    }
}

@Composable
internal fun EditorialExploreTabs(selectedTab: String, onTabSelected: (String) -> Unit) {
    val palette = LocalEditorialExplorePalette.current
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(ExplorePresentation.tabs) { tab ->
            val selected = tab == selectedTab
            Surface(
                onClick = { onTabSelected(tab) },
                shape = RoundedCornerShape(50),
                color = if (selected) palette.ink else palette.surface,
            ) {
                Text(
                    text = tab,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    color = if (selected) Color.White else palette.ink,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = exploreBodyFont,
                )
            }
        }
    }
}

@Composable
internal fun EditorialForYouTab(
    posts: List<DiscoveryPost>,
    onPostClick: (DiscoveryPost) -> Unit,
    onDirectionsClick: (DiscoveryPost) -> Unit,
    isPostSaved: (DiscoveryPost) -> Boolean,
    onSavePost: (DiscoveryPost) -> Unit,
) {
    val featured = ExplorePresentation.featured(posts)
    LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
        if (featured == null) {
            item(content = EditorialForYouEmptyItem)
        } else {
            item { EditorialForYouHeroItem(featured, onPostClick, onDirectionsClick)(this) }
            item {
                EditorialForYouPostGridItem(
                    more = posts.filterNot { it.id == featured.id },
                    onPostClick = onPostClick,
                    onDirectionsClick = onDirectionsClick,
                    isPostSaved = isPostSaved,
                    onSavePost = onSavePost,
                )
            }
        }
    }
}

@Composable
internal fun EditorialFlashTab(
    posts: List<DiscoveryPost>,
    onPostClick: (DiscoveryPost) -> Unit,
    isPostSaved: (DiscoveryPost) -> Boolean,
    onSavePost: (DiscoveryPost) -> Unit,
) {
    LazyColumn(contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp)) {
        item(content = EditorialFlashHeadingItem)
        if (posts.isEmpty()) {
            item(content = EditorialFlashEmptyItem)
        } else {
            item { EditorialFlashRowsItem(posts, isPostSaved, onPostClick, onSavePost)(this) }
            item { EditorialFlashCaughtUpText(posts)(this) }
        }
    }
}

@Composable
internal fun EditorialPeopleTab(
    suggestions: List<FriendPublicProfile>,
    onPersonClick: (FriendPublicProfile) -> Unit,
) {
    LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
        item(content = EditorialPeopleTabHeadingItem)
        if (suggestions.isEmpty()) {
            item(content = EditorialPeopleTabEmptyItem)
        } else {
            item(content = EditorialPeopleTabPreviewNoteItem)
            PersonItem(suggestions, onPersonClick)
        }
    }
}

@Composable
internal fun EditorialPlacesTab(
    posts: List<DiscoveryPost>,
    onPostClick: (DiscoveryPost) -> Unit,
    onDirectionsClick: (DiscoveryPost) -> Unit,
    isPostSaved: (DiscoveryPost) -> Boolean,
    onSavePost: (DiscoveryPost) -> Unit,
) {
    LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
        item(content = EditorialPlacesHeadingItem)
        if (posts.isEmpty()) {
            item(content = EditorialPlacesEmptyItem)
        } else {
            PlacesGrid(posts, onPostClick, onDirectionsClick, isPostSaved, onSavePost)
        }
    }
}

/**
 * Results of a query in sections (people, clubs, businesses, local posts) under a filter row; the
 * filter keeps the sections of its group only.
 */
@Composable
internal fun EditorialSearchResults(
    query: String,
    isLoading: Boolean,
    people: List<FriendPublicProfile>,
    clubs: List<Club>,
    businesses: List<SearchIndexEntry>,
    posts: List<DiscoveryPost>,
    currentUserId: String,
    currentIsPrivate: Boolean,
    friendRepository: FriendRepository?,
    joinedClubIds: Set<String>,
    pendingClubIds: Set<String>,
    onPersonClick: (FriendPublicProfile) -> Unit,
    onMessage: (String) -> Unit,
    onOpenConversation: (String) -> Unit,
    onClubClick: (Club) -> Unit,
    onClubAction: (Club) -> Unit,
    onBusinessClick: (SearchIndexEntry) -> Unit,
    onPostClick: (DiscoveryPost) -> Unit,
    onDirectionsClick: (DiscoveryPost) -> Unit,
    isPostSaved: (DiscoveryPost) -> Boolean,
    onSavePost: (DiscoveryPost) -> Unit,
) {
    val selectedFilterName = rememberSaveable { mutableStateOf(SmartFilter.All.name) }
    val filter = SmartFilter.valueOf(selectedFilterName.value)
    fun shows(vararg filters: SmartFilter) = filter == SmartFilter.All || filter in filters
    val shownPeople = if (shows(SmartFilter.People)) people else emptyList()
    val shownClubs = if (shows(SmartFilter.Clubs)) clubs else emptyList()
    val shownBusinesses = if (shows(SmartFilter.Places, SmartFilter.Offers)) businesses else emptyList()
    val shownPosts = posts.filter { post ->
        when (post.type) {
            DiscoveryContentType.Place, DiscoveryContentType.BusinessPost -> shows(SmartFilter.Places)
            DiscoveryContentType.Offer, DiscoveryContentType.Sponsored -> shows(SmartFilter.Offers)
            DiscoveryContentType.Event -> shows(SmartFilter.Events)
            DiscoveryContentType.Club -> shows(SmartFilter.Clubs)
            else -> shows(SmartFilter.Posts)
        }
    }
    val palette = LocalEditorialExplorePalette.current
    LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
        item { ExploreFilterItem(filter, selectedFilterName)(this) }
        if (isLoading) {
            item {
                Text(
                    "Searching…",
                    Modifier.padding(16.dp),
                    color = palette.muted,
                    fontSize = 11.sp,
                    fontFamily = exploreBodyFont,
                )
            }
        }
        if (!isLoading && shownPeople.isEmpty() && shownClubs.isEmpty() && shownBusinesses.isEmpty() && shownPosts.isEmpty()) {
            item { EditorialSearchEmptyItem(query)(this) }
        }
        if (shownPeople.isNotEmpty()) {
            item(content = EditorialSearchPeopleHeadingItem)
            val personItem = EditorialSearchPersonItem(
                shownPeople, currentUserId, currentIsPrivate, onPersonClick, friendRepository, onMessage, onOpenConversation,
            )
            items(shownPeople.size, key = { shownPeople[it].uid }) { index -> personItem(this, index) }
        }
        if (shownClubs.isNotEmpty()) {
            item(content = EditorialSearchClubsHeadingItem)
            val clubItem = EditorialClubItemContent(shownClubs, currentUserId, joinedClubIds, pendingClubIds, onClubClick, onClubAction)
            items(shownClubs.size, key = { "club-" + shownClubs[it].id }) { index -> clubItem(this, index) }
        }
        if (shownBusinesses.isNotEmpty()) {
            item(content = EditorialSearchBusinessesHeadingItem)
            val businessItem = EditorialSearchBusinessItem(shownBusinesses, onBusinessClick)
            items(shownBusinesses.size, key = { shownBusinesses[it].id }) { index -> businessItem(this, index) }
        }
        if (shownPosts.isNotEmpty()) {
            item(content = EditorialSearchLocalResultsHeadingItem)
            item { EditorialSearchPostGridItem(shownPosts, onPostClick, onDirectionsClick, isPostSaved, onSavePost)(this) }
        }
    }
}

/** Large card of the featured post, with its badge, place and offer. */
@Composable
internal fun EditorialHeroCard(post: DiscoveryPost, onClick: () -> Unit, onLocation: () -> Unit) {
    val palette = LocalEditorialExplorePalette.current
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(palette.surface)
            .clickable(onClick = onClick),
    ) {
        Box(modifier = Modifier.fillMaxWidth().height(220.dp)) {
            EditorialHeroImage(post)
            Surface(
                modifier = Modifier.padding(12.dp),
                shape = RoundedCornerShape(50),
                color = Color.Black.copy(alpha = 0.55f),
            ) { EditorialHeroBadge(post) }
        }
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(post.title, color = palette.ink, fontSize = 22.sp, fontFamily = exploreDisplayFont, maxLines = 2)
            if (post.caption.isNotBlank()) {
                Text(post.caption, color = palette.muted, fontSize = 11.sp, fontFamily = exploreBodyFont, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = listOf(post.neighborhood, post.city).filter { it.isNotBlank() }.joinToString(", "),
                    modifier = Modifier.weight(1f),
                    color = palette.muted,
                    fontSize = 10.sp,
                    fontFamily = exploreBodyFont,
                )
                if (post.type == DiscoveryContentType.Offer) {
                    Surface(shape = RoundedCornerShape(50), color = palette.accentSoft) { EditorialHeroOffer(palette, post.caption) }
                }
                IconButton(onClick = onLocation) {
                    Icon(Icons.Outlined.Place, contentDescription = "Directions", tint = palette.accent)
                }
            }
        }
    }
}

/** Half-width card of a Localz Flash post. */
@Composable
internal fun EditorialFlashCard(
    post: DiscoveryPost,
    index: Int,
    isSaved: Boolean,
    onClick: () -> Unit,
    onSave: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = LocalEditorialExplorePalette.current
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(palette.surface)
            .clickable(onClick = onClick),
    ) {
        Box(Modifier.fillMaxWidth().height(150.dp)) {
            EditorialDiscoverCardImage(post, index)(this)
        }
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(post.title, color = palette.ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, fontFamily = exploreBodyFont, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text(post.ownerName, color = palette.muted, fontSize = 9.sp, fontFamily = exploreBodyFont, maxLines = 1)
            }
            IconButton(onClick = onSave) { EditorialFlashCardSaveIcon(isSaved, palette)() }
        }
    }
}

/** Two-column grid of discovery cards, drawn as rows so it can sit inside a lazy list item. */
@Composable
internal fun EditorialPostGrid(
    posts: List<DiscoveryPost>,
    onPostClick: (DiscoveryPost) -> Unit,
    onDirectionsClick: (DiscoveryPost) -> Unit,
    isPostSaved: (DiscoveryPost) -> Boolean,
    onSavePost: (DiscoveryPost) -> Unit,
) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        posts.chunked(2).forEachIndexed { rowIndex, rowPosts ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                rowPosts.forEachIndexed { columnIndex, post ->
                    EditorialDiscoverCard(
                        post = post,
                        index = rowIndex * 2 + columnIndex,
                        isSaved = isPostSaved(post),
                        onClick = { onPostClick(post) },
                        onDirections = { onDirectionsClick(post) },
                        onSave = { onSavePost(post) },
                        modifier = Modifier.weight(1f),
                    )
                }
                if (rowPosts.size == 1) {
                    Box(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun EditorialDiscoverCard(
    post: DiscoveryPost,
    index: Int,
    isSaved: Boolean,
    onClick: () -> Unit,
    onDirections: () -> Unit,
    onSave: () -> Unit,
    modifier: Modifier,
) {
    val palette = LocalEditorialExplorePalette.current
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(palette.surface)
            .clickable(onClick = onClick),
    ) {
        Box(Modifier.fillMaxWidth().height(130.dp)) {
            EditorialDiscoverCardImage(post, index)(this)
            Surface(
                modifier = Modifier.padding(8.dp),
                shape = RoundedCornerShape(50),
                color = Color.Black.copy(alpha = 0.55f),
            ) { EditorialDiscoverCardTypeBadge(post)() }
            Box(Modifier.align(Alignment.TopEnd).padding(6.dp).clip(CircleShape).clickable(onClick = onSave)) {
                EditorialDiscoverCardSaveButton(palette, isSaved)()
            }
        }
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(post.title, color = palette.ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, fontFamily = exploreBodyFont, maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (post.type == DiscoveryContentType.Offer && post.caption.isNotBlank()) {
                Surface(shape = RoundedCornerShape(50), color = palette.accentSoft) { EditorialDiscoverCardOffer(palette, post.caption)() }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = post.neighborhood.ifBlank { post.city },
                    modifier = Modifier.weight(1f).clickable(onClick = onDirections),
                    color = palette.muted,
                    fontSize = 9.sp,
                    fontFamily = exploreBodyFont,
                    maxLines = 1,
                )
                Row(Modifier.clickable(onClick = onClick)) { EditorialDiscoverCardViewLabel(post)(this) }
            }
        }
    }
}

/** A club or group result with its initials and its membership action. */
@Composable
internal fun EditorialClubRow(club: Club, action: ClubPrimaryAction, onClick: () -> Unit, onAction: () -> Unit) {
    val palette = LocalEditorialExplorePalette.current
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Surface(shape = CircleShape, color = palette.accentSoft) { EditorialClubRowInitials(club, palette)() }
        Column(Modifier.weight(1f)) {
            Text(club.name, color = palette.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = exploreBodyFont, maxLines = 1)
            Text(
                text = listOf(club.category, club.city, "${club.memberCount} members").filter { it.isNotBlank() }.joinToString(" · "),
                color = palette.muted,
                fontSize = 9.sp,
                fontFamily = exploreBodyFont,
                maxLines = 1,
            )
        }
        Surface(
            onClick = onAction,
            enabled = action != ClubPrimaryAction.Requested,
            shape = RoundedCornerShape(50),
            color = if (action == ClubPrimaryAction.Requested) palette.recessed else palette.accent,
        ) { EditorialClubRowAction(action, palette)() }
    }
}

/** A business found by search; tapping opens its public profile. */
@Composable
internal fun EditorialBusinessSearchRow(entry: SearchIndexEntry, onClick: () -> Unit) {
    val palette = LocalEditorialExplorePalette.current
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (entry.avatar.startsWith("https://")) ProfileImage(entry.avatar, entry.title, "${entry.title} logo", Modifier.size(36.dp))
        Column(Modifier.weight(1f)) {
            Text(entry.title, color = palette.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = exploreBodyFont, maxLines = 1)
            Text(
                text = listOf(entry.handle, entry.category, entry.neighborhood, entry.city).filter { it.isNotBlank() }.joinToString(" · "),
                color = palette.muted,
                fontSize = 9.sp,
                fontFamily = exploreBodyFont,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Surface(shape = RoundedCornerShape(50), color = palette.accentSoft) { EditorialBusinessSearchRowLabel(palette)() }
    }
}
