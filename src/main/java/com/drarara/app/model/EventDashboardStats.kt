/*
 * Holds four event counters: participants joined, tickets issued, and tickets checked in versus
 * not yet checked in.
 */
package com.drarara.app.model

data class EventDashboardStats(
    val participantsJoined: Int,
    val ticketsIssued: Int,
    val checkedIn: Int,
    val notCheckedIn: Int,
)
