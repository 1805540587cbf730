package com.belvetec.ang.ui.tabis

// A newer app version offered by the account server, with the address of its APK.
data class TabisAppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String
)
