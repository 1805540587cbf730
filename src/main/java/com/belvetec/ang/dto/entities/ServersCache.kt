package com.belvetec.ang.dto.entities

// One server of the list, kept under its guid.
data class ServersCache(
    val guid: String,
    val profile: ProfileItem
)
