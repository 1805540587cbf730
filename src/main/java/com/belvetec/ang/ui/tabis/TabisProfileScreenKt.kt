package com.belvetec.ang.ui.tabis

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.belvetec.ang.R
import kotlinx.coroutines.launch

private fun refreshProfile(
    scope: kotlinx.coroutines.CoroutineScope,
    isLoadingProfile: MutableState<Boolean>,
    profileState: MutableState<TabisUserProfile>
) {
    isLoadingProfile.value = true
    // Only a non-null profile replaces the current state, so a failed fetch keeps the previously
    // shown profile instead of clearing it.
    scope.launch {
        val profile = TabisSecurityManager.fetchProfileMe().first
        if (profile != null) {
            profileState.value = profile
        }
        // Reset runs on both success and failure, so the loading flag never stays stuck after a
        // null result.
        isLoadingProfile.value = false
    }
}

private fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // "Tabis ID" is only the clip label; the copied content is the text argument.
    clipboard.setPrimaryClip(ClipData.newPlainText("Tabis ID", text))
    Toast.makeText(context, context.getString(R.string.tabis_profile_copied_id), Toast.LENGTH_SHORT).show()
}

@Composable private fun topUpDialogTitle(color: Color) {
    Text(stringResource(R.string.tabis_profile_topup_dialog_title), color = color, fontWeight = FontWeight.Bold)
}
