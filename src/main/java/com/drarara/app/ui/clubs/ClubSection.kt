/*
 * Club tabs, each paired with its display label.
 */
package com.drarara.app.ui.clubs

enum class ClubSection(val label: String) { Discover("Discover"), Joined("Joined"), MyClubs("My Clubs"), Requests("Requests"), ClubChats("Club Chats") }
