/*
 * Lists the four size variants a collage card can take.
 */
package com.drarara.app.model

enum class CollageCardSize { Square, Wide, Tall, Featured }
