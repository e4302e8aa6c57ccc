/*
 * Defines the fixed sample data: five users, their profiles, public replies grouped by card id,
 * and id lists that place cards, clubs, chats and business cards in requested, joined, pending,
 * unlocked or interested states. The entries link to each other only through string ids, so an id
 * such as "aditi-sharma" has to be spelled the same in demoUsers, demoUserProfiles and the
 * replies. Every value is a top-level val built once, and nothing here changes it.
 */
package com.drarara.app.model

/**
 * Each user's hometown is Udaipur, and Zoya Khan is the only one whose city (Mumbai) differs from
 * it. These interests are plain words without emoji and do not match the labels in
 * demoUserProfiles one to one, for example "Biking" here against "🏍️ Bikers" there, so the two
 * cannot be compared as equal strings.
 */
val demoUsers = listOf(
    DemoUser(
        id = "demo-user",
        name = "Kabir",
        city = "Udaipur",
        neighborhood = "Sector 5",
        hometown = "Udaipur",
        interests = listOf("Sports", "Travel", "Food", "Clubs", "Local Suggestions")
    ),
    DemoUser(
        id = "aditi-sharma",
        name = "Aditi Sharma",
        city = "Udaipur",
        neighborhood = "Hiran Magri",
        hometown = "Udaipur",
        interests = listOf("Food", "Cafes", "Art", "Society")
    ),
    DemoUser(
        id = "rohan-mehta",
        name = "Rohan Mehta",
        city = "Udaipur",
        neighborhood = "Fatehsagar",
        hometown = "Udaipur",
        interests = listOf("Biking", "Fitness", "Travel")
    ),
    DemoUser(
        id = "zoya-khan",
        name = "Zoya Khan",
        city = "Mumbai",
        neighborhood = "Bandra",
        hometown = "Udaipur",
        interests = listOf("Travel Help", "Food", "Local Suggestions")
    ),
    DemoUser(
        id = "arjun-singh",
        name = "Arjun Singh",
        city = "Udaipur",
        neighborhood = "Sector 14",
        hometown = "Udaipur",
        interests = listOf("Football", "Students", "Events")
    )
)

/**
 * The list starts with defaultUserProfile, and the other four userIds repeat ids from demoUsers,
 * so renaming a user means editing both lists. Arjun Singh's profile is the only one of the four
 * set to Private with neighborhood and activity hidden, yet it still allows connect requests. In
 * all four, travelHelpCities equals citiesKnown.
 */
val demoUserProfiles = listOf(
    defaultUserProfile,
    UserProfile(
        userId = "aditi-sharma",
        fullName = "Aditi Sharma",
        username = "@aditi_local",
        bio = "Cafes, art corners, society updates, and local food finds.",
        avatarType = "emoji",
        avatarValue = "🎨",
        currentCity = "Udaipur",
        neighborhood = "Hiran Magri",
        hometown = "Udaipur",
        interests = listOf("☕ Food", "🎨 Art", "🏠 Society", "🗣️ Local Suggestions"),
        citiesKnown = listOf("Udaipur", "Jaipur"),
        travelHelpCities = listOf("Udaipur", "Jaipur"),
        roleTags = listOf("Neighbor", "Creator"),
        profilePrivacy = "Public",
        allowConnectRequests = true,
        showNeighborhood = true,
        showActivity = true
    ),
    UserProfile(
        userId = "rohan-mehta",
        fullName = "Rohan Mehta",
        username = "@rohan_rides",
        bio = "Bike rides, fitness, football, and weekend local plans.",
        avatarType = "emoji",
        avatarValue = "🏍️",
        currentCity = "Udaipur",
        neighborhood = "Fatehsagar",
        hometown = "Udaipur",
        interests = listOf("🏍️ Bikers", "⚽ Football", "🧳 Travel", "🏃 Fitness"),
        citiesKnown = listOf("Udaipur", "Mumbai"),
        travelHelpCities = listOf("Udaipur", "Mumbai"),
        roleTags = listOf("Rider", "Club member"),
        profilePrivacy = "Public",
        allowConnectRequests = true,
        showNeighborhood = true,
        showActivity = true
    ),
    UserProfile(
        userId = "zoya-khan",
        fullName = "Zoya Khan",
        username = "@zoya_travels",
        bio = "Travel help, Mumbai food suggestions, and Udaipur weekend finds.",
        avatarType = "emoji",
        avatarValue = "🧳",
        currentCity = "Mumbai",
        neighborhood = "Bandra",
        hometown = "Udaipur",
        interests = listOf("🧳 Travel", "☕ Food", "🗣️ Local Suggestions"),
        citiesKnown = listOf("Mumbai", "Udaipur", "Jaipur"),
        travelHelpCities = listOf("Mumbai", "Udaipur", "Jaipur"),
        roleTags = listOf("Traveler", "Food explorer"),
        profilePrivacy = "Public",
        allowConnectRequests = true,
        showNeighborhood = true,
        showActivity = true
    ),
    UserProfile(
        userId = "arjun-singh",
        fullName = "Arjun Singh",
        username = "@arjun_football",
        bio = "Football, student events, and local sports meetups.",
        avatarType = "emoji",
        avatarValue = "⚽",
        currentCity = "Udaipur",
        neighborhood = "Sector 14",
        hometown = "Udaipur",
        interests = listOf("⚽ Football", "🎤 Events", "📚 Students"),
        citiesKnown = listOf("Udaipur"),
        travelHelpCities = listOf("Udaipur"),
        roleTags = listOf("Player", "Student"),
        profilePrivacy = "Private",
        allowConnectRequests = true,
        showNeighborhood = false,
        showActivity = false
    )
)

/**
 * The arguments are positional: reply id, card id, author id, author display name, text, and a
 * fixed relative-time string that never updates. Author pairs such as "zoya-khan" and "Zoya Khan"
 * are copied from demoUsers by hand. Replies per card: four for "sample-mumbai", three each for
 * football, cafe and wallet, and one for "sample-jaipur-trip".
 */
val demoPublicReplies = listOf(
    PublicReply("reply-mumbai-1", "sample-mumbai", "zoya-khan", "Zoya Khan", "Try Mohammed Ali Road if you like street food.", "12 min ago"),
    PublicReply("reply-mumbai-2", "sample-mumbai", "aditi-sharma", "Aditi Sharma", "Visit Marine Drive in the evening.", "22 min ago"),
    PublicReply("reply-mumbai-3", "sample-mumbai", "demo-user", "Kabir", "Avoid local trains during office peak hours.", "35 min ago"),
    PublicReply("reply-mumbai-4", "sample-mumbai", "rohan-mehta", "Rohan Mehta", "Colaba and Fort have good cafes.", "48 min ago"),
    PublicReply("reply-football-1", "sample-football", "demo-user", "Kabir", "I can join after 6 PM.", "8 min ago"),
    PublicReply("reply-football-2", "sample-football", "arjun-singh", "Arjun Singh", "Which ground exactly?", "18 min ago"),
    PublicReply("reply-football-3", "sample-football", "rohan-mehta", "Rohan Mehta", "Add me if it is casual match.", "31 min ago"),
    PublicReply("reply-cafe-1", "sample-cafe", "aditi-sharma", "Aditi Sharma", "Try the new cafe near Bhuwana circle.", "17 min ago"),
    PublicReply("reply-cafe-2", "sample-cafe", "demo-user", "Kabir", "Brew Villa is good for coffee.", "29 min ago"),
    PublicReply("reply-cafe-3", "sample-cafe", "zoya-khan", "Zoya Khan", "Check parking before going on weekends.", "42 min ago"),
    PublicReply("reply-wallet-1", "sample-wallet", "aditi-sharma", "Aditi Sharma", "Please check with nearby tea stalls.", "11 min ago"),
    PublicReply("reply-wallet-2", "sample-wallet", "demo-user", "Kabir", "Share exact area but not personal details.", "24 min ago"),
    PublicReply("reply-wallet-3", "sample-wallet", "rohan-mehta", "Rohan Mehta", "I saw a wallet post in another local group.", "39 min ago"),
    PublicReply("reply-jaipur-1", "sample-jaipur-trip", "demo-user", "Kabir", "Keep City Palace early in the day and avoid rushing too many spots.", "1 hr ago")
)

/**
 * Each of these ids has replies above, but "sample-jaipur-trip" has a reply without being listed
 * here.
 */
val demoRequestedNeedCardIds = listOf(
    "sample-football",
    "sample-mumbai",
    "sample-cafe",
    "sample-wallet"
)

/**
 * None of these ids appears in demoPendingClubRequestIds, so a club is never both joined and
 * pending.
 */
val demoJoinedClubIds = listOf(
    "club-football",
    "club-bike-riders",
    "club-travel-helpers"
)

val demoPendingClubRequestIds = listOf(
    "club-founders",
    "club-students"
)

/**
 * Both ids are also in demoJoinedClubIds, which leaves "club-travel-helpers" joined but with no
 * unlocked chat.
 */
val demoUnlockedClubChatIds = listOf(
    "club-football",
    "club-bike-riders"
)

val demoInterestedBusinessCardIds = listOf(
    "business-cafe-celebration",
    "business-gym-hiran-magri",
    "business-open-mic"
)
