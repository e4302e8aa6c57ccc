/*
 * Identity and display details of one side of a call.
 */
package com.drarara.app.model

data class CallParticipant(
    val uid: String,
    val name: String,
    val username: String,
    val avatar: String
)
