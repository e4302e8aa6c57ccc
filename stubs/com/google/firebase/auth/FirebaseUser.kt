// Stand-in for com.google.firebase.auth.FirebaseUser and UserInfo (firebase-auth): the signed-in
// account of the FirebaseAuth stand-in.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    email: String?,
    displayName: String?,
    providers: List<String>
) {
    var email: String? = email
        private set

    var displayName: String? = displayName
        private set

    var providerData: List<UserInfo> = providers.map(::UserInfo)
        private set

    /** Google vouches for its emails; email accounts here are never sent a verification link. */
    val isEmailVerified: Boolean get() = providerData.any { it.providerId == GoogleAuthProvider.PROVIDER_ID }

    fun reload(): Task<Void> = auth.reload(this)

    fun delete(): Task<Void> = auth.delete(this)

    internal fun refresh(email: String?, displayName: String?, providers: List<String>) {
        this.email = email
        this.displayName = displayName
        providerData = providers.map(::UserInfo)
    }
}

class UserInfo internal constructor(val providerId: String)
