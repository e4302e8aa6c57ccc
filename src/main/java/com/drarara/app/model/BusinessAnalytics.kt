/*
 * Summarises one business's analytics events and posts into a stats report for a chosen period.
 * startMillis and endMillis turn the period into an inclusive time window in the default Calendar
 * time zone. buildBusinessStatsInsight keeps only the owner's events in that window. It then
 * passes that same filtered list to the KPI counter, the discovery-source shares, the audience
 * summary and the per-offer counts. The top offer is the highest-scoring offer with any
 * interaction.
 */
package com.drarara.app.model

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Moves the calendar to local midnight of its current date and leaves the date fields unchanged.
 */
private fun Calendar.setStartOfDay() {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/**
 * SevenDays steps back six days and then goes to midnight, so today plus the six days before it
 * make seven calendar days; for example, a Friday afternoon gives midnight on the previous
 * Saturday.
 */
fun BusinessAnalyticsPeriod.startMillis(nowMillis: Long): Long {
    val cal = Calendar.getInstance().apply { timeInMillis = nowMillis }
    return when (this) {
        BusinessAnalyticsPeriod.SevenDays -> {
            cal.add(Calendar.DAY_OF_YEAR, -6)
            cal.setStartOfDay()
            cal.timeInMillis
        }
        BusinessAnalyticsPeriod.ThisMonth -> {
            cal.set(Calendar.DAY_OF_MONTH, 1)
            cal.setStartOfDay()
            cal.timeInMillis
        }
        BusinessAnalyticsPeriod.LastMonth -> {
            cal.set(Calendar.DAY_OF_MONTH, 1)
            cal.setStartOfDay()
            // Day 1 is set before the month step, so the result is always the first of the
            // previous month, whatever the month lengths.
            cal.add(Calendar.MONTH, -1)
            cal.timeInMillis
        }
    }
}

/**
 * For LastMonth this is one millisecond before midnight on the first of the current month, so the
 * inclusive range start..end stops exactly at the month boundary.
 */
fun BusinessAnalyticsPeriod.endMillis(nowMillis: Long): Long {
    val cal = Calendar.getInstance().apply { timeInMillis = nowMillis }
    return when (this) {
        BusinessAnalyticsPeriod.SevenDays,
        BusinessAnalyticsPeriod.ThisMonth,
        -> nowMillis
        BusinessAnalyticsPeriod.LastMonth -> {
            cal.set(Calendar.DAY_OF_MONTH, 1)
            cal.setStartOfDay()
            cal.timeInMillis - 1L
        }
    }
}

/**
 * Locale.US keeps the digits and month names fixed whatever the device locale, and the default
 * time zone applies.
 */
fun monthKey(millis: Long): String =
    SimpleDateFormat("yyyyMM", Locale.US).format(Date(millis))

fun monthLabel(millis: Long): String =
    SimpleDateFormat("MMMM yyyy", Locale.US).format(Date(millis))

fun buildBusinessStatsInsight(
    profile: BusinessProfile,
    events: List<BusinessAnalyticsEvent>,
    offers: List<PublicPost>,
    period: BusinessAnalyticsPeriod,
    nowMillis: Long = System.currentTimeMillis(),
): BusinessStatsInsight {
    // Both bounds come from the same nowMillis, so the window stays consistent within one call.
    val start = period.startMillis(nowMillis)
    val end = period.endMillis(nowMillis)
    // Both ends of the range are inclusive.
    val filtered = events.filter { it.businessUid == profile.ownerAccountId && it.createdAtMillis in start..end }
    // Only posts whose owner matches and whose ownerType is exactly "business" count as offers.
    val ownedOffers = offers.filter { it.ownerUid == profile.ownerAccountId && it.ownerType == "business" }
    val offerStats = ownedOffers.map { post -> post.toOfferAnalytics(filtered) }
    // Only offers with at least one interaction can be the top offer
    val topOffer = offerStats
        .filter { it.views + it.likes + it.saves + it.directionClicks + it.messagesStarted > 0 }
        .maxByOrNull { it.engagementScore }
    // SevenDays is labelled with the current month even when its window starts in the previous
    // month.
    val label = when (period) {
        BusinessAnalyticsPeriod.LastMonth -> monthLabel(start)
        else -> monthLabel(nowMillis)
    }
    // comparisonAvailable is always false here.
    return BusinessStatsInsight(
        profile = profile,
        period = period,
        label = label,
        kpis = filtered.toBusinessAnalyticsKpis(),
        comparisonAvailable = false,
        discoverySources = filtered.discoverySourceShares(),
        audience = filtered.audienceInsight(),
        topOffer = topOffer,
        ratingAvailable = filtered.any { it.eventType == BusinessAnalyticsEventType.RatingAdded },
    )
}

/**
 * Each event type counts toward at most one field, and types not listed, such as OfferView, are
 * ignored.
 */
fun List<BusinessAnalyticsEvent>.toBusinessAnalyticsKpis(): BusinessAnalyticsKpis =
    BusinessAnalyticsKpis(
        profileViews = count { it.eventType == BusinessAnalyticsEventType.ProfileView || it.eventType == BusinessAnalyticsEventType.SearchProfileOpen },
        likes = count {
            it.eventType == BusinessAnalyticsEventType.OfferLike ||
                it.eventType == BusinessAnalyticsEventType.PostLike ||
                it.eventType == BusinessAnalyticsEventType.FlashLike
        },
        saves = count { it.eventType == BusinessAnalyticsEventType.OfferSave || it.eventType == BusinessAnalyticsEventType.BusinessSave },
        messagesStarted = count { it.eventType == BusinessAnalyticsEventType.MessageStarted },
        directionClicks = count { it.eventType == BusinessAnalyticsEventType.DirectionClick },
        searchAppearances = count { it.eventType == BusinessAnalyticsEventType.SearchImpression },
        ratingsAdded = count { it.eventType == BusinessAnalyticsEventType.RatingAdded },
    )

/**
 * Shares are computed over four discovery event types grouped by source and ordered by count. Each
 * percent is rounded on its own, so the shares may not sum to 100; for example, three sources with
 * one event each give 33 each, which totals 99.
 */
fun List<BusinessAnalyticsEvent>.discoverySourceShares(): List<DiscoverySourceShare> {
    val tracked = filter {
        it.eventType == BusinessAnalyticsEventType.SearchProfileOpen ||
            it.eventType == BusinessAnalyticsEventType.ProfileView ||
            it.eventType == BusinessAnalyticsEventType.SearchImpression ||
            it.eventType == BusinessAnalyticsEventType.OfferView
    }
    val bySource = tracked.groupingBy { it.source }.eachCount()
    // With no tracked events this returns an empty list and never divides by zero.
    val total = bySource.values.sum().takeIf { it > 0 } ?: return emptyList()
    return bySource.entries
        .map { (source, count) ->
            DiscoverySourceShare(
                source = source,
                count = count,
                percent = ((count.toDouble() / total) * 100).roundToInt(),
            )
        }
        .sortedByDescending { it.count }
}

fun List<BusinessAnalyticsEvent>.audienceInsight(): AudienceInsight {
    // Areas are trimmed, and blank ones are dropped.
    val areas = mapNotNull { it.area.trim().takeIf { a -> a.isNotBlank() } }
    val topAreas = areas.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }
    // The interest field is a comma-separated list, so " a,,b " yields a and b.
    val interests = flatMap { event ->
        event.interest.split(",").map { it.trim() }.filter { it.isNotBlank() }
    }
    val topInterests = interests.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }
    return AudienceInsight(
        topArea = topAreas.firstOrNull()?.key,
        topInterest = topInterests.firstOrNull()?.key,
        topAreas = topAreas.take(3).map { it.key },
        topInterests = topInterests.take(4).map { it.key },
    )
}

/**
 * Counts only events whose contentId equals postId. Unlike the KPI likes, these likes leave out
 * FlashLike. Status is always "Active" and uniqueViewers is always null.
 */
private fun PublicPost.toOfferAnalytics(events: List<BusinessAnalyticsEvent>): BusinessOfferAnalytics {
    val forPost = events.filter { it.contentId == postId }
    return BusinessOfferAnalytics(
        offerId = postId,
        title = title,
        status = "Active",
        views = forPost.count { it.eventType == BusinessAnalyticsEventType.OfferView },
        uniqueViewers = null,
        likes = forPost.count { it.eventType == BusinessAnalyticsEventType.OfferLike || it.eventType == BusinessAnalyticsEventType.PostLike },
        saves = forPost.count { it.eventType == BusinessAnalyticsEventType.OfferSave || it.eventType == BusinessAnalyticsEventType.BusinessSave },
        directionClicks = forPost.count { it.eventType == BusinessAnalyticsEventType.DirectionClick },
        messagesStarted = forPost.count { it.eventType == BusinessAnalyticsEventType.MessageStarted },
    )
}
