/*
 * Creates a top-up payment for the amount and opens the returned address in a browser. The busy
 * flag is cleared whatever the outcome.
 */
package com.belvetec.ang.ui.tabis

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun topUpPayment(
    amount: Int,
    context: Context,
    isSubmittingPayment: MutableState<Boolean>,
    showTopUpDialog: MutableState<Boolean>
) {
    val result = TabisSecurityManager.topUp(amount)
    isSubmittingPayment.value = false
    // A success flag with a blank second value leaves nothing to open, so that case also falls
    // through to the error toast.
    if (result.first && result.second.isNotBlank()) {
        showTopUpDialog.value = false
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(result.second))
            context.startActivity(intent)
        } catch (_: Exception) {
            Toast.makeText(context, "Не удалось открыть браузер", Toast.LENGTH_SHORT).show()
        }
    } else {
        Toast.makeText(context, result.second.ifBlank { "Ошибка создания платежа" }, Toast.LENGTH_SHORT).show()
    }
}
