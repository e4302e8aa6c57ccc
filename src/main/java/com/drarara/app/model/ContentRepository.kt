package com.drarara.app.model

/**
 * Every publish, record and load call reports back through callbacks rather than a return value.
 * Record calls default onResult to a no-op so callers can ignore the outcome.
 */
interface ContentRepository {
    fun publishLocalMoment(
        profile: UserProfile,
        moment: LocalMoment,
        contentType: UserContentType,
        onResult: (ContentActionResult) -> Unit,
    )

    fun publishLocalPlace(
        profile: UserProfile,
        businessCard: BusinessCard,
        onResult: (ContentActionResult) -> Unit,
    )

    fun publishNeed(
        profile: UserProfile,
        needCard: NeedCard,
        onResult: (ContentActionResult) -> Unit,
    )

    fun publishBusinessPost(
        profile: BusinessProfile,
        draft: BusinessPostDraft,
        onResult: (ContentActionResult) -> Unit,
    )

    fun publishBusinessFlashStory(
        profile: BusinessProfile,
        moment: LocalMoment,
        onResult: (ContentActionResult) -> Unit,
    )

    fun createAdDraft(
        profile: BusinessProfile,
        draft: AdCampaignDraft,
        onResult: (ContentActionResult) -> Unit,
    )
    /**
     * Takes no arguments; only the completion callback is passed, and it may be omitted.
     */
    fun recordAppOpen(onResult: (ContentActionResult) -> Unit = {})

    fun recordRecommendationSignal(
        signal: RecommendationSignal,
        onResult: (ContentActionResult) -> Unit = {},
    )

    fun loadRecentRecommendationSignals(
        onResult: (List<RecommendationSignal>) -> Unit,
        onError: (String) -> Unit = {},
    )

    fun markFlashViewed(
        flash: LocalMoment,
        onResult: (ContentActionResult) -> Unit = {},
    )

    /**
     * Each observe call returns a ContentSubscription. Keep it and call remove when the caller no
     * longer wants onUpdate or onError.
     */
    fun observeOwnPublicPosts(
        onUpdate: (List<PublicPost>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    fun observeClubPosts(
        clubId: String,
        onUpdate: (List<PublicPost>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    fun observeBusinessFlashStories(
        businessId: String,
        onUpdate: (List<PublicPost>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    fun observePublicPosts(
        city: String,
        onUpdate: (List<PublicPost>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    fun observeBusinessPosts(
        city: String,
        onUpdate: (List<BusinessPost>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    fun observeOwnAdCampaigns(
        onUpdate: (List<AdCampaign>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    /**
     * The caller supplies offers alongside the profile and period, so the insight is built from
     * both the given posts and the observed data.
     */
    fun observeBusinessStatsInsight(
        profile: BusinessProfile,
        period: BusinessAnalyticsPeriod,
        offers: List<PublicPost>,
        onUpdate: (BusinessStatsInsight) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    fun observeFlashViews(
        onUpdate: (Set<String>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    /**
     * Only businessUid and eventType are required. source defaults to Unknown and the text fields
     * default to empty strings.
     */
    fun recordBusinessAnalyticsEvent(
        businessUid: String,
        eventType: BusinessAnalyticsEventType,
        source: BusinessAnalyticsSource = BusinessAnalyticsSource.Unknown,
        contentId: String = "",
        area: String = "",
        interest: String = "",
        onResult: (ContentActionResult) -> Unit = {},
    )

    fun loadOwnedPostInsights(
        postId: String,
        onResult: (PostInsights) -> Unit,
        onError: (String) -> Unit = {},
    )

    /**
     * contentType is a plain String here, unlike the UserContentType enum taken by
     * publishLocalMoment.
     */
    fun recordInterestSignal(
        contentId: String,
        contentType: String,
        tags: List<String>,
        action: InterestAction,
        onResult: (ContentActionResult) -> Unit = {},
    )

    fun hideOwnedPost(
        post: LocalMoment,
        onResult: (ContentActionResult) -> Unit,
    )

    fun deleteOwnedPost(
        post: LocalMoment,
        onResult: (ContentActionResult) -> Unit,
    )
}
