package com.drarara.app.model

// ── Public Reply ──
data class PublicReply(
    val id: String,
    val needCardId: String,
    val authorId: String,
    val authorName: String,
    val text: String,
    val timeLabel: String
)
