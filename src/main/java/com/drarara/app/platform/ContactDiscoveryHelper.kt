/*
 * Matches device contact names against a supplied user list to build friend suggestions, and
 * builds a share intent for inviting people. readContactDisplayNames pulls up to 80 non-blank
 * names. Each name is normalized with normalizeContactKey and duplicates are skipped. A name is
 * paired with the first non-blocked user whose normalized name equals it, contains it or is
 * contained in it. Matched users get a relationship from the accepted and requested sets, and
 * unmatched names become invite entries. If no names are read, up to three non-blocked users are
 * suggested instead, and the final list is cut to 12.
 */
package com.drarara.app.platform

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract

import com.drarara.app.model.UserProfile

object ContactDiscoveryHelper {
    @SuppressLint("Range")
    fun loadLocalDemoMatches(
        context: Context,
        demoUsers: List<UserProfile>,
        acceptedFriendIds: Set<String>,
        requestedUserIds: Set<String>,
        blockedUserIds: Set<String> = emptySet(),
    ): List<ContactDiscoveryResult> {
        val names = readContactDisplayNames(context)
        val seen = mutableSetOf<String>()
        return names.mapNotNull { rawName ->
            val key = rawName.normalizeContactKey()
            // seen.add returns false for a key already present, so "Ann  Lee" and "ann lee"
            // collapse into a single entry.
            if (!seen.add(key)) return@mapNotNull null
            // A contact with a non-empty key matches when either normalized name contains the other
            val match = if (key.isEmpty()) null else demoUsers.firstOrNull { user ->
                user.userId !in blockedUserIds && (user.fullName.normalizeContactKey() == key || key.contains(user.fullName.normalizeContactKey()) || user.fullName.normalizeContactKey().contains(key))
            }
            // Empty keys, such as a name made only of punctuation, always land here as invites.
            if (match == null) {
                // The invite id comes from the normalized key, and the shown name is the raw name
                // cut to 32 characters.
                ContactDiscoveryResult("invite-$key", rawName.take(32), null, ContactSuggestionState.Invite, "Invite placeholder")
            } else {
                ContactDiscoveryResult(
                    id = "match-${match.userId}",
                    displayName = match.fullName,
                    matchedUser = match,
                    relationship = when {
                        // Accepted wins over requested when a user id is in both sets.
                        match.userId in acceptedFriendIds -> ContactSuggestionState.AlreadyFriends
                        match.userId in requestedUserIds -> ContactSuggestionState.Requested
                        else -> ContactSuggestionState.AddFriend
                    },
                    reason = "Local/demo contact match",
                )
            }
        }.ifEmpty {
            // Reached only when no names were read, because the first name is never a duplicate
            // and every later unique name yields an entry.
            demoUsers.filterNot { it.userId in blockedUserIds }.take(3).map {
                ContactDiscoveryResult(
                    id = "demo-${it.userId}",
                    displayName = it.fullName,
                    matchedUser = it,
                    relationship = when {
                        it.userId in acceptedFriendIds -> ContactSuggestionState.AlreadyFriends
                        it.userId in requestedUserIds -> ContactSuggestionState.Requested
                        else -> ContactSuggestionState.AddFriend
                    },
                    reason = "Local/demo suggested match",
                )
            }
        }.take(12)
    }

    /**
     * Plain-text share intent carrying a fixed invitation message.
     */
    fun inviteIntent(): Intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, "Join me on JustLocalz — a local app for neighborhood posts, needs, places, offers, and clubs.")
    }

    @SuppressLint("Range")
    private fun readContactDisplayNames(context: Context): List<String> {
        val values = mutableListOf<String>()
        val projection = arrayOf(ContactsContract.Contacts.DISPLAY_NAME)
        // Sorting by display name means the 80-name cap keeps the alphabetically first names. A
        // null cursor leaves the list empty.
        context.contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, "${ContactsContract.Contacts.DISPLAY_NAME} ASC")?.use { cursor ->
            val index = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
            while (cursor.moveToNext() && values.size < 80) {
                // Null or blank names are skipped, and the others are trimmed before being added.
                cursor.getString(index).orEmpty().trim().takeIf { it.isNotBlank() }?.let(values::add)
            }
        }
        return values
    }
}
