/*
 * Lists the reasons a message can be rejected, each paired with a user-facing explanation string.
 */
package com.drarara.app.model

enum class MessageSafetyIssue(val userMessage: String) {
    Blank("Write a message first."),
    TooLong("Message is too long."),
    Abusive("Please keep messages respectful."),
    SymbolSpam("Avoid spammy symbols or repeated characters."),
    PrivateContact("This message may reveal private contact details.")
}
