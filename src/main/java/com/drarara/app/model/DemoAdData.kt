/*
 * Supplies fixed sample sponsored listings for demos and testing. demoAdCards holds the cards, and
 * demoAdCampaigns derives one Active AdCampaign per card, reusing the card's id, owner, name,
 * title, description, city, neighborhood and tags. Both lists are built once when the file's
 * top-level properties are initialized and are exposed as read-only lists.
 */
package com.drarara.app.model

/**
 * Sample sponsored cards, all flagged isDemo and using ids prefixed "demo-ad-". Each range
 * label matches its rangeMeters, for example 2 km and 2000.
 */
val demoAdCards = listOf(
    BusinessCard(
        id = "demo-ad-brew-lane",
        ownerId = DEMO_AD_OWNER,
        businessName = "Brew Lane Cafe",
        category = "Cafe",
        title = "20% off coffee this week",
        description = "A demo sponsored campaign for a work-friendly neighborhood cafe.",
        offer = "20% off coffee this week",
        city = "Udaipur",
        neighborhood = "Bhuwana",
        address = "Address not provided",
        rangeLabel = "500m",
        rangeMeters = 500,
        isVerified = true,
        boostStatus = "Sponsored · Demo",
        interestedCount = 18,
        status = "Active",
        createdAtLabel = "Demo",
        tags = listOf("cafe", "food", "work"),
        latitude = 24.6126,
        longitude = 73.7022,
        locationLabel = "Address not provided",
        locationVisibility = LocationVisibility.BusinessLocation.firestoreValue,
        isSponsored = true,
        isDemo = true
    ),
    BusinessCard(
        id = "demo-ad-fuzione-gym",
        ownerId = DEMO_AD_OWNER,
        businessName = "Fuzione Gym",
        category = "Gym",
        title = "Free trial workout",
        description = "A demo fitness campaign for local discovery testing.",
        offer = "Free trial workout",
        city = "Udaipur",
        neighborhood = "Sector 5",
        address = "Address not provided",
        rangeLabel = "2 km",
        rangeMeters = 2000,
        isVerified = false,
        boostStatus = "Sponsored · Demo",
        interestedCount = 9,
        status = "Active",
        createdAtLabel = "Demo",
        tags = listOf("fitness", "gym"),
        latitude = 24.5688,
        longitude = 73.6997,
        locationLabel = "Address not provided",
        locationVisibility = LocationVisibility.BusinessLocation.firestoreValue,
        isSponsored = true,
        isDemo = true
    ),
    BusinessCard(
        id = "demo-ad-lakeview-stay",
        ownerId = DEMO_AD_OWNER,
        businessName = "LakeView Stay",
        category = "Other",
        title = "Weekend stay offer",
        description = "A demo travel campaign for local ad placement testing.",
        offer = "Weekend stay offer",
        city = "Udaipur",
        neighborhood = "Fatehsagar",
        address = "Address not provided",
        rangeLabel = "10 km",
        rangeMeters = 10000,
        isVerified = true,
        boostStatus = "Sponsored · Demo",
        interestedCount = 14,
        status = "Active",
        createdAtLabel = "Demo",
        tags = listOf("travel", "hotel"),
        latitude = 24.6012,
        longitude = 73.6798,
        locationLabel = "Address not provided",
        locationVisibility = LocationVisibility.BusinessLocation.firestoreValue,
        isSponsored = true,
        isDemo = true
    )
)
/**
 * Picks a pricing package by position and wraps around with the modulo: if AdPricing.packages had
 * two entries, the third card would take the first package again. An empty packages list makes the
 * modulo throw ArithmeticException during initialization.
 */
val demoAdCampaigns = demoAdCards.mapIndexed { index, card ->
    val rp = AdPricing.packages[index % AdPricing.packages.size]
    // The arguments are positional, so they must follow AdCampaign's constructor order. The status
    // is Active, and the zero arguments after it fill the remaining numeric fields.
    AdCampaign(card.id, card.ownerId, card.businessName, DEMO_BUSINESS_HANDLE, card.title, card.description, "Demo sponsored artwork", card.city, card.neighborhood, card.tags, rp.radiusMeters, rp.priceInRupees, AdCampaignStatus.Active, 0, 0, 0, 0, 0, 0)
}
/**
 * These are compile-time constants, so their use in the lists above reads the real values even
 * though they are declared later in the file.
 */
private const val DEMO_AD_OWNER = "demo-business-owner"
private const val DEMO_BUSINESS_HANDLE = "business@justlocalz_demo"
