/*
 * Defines the comment record for a local moment and the helpers around it: a sample comment set
 * grouped by moment, whitespace normalization, validation that returns a message or null, and a
 * plain-text share summary for a moment. Validation normalizes first, so the blank, length and
 * safety checks all see the collapsed text rather than the raw input. Sample comments go through a
 * private builder that prefixes every id and labels each one as recent.
 */
package com.drarara.app.model

/**
 * One comment tied to a moment by momentId. createdAtLabel is display text only, while
 * createdOrder is the numeric value to sort on. As a data class, equality compares every field, id
 * included.
 */
data class LocalMomentComment(
    val id: String,
    val momentId: String,
    val authorId: String,
    val authorName: String,
    val authorUsername: String,
    val authorAvatar: String,
    val text: String,
    val createdAtLabel: String,
    val createdOrder: Long
)


/**
 * Upper bound on comment length, checked against the normalized text with String.length, so it
 * counts UTF-16 units. Whitespace is collapsed before the check, so 505 characters that include
 * six extra spaces between words come down to 499 and pass.
 */
const val MAX_LOCAL_MOMENT_COMMENT_LENGTH = 500

/**
 * Each moment's comments here match its replyCount in sampleLocalMoments (2, 3, 1, 4, 1, 5).
 * Adding or removing one means updating that count too.
 */
val sampleLocalMomentComments: List<LocalMomentComment> = listOf(
    sampleComment(
        id = "aditi-cafe-1",
        momentId = "moment-aditi-cafe",
        authorId = "zoya-khan",
        authorName = "Zoya Khan",
        authorUsername = "@zoya_travels",
        authorAvatarText = "🧳",
        text = "Does it have outdoor seating?",
        order = 900L
    ),
    sampleComment(
        id = "aditi-cafe-2",
        momentId = "moment-aditi-cafe",
        authorId = "demo-user",
        authorName = "Kiran",
        authorUsername = "@kiran_local",
        authorAvatarText = "JL",
        text = "Adding this to my weekend list.",
        order = 901L
    ),
    sampleComment(
        id = "rohan-ride-1",
        momentId = "moment-rohan-ride",
        authorId = "aditi-sharma",
        authorName = "Aditi Sharma",
        authorUsername = "@aditi_local",
        authorAvatarText = "🎨",
        text = "The sunset must have looked amazing.",
        order = 800L
    ),
    sampleComment(
        id = "rohan-ride-2",
        momentId = "moment-rohan-ride",
        authorId = "arjun-singh",
        authorName = "Arjun Singh",
        authorUsername = "@arjun_football",
        authorAvatarText = "⚽",
        text = "What time did you start?",
        order = 801L
    ),
    sampleComment(
        id = "rohan-ride-3",
        momentId = "moment-rohan-ride",
        authorId = "demo-user",
        authorName = "Kiran",
        authorUsername = "@kiran_local",
        authorAvatarText = "JL",
        text = "Rani Road rides are the best.",
        order = 802L
    ),
    sampleComment(
        id = "zoya-weekend-1",
        momentId = "moment-zoya-weekend",
        authorId = "aditi-sharma",
        authorName = "Aditi Sharma",
        authorUsername = "@aditi_local",
        authorAvatarText = "🎨",
        text = "Try the new cafe near Fatehsagar promenade.",
        order = 700L
    ),
    sampleComment(
        id = "arjun-football-1",
        momentId = "moment-arjun-football",
        authorId = "rohan-mehta",
        authorName = "Rohan Mehta",
        authorUsername = "@rohan_rides",
        authorAvatarText = "🏍️",
        text = "I can join after 6 PM.",
        order = 600L
    ),
    sampleComment(
        id = "arjun-football-2",
        momentId = "moment-arjun-football",
        authorId = "demo-user",
        authorName = "Kiran",
        authorUsername = "@kiran_local",
        authorAvatarText = "JL",
        text = "Is it a casual match?",
        order = 601L
    ),
    sampleComment(
        id = "arjun-football-3",
        momentId = "moment-arjun-football",
        authorId = "zoya-khan",
        authorName = "Zoya Khan",
        authorUsername = "@zoya_travels",
        authorAvatarText = "🧳",
        text = "Please share the ground name.",
        order = 602L
    ),
    sampleComment(
        id = "arjun-football-4",
        momentId = "moment-arjun-football",
        authorId = "aditi-sharma",
        authorName = "Aditi Sharma",
        authorUsername = "@aditi_local",
        authorAvatarText = "🎨",
        text = "Sounds fun!",
        order = 603L
    ),
    sampleComment(
        id = "aditi-art-1",
        momentId = "moment-aditi-art",
        authorId = "zoya-khan",
        authorName = "Zoya Khan",
        authorUsername = "@zoya_travels",
        authorAvatarText = "🧳",
        text = "I saved this for the weekend.",
        order = 500L
    ),
    sampleComment(
        id = "market-1",
        momentId = "moment-surajpole-market",
        authorId = "aditi-sharma",
        authorName = "Aditi Sharma",
        authorUsername = "@aditi_local",
        authorAvatarText = "🎨",
        text = "The craft stalls are worth visiting.",
        order = 200L
    ),
    sampleComment(
        id = "market-2",
        momentId = "moment-surajpole-market",
        authorId = "rohan-mehta",
        authorName = "Rohan Mehta",
        authorUsername = "@rohan_rides",
        authorAvatarText = "🏍️",
        text = "Is parking available nearby?",
        order = 201L
    ),
    sampleComment(
        id = "market-3",
        momentId = "moment-surajpole-market",
        authorId = "zoya-khan",
        authorName = "Zoya Khan",
        authorUsername = "@zoya_travels",
        authorAvatarText = "🧳",
        text = "Going there this evening.",
        order = 202L
    ),
    sampleComment(
        id = "market-4",
        momentId = "moment-surajpole-market",
        authorId = "demo-user",
        authorName = "Kiran",
        authorUsername = "@kiran_local",
        authorAvatarText = "JL",
        text = "The food lane gets busy after sunset.",
        order = 203L
    ),
    sampleComment(
        id = "market-5",
        momentId = "moment-surajpole-market",
        authorId = "arjun-singh",
        authorName = "Arjun Singh",
        authorUsername = "@arjun_football",
        authorAvatarText = "⚽",
        text = "Thanks for the local update.",
        order = 204L
    )
)

/**
 * Trims both ends and replaces every run of whitespace, including tabs and newlines, with a single
 * space. For example, "  hi\n\n  there " becomes "hi there". Empty or all-whitespace input yields
 * an empty string, which the validator then reports as blank.
 */
fun normalizedLocalMomentComment(text: String): String {
    return text.trim().replace(Regex("\\s+"), " ")
}

/**
 * Returns null when the text may be posted, otherwise a message to show the user. The checks run
 * in a fixed order (blank, then too long, then unsafe), so only the first failure is reported, and
 * isLocalMomentTextSafe only ever sees non-blank text within the limit.
 */
fun localMomentCommentValidationError(text: String): String? {
    val normalized = normalizedLocalMomentComment(text)
    return when {
        normalized.isBlank() -> "Write a comment first."
        // Uses a strict greater-than, so a normalized comment of exactly 500 characters passes.
        normalized.length > MAX_LOCAL_MOMENT_COMMENT_LENGTH -> "Keep comments under $MAX_LOCAL_MOMENT_COMMENT_LENGTH characters."
        !isLocalMomentTextSafe(normalized) -> "Please keep comments safe and avoid private or harmful details."
        else -> null
    }
}

/**
 * Builds a plain-text summary of a moment, one item per line joined with "\n": author, trimmed
 * text, an optional pin line for the place, category label with visibility, and a fixed tagline.
 */
fun LocalMoment.toShareText(): String {
    // Falls back from place name to neighborhood to city for the location line.
    val rawPlaceLabel = placeName?.trim().orEmpty()
    val secondaryPlaceLabel =
        rawPlaceLabel.ifBlank {
            neighborhood?.trim().orEmpty()
        }
    // Final fallback to the trimmed city. If placeName is null and neighborhood is "  ", both
    // earlier labels are blank and the city is used. If the city is blank too, the pin line is
    // skipped in the list below.
    val placeLabel = secondaryPlaceLabel.ifBlank {
        city.trim()
    }

    return buildList {
        add("$authorName on JustLocalz")
        add(text.trim())
        if (placeLabel.isNotBlank()) {
            add("📍 $placeLabel")
        }
        // Any visibility other than MomentVisibility.Public is printed as "Friends", so further
        // visibility values would also show that word.
        add("${category.label} · ${if (visibility == MomentVisibility.Public) "Public" else "Friends"}")
        add("Shared from JustLocalz — Your local world, one tap away.")
    }.joinToString("\n")
}

/**
 * Keeps the sample list readable by filling fixed fields: ids get the "sample-comment-" prefix,
 * the avatar text becomes authorAvatar, and every sample is labeled "Recently".
 */
private fun sampleComment(
    id: String,
    momentId: String,
    authorId: String,
    authorName: String,
    authorUsername: String,
    authorAvatarText: String,
    text: String,
    order: Long
): LocalMomentComment {
    // The order value stands in for the timestamp. Each moment's first comment reuses that
    // moment's createdOrder (900, 800, ...) and later ones count up by one, so sorting by time
    // keeps the listed order.
    return LocalMomentComment(
        id = "sample-comment-$id",
        momentId = momentId,
        authorId = authorId,
        authorName = authorName,
        authorUsername = authorUsername,
        authorAvatar = authorAvatarText,
        text = text,
        createdAtLabel = "Recently",
        createdOrder = order
    )
}
