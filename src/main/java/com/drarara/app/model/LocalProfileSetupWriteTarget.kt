/*
 * Setup write targets, each with a path template whose braces name the value it needs.
 */
package com.drarara.app.model

enum class LocalProfileSetupWriteTarget(val pathTemplate: String) {
    Account("accounts/{uid}"),
    UserProfile("userProfiles/{uid}"),
    Handle("handles/{usernameNormalized}"),
    PublicDirectory("publicDirectory/{uid}"),
    SearchIndex("searchIndex/user_{uid}")
}
