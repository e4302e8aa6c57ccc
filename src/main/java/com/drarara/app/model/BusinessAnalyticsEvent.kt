/*
 * Records one analytics event for a business. If not given, the source defaults to Unknown and the
 * content id, area and interest to empty strings.
 */
package com.drarara.app.model

data class BusinessAnalyticsEvent(
    val eventId: String,
    val businessUid: String,
    val eventType: BusinessAnalyticsEventType,
    val source: BusinessAnalyticsSource = BusinessAnalyticsSource.Unknown,
    val contentId: String = "",
    val createdAtMillis: Long,
    val area: String = "",
    val interest: String = ""
)
