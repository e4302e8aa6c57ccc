package com.drarara.app.model

/**
 * Reporting windows for analytics, each with label holding its display text.
 */
enum class BusinessAnalyticsPeriod(val label: String) {
    SevenDays("7 Days"),
    ThisMonth("This Month"),
    LastMonth("Last Month"),
}
