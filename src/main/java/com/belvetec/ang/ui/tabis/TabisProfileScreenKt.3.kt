package com.belvetec.ang.ui.tabis

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors
import com.belvetec.ang.ui.tabis.theme.TabisShapes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Step 1: moves on to the code step
@Composable
fun profileStep1ConfirmButton(showStep1: MutableState<Boolean>, showStep2: MutableState<Boolean>) {
    // Hides step 1 and shows step 2 in the same click, so only one step is visible at a time.
    Button(
        onClick = {
            showStep1.value = false
            showStep2.value = true
        },
        shape = TabisShapes.pill,
        colors = ButtonDefaults.buttonColors(containerColor = TabisColors.DisconnectedRed)
    ) {
        Text(
            text = stringResource(R.string.tabis_profile_delete_confirm),
            color = Color.White
        )
    }
}

@Composable
fun profileStep1CancelButton(showStep1: MutableState<Boolean>, textColor: Color) {
    // Only hides step 1; step 2 stays closed, so cancelling here ends the flow.
    TextButton(
        onClick = { showStep1.value = false }
    ) {
        Text(
            text = stringResource(R.string.tabis_dialog_cancel),
            color = textColor
        )
    }
}

@Composable
fun profileStep2Message(textColor: Color) {
    Text(
        text = stringResource(R.string.tabis_profile_delete_step2_msg),
        color = textColor,
        fontSize = 14.sp
    )
}

// Step 2: sends the code; shows a spinner while the request is running
@Composable
fun profileStep2SendButton(
    scope: CoroutineScope,
    context: Context,
    isSending: MutableState<Boolean>,
    codeInput: MutableState<String>,
    errorMessage: MutableState<String?>,
    isSuccess: MutableState<Boolean>
) {
    // Sets isSending before launching so the button disables and shows the spinner on the next
    // recomposition, which blocks a second tap while the request runs; sendVerificationCode
    // receives isSending and is responsible for clearing it.
    Button(
        onClick = {
            isSending.value = true
            scope.launch {
                sendVerificationCode(context, isSending, codeInput, errorMessage, isSuccess)
            }
        },
        enabled = !isSending.value,
        shape = TabisShapes.pill,
        colors = ButtonDefaults.buttonColors(containerColor = TabisColors.DisconnectedRed)
    ) {
        // Swaps the label for an 18dp spinner while sending, so the button's content changes size
        // during the request.
        if (isSending.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            // Unlike the other labels, this text is hardcoded rather than loaded from a string
            // resource.
            Text(
                text = "Отправить код",
                color = Color.White
            )
        }
    }
}

@Composable
fun profileStep2CancelButton(showStep2: MutableState<Boolean>, isSending: MutableState<Boolean>, textColor: Color) {
    // Disabled while sending, so the dialog cannot be closed mid-request; the launched coroutine
    // would otherwise keep writing to state for a dismissed step.
    TextButton(
        onClick = { showStep2.value = false },
        enabled = !isSending.value
    ) {
        Text(
            text = stringResource(R.string.tabis_dialog_cancel),
            color = textColor
        )
    }
}
