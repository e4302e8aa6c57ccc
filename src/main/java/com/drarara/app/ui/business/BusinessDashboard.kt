/*
 * Runs a business owner's dashboard, where ownerMode picks what is shown. The post, story and
 * offer modes show the full-screen composer; profile, stats, promotions, profile editing and
 * bookings show inside one lazy list. Three disposable effects keep posts, campaigns, flash
 * stories and bookings live, and remove their subscriptions when their keys change or the screen
 * leaves. The cover flow goes from the picker to a local copy in coverAttachment, then a preview
 * dialog, then CoverSaveButton. The gallery flow uploads picked photos one at a time through a
 * self-referencing uploadNext step and ends in finishGalleryUpload, which hands the URLs to
 * onGalleryUploaded.
 */
package com.drarara.app.ui.business

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarara.app.model.AdCampaign
import com.drarara.app.model.BusinessAnalyticsPeriod
import com.drarara.app.model.BusinessBooking
import com.drarara.app.model.BusinessBookingRepository
import com.drarara.app.model.BusinessGalleryUpdateResult
import com.drarara.app.model.BusinessOfferAnalytics
import com.drarara.app.model.BusinessPostDraft
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.BusinessProfilePresentation
import com.drarara.app.model.BusinessStatsInsight
import com.drarara.app.model.ContentActionResult
import com.drarara.app.model.ContentRepository
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaStoragePaths
import com.drarara.app.model.MediaUploadActionResult
import com.drarara.app.model.MediaUploadRepository
import com.drarara.app.model.MediaUploadResult
import com.drarara.app.model.PublicPost
import com.drarara.app.model.UserContentType
import com.drarara.app.platform.LocalMediaRepository
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * A business account's home: its profile with cover, gallery, offers, recent posts and flash
 * stories, and the owner's modes (stats, post and story composer, promotions, settings,
 * bookings).
 */
@Composable
fun BusinessDashboardScreen(
    profile: BusinessProfile,
    contentRepository: ContentRepository?,
    onSignOut: () -> Unit,
    modifier: Modifier = Modifier,
    onSaveProfile: (BusinessProfile, (Boolean) -> Unit) -> Unit,
    onGalleryUploaded: (List<String>, (BusinessGalleryUpdateResult) -> Unit) -> Unit,
    onRefreshAuth: () -> Unit,
    showMessage: (String) -> Unit,
    mediaUploadRepository: MediaUploadRepository?,
    bookingRepository: BusinessBookingRepository?,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the context, so the repository is rebuilt only when the context changes.
    val localMediaRepository = remember(context) { LocalMediaRepository(context) }
    // Saveable, so the chosen mode survives activity recreation. The lists below use plain
    // remember because their subscriptions refill them.
    val ownerMode = rememberSaveable { mutableStateOf(BusinessOwnerMode.Profile) }
    val posts = remember { mutableStateOf<List<PublicPost>>(emptyList()) }
    val flashStories = remember { mutableStateOf<List<PublicPost>>(emptyList()) }
    val campaigns = remember { mutableStateOf<List<AdCampaign>>(emptyList()) }
    val bookings = remember { mutableStateOf<List<BusinessBooking>>(emptyList()) }
    // Only the post subscription's errors are written here, and a non-blank value is shown in the
    // profile list.
    val message = remember { mutableStateOf("") }
    val bookingTab = rememberSaveable { mutableStateOf("Requests") }
    // A booking placed here is handed to the confirm dialog, which is drawn after the screen body.
    val bookingToConfirm = remember { mutableStateOf<BusinessBooking?>(null) }

    // Keyed on the repository and the business ID, so a change to either removes the old
    // subscriptions and opens new ones. Flash stories are filtered out of posts because they have
    // their own feed further down.
    DisposableEffect(contentRepository, profile.businessId) {
        val postSubscription = contentRepository?.observeOwnPublicPosts(
            onUpdate = { list -> posts.value = list.filter { it.postType != UserContentType.FlashStory.postType } },
            onError = { message.value = it },
        )
        val campaignSubscription = contentRepository?.observeOwnAdCampaigns(onUpdate = { campaigns.value = it })
        // Both subscriptions are returned together as this effect's disposal result.
        SubscriptionDisposable(campaignSubscription, postSubscription)
    }
    // Flash stories are keyed on the owner account rather than the business ID.
    DisposableEffect(contentRepository, profile.ownerAccountId) {
        val subscription = contentRepository?.observeBusinessFlashStories(profile.ownerAccountId, onUpdate = { flashStories.value = it })
        onDispose { subscription?.remove() }
    }
    // With no booking repository, the bookings list stays empty.
    DisposableEffect(bookingRepository, profile.ownerAccountId) {
        val subscription = bookingRepository?.observeBusinessBookings(profile.ownerAccountId, onUpdate = { bookings.value = it })
        onDispose { subscription?.remove() }
    }

    // Cover: a picked photo is previewed first and uploaded on Save.
    val coverAttachment = remember { mutableStateOf<MediaAttachment?>(null) }
    val coverUploading = remember { mutableStateOf(false) }
    val coverUploadProgress = remember { mutableIntStateOf(0) }
    val showCoverActions = remember { mutableStateOf(false) }
    // The menu closes whatever the picker returns; a cancelled pick gives a null URI and changes
    // nothing else.
    val coverPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        showCoverActions.value = false
        if (uri != null) {
            // Set before the launch, so the cover button is disabled while the picked image is
            // being processed.
            coverUploading.value = true
            scope.launch(block = coverPickerAction(localMediaRepository, uri, coverAttachment, { it?.let(showMessage) }, coverUploading))
        }
    }

    // Gallery: picked photos upload one after another, then their URLs join the profile.
    val galleryUploading = remember { mutableStateOf(false) }
    val galleryUploadCurrent = remember { mutableIntStateOf(0) }
    val galleryUploadTotal = remember { mutableIntStateOf(0) }
    // The system picker itself caps a single pick at 12 items.
    val galleryPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(12)) { uris: List<Uri> ->
        val uploader = mediaUploadRepository
        // Only free gallery slots are filled. With 9 gallery photos and 5 picked, take(3) keeps
        // the first three; at 12 or more photos the count clamps to 0.
        val selected = uris.take((12 - profile.galleryUrls.size).coerceAtLeast(0))
        // Returning before the flag is set means no progress shows when there is no uploader or no
        // usable pick.
        if (uploader == null || selected.isEmpty()) return@rememberLauncherForActivityResult
        galleryUploading.value = true
        galleryUploadTotal.intValue = selected.size
        // These holders are shared by every step of the upload chain: successful results collect
        // in order, and failures are counted in the IntRef.
        val successfulUploads = mutableListOf<MediaUploadResult>()
        val failedUploads = Ref.IntRef()
        // The step function is held in a reference, so the function can hand itself on to
        // uploadGalleryItem.
        val uploadNext = Ref.ObjectRef<((Int) -> Unit)?>()
        uploadNext.element = { index ->
            if (index < selected.size) {
                // The counter is one-based, so index 0 shows photo 1 of galleryUploadTotal.
                galleryUploadCurrent.intValue = index + 1
                scope.launch {
                    uploadGalleryItem(localMediaRepository, selected, index, uploader, profile, successfulUploads, failedUploads, uploadNext)
                }
            } else {
                // After the last index, the collected uploads and the failure count go to
                // finishGalleryUpload, which clears the uploading flag.
                finishGalleryUpload(successfulUploads, failedUploads.element, onGalleryUploaded, galleryUploading, showMessage, onRefreshAuth)
            }
        }
        // Starts the chain at the first selected photo; each later index starts only through
        // uploadNext.
        uploadNext.element?.invoke(0)
    }

    Box(modifier) {
        BusinessSurfaceBackground()
        // The composer modes replace the list entirely and return to Profile on back or close.
        // Every other mode renders inside the LazyColumn.
        when (ownerMode.value) {
            BusinessOwnerMode.CreatePost, BusinessOwnerMode.CreateStory, BusinessOwnerMode.CreateOffer -> BusinessPostComposerScreen(
                profile = profile,
                contentRepository = contentRepository,
                onBack = { ownerMode.value = BusinessOwnerMode.Profile },
                onSignOut = onSignOut,
                showMessage = showMessage,
                onClose = { ownerMode.value = BusinessOwnerMode.Profile },
                mediaUploadRepository = mediaUploadRepository,
                startAsFlashStory = ownerMode.value == BusinessOwnerMode.CreateStory,
                startAsOffer = ownerMode.value == BusinessOwnerMode.CreateOffer,
            )
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Every list mode other than Profile gets a back row that leads to Profile.
                if (ownerMode.value != BusinessOwnerMode.Profile) {
                    item {
                        TextButton(onClick = { ownerMode.value = BusinessOwnerMode.Profile }) {
                            Text("← ${profile.businessName}", color = businessSecondary, fontFamily = businessBodyFont)
                        }
                    }
                }
                when (ownerMode.value) {
                    BusinessOwnerMode.Profile -> {
                        item {
                            ProfileOverviewHeader(
                                profile, context, showMessage,
                                onOpenStats = { ownerMode.value = BusinessOwnerMode.Stats },
                                onCreatePost = { ownerMode.value = BusinessOwnerMode.CreatePost },
                                onCreateFlashStory = { ownerMode.value = BusinessOwnerMode.CreateStory },
                                onEditProfile = { ownerMode.value = BusinessOwnerMode.EditProfile },
                                onLogout = onSignOut,
                            )
                        }
                        item {
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Box {
                                    Surface(shape = CircleShape, color = businessAccent) {
                                        // Disabled during a cover pick or upload, so a second
                                        // change or remove cannot overlap the first.
                                        IconButton(onClick = { showCoverActions.value = true }, enabled = !coverUploading.value) { ChangeCoverPhotoIcon() }
                                    }
                                    DropdownMenu(expanded = showCoverActions.value, onDismissRequest = { showCoverActions.value = false }) {
                                        // CoverActionsColumn returns composable content, which is
                                        // invoked at once inside the menu.
                                        CoverActionsColumn(coverPicker, profile, showCoverActions, onSaveProfile, mediaUploadRepository, coverUploading)()
                                    }
                                }
                                Text(
                                    "Profile ${BusinessProfilePresentation.completionPercent(profile)}% complete",
                                    color = businessMuted,
                                    fontFamily = businessBodyFont,
                                )
                            }
                        }
                        item {
                            OwnerToolbarContent(
                                onCreatePost = { ownerMode.value = BusinessOwnerMode.CreatePost },
                                onCreateFlashStory = { ownerMode.value = BusinessOwnerMode.CreateStory },
                                onOpenPromotions = { ownerMode.value = BusinessOwnerMode.Promotions },
                                onEditProfile = { ownerMode.value = BusinessOwnerMode.EditProfile },
                                onOpenBookings = { ownerMode.value = BusinessOwnerMode.Bookings },
                                profile = profile,
                            )
                        }
                        // Shows the latest post subscription error, if any.
                        if (message.value.isNotBlank()) item { ProfileMessageText(message.value) }
                        item { BusinessFlashStoriesRow(flashStories.value) }
                        // Offers come from the already-filtered posts. When there are none, a
                        // button that opens the offer composer takes their place.
                        val offers = offerVisuals(posts.value)
                        if (offers.isNotEmpty()) {
                            item {
                                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                    items(offers.size, contentType = ContentTypeAt(NoKey, offers)) { index -> OfferItem(offers, index) }
                                }
                            }
                        } else {
                            item { TextButton(onClick = { ownerMode.value = BusinessOwnerMode.CreateOffer }) { CreateOfferButtonLabel() } }
                        }
                        item { PhotoGalleryItem(profile) }
                        item { RecentPostsItem(profile, posts.value) { ownerMode.value = BusinessOwnerMode.CreatePost } }
                    }
                    // Stats adds its own items into this list scope rather than drawing a single
                    // composable.
                    BusinessOwnerMode.Stats -> businessStatsItems(this, profile, contentRepository, posts.value)
                    BusinessOwnerMode.Promotions -> {
                        item { Text("Promotions", color = businessInk, fontSize = 24.sp, fontFamily = BusinessDisplayFont) }
                        // The ad form needs a repository to submit to, so it is left out when
                        // there is none.
                        if (contentRepository != null) item { AdDraftFormItem(profile, contentRepository, showMessage)(this) }
                        item { MyPromotionsText() }
                        // With no campaigns, the empty note shows and the items call below adds
                        // zero rows.
                        if (campaigns.value.isEmpty()) item { Text("No promotions yet.", color = businessMuted) }
                        val campaignRow = CampaignItemContent(campaigns.value)
                        // Rows are keyed by campaign ID, and lazy list keys must be unique, so
                        // each campaign needs a distinct ID.
                        items(campaigns.value.size, key = { campaignIdProperty(campaigns.value[it]) }) { index -> campaignRow(this, index) }
                        item { BusinessCardComposerItem(profile, contentRepository, showMessage) }
                    }
                    // The edit form gets the gallery picker and its progress states, so photos
                    // added there go through the one-at-a-time upload above.
                    BusinessOwnerMode.EditProfile -> item {
                        EditBusinessProfileItem(
                            profile, mediaUploadRepository, onSaveProfile, ownerMode,
                            galleryPicker, showMessage, galleryUploading, galleryUploadCurrent, galleryUploadTotal,
                        )(this)
                    }
                    BusinessOwnerMode.Bookings -> {
                        item { Text("Bookings", color = businessInk, fontSize = 24.sp, fontFamily = BusinessDisplayFont) }
                        item { BusinessBookingsTabs(bookingTab) }
                        // Only the bookings for the selected tab are listed, and rows are keyed by
                        // booking ID.
                        val shown = bookingsForTab(bookings.value, bookingTab.value)
                        if (shown.isEmpty()) item { BusinessBookingsEmptyMessage(bookingTab) }
                        items(shown, key = businessBookingIdSelector) { booking ->
                            BusinessBookingRow(booking, bookingRepository, bookingToConfirm, showMessage)
                        }
                    }
                    else -> Unit
                }
            }
        }
    }
    // Composed in every mode, not only in Bookings.
    BusinessConfirmBookingDialog(bookingToConfirm, bookingRepository, showMessage)

    // The preview dialog exists while a picked cover is held. Dismissing it or pressing Cancel
    // runs the dismissal actions, and without an upload repository it offers no Save button at
    // all.
    coverAttachment.value?.let { attachment ->
        AlertDialog(
            onDismissRequest = dismissCoverPreviewAction(localMediaRepository, coverAttachment),
            title = { Text("New cover photo") },
            text = {
                com.drarara.app.ui.components.RemoteDisplayImage(
                    displayUrl = attachment.localUri,
                    postId = attachment.id,
                    mediaType = "image",
                    modifier = Modifier.fillMaxWidth().height(160.dp),
                ) { BusinessCoverFallback() }
            },
            confirmButton = {
                if (mediaUploadRepository != null) {
                    // The save button shares the cover states with the rest of the screen, so its
                    // upload flag also drives the cover button's enabled state above.
                    CoverSaveButton(
                        mediaUploadRepository, { it?.let(showMessage) }, profile, onSaveProfile,
                        localMediaRepository, coverAttachment, coverUploading, coverUploadProgress,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = coverPreviewDismissAction(localMediaRepository, coverAttachment)) { Text("Cancel") }
            },
        )
    }
}

/**
 * Lists flash stories as caption cards keyed by post ID, with a note when there are none. Each
 * caption is cut to three lines.
 */
@Composable
private fun BusinessFlashStoriesRow(stories: List<PublicPost>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Flash Stories", color = businessInk, fontSize = 20.sp, fontFamily = BusinessDisplayFont)
        if (stories.isEmpty()) Text("No flash stories in the last 24 hours.", color = businessMuted, fontFamily = businessBodyFont)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(stories, key = { it.postId }) { story ->
                Surface(shape = RoundedCornerShape(16.dp), color = businessSecondary) {
                    Text(story.caption, Modifier.padding(12.dp), color = androidx.compose.ui.graphics.Color.White, maxLines = 3, fontFamily = businessBodyFont)
                }
            }
        }
    }
}

/** The stats mode: period, KPIs, journey, discovery, audience, rating and top offer. */
private fun businessStatsItems(
    list: androidx.compose.foundation.lazy.LazyListScope,
    profile: BusinessProfile,
    contentRepository: ContentRepository?,
    posts: List<PublicPost>,
) = with(list) {
    // All stats state is created inside this one item, so it belongs to the item rather than to
    // the screen.
    item {
        val period = rememberSaveable { mutableStateOf(BusinessAnalyticsPeriod.SevenDays) }
        val stats = remember { mutableStateOf<BusinessStatsInsight?>(null) }
        val error = remember { mutableStateOf<String?>(null) }
        val selectedOffer = remember { mutableStateOf<BusinessOfferAnalytics?>(null) }
        val offers = posts.filter(BusinessProfilePresentation::isOfferPost)
        // Any key change, such as a new period or a different offers list, blanks the stats back
        // to the loading text and opens a fresh subscription.
        DisposableEffect(contentRepository, profile, period.value, offers) {
            stats.value = null
            val subscription = contentRepository?.observeBusinessStatsInsight(
                profile = profile,
                period = period.value,
                offers = offers,
                onUpdate = { stats.value = it; error.value = null },
                onError = { error.value = it },
            )
            // Without a repository no subscription exists, so this error message is shown in place
            // of data.
            if (contentRepository == null) error.value = "Stats are unavailable for this build."
            BusinessStatsSubscriptionDisposable(subscription)
        }
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            BusinessStatsHeader(profile, stats)
            BusinessStatsPeriodPicker(period)
            val loaded = stats.value
            // The order of checks matters: an error outranks loading, loading outranks an empty
            // result, and only a non-empty result draws the sections. A later successful update
            // clears the error.
            when {
                error.value != null -> BusinessStatsError(error)
                loaded == null -> Text("Loading stats…", color = businessMuted, fontFamily = businessBodyFont)
                loaded.isEmpty -> EmptyStatsCard("No activity yet", "Stats appear once people find your business.")
                else -> {
                    BusinessStatsKpis(loaded)
                    BusinessStatsJourney(loaded)
                    DiscoverySection(loaded)
                    AudienceSection(loaded)
                    RatingSection(loaded)
                    TopOfferCard(loaded) { selectedOffer.value = it }
                }
            }
            // Set by tapping the top offer card. For example, an offer titled Lunch with 4
            // direction clicks and 2 messages reads "Lunch: 4 direction taps, 2 messages."
            selectedOffer.value?.let { offer ->
                Text(
                    "${offer.title}: ${offer.directionClicks} direction taps, ${offer.messagesStarted} messages.",
                    color = businessInk,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = businessBodyFont,
                )
            }
        }
    }
}

/** Adds a business card from the promotions page; it goes out as one of the business's posts. */
@Composable
private fun BusinessCardComposerItem(profile: BusinessProfile, contentRepository: ContentRepository?, showMessage: (String) -> Unit) {
    // While closed, the item is just a button; the open state survives activity recreation.
    val open = rememberSaveable { mutableStateOf(false) }
    if (!open.value) {
        OutlinedButton(onClick = { open.value = true }) { Text("Add business card") }
        return
    }
    // The card becomes a post draft. Description and offer are joined by a newline with blanks
    // skipped, so description "Fresh bread" with a blank offer gives the caption "Fresh bread".
    // The category is the only tag, and no location is set.
    AddBusinessCardScreen(
        defaultCity = profile.city,
        defaultNeighborhood = profile.neighborhood,
        userId = profile.ownerAccountId,
        onBack = { open.value = false },
        onSubmit = { card ->
            val draft = BusinessPostDraft(
                category = card.category,
                title = card.title,
                caption = listOf(card.description, card.offer).filter { it.isNotBlank() }.joinToString("\n"),
                tags = listOf(card.category),
                city = card.city,
                neighborhood = card.neighborhood,
                location = null,
                contentAddress = card.address,
            )
            if (contentRepository == null) {
                // Without a repository, the form stays open and only a message is shown.
                showMessage("Post saving is unavailable for this build.")
            } else {
                contentRepository.publishBusinessPost(profile, draft) { result ->
                    when (result) {
                        is ContentActionResult.Success -> {
                            // The form closes only on success; an error leaves it open.
                            open.value = false
                            showMessage("Business card published.")
                        }
                        is ContentActionResult.Error -> showMessage(result.message)
                    }
                }
            }
        },
        modifier = Modifier.height(640.dp),
    )
}

/**
 * Ends a gallery batch. With no successful upload, it clears the flag and reports the failure
 * without touching the profile. Otherwise it passes the download URLs, in upload order, to
 * onGalleryUploaded, and the flag stays set until that result arrives.
 */
private fun finishGalleryUpload(
    uploads: List<MediaUploadResult>,
    failed: Int,
    onGalleryUploaded: (List<String>, (BusinessGalleryUpdateResult) -> Unit) -> Unit,
    galleryUploading: MutableState<Boolean>,
    showMessage: (String) -> Unit,
    onRefreshAuth: () -> Unit,
) {
    if (uploads.isEmpty()) {
        galleryUploading.value = false
        showMessage("No photos could be uploaded.")
        return
    }
    onGalleryUploaded(uploads.map { it.downloadUrl }) { result ->
        galleryUploading.value = false
        when (result) {
            is BusinessGalleryUpdateResult.Success -> {
                // For example, 3 uploaded and 2 failed shows "Gallery updated; 2 photos failed." A
                // success also calls onRefreshAuth.
                showMessage(if (failed > 0) "Gallery updated; $failed photos failed." else "Gallery updated.")
                onRefreshAuth()
            }
            is BusinessGalleryUpdateResult.Error -> showMessage(result.message)
        }
    }
}
