package com.belvetec.ang.dto.entities

// The part of a server's profile that the picker shows: its name and address.
data class ProfileItem(
    val remarks: String,
    val server: String,
    val serverPort: String
)
