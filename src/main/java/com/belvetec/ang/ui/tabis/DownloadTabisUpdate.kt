/*
 * Downloads and installs the APK at the update's URL through TabisUpdateManager, copying each
 * progress value into downloadProgress as it arrives. Afterwards isDownloadingUpdate is cleared.
 * Success sets updateInfo to null, and failure shows the tabis_update_failed toast instead.
 */
package com.belvetec.ang.ui.tabis

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.belvetec.ang.R
import com.belvetec.ang.extension.toastError

internal suspend fun downloadTabisUpdate(
    context: Context,
    update: TabisAppUpdateInfo,
    downloadProgress: MutableIntState,
    isDownloadingUpdate: MutableState<Boolean>,
    updateInfo: MutableState<TabisAppUpdateInfo?>
) {
    val success = TabisUpdateManager.downloadAndInstallApk(
        context = context,
        downloadUrl = update.downloadUrl,
        onProgress = { downloadProgress.intValue = it }
    )
    isDownloadingUpdate.value = false
    if (success) {
        updateInfo.value = null
    } else {
        context.toastError(R.string.tabis_update_failed)
    }
}
