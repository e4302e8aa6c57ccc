/*
 * Defines the need-card record, the fixed option lists and demo cards that screens draw from, and
 * the rules that turn a card's fields into feed visibility, a button label and draft validation
 * flags. Event behavior hangs on type: each event helper first calls isEventNeed, so non-event
 * cards keep their own actionLabel and always count as active. Event state is read from both
 * eventStatus and eventEndAtMillis, with a missing end time counted as 0. The two validators only
 * compute boolean flags and leave the caller to act on them.
 */
package com.drarara.app.model

/**
 * Immutable card shared by plain needs and event needs; the event timing, status and participant
 * fields only affect the helpers below when type is EVENT_NEED. rangeMeters is stored apart from
 * rangeLabel, so a copy that changes one must change the other, normally through
 * rangeMetersForLabel. Defaults let a plain need omit every event field; maxParticipants defaults
 * to 0, which eventPrimaryAction reads as already full.
 */
data class NeedCard(
    val id: String,
    val creatorId: String,
    val creatorName: String = "Local member",
    val creatorUsername: String = "",
    val type: NeedCardType = NeedCardType.BASIC_NEED,
    val category: String,
    val title: String,
    val description: String,
    val city: String,
    val neighborhood: String,
    val centerLatitude: Double?,
    val centerLongitude: Double?,
    val rangeLabel: String,
    val rangeMeters: Int,
    val timeLabel: String,
    val actionLabel: String,
    val interestedCount: Int,
    val status: String,
    val replyCount: Int = 0,
    val lastReplyPreview: String = "",
    val audienceType: String = "Everyone Nearby",
    val targetCity: String = "",
    val targetNeighborhood: String = "",
    val targetInterest: String = "",
    val clubId: String? = null,
    val societyId: String? = null,
    val matchReason: String = "",
    val tags: List<String> = emptyList(),
    val createdAtMillis: Long = 0L,
    val updatedAtMillis: Long = 0L,
    val eventStartAtMillis: Long? = null,
    val eventEndAtMillis: Long? = null,
    val maxParticipants: Int = 0,
    val approvedParticipantCount: Int = 0,
    val applicationCount: Int = 0,
    val eventStatus: EventNeedStatus? = null,
    val locationLabel: String? = null,
    val imagePlaceholder: String = "",
    val imageUrl: String = "",
    val requiresApproval: Boolean = true,
    val formQuestions: List<String> = emptyList()
)


/**
 * Creator id given to the sample cards that belong to the demo user; eventPrimaryAction takes its
 * own parameter of the same name, which hides this constant inside that function.
 */
const val currentUserId = "demo-user"
/**
 * Used with demoCenterLongitude as the center of the Sector 5 sample cards.
 */
const val demoCenterLatitude = 24.5713
const val demoCenterLongitude = 73.6915

/**
 * Eight category names offered for a card; every sample card's category comes from this list, so
 * renaming an entry means renaming it in the samples too.
 */
val needCardCategories = listOf(
    "Sports & Players",
    "Travel Help",
    "City’s New",
    "Clubs",
    "Society",
    "Local Suggestions",
    "Events",
    "General Help"
)

/**
 * Full audience list, whose last entry matches NeedCard's default audienceType, so a card built
 * without an audience still has a value found here.
 */
val audienceTypes = listOf(
    "Nearby People",
    "Whole City",
    "Destination City Locals",
    "People From My City There",
    "Interest-Based",
    "Club Members Only",
    "Society Only",
    "Everyone Nearby"
)

/**
 * Same as audienceTypes minus the default "Everyone Nearby", so a poster must pick an explicit
 * audience. Two of these entries make requiresTargetCity true and so add a target-city check in
 * validateNeedCardDraft.
 */
val postAudienceTypes = listOf(
    "Nearby People",
    "Whole City",
    "Destination City Locals",
    "People From My City There",
    "Interest-Based",
    "Club Members Only",
    "Society Only"
)

/**
 * Three default questions for an event application form; NeedCard.formQuestions itself defaults to
 * an empty list, not to these.
 */
val defaultEventFormQuestions = listOf(
    "Why do you want to join?",
    "Your availability/notes",
    "Optional contact note inside app only"
)

/**
 * In each card, rangeMeters equals rangeMetersForLabel(rangeLabel). The cards whose audience
 * requires a target city set targetCity.
 */
val sampleNeedCards = listOf(
    NeedCard(
        id = "sample-football",
        creatorId = "arjun-singh",
        creatorName = "Arjun Singh",
        category = "Sports & Players",
        title = "Need 4 football players near Sector 5",
        description = "Friendly 7-a-side match today evening. Casual players welcome.",
        city = "Udaipur",
        neighborhood = "Sector 5",
        centerLatitude = demoCenterLatitude,
        centerLongitude = demoCenterLongitude,
        rangeLabel = "2 km",
        rangeMeters = 2000,
        audienceType = "Nearby People",
        targetNeighborhood = "Sector 5",
        targetInterest = "Football",
        timeLabel = "Expires today",
        actionLabel = "Join",
        interestedCount = 6,
        status = "Active",
        replyCount = 3,
        lastReplyPreview = "Nakul: I can join after 6 PM."
    ),
    NeedCard(
        id = "sample-mumbai",
        creatorId = "zoya-khan",
        creatorName = "Zoya Khan",
        category = "Travel Help",
        title = "Going to Mumbai, need local food suggestions",
        description = "Travelling from Udaipur to Mumbai. Need safe local food and evening place suggestions.",
        city = "Mumbai",
        neighborhood = "Bandra",
        centerLatitude = 19.0607,
        centerLongitude = 72.8362,
        rangeLabel = "City",
        rangeMeters = 15000,
        audienceType = "Destination City Locals",
        targetCity = "Mumbai",
        targetInterest = "Travel",
        timeLabel = "Expires in 3 hours",
        actionLabel = "Suggest",
        interestedCount = 3,
        status = "Active",
        replyCount = 4,
        lastReplyPreview = "Rohan Mehta: Colaba and Fort have good cafes."
    ),
    NeedCard(
        id = "sample-udaipur-person-in-mumbai",
        creatorId = "rohan-mehta",
        creatorName = "Rohan Mehta",
        category = "Travel Help",
        title = "Udaipur person in Mumbai, need local tips",
        description = "Recently moved from Udaipur to Mumbai. Need practical local commute and food tips.",
        city = "Udaipur",
        neighborhood = "Sector 5",
        centerLatitude = 19.0607,
        centerLongitude = 72.8362,
        rangeLabel = "City",
        rangeMeters = 15000,
        audienceType = "People From My City There",
        targetCity = "Mumbai",
        targetInterest = "Travel",
        timeLabel = "Expires in 7 days",
        actionLabel = "Suggest",
        interestedCount = 4,
        status = "Active",
        replyCount = 1,
        lastReplyPreview = "Zoya Khan: Bandra and Andheri have good beginner areas."
    ),
    NeedCard(
        id = "sample-cafe",
        creatorId = "aditi-sharma",
        creatorName = "Aditi Sharma",
        category = "Local Suggestions",
        title = "New cafe opened near Celebration Mall",
        description = "Small new cafe launch near Celebration Mall with coffee, snacks, and quiet work corners.",
        city = "Udaipur",
        neighborhood = "Bhuwana",
        centerLatitude = 24.6139,
        centerLongitude = 73.7242,
        rangeLabel = "5 km",
        rangeMeters = 5000,
        audienceType = "Whole City",
        targetCity = "Udaipur",
        targetInterest = "Food",
        timeLabel = "Expires in 7 days",
        actionLabel = "Reply",
        interestedCount = 11,
        status = "Active",
        replyCount = 3,
        lastReplyPreview = "Zoya Khan: Check parking before going on weekends."
    ),
    NeedCard(
        id = "sample-riders",
        creatorId = "rohan-mehta",
        creatorName = "Rohan Mehta",
        category = "Clubs",
        title = "Udaipur Bike Riders weekend ride",
        description = "Planning a relaxed weekend ride around Fatehsagar. New riders are welcome.",
        city = "Udaipur",
        neighborhood = "Fatehsagar",
        centerLatitude = 24.6014,
        centerLongitude = 73.6800,
        rangeLabel = "City",
        rangeMeters = 15000,
        audienceType = "Club Members Only",
        targetCity = "Udaipur",
        targetInterest = "Clubs",
        clubId = "club-bike-riders",
        timeLabel = "Expires in 7 days",
        actionLabel = "Join",
        interestedCount = 18,
        status = "Active",
        replyCount = 2,
        lastReplyPreview = "Aditi Sharma: Please share the route timing."
    ),
    NeedCard(
        id = "sample-society",
        creatorId = currentUserId,
        creatorName = "Nakul",
        category = "Society",
        title = "Society meeting this Sunday",
        description = "Monthly resident meeting to discuss parking, security, and upcoming maintenance.",
        city = "Udaipur",
        neighborhood = "Sector 5",
        centerLatitude = demoCenterLatitude,
        centerLongitude = demoCenterLongitude,
        rangeLabel = "500m",
        rangeMeters = 500,
        audienceType = "Society Only",
        targetNeighborhood = "Sector 5",
        targetInterest = "Society",
        timeLabel = "Expires in 7 days",
        actionLabel = "View",
        interestedCount = 9,
        status = "Active",
        replyCount = 1,
        lastReplyPreview = "Aditi Sharma: Please add parking discussion."
    ),
    NeedCard(
        id = "sample-laptop-repair",
        creatorId = "aditi-sharma",
        creatorName = "Aditi Sharma",
        category = "Local Suggestions",
        title = "Need laptop repair shop recommendation",
        description = "Laptop screen is flickering. Looking for a reliable repair shop around Hiran Magri.",
        city = "Udaipur",
        neighborhood = "Hiran Magri",
        centerLatitude = 24.5535,
        centerLongitude = 73.6963,
        rangeLabel = "5 km",
        rangeMeters = 5000,
        timeLabel = "Expires today",
        actionLabel = "Suggest",
        interestedCount = 5,
        status = "Active",
        replyCount = 2,
        lastReplyPreview = "Arjun Singh: Try the shop near Sector 4 circle."
    ),
    NeedCard(
        id = "sample-wallet",
        creatorId = "rohan-mehta",
        creatorName = "Rohan Mehta",
        category = "General Help",
        title = "Lost wallet near Fatehsagar",
        description = "Lost a brown wallet near Fatehsagar walkway. Please reply only with safe public details.",
        city = "Udaipur",
        neighborhood = "Fatehsagar",
        centerLatitude = 24.6014,
        centerLongitude = 73.6800,
        rangeLabel = "2 km",
        rangeMeters = 2000,
        timeLabel = "Expires in 3 hours",
        actionLabel = "Help",
        interestedCount = 7,
        status = "Active",
        replyCount = 3,
        lastReplyPreview = "Rohan Mehta: I saw a wallet post in another local group."
    ),
    NeedCard(
        id = "sample-cycling",
        creatorId = currentUserId,
        creatorName = "Nakul",
        category = "Sports & Players",
        title = "Anyone up for morning cycling near Rani Road?",
        description = "Planning a light 6:30 AM cycling loop near Rani Road. Beginners welcome.",
        city = "Udaipur",
        neighborhood = "Rani Road",
        centerLatitude = 24.6063,
        centerLongitude = 73.6731,
        rangeLabel = "5 km",
        rangeMeters = 5000,
        timeLabel = "Expires today",
        actionLabel = "Join",
        interestedCount = 10,
        status = "Active",
        replyCount = 2,
        lastReplyPreview = "Rohan Mehta: I can join if pace is easy."
    ),
    NeedCard(
        id = "sample-jaipur-trip",
        creatorId = "zoya-khan",
        creatorName = "Zoya Khan",
        category = "Travel Help",
        title = "Need suggestions for one-day Jaipur trip",
        description = "Looking for a realistic one-day Jaipur route from Udaipur with food stops.",
        city = "Jaipur",
        neighborhood = "Pink City",
        centerLatitude = 26.9124,
        centerLongitude = 75.7873,
        rangeLabel = "City",
        rangeMeters = 15000,
        timeLabel = "Expires in 7 days",
        actionLabel = "Suggest",
        interestedCount = 8,
        status = "Active",
        replyCount = 1,
        lastReplyPreview = "Nakul: Keep City Palace early in the day."
    ),
    NeedCard(
        id = "sample-art-workshop-need",
        creatorId = "aditi-sharma",
        creatorName = "Aditi Sharma",
        category = "Events",
        title = "Looking for art workshop this weekend",
        description = "Any beginner-friendly sketching or painting workshop happening in Udaipur City?",
        city = "Udaipur",
        neighborhood = "Udaipur City",
        centerLatitude = 24.5854,
        centerLongitude = 73.7125,
        rangeLabel = "City",
        rangeMeters = 15000,
        timeLabel = "Expires in 7 days",
        actionLabel = "View",
        interestedCount = 12,
        status = "Active",
        replyCount = 2,
        lastReplyPreview = "Zoya Khan: Lakecity Art Studio has one this Sunday."
    ),
    NeedCard(
        id = "sample-photographer",
        creatorId = currentUserId,
        creatorName = "Nakul",
        category = "Local Suggestions",
        title = "Need photographer for small cafe launch",
        description = "Need a local photographer for a small cafe launch near Celebration Mall area.",
        city = "Udaipur",
        neighborhood = "Celebration Mall area",
        centerLatitude = 24.6139,
        centerLongitude = 73.7242,
        rangeLabel = "5 km",
        rangeMeters = 5000,
        timeLabel = "Expires in 7 days",
        actionLabel = "Connect",
        interestedCount = 4,
        status = "Active",
        replyCount = 1,
        lastReplyPreview = "Aditi Sharma: I know one local creator."
    ),
    NeedCard(
        id = "sample-badminton",
        creatorId = "arjun-singh",
        creatorName = "Arjun Singh",
        category = "Sports & Players",
        title = "Need two players for badminton today evening",
        description = "Court booked near Sector 14 for 7 PM. Need two intermediate players.",
        city = "Udaipur",
        neighborhood = "Sector 14",
        centerLatitude = 24.5481,
        centerLongitude = 73.7286,
        rangeLabel = "2 km",
        rangeMeters = 2000,
        timeLabel = "Expires today",
        actionLabel = "Join",
        interestedCount = 6,
        status = "Active",
        replyCount = 2,
        lastReplyPreview = "Rohan Mehta: I can come after work."
    )
)

/**
 * Exact, case-sensitive match on two audience labels; the strings must stay in step with
 * audienceTypes, since any other text, including the empty default in validateNeedCardDraft,
 * returns false.
 */
fun String.requiresTargetCity(): Boolean {
    return this == "Destination City Locals" || this == "People From My City There"
}

// Unknown labels fall back to the 2 km radius.
fun rangeMetersForLabel(rangeLabel: String): Int {
    // The keys must match the rangeLabel strings the cards use. Every sample card's rangeMeters
    // agrees with this mapping, e.g. "City" gives 15000.
    return when (rangeLabel) {
        "City" -> 15_000
        "5 km" -> 5_000
        "500m" -> 500
        else -> 2_000
    }
}

/**
 * Single test every event helper below starts from; a card of any other type takes the plain-need
 * path.
 */
fun NeedCard.isEventNeed(): Boolean = type == NeedCardType.EVENT_NEED

/**
 * Non-event cards are never ended. For events, ended means status CLOSED or ENDED, or an end time
 * at or before now; a null eventStatus on its own does not end it.
 */
fun NeedCard.isEventEnded(nowMillis: Long = System.currentTimeMillis()): Boolean {
    if (!isEventNeed()) return false
    // A missing end time counts as 0, so it ends any event once now is non-negative. Boundary
    // example: end 1000 and now 1000 gives true, because the check is <=.
    return eventStatus in setOf(EventNeedStatus.CLOSED, EventNeedStatus.ENDED) || (eventEndAtMillis ?: 0L) <= nowMillis
}

/**
 * Plain needs are always active. An event stays in the feed only while its status is OPEN or FULL
 * and its end is strictly in the future.
 */
fun NeedCard.isActiveFeedCard(nowMillis: Long = System.currentTimeMillis()): Boolean {
    return if (isEventNeed()) {
        // With end 1000 and now 1000 this is false, matching isEventEnded returning true at the
        // same instant; a null status or a null end hides the event.
        eventStatus in setOf(EventNeedStatus.OPEN, EventNeedStatus.FULL) && (eventEndAtMillis ?: 0L) > nowMillis
    } else {
        true
    }
}

/**
 * Chooses the button text by checking cases in a fixed order; the first match wins, so reordering
 * the checks changes which label a card shows.
 */
fun NeedCard.eventPrimaryAction(currentUserId: String, nowMillis: Long = System.currentTimeMillis()): String {
    if (!isEventNeed()) return actionLabel
    // The creator check comes before the ended check, so the creator still sees Manage
    // Applications after the event is over.
    if (creatorId == currentUserId) return "Manage Applications"
    // An ended event reads Event Ended even if it is also full, because this check runs before the
    // capacity check.
    if (isEventEnded(nowMillis)) return "Event Ended"
    // Full is reached by status or by count: maxParticipants 10 with 10 approved gives Full; with
    // the default maxParticipants of 0, even 0 approved gives Full. Both this label and Event
    // Ended must match the strings in closedEventActions.
    if (eventStatus == EventNeedStatus.FULL || approvedParticipantCount >= maxParticipants) return "Full"
    return "Apply"
}

/** The event actions that take no application: a button reading one opens nothing. */
val closedEventActions = setOf("Full", "Event Ended")

/**
 * Checks a plain-need draft field by field and returns one flag per field, true meaning an error;
 * it does not throw on any input.
 */
fun validateNeedCardDraft(
    title: String,
    description: String,
    category: String?,
    city: String,
    neighborhood: String,
    audienceType: String = "",
    targetCity: String = ""
): NeedCardValidation {
    // Blank means empty or whitespace only, so "  " fails. Target city is only checked for the two
    // audiences that require it: "Whole City" with an empty target passes, while "Destination City
    // Locals" with an empty target sets targetCityError.
    return NeedCardValidation(
        titleError = title.isBlank(),
        descriptionError = description.isBlank(),
        categoryError = category.isNullOrBlank(),
        cityError = city.isBlank(),
        neighborhoodError = neighborhood.isBlank(),
        targetCityError = audienceType.requiresTargetCity() && targetCity.isBlank()
    )
}

/**
 * Validates an event draft like validateNeedCardDraft but adds timing, capacity and tag checks;
 * audience and target city are not checked here. nowMillis is a parameter so the future-end rule
 * can be tested at a fixed time.
 */
fun validateEventNeedDraft(
    title: String,
    description: String,
    category: String?,
    city: String,
    neighborhood: String,
    startAtMillis: Long?,
    endAtMillis: Long?,
    maxParticipants: Int?,
    tags: List<String>,
    nowMillis: Long = System.currentTimeMillis()
): EventNeedValidation {
    // End must exist, be after now and, when a start is given, be after the start: start 500 and
    // end 500 fail, while end 600 passes if now is below 600. A null start sets startError only,
    // leaving the end judged against now alone. The limit accepts 1 to 100, so 0 and 101 both
    // fail. Tags are counted after dropping blanks and exact duplicates, so ["a", " ", "a"] counts
    // as 1.
    return EventNeedValidation(
        titleError = title.isBlank(),
        descriptionError = description.isBlank(),
        categoryError = category.isNullOrBlank(),
        cityError = city.isBlank(),
        neighborhoodError = neighborhood.isBlank(),
        startError = startAtMillis == null,
        endError = endAtMillis == null || endAtMillis <= nowMillis || (startAtMillis != null && endAtMillis <= startAtMillis),
        participantLimitError = maxParticipants == null || maxParticipants !in 1..100,
        // At most 12 distinct non-blank tags are allowed.
        tagsError = tags.filter { it.isNotBlank() }.distinct().size > 12
    )
}
