/*
 * Lists the two account kinds, each with its display label.
 */
package com.drarara.app.model

enum class AccountType(val label: String) {
    LocalUser("Local"),
    Business("Business")
}
