/*
 * Builds the field map for a new account that has not finished setup: setupCompleted false, status
 * active and schema version 1, plus the given account type and sign-in provider.
 */
package com.drarara.app.model

internal object FirestoreAccountDocumentFactory {
    fun incompleteAccountShape(
        accountType: AccountType,
        authProvider: String
    ): Map<String, Any?> = mapOf(
        "uid" to "uid-placeholder",
        "accountType" to accountType.firestoreValue,
        "setupCompleted" to false,
        "status" to "active",
        "authProvider" to authProvider,
        "createdAt" to "serverTimestamp",
        "updatedAt" to "serverTimestamp",
        "schemaVersion" to 1
    )
}
