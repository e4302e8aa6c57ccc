/*
 * Models a local business listing, supplies a fixed category list and ten sample listings, turns a
 * listing into a DiscoveryPost, and checks a draft's required text fields. A BusinessCard holds
 * display strings plus optional coordinates and a visibility string. toDiscoveryPost maps it onto
 * the shared post shape, deriving post type, caption and location from those fields.
 * validateBusinessCardDraft works on raw form values rather than on a BusinessCard, so a draft can
 * be checked before any card exists.
 */
package com.drarara.app.model

/**
 * Every property is a val. status, boostStatus and createdAtLabel are free text. rangeLabel is
 * kept beside rangeMeters by hand, and nothing derives one from the other: for example "5 km" goes
 * with 5000 and "City" with 15000. latitude and longitude default to null, and locationVisibility
 * defaults to "hidden"; toDiscoveryPost resolves that string against LocationVisibility.
 */
data class BusinessCard(
    val id: String,
    val ownerId: String,
    val businessName: String,
    val category: String,
    val title: String,
    val description: String,
    val offer: String,
    val city: String,
    val neighborhood: String,
    val address: String,
    val rangeLabel: String,
    val rangeMeters: Int,
    val isVerified: Boolean,
    val boostStatus: String,
    val interestedCount: Int,
    val status: String,
    val createdAtLabel: String,

    val tags: List<String> = emptyList(),

    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationLabel: String? = null,
    val locationAccuracyMeters: Float? = null,
    val locationVisibility: String = "hidden",

    val isSponsored: Boolean = false,

    val isDemo: Boolean = false
)


/**
 * Ten category labels. validateBusinessCardDraft only checks that a category is present and not
 * blank, so nothing here forces a card's category to be one of these.
 */
val businessCategories = listOf(
    "Cafe",
    "Shop",
    "Gym",
    "Salon",
    "Coaching",
    "Food",
    "Event",
    "Workshop",
    "Local Service",
    "Other"
)

/**
 * All ten samples are in Udaipur with status "Active". Only the first sets tags, coordinates,
 * accuracy and "business_location" visibility; the rest keep empty tags, null coordinates and
 * "hidden". None sets isDemo or isSponsored to true, so both stay false throughout. Two samples
 * use ownerId "demo-user".
 */
val sampleBusinessCards = listOf(
    BusinessCard(
        id = "business-cafe-celebration",
        ownerId = "sample-business-1",
        businessName = "Brew Lane Cafe",
        category = "Cafe",
        title = "New cafe opened near Celebration Mall",
        description = "A calm work-friendly cafe with fresh coffee, snacks, and neighborhood seating.",
        offer = "20% off this week",
        city = "Udaipur",
        neighborhood = "Bhuwana",
        address = "Address not provided",
        rangeLabel = "5 km",
        rangeMeters = 5000,
        isVerified = true,
        boostStatus = "Free Listing",
        interestedCount = 21,
        status = "Active",
        createdAtLabel = "Today",
        tags = listOf("coffee", "cafe", "food", "work-friendly"),
        latitude = 24.6126,
        longitude = 73.7022,
        locationLabel = "Address not provided",
        locationAccuracyMeters = 250f,
        locationVisibility = "business_location",
        isSponsored = false
    ),
    BusinessCard(
        id = "business-gym-hiran-magri",
        ownerId = "sample-business-2",
        businessName = "FitCore Gym",
        category = "Gym",
        title = "Gym launch offer in Hiran Magri",
        description = "New strength and cardio setup with morning and evening batches.",
        offer = "First month ₹499",
        city = "Udaipur",
        neighborhood = "Hiran Magri",
        address = "Address not provided",
        rangeLabel = "5 km",
        rangeMeters = 5000,
        isVerified = false,
        boostStatus = "Boost Coming Soon",
        interestedCount = 24,
        status = "Active",
        createdAtLabel = "Today"
    ),
    BusinessCard(
        id = "business-coaching-admission",
        ownerId = "sample-business-3",
        businessName = "BrightPath Coaching",
        category = "Coaching",
        title = "New coaching center admission open",
        description = "Admissions open for school, commerce, and foundation batches.",
        offer = "Free demo class",
        city = "Udaipur",
        neighborhood = "Sector 5",
        address = "Address not provided",
        rangeLabel = "2 km",
        rangeMeters = 2000,
        isVerified = false,
        boostStatus = "Free Listing",
        interestedCount = 11,
        status = "Active",
        createdAtLabel = "Yesterday"
    ),
    BusinessCard(
        id = "business-art-workshop",
        ownerId = "sample-business-4",
        businessName = "Lakecity Art Studio",
        category = "Workshop",
        title = "Weekend art workshop in Udaipur",
        description = "A beginner-friendly sketching and watercolor session for local residents.",
        offer = "Limited seats",
        city = "Udaipur",
        neighborhood = "Old City",
        address = "Address not provided",
        rangeLabel = "City",
        rangeMeters = 15000,
        isVerified = true,
        boostStatus = "Free Listing",
        interestedCount = 31,
        status = "Active",
        createdAtLabel = "This week"
    ),
    BusinessCard(
        id = "business-salon-sector-5",
        ownerId = "demo-user",
        businessName = "Glow & Groom Salon",
        category = "Salon",
        title = "New salon offer near Sector 5",
        description = "Salon services for hair, skin, grooming, and quick festive packages.",
        offer = "30% off for first visit",
        city = "Udaipur",
        neighborhood = "Sector 5",
        address = "Address not provided",
        rangeLabel = "500m",
        rangeMeters = 500,
        isVerified = false,
        boostStatus = "Boost Coming Soon",
        interestedCount = 9,
        status = "Active",
        createdAtLabel = "Today"
    ),
    BusinessCard(
        id = "business-food-stall",
        ownerId = "sample-business-6",
        businessName = "Mewar Bites",
        category = "Food",
        title = "Local food stall special offer",
        description = "Evening snacks, local bites, and fresh quick plates near the society gate.",
        offer = "Buy 1 get 1 on momos",
        city = "Udaipur",
        neighborhood = "Sector 5",
        address = "Address not provided",
        rangeLabel = "500m",
        rangeMeters = 500,
        isVerified = false,
        boostStatus = "Free Listing",
        interestedCount = 14,
        status = "Active",
        createdAtLabel = "Today"
    ),
    BusinessCard(
        id = "business-bike-rental",
        ownerId = "sample-business-7",
        businessName = "Lake Ride Rentals",
        category = "Local Service",
        title = "Bike rental weekend deal",
        description = "Scooter and bike rentals for local weekend rides around lakes and old city.",
        offer = "15% off for students",
        city = "Udaipur",
        neighborhood = "Fatehsagar",
        address = "Address not provided",
        rangeLabel = "5 km",
        rangeMeters = 5000,
        isVerified = false,
        boostStatus = "Boost Coming Soon",
        interestedCount = 19,
        status = "Active",
        createdAtLabel = "Today"
    ),
    BusinessCard(
        id = "business-mobile-accessories",
        ownerId = "demo-user",
        businessName = "QuickKart Mobile Accessories",
        category = "Shop",
        title = "New mobile accessories shop opened",
        description = "Chargers, covers, tempered glass, and repair accessories near Sector 5.",
        offer = "Launch discount",
        city = "Udaipur",
        neighborhood = "Sector 5",
        address = "Address not provided",
        rangeLabel = "2 km",
        rangeMeters = 2000,
        isVerified = false,
        boostStatus = "Free Listing",
        interestedCount = 7,
        status = "Active",
        createdAtLabel = "Today"
    ),
    BusinessCard(
        id = "business-open-mic",
        ownerId = "sample-business-8",
        businessName = "Courtyard Cafe",
        category = "Event",
        title = "Open mic night at local cafe",
        description = "Music, poetry, and casual performances by local creators this Friday.",
        offer = "Free entry before 7 PM",
        city = "Udaipur",
        neighborhood = "Old City",
        address = "Address not provided",
        rangeLabel = "City",
        rangeMeters = 15000,
        isVerified = true,
        boostStatus = "Free Listing",
        interestedCount = 28,
        status = "Active",
        createdAtLabel = "This week"
    ),
    BusinessCard(
        id = "business-home-tutor",
        ownerId = "sample-business-9",
        businessName = "Sector 14 Home Tutor",
        category = "Local Service",
        title = "Home tutor available near Sector 14",
        description = "Maths and science home tutoring for middle-school students around Sector 14.",
        offer = "Free trial class",
        city = "Udaipur",
        neighborhood = "Sector 14",
        address = "Address not provided",
        rangeLabel = "2 km",
        rangeMeters = 2000,
        isVerified = false,
        boostStatus = "Verified Coming Soon",
        interestedCount = 13,
        status = "Active",
        createdAtLabel = "Yesterday"
    )
)

/**
 * The listing id doubles as canonicalPostId, ownerId becomes ownerUid, and businessName becomes
 * ownerName. Category, range, verification, boost and interest count are not carried into the
 * post. createdAtMillis is fixed at 0, so the post's only timing is the createdAtLabel text passed
 * as timeLabel.
 */
fun BusinessCard.toDiscoveryPost(): DiscoveryPost {
    // A non-blank offer makes the post an Offer and sets isBusinessOffer; otherwise the post is a
    // Place. The caption joins description and offer with " · " after dropping blank parts, and
    // whitespace-only text counts as blank. The cafe sample gives "A calm work-friendly cafe ...
    // seating. · 20% off this week". A blank offer leaves just the description, and two blanks
    // give an empty caption. Status is lowercased, so "Active" becomes "active".
    return DiscoveryPost(
        id = id,
        canonicalPostId = id,
        type = if (offer.isNotBlank()) DiscoveryContentType.Offer else DiscoveryContentType.Place,
        title = title,
        caption = listOf(description, offer)
            .filter { it.isNotBlank() }
            .joinToString(" · "),
        ownerUid = ownerId,
        ownerName = businessName,
        ownerAvatar = "",
        tags = tags,
        city = city,
        neighborhood = neighborhood,
        createdAtMillis = 0L,
        timeLabel = createdAtLabel,
        location = PostLocation(
            latitude = latitude,
            longitude = longitude,
            locationLabel = effectiveBusinessAddress(locationLabel, address),
            accuracyMeters = locationAccuracyMeters,
            visibility = LocationVisibility.entries.firstOrNull {
                // Picks the entry whose firestoreValue equals the stored string. A string that
                // matches no entry falls back to BusinessLocation instead of failing. The location
                // label beside it comes from effectiveBusinessAddress, which is given both the
                // nullable locationLabel and the address.
                it.firestoreValue == locationVisibility
            } ?: LocationVisibility.BusinessLocation,
            city = city,
            neighborhood = neighborhood
        ),
        isBusinessOffer = offer.isNotBlank(),
        isSponsored = isSponsored,
        isDemo = isDemo,
        status = status.lowercase()
    )
}

/**
 * Each required field is flagged on its own, so every problem is reported at once rather than
 * stopping at the first. A field counts as missing when it is empty or only whitespace, and
 * category also fails when null. Offer is not checked, so a draft with a blank offer passes, and
 * such a card maps to a Place post.
 */
fun validateBusinessCardDraft(
    businessName: String,
    category: String?,
    title: String,
    description: String,
    city: String,
    neighborhood: String
): BusinessCardValidation {
    // Each flag is true when its field fails, and all false means the draft passes these checks.
    // Nothing is trimmed or length-limited here.
    return BusinessCardValidation(
        businessNameError = businessName.isBlank(),
        categoryError = category.isNullOrBlank(),
        titleError = title.isBlank(),
        descriptionError = description.isBlank(),
        cityError = city.isBlank(),
        neighborhoodError = neighborhood.isBlank()
    )
}
