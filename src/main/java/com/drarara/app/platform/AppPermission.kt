/*
 * Enumerates five device permission kinds: camera, microphone, approximate location, notifications
 * and contacts.
 */
package com.drarara.app.platform

enum class AppPermission {
    Camera,
    Microphone,
    ApproximateLocation,
    Notifications,
    Contacts,
}
