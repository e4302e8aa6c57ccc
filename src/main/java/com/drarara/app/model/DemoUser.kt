/*
 * An immutable record for one entry in demoUsers.
 */
package com.drarara.app.model

data class DemoUser(
    val id: String,
    val name: String,
    val city: String,
    val neighborhood: String,
    val hometown: String,
    val interests: List<String>
)
