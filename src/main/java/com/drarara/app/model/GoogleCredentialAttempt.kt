/*
 * Defines two credential request modes, each with an authorized-accounts filter flag and a log
 * label.
 */
package com.drarara.app.model

enum class GoogleCredentialAttempt(
    val filterAuthorizedAccounts: Boolean,
    val logLabel: String
) {
    AuthorizedOnly(
        filterAuthorizedAccounts = true,
        logLabel = "authorized only"
    ),
    AllAccounts(
        filterAuthorizedAccounts = false,
        logLabel = "all accounts"
    )
}
