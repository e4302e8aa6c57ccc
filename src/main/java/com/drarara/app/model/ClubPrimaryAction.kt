/*
 * Lists the four action states that ClubMembershipPolicy.primaryAction chooses between.
 */
package com.drarara.app.model

enum class ClubPrimaryAction {
    Join,
    Request,
    Requested,
    OpenChat
}
