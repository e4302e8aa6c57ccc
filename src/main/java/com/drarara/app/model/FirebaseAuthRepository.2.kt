package com.drarara.app.model

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * Returns null only for a missing document. Absent fields fall back to empty strings, empty lists
 * or the defaults below, so a partial document still yields a profile.
 */
private fun DocumentSnapshot.toUserProfile(): UserProfile? {
    if (!exists()) return null
    return UserProfile(
        id = getString("uid").orEmpty(),
        displayName = getString("fullName").orEmpty(),
        // Prefer the normalized username; fall back to the stored username.
        username = formatVisibleUsername(getString("usernameNormalized") ?: getString("username").orEmpty()),
        bio = getString("bio").orEmpty(),
        avatarValue = getString("avatarValue").orEmpty(),
        // When no avatar type is stored, derive it from the avatar value.
        avatarType = getString("avatarType")
            ?: if (getString("avatarValue").orEmpty().startsWith("https://")) "image" else "initials",
        currentCity = getString("currentCity").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        hometown = getString("hometown").orEmpty(),
        interests = getStringList("interests"),
        citiesKnown = getStringList("citiesKnown"),
        travelHelpCities = getStringList("travelHelpCities"),
        roleTags = getStringList("roleTags"),
        profilePrivacy = getString("profilePrivacy") ?: "Public",
        allowFriendRequests = getBoolean("allowFriendRequests") ?: true,
        showNeighborhood = getBoolean("showNeighborhood") ?: true,
        showActivity = getBoolean("showActivity") ?: true,
        discoveryRadiusMode = getString("discoveryRadiusMode") ?: "city",
        discoveryRadiusMeters = (get("discoveryRadiusMeters") as? Number)?.toInt(),
        lastKnownApproxLatitude = getDouble("lastKnownApproxLatitude"),
        lastKnownApproxLongitude = getDouble("lastKnownApproxLongitude"),
        lastKnownLocationUpdatedAtMs = getTimestamp("lastKnownLocationUpdatedAt")?.toDate()?.time
    )
}

/**
 * The id is built from the owner, e.g. ownerAccountId "abc" gives "business-abc". A missing owner
 * gives "business-". bannerValue, websiteUrl and contactPhone are always empty here and are never
 * read from the document.
 */
private fun DocumentSnapshot.toBusinessProfile(): BusinessProfile? {
    if (!exists()) return null
    val ownerAccountId = getString("ownerAccountId").orEmpty()
    return BusinessProfile(
        id = "business-${ownerAccountId}",
        ownerAccountId = ownerAccountId,
        name = getString("businessName").orEmpty(),
        businessHandle = getString("businessHandle").orEmpty(),
        category = getString("category").orEmpty(),
        description = getString("description").orEmpty(),
        avatarValue = getString("avatarValue").orEmpty(),
        bannerValue = "",
        websiteUrl = "",
        city = getString("city").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        publicAddress = getString("publicAddress").orEmpty(),
        openingHours = getString("openingHours").orEmpty(),
        services = getStringList("services"),
        priceRange = getString("priceRange").orEmpty(),
        contactPhone = "",
        showPhone = getBoolean("showPhone") ?: false,
        showEmail = getBoolean("showEmail") ?: false,
        showAddress = getBoolean("showAddress") ?: false,
        allowCustomerMessages = getBoolean("allowCustomerMessages") ?: true,
        verificationStatus = getString("verificationStatus") ?: "Verified",
        createdAtMs = (get("createdAt") as? Timestamp)?.toDate()?.time ?: 0L,
        discoveryRadiusMode = getString("discoveryRadiusMode") ?: "city",
        discoveryRadiusMeters = (get("discoveryRadiusMeters") as? Number)?.toInt(),
        avatarType = getString("avatarType")
            ?: if (getString("avatarValue").orEmpty().startsWith("https://")) "image" else "initials",
        diningServices = getStringList("diningServices"),
        tableBookingEnabled = getBoolean("tableBookingEnabled") ?: false,
        onlineBookableTables = (get("onlineBookableTables") as? Number)?.toInt() ?: 0,
        maxGuestsPerBooking = (get("maxGuestsPerBooking") as? Number)?.toInt() ?: 8,
        bookingIntervalMinutes = (get("bookingIntervalMinutes") as? Number)?.toInt() ?: 30,
        minimumAdvanceMinutes = (get("minimumAdvanceMinutes") as? Number)?.toInt() ?: 60,
        bookingHorizonDays = (get("bookingHorizonDays") as? Number)?.toInt() ?: 7,
        galleryUrls = getStringList("galleryUrls"),
        paymentOnboardingStatus = getString("paymentOnboardingStatus") ?: "NOT_AVAILABLE",
        bannerImageUrl = getString("bannerImageUrl").orEmpty()
    )
}

/**
 * A missing or non-list field gives an empty list. Non-string elements are dropped, so ["a", 3,
 * null] becomes ["a"].
 */
private fun DocumentSnapshot.getStringList(field: String): List<String> {
    return (get(field) as? List<*>)
        ?.filterIsInstance<String>()
        .orEmpty()
}

/**
 * Matching is exact and case-sensitive, so "Local" or " local" gives null.
 */
private fun String.toAccountTypeOrNull(): AccountType? {
    return when (this) {
        "local" -> AccountType.LocalUser
        "business" -> AccountType.Business
        else -> null
    }
}

/**
 * Infix `and` binds tighter than `!=`, so this reads as (flags and FLAG_DEBUGGABLE) != 0.
 */
private fun Context.isDebuggable(): Boolean = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

/**
 * Order matters: the typed check comes first, then class-name substrings, then message text. A
 * quota message therefore maps to ResendLimited only when no class name matched earlier.
 */
private fun Exception.toAuthResult(): AuthResult {
    return when {
        this is FirebaseAuthInvalidCredentialsException -> AuthResult.InvalidInput("Authentication failed. Please try again.")
        // Matching on simpleName substrings means a class named e.g. "...TooManyRequestsException"
        // hits here without a type import.
        javaClass.simpleName.contains("TooManyRequests", ignoreCase = true) -> AuthResult.ResendLimited
        javaClass.simpleName.contains("MissingActivity", ignoreCase = true) -> AuthResult.InvalidInput("App verification failed. Check Firebase configuration.")
        javaClass.simpleName.contains("Network", ignoreCase = true) -> AuthResult.InvalidInput("Authentication could not be completed. Check your connection and try again.")
        message?.contains("CONFIGURATION_NOT_FOUND", ignoreCase = true) == true -> AuthResult.ConfigurationError
        message?.contains("quota", ignoreCase = true) == true -> AuthResult.ResendLimited
        else -> AuthResult.UnknownError("Authentication could not be completed. Check your connection and try again.")
    }
}

/**
 * Bad credentials and unknown user produce the same text, so the message does not show whether the
 * account exists. privateMessage only affects failures that none of the cases above match.
 */
private fun Exception.toEmailAuthResult(privateMessage: Boolean = false): AuthResult {
    return when {
        this is FirebaseAuthUserCollisionException -> AuthResult.AccountCollision
        javaClass.simpleName.contains("InvalidCredentials", ignoreCase = true) -> AuthResult.InvalidInput("Incorrect email or password.")
        javaClass.simpleName.contains("InvalidUser", ignoreCase = true) -> AuthResult.InvalidInput("Incorrect email or password.")
        javaClass.simpleName.contains("WeakPassword", ignoreCase = true) -> AuthResult.InvalidInput("Use a stronger password.")
        javaClass.simpleName.contains("Network", ignoreCase = true) -> AuthResult.InvalidInput("Check your connection and try again.")
        privateMessage -> AuthResult.Success()
        else -> AuthResult.UnknownError("Authentication could not be completed. Please try again.")
    }
}

/**
 * A network failure is recognised by either class name or message text. Every other failure gets
 * the generic text, and both outcomes are InvalidInput.
 */
private fun Exception.toEmailVerificationRefreshResult(): AuthResult {
    val isNetworkError = javaClass.simpleName.contains("Network", ignoreCase = true) ||
        message?.contains("network", ignoreCase = true) == true
    return if (isNetworkError) {
        AuthResult.InvalidInput("Could not refresh verification status. Check your connection and try again.")
    } else {
        AuthResult.InvalidInput("Authentication status could not be confirmed. Please try again.")
    }
}

/** Maps a failure while reading the account to a user-facing message. */
private fun Exception.toAccountResolutionResult(): AuthResult = AuthResult.InvalidInput(
    FirestoreAccountResolutionErrorMapper.messageFor(
        code = (this as? FirebaseFirestoreException)?.code?.name,
        exceptionClass = javaClass.simpleName,
        message = message,
        purpose = "read"
    )
)

/** Maps a failure while creating the account to a user-facing message. */
private fun Exception.toAccountCreationResult(): AuthResult = AuthResult.InvalidInput(
    FirestoreAccountResolutionErrorMapper.messageFor(
        code = (this as? FirebaseFirestoreException)?.code?.name,
        exceptionClass = javaClass.simpleName,
        message = message,
        purpose = "create"
    )
)

private fun Exception.toProfileSetupResult(): AuthResult {
    // Checked before the generic mapping so a taken username surfaces as its own result instead of
    // a message.
    if (LocalProfileSetupErrorMapper.isUsernameTaken(javaClass.simpleName, message)) {
        return AuthResult.UsernameAlreadyUsed
    }
    // Map the Firestore code and exception class to a specific message.
    return AuthResult.InvalidInput(
        LocalProfileSetupErrorMapper.messageFor(
            code = (this as? FirebaseFirestoreException)?.code?.name,
            exceptionClass = javaClass.simpleName,
            message = message
        )
    )
}

private fun Exception.toBusinessProfileSetupResult(): AuthResult {
    // The taken-handle check precedes the incomplete-account check, and both precede the generic
    // mapper.
    if (BusinessProfileSetupErrorMapper.isHandleTaken(javaClass.simpleName, message)) {
        return AuthResult.BusinessHandleAlreadyUsed
    }
    if (javaClass.simpleName.contains("InvalidAccountDocument", ignoreCase = true)) {
        return AuthResult.InvalidInput("Your account setup is incomplete. Please log in again.")
    }
    // Map the Firestore code and exception class to a specific message.
    return AuthResult.InvalidInput(
        BusinessProfileSetupErrorMapper.messageFor(
            code = (this as? FirebaseFirestoreException)?.code?.name,
            exceptionClass = javaClass.simpleName,
            message = message
        )
    )
}

/**
 * Sanitizes raw exception text for diagnostics: redacts e-mail addresses, long
 * numbers and credential-like values, flattens line breaks and caps the length
 * at 300 characters.
 */
private fun String?.safeProfileSetupDiagnosticMessage(): String {
    val original = this
    // Null, empty or whitespace-only input gives the literal "none".
    if (original.isNullOrBlank()) return "none"
    // Steps run in order. The number pattern needs at least 8 characters, e.g. "+1 555-123-4567"
    // becomes "[redacted-number]". A key/value such as "token: abc" becomes "token=[redacted]".
    // Line breaks are flattened before take(300), so the 300 characters count the single-line
    // text.
    return original
        .replace(Regex("""[A-Z0-9._%+-]+@[A-Z0-9.-]+\.[A-Z]{2,}""", RegexOption.IGNORE_CASE), "[redacted-email]")
        .replace(Regex("""\+?\d[\d -]{6,}\d"""), "[redacted-number]")
        .replace(Regex("""(?i)(password|token|otp|verificationId)\s*[:=]\s*\S+"""), "$1=[redacted]")
        .replace('\n', ' ')
        .replace('\r', ' ')
        .take(300)
}

/** Firestore failure descriptor that never includes the raw exception message. */
private fun Exception.safeFirestoreDiagnostic(): String {
    // For exceptions that are not Firestore exceptions, the code is reported as "none".
    val code = (this as? FirebaseFirestoreException)?.code?.name ?: "none"
    return "firestore error; code=$code; exception=${javaClass.simpleName}"
}

/** Maps a Google sign-in failure to a user-facing result. */
private fun Throwable.toGoogleAuthResult(): AuthResult {
    val className = javaClass.simpleName
    // Cancellation and missing-account cases are checked before the configuration policy. The
    // configuration policy is checked before the generic GetCredentialException branch, so
    // configuration failures among credential exceptions get the specific message.
    return when {
        this is GetCredentialCancellationException ->
            AuthResult.Cancelled
        this is NoCredentialException ->
            AuthResult.InvalidInput("No Google Account was found on this device. Add a Google account or use email login.")
        GoogleAuthErrorPolicy.isConfigurationFailure(className, message) ->
            AuthResult.InvalidInput("Google sign-in is not configured for this build.")
        this is GetCredentialException ->
            if (className.contains("Network", ignoreCase = true) ||
                message?.contains("network", ignoreCase = true) == true) {
                AuthResult.InvalidInput("Couldn't sign in. Check your connection and try again.")
            } else {
                AuthResult.UnknownError("Google sign-in failed. Please try again.")
            }
        this is ClearCredentialException -> {
            // A failure to clear credentials is non-fatal.
            AuthResult.Success()
        }
        // A Firebase collision arriving through this path maps to the same AccountCollision result
        // as email sign-in.
        this is FirebaseAuthUserCollisionException ->
            AuthResult.AccountCollision
        else ->
            AuthResult.UnknownError("Google sign-in failed. Please try again.")
    }
}
