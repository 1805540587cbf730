package com.belvetec.ang.ui.tabis

// One message of the support chat; isFromUser tells the user's own messages from the support's.
data class TabisSupportMessage(
    val text: String,
    val isFromUser: Boolean,
    val createdAt: String
)
