/*
 * Stores and reads the app's social content for the signed-in Firebase Auth user, using Cloud
 * Firestore and Firebase Storage: business posts, local moments, flash stories, needs, places, ad
 * drafts, interest signals, ad-frequency state and business analytics events. Publish methods
 * first check that the current uid matches the owner on the given profile or item and validate
 * required text. They then build a length-capped field map through publicPostMap or
 * businessPostMap and write it, usually in one batch with a searchIndex entry. Observe methods
 * attach snapshot listeners, drop documents that cannot be read, sort newest first on the client
 * and hand back a ContentSubscription. Results and errors reach callers through the onResult,
 * onUpdate and onError callbacks.
 */
package com.drarara.app.model

import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageException
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * Firebase Auth, Firestore and Storage are constructor parameters that default to the shared
 * instances, so other instances can be passed in. Apart from these, the only state is the
 * in-memory dedupe map below, which lives as long as this repository object.
 */
class FirebaseContentRepository(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
    private val storage: FirebaseStorage = FirebaseStorage.getInstance()
) : ContentRepository {
    /**
     * Maps "contentId:actionValue" to the epoch millis when that signal was last accepted, for the
     * dedupe window in recordRecommendationSignal. A concurrent map allows callers and Firebase
     * callbacks to touch it from different threads. Entries are removed only when a signal write
     * fails.
     */
    private val recentSignalKeys = ConcurrentHashMap<String, Long>()

    override fun publishBusinessPost(
        profile: BusinessProfile,
        draft: BusinessPostDraft,
        onResult: (ContentActionResult) -> Unit
    ) {
        // The signed-in uid must equal the profile's owner account. A signed-out user, or a user
        // publishing for a business they do not own, gets the session error and nothing is
        // written.
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank() || uid != profile.ownerAccountId) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }

        // Fields are trimmed before the required check, so a title made only of spaces counts as
        // missing.
        val title = draft.title.trim()
        val caption = draft.caption.trim()
        val city = draft.city.trim()
        val neighborhood = draft.neighborhood.trim()
        if (title.isBlank() || caption.isBlank() || city.isBlank() || neighborhood.isBlank()) {
            onResult(ContentActionResult.Error("Title, caption, city, and neighborhood are required."))
            return
        }

        // A draft without a postId gets a fresh auto id generated locally. The business post and
        // its public copy share this id, so each can be found from the other.
        val postRef = firestore.collection(BUSINESS_POSTS)
            .document(draft.postId.trim().ifBlank { firestore.collection(BUSINESS_POSTS).document().id })
        val publicRef = firestore.collection(PUBLIC_POSTS).document(postRef.id)
        // businessPostMap receives the raw draft and does its own trimming and capping; the public
        // map below is given the already trimmed values.
        val businessPublicPost = businessPostMap(postId = postRef.id, profile = profile, draft = draft)
        // The public copy has ownerType "business", a persistent lifecycle, no expiry and zeroed
        // counters. The draft's category is appended to its tags, and the business address is
        // included only when the profile shows it. Example: tags ["coffee"] with category "Cafe"
        // pass ["coffee", "Cafe"] to normalizedTags.
        val publicPost = publicPostMap(
            postId = publicRef.id,
            ownerUid = uid,
            ownerType = "business",
            ownerDisplayName = profile.businessName,
            ownerUsernameOrHandle = profile.businessHandle,
            ownerAvatar = profile.avatarValue,
            postType = "business_post",
            title = title,
            caption = caption,
            tags = draft.tags + draft.category,
            city = city,
            neighborhood = neighborhood,
            latitude = draft.location?.latitude,
            longitude = draft.location?.longitude,
            locationLabel = draft.contentAddress.trim().ifBlank { draft.location?.locationLabel ?: "" },
            businessPublicAddress = profile.publicAddress.takeIf { profile.showAddress }.orEmpty(),
            imagePlaceholder = draft.imagePlaceholder,
            imageUrl = draft.mediaUrl.takeIf { draft.mediaType == "image" },
            mediaUrl = draft.mediaUrl,
            mediaStoragePath = draft.mediaStoragePath,
            mediaType = draft.mediaType,
            mediaContentType = draft.mediaContentType,
            mediaSizeBytes = draft.mediaSizeBytes,
            mediaDurationMillis = draft.mediaDurationMillis,
            likeCount = 0,
            commentCount = 0,
            saveCount = 0,
            contentLifecycle = "persistent",
            linkedPostId = null,
            expiresAt = null,
            status = "active",
            visibility = "public",
            mediaOwnership = "persistent_owned"
        )
        // The search entry is derived from the finished public map, so it sees the same capped and
        // normalized fields that are stored.
        val publicSearch = buildPublicPostSearchIndexEntry(publicRef.id, publicPost)
        // One server timestamp placeholder fills both time arguments of the search entry, so
        // Firestore stores the same commit time in each.
        val serverTimestamp = FieldValue.serverTimestamp()
        logSafePostWrite("business_post", publicPost, auth.currentUser?.uid)
        // The business document, the public copy and the search entry are committed in one batch,
        // so either all three are written or none are.
        firestore.batch().apply {
            set(postRef, businessPublicPost)
            set(publicRef, publicPost)
            set(
                firestore.collection("searchIndex").document(publicSearch.id),
                publicSearch.toFirestoreData(serverTimestamp, serverTimestamp)
            )
        }.commit()
            .addOnSuccessListener {
                Log.d(LOG_TAG, "post write success: business_post")
                onResult(ContentActionResult.Success(postRef.id))
            }
            .addOnFailureListener { error ->
                logSafePostWrite("business_post", publicPost, auth.currentUser?.uid, error)
                // The failure is logged through the same helper, this time with the error
                // attached, before the caller receives a readable message.
                onResult(ContentActionResult.Error(error.toContentMessage("Business post")))
            }
    }

    override fun publishBusinessFlashStory(
        profile: BusinessProfile,
        moment: LocalMoment,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        // The profile must belong to the signed-in user, and the moment must also be authored by
        // them; all three ids have to match.
        if (uid.isNullOrBlank() || uid != profile.ownerAccountId || uid != moment.authorId) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }
        // isNullOrBlank rejects both null and whitespace-only caption or city.
        if (moment.text.isNullOrBlank() || moment.city.isNullOrBlank()) {
            onResult(ContentActionResult.Error("A caption and city are required."))
            return
        }

        // Turns the media kind into the stored type string; with no media, the placeholder becomes
        // "gradient".
        val mediaType = when (moment.effectiveMediaType) {
            LocalMomentMediaType.Image -> "image"
            LocalMomentMediaType.Video -> "video"
            LocalMomentMediaType.Audio -> "audio"
            LocalMomentMediaType.None -> "gradient"
        }
        // Only a URL that MediaStoragePaths accepts as remote storage is published; a device-local
        // URI becomes an empty string. When it is empty, each media field below is blanked, zeroed
        // or nulled, so no partly described media is stored.
        val remoteMediaUrl = moment.mediaUri
            ?.takeIf(MediaStoragePaths::isRemoteStorageUrl)
            .orEmpty()
        // The moment id becomes the public document id, so publishing the same moment again
        // replaces its document.
        val publicPost = publicPostMap(
            postId = moment.id,
            ownerUid = uid,
            ownerType = "business",
            ownerDisplayName = profile.businessName,
            ownerUsernameOrHandle = profile.businessHandle,
            ownerAvatar = profile.avatarValue,
            postType = UserContentType.FlashStory.postType,
            title = moment.category.label,
            caption = moment.text,
            tags = listOf(moment.category.label, moment.placeName.orEmpty()),
            city = moment.city,
            neighborhood = moment.neighborhood.orEmpty(),
            latitude = moment.latitude,
            longitude = moment.longitude,
            locationLabel = moment.locationLabel,
            businessPublicAddress = profile.publicAddress.takeIf { profile.showAddress }.orEmpty(),
            imagePlaceholder = mediaType,
            imageUrl = remoteMediaUrl.takeIf {
                // A video keeps its URL in mediaUrl but gets a null imageUrl, so the video URL is
                // not offered as a picture.
                moment.effectiveMediaType != LocalMomentMediaType.Video
            },
            mediaUrl = remoteMediaUrl,
            mediaStoragePath = if (remoteMediaUrl.isBlank()) {
                ""
            } else {
                moment.mediaStoragePath.orEmpty()
            },
            mediaType = if (remoteMediaUrl.isBlank()) "" else mediaType,
            mediaContentType = if (remoteMediaUrl.isBlank()) "" else moment.mediaContentType.orEmpty(),
            mediaSizeBytes = if (remoteMediaUrl.isBlank()) 0L else moment.mediaSizeBytes ?: 0L,
            mediaDurationMillis = if (remoteMediaUrl.isBlank()) null else moment.mediaDurationMillis,
            likeCount = moment.likeCount,
            commentCount = moment.replyCount,
            saveCount = 0,
            contentLifecycle = "flash_24h",
            linkedPostId = null,
            expiresAt = Timestamp(Date(flashExpiresAt(System.currentTimeMillis()))),
            status = "active",
            visibility = "public",
            mediaOwnership = "flash_owned"
        )
        // Business flash stories are written only to publicPosts, with no business post document
        // and no search entry. Their flash lifecycle and their expiresAt, computed from the device
        // clock, are what readers use to filter them out later.
        firestore.collection(PUBLIC_POSTS).document(moment.id).set(publicPost)
            .addOnSuccessListener { onResult(ContentActionResult.Success(moment.id)) }
            .addOnFailureListener { error ->
                onResult(ContentActionResult.Error(error.toContentMessage("Business story")))
            }
    }

    override fun observeBusinessPosts(
        city: String,
        onUpdate: (List<BusinessPost>) -> Unit,
        onError: (String) -> Unit
    ): ContentSubscription {
        // Without a signed-in user, the error is reported at once and a subscription that does
        // nothing is returned, so callers can handle the result like any other.
        if (auth.currentUser == null) {
            onError(SESSION_ERROR)
            return ContentSubscription {}
        }
        // A blank city lists business posts from every city; otherwise the trimmed city must match
        // exactly. Both forms cap the read at 100 documents.
        val query = firestore.collection(BUSINESS_POSTS).let { collection ->
            if (city.isBlank()) {
                collection.limit(100)
            } else {
                collection.whereEqualTo("city", city.trim()).limit(100)
            }
        }
        return query.addSnapshotListener { snapshot, error ->
            if (error != null) {
                onError(error.toContentMessage("Business posts"))
                return@addSnapshotListener
            }
            // Firestore applies the limit before this client-side sort, so the list is the newest
            // of whichever documents (up to 100) the query returned. Documents that toBusinessPost
            // cannot read are dropped.
            val posts = snapshot?.documents.orEmpty().mapNotNull { it.toBusinessPost() }
                .sortedByDescending { it.createdAtMillis }
            onUpdate(posts)
        }.asContentSubscription()
    }

    override fun publishLocalMoment(
        profile: UserProfile,
        moment: LocalMoment,
        contentType: UserContentType,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        // The same ownership rule as for business stories, checked against the user profile's id.
        if (uid.isNullOrBlank() || uid != profile.userId || uid != moment.authorId) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }
        if (moment.text.isNullOrBlank() || moment.city.isNullOrBlank()) {
            onResult(ContentActionResult.Error("A caption and city are required."))
            return
        }
        val mediaType = when (moment.effectiveMediaType) {
            LocalMomentMediaType.Image -> "image"
            LocalMomentMediaType.Video -> "video"
            LocalMomentMediaType.Audio -> "audio"
            LocalMomentMediaType.None -> "gradient"
        }
        val remoteMediaUrl = moment.mediaUri
            ?.takeIf(MediaStoragePaths::isRemoteStorageUrl)
            .orEmpty()
        // video decides which field holds the URL and which error text a failed commit shows.
        // flash decides expiry, lifecycle and media ownership, and keeps the post out of search.
        val video = moment.effectiveMediaType == LocalMomentMediaType.Video
        val flash = contentType == UserContentType.FlashStory

        // ownerType "local" and an empty business address distinguish user moments from business
        // content in the same collection; visibility comes from the moment's own setting.
        val postData = publicPostMap(
            postId = moment.id,
            ownerUid = uid,
            ownerType = "local",
            ownerDisplayName = profile.fullName,
            ownerUsernameOrHandle = profile.username,
            ownerAvatar = profile.avatarValue,
            postType = contentType.postType,
            title = moment.category.label,
            caption = moment.text,
            tags = listOf(moment.category.label, moment.placeName.orEmpty()),
            city = moment.city,
            neighborhood = moment.neighborhood.orEmpty(),
            latitude = moment.latitude,
            longitude = moment.longitude,
            locationLabel = moment.locationLabel,
            businessPublicAddress = "",
            imagePlaceholder = mediaType,
            imageUrl = remoteMediaUrl.takeIf { !video },
            mediaUrl = remoteMediaUrl,
            mediaStoragePath = if (remoteMediaUrl.isBlank()) {
                ""
            } else {
                moment.mediaStoragePath.orEmpty()
            },
            mediaType = if (remoteMediaUrl.isBlank()) "" else mediaType,
            mediaContentType = if (remoteMediaUrl.isBlank()) "" else moment.mediaContentType.orEmpty(),
            mediaSizeBytes = if (remoteMediaUrl.isBlank()) 0L else moment.mediaSizeBytes ?: 0L,
            mediaDurationMillis = if (remoteMediaUrl.isBlank()) null else moment.mediaDurationMillis,
            likeCount = moment.likeCount,
            commentCount = moment.replyCount,
            saveCount = 0,
            contentLifecycle = contentType.lifecycle,
            linkedPostId = null,
            expiresAt = if (flash) {
                // Flash stories expire at flashExpiresAt of the current device time; every other
                // content type stores a null expiresAt.
                Timestamp(Date(flashExpiresAt(System.currentTimeMillis())))
            } else {
                null
            },
            status = "active",
            visibility = moment.visibility.toFirestoreVisibility(),
            mediaOwnership = if (flash) {
                "flash_owned"
            } else {
                "persistent_owned"
            }
        )
        // The moment id is reused as the public document id and passed to the search entry
        // builder.
        val publicRef = firestore.collection(PUBLIC_POSTS).document(moment.id)
        val publicSearch = buildPublicPostSearchIndexEntry(moment.id, postData)
        firestore.batch().apply {
            set(publicRef, postData)
            // Only persistent public posts are added to the search index.
            if (!flash && moment.visibility == MomentVisibility.Public) {
                val serverTimestamp = FieldValue.serverTimestamp()
                set(
                    firestore.collection("searchIndex").document(publicSearch.id),
                    publicSearch.toFirestoreData(serverTimestamp, serverTimestamp)
                )
            }
        }.commit()
            .addOnSuccessListener { onResult(ContentActionResult.Success(moment.id)) }
            .addOnFailureListener { error ->
                onResult(
                    ContentActionResult.Error(
                        if (video) {
                            // A failed video post always shows the fixed video message instead of
                            // the mapped Firestore error.
                            VIDEO_PUBLISH_ERROR
                        } else {
                            error.toContentMessage("Post")
                        }
                    )
                )
            }
    }

    override fun publishNeed(
        profile: UserProfile,
        needCard: NeedCard,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank() || uid != profile.userId || uid != needCard.creatorId) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }
        if (needCard.title.isNullOrBlank() ||
            needCard.description.isNullOrBlank() ||
            needCard.city.isNullOrBlank() ||
            needCard.neighborhood.isNullOrBlank()
        ) {
            onResult(ContentActionResult.Error("Title, description, city, and neighborhood are required."))
            return
        }

        // A need with a clubId becomes a private club_post carrying clubId and audienceType, which
        // observeClubPosts reads; without a clubId it is a public need. Details that have no field
        // of their own are packed into prefixed tags, for example category Food becomes
        // "category:Food". The interested count is stored as the like count.
        val postData = publicPostMap(
            postId = needCard.id,
            ownerUid = uid,
            ownerType = "local",
            ownerDisplayName = profile.fullName,
            ownerUsernameOrHandle = profile.username,
            ownerAvatar = profile.avatarValue,
            postType = if (needCard.clubId.isNullOrBlank()) "need" else "club_post",
            title = needCard.title,
            caption = needCard.description,
            tags = listOf(
                "category:${needCard.category}",
                "action:${needCard.actionLabel}",
                "range:${needCard.rangeLabel}",
                "expiry:${needCard.timeLabel}",
                needCard.targetInterest
            ),
            city = needCard.city,
            neighborhood = needCard.neighborhood,
            latitude = needCard.centerLatitude,
            longitude = needCard.centerLongitude,
            locationLabel = "${needCard.neighborhood}, ${needCard.city}",
            businessPublicAddress = "",
            imagePlaceholder = "need",
            imageUrl = "",
            mediaUrl = "",
            mediaStoragePath = "",
            mediaType = "",
            mediaContentType = "",
            mediaSizeBytes = 0L,
            mediaDurationMillis = null,
            likeCount = needCard.interestedCount,
            commentCount = needCard.replyCount,
            saveCount = 0,
            contentLifecycle = "persistent",
            linkedPostId = null,
            expiresAt = null,
            status = "active",
            visibility = if (needCard.clubId.isNullOrBlank()) "public" else "private",
            mediaOwnership = "persistent_owned",
            clubId = needCard.clubId,
            audienceType = needCard.audienceType
        )
        // publishPublicPost is called without indexVisible, so a search entry is written for every
        // need, including private club posts.
        publishPublicPost(
            postId = needCard.id,
            data = postData,
            postType = if (needCard.clubId.isNullOrBlank()) "need" else "club_post",
            onResult = onResult
        )
    }

    override fun publishLocalPlace(
        profile: UserProfile,
        businessCard: BusinessCard,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank() || uid != profile.userId || uid != businessCard.ownerId) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }
        if (businessCard.businessName.isNullOrBlank() ||
            businessCard.title.isNullOrBlank() ||
            businessCard.description.isNullOrBlank() ||
            businessCard.city.isNullOrBlank() ||
            businessCard.neighborhood.isNullOrBlank()
        ) {
            onResult(
                ContentActionResult.Error(
                    "Business name, title, description, city, and neighborhood are required."
                )
            )
            return
        }

        // The place's business name, category, offer and range are added as prefixed tags after
        // its own tags. locationLabel falls back to the street address when the label is null or
        // blank, and the placeholder falls back to "place" when the category is blank.
        val postData = publicPostMap(
            postId = businessCard.id,
            ownerUid = uid,
            ownerType = "local",
            ownerDisplayName = profile.fullName,
            ownerUsernameOrHandle = profile.username,
            ownerAvatar = profile.avatarValue,
            postType = "place",
            title = businessCard.title,
            caption = businessCard.description,
            tags = businessCard.tags + listOf(
                "business_name:${businessCard.businessName}",
                "category:${businessCard.category}",
                "offer:${businessCard.offer}",
                "range:${businessCard.rangeLabel}"
            ),
            city = businessCard.city,
            neighborhood = businessCard.neighborhood,
            latitude = businessCard.latitude,
            longitude = businessCard.longitude,
            locationLabel = businessCard.locationLabel?.takeIf(String::isNotBlank)
                ?: businessCard.address,
            businessPublicAddress = "",
            imagePlaceholder = businessCard.category.ifBlank { "place" },
            imageUrl = "",
            mediaUrl = "",
            mediaStoragePath = "",
            mediaType = "",
            mediaContentType = "",
            mediaSizeBytes = 0L,
            mediaDurationMillis = null,
            likeCount = businessCard.interestedCount,
            commentCount = 0,
            saveCount = 0,
            contentLifecycle = "persistent",
            linkedPostId = null,
            expiresAt = null,
            status = "active",
            visibility = "public",
            mediaOwnership = "persistent_owned"
        )
        // Places use the same batched write path as needs, with a search entry.
        publishPublicPost(
            postId = businessCard.id,
            data = postData,
            postType = "place",
            onResult = onResult
        )
    }

    override fun observePublicPosts(
        city: String,
        onUpdate: (List<PublicPost>) -> Unit,
        onError: (String) -> Unit
    ): ContentSubscription {
        if (auth.currentUser == null) {
            onError(SESSION_ERROR)
            return ContentSubscription {}
        }
        // Only documents with visibility "public" are read, capped at 150. A city narrows them to
        // an exact match on the trimmed name.
        val query = firestore.collection(PUBLIC_POSTS).let { collection ->
            if (city.isBlank()) {
                collection.whereEqualTo("visibility", "public").limit(150)
            } else {
                collection.whereEqualTo("city", city.trim())
                    .whereEqualTo("visibility", "public")
                    .limit(150)
            }
        }
        return query.addSnapshotListener { snapshot, error ->
            if (error != null) {
                onError(error.toContentMessage("Public posts"))
                return@addSnapshotListener
            }
            // The query does not filter by expiry, so flash posts that are no longer active are
            // dropped here on the client. Non-flash posts pass through, and the result is sorted
            // newest first.
            val posts = snapshot?.documents.orEmpty()
                .mapNotNull { it.toPublicPost() }
                .filterNot { it.isEphemeralFlash() && !it.isActiveFlash() }
                .sortedByDescending { it.createdAtMillis }
            onUpdate(posts)
        }.asContentSubscription()
    }

    override fun observeBusinessFlashStories(
        businessId: String,
        onUpdate: (List<PublicPost>) -> Unit,
        onError: (String) -> Unit
    ): ContentSubscription {
        // A blank business id is checked before the session, so the unavailable message is
        // reported when both checks fail.
        if (auth.currentUser == null || businessId.isBlank()) {
            onError(
                if (businessId.isBlank()) {
                    "This business is unavailable."
                } else {
                    SESSION_ERROR
                }
            )
            return ContentSubscription {}
        }
        // The query matches up to 25 public posts of this owner of any type. The flash_story and
        // active-flash filter runs afterwards, so only flash stories among those 25 documents can
        // appear.
        val registration = firestore.collection(PUBLIC_POSTS)
            .whereEqualTo("ownerUid", businessId.trim())
            .whereEqualTo("visibility", "public")
            .limit(25)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(error.toContentMessage("Business stories"))
                    return@addSnapshotListener
                }
                val stories = snapshot?.documents.orEmpty()
                    .mapNotNull { it.toPublicPost() }
                    .filter { it.postType == "flash_story" && it.isActiveFlash() }
                    .sortedByDescending { it.createdAtMillis }
                onUpdate(stories)
            }
        return registration.asContentSubscription()
    }

    override fun observeClubPosts(
        clubId: String,
        onUpdate: (List<PublicPost>) -> Unit,
        onError: (String) -> Unit
    ): ContentSubscription {
        if (auth.currentUser == null || clubId.isBlank()) {
            onError(
                if (clubId.isBlank()) {
                    "This club is unavailable."
                } else {
                    SESSION_ERROR
                }
            )
            return ContentSubscription {}
        }
        // Club posts are matched by clubId and the literal audience text "Club Members Only", not
        // by visibility, so posts that publishNeed stores as private are still read here.
        val registration = firestore.collection(PUBLIC_POSTS)
            .whereEqualTo("clubId", clubId.trim())
            .whereEqualTo("audienceType", "Club Members Only")
            .limit(100)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(error.toContentMessage("Club posts"))
                    return@addSnapshotListener
                }
                // Expired flash posts are removed the same way as in the public feed.
                val posts = snapshot?.documents.orEmpty()
                    .mapNotNull { it.toPublicPost() }
                    .filterNot { it.isEphemeralFlash() && !it.isActiveFlash() }
                    .sortedByDescending { it.createdAtMillis }
                onUpdate(posts)
            }
        return registration.asContentSubscription()
    }

    override fun observeFlashViews(
        onUpdate: (Set<String>) -> Unit,
        onError: (String) -> Unit
    ): ContentSubscription {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return ContentSubscription {}
        }
        // Views are stored per viewer, under the user's own document, with one entry per flash id.
        return firestore.collection(USERS).document(uid).collection(FLASH_VIEWS)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(error.toContentMessage("Flash history"))
                    return@addSnapshotListener
                }
                // A view counts only while its expiresAt is later than the current time. A missing
                // expiresAt reads as 0 and is always dropped. A view that expires between
                // snapshots stays in the set until the next snapshot arrives.
                val now = System.currentTimeMillis()
                onUpdate(
                    snapshot?.documents.orEmpty().mapNotNull { document ->
                        val expiresAt = document.getTimestamp("expiresAt")?.toDate()?.time ?: 0L
                        document.getString("flashId")?.takeIf { expiresAt > now }
                    }.toSet()
                )
            }.asContentSubscription()
    }

    override fun markFlashViewed(
        flash: LocalMoment,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        val expiresAt = flash.expiresAtMillis
        // Only an ephemeral flash with a known expiry can be marked. A signed-out user gets the
        // same unavailable message, not the session error.
        if (uid.isNullOrBlank() || !flash.isEphemeralFlash() || expiresAt == null) {
            onResult(ContentActionResult.Error("This Flash is no longer available."))
            return
        }
        // The document id is the flash id, so viewing the same flash again overwrites the one
        // entry and refreshes viewedAt. expiresAt is copied so that observeFlashViews can drop the
        // entry once the flash ends.
        firestore.collection(USERS).document(uid).collection(FLASH_VIEWS).document(flash.id).set(
            mapOf(
                "viewerUid" to uid,
                "flashId" to flash.id,
                "ownerUid" to flash.authorId,
                "viewedAt" to FieldValue.serverTimestamp(),
                "expiresAt" to Timestamp(Date(expiresAt))
            )
        ).addOnSuccessListener {
            onResult(ContentActionResult.Success(flash.id))
        }.addOnFailureListener { error ->
            onResult(ContentActionResult.Error(error.toContentMessage("Flash history")))
        }
    }

    override fun deleteOwnedPost(
        post: LocalMoment,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        // Only the author of the post may delete it.
        if (uid.isNullOrBlank() || uid != post.authorId) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }

        // Runs after media cleanup. A flash is deleted as its single publicPosts document. For any
        // other post, up to 20 public posts that are linked to it by linkedPostId and owned by the
        // user are fetched first. The post, its search entry and those linked posts are then
        // deleted in one batch.
        fun deleteFirestoreReferences() {
            if (post.isEphemeralFlash()) {
                val batch = firestore.batch()
                batch.delete(firestore.collection(PUBLIC_POSTS).document(post.id))
                batch.commit()
                    .addOnSuccessListener { onResult(ContentActionResult.Success(post.id)) }
                    .addOnFailureListener { error ->
                        onResult(ContentActionResult.Error(error.toContentMessage("Delete Flash")))
                    }
                return
            }
            firestore.collection(PUBLIC_POSTS)
                .whereEqualTo("linkedPostId", post.id)
                .whereEqualTo("ownerUid", uid)
                .limit(20)
                .get()
                .addOnSuccessListener { linkedSnapshot ->
                    val batch = firestore.batch()
                    batch.delete(firestore.collection(PUBLIC_POSTS).document(post.id))
                    // The search entry is addressed as "post_" followed by the post id. In a
                    // Firestore batch, deleting a document that does not exist still succeeds, so
                    // posts without a search entry commit normally.
                    batch.delete(firestore.collection("searchIndex").document("post_${post.id}"))
                    linkedSnapshot.documents
                        .filter { snapshot -> snapshot.getString("ownerUid") == uid }
                        .forEach { snapshot ->
                            batch.delete(snapshot.reference)
                        }
                    batch.commit()
                        .addOnSuccessListener { onResult(ContentActionResult.Success(post.id)) }
                        .addOnFailureListener { error ->
                            onResult(ContentActionResult.Error(error.toContentMessage("Delete post")))
                        }
                }
                .addOnFailureListener { error ->
                    onResult(ContentActionResult.Error(error.toContentMessage("Delete post")))
                }
        }

        // Storage is cleaned up before Firestore, so the post is only removed once its owned media
        // is deleted or already missing. Media marked "linked_post" is not deleted, and neither is
        // anything for a post with no storage path.
        val mediaPath = post.mediaStoragePath.orEmpty()
        if (mediaPath.isBlank() || post.mediaOwnership == "linked_post") {
            deleteFirestoreReferences()
            return
        }
        storage.reference.child(mediaPath).delete()
            .addOnSuccessListener { deleteFirestoreReferences() }
            .addOnFailureListener { error ->
                // Media that is already gone does not block removing the post.
                val result = if ((error as? StorageException)?.errorCode ==
                    StorageException.ERROR_OBJECT_NOT_FOUND
                ) {
                    // An object-not-found error means the media is already gone, so removal
                    // continues. Any other storage error keeps the post and reports an error
                    // asking the user to retry.
                    deleteFirestoreReferences()
                    return@addOnFailureListener
                } else {
                    ContentActionResult.Error(
                        "Uploaded media could not be deleted. The post was kept so cleanup can be retried."
                    )
                }
                onResult(result)
            }
    }

    override fun hideOwnedPost(
        post: LocalMoment,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank() || uid != post.authorId) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }
        // A flash is hidden by setting visibility "hidden" and a new updatedAt on its public
        // document only.
        if (post.isEphemeralFlash()) {
            firestore.collection(PUBLIC_POSTS).document(post.id).update(
                mapOf(
                    "visibility" to "hidden",
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            ).addOnSuccessListener {
                onResult(ContentActionResult.Success(post.id))
            }.addOnFailureListener { error ->
                onResult(ContentActionResult.Error(error.toContentMessage("Hide Flash")))
            }
            return
        }

        // For other posts, up to 20 linked posts owned by the user are fetched first, so the post
        // and each of them can be hidden together in one batch that either fully applies or not at
        // all.
        firestore.collection(PUBLIC_POSTS)
            .whereEqualTo("linkedPostId", post.id)
            .whereEqualTo("ownerUid", uid)
            .limit(20)
            .get()
            .addOnSuccessListener { linkedSnapshot ->
                firestore.runBatch { batch ->
                    val values = mapOf(
                        "visibility" to "hidden",
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                    // The post and each linked post receive the same visibility and update-time
                    // map.
                    batch.update(firestore.collection(PUBLIC_POSTS).document(post.id), values)
                    linkedSnapshot.documents.forEach { snapshot -> batch.update(snapshot.reference, values) }
                    // The search entry (only public posts have one) is marked not searchable as
                    // well as hidden, so it leaves search results.
                    if (post.visibility == MomentVisibility.Public) batch.update(
                        firestore.collection("searchIndex").document("post_${post.id}"),
                        mapOf(
                            "visibility" to "hidden",
                            "isSearchable" to false,
                            "updatedAt" to FieldValue.serverTimestamp()
                        )
                    )
                }
                    .addOnSuccessListener {
                        onResult(ContentActionResult.Success(post.id))
                    }
                    .addOnFailureListener { error ->
                        onResult(ContentActionResult.Error(error.toContentMessage("Hide post")))
                    }
            }
            .addOnFailureListener { error ->
                onResult(ContentActionResult.Error(error.toContentMessage("Hide post")))
            }
    }

    override fun loadOwnedPostInsights(
        postId: String,
        onResult: (PostInsights) -> Unit,
        onError: (String) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return
        }
        // The post is read first, and ownership is checked against its stored ownerUid. A missing
        // or unreadable post gets the same owner-only error. Only after this check is the
        // postInsights document read.
        firestore.collection(PUBLIC_POSTS).document(postId).get()
            .addOnSuccessListener { post ->
                val publicPost = post.toPublicPost()
                if (publicPost == null || publicPost.ownerUid != uid) {
                    onError("Only the post owner can view insights.")
                    return@addOnSuccessListener
                }
                // View, watch-time, open, visit and share counts come from postInsights through
                // longOrNull. Likes, replies and saves come from the public post that was just
                // read.
                firestore.collection(POST_INSIGHTS).document(postId).get()
                    .addOnSuccessListener { insights ->
                        onResult(
                            PostInsights(
                                postId = postId,
                                ownerUid = uid,
                                validViews = insights.longOrNull("validViews"),
                                totalWatchDurationMillis = insights.longOrNull("totalWatchDurationMillis"),
                                completedViews = insights.longOrNull("completedViews"),
                                fullPostOpens = insights.longOrNull("fullPostOpens"),
                                profileVisits = insights.longOrNull("profileVisits"),
                                shares = insights.longOrNull("shares"),
                                likes = publicPost.likeCount,
                                replies = publicPost.commentCount,
                                saves = publicPost.saveCount
                            )
                        )
                    }
                    .addOnFailureListener { error ->
                        onError(error.toContentMessage("Post insights"))
                    }
            }
            .addOnFailureListener { error ->
                onError(error.toContentMessage("Post insights"))
            }
    }

    override fun observeOwnPublicPosts(
        onUpdate: (List<PublicPost>) -> Unit,
        onError: (String) -> Unit
    ): ContentSubscription {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return ContentSubscription {}
        }
        // No visibility or expiry filter is applied here, so hidden posts and expired flash posts
        // of the user are included, up to 150, sorted newest first on the client.
        return firestore.collection(PUBLIC_POSTS)
            .whereEqualTo("ownerUid", uid)
            .limit(150)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(error.toContentMessage("Your posts"))
                    return@addSnapshotListener
                }
                onUpdate(
                    snapshot?.documents.orEmpty().mapNotNull { it.toPublicPost() }
                        .sortedByDescending { it.createdAtMillis }
                )
            }.asContentSubscription()
    }

    /**
     * The given friends' posts shared with visibility "friends", in ownerUid whereIn queries of at
     * most 10 owners (Firestore's limit). Each update sends every query's latest posts together;
     * with no friends, an empty list is sent straight away.
     */
    fun observeFriendsPosts(
        friendUids: Set<String>,
        onUpdate: (List<PublicPost>) -> Unit,
        onError: (String) -> Unit = {}
    ): ContentSubscription {
        if (auth.currentUser == null) {
            onError(SESSION_ERROR)
            return ContentSubscription {}
        }
        // Sorting before chunking makes the chunks depend only on the set, not on its iteration
        // order. Example: 23 friends give chunks of 10, 10 and 3, so three listeners run.
        val chunks = friendUids.sorted().chunked(10)
        // When there are no chunks, no listener exists that could ever report, so an empty list is
        // sent here and the returned subscription removes nothing.
        if (chunks.isEmpty()) onUpdate(emptyList())
        // Holds each chunk's latest result at that chunk's index. A snapshot replaces only its own
        // slot, so one chunk's update never drops another chunk's posts.
        val postsByChunk = MutableList(chunks.size) { emptyList<PublicPost>() }
        val registrations = chunks.mapIndexed { index, uids ->
            firestore.collection(PUBLIC_POSTS)
                .whereIn("ownerUid", uids)
                .whereEqualTo("visibility", "friends")
                .limit(150)
                .addSnapshotListener { snapshot, error ->
                    if (error != null) {
                        onError(error.toContentMessage("Friends' posts"))
                        return@addSnapshotListener
                    }
                    postsByChunk[index] = snapshot?.documents.orEmpty().mapNotNull { it.toPublicPost() }
                    // The merged list keeps chunk order and is not sorted by time. Slots whose
                    // chunk has not reported yet contribute nothing.
                    onUpdate(postsByChunk.flatten())
                }
        }
        // Cancelling removes every chunk's listener.
        return ContentSubscription { registrations.forEach { it.remove() } }
    }

    override fun createAdDraft(
        profile: BusinessProfile,
        draft: AdCampaignDraft,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank() || uid != profile.ownerAccountId) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }
        // Checks run in the order radius, required text, date order, then duration, and only the
        // first failure is reported.
        if (!AdPricing.isValidRadius(draft.radiusMeters)) {
            onResult(ContentActionResult.Error("Choose a supported ad radius."))
            return
        }
        if (draft.title.isNullOrBlank() ||
            draft.caption.isNullOrBlank() ||
            draft.targetCity.isNullOrBlank()
        ) {
            onResult(ContentActionResult.Error("Ad title, caption, and target city are required."))
            return
        }
        // A start of zero or less is rejected, as is an end earlier than the start.
        if (draft.startDateMillis <= 0L || draft.endDateMillis < draft.startDateMillis) {
            onResult(ContentActionResult.Error("End date must be after the start date."))
            return
        }
        if (!AdPricing.isValidDuration(draft.startDateMillis, draft.endDateMillis)) {
            onResult(ContentActionResult.Error("Promotions can run for up to 7 days."))
            return
        }
        // The campaign id is generated locally; it is stored inside the document as campaignId and
        // returned on success.
        val ref = firestore.collection(AD_CAMPAIGNS).document()
        // The price comes from AdPricing for the chosen radius when the draft is created and is
        // stored with it. Status starts as Draft with zero impressions and clicks, and target tags
        // go through normalizedTags.
        ref.set(
            mapOf(
                "campaignId" to ref.id,
                "businessUid" to uid,
                "businessName" to profile.businessName,
                "businessHandle" to profile.businessHandle,
                "title" to draft.title.trim(),
                "caption" to draft.caption.trim(),
                "imagePlaceholder" to draft.imagePlaceholder,
                "targetCity" to draft.targetCity.trim(),
                "targetNeighborhood" to draft.targetNeighborhood.trim(),
                "targetTags" to normalizedTags(draft.targetTags),
                "radiusMeters" to draft.radiusMeters,
                "priceInRupees" to AdPricing.priceInRupees(draft.radiusMeters),
                "status" to AdCampaignStatus.Draft.firestoreValue,
                "impressions" to 0L,
                "clicks" to 0L,
                "startAt" to Timestamp(Date(draft.startDateMillis)),
                "endAt" to Timestamp(Date(draft.endDateMillis)),
                "createdAt" to FieldValue.serverTimestamp(),
                "updatedAt" to FieldValue.serverTimestamp()
            )
        ).addOnSuccessListener {
            onResult(ContentActionResult.Success(ref.id))
        }.addOnFailureListener { error ->
            onResult(ContentActionResult.Error(error.toContentMessage("Ad draft")))
        }
    }

    override fun observeOwnAdCampaigns(
        onUpdate: (List<AdCampaign>) -> Unit,
        onError: (String) -> Unit
    ): ContentSubscription {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return ContentSubscription {}
        }
        // Returns this business's campaigns, up to 100, sorted newest first on the client after
        // the limit is applied.
        return firestore.collection(AD_CAMPAIGNS)
            .whereEqualTo("businessUid", uid)
            .limit(100)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(error.toContentMessage("Ad campaigns"))
                    return@addSnapshotListener
                }
                onUpdate(
                    snapshot?.documents.orEmpty().mapNotNull { it.toAdCampaign() }
                        .sortedByDescending { it.createdAtMillis }
                )
            }.asContentSubscription()
    }

    override fun recordInterestSignal(
        contentId: String,
        contentType: String,
        tags: List<String>,
        action: InterestAction,
        onResult: (ContentActionResult) -> Unit
    ) {
        // Wraps the interest action as a RecommendationSignal, leaving its other fields at that
        // type's defaults, and uses the same dedupe and write path.
        recordRecommendationSignal(
            RecommendationSignal(
                contentId = contentId,
                contentType = contentType,
                tags = tags,
                action = action.toRecommendationAction()
            ),
            onResult
        )
    }

    override fun recordRecommendationSignal(
        signal: RecommendationSignal,
        onResult: (ContentActionResult) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank()) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }
        val now = System.currentTimeMillis()
        // Skip repeats of the same content and action within the dedupe window.
        val key = "${signal.contentId}:${signal.action.firestoreValue}"
        // Example with the 300,000 ms window: a like at 0 ms and the same like at 120,000 ms
        // returns Success("deduplicated") without writing anything; the same like at 300,000 ms is
        // written.
        val previous = recentSignalKeys[key]
        if (previous != null &&
            now - previous < SIGNAL_DEDUPE_WINDOW_MILLIS
        ) {
            onResult(ContentActionResult.Success("deduplicated"))
            return
        }
        // The time is stored before the write, so a second call arriving during the write is also
        // deduplicated. The failure handler removes the key so that a retry is not swallowed.
        recentSignalKeys[key] = now
        val ref = firestore.collection(USER_INTEREST_SIGNALS).document(uid)
            .collection("events").document()
        // Text fields are cut to fixed lengths and numbers are clamped before storage. For
        // example, a completionRatio of 1.3 becomes 1.0, a signalValue of 50 becomes 20, and a
        // mediaDurationMillis of 90,000 becomes 60,000. Null watch, media and ratio values stay
        // null.
        val data = mapOf(
            "uid" to uid,
            "contentId" to signal.contentId.take(200),
            "contentType" to signal.contentType.take(60),
            "creatorUid" to signal.creatorUid.take(128),
            "tags" to normalizedTags(signal.tags),
            "actionType" to signal.action.firestoreValue,
            "signalValue" to signal.signalValue.coerceIn(-20, 20),
            "watchDurationMillis" to signal.watchDurationMillis?.coerceAtLeast(0L),
            "mediaDurationMillis" to signal.mediaDurationMillis?.coerceIn(1L, 60_000L),
            "completionRatio" to signal.completionRatio?.coerceIn(0.0, 1.0),
            "createdAt" to FieldValue.serverTimestamp()
        )
        ref.set(data).addOnSuccessListener {
            onResult(ContentActionResult.Success(ref.id))
        }.addOnFailureListener { error ->
            recentSignalKeys.remove(key)
            onResult(ContentActionResult.Error(error.toContentMessage("Interest")))
        }
    }

    override fun loadRecentRecommendationSignals(
        onResult: (List<RecommendationSignal>) -> Unit,
        onError: (String) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return
        }
        // A one-time read of the 200 newest events, ordered by server createdAt. Documents that
        // toRecommendationSignal cannot read are skipped.
        firestore.collection(USER_INTEREST_SIGNALS).document(uid)
            .collection("events")
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(200)
            .get()
            .addOnSuccessListener { snapshot ->
                onResult(snapshot.documents.mapNotNull { it.toRecommendationSignal() })
            }
            .addOnFailureListener { error ->
                onError(error.toContentMessage("Interests"))
            }
    }

    override fun recordAppOpen(onResult: (ContentActionResult) -> Unit) {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank()) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }
        val ref = firestore.collection(USER_AD_STATE).document(uid)
        // The transaction reads and writes the ad-state document together. Firestore may run this
        // function more than once under contention, so every value it writes is derived from the
        // snapshot it reads.
        firestore.runTransaction { transaction ->
            val snapshot = transaction.get(ref)
            // A missing document or count reads as 0, so the first open stores 1. The new count is
            // the transaction's result and is passed back as the Success text.
            val nextCount = ((snapshot.get("appOpenCount") as? Number)?.toInt() ?: 0) + 1
            // The seen and dismissed lists and the last ad time are read back and written
            // unchanged, keeping only String entries. Because the write uses merge, fields not in
            // this map are left as they are.
            val seen = (snapshot.get("recentlySeenCampaignIds") as? List<*>)
                ?.filterIsInstance<String>().orEmpty()
            val dismissed = (snapshot.get("dismissedCampaignIds") as? List<*>)
                ?.filterIsInstance<String>().orEmpty()
            transaction.set(
                ref,
                mapOf(
                    "uid" to uid,
                    "appOpenCount" to nextCount,
                    "lastHomeAdShownAt" to snapshot.getTimestamp("lastHomeAdShownAt"),
                    "recentlySeenCampaignIds" to seen,
                    "dismissedCampaignIds" to dismissed,
                    "updatedAt" to FieldValue.serverTimestamp()
                ),
                SetOptions.merge()
            )
            nextCount
        }.addOnSuccessListener { count ->
            onResult(ContentActionResult.Success(count.toString()))
        }.addOnFailureListener { error ->
            onResult(ContentActionResult.Error(error.toContentMessage("Ad frequency state")))
        }
    }

    override fun observeBusinessStatsInsight(
        profile: BusinessProfile,
        period: BusinessAnalyticsPeriod,
        offers: List<PublicPost>,
        onUpdate: (BusinessStatsInsight) -> Unit,
        onError: (String) -> Unit
    ): ContentSubscription {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank() || uid != profile.ownerAccountId) {
            onError(SESSION_ERROR)
            return ContentSubscription {}
        }
        // Reads up to 500 analytics events for this business, with no ordering. Each snapshot
        // rebuilds the insight using the profile, period and offers captured when subscribing, so
        // new offers or a new period need a new subscription.
        return firestore.collection(BUSINESS_ANALYTICS_EVENTS)
            .whereEqualTo("businessUid", uid)
            .limit(500)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(error.toContentMessage("Business stats"))
                    return@addSnapshotListener
                }
                onUpdate(
                    buildBusinessStatsInsight(
                        profile = profile,
                        events = snapshot?.documents.orEmpty().mapNotNull { it.toBusinessAnalyticsEvent() },
                        offers = offers,
                        period = period
                    )
                )
            }.asContentSubscription()
    }

    override fun recordBusinessAnalyticsEvent(
        businessUid: String,
        eventType: BusinessAnalyticsEventType,
        source: BusinessAnalyticsSource,
        contentId: String,
        area: String,
        interest: String,
        onResult: (ContentActionResult) -> Unit
    ) {
        val authenticatedUid = auth.currentUser?.uid
        val targetUid = businessUid.trim()
        // An event needs a signed-in user and a non-blank target, and the target must be a
        // different account, so a business cannot record events on itself. Every one of these
        // cases reports the session error.
        if (authenticatedUid.isNullOrBlank() || targetUid.isBlank() || authenticatedUid == targetUid) {
            onResult(ContentActionResult.Error(SESSION_ERROR))
            return
        }
        val ref = firestore.collection(BUSINESS_ANALYTICS_EVENTS).document()
        // Strings are trimmed and cut to fixed lengths, and createdAt is the server time rather
        // than the device time.
        ref.set(
            mapOf(
                "eventId" to ref.id,
                "businessUid" to targetUid.take(128),
                "eventType" to eventType.firestoreValue,
                "source" to source.firestoreValue,
                "contentId" to contentId.trim().take(200),
                "area" to area.trim().take(80),
                "interest" to interest.trim().take(120),
                "createdAt" to FieldValue.serverTimestamp()
            )
        ).addOnSuccessListener {
            onResult(ContentActionResult.Success(ref.id))
        }.addOnFailureListener { error ->
            onResult(ContentActionResult.Error(error.toContentMessage("Business analytics")))
        }
    }

    /**
     * Shared write path for needs and places. The public document and, when indexVisible is true,
     * its search entry are committed in one batch. The write is logged before the commit and
     * logged again with the error on failure.
     */
    private fun publishPublicPost(
        postId: String,
        data: Map<String, Any?>,
        postType: String,
        indexVisible: Boolean = true,
        onResult: (ContentActionResult) -> Unit
    ) {
        val publicRef = firestore.collection(PUBLIC_POSTS).document(postId)
        val batch = firestore.batch().set(publicRef, data)
        if (indexVisible) {
            val publicSearch = buildPublicPostSearchIndexEntry(postId, data)
            val serverTimestamp = FieldValue.serverTimestamp()
            batch.set(
                firestore.collection("searchIndex").document(publicSearch.id),
                publicSearch.toFirestoreData(serverTimestamp, serverTimestamp)
            )
        }
        logSafePostWrite(postType, data, auth.currentUser?.uid)
        batch.commit()
            .addOnSuccessListener {
                Log.d(LOG_TAG, "post write success: $postType")
                onResult(ContentActionResult.Success(postId))
            }
            .addOnFailureListener { error ->
                logSafePostWrite(postType, data, auth.currentUser?.uid, error)
                onResult(
                    ContentActionResult.Error(error.toContentMessage("Post"))
                )
            }
    }

    /**
     * Builds the stored field map shared by every public post type. Text is trimmed where shown
     * and cut to fixed maximum lengths; counts and sizes are raised to at least 0; tags go through
     * normalizedTags. For example, a 1,500-character caption keeps its first 1,000 characters, and
     * a likeCount of -3 is stored as 0. createdAt and updatedAt are both server timestamps, so a
     * set under an existing id writes a new createdAt.
     */
    private fun publicPostMap(
        postId: String,
        ownerUid: String,
        ownerType: String,
        ownerDisplayName: String,
        ownerUsernameOrHandle: String,
        ownerAvatar: String,
        postType: String,
        title: String,
        caption: String,
        tags: List<String>,
        city: String,
        neighborhood: String,
        latitude: Double?,
        longitude: Double?,
        locationLabel: String?,
        businessPublicAddress: String,
        imagePlaceholder: String,
        imageUrl: String?,
        mediaUrl: String,
        mediaStoragePath: String,
        mediaType: String,
        mediaContentType: String,
        mediaSizeBytes: Long,
        mediaDurationMillis: Long?,
        likeCount: Int,
        commentCount: Int,
        saveCount: Int,
        contentLifecycle: String,
        linkedPostId: String?,
        expiresAt: Timestamp?,
        status: String,
        visibility: String,
        mediaOwnership: String,
        clubId: String? = null,
        audienceType: String = ""
    ): Map<String, Any?> = mapOf(
        "postId" to postId,
        "ownerUid" to ownerUid,
        "ownerType" to ownerType,
        "ownerDisplayName" to ownerDisplayName.take(100),
        "ownerUsernameOrHandle" to ownerUsernameOrHandle.take(50),
        "ownerAvatar" to ownerAvatar.take(1000),
        "postType" to postType,
        "title" to title.trim().take(120),
        "caption" to caption.trim().take(1000),
        "tags" to normalizedTags(tags),
        "city" to city.trim().take(80),
        "neighborhood" to neighborhood.trim().take(80),
        "latitude" to latitude,
        "longitude" to longitude,
        "locationLabel" to locationLabel?.trim()?.take(200),
        "businessPublicAddress" to businessPublicAddress.trim().take(200),
        "imagePlaceholder" to imagePlaceholder.take(100),
        "imageUrl" to imageUrl?.take(1000),
        "mediaUrl" to mediaUrl.take(1000),
        "mediaStoragePath" to mediaStoragePath.take(500),
        "mediaType" to mediaType.take(20),
        "mediaContentType" to mediaContentType.take(80),
        "mediaSizeBytes" to mediaSizeBytes.coerceAtLeast(0L),
        "mediaDurationMillis" to mediaDurationMillis,
        "createdAt" to FieldValue.serverTimestamp(),
        "updatedAt" to FieldValue.serverTimestamp(),
        "likeCount" to likeCount.coerceAtLeast(0),
        "commentCount" to commentCount.coerceAtLeast(0),
        "saveCount" to saveCount.coerceAtLeast(0),
        "contentLifecycle" to contentLifecycle,
        "linkedPostId" to linkedPostId,
        "expiresAt" to expiresAt,
        "status" to status,
        "visibility" to visibility,
        "mediaOwnership" to mediaOwnership,
        "clubId" to clubId?.take(200),
        "audienceType" to audienceType.take(80)
    )

    /**
     * Builds the businessPosts document. Category falls back to the profile's category when the
     * draft's is blank. The business address is stored only when the profile allows showing it.
     * Location visibility defaults to Hidden when there is no location, and the boost fields start
     * as not boosted.
     */
    private fun businessPostMap(
        postId: String,
        profile: BusinessProfile,
        draft: BusinessPostDraft
    ): Map<String, Any?> = mapOf(
        "postId" to postId,
        "businessUid" to profile.ownerAccountId,
        "businessName" to profile.businessName,
        "businessHandle" to profile.businessHandle,
        "category" to draft.category.trim().ifBlank { profile.category },
        "title" to draft.title.trim(),
        "caption" to draft.caption.trim(),
        "tags" to normalizedTags(draft.tags),
        "city" to draft.city.trim(),
        "neighborhood" to draft.neighborhood.trim(),
        "latitude" to draft.location?.latitude,
        "longitude" to draft.location?.longitude,
        "locationLabel" to draft.contentAddress.trim()
            .ifBlank { draft.location?.locationLabel.orEmpty() }
            .take(200),
        "contentAddress" to draft.contentAddress.trim().take(200),
        "businessPublicAddress" to profile.publicAddress.takeIf { profile.showAddress }
            .orEmpty()
            .take(200),
        "locationAccuracyMeters" to draft.location?.accuracyMeters,
        "locationVisibility" to (draft.location?.visibility ?: LocationVisibility.Hidden).firestoreValue,
        "imagePlaceholder" to draft.imagePlaceholder,
        "mediaUrl" to draft.mediaUrl.take(1000),
        "mediaStoragePath" to draft.mediaStoragePath.take(500),
        "mediaType" to draft.mediaType.take(20),
        "mediaContentType" to draft.mediaContentType.take(80),
        "mediaSizeBytes" to draft.mediaSizeBytes.coerceAtLeast(0L),
        "mediaDurationMillis" to draft.mediaDurationMillis,
        "isBoosted" to false,
        "boostCampaignId" to null,
        "createdAt" to FieldValue.serverTimestamp(),
        "updatedAt" to FieldValue.serverTimestamp()
    )

    /**
     * Collection names, user-facing messages and limits used across this repository.
     */
    companion object {
        private const val BUSINESS_POSTS = "businessPosts"
        private const val BUSINESS_ANALYTICS_EVENTS = "businessAnalyticsEvents"
        private const val PUBLIC_POSTS = "publicPosts"
        private const val AD_CAMPAIGNS = "adCampaigns"
        private const val USERS = "users"
        private const val USER_INTEREST_SIGNALS = "userInterestSignals"
        private const val USER_AD_STATE = "userAdState"
        private const val FLASH_VIEWS = "flashViews"
        private const val EVENTS = "events"
        private const val POST_INSIGHTS = "postInsights"
        // One message is used for every missing session and every owner mismatch.
        private const val SESSION_ERROR = "Your session expired. Please log in again."
        private const val LOG_TAG = "JustLocalzPosts"
        // 5 × 60 × 1,000 = 300,000 ms, a five-minute dedupe window.
        private const val SIGNAL_DEDUPE_WINDOW_MILLIS = 5 * 60 * 1_000L
        private const val VIDEO_PUBLISH_ERROR =
            "Couldn't publish your video. Please try again."
    }
}
