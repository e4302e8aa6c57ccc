/*
 * Lists profile actions, each with its display label; the label of None is empty.
 */
package com.drarara.app.model

enum class PeopleProfileAction(val label: String) {
    ViewProfile("View Profile"),
    AddFriend("Add Friend"),
    Request("Request"),
    Requested("Requested"),
    Respond("Respond"),
    Message("Message"),
    NotAccepting("Not accepting requests"),
    None("")
}
