/*
 * Returns a notice only when both types are known and differ, saying the existing type was kept;
 * otherwise null.
 */
package com.drarara.app.model

object AccountTypeResolutionPolicy {
    fun noticeForSelection(selected: AccountType?, canonical: AccountType?): String? {
        return if (selected != null && canonical != null && selected != canonical) {
            "This account is already set up as ${canonical.label}. We kept its existing account type."
        } else {
            null
        }
    }
}
