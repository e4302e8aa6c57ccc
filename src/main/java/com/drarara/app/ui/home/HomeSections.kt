/*
 * Draws the home screen's sections in Compose and turns profile, moment and business data into the
 * short strings they show. Every composable first calls editorialHomePalette(), so its colors
 * follow whether the current theme background is dark or light. It pairs that palette with the
 * Switzer body font or the single-weight display font. None of the composables keeps state of its
 * own: taps go back to the caller through lambdas, and save messages are worked out from the
 * saved-id set as it was when the row was composed. Helpers such as avatarText and
 * toHomeStoryAuthor turn a profile or moment into what the story row and cards show, filling
 * blanks with "You", "?" or an initial.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarara.app.R
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.UserProfile
import com.drarara.app.platform.ContactDiscoveryResult
import com.drarara.app.platform.ContactSuggestionState
import com.drarara.app.ui.components.RemoteDisplayImage
import com.drarara.app.ui.components.SaveBookmarkButton

// The home screen's body font: the four bundled Switzer weights.
internal val HomeBodyFont = FontFamily(
    Font(R.font.switzer_light, FontWeight.Light),
    Font(R.font.switzer_regular, FontWeight.Normal),
    Font(R.font.switzer_semibold, FontWeight.SemiBold),
    Font(R.font.switzer_bold, FontWeight.Bold)
)

/**
 * Has only the Normal weight; it is used at its default weight for the greeting, section titles
 * and the business callout title.
 */
private val HomeDisplayFont = FontFamily(Font(R.font.gambarino_regular, FontWeight.Normal))

/**
 * Dark mode follows the theme background's luminance, as the moment card does.
 */
@Composable
internal fun editorialHomePalette(): EditorialHomePalette {
    // A background luminance under 0.5 picks the dark set: a near-black background sits close to 0
    // and gets the dark colors, while white is 1 and gets the light ones. The palette is rebuilt
    // on every call rather than cached, so a theme change reaches every section on its next
    // recomposition.
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    return if (isDark) {
        // Both sets fill the same fields, so callers use palette.ink or palette.accent and never
        // branch on dark mode themselves.
        EditorialHomePalette(
            canvas = Color(0xFF181411), surface = Color(0xFF25201B), ink = Color(0xFFF8EFE7),
            muted = Color(0xFFC0AA99), accent = Color(0xFFD19768), accentSoft = Color(0xFF4B3526),
            recessed = Color(0xFF332B24), blueSoft = Color(0xFF24324A), greenSoft = Color(0xFF293B2D),
            line = Color(0xFF3D342C)
        )
    } else {
        EditorialHomePalette(
            canvas = Color(0xFFFAF6F2), surface = Color(0xFFFFFDFC), ink = Color(0xFF24170E),
            muted = Color(0xFF7A6656), accent = Color(0xFF956036), accentSoft = Color(0xFFF2DDC9),
            recessed = Color(0xFFF0EAE3), blueSoft = Color(0xFFE3ECF7), greenSoft = Color(0xFFE5F3E6),
            line = Color(0xFFE6DDD4)
        )
    }
}

/**
 * An emoji avatar is shown as is; otherwise the initials of the first two words, or "?".
 */
internal fun avatarText(userProfile: UserProfile): String =
    if (userProfile.avatarType == "emoji" && userProfile.avatarValue.isNotBlank()) {
        // Any non-blank emoji value is shown as stored, with no length limit or validation.
        userProfile.avatarValue
    } else {
        // Trace: "  jo ann lee " trims to "jo ann lee", splits on runs of whitespace to [jo, ann,
        // lee], keeps two words and gives "JA". A blank name splits to [""], whose first char is
        // null, so the joined result is empty and becomes "?".
        userProfile.fullName.trim().split(Regex("\\s+")).take(2)
            .mapNotNull { it.firstOrNull()?.uppercaseChar() }.joinToString("").ifBlank { "?" }
    }

/**
 * A missing profile reads "You"; any present profile goes through avatarText, so it yields
 * initials, an emoji or "?" but never "You".
 */
internal fun UserProfile?.homeAvatarText(): String = this?.let(::avatarText) ?: "You"

/**
 * A null receiver gives empty uid, handle, city and neighborhood, plus "You" as both display name
 * and avatar. A present profile with a blank fullName also gets the display name "You". isBusiness
 * is not set here, so it keeps whatever default HomeStoryAuthor gives it.
 */
internal fun UserProfile?.toHomeStoryAuthor(): HomeStoryAuthor = HomeStoryAuthor(
    uid = this?.userId.orEmpty(),
    displayName = this?.fullName.orEmpty().ifBlank { "You" },
    handle = this?.username.orEmpty(),
    avatar = homeAvatarText(),
    city = this?.currentCity.orEmpty(),
    neighborhood = this?.neighborhood.orEmpty()
)

internal fun LocalMoment.toHomeStoryAuthor(isBusiness: Boolean): HomeStoryAuthor = HomeStoryAuthor(
    uid = authorId,
    displayName = authorName,
    handle = authorUsername,
    avatar = authorAvatar.takeUnless { it.startsWith("https://") }.orEmpty()
        .ifBlank { authorName.take(1).uppercase() },
    city = city,
    neighborhood = neighborhood.orEmpty(),
    isBusiness = isBusiness
)

/**
 * First match wins: a shared interest, then the same neighborhood, then the same city.
 */
internal fun recommendationReason(person: UserProfile, currentUser: UserProfile): String {
    // Walks the person's interests in their own order and takes the first that matches any of the
    // current user's interests, ignoring case. The person's spelling is what gets shown: person
    // [Jazz, Yoga] and user [yoga] give "Also into Yoga".
    val shared = person.interests.firstOrNull { interest ->
        currentUser.interests.any { it.equals(interest, ignoreCase = true) }
    }
    return when {
        shared != null -> "Also into $shared"
        // The isNotBlank check matters because two blank neighborhoods compare equal and would
        // otherwise produce "Lives in " with nothing after it.
        person.neighborhood.isNotBlank() && person.neighborhood.equals(currentUser.neighborhood, ignoreCase = true) ->
            "Lives in ${person.neighborhood}"
        // The same guard as for neighborhoods: two blank cities would match and print an empty
        // "Also in ".
        person.currentCity.isNotBlank() && person.currentCity.equals(currentUser.currentCity, ignoreCase = true) ->
            "Also in ${person.currentCity}"
        else -> "New nearby"
    }
}

/**
 * The badge is the category's first word in capitals, or NEW when it has none.
 */
internal fun cityCategoryBadge(card: BusinessCard): String =
    card.category.trim().substringBefore(' ').uppercase().ifBlank { "NEW" }

/**
 * The greeting takes the text before the first space of fullName, so "A B" gives "Hello, A". A
 * null profile, an empty name or a name that starts with a space gives a blank first part, and the
 * greeting falls back to "Hello, neighbor".
 */
@Composable
internal fun EditorialHomeHeader(
    userProfile: UserProfile?,
    onNotificationsClick: () -> Unit,
    notificationUnreadCount: Int,
    onCreateClick: () -> Unit,
) {
    val palette = editorialHomePalette()
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 16.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight lets the text column take the space left over, which pins both icon buttons
        // to the right end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Hello, ${userProfile?.fullName?.substringBefore(' ')?.ifBlank { null } ?: "neighbor"}",
                color = palette.ink,
                fontFamily = HomeDisplayFont,
                fontSize = 28.sp
            )
            // Joins the non-blank parts in neighborhood-then-city order: both present gives
            // "North, Town", and one present gives just that one. When both are blank the string
            // is empty and the subtitle line is not drawn.
            val place = listOfNotNull(
                userProfile?.neighborhood?.ifBlank { null },
                userProfile?.currentCity?.ifBlank { null }
            ).joinToString(", ")
            if (place.isNotBlank()) {
                Text(place, color = palette.muted, fontFamily = HomeBodyFont, fontSize = 13.sp)
            }
        }
        IconButton(onClick = onNotificationsClick) {
            // The badge slot is filled only when the unread count is positive; zero or a negative
            // count shows the bell alone. UnreadBadge is given the raw count.
            BadgedBox(badge = {
                if (notificationUnreadCount > 0) Badge { UnreadBadge(notificationUnreadCount) }
            }) {
                Icon(Icons.Outlined.Notifications, contentDescription = "Notifications", tint = palette.ink)
            }
        }
        IconButton(onClick = onCreateClick) {
            Icon(Icons.Filled.Add, contentDescription = "Create", tint = palette.accent)
        }
    }
}

/**
 * The caller's modifier is applied to the outer Row before fillMaxWidth, which is how each section
 * passes in its own padding.
 */
@Composable
internal fun EditorialSectionHeading(
    title: String,
    action: String,
    onAction: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = editorialHomePalette()
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The weighted title takes the remaining width, so a long title pushes against the action
        // button but never moves it off the end.
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = palette.ink,
            fontFamily = HomeDisplayFont,
            fontSize = 22.sp
        )
        TextButton(onClick = onAction) {
            Text(action, color = palette.accent, fontFamily = HomeBodyFont, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * The own avatar comes first, then one avatar per story author.
 */
@Composable
internal fun EditorialFlashSection(
    userProfile: UserProfile,
    storyPeople: List<HomeStoryAuthor>,
    storyMoments: List<LocalMoment>,
    viewedStatusIds: Set<String>,
    onCreateClick: () -> Unit,
    onStatusClick: (HomeStoryAuthor) -> Unit,
    onOpenExplore: () -> Unit,
) {
    // Picks the user's own newest moment by the largest createdOrder. It is null when the user has
    // none, and the own item is still drawn in that case.
    val ownStory = storyMoments.filter { it.authorId == userProfile.userId }.maxByOrNull { it.createdOrder }
    // Removes the user from the other authors so they appear only once, in the fixed first slot.
    val others = storyPeople.filter { it.uid != userProfile.userId }
    Column {
        EditorialSectionHeading(
            "Flash Stories",
            "Explore",
            onOpenExplore,
            Modifier.padding(start = 16.dp, top = 8.dp, end = 12.dp)
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The fixed key "own-flash" and the uid keys share one LazyRow. LazyRow needs every
            // key to be distinct, so uids must be unique and none may equal "own-flash".
            item(key = "own-flash") { EditorialFlashOwnStoryItem(userProfile, ownStory, onCreateClick, onStatusClick) }
            // The item receives the whole list and its index instead of a single author, along
            // with all moments and the viewed ids.
            items(others.size, key = { others[it].uid }) { index ->
                EditorialFlashStoryItem(others, storyMoments, viewedStatusIds, onStatusClick, index)
            }
        }
    }
}

/**
 * A ring marks an unseen story; active (already seen) stories get a muted ring. isAdd shows a
 * plus badge for creating the own story.
 */
@Composable
internal fun EditorialStoryAvatar(
    label: String,
    text: String,
    active: Boolean,
    isAdd: Boolean,
    imageUrl: String?,
    storyId: String,
    onClick: () -> Unit,
) {
    val palette = editorialHomePalette()
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(72.dp)) {
        Box {
            // The ring is accent-colored only when the story is neither active nor the add slot.
            // active=false with isAdd=false gives the accent ring; either flag set gives the muted
            // line color.
            Surface(
                onClick = onClick,
                modifier = Modifier.size(66.dp),
                shape = CircleShape,
                color = palette.accentSoft,
                border = BorderStroke(2.dp, if (active || isAdd) palette.line else palette.accent)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // With a URL the image is padded by 3dp inside the 2dp border and clipped to a
                    // circle, and the text is passed as its trailing content lambda. Without a URL
                    // only the text is drawn, at 18sp.
                    if (imageUrl != null) {
                        RemoteDisplayImage(
                            displayUrl = imageUrl,
                            postId = storyId,
                            mediaType = "image",
                            modifier = Modifier.fillMaxSize().padding(3.dp).clip(CircleShape),
                            contentDescription = "$label story"
                        ) {
                            Text(text, modifier = Modifier.align(Alignment.Center), color = palette.ink, fontWeight = FontWeight.Bold)
                        }
                    } else {
                        Text(text, color = palette.ink, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    }
                }
            }
            // The plus badge sits inside the same Box as the 66dp circle, aligned to its
            // bottom-end corner so it overlaps the ring.
            if (isAdd) {
                Surface(
                    modifier = Modifier.align(Alignment.BottomEnd).size(22.dp),
                    shape = CircleShape,
                    color = palette.accent
                ) {
                    Icon(Icons.Filled.Add, contentDescription = null, tint = Color.White, modifier = Modifier.padding(3.dp))
                }
            }
        }
        // Kept to one ellipsized line because the column is fixed at 72dp wide.
        Text(
            label,
            color = palette.ink,
            fontFamily = HomeBodyFont,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}

/**
 * The plain story avatar of the business home: the own one is outlined, viewed ones are muted.
 */
@Composable
internal fun StoryAvatar(
    label: String,
    avatar: String,
    isViewed: Boolean,
    isOwn: Boolean,
    onClick: () -> Unit,
) {
    // Because imageUrl is always null here, the avatar is text-only, and the empty storyId is
    // never passed to RemoteDisplayImage. An own story also gets the plus badge.
    EditorialStoryAvatar(
        label = label,
        text = avatar,
        active = isViewed,
        isAdd = isOwn,
        imageUrl = null,
        storyId = "",
        onClick = onClick
    )
}

@Composable
internal fun EditorialLocationPrompt(onUseLocation: () -> Unit, onNotNow: () -> Unit) {
    val palette = editorialHomePalette()
    // The prompt only offers the two choices; asking for and using the location is left to the
    // onUseLocation caller.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(20.dp),
        color = palette.blueSoft
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("See what's near you", color = palette.ink, fontFamily = HomeBodyFont, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            Text(
                "Share an approximate location to rank places, people and offers around you. Your exact address is never stored.",
                color = palette.muted,
                fontFamily = HomeBodyFont,
                fontSize = 13.sp
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onUseLocation) { Text("Use approximate location") }
                TextButton(onClick = onNotNow) { Text("Not now") }
            }
        }
    }
}

/**
 * A carousel of the city's newest places, each card opening the business.
 */
@Composable
internal fun EditorialCitySection(
    filteredBusinesses: List<BusinessCard>,
    onSeeCitysNew: () -> Unit,
    onOpenBusiness: (BusinessCard) -> Unit,
    onBusinessDirections: (BusinessCard) -> Unit,
) {
    val palette = editorialHomePalette()
    // Ranks by HomePresentation.editorialBusinessPriority, highest first, and keeps six. The sort
    // is stable, so ties keep their input order. A blank businessName falls back to title, and a
    // blank neighborhood falls back to city.
    val carousel = filteredBusinesses
        .sortedByDescending { HomePresentation.editorialBusinessPriority(it) }
        .take(6)
        .map { CityCarouselItem(it.category, it.businessName.ifBlank { it.title }, it.neighborhood.ifBlank { it.city }, cityCategoryBadge(it), it) }
    // Returning before the heading means that when no business passes the filter, the whole
    // section, heading included, is left out.
    if (carousel.isEmpty()) return
    Column {
        EditorialSectionHeading("City's New", "See all", onSeeCitysNew, Modifier.padding(start = 16.dp, top = 16.dp, end = 12.dp))
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Items are keyed by card id, so the filtered list must not hold two cards with the
            // same id.
            items(carousel.size, key = { carousel[it].source.id }) { index ->
                val item = carousel[index]
                Surface(
                    onClick = { onOpenBusiness(item.source) },
                    modifier = Modifier.width(220.dp),
                    shape = RoundedCornerShape(20.dp),
                    color = palette.surface,
                    border = BorderStroke(1.dp, palette.line)
                ) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Surface(shape = RoundedCornerShape(50), color = palette.accent) {
                            EditorialCitySmallCardBadge(item.source)
                        }
                        Text(item.title, color = palette.ink, fontFamily = HomeBodyFont, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(item.categoryLabel, color = palette.muted, fontFamily = HomeBodyFont, fontSize = 12.sp, maxLines = 1)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(item.location, modifier = Modifier.weight(1f), color = palette.muted, fontFamily = HomeBodyFont, fontSize = 12.sp, maxLines = 1)
                            // The Directions button has its own onClick, so a tap on it runs
                            // onBusinessDirections rather than the card's onOpenBusiness.
                            TextButton(onClick = { onBusinessDirections(item.source) }) { Text("Directions") }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared by the business list and the recommendations; each caller supplies the third line through
 * note.
 */
@Composable
private fun HomeBusinessRow(
    card: BusinessCard,
    note: String,
    isSaved: Boolean,
    onOpenBusiness: (BusinessCard) -> Unit,
    onBusinessSave: (BusinessCard) -> Unit,
    onBusinessDirections: (BusinessCard) -> Unit,
) {
    val palette = editorialHomePalette()
    Surface(
        onClick = { onOpenBusiness(card) },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp),
        shape = RoundedCornerShape(18.dp),
        color = palette.surface,
        border = BorderStroke(1.dp, palette.line)
    ) {
        Row(modifier = Modifier.padding(start = 14.dp, top = 10.dp, bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(card.businessName.ifBlank { card.title }, color = palette.ink, fontFamily = HomeBodyFont, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Joins only the non-blank parts of category and offer: "Bakery" with an empty
                // offer gives "Bakery", and both present give "Bakery · 10% off".
                Text(
                    listOf(card.category, card.offer).filter { it.isNotBlank() }.joinToString(" · "),
                    color = palette.muted, fontFamily = HomeBodyFont, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
                )
                Text(note, color = palette.accent, fontFamily = HomeBodyFont, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
            TextButton(onClick = { onBusinessDirections(card) }) { Text("Go") }
            SaveBookmarkButton(isSaved, { onBusinessSave(card) })
        }
    }
}

@Composable
internal fun EditorialBusinessesSection(
    filteredBusinesses: List<BusinessCard>,
    savedBusinessPostIds: Set<String>,
    onSeeCitysNew: () -> Unit,
    onOpenBusiness: (BusinessCard) -> Unit,
    onBusinessSave: (BusinessCard) -> Unit,
    onBusinessDirections: (BusinessCard) -> Unit,
    onMessage: (String) -> Unit,
) {
    // Unlike the carousel and recommendations, this section keeps its heading and shows an
    // empty-state line when the list is empty.
    Column {
        EditorialSectionHeading("Local businesses", "See all", onSeeCitysNew, Modifier.padding(start = 16.dp, top = 16.dp, end = 12.dp))
        if (filteredBusinesses.isEmpty()) {
            Text(
                "No businesses match this filter yet.",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = editorialHomePalette().muted,
                fontFamily = HomeBodyFont
            )
        }
        // Shows at most four rows. The save message checks savedBusinessPostIds as composed, which
        // is before the toggle runs: an id already in the set reads "Removed from saved." and any
        // other id reads "Saved" plus businessName.
        filteredBusinesses.take(4).forEach { card ->
            HomeBusinessRow(
                card = card,
                note = listOf(card.neighborhood, card.rangeLabel).filter { it.isNotBlank() }.joinToString(" · "),
                isSaved = card.id in savedBusinessPostIds,
                onOpenBusiness = onOpenBusiness,
                onBusinessSave = {
                    onBusinessSave(it)
                    onMessage(if (it.id in savedBusinessPostIds) "Removed from saved." else "Saved ${it.businessName}.")
                },
                onBusinessDirections = onBusinessDirections
            )
        }
    }
}

@Composable
internal fun EditorialBusinessCallout(onBusinessCta: () -> Unit, onSeeCitysNew: () -> Unit) {
    val palette = editorialHomePalette()
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        shape = RoundedCornerShape(22.dp),
        color = palette.accentSoft
    ) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Run a local business?", color = palette.ink, fontFamily = HomeDisplayFont, fontSize = 20.sp)
            Text("Post offers and updates to people nearby.", color = palette.muted, fontFamily = HomeBodyFont, fontSize = 13.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The primary button's colors are set explicitly from the palette, while the
                // outlined button keeps its default colors and only tints its text.
                Button(
                    onClick = onBusinessCta,
                    colors = ButtonDefaults.buttonColors(containerColor = palette.accent, contentColor = Color.White)
                ) { Text("Post for your business") }
                OutlinedButton(onClick = onSeeCitysNew) { Text("City's New", color = palette.ink) }
            }
        }
    }
}

@Composable
internal fun EditorialRecommendationsSection(
    recommendedBusinesses: List<RecommendedBusiness>,
    savedBusinessPostIds: Set<String>,
    onOpenExplore: () -> Unit,
    onOpenBusiness: (BusinessCard) -> Unit,
    onBusinessSave: (BusinessCard) -> Unit,
    onBusinessDirections: (BusinessCard) -> Unit,
    onMessage: (String) -> Unit,
) {
    // With no recommendations nothing is drawn at all, heading included.
    if (recommendedBusinesses.isEmpty()) return
    Column {
        EditorialSectionHeading("Picked for you", "Explore", onOpenExplore, Modifier.padding(start = 16.dp, top = 16.dp, end = 12.dp))
        // Every recommendation is drawn with no cap. The note is always "reason · trustLabel",
        // even when one side is blank, and save messages follow the same before-toggle rule as the
        // business list.
        recommendedBusinesses.forEach { recommended ->
            HomeBusinessRow(
                card = recommended.card,
                note = "${recommended.reason} · ${recommended.trustLabel}",
                isSaved = recommended.card.id in savedBusinessPostIds,
                onOpenBusiness = onOpenBusiness,
                onBusinessSave = {
                    onBusinessSave(it)
                    onMessage(if (it.id in savedBusinessPostIds) "Removed from saved." else "Saved ${it.businessName}.")
                },
                onBusinessDirections = onBusinessDirections
            )
        }
    }
}

@Composable
internal fun PersonRecommendationCard(
    person: UserProfile,
    reason: String,
    requested: Boolean,
    onAdd: () -> Unit,
) {
    val palette = editorialHomePalette()
    Surface(
        modifier = Modifier.width(160.dp),
        shape = RoundedCornerShape(22.dp),
        color = palette.surface,
        border = BorderStroke(1.dp, palette.line)
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Surface(modifier = Modifier.size(52.dp), shape = CircleShape, color = palette.greenSoft) {
                Box(contentAlignment = Alignment.Center) {
                    // Uses avatarText, so an emoji avatar or the name's initials are shown, and
                    // "?" appears when the name is blank.
                    Text(avatarText(person), color = palette.ink, fontWeight = FontWeight.Bold)
                }
            }
            Text(person.fullName, color = palette.ink, fontFamily = HomeBodyFont, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(reason, color = palette.muted, fontFamily = HomeBodyFont, fontSize = 11.sp, maxLines = 2)
            // The button is disabled once requested is true, so onAdd cannot fire twice from this
            // card. Its label comes from RequestedLabel(requested), whose result is called with
            // the button's RowScope.
            Button(onClick = onAdd, enabled = !requested, contentPadding = PaddingValues(horizontal = 12.dp)) {
                RequestedLabel(requested)(this)
            }
        }
    }
}

/**
 * A matched person can be added; anyone else is invited. Friends and sent requests show their
 * state instead of a button.
 */
@Composable
internal fun ContactSuggestionCard(
    suggestion: ContactDiscoveryResult,
    requested: Boolean,
    onAdd: () -> Unit,
    onInvite: () -> Unit,
) {
    val palette = editorialHomePalette()
    // A null matchedUser means the contact has no account, which decides the invite branch below.
    val matched = suggestion.matchedUser
    Surface(
        modifier = Modifier.width(160.dp),
        shape = RoundedCornerShape(22.dp),
        color = palette.surface,
        border = BorderStroke(1.dp, palette.line)
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(suggestion.displayName, color = palette.ink, fontFamily = HomeBodyFont, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(suggestion.reason, color = palette.muted, fontFamily = HomeBodyFont, fontSize = 11.sp, maxLines = 2)
            Spacer(Modifier.size(2.dp))
            // Checked in order: an unmatched contact is always invited, whatever its relationship.
            // AlreadyFriends wins over a local request. Either the local requested flag or a
            // Requested relationship shows "Requested", and only the remaining matched contacts
            // get an Add friend button.
            when {
                matched == null -> OutlinedButton(onClick = onInvite) { Text("Invite") }
                suggestion.relationship == ContactSuggestionState.AlreadyFriends ->
                    Text("Friends", color = palette.accent, fontWeight = FontWeight.Bold)
                requested || suggestion.relationship == ContactSuggestionState.Requested ->
                    Text("Requested", color = palette.accent, fontWeight = FontWeight.Bold)
                else -> Button(onClick = onAdd) { Text("Add friend") }
            }
        }
    }
}
