/*
 * Checks and normalizes sign-up input (phone, email, password, username, business handle) and
 * returns a result pairing the normalized value, where there is one, with a validity flag and a
 * message for the first rule broken. Each validator runs its checks in a fixed order and stops at
 * the first failure, so earlier messages hide later ones. The masking helpers build display labels
 * for a verified identifier that show only a few characters.
 */
package com.drarara.app.model

object AuthValidators {
    /**
     * Matches the whole string: 3 to 20 lowercase letters, digits, underscores or periods. Where
     * periods may appear is checked separately in validateUsername.
     */
    private val usernameRegex = Regex("^[a-z0-9_.]{3,20}$")
    /**
     * Applies only to the part after business@, allowing the same characters as usernames but up
     * to 32 of them.
     */
    private val handleSuffixRegex = Regex("^[a-z0-9_.]{3,32}$")
    private val emailRegex = Regex("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$", RegexOption.IGNORE_CASE)

    private val reservedUsernames = setOf(
        "admin", "administrator", "support", "help", "official", "justlocalz", "business",
        "security", "moderator", "system", "firebase", "null", "root", "login", "logout"
    )

    /**
     * Compared against the handle suffix, so every reserved username is also blocked as a business
     * handle.
     */
    private val reservedBusinessHandles =
        reservedUsernames + setOf("firebase", "google", "otp", "email")

    /**
     * A leading plus and all other non-digits are dropped from both parts, so "+91" and "98765
     * 43210" give "+919876543210", which is 13 characters and inside 9..16. The code-91 rules run
     * before the general 7..15 check, so an Indian number gets the more specific message.
     */
    fun validatePhone(countryCode: String, mobileNumber: String): PhoneValidationResult {
        val trimmedCountryCode = countryCode.trim()
        if (trimmedCountryCode.isBlank()) {
            return PhoneValidationResult("", false, "Country code is required.")
        }

        val cleanCountryCode = trimmedCountryCode.removePrefix("+").filter { it.isDigit() }
        if (cleanCountryCode.isBlank()) {
            return PhoneValidationResult("", false, "Country code must include digits.")
        }

        val nationalNumber = mobileNumber.filter { it.isDigit() }
        if (nationalNumber.isBlank()) {
            return PhoneValidationResult("", false, "Mobile number is required.")
        }

        if (cleanCountryCode == "91" && nationalNumber.length != 10) {
            return PhoneValidationResult("", false, "Enter a valid 10-digit Indian mobile number.")
        }

        if (cleanCountryCode == "91" && nationalNumber.first() !in '6'..'9') {
            return PhoneValidationResult("", false, "Indian mobile numbers should start with 6, 7, 8, or 9.")
        }

        if (nationalNumber.length !in 7..15) {
            return PhoneValidationResult("", false, "Enter a reasonable mobile number.")
        }

        // The combined bound rejects inputs whose parts pass on their own: a three-digit code with
        // a 15-digit number gives 19 characters.
        val normalized = "+$cleanCountryCode$nationalNumber"
        if (normalized.length !in 9..16) {
            return PhoneValidationResult("", false, "Enter a valid country code and mobile number.")
        }

        return PhoneValidationResult(normalized, true)
    }

    fun validateEmail(email: String): EmailValidationResult {
        // Trimming and lowercasing come first, so the length check, the pattern check and the
        // returned value all use the same form.
        val normalized = email.trim().lowercase()
        if (normalized.isBlank()) {
            return EmailValidationResult("", false, "Email is required.")
        }
        if (normalized.length > 254) {
            return EmailValidationResult(normalized, false, "Email is too long.")
        }
        if (!emailRegex.matches(normalized)) {
            return EmailValidationResult(normalized, false, "Enter a valid email address.")
        }
        return EmailValidationResult(normalized, true)
    }

    fun validatePassword(
        password: String,
        confirmPassword: String? = null
    ): PasswordValidationResult {
        // Strength is worked out before any rule is checked, so failing results still carry a
        // rating. Any character that is neither a letter nor a digit, a space included, counts as
        // a symbol: "abcd1234" is Medium and valid, and "abc123!@#xyz" is Strong.
        val hasLetter = password.any { it.isLetter() }
        val hasDigit = password.any { it.isDigit() }
        val hasSymbol = password.any { !it.isLetterOrDigit() }
        val strength = when {
            password.length >= 12 && hasLetter && hasDigit && hasSymbol -> "Strong"
            password.length >= 8 && hasLetter && hasDigit -> "Medium"
            else -> "Weak"
        }

        if (password.length < 8) {
            return PasswordValidationResult(false, strength, "Password must be at least 8 characters.")
        }
        if (!hasLetter) {
            return PasswordValidationResult(false, strength, "Password must include at least one letter.")
        }
        if (!hasDigit) {
            return PasswordValidationResult(false, strength, "Password must include at least one number.")
        }
        // A null confirmation skips the match check.
        if (confirmPassword != null && password != confirmPassword) {
            return PasswordValidationResult(false, strength, "Passwords do not match.")
        }
        return PasswordValidationResult(true, strength)
    }

    fun normalizeUsernameCandidate(input: String): String = normalizeUsername(input)

    fun validateUsername(
        input: String,
        existingUsernames: Collection<String>
    ): UsernameValidationResult {
        val username = normalizeUsernameCandidate(input)
        val displayHandle = formatVisibleUsername(username)

        if (username.isBlank()) {
            return UsernameValidationResult("", "@", false, "Username is required.")
        }
        if (!usernameRegex.matches(username)) {
            return UsernameValidationResult(
                username,
                displayHandle,
                false,
                "Use 3-20 lowercase letters, numbers, underscore, or period."
            )
        }
        // The regex allows periods anywhere, so this check rejects forms such as ".abc", "abc."
        // and "a..b".
        if (username.startsWith(".") || username.endsWith(".") || username.contains("..")) {
            return UsernameValidationResult(
                username,
                displayHandle,
                false,
                "Periods cannot start, end, or repeat in a username."
            )
        }
        if (username in reservedUsernames) {
            return UsernameValidationResult(username, displayHandle, false, "This username is reserved.")
        }
        // Existing names go through the same normalization as the input before comparison, so both
        // sides are compared in one form.
        if (existingUsernames.map(::normalizeUsernameCandidate).toSet().contains(username)) {
            return UsernameValidationResult(username, displayHandle, false, "This username is already taken.")
        }
        return UsernameValidationResult(username, displayHandle, true)
    }

    /**
     * Removes one leading business@ after trimming and lowercasing, then adds it back, so "Shop"
     * and "Business@Shop" both give "business@shop".
     */
    fun normalizeBusinessHandle(input: String): String {
        val lower = input.trim().lowercase()
        return "business@${lower.removePrefix("business@")}"
    }

    fun validateBusinessHandle(
        input: String,
        existingHandles: Collection<String>
    ): BusinessHandleValidationResult {
        val handle = normalizeBusinessHandle(input)
        // The prefix test looks at the raw input, so a bare "shop" is rejected here even though it
        // would normalize to "business@shop".
        val lower = input.trim().lowercase()
        if (!lower.startsWith("business@")) {
            return BusinessHandleValidationResult(handle, false, "Business handle must begin with business@.")
        }
        val suffix = handle.removePrefix("business@")
        if (!handleSuffixRegex.matches(suffix)) {
            return BusinessHandleValidationResult(
                handle,
                false,
                "Use letters, numbers, underscore, or period after business@."
            )
        }
        if (suffix in reservedBusinessHandles) {
            return BusinessHandleValidationResult(handle, false, "This business handle is reserved.")
        }
        // Stored handles are normalized too, so a stored "shop" matches an entered
        // "business@shop".
        if (existingHandles.map(::normalizeBusinessHandle).toSet().contains(handle)) {
            return BusinessHandleValidationResult(
                handle,
                false,
                "This business handle is already taken."
            )
        }
        return BusinessHandleValidationResult(handle, true)
    }

    fun safeIdentifierLabel(identifier: VerifiedIdentifier): String = when (identifier.method) {
        VerificationMethod.Sms -> maskPhone(identifier.normalizedValue)
        VerificationMethod.Email -> maskEmail(identifier.normalizedValue)
    }

    /**
     * The prefix is at most three characters taken from the leading run of plus signs and digits.
     * The middle is always six bullets, whatever the length, so "+919876543210" shows as
     * "+91••••••10". A value that starts with any other character gets an empty prefix.
     */
    fun maskPhone(value: String): String {
        val digits = value.filter(Char::isDigit)
        val lastTwo = digits.takeLast(2)
        // Keep only the leading run of '+' and digits before taking the visible prefix
        val countryCodeEndIndex = value.indexOfFirst { it != '+' && !it.isDigit() }
        val prefixEnd = if (countryCodeEndIndex >= 0) countryCodeEndIndex else value.length
        val prefix = value.substring(0, prefixEnd).take(3)
        return "$prefix••••••$lastTwo"
    }

    fun maskEmail(value: String): String {
        val parts = value.split("@", limit = 2)
        if (parts.size != 2) return "verified email"
        val local = parts[0]
        val visibleLength = minOf(2, local.length).coerceAtLeast(1)
        return "${local.take(visibleLength)}•••@${parts[1]}"
    }
}
