/*
 * Builds the explore screen as a composable lambda object that captures all screen state and
 * callbacks when constructed and lays them out each time it is invoked. The layout has a search
 * header, a tab row and a content area that takes the remaining height. The content area checks
 * the query first and the selected tab second: a non-blank query shows search results, and
 * otherwise one of four tab bodies is built from the ranked posts or the suggested people. Every
 * field is a val, so showing new state needs a new instance.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.drarara.app.model.Club
import com.drarara.app.model.DiscoveryPost
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.SearchIndexEntry
import com.drarara.app.model.UserProfile

internal class EditorialExploreContentLambda(
    private val modifier: Modifier,
    private val palette: EditorialExplorePalette,
    private val query: String,
    private val onQueryChange: (String) -> Unit,
    private val userProfile: UserProfile,
    private val searchFocusRequester: FocusRequester,
    private val selectedTab: String,
    private val onTabSelected: (String) -> Unit,
    private val searchLoading: Boolean,
    private val searchPeople: List<FriendPublicProfile>,
    private val searchClubs: List<Club>,
    private val searchBusinesses: List<SearchIndexEntry>,
    private val searchPosts: List<DiscoveryPost>,
    private val currentUserId: String,
    private val ownProfileIsPrivate: Boolean,
    private val friendRepository: FriendRepository?,
    private val joinedClubIds: Set<String>,
    private val pendingClubRequestIds: Set<String>,
    private val onPersonClick: (FriendPublicProfile) -> Unit,
    private val onMessage: (String) -> Unit,
    private val onOpenConversation: (String) -> Unit,
    private val onClubClick: (Club) -> Unit,
    private val onClubAction: (Club) -> Unit,
    private val onBusinessClick: (SearchIndexEntry) -> Unit,
    private val onPostClick: (DiscoveryPost) -> Unit,
    private val onDirectionsClick: (DiscoveryPost) -> Unit,
    private val isPostSaved: (DiscoveryPost) -> Boolean,
    private val onSavePost: (DiscoveryPost) -> Unit,
    private val suggestedPeople: List<UserProfile>,
    private val onSuggestedPersonClick: (FriendPublicProfile) -> Unit,
    private val rankedPosts: List<DiscoveryPost>,
) : @Composable () -> Unit {
    // Delegates to Content, so the same layout runs whether the object is called as a lambda or
    // Content is called by name.
    @Composable
    override fun invoke(): Unit = Content()

    // The modifier order matters: background is applied before statusBarsPadding, so the canvas
    // colour fills the area under the status bar while the children start below it.
    @Composable
    fun Content() = Column(
        modifier = modifier
            .fillMaxSize()
            .background(palette.canvas)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
            // Text typed in the header comes back through onQueryChange, and the new query is what
            // switches the area below between search results and tab bodies.
            EditorialExploreHeader(
                query = query,
                onQueryChange = onQueryChange,
                userProfile = userProfile,
                searchFocusRequester = searchFocusRequester
            )
            // The tabs only report a selection; selectedTab affects the content only while the
            // query is blank.
            EditorialExploreTabs(
                selectedTab = selectedTab,
                onTabSelected = onTabSelected
            )
            // weight(1f) gives this box the height left after the header and tabs. When there is
            // no query, an unrecognised tab string falls to the else branch, which shows every
            // ranked post unfiltered. The Flash and Places branches keep only the posts that
            // ExplorePresentation.matchesTab accepts for that tab name, in their ranked order. The
            // People branch drops the entry whose userId equals currentUserId before converting
            // the rest to suggestions.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // A non-blank query shows search results instead of the selected tab
                if (query.isNotBlank()) {
                    // A query of only spaces counts as blank, so it shows the tabs instead of
                    // search results. The search lists arrive already fetched, with searchLoading
                    // passed alongside them. ownProfileIsPrivate and pendingClubRequestIds are
                    // passed under the parameter names currentIsPrivate and pendingClubIds.
                    EditorialSearchResults(
                        query = query,
                        isLoading = searchLoading,
                        people = searchPeople,
                        clubs = searchClubs,
                        businesses = searchBusinesses,
                        posts = searchPosts,
                        currentUserId = currentUserId,
                        currentIsPrivate = ownProfileIsPrivate,
                        friendRepository = friendRepository,
                        joinedClubIds = joinedClubIds,
                        pendingClubIds = pendingClubRequestIds,
                        onPersonClick = onPersonClick,
                        onMessage = onMessage,
                        onOpenConversation = onOpenConversation,
                        onClubClick = onClubClick,
                        onClubAction = onClubAction,
                        onBusinessClick = onBusinessClick,
                        onPostClick = onPostClick,
                        onDirectionsClick = onDirectionsClick,
                        isPostSaved = isPostSaved,
                        onSavePost = onSavePost,
                    )
                } else when (selectedTab) {
                    "Localz Flash" -> EditorialFlashTab(
                        posts = rankedPosts.filter { ExplorePresentation.matchesTab("Localz Flash", it) },
                        onPostClick = onPostClick,
                        isPostSaved = isPostSaved,
                        onSavePost = onSavePost,
                    )
                    "Places" -> EditorialPlacesTab(
                        posts = rankedPosts.filter { ExplorePresentation.matchesTab("Places", it) },
                        onPostClick = onPostClick,
                        onDirectionsClick = onDirectionsClick,
                        isPostSaved = isPostSaved,
                        onSavePost = onSavePost,
                    )
                    "People" -> EditorialPeopleTab(
                        suggestions = suggestedPeople
                            .filter { it.userId != currentUserId }
                            .map { profile -> profile.toExploreSuggestion() },
                        onPersonClick = onSuggestedPersonClick,
                    )
                    else -> EditorialForYouTab(
                        posts = rankedPosts,
                        onPostClick = onPostClick,
                        onDirectionsClick = onDirectionsClick,
                        isPostSaved = isPostSaved,
                        onSavePost = onSavePost,
                    )
                }
            }
    }
}
