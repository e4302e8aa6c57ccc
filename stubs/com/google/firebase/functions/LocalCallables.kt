// Part of the firebase-functions stand-in (in place of the project's server functions): the
// callables the app calls, run against the Firestore stand-in as the signed-in user.
package com.google.firebase.functions

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

internal class LocalCallables(app: FirebaseApp) {
    private val firestore = FirebaseFirestore.getInstance(app)
    private val auth = FirebaseAuth.getInstance(app)

    fun run(name: String, data: Map<*, *>): Any? {
        val uid = auth.currentUser?.uid
            ?: throw FirebaseFunctionsException("The function must be called while authenticated.", FirebaseFunctionsException.Code.UNAUTHENTICATED)
        return when (name) {
            else -> throw FirebaseFunctionsException("Function $name not found.", FirebaseFunctionsException.Code.NOT_FOUND)
        }
    }
}
