/*
 * Lists the Firestore queries the app names, each with a short name for logs and a text
 * description of the collection and the fields it filters on.
 */
package com.drarara.app.model

internal enum class FirestoreFeature(
    val logName: String,
    val queryPath: String
) {
    /**
     * Incoming and outgoing friend requests share the logName friendRequests and differ only in
     * queryPath, so logName alone does not tell them apart.
     */
    IncomingFriendRequests(
        logName = "friendRequests",
        queryPath = "friendRequests[toUid,status]"
    ),
    OutgoingFriendRequests(
        logName = "friendRequests",
        queryPath = "friendRequests[fromUid,status]"
    ),
    Friendships(
        logName = "friendships",
        queryPath = "friendships[memberUids array-contains]"
    ),
    DirectConversations(
        logName = "directConversations",
        queryPath = "conversations[memberUids array-contains,type=direct]"
    ),
    BusinessCustomerConversations(
        logName = "businessCustomerConversations",
        queryPath = "conversations[memberUids array-contains,type=business_customer]"
    ),
    /**
     * This entry describes two steps: reading clubMemberships by uid, then the conversation whose
     * ID is club_ followed by the club ID.
     */
    ClubConversations(
        logName = "clubConversations",
        queryPath = "clubMemberships[uid] -> conversations/club_{clubId}"
    ),
    ConversationMessages(
        logName = "messages",
        queryPath = "conversations/{conversationId}/messages"
    ),
    CallRequests(
        logName = "callRequests",
        queryPath = "callRequests[receiverUid,status]"
    ),
    PublicDirectory(
        logName = "publicDirectory",
        queryPath = "publicDirectory[accountType,normalizedHandle]"
    )
}
