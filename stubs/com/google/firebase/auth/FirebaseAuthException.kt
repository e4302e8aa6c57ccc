// Stand-in for com.google.firebase.auth.FirebaseAuthException and its subclasses (firebase-auth).
package com.google.firebase.auth

import com.google.firebase.FirebaseException

/**
 * Unlike firebase-auth, the weak-password exception lacks getReason() and the collision one lacks
 * getEmail().
 */
open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

open class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)

class FirebaseAuthWeakPasswordException(errorCode: String, message: String) :
    FirebaseAuthInvalidCredentialsException(errorCode, message)

class FirebaseAuthUserCollisionException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

class FirebaseAuthInvalidUserException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)
