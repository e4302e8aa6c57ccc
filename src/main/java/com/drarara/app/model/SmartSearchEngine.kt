/*
 * Runs one free-text query across people, business profiles, business cards, clubs, moments and
 * need cards, and returns ranked, grouped results. `search` cleans the query, splits it into
 * tokens and detects an intent. It removes hidden or blocked items and passes each remaining
 * candidate to a per-type scorer, which returns a result or null. The scorers share
 * `cleanSearchText`, `textScore` and the fuzzy matchers, so queries and searched text are compared
 * in the same cleaned form. Results are sorted by score, and the group for the detected intent is
 * moved to the front of the grouped map.
 */
package com.drarara.app.model

import java.util.Locale

/**
 * Stateless: every input comes in as an argument to `search`, so concurrent calls share only the
 * constant keyword sets below.
 */
object SmartSearchEngine {
    /**
     * Keyword sets matched against whole query tokens by `detectIntent`. `offerIndicators` is also
     * used by `scoreOffer`, and `eventIndicators` by `scoreEvent` as substrings of a card's text.
     */
    private val personIndicators = setOf(
        "person", "people", "user", "users", "username", "friend", "friends", "name"
    )

    private val placeIndicators = setOf(
        "cafe", "restaurant", "gym", "shop", "salon", "mall", "park", "hotel",
        "place", "near", "nearby", "food", "stall", "coaching"
    )

    private val offerIndicators = setOf(
        "offer", "discount", "deal", "sale", "free", "off", "coupon",
        "launch", "price", "buy"
    )

    private val eventIndicators = setOf(
        "event", "workshop", "meetup", "match", "concert", "exhibition",
        "today", "tomorrow", "weekend", "open", "mic"
    )

    private val clubIndicators = setOf(
        "club", "group", "community", "circle", "riders", "founder", "founders",
        "football", "society", "student", "students"
    )

    private val postIndicators = setOf(
        "post", "update", "suggestion", "recommendation", "need", "looking",
        "anyone", "happening"
    )

    /**
     * The id sets only remove or boost candidates. Score points from the separate scorers add up
     * on one common scale, so a person and a club can be ranked against each other.
     */
    fun search(
        query: String,
        currentUser: UserProfile,
        people: List<UserProfile>,
        businessProfiles: List<BusinessProfile> = emptyList(),
        moments: List<LocalMoment>,
        needCards: List<NeedCard>,
        clubs: List<Club>,
        businesses: List<BusinessCard>,
        acceptedFriendIds: Set<String>,
        hiddenContentIds: Set<String> = emptySet(),
        blockedUserIds: Set<String> = emptySet(),
        joinedClubIds: Set<String> = emptySet(),
        pendingClubRequestIds: Set<String> = emptySet(),
        createdClubIds: Set<String> = emptySet()
    ): SmartSearchResponse {
        val normalizedQuery = normalizeQuery(query)
        // A query made only of stripped characters, such as "!!!", cleans to blank and gives an
        // empty response, so the scorers never see an empty query.
        if (normalizedQuery.isBlank()) {
            return SmartSearchResponse("", SearchIntent.Mixed, null, emptyMap(), 0)
        }

        val tokens = toSearchTokens(normalizedQuery)
        val usernameQuery = normalizeUsernameQuery(normalizedQuery)
        // Gets the raw query, because the "@" and "business@" prefixes and "%" must be checked
        // before cleaning or trimming changes the text.
        val intent = detectIntent(query, tokens)
        val businessHandleQuery = normalizedQuery.startsWith("business@")
        val isUsernameSearch = intent == SearchIntent.Username && !businessHandleQuery
        val results = mutableListOf<UniversalSearchResult>()

        // People and business profiles are scored for every intent. The business, club, moment and
        // need-card passes below are skipped when the query is a username search.
        results += people
            .filter { it.userId !in blockedUserIds }
            .mapNotNull { scorePerson(it, currentUser, normalizedQuery, usernameQuery, tokens, acceptedFriendIds) }

        results += businessProfiles.mapNotNull {
            scoreBusinessProfile(it, currentUser, normalizedQuery, tokens)
        }

        if (!isUsernameSearch) {
            // The index is the card's position after filtering and becomes its `createdOrder`. One
            // card can give a place, an offer and an event result, each with its own id prefix.
            val activeBusinesses = businesses.filter { it.id !in hiddenContentIds && it.ownerId !in blockedUserIds }
            activeBusinesses.forEachIndexed { index, business ->
                scorePlace(business, currentUser, normalizedQuery, tokens, index)?.let(results::add)
                scoreOffer(business, currentUser, normalizedQuery, tokens, index)?.let(results::add)
                scoreEvent(business, currentUser, normalizedQuery, tokens, index)?.let(results::add)
            }

            results += clubs.filter { it.id !in hiddenContentIds && it.creatorId !in blockedUserIds }.mapNotNull {
                scoreClub(it, currentUser, normalizedQuery, tokens, joinedClubIds, pendingClubRequestIds, createdClubIds)
            }

            results += moments
                .filter {
                    it.id !in hiddenContentIds &&
                        it.authorId !in blockedUserIds &&
                        shouldShowMoment(it, currentUser.userId, acceptedFriendIds)
                }
                .mapNotNull { scoreMoment(it, currentUser, normalizedQuery, tokens) }

            results += needCards
                .filter { it.id !in hiddenContentIds && it.creatorId !in blockedUserIds }
                .filter {
                    // A need card passes if the audience matcher allows it, if the viewer created
                    // it, or if any token is a plain substring of its text. An explicit search can
                    // therefore surface a card outside its audience.
                    AudienceMatcher.calculateMatchScore(it, currentUser, joinedClubIds, createdClubIds).shouldShow ||
                        it.creatorId == currentUser.userId ||
                        tokens.any { token -> searchBlob(it).contains(token) }
                }
                .mapNotNull { scoreNeedCard(it, currentUser, normalizedQuery, tokens, joinedClubIds, createdClubIds) }
        }

        // Ties on score go first to the result type's declared order, then to the title ignoring
        // case, so equal input always gives the same order.
        val ranked = results
            .filter { it.score > 0 }
            .sortedWith(
                compareByDescending<UniversalSearchResult> { it.score }
                    .thenBy { it.resultType.ordinal }
                    .thenBy { it.title.lowercase(Locale.ROOT) }
            )

        // `groupOrder` gives the preferred group -1 and every other group its own ordinal. No two
        // keys compare equal, so the sorted map never merges two groups.
        val grouped = ranked
            .groupBy { it.resultType }
            .toSortedMap(compareBy { groupOrder(it, intent) })

        return SmartSearchResponse(
            normalizedQuery = normalizedQuery,
            detectedIntent = intent,
            topResult = ranked.firstOrNull(),
            groupedResults = grouped,
            totalResultCount = ranked.size
        )
    }

    // Cleaned as the searched names and texts are, so a query matches them character for character.
    fun normalizeQuery(query: String): String = cleanSearchText(query)

    /**
     * Example: "cafe discount" matches both a place and an offer keyword, so it gives Mixed. "gym
     * near me" gives Place, and "hello" matches nothing and also gives Mixed.
     */
    fun detectIntent(rawQuery: String, tokens: List<String>): SearchIntent {
        val rawLower = rawQuery.trim().lowercase(Locale.ROOT)
        // The business-handle prefix is checked first, so "business@..." is read as Place and
        // never as Username.
        if (rawLower.startsWith("business@")) return SearchIntent.Place
        if (rawQuery.trim().startsWith("@")) return SearchIntent.Username

        val detected = linkedSetOf<SearchIntent>()
        if (tokens.any { it in personIndicators }) detected += SearchIntent.Person
        if (tokens.any { it in placeIndicators }) detected += SearchIntent.Place
        // A "%" anywhere in the raw query, as in "20% pizza", is enough to count as offer intent.
        if (tokens.any { it in offerIndicators } || rawQuery.contains("%")) detected += SearchIntent.Offer
        if (tokens.any { it in eventIndicators }) detected += SearchIntent.Event
        if (tokens.any { it in clubIndicators }) detected += SearchIntent.Club
        if (tokens.any { it in postIndicators }) detected += SearchIntent.Post

        return when {
            detected.size > 1 -> SearchIntent.Mixed
            detected.size == 1 -> detected.first()
            else -> SearchIntent.Mixed
        }
    }

    private fun scoreBusinessProfile(
        business: BusinessProfile,
        currentUser: UserProfile,
        normalizedQuery: String,
        tokens: List<String>
    ): UniversalSearchResult.PlaceResult? {
        val handle = cleanSearchText(business.businessHandle)
        // Also compared without cleaning, so a handle containing characters that cleaning strips
        // can still match exactly.
        val rawHandle = business.businessHandle.lowercase(Locale.ROOT)
        val name = cleanSearchText(business.businessName)
        val blob = cleanSearchText(
            listOf(
                business.businessName,
                business.businessHandle,
                business.category,
                business.city,
                business.neighborhood,
                business.description,
                business.services.joinToString(" ")
            ).joinToString(" ")
        )
        val (score, reason) = when {
            normalizedQuery == handle || normalizedQuery == rawHandle -> 260 to "Exact business handle"
            handle.startsWith(normalizedQuery) -> 210 to "Business handle match"
            name == normalizedQuery -> 180 to "Exact business name"
            name.contains(normalizedQuery) -> 130 to "Business name match"
            tokens.any { it == cleanSearchText(business.category) } -> 80 to "${business.category} business"
            fuzzyContainsAny(blob, tokens) -> 70 to "Business profile match"
            else -> 0 to ""
        }
        // The city bonus applies only after a text tier has matched, so a business in the same
        // city with no text match is still dropped.
        val adjustedScore = if (score > 0 && business.city.equals(currentUser.currentCity, true)) score + 25 else score
        if (adjustedScore <= 0) return null
        return UniversalSearchResult.PlaceResult(
            id = "business-profile-${business.businessId}",
            title = business.businessName,
            subtitle = "${business.businessHandle} \u00b7 ${business.category} \u00b7 ${business.neighborhood}, ${business.city}",
            searchableText = blob,
            score = adjustedScore,
            matchReason = "$reason \u00b7 Business",
            name = business.businessName,
            category = business.category,
            city = business.city,
            neighborhood = business.neighborhood,
            addressLabel = if (business.showAddress) business.publicAddress else business.neighborhood,
            isVerified = business.accountVerificationStatus == "Verified",
            latestOffer = "Business profile",
            createdOrder = 0
        )
    }

    /**
     * Adds a username tier (200/150/100) and a name tier (120/90/60). Proximity, friendship and
     * interest bonuses are added only once one of those has matched.
     */
    private fun scorePerson(
        user: UserProfile,
        currentUser: UserProfile,
        normalizedQuery: String,
        usernameQuery: String,
        tokens: List<String>,
        acceptedFriendIds: Set<String>
    ): UniversalSearchResult.PersonResult? {
        // Only the "@" is removed and the case lowered. `usernameQuery` went through
        // `normalizeUsername`, cleaning and underscore substitution, so the two sides compare in
        // matching forms.
        val username = user.username.removePrefix("@").lowercase(Locale.ROOT)
        val name = cleanSearchText(user.fullName)
        val blob = listOf(
            user.fullName,
            user.username,
            user.currentCity,
            user.neighborhood,
            user.interests.joinToString(" ")
        ).joinToString(" ")

        // `reasons` keeps the order in which points were added, so `matchReason` shows the
        // strongest text match and not a later bonus.
        var score = 0
        val reasons = mutableListOf<String>()
        fun add(points: Int, reason: String) {
            if (points > 0) {
                score += points
                reasons += reason
            }
        }

        when {
            username == usernameQuery -> add(200, "Exact username")
            username.startsWith(usernameQuery) -> add(150, "Username starts with @$usernameQuery")
            username.contains(usernameQuery) -> add(100, "Username match")
        }

        when {
            name == normalizedQuery -> add(120, "Exact name")
            name.startsWith(normalizedQuery) -> add(90, "Name starts with ${tokens.firstOrNull().orEmpty()}")
            tokens.any { it.length > 1 && name.contains(it) } -> add(60, "Name match")
        }

        // Returning here stops a stranger from appearing just for sharing the viewer's city or
        // friendship status.
        if (score <= 0) return null
        if (user.currentCity.equals(currentUser.currentCity, true)) add(20, "Same city")
        if (user.neighborhood.equals(currentUser.neighborhood, true)) add(15, "Same neighborhood")
        if (user.userId in acceptedFriendIds) add(20, "Already friends")

        val mutualInterests = mutualInterestCount(currentUser.interests, user.interests)
        // Each shared interest token is worth 5, capped at 25. For example, 3 shared tokens add
        // 15, and 7 add only 25.
        if (mutualInterests > 0) add((mutualInterests * 5).coerceAtMost(25), "$mutualInterests shared interests")

        if (score <= 0) return null

        // A private profile shows its username instead of the full name, and its neighborhood and
        // interests are blanked in the result.
        val isPrivate = user.profilePrivacy == "Private"
        return UniversalSearchResult.PersonResult(
            id = "person-${user.userId}",
            title = if (isPrivate) user.username else user.fullName,
            subtitle = if (isPrivate) "${user.currentCity} \u00b7 Private" else "${user.username} \u00b7 ${user.currentCity}",
            searchableText = blob,
            score = score,
            matchReason = reasons.firstOrNull().orEmpty(),
            userId = user.userId,
            fullName = user.fullName,
            username = user.username,
            avatar = user.avatarValue,
            city = user.currentCity,
            neighborhood = if (isPrivate) "" else user.neighborhood,
            interests = if (isPrivate) emptyList() else user.interests,
            profilePrivacy = user.profilePrivacy,
            isFriend = user.userId in acceptedFriendIds,
            mutualInterestCount = mutualInterests
        )
    }

    /**
     * Example: "yoga studio" against a card named "Yoga Studio" in the viewer's city gives exact
     * 180 + city 30 = 210.
     */
    private fun scorePlace(
        business: BusinessCard,
        currentUser: UserProfile,
        normalizedQuery: String,
        tokens: List<String>,
        index: Int
    ): UniversalSearchResult.PlaceResult? {
        val name = cleanSearchText(business.businessName)
        val blob = searchBlob(business)
        var score = textScore(name, normalizedQuery, tokens, exact = 180, prefix = 130, contains = 90)
        if (tokens.any { it == cleanSearchText(business.category) }) score += 70
        if (tokens.any { cleanSearchText(business.neighborhood).contains(it) }) score += 45
        if (business.city.equals(currentUser.currentCity, true)) score += 30
        if (currentUser.interests.any { fuzzyContainsAny(blob, toSearchTokens(it)) }) score += 20
        if (business.createdAtLabel.contains("today", true)) score += 10
        if (business.isVerified) score += 5

        // A card is kept if every token fuzzily appears in its text, or else if it reached 90
        // points. A strong name or category-and-city match can survive a token found nowhere.
        if (!fuzzyContainsAll(blob, tokens) && score < 90) return null
        return UniversalSearchResult.PlaceResult(
            id = "place-${business.id}",
            title = business.businessName,
            subtitle = "${business.category} \u00b7 ${business.neighborhood}, ${business.city}",
            searchableText = blob,
            score = score,
            matchReason = placeReason(business, currentUser, tokens),
            name = business.businessName,
            category = business.category,
            city = business.city,
            neighborhood = business.neighborhood,
            addressLabel = business.address,
            isVerified = business.isVerified,
            latestOffer = business.offer,
            createdOrder = index
        )
    }

    /**
     * Only cards whose status equals "Active", ignoring case, become offers. The "contains" tier
     * is 120 here, against 90 for places, so an offer-text hit outranks a plain name hit.
     */
    private fun scoreOffer(
        business: BusinessCard,
        currentUser: UserProfile,
        normalizedQuery: String,
        tokens: List<String>,
        index: Int
    ): UniversalSearchResult.OfferResult? {
        if (!business.status.equals("Active", true)) return null
        val blob = searchBlob(business)
        val offerText = cleanSearchText(business.offer + " " + business.businessName)
        var score = textScore(offerText, normalizedQuery, tokens, exact = 180, prefix = 130, contains = 120)
        if (tokens.any { it == cleanSearchText(business.category) }) score += 70
        if (tokens.any { cleanSearchText(business.neighborhood).contains(it) }) score += 45
        if (business.city.equals(currentUser.currentCity, true)) score += 30
        if (currentUser.interests.any { fuzzyContainsAny(blob, toSearchTokens(it)) }) score += 20
        if (business.createdAtLabel.contains("today", true)) score += 15

        // `blob` includes the offer text, so any token found in the card already counts as offer
        // intent. Indicator words such as "deal" pass even if the card lacks them.
        val hasOfferIntent = tokens.any { it in offerIndicators || offerText.contains(it) || blob.contains(it) }
        if (!hasOfferIntent && !normalizedQuery.contains("%")) return null
        // A zero score still gives a result here. `search` drops it later with its score > 0
        // filter.
        if (!fuzzyContainsAny(blob, tokens)) return null

        return UniversalSearchResult.OfferResult(
            id = "offer-${business.id}",
            title = business.offer.ifBlank { business.title },
            subtitle = "${business.businessName} \u00b7 ${business.neighborhood}",
            searchableText = blob,
            score = score,
            matchReason = offerReason(business, tokens),
            businessName = business.businessName,
            offerTitle = business.offer,
            category = business.category,
            city = business.city,
            neighborhood = business.neighborhood,
            status = business.status,
            createdOrder = index
        )
    }

    /**
     * Event cards must also be "Active". They score on the card title, and fresh labels containing
     * "today" or "week" get +30.
     */
    private fun scoreEvent(
        business: BusinessCard,
        currentUser: UserProfile,
        normalizedQuery: String,
        tokens: List<String>,
        index: Int
    ): UniversalSearchResult.EventResult? {
        // A plain substring test on the cleaned card text, so "open" also hits inside "opening".
        // The category check is case-sensitive against "Event" and "Workshop".
        val isEvent = business.category in setOf("Event", "Workshop") ||
            eventIndicators.any { searchBlob(business).contains(it) }
        if (!isEvent || !business.status.equals("Active", true)) return null

        val title = cleanSearchText(business.title)
        val blob = searchBlob(business)
        var score = textScore(title, normalizedQuery, tokens, exact = 180, prefix = 130, contains = 90)
        // Any event keyword in the query, such as "weekend", earns the +70 even if the card's
        // category differs.
        if (tokens.any { it == cleanSearchText(business.category) || it in eventIndicators }) score += 70
        if (tokens.any { cleanSearchText(business.neighborhood).contains(it) }) score += 45
        if (business.createdAtLabel.contains("today", true) || business.createdAtLabel.contains("week", true)) score += 30
        if (business.city.equals(currentUser.currentCity, true)) score += 25
        if (currentUser.interests.any { fuzzyContainsAny(blob, toSearchTokens(it)) }) score += 20
        if (!fuzzyContainsAny(blob, tokens)) return null

        return UniversalSearchResult.EventResult(
            id = "event-${business.id}",
            title = business.title,
            subtitle = "${business.businessName} \u00b7 ${business.createdAtLabel}",
            searchableText = blob,
            score = score,
            matchReason = eventReason(business, tokens),
            eventTitle = business.title,
            place = business.businessName,
            city = business.city,
            neighborhood = business.neighborhood,
            dateTimeLabel = business.createdAtLabel,
            category = business.category
        )
    }

    /**
     * Scores a club and builds its membership label. Clubs the viewer joined or created rank
     * higher.
     */
    private fun scoreClub(
        club: Club,
        currentUser: UserProfile,
        normalizedQuery: String,
        tokens: List<String>,
        joinedClubIds: Set<String>,
        pendingClubRequestIds: Set<String>,
        createdClubIds: Set<String>
    ): UniversalSearchResult.ClubResult? {
        val name = cleanSearchText(club.name)
        val blob = searchBlob(club)
        var score = textScore(name, normalizedQuery, tokens, exact = 180, prefix = 130, contains = 90)
        if (tokens.any { it == cleanSearchText(club.category) }) score += 60
        if (club.id in joinedClubIds) score += 30
        if (club.id in createdClubIds || club.creatorId == currentUser.userId) score += 35
        if (club.city.equals(currentUser.currentCity, true)) score += 25
        if (currentUser.interests.any { fuzzyContainsAny(blob, toSearchTokens(it)) }) score += 20
        // Integer division: 250 members add 2, and 900 or more add the cap of 5.
        score += (club.memberCount / 100).coerceAtMost(5)
        // Same keep-rule as places: a fuzzy token hit in the text, or at least 90 points.
        if (!fuzzyContainsAny(blob, tokens) && score < 90) return null

        // The first matching case wins. A club both requested and joined shows "Requested", and
        // the viewer's own club shows "Your Club" whatever else holds.
        val status = when {
            club.creatorId == currentUser.userId || club.id in createdClubIds -> "Your Club"
            club.id in pendingClubRequestIds -> "Requested"
            club.id in joinedClubIds -> "Joined"
            club.isPrivate -> "Private"
            else -> "Open"
        }
        return UniversalSearchResult.ClubResult(
            id = "club-${club.id}",
            title = club.name,
            subtitle = "${club.category} \u00b7 ${club.memberCount} members",
            searchableText = blob,
            score = score,
            matchReason = clubReason(club, status),
            clubId = club.id,
            name = club.name,
            category = club.category,
            city = club.city,
            memberCount = club.memberCount,
            visibility = if (club.isPrivate) "Private" else "Open",
            membershipStatus = status
        )
    }

    /**
     * Text tiers are lower than for places (140/110/80). A +100 bonus when every token fuzzily
     * appears anywhere in the moment lets broad matches compete.
     */
    private fun scoreMoment(
        moment: LocalMoment,
        currentUser: UserProfile,
        normalizedQuery: String,
        tokens: List<String>
    ): UniversalSearchResult.PostResult? {
        val blob = searchBlob(moment)
        var score = textScore(cleanSearchText(moment.text), normalizedQuery, tokens, exact = 140, prefix = 110, contains = 80)
        if (fuzzyContainsAll(blob, tokens)) score += 100
        if (tokens.any { it == cleanSearchText(moment.category.label) }) score += 60
        if (tokens.any { token -> moment.neighborhood?.let { cleanSearchText(it).contains(token) } == true || moment.placeName?.let { cleanSearchText(it).contains(token) } == true }) score += 45
        if (moment.city.equals(currentUser.currentCity, true)) score += 25
        if (tokens.any { cleanSearchText(moment.authorUsername).contains(it) || cleanSearchText(moment.authorName).contains(it) }) score += 50
        // For example, a `createdOrder` of 450 adds 4. The bonus stops at 10 from 1000 upward.
        score += (moment.createdOrder / 100).toInt().coerceAtMost(10)
        if (!fuzzyContainsAny(blob, tokens)) return null

        return UniversalSearchResult.PostResult(
            id = "moment-${moment.id}",
            title = moment.text,
            subtitle = "${moment.authorUsername} \u00b7 ${moment.category.label}",
            searchableText = blob,
            score = score,
            matchReason = postReason(moment.category.label, moment.neighborhood ?: moment.placeName.orEmpty()),
            sourceId = moment.id,
            sourceType = "Localz Flash",
            author = moment.authorName,
            category = moment.category.label,
            city = moment.city,
            neighborhood = moment.neighborhood.orEmpty(),
            visibility = moment.visibility.label,
            createdOrder = moment.createdOrder
        )
    }

    /**
     * Like `scoreMoment`, but the category only has to contain a token, not equal it. Cards the
     * audience matcher would show get +20. `createdOrder` is 0, so ties fall to type and title.
     */
    private fun scoreNeedCard(
        card: NeedCard,
        currentUser: UserProfile,
        normalizedQuery: String,
        tokens: List<String>,
        joinedClubIds: Set<String>,
        createdClubIds: Set<String>
    ): UniversalSearchResult.PostResult? {
        val blob = searchBlob(card)
        var score = textScore(cleanSearchText(card.title), normalizedQuery, tokens, exact = 140, prefix = 110, contains = 80)
        if (fuzzyContainsAll(blob, tokens)) score += 100
        if (tokens.any { cleanSearchText(card.category).contains(it) }) score += 60
        if (tokens.any { cleanSearchText(card.neighborhood).contains(it) }) score += 45
        if (card.city.equals(currentUser.currentCity, true)) score += 25
        if (tokens.any { cleanSearchText(card.creatorName).contains(it) }) score += 50
        if (AudienceMatcher.calculateMatchScore(card, currentUser, joinedClubIds, createdClubIds).shouldShow) score += 20
        if (!fuzzyContainsAny(blob, tokens)) return null

        return UniversalSearchResult.PostResult(
            id = "need-${card.id}",
            title = card.title,
            subtitle = "${card.category} \u00b7 ${card.neighborhood}, ${card.city}",
            searchableText = blob,
            score = score,
            matchReason = postReason(card.category, card.neighborhood),
            sourceId = card.id,
            sourceType = "Need Card",
            author = card.creatorName,
            category = card.category,
            city = card.city,
            neighborhood = card.neighborhood,
            visibility = card.audienceType,
            createdOrder = 0L
        )
    }

    /**
     * Takes the first matching tier. Exact and prefix matches use the whole cleaned query, and the
     * fallback is half the "contains" points. For example, with `contains = 90`, all tokens found
     * fuzzily in scattered places give 45.
     */
    private fun textScore(
        text: String,
        query: String,
        tokens: List<String>,
        exact: Int,
        prefix: Int,
        contains: Int
    ): Int {
        return when {
            text == query -> exact
            text.startsWith(query) -> prefix
            text.contains(query) -> contains
            // Empty tokens make `fuzzyContainsAll` false, so such text scores 0 here.
            fuzzyContainsAll(text, tokens) -> contains / 2
            else -> 0
        }
    }

    /**
     * For example, with intent Offer, Offers sorts first and every other group follows in declared
     * order. Mixed prefers no group.
     */
    private fun groupOrder(group: SearchResultGroup, intent: SearchIntent): Int {
        val preferred = when (intent) {
            SearchIntent.Username, SearchIntent.Person -> SearchResultGroup.People
            SearchIntent.Place -> SearchResultGroup.Places
            SearchIntent.Offer -> SearchResultGroup.Offers
            SearchIntent.Event -> SearchResultGroup.Events
            SearchIntent.Club -> SearchResultGroup.Clubs
            SearchIntent.Post -> SearchResultGroup.Posts
            SearchIntent.Mixed -> null
        }
        return if (group == preferred) -1 else group.ordinal
    }

    /**
     * Spaces become underscores, so "john smith" is compared as "john_smith" against stored
     * usernames.
     */
    private fun normalizeUsernameQuery(query: String): String =
        cleanSearchText(normalizeUsername(query)).replace(" ", "_")

    /**
     * Compares word sets and not whole interest strings. ["Street Food", "Food Walks"] against
     * ["food"] gives {street, food, walks} ∩ {food}, a count of 1.
     */
    private fun mutualInterestCount(left: List<String>, right: List<String>): Int {
        val leftTokens = left.flatMap { toSearchTokens(it) }.toSet()
        val rightTokens = right.flatMap { toSearchTokens(it) }.toSet()
        return (leftTokens intersect rightTokens).size
    }

    /**
     * The first matching case wins: same neighborhood as the viewer, then a category hit, then
     * verified status, then a plain category-and-city label.
     */
    private fun placeReason(business: BusinessCard, currentUser: UserProfile, tokens: List<String>): String {
        return when {
            business.neighborhood.equals(currentUser.neighborhood, true) -> "Near your neighborhood"
            tokens.any { cleanSearchText(business.category).contains(it) } -> "${business.category} in ${business.neighborhood}"
            business.isVerified -> "Verified local place"
            else -> "${business.category} in ${business.city}"
        }
    }

    private fun offerReason(business: BusinessCard, tokens: List<String>): String {
        return when {
            tokens.any { cleanSearchText(business.offer).contains(it) } -> "${business.offer} offer"
            tokens.any { cleanSearchText(business.neighborhood).contains(it) } -> "Active offer in ${business.neighborhood}"
            else -> "Active local offer"
        }
    }

    /**
     * The label says "this week" only for the literal tokens "weekend" or "workshop", not for the
     * card's actual date label.
     */
    private fun eventReason(business: BusinessCard, tokens: List<String>): String {
        return when {
            tokens.any { it == "weekend" || it == "workshop" } -> "${business.category} this week"
            else -> "${business.category} in ${business.city}"
        }
    }

    private fun clubReason(club: Club, status: String): String = when (status) {
        "Joined" -> "Joined club"
        "Your Club" -> "Your club"
        else -> "${club.city} club"
    }

    /**
     * Blank parts are dropped. Category "Help" with place "Market" gives "Help near Market", and
     * both blank give the fallback text.
     */
    private fun postReason(category: String, place: String): String =
        listOf(category, place).filter { it.isNotBlank() }.joinToString(" near ").ifBlank { "Relevant local post" }
}

/**
 * Example: "Open-mic @ Jo's" cleans to "open-mic @ jo's" and splits into open, mic, @, jo, s.
 * Dropping one-character pieces leaves [open, mic, jo].
 */
fun toSearchTokens(text: String): List<String> =
    cleanSearchText(text)
        .split(" ", "-", "'", "&", "_")
        .map { it.trim() }
        .filter { it.length > 1 }

/**
 * Only ASCII letters, digits and @ _ % ' - survive, and "&" then becomes a space. "Café & Bar!"
 * gives "caf bar", because the accented letter is replaced, not kept.
 */
internal fun cleanSearchText(text: String): String =
    text.lowercase()
        .replace(Regex("[^a-z0-9@_&% '\\-]+"), " ")
        .replace("&", " ")
        .replace(Regex("\\s+"), " ")
        .trim()

/**
 * False for an empty token list, so a query with no usable tokens never counts as matching
 * everything.
 */
internal fun fuzzyContainsAll(text: String, tokens: List<String>): Boolean =
    tokens.isNotEmpty() && tokens.all { fuzzyContains(text, it) }

internal fun fuzzyContainsAny(text: String, tokens: List<String>): Boolean =
    tokens.any { fuzzyContains(text, it) }

/**
 * Plain substring first. Otherwise a token of five or more characters may match one whole word of
 * five or more characters within one edit, so "resturant" finds "restaurant".
 */
private fun fuzzyContains(thisString: String, token: String): Boolean {
    if (thisString.contains(token)) return true
    // Short tokens get no fuzziness, because one edit on three or four letters would match too
    // many unrelated words.
    if (token.length < 5) return false
    return thisString.split(" ", "-", "_").any { word ->
        word.length >= 5 && oneEditAway(word, token)
    }
}

// True when the two strings differ by at most one insertion, deletion or substitution.
private fun oneEditAway(left: String, right: String): Boolean {
    if (kotlin.math.abs(left.length - right.length) > 1) return false
    var leftIndex = 0
    var rightIndex = 0
    var edits = 0
    while (leftIndex < left.length && rightIndex < right.length) {
        if (left[leftIndex] == right[rightIndex]) {
            leftIndex++
            rightIndex++
            continue
        }
        edits++
        if (edits > 1) return false
        when {
            // With unequal lengths, a mismatch is taken as a deletion from the longer string. With
            // equal lengths it is taken as a substitution. "coffee" against "cofee" skips one "f"
            // on the left and then matches to the end.
            left.length > right.length -> leftIndex++
            right.length > left.length -> rightIndex++
            else -> {
                leftIndex++
                rightIndex++
            }
        }
    }
    // Unconsumed trailing characters count as edits, so "park" against "parks" ends with one
    // leftover and is accepted.
    edits += (left.length - leftIndex) + (right.length - rightIndex)
    return edits <= 1
}

/**
 * Cleaned text of every visible card field, including the derived handle and date label. Place,
 * offer and event scoring all test tokens against it.
 */
private fun searchBlob(card: BusinessCard): String = with(card) {
    cleanSearchText(
        listOf(
            businessName,
            derivedBusinessHandle(),
            category,
            title,
            description,
            offer,
            city,
            neighborhood,
            address,
            createdAtLabel
        ).joinToString(" ")
    )
}

private fun searchBlob(club: Club): String = with(club) {
    cleanSearchText(
        listOf(
            name,
            category,
            description,
            city,
            neighborhood,
            rangeLabel
        ).joinToString(" ")
    )
}

/**
 * Uses `listOfNotNull` because `placeName` and `neighborhood` may be null. The author's name and
 * username are included, so searching for a person also finds their moments.
 */
private fun searchBlob(moment: LocalMoment): String = with(moment) {
    cleanSearchText(
        listOfNotNull(
            text,
            placeName,
            city,
            neighborhood,
            category.label,
            authorName,
            authorUsername
        ).joinToString(" ")
    )
}

/**
 * The audience and target fields are included, so words from who a card targets, such as a target
 * interest, also match it in search.
 */
private fun searchBlob(card: NeedCard): String = with(card) {
    cleanSearchText(
        listOf(
            title,
            description,
            category,
            city,
            neighborhood,
            creatorName,
            rangeLabel,
            timeLabel,
            actionLabel,
            audienceType,
            targetCity,
            targetNeighborhood,
            targetInterest
        ).joinToString(" ")
    )
}
