// Stand-in for com.google.firebase.auth.AuthCredential, GoogleAuthProvider and EmailAuthProvider
// (firebase-auth): a Google ID token handed to the FirebaseAuth stand-in.
package com.google.firebase.auth

abstract class AuthCredential internal constructor(val provider: String)

class GoogleAuthCredential internal constructor(val idToken: String?, val accessToken: String?) :
    AuthCredential(GoogleAuthProvider.PROVIDER_ID)

object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"
    internal const val ISSUER = "https://accounts.google.com"

    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken, accessToken)
}

object EmailAuthProvider {
    const val PROVIDER_ID = "password"
}
