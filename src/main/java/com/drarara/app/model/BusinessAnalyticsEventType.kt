/*
 * Lists the kinds of business analytics event. Each carries a fixed snake_case string in
 * firestoreValue, such as "profile_view" for ProfileView, so callers can map between an enum value
 * and its text.
 */
package com.drarara.app.model

enum class BusinessAnalyticsEventType(val firestoreValue: String) {
    ProfileView("profile_view"),
    SearchImpression("search_impression"),
    SearchProfileOpen("search_profile_open"),
    OfferView("offer_view"),
    OfferLike("offer_like"),
    OfferSave("offer_save"),
    PostLike("post_like"),
    FlashLike("flash_like"),
    MessageStarted("message_started"),
    DirectionClick("direction_click"),
    BusinessSave("business_save"),
    RatingAdded("rating_added")
}
