package com.belvetec.ang.ui.tabis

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
import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors
import com.belvetec.ang.ui.tabis.theme.TabisShapes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Confirm button of the device dialog: marks the dialog as busy and starts the submit
// coroutine; while busy it shows a spinner instead of its label.
@Composable
private fun DeviceDialogConfirmButton(
    scope: CoroutineScope,
    isSaving: MutableState<Boolean>,
    nameInput: MutableState<String>,
    submit: suspend CoroutineScope.() -> Unit
) {
    // isSaving is set before the launch, so the next recomposition disables the button and a
    // second tap cannot start another submit. Nothing here clears isSaving, so the button stays
    // disabled until it is reset elsewhere. A name of only whitespace also keeps it disabled.
    Button(
        onClick = {
            isSaving.value = true
            scope.launch(block = submit)
        },
        enabled = nameInput.value.trim().toString().isNotBlank() && !isSaving.value,
        shape = TabisShapes.pill,
        colors = ButtonDefaults.buttonColors(containerColor = TabisColors.accentBlue)
    ) {
        // The spinner replaces the label, so the button's content changes while saving.
        if (isSaving.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text(text = stringResource(R.string.tabis_dialog_ok), color = Color.White)
        }
    }
}

// Cancel button of the device dialog: closes the dialog, disabled while a submit is running.
@Composable
private fun DeviceDialogCancelButton(
    showDialog: MutableState<Boolean>,
    isSaving: MutableState<Boolean>,
    textColor: Color
) {
    // This checks the same isSaving flag, so the dialog cannot be closed while a submit is
    // running.
    TextButton(onClick = { showDialog.value = false }, enabled = !isSaving.value) {
        Text(text = stringResource(R.string.tabis_dialog_cancel), color = textColor)
    }
}
