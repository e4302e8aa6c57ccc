/*
 * Holds one user action on tagged content and when it happened.
 */
package com.drarara.app.model

data class InterestSignal(
    val uid: String,
    val contentId: String,
    val contentType: String,
    val tags: List<String>,
    val action: InterestAction,
    val createdAtMillis: Long,
)
