/*
 * Defines four fixed media kinds as enum constants, one of which is None.
 */
package com.drarara.app.model

enum class LocalMomentMediaType {
    None,
    Image,
    Video,
    Audio
}
