package com.drarara.app.model

// Bound reference to toSafePublicDirectoryData for a fixed business profile.
private class SafePublicDirectoryDataFunction(
    private val business: BusinessProfile
) : Function2<Any, Any, Map<String, Any?>> {
    /**
     * Both arguments are typed Any and are forwarded unchecked to the captured profile.
     */
    override fun invoke(user: Any, transactions: Any): Map<String, Any?> {
        return business.toSafePublicDirectoryData(user, transactions)
    }
}
