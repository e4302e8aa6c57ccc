/*
 * Supplies the fixed category list, ten built-in sample clubs, and a check that flags blank fields
 * in a club draft before it is created. The categories and samples are plain values with no shared
 * state. validateClubDraft is a pure function that only checks whether each input is blank.
 */
@file:JvmName("ClubKt")

package com.drarara.app.model

/**
 * Eleven category labels in display order; every sample club's category appears in this list.
 */
val clubCategories = listOf(
    "Sports",
    "Bikers",
    "Art",
    "Travel",
    "Students",
    "Startup",
    "Society",
    "Food",
    "Fitness",
    "Business",
    "General"
)

/**
 * Ten fixed clubs, all in Udaipur with status Active. Four are private (founders, sector 5,
 * students, business owners), so with no active or pending membership they resolve to Request
 * rather than Join. Two are created by demo-user.
 */
val sampleClubs = listOf(
    Club(
        id = "club-football",
        creatorId = "kiran-patel",
        creatorName = "Kiran Patel",
        name = "Udaipur Football Club",
        category = "Sports",
        description = "Friendly matches, practice sessions, and local football meetups.",
        city = "Udaipur",
        neighborhood = "Sector 5",
        rangeLabel = "5 km",
        memberCount = 128,
        isPrivate = false,
        status = "Active",
        lastMessage = "Match planning for Sunday"
    ),
    Club(
        id = "club-bike-riders",
        creatorId = "vikram-joshi",
        creatorName = "Vikram Joshi",
        name = "Udaipur Bike Riders",
        category = "Bikers",
        description = "Weekend rides, safe routes, and a welcoming group for local riders.",
        city = "Udaipur",
        neighborhood = "Fatehsagar",
        rangeLabel = "City",
        memberCount = 86,
        isPrivate = false,
        status = "Active",
        lastMessage = "Ride route discussion"
    ),
    Club(
        id = "club-art-circle",
        creatorId = "meera-kapoor",
        creatorName = "Meera Kapoor",
        name = "Art & Sketching Circle",
        category = "Art",
        description = "Casual outdoor sketching, creative practice, and local art discussions.",
        city = "Udaipur",
        neighborhood = "Old City",
        rangeLabel = "City",
        memberCount = 42,
        isPrivate = false,
        status = "Active",
        lastMessage = "Sketch walk plan near Gangaur Ghat"
    ),
    Club(
        id = "club-founders",
        creatorId = "meera-kapoor",
        creatorName = "Meera Kapoor",
        name = "Startup Founders Udaipur",
        category = "Startup",
        description = "A focused circle for founders to exchange practical local insights.",
        city = "Udaipur",
        neighborhood = "Bhuwana",
        rangeLabel = "City",
        memberCount = 63,
        isPrivate = true,
        status = "Active",
        lastMessage = "Request pending, chat locked"
    ),
    Club(
        id = "club-sector-5",
        creatorId = "demo-user",
        creatorName = "Dev",
        name = "Sector 5 Society Group",
        category = "Society",
        description = "Resident updates, local coordination, events, and neighborhood discussions.",
        city = "Udaipur",
        neighborhood = "Sector 5",
        rangeLabel = "500m",
        memberCount = 120,
        isPrivate = true,
        status = "Active",
        lastMessage = "Parking update for Sunday meeting"
    ),
    Club(
        id = "club-foodies",
        creatorId = "meera-kapoor",
        creatorName = "Meera Kapoor",
        name = "Weekend Foodies Club",
        category = "Food",
        description = "Discover cafes, street food, and new local places together.",
        city = "Udaipur",
        neighborhood = "Celebration Mall",
        rangeLabel = "5 km",
        memberCount = 74,
        isPrivate = false,
        status = "Active",
        lastMessage = "Cafe shortlist for Saturday"
    ),
    Club(
        id = "club-fitness",
        creatorId = "vikram-joshi",
        creatorName = "Vikram Joshi",
        name = "Morning Fitness Circle",
        category = "Fitness",
        description = "Morning walks, beginner runs, stretching, and fitness accountability.",
        city = "Udaipur",
        neighborhood = "Rani Road",
        rangeLabel = "5 km",
        memberCount = 51,
        isPrivate = false,
        status = "Active",
        lastMessage = "6:30 AM lake loop tomorrow"
    ),
    Club(
        id = "club-travel-helpers",
        creatorId = "sana-qureshi",
        creatorName = "Sana Qureshi",
        name = "Udaipur Travel Helpers",
        category = "Travel",
        description = "Local suggestions for travelers and residents planning short trips.",
        city = "Udaipur",
        neighborhood = "City Center",
        rangeLabel = "City",
        memberCount = 95,
        isPrivate = false,
        status = "Active",
        lastMessage = "Jaipur one-day plan suggestions"
    ),
    Club(
        id = "club-students",
        creatorId = "kiran-patel",
        creatorName = "Kiran Patel",
        name = "MLSU Students Connect",
        category = "Students",
        description = "Student updates, study groups, events, and campus coordination.",
        city = "Udaipur",
        neighborhood = "MLSU",
        rangeLabel = "City",
        memberCount = 200,
        isPrivate = true,
        status = "Active",
        lastMessage = "Request pending, chat locked"
    ),
    Club(
        id = "club-business-owners",
        creatorId = "demo-user",
        creatorName = "Dev",
        name = "Local Business Owners Udaipur",
        category = "Business",
        description = "A private coordination circle for local owners, launch updates, and cross-promotions.",
        city = "Udaipur",
        neighborhood = "Udaipur City",
        rangeLabel = "City",
        memberCount = 38,
        isPrivate = true,
        status = "Active",
        lastMessage = "Demo chat will unlock after backend integration"
    )
)

/**
 * A field counts as missing when it is empty or whitespace only, so "  " sets nameError, while
 * padded text like " Chess " passes as it is.
 */
fun validateClubDraft(
    name: String,
    description: String,
    category: String?,
    city: String,
    neighborhood: String
): ClubValidation {
    // Only category accepts null, and null or blank both set categoryError; no check looks at
    // length or allowed values, so a non-blank category outside clubCategories still passes.
    return ClubValidation(
        nameError = name.isBlank(),
        descriptionError = description.isBlank(),
        categoryError = category.isNullOrBlank(),
        cityError = city.isBlank(),
        neighborhoodError = neighborhood.isBlank()
    )
}
