/*
 * Picks the startup screen from sign-in state and the session, testing conditions in priority
 * order.
 */
package com.drarara.app.model

object AuthStartupRouter {
    fun routeFor(
        resolvingSession: Boolean,
        hasAuthenticatedFirebaseUser: Boolean,
        session: AuthSession?
    ): AuthStartupRoute {
        if (!hasAuthenticatedFirebaseUser) return AuthStartupRoute.Welcome
        // This is checked after the user test, so a missing user shows Welcome even while the
        // session is still resolving.
        if (resolvingSession) return AuthStartupRoute.Loading

        return when {
            session == null || !session.signedIn -> AuthStartupRoute.Welcome
            // The Business case must come before the generic setup case below, or Business
            // accounts would get LocalSetup.
            !session.setupCompleted && session.accountType == AccountType.Business -> AuthStartupRoute.BusinessSetup
            !session.setupCompleted -> AuthStartupRoute.LocalSetup
            session.accountType == AccountType.Business -> AuthStartupRoute.BusinessHome
            else -> AuthStartupRoute.LocalHome
        }
    }
}
