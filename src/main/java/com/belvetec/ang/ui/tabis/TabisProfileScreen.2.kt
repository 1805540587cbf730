package com.belvetec.ang.ui.tabis

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors
import com.belvetec.ang.ui.tabis.theme.TabisShapes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun deleteOtpContent(email: String, accent: Color, gold: Color, secondary: Color, otp: MutableState<String>, textGray: Color) {
    Column {
        Text(
            text = stringResource(R.string.tabis_profile_delete_otp_msg, email),
            color = accent,
            fontSize = 13.sp
        )
        Spacer(modifier = Modifier.height(12.dp))
        // Input longer than 6 characters is dropped whole, not truncated, so the field keeps its
        // previous value. The numeric keyboard does not stop pasted non-digits.
        OutlinedTextField(
            value = currentInput(otp),
            onValueChange = { v -> if (v.length <= 6) setOtp(otp, v) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("6-значный код", color = textGray) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
            ),
            singleLine = true,
            shape = TabisShapes.input,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = gold,
                unfocusedTextColor = gold,
                focusedBorderColor = TabisColors.disconnectedRed,
                unfocusedBorderColor = secondary,
            )
        )
    }
}

/**
 * The confirm button stays disabled until the trimmed code has at least 4 characters and no delete
 * is in progress. The typed code itself is not passed to onDeleted here.
 */
@Composable
private fun deleteConfirmButton(scope: CoroutineScope, context: Context, onDeleted: () -> Unit, loading: MutableState<Boolean>, otp: MutableState<String>, dialogVisible: MutableState<Boolean>) {
    // Loading is set before the coroutine starts, so a second tap cannot launch a second delete
    // while the first is pending.
    Button(
        onClick = {
            setLoading(loading, true)
            scope.launch {
                // The dialog is hidden before onDeleted runs; the finally block clears loading
                // even if onDeleted throws, so the buttons never stay disabled.
                try {
                    setDialogVisible(dialogVisible, false)
                    onDeleted()
                } finally {
                    setLoading(loading, false)
                }
            }
        },
        enabled = currentInput(otp).trim().length >= 4 && !isLoading(loading),
        shape = TabisShapes.pill,
        colors = ButtonDefaults.buttonColors(
            containerColor = TabisColors.disconnectedRed,
        )
    ) {
        // The spinner replaces the label while loading, so the button keeps its size and shows
        // progress.
        if (isLoading(loading)) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text("Удалить навсегда", color = Color.White)
        }
    }
}

@Composable
private fun cancelButton(dialogVisible: MutableState<Boolean>, loading: MutableState<Boolean>, textGray: Color) {
    // Cancel is disabled during a delete, so the dialog cannot be dismissed while the request
    // runs.
    TextButton(
        onClick = { setDialogVisible(dialogVisible, false) },
        enabled = !isLoading(loading)
    ) {
        Text(stringResource(R.string.tabis_dialog_cancel), color = textGray)
    }
}

/**
 * The code is copied through copyToClipboard, so it stays readable by the clipboard after the
 * dialog closes.
 */
private fun copyOtpAction(otp: String, context: Context) {
    copyToClipboard(context, otp)
}

private fun setProfile(s: MutableState<TabisUserProfile?>, v: TabisUserProfile?) { s.value = v }

private fun setInput(s: MutableState<String>, v: String) { s.value = v }

private fun setOtp(s: MutableState<String>, v: String) { s.value = v }

private fun setLegalDocType(s: MutableState<TabisLegalDocType?>, v: TabisLegalDocType?) { s.value = v }
