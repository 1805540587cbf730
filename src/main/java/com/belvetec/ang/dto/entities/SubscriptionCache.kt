package com.belvetec.ang.dto.entities

// A subscription, known by its guid.
data class SubscriptionCache(
    val guid: String
)
