/*
 * Screens the app may open at startup, chosen by AuthStartupRouter.
 */
package com.drarara.app.model

enum class AuthStartupRoute {
    Loading,
    Welcome,
    LocalSetup,
    BusinessSetup,
    LocalHome,
    BusinessHome
}
