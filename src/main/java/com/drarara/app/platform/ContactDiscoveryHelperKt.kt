/*
 * Lowercases a name, turns every character other than a-z, 0-9 and space into a space, trims it
 * and collapses runs of spaces, so "O'Neil, Amy" becomes "o neil amy".
 */
@file:JvmName("ContactDiscoveryHelperKt")

package com.drarara.app.platform

fun String.normalizeContactKey(): String =
    lowercase()
        .replace(Regex("[^a-z0-9 ]"), " ")
        .trim()
        .replace(Regex("\\s+"), " ")
