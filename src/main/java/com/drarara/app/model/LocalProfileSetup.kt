/*
 * Builds the key-value maps written during local profile setup and fixes the order of those
 * writes. It also checks whether a stored profile is complete enough for recovery and lists key
 * names kept out of profile data. The builders use linkedMapOf, so keys keep their listed order.
 * Timestamps are typed Any, so callers can supply whatever timestamp value their store accepts.
 */
package com.drarara.app.model

/**
 * Account comes first and SearchIndex last.
 */
val localProfileSetupWriteOrder: List<LocalProfileSetupWriteTarget> = listOf(
    LocalProfileSetupWriteTarget.Account,
    LocalProfileSetupWriteTarget.UserProfile,
    LocalProfileSetupWriteTarget.Handle,
    LocalProfileSetupWriteTarget.PublicDirectory,
    LocalProfileSetupWriteTarget.SearchIndex
)

/**
 * accountType, setupCompleted and status are fixed; only uid, provider, timestamps and
 * schemaVersion vary.
 */
fun completedLocalAccountData(
    uid: String,
    authProvider: String,
    createdAt: Any,
    updatedAt: Any,
    schemaVersion: Int = 1
): Map<String, Any> {
    return linkedMapOf(
        "uid" to uid,
        "accountType" to "local",
        "setupCompleted" to true,
        "status" to "active",
        "authProvider" to authProvider,
        "createdAt" to createdAt,
        "updatedAt" to updatedAt,
        "schemaVersion" to schemaVersion
    )
}

/**
 * The handle id carries a "local_" prefix, so normalized username "abc" gives "local_abc".
 */
fun localHandleReservationData(
    uid: String,
    normalizedUsername: String,
    displayUsername: String,
    createdAt: Any,
    updatedAt: Any
): Map<String, Any> {
    return linkedMapOf(
        "handleId" to "local_$normalizedUsername",
        "ownerUid" to uid,
        "type" to "local",
        "normalizedHandle" to normalizedUsername,
        "displayHandle" to displayUsername,
        "createdAt" to createdAt,
        "updatedAt" to updatedAt
    )
}

/**
 * Text fields are trimmed, and bio is cut to 120 characters after trimming. Username is stored
 * normalized under two keys, and allowConnectRequests is stored as allowFriendRequests. Privacy
 * "private" in any case becomes "Private", and any other value becomes "Public". schemaVersion is
 * always 1.
 */
fun UserProfile.toSafeFirestoreUserProfileData(
    createdAt: Any,
    updatedAt: Any,
    lastKnownLocationUpdatedAtValue: Any? = lastKnownLocationUpdatedAt
): Map<String, Any?> {
    return linkedMapOf(
        "uid" to userId,
        "fullName" to fullName.trim(),
        "username" to normalizeUsername(username),
        "usernameNormalized" to normalizeUsername(username),
        "bio" to bio.trim().take(120),
        "avatarType" to avatarType,
        "avatarValue" to avatarValue,
        "currentCity" to currentCity.trim(),
        "neighborhood" to neighborhood.trim(),
        "hometown" to hometown.trim(),
        "interests" to interests,
        "citiesKnown" to citiesKnown,
        "travelHelpCities" to travelHelpCities,
        "roleTags" to roleTags,
        "profilePrivacy" to profilePrivacy.let { if (it.equals("Private", true)) "Private" else "Public" },
        "allowFriendRequests" to allowConnectRequests,
        "showNeighborhood" to showNeighborhood,
        "showActivity" to showActivity,
        "discoveryRadiusMode" to discoveryRadiusMode,
        "discoveryRadiusMeters" to discoveryRadiusMeters,
        "lastKnownApproxLatitude" to lastKnownApproxLatitude,
        "lastKnownApproxLongitude" to lastKnownApproxLongitude,
        "lastKnownLocationUpdatedAt" to lastKnownLocationUpdatedAtValue,
        "createdAt" to createdAt,
        "updatedAt" to updatedAt,
        "schemaVersion" to 1
    )
}

/**
 * The uid must match, and name, normalized username, city and neighborhood must be non-blank;
 * other fields are not checked.
 */
fun UserProfile.isUsableLocalProfileForRecovery(expectedUid: String): Boolean {
    return userId == expectedUid &&
        fullName.isNotBlank() &&
        normalizeUsername(username).isNotBlank() &&
        currentCity.isNotBlank() &&
        neighborhood.isNotBlank()
}

/**
 * Exact, case-sensitive key names, since Set lookup compares strings exactly.
 */
val localProfileForbiddenKeys: Set<String> = setOf(
    "email",
    "privateEmail",
    "phone",
    "phoneNumber",
    "password",
    "token",
    "idToken",
    "accessToken",
    "refreshToken",
    "otp",
    "verificationId"
)
