/*
 * Persists authentication and profile state in one private SharedPreferences file as flat strings.
 * Most records are lists of fields, each Base64url-encoded and joined with "|". Decoding splits on
 * "|", reverses the encoding for each field, and wraps the whole parse in runCatching so that a
 * malformed record comes back as null. Sessions, local profiles and business profiles are each
 * stored under a key derived from an id, plus an index string set of ids that the load-all and
 * lookup methods walk. The active session and the pending auth state sit under fixed keys, and
 * saving the active session also writes its per-account record.
 */
package com.drarara.app.platform

import android.content.Context
import android.content.SharedPreferences
import com.drarara.app.model.AccountType
import com.drarara.app.model.AuthSession
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.PendingAuthState
import com.drarara.app.model.SessionStore
import com.drarara.app.model.UserProfile
import com.drarara.app.model.VerificationMethod
import com.drarara.app.model.VerifiedIdentifier
import java.nio.charset.StandardCharsets
import java.util.Base64

/**
 * Implements SessionStore over a single prefs instance; every write is committed asynchronously
 * with apply().
 */
class AndroidSessionStore(
    context: Context
) : SessionStore {
    /**
     * Using applicationContext means the store keeps no reference to the Context passed in, such
     * as an Activity.
     */
    private val prefs = context.applicationContext.getSharedPreferences("justlocalz_auth", Context.MODE_PRIVATE)

    /**
     * Returns null both when nothing is stored and when the stored string fails to decode.
     */
    override fun loadActiveSession(): AuthSession? = prefs.getString(KEY_ACTIVE_SESSION, null)?.let(::decodeSession)

    override fun saveActiveSession(session: AuthSession) {
        prefs.edit().putString(KEY_ACTIVE_SESSION, encodeSession(session)).apply()
        // Also indexes the session by account id, so findSessionByIdentifier can still locate it
        // after the active session is cleared.
        saveSessionRecord(session)
    }

    override fun clearActiveSession() {
        prefs.edit().remove(KEY_ACTIVE_SESSION).apply()
    }

    override fun loadPendingAuth(): PendingAuthState? {
        val raw = prefs.getString(KEY_PENDING, null) ?: return null
        // Only the identifier field is Base64-encoded here. The enum names and the boolean are
        // stored as plain text, matching savePendingAuth.
        val parts = raw.split("|")
        // An unknown enum name, a missing first field or invalid Base64 makes runCatching yield
        // null. A blank second field maps to a null verification method. A missing fourth field
        // reads as false, because null.toBoolean() is false.
        return runCatching {
            PendingAuthState(
                accountType = AccountType.valueOf(parts[0]),
                verificationMethod = parts.getOrNull(1).orEmpty().takeIf { it.isNotBlank() }?.let { VerificationMethod.valueOf(it) },
                normalizedIdentifier = parts.getOrNull(2).orEmpty().fromStore(),
                isLogin = parts.getOrNull(3).toBoolean()
            )
        }.getOrNull()
    }

    /**
     * Writes four "|"-joined fields. A null verification method is stored as an empty string,
     * which loadPendingAuth turns back into null.
     */
    override fun savePendingAuth(pendingAuthState: PendingAuthState) {
        prefs.edit().putString(
            KEY_PENDING,
            listOf(
            pendingAuthState.accountType.name,
            pendingAuthState.verificationMethod?.name.orEmpty(),
            pendingAuthState.normalizedIdentifier.toStore(),
            pendingAuthState.isLogin.toString()
            ).joinToString("|")
        ).apply()
    }

    override fun clearPendingAuth() {
        prefs.edit().remove(KEY_PENDING).apply()
    }

    /**
     * Writes the profile and adds its id to the index set in one editor. The + builds a new set
     * rather than mutating the set returned by getStringSet. Saving the same userId again
     * overwrites the record and leaves the set unchanged.
     */
    override fun saveLocalUserProfile(profile: UserProfile) {
        prefs.edit()
            .putString(localProfileKey(profile.userId), encodeUserProfile(profile))
            .putStringSet(KEY_LOCAL_PROFILE_IDS, (localProfileIds() + profile.userId).toSet())
            .apply()
    }

    override fun loadLocalUserProfile(accountId: String): UserProfile? =
        prefs.getString(localProfileKey(accountId), null)?.let(::decodeUserProfile)

    /**
     * Ids whose record is missing or fails to decode are dropped without error.
     */
    override fun loadAllLocalUserProfiles(): List<UserProfile> =
        localProfileIds().mapNotNull(::loadLocalUserProfile)

    override fun saveBusinessProfile(profile: BusinessProfile) {
        prefs.edit()
            .putString(businessProfileKey(profile.ownerAccountId), encodeBusinessProfile(profile))
            .putStringSet(KEY_BUSINESS_PROFILE_IDS, (businessProfileIds() + profile.ownerAccountId).toSet())
            .apply()
    }

    override fun loadBusinessProfile(accountId: String): BusinessProfile? =
        prefs.getString(businessProfileKey(accountId), null)?.let(::decodeBusinessProfile)

    override fun loadAllBusinessProfiles(): List<BusinessProfile> =
        businessProfileIds().mapNotNull(::loadBusinessProfile)

    /**
     * Keyed by accountId, so a later save for the same account replaces the earlier record.
     */
    override fun saveSessionRecord(session: AuthSession) {
        prefs.edit()
            .putString(sessionKey(session.accountId), encodeSession(session))
            .putStringSet(KEY_SESSION_IDS, (sessionIds() + session.accountId).toSet())
            .apply()
    }

    /**
     * Decodes every indexed session and returns the first match. If several accounts share an
     * identifier, the set's iteration order decides which one is returned.
     */
    override fun findSessionByIdentifier(method: VerificationMethod, normalizedIdentifier: String): AuthSession? =
        sessionIds()
            .mapNotNull { accountId -> prefs.getString(sessionKey(accountId), null)?.let(::decodeSession) }
            .firstOrNull {
                it.verifiedIdentifier.method == method &&
                    it.verifiedIdentifier.normalizedValue.equals(normalizedIdentifier, ignoreCase = method == VerificationMethod.Email)
            }

    /**
     * Removes all three per-account records and drops the id from each index set in a single
     * apply(). The sets are read before the edit, and the minus yields new sets.
     */
    override fun deleteAccount(accountId: String) {
        prefs.edit()
            .remove(sessionKey(accountId))
            .remove(localProfileKey(accountId))
            .remove(businessProfileKey(accountId))
            .putStringSet(KEY_SESSION_IDS, sessionIds() - accountId)
            .putStringSet(KEY_LOCAL_PROFILE_IDS, localProfileIds() - accountId)
            .putStringSet(KEY_BUSINESS_PROFILE_IDS, businessProfileIds() - accountId)
            .apply()
        // The active session is cleared only when it belongs to the deleted account; an active
        // session for any other account stays.
        if (loadActiveSession()?.accountId == accountId) {
            clearActiveSession()
        }
    }

    /**
     * Missing keys yield an empty set, so callers never receive null.
     */
    private fun sessionIds(): Set<String> = prefs.getStringSet(KEY_SESSION_IDS, emptySet()).orEmpty()
    private fun localProfileIds(): Set<String> = prefs.getStringSet(KEY_LOCAL_PROFILE_IDS, emptySet()).orEmpty()
    private fun businessProfileIds(): Set<String> = prefs.getStringSet(KEY_BUSINESS_PROFILE_IDS, emptySet()).orEmpty()

    /**
     * The field order here defines the positions decodeSession reads. Fields added later must go
     * at the end, where the decoder treats them as optional.
     */
    private fun encodeSession(session: AuthSession): String = listOf(
        session.accountId,
        session.accountType.name,
        session.verifiedIdentifier.method.name,
        session.verifiedIdentifier.normalizedValue,
        session.verifiedIdentifier.verifiedAt.toString(),
        session.setupCompleted.toString(),
        session.isGuest.toString(),
        session.signedIn.toString(),
        session.createdAt.toString(),
        session.setupStep.toString()
    ).joinEncoded()

    /**
     * Indices 0 to 8 are required, and any missing one makes the result null. The setupStep at
     * index 9 is optional, so a record with nine fields decodes with setupStep 0.
     */
    private fun decodeSession(raw: String): AuthSession? = runCatching {
        val parts = raw.split("|").map { it.fromStore() }
        AuthSession(
            accountId = parts[0],
            accountType = AccountType.valueOf(parts[1]),
            verifiedIdentifier = VerifiedIdentifier(
                method = VerificationMethod.valueOf(parts[2]),
                normalizedValue = parts[3],
                verifiedAt = parts[4].toLong()
            ),
            setupCompleted = parts[5].toBoolean(),
            isGuest = parts[6].toBoolean(),
            signedIn = parts[7].toBoolean(),
            createdAt = parts[8].toLong(),
            setupStep = parts.getOrNull(9)?.toIntOrNull() ?: 0
        )
    }.getOrNull()

    /**
     * List fields are first joined with LIST_SEPARATOR and then Base64-encoded like every other
     * field, so the inner separator cannot clash with "|". Nullable numbers become empty strings.
     */
    private fun encodeUserProfile(profile: UserProfile): String = listOf(
        profile.userId,
        profile.fullName,
        profile.username,
        profile.bio,
        profile.avatarType,
        profile.avatarValue,
        profile.currentCity,
        profile.neighborhood,
        profile.hometown,
        profile.interests.joinToString(LIST_SEPARATOR),
        profile.citiesKnown.joinToString(LIST_SEPARATOR),
        profile.travelHelpCities.joinToString(LIST_SEPARATOR),
        profile.roleTags.joinToString(LIST_SEPARATOR),
        profile.profilePrivacy,
        profile.allowConnectRequests.toString(),
        profile.showNeighborhood.toString(),
        profile.showActivity.toString(),
        profile.discoveryRadiusMode,
        profile.discoveryRadiusMeters?.toString().orEmpty(),
        profile.lastKnownApproxLatitude?.toString().orEmpty(),
        profile.lastKnownApproxLongitude?.toString().orEmpty(),
        profile.lastKnownLocationUpdatedAt?.toString().orEmpty()
    ).joinEncoded()

    /**
     * Fields 0 to 16 are required. From index 17 on, missing or unparsable values fall back: a
     * blank radius mode becomes "city", and the radius and location fields become null.
     */
    private fun decodeUserProfile(raw: String): UserProfile? = runCatching {
        val parts = raw.split("|").map { it.fromStore() }
        UserProfile(
            userId = parts[0],
            fullName = parts[1],
            username = parts[2],
            bio = parts[3],
            avatarType = parts[4],
            avatarValue = parts[5],
            currentCity = parts[6],
            neighborhood = parts[7],
            hometown = parts[8],
            interests = parts[9].splitList(),
            citiesKnown = parts[10].splitList(),
            travelHelpCities = parts[11].splitList(),
            roleTags = parts[12].splitList(),
            profilePrivacy = parts[13],
            allowConnectRequests = parts[14].toBoolean(),
            showNeighborhood = parts[15].toBoolean(),
            showActivity = parts[16].toBoolean(),
            discoveryRadiusMode = parts.getOrNull(17).orEmpty().ifBlank { "city" },
            discoveryRadiusMeters = parts.getOrNull(18)?.toIntOrNull(),
            lastKnownApproxLatitude = parts.getOrNull(19)?.toDoubleOrNull(),
            lastKnownApproxLongitude = parts.getOrNull(20)?.toDoubleOrNull(),
            lastKnownLocationUpdatedAt = parts.getOrNull(21)?.toLongOrNull()
        )
    }.getOrNull()

    /**
     * Positions here must match decodeBusinessProfile, which reads every field from
     * discoveryRadiusMode onward as optional.
     */
    private fun encodeBusinessProfile(profile: BusinessProfile): String = listOf(
        profile.businessId,
        profile.ownerAccountId,
        profile.businessName,
        profile.businessHandle,
        profile.category,
        profile.description,
        profile.avatarValue,
        profile.verifiedPhone,
        profile.verifiedEmail,
        profile.city,
        profile.neighborhood,
        profile.publicAddress,
        profile.openingHours,
        profile.services.joinToString(LIST_SEPARATOR),
        profile.priceRange,
        profile.visitOptions,
        profile.showPhone.toString(),
        profile.showEmail.toString(),
        profile.showAddress.toString(),
        profile.allowCustomerMessages.toString(),
        profile.accountVerificationStatus,
        profile.createdAt.toString(),
        profile.discoveryRadiusMode,
        profile.discoveryRadiusMeters?.toString().orEmpty(),
        profile.diningServices.joinToString(LIST_SEPARATOR),
        profile.tableBookingEnabled.toString(),
        profile.onlineBookableTables.toString(),
        profile.maxGuestsPerBooking.toString(),
        profile.bookingIntervalMinutes.toString(),
        profile.minimumAdvanceMinutes.toString(),
        profile.bookingHorizonDays.toString(),
        profile.galleryUrls.joinToString(LIST_SEPARATOR),
        profile.paymentOnboardingStatus,
        profile.bannerImageUrl
    ).joinEncoded()

    /**
     * Fields 0 to 21 are required and later fields have defaults. A 22-field record therefore
     * decodes with table booking off, 0 tables, 8 guests, 30-minute intervals, 60 minutes minimum
     * advance, a 7-day horizon, no gallery, "NOT_AVAILABLE" payment status and an empty banner.
     * tableBookingEnabled uses the strict parse, so anything other than "true" or "false" also
     * gives false.
     */
    private fun decodeBusinessProfile(raw: String): BusinessProfile? = runCatching {
        val parts = raw.split("|").map { it.fromStore() }
        BusinessProfile(
            businessId = parts[0],
            ownerAccountId = parts[1],
            businessName = parts[2],
            businessHandle = parts[3],
            category = parts[4],
            description = parts[5],
            avatarValue = parts[6],
            verifiedPhone = parts[7],
            verifiedEmail = parts[8],
            city = parts[9],
            neighborhood = parts[10],
            publicAddress = parts[11],
            openingHours = parts[12],
            services = parts[13].splitList(),
            priceRange = parts[14],
            visitOptions = parts[15],
            showPhone = parts[16].toBoolean(),
            showEmail = parts[17].toBoolean(),
            showAddress = parts[18].toBoolean(),
            allowCustomerMessages = parts[19].toBoolean(),
            accountVerificationStatus = parts[20],
            createdAt = parts[21].toLong(),
            discoveryRadiusMode = parts.getOrNull(22).orEmpty().ifBlank { "city" },
            discoveryRadiusMeters = parts.getOrNull(23)?.toIntOrNull(),
            diningServices = parts.getOrNull(24).orEmpty().splitList(),
            tableBookingEnabled = parts.getOrNull(25)?.toBooleanStrictOrNull() ?: false,
            onlineBookableTables = parts.getOrNull(26)?.toIntOrNull() ?: 0,
            maxGuestsPerBooking = parts.getOrNull(27)?.toIntOrNull() ?: 8,
            bookingIntervalMinutes = parts.getOrNull(28)?.toIntOrNull() ?: 30,
            minimumAdvanceMinutes = parts.getOrNull(29)?.toIntOrNull() ?: 60,
            bookingHorizonDays = parts.getOrNull(30)?.toIntOrNull() ?: 7,
            galleryUrls = parts.getOrNull(31).orEmpty().splitList(),
            paymentOnboardingStatus = parts.getOrNull(32).orEmpty().ifBlank { "NOT_AVAILABLE" },
            bannerImageUrl = parts.getOrNull(33).orEmpty()
        )
    }.getOrNull()

    // Each field is Base64-encoded so the "|" separator never appears inside a value.
    private fun List<String>.joinEncoded(): String = joinToString("|") { it.toStore() }

    /**
     * Blank entries are dropped, so an empty field decodes to an empty list. A stored list of "x",
     * "" and "y" comes back as ["x", "y"].
     */
    private fun String.splitList(): List<String> =
        split(LIST_SEPARATOR).filter { it.isNotBlank() }

    /**
     * The URL-safe alphabet without padding contains no "|", which keeps the field delimiter
     * unambiguous.
     */
    private fun String.toStore(): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(toByteArray(StandardCharsets.UTF_8))

    /**
     * Throws on invalid Base64; callers rely on runCatching to turn that into a null record.
     */
    private fun String.fromStore(): String =
        String(Base64.getUrlDecoder().decode(this), StandardCharsets.UTF_8)

    /**
     * The key prefixes keep the three record kinds for one account id apart within the same file.
     */
    private fun sessionKey(accountId: String): String = "session_$accountId"
    private fun localProfileKey(accountId: String): String = "local_profile_$accountId"
    private fun businessProfileKey(accountId: String): String = "business_profile_$accountId"

    private companion object {
        const val KEY_ACTIVE_SESSION = "active_session"
        const val KEY_PENDING = "pending_auth"
        const val KEY_SESSION_IDS = "session_ids"
        const val KEY_LOCAL_PROFILE_IDS = "local_profile_ids"
        const val KEY_BUSINESS_PROFILE_IDS = "business_profile_ids"
        /**
         * The ASCII unit separator, a control character that ordinary text rarely contains, used
         * between list entries.
         */
        const val LIST_SEPARATOR = "\u001F"
    }
}
