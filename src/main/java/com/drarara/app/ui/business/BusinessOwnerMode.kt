/*
 * Eight owner modes; their ordinals follow this declaration order.
 */
package com.drarara.app.ui.business

internal enum class BusinessOwnerMode {
    Profile,
    Stats,
    CreatePost,
    CreateStory,
    CreateOffer,
    Promotions,
    EditProfile,
    Bookings,
}
