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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors
import com.belvetec.ang.ui.tabis.theme.TabisShapes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Payment is only possible for an amount of at least 60, after agreeing, and while no request runs.
@Composable
private fun PaymentButton(
    scope: CoroutineScope,
    context: android.content.Context,
    amountText: MutableState<String>,
    agreed: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    error: MutableState<String?>
) {
    // Text that is empty or not a whole number counts as 0, which keeps the button disabled; "75"
    // gives 75 and passes the minimum of 60.
    val amt = amountText(amountText).toIntOrNull() ?: 0
    val canPay = amt >= 60 && isAgreed(agreed) && !isBusy(busy)

    // The lambda is remembered per scope, amount and context, so a click always pays the amount
    // shown when it was last composed; keying on amt rebuilds it as the text changes.
    val onPaymentClick = remember(scope, amt, context) {
        {
            // Busy is set before launching so the button disables and shows the spinner at once,
            // blocking a second click while the flow starts.
            setBusy(busy, true)
            scope.launch { startPaymentFlow(amt, context, busy, error) }
            Unit
        }
    }

    Button(
        onClick = onPaymentClick,
        enabled = canPay,
        shape = TabisShapes.pill,
        colors = ButtonDefaults.buttonColors(containerColor = TabisColors.accentBlue)
    ) {
        // The spinner replaces the label for as long as busy is true.
        if (isBusy(busy)) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text(stringResource(R.string.tabis_profile_proceed_payment), color = Color.White)
        }
    }
}

@Composable
private fun PaymentCancelButton(
    showPaymentDialog: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    textColor: Color
) {
    // Cancel is disabled while a payment request runs, so the dialog cannot be dismissed mid-flow.
    val onCancelDialog = remember { { setDialogOpen(showPaymentDialog, false) } }
    TextButton(
        onClick = onCancelDialog,
        enabled = !isBusy(busy)
    ) {
        Text(stringResource(R.string.tabis_dialog_cancel), color = textColor)
    }
}

@Composable
private fun LogoutButtonLabel(textColor: Color) {
    Text(
        stringResource(R.string.tabis_profile_logout_btn),
        color = textColor,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun LogoutConfirmText(textColor: Color) {
    Text(
        stringResource(R.string.tabis_profile_logout_confirm),
        color = textColor,
        fontSize = 14.sp
    )
}

@Composable
private fun LogoutButton(
    onLogout: () -> Unit,
    showLogoutDialog: MutableState<Boolean>
) {
    val onLogoutConfirmed = remember(onLogout) {
        {
            // The confirm dialog is closed before logging out so it is not left open while
            // onLogout moves away from this screen.
            setConfirmOpen(showLogoutDialog, false)
            // Security state is cleared before the caller's callback runs, so whatever onLogout
            // shows next already sees the user as logged out.
            TabisSecurityManager.logout()
            onLogout()
        }
    }
    Button(
        onClick = onLogoutConfirmed,
        shape = TabisShapes.pill,
        colors = ButtonDefaults.buttonColors(containerColor = TabisColors.disconnectedRed)
    ) {
        Text(stringResource(R.string.tabis_profile_logout_btn), color = Color.White)
    }
}

@Composable
private fun LogoutCancelButton(
    showLogoutDialog: MutableState<Boolean>,
    textColor: Color
) {
    val onCancelConfirm = remember { { setConfirmOpen(showLogoutDialog, false) } }
    TextButton(
        onClick = onCancelConfirm
    ) {
        Text(stringResource(R.string.tabis_dialog_cancel), color = textColor)
    }
}

@Composable
private fun DeleteStep1Text(textColor: Color) {
    Text(
        stringResource(R.string.tabis_profile_delete_step1_msg),
        color = textColor,
        fontSize = 14.sp
    )
}
