package com.belvetec.ang.ui.tabis

/**
 * The account as the server reports it; createdAt is the server's timestamp, of which the
 * profile screen shows the date part.
 */
data class TabisUserProfile(
    val email: String,
    val nickname: String,
    val userCode: String,
    val balance: Int,
    val daysRemaining: Int,
    val createdAt: String
)
