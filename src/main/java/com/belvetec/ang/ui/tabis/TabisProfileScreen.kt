/*
 * Renders a Jetpack Compose profile screen with a header and sync badge, a user card, a balance
 * card with a top-up entry, legal document links and account actions. All screen state lives in
 * remembered MutableState holders created in TabisProfileScreen. These holders are passed by
 * reference to small composables and helpers, which read and write .value so that any change
 * triggers recomposition. The profile is fetched once on entry and again on each badge tap through
 * refreshProfile; until a fetch yields a profile, most shown fields fall back to
 * TabisSecurityManager values. Boolean flags drive the dialogs: top-up, logout, and a chained
 * delete flow of step 1, a step 2 that sends a code, and code entry. Network work is launched from
 * click handlers in the screen's coroutine scope, and each running-request flag blocks that
 * dialog's dismissal and cancel button.
 */
package com.belvetec.ang.ui.tabis

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors
import com.belvetec.ang.ui.tabis.theme.TabisShapes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun TabisProfileScreen(
    isDarkTheme: Boolean,
    onLogout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Coroutines launched here are tied to this composable's place in the tree and are cancelled
    // when the screen leaves composition, so a pending profile fetch, payment or delete request
    // stops with it.
    val scope = rememberCoroutineScope()

    // Every color below is picked once per composition from isDarkTheme and handed down as a plain
    // Color, so the helper composables never read the theme flag themselves.
    val darkText = if (isDarkTheme) TabisColors.darkText else TabisColors.lightText
    val textMuted = if (isDarkTheme) TabisColors.darkTextMuted else TabisColors.lightTextMuted
    val textDim = if (isDarkTheme) TabisColors.darkTextDim else TabisColors.lightTextDim
    val cardColor = if (isDarkTheme) TabisColors.darkCard else TabisColors.lightCard
    val cardSubtle = if (isDarkTheme) TabisColors.darkCardSubtle else TabisColors.lightCardSubtle
    val borderColor = if (isDarkTheme) TabisColors.darkBorder else TabisColors.lightBorder
    val badgeBg = if (isDarkTheme) TabisColors.darkBadgeBg else TabisColors.lightBadgeBg

    // Null until the first fetch returns a profile; refreshProfile never writes null back, so once
    // set it keeps the last good profile even if a later fetch yields nothing.
    val profile = remember { mutableStateOf<TabisUserProfile?>(null) }
    // Drives the sync badge label only; nothing else on the screen is disabled while it is true.
    val isLoadingProfile = remember { mutableStateOf(false) }
    val showTopUpDialog = remember { mutableStateOf(false) }
    // Default amount shown in the top-up dialog. The top-up button resets this to "60" and clears
    // the agreement on every open, so a previous session's input never carries over.
    val amountInput = remember { mutableStateOf("60") }
    val agreed = remember { mutableStateOf(false) }
    // Shared by PaymentButton and PaymentCancelButton and checked by the dialog's
    // onDismissRequest, so one flag freezes the whole top-up dialog while a payment request runs.
    val isSubmittingPayment = remember { mutableStateOf(false) }
    val showLogoutDialog = remember { mutableStateOf(false) }
    val showDeleteStep1Dialog = remember { mutableStateOf(false) }
    val showDeleteStep2Dialog = remember { mutableStateOf(false) }
    val showDeleteOtpDialog = remember { mutableStateOf(false) }
    // Holds the code typed in the last dialog; it is handed to the step 2 send button as well, so
    // that step can reset or prefill it before the code dialog opens.
    val deleteOtpInput = remember { mutableStateOf("") }
    // A single flag covers both the send-code request of step 2 and the final delete request,
    // since both dialogs pass it as their loading state.
    val isDeletingAccount = remember { mutableStateOf(false) }
    // Non-null means a legal document is open; both the document rows on the screen and the links
    // inside the top-up dialog set it, and closing the document sets it back to null.
    val legalDoc = remember { mutableStateOf<TabisLegalDocType?>(null) }

    // Fullscreen legal docs (Terms / Privacy).
    legalDoc.value?.let { type ->
        TabisLegalDocDialog(
            type = type,
            isDarkTheme = isDarkTheme,
            onDismiss = { legalDoc.value = null },
        )
    }

    // Keyed on Unit, so the effect runs once when the screen enters composition and not again on
    // recomposition. refreshProfile launches into the screen scope and returns at once, so the
    // fetch outlives this effect body.
    LaunchedEffect(Unit) {
        refreshProfile(scope, isLoadingProfile, profile)
    }

    // The top-up dialog ignores outside taps and back presses while the payment request runs.
    // This stops the dialog from closing in the middle of a payment.
    if (showTopUpDialog.value) {
        // The whole dialog is composed only while showTopUpDialog is true, so its buttons and body
        // leave composition when it closes, while their state holders stay in the parent.
        AlertDialog(
            onDismissRequest = { if (!isSubmittingPayment.value) showTopUpDialog.value = false },
            confirmButton = {
                PaymentButton(scope, context, amountInput, agreed, isSubmittingPayment, showTopUpDialog)
            },
            dismissButton = { PaymentCancelButton(showTopUpDialog, isSubmittingPayment, textDim) },
            title = { topUpDialogTitle(darkText) },
            text = { topUpDialogBody(textDim, darkText, borderColor, amountInput, agreed, textMuted, legalDoc) },
            shape = TabisShapes.card,
            containerColor = cardColor,
        )
    }

    // Confirming the logout dialog triggers onLogout.
    if (showLogoutDialog.value) {
        // Unlike the top-up and delete dialogs, this one has no busy flag, because the logout
        // confirm does its work synchronously in the click handler.
        AlertDialog(
            onDismissRequest = { showLogoutDialog.value = false },
            confirmButton = { LogoutButton(onLogout, showLogoutDialog) },
            dismissButton = { LogoutCancelButton(showLogoutDialog, textDim) },
            title = { LogoutDialogTitle(darkText) },
            text = { LogoutConfirmText(textMuted) },
            shape = TabisShapes.card,
            containerColor = cardColor,
        )
    }

    // Step 1 has no busy flag either: its confirm only swaps flags and makes no request.
    if (showDeleteStep1Dialog.value) {
        // Step 1's confirm hands off to step 2 through showDeleteStep2Dialog, and step 2 in turn
        // opens the code dialog once the code is sent, so the three dialogs are chained.
        AlertDialog(
            onDismissRequest = { showDeleteStep1Dialog.value = false },
            confirmButton = { profileStep1ConfirmButton(showDeleteStep1Dialog, showDeleteStep2Dialog) },
            dismissButton = { profileStep1CancelButton(showDeleteStep1Dialog, textDim) },
            title = { TabisProfileScreenSingletons.deleteStep1Title() },
            text = { DeleteStep1Text(textMuted) },
            shape = TabisShapes.card,
            containerColor = cardColor,
        )
    }

    if (showDeleteStep2Dialog.value) {
        // Dismissal is blocked while isDeletingAccount is set, so the dialog stays up until the
        // running request finishes. The code dialog below follows the same rule.
        AlertDialog(
            onDismissRequest = { if (!isDeletingAccount.value) showDeleteStep2Dialog.value = false },
            confirmButton = {
                profileStep2SendButton(scope, context, isDeletingAccount, showDeleteStep2Dialog, deleteOtpInput, showDeleteOtpDialog)
            },
            dismissButton = { profileStep2CancelButton(showDeleteStep2Dialog, isDeletingAccount, textDim) },
            title = { TabisProfileScreenSingletons.deleteStep2Title() },
            text = { profileStep2Message(textMuted) },
            shape = TabisShapes.card,
            containerColor = cardColor,
        )
    }

    if (showDeleteOtpDialog.value) {
        // Read here rather than from the email value computed further down, because this dialog
        // block comes first; it uses the same fallback order, profile first and
        // TabisSecurityManager second.
        val emailText = profile.value?.email ?: TabisSecurityManager.userEmail
        AlertDialog(
            onDismissRequest = { if (!isDeletingAccount.value) showDeleteOtpDialog.value = false },
            confirmButton = { deleteConfirmButton(scope, context, onLogout, isDeletingAccount, deleteOtpInput, showDeleteOtpDialog) },
            dismissButton = { cancelButton(showDeleteOtpDialog, isDeletingAccount, textDim) },
            title = { TabisProfileScreenSingletons.deleteOtpTitle() },
            text = { deleteOtpContent(emailText, textMuted, darkText, borderColor, deleteOtpInput, textDim) },
            shape = TabisShapes.card,
            containerColor = cardColor,
        )
    }

    // Each field prefers the fetched profile and otherwise falls back to TabisSecurityManager, so
    // the screen shows something before the first fetch completes or when a fetch returns no
    // profile.
    val email = profile.value?.email ?: TabisSecurityManager.userEmail
    val nickname = profile.value?.nickname ?: TabisSecurityManager.userNickname
    val userCode = profile.value?.userCode ?: TabisSecurityManager.userCode
    val balance = profile.value?.balance ?: TabisSecurityManager.userBalance
    // Unlike the other fields, days remaining has no stored fallback and shows 0 until a profile
    // arrives.
    val daysRemaining = profile.value?.daysRemaining ?: 0
    // Only the first 10 characters are kept, so a longer timestamp is cut to its leading part, and
    // a string of 10 characters or fewer stays whole.
    val createdAt = profile.value?.createdAt?.take(10) ?: TabisSecurityManager.userCreatedAt.take(10)

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp)
            .padding(top = 16.dp, bottom = 104.dp),
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(
                    text = stringResource(R.string.tabis_profile_title),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    color = darkText,
                )
                Text(
                    text = "USER ACCOUNT",
                    fontSize = 10.sp,
                    letterSpacing = 1.sp,
                    color = textDim,
                    fontFamily = FontFamily.Monospace,
                )
            }
            // Tapping the sync badge reloads the profile
            Box(
                modifier = Modifier
                    .clip(TabisShapes.badge)
                    .background(badgeBg)
                    .border(0.5.dp, borderColor, TabisShapes.badge)
                    .clickable { refreshProfile(scope, isLoadingProfile, profile) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                // The label follows isLoadingProfile. It shows the updating text from the moment
                // refreshProfile sets the flag until its coroutine clears it, and the synced text
                // otherwise, including before any fetch has run.
                Text(
                    text = if (isLoadingProfile.value) "ОБНОВЛЕНИЕ..." else "СИНХРОНИЗИРОВАНО",
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.SemiBold,
                    color = TabisColors.connectedGreen,
                )
            }
        }

        Spacer(Modifier.height(20.dp))

        // User card — avatar, name, email, ID and registration date
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(TabisShapes.card)
                .background(cardColor)
                .border(0.5.dp, borderColor, TabisShapes.card)
                .padding(20.dp),
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Avatar
                    Box(
                        modifier = Modifier
                            .size(52.dp)
                            .clip(CircleShape)
                            .background(TabisColors.accentBlueBg),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Takes the first character of the nickname, uppercased, with "U" for an
                        // empty or blank start. For example, "anna" gives "A", while "" and " bob"
                        // both give "U" because take(1) yields "" or " ".
                        Text(
                            text = nickname.take(1).uppercase().ifBlank { "U" },
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            color = TabisColors.accentBlue,
                        )
                    }
                    Spacer(Modifier.width(14.dp))
                    Column {
                        Text(
                            text = nickname,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            color = darkText,
                        )
                        // A blank email shows a fixed placeholder rather than an empty line.
                        Text(
                            text = email.ifBlank { "Не указан" },
                            fontSize = 13.sp,
                            color = textMuted,
                            modifier = Modifier.padding(top = 2.dp),
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))

                // ID row
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(TabisShapes.innerCard)
                        .background(cardSubtle)
                        .border(0.5.dp, borderColor, TabisShapes.innerCard)
                        .clickable { copyUserCode(userCode, context) }
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column {
                            Text(
                                text = stringResource(R.string.tabis_profile_id_label),
                                fontSize = 9.sp,
                                letterSpacing = 1.sp,
                                color = textDim,
                                fontFamily = FontFamily.Monospace,
                            )
                            Text(
                                text = userCode,
                                fontSize = 13.sp,
                                fontFamily = FontFamily.Monospace,
                                fontWeight = FontWeight.SemiBold,
                                color = darkText,
                                modifier = Modifier.padding(top = 2.dp),
                            )
                        }
                        Text(
                            text = "КОПИРОВАТЬ",
                            fontSize = 10.sp,
                            fontFamily = FontFamily.Monospace,
                            fontWeight = FontWeight.Bold,
                            color = TabisColors.accentBlue,
                        )
                    }
                }

                // The registration line is dropped entirely when both the profile and the stored
                // value give a blank string, rather than showing the label with an empty date.
                if (createdAt.isNotBlank()) {
                    Spacer(Modifier.height(10.dp))
                    Text(
                        text = stringResource(R.string.tabis_profile_reg_date, createdAt),
                        fontSize = 11.sp,
                        color = textDim,
                        fontFamily = FontFamily.Monospace,
                    )
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Balance card
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(TabisShapes.card)
                .background(cardColor)
                .border(0.5.dp, borderColor, TabisShapes.card)
                .padding(20.dp),
        ) {
            Column {
                Text(
                    text = stringResource(R.string.tabis_profile_balance_title),
                    fontSize = 10.sp,
                    letterSpacing = 1.sp,
                    color = textDim,
                    fontFamily = FontFamily.Monospace,
                )
                Spacer(Modifier.height(6.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // The balance is interpolated as-is, with no number formatting, before the
                    // currency sign.
                    Text(
                        text = "${balance} ₽",
                        fontSize = 32.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = darkText,
                    )
                    Box(
                        modifier = Modifier
                            .clip(TabisShapes.badge)
                            .background(TabisColors.accentBlueBg)
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                    ) {
                        // The days count is passed as the format argument of the string resource,
                        // so a missing profile reads as 0 days.
                        Text(
                            text = stringResource(R.string.tabis_profile_days_remaining, daysRemaining),
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace,
                            fontWeight = FontWeight.SemiBold,
                            color = TabisColors.accentBlue,
                        )
                    }
                }

                Spacer(Modifier.height(18.dp))

                // Replenish button
                Button(
                    onClick = {
                        agreed.value = false
                        amountInput.value = "60"
                        showTopUpDialog.value = true
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = TabisShapes.pill,
                    colors = ButtonDefaults.buttonColors(containerColor = TabisColors.accentBlue),
                    content = TabisProfileScreenSingletons.topUpButtonLabel,
                )
            }
        }

        Spacer(Modifier.height(20.dp))

        // Legal documents, opened in-app
        Text(
            text = stringResource(R.string.tabis_legal_section_docs),
            fontSize = 10.sp,
            letterSpacing = 1.sp,
            color = textDim,
            fontFamily = FontFamily.Monospace,
            modifier = Modifier.padding(start = 4.dp, bottom = 10.dp),
        )
        // The two rows below only set legalDoc; the document itself is rendered by the
        // TabisLegalDocDialog block at the top of TabisProfileScreen.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(TabisShapes.card)
                .background(cardColor)
                .border(0.5.dp, borderColor, TabisShapes.card)
                .padding(horizontal = 16.dp, vertical = 4.dp),
        ) {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { legalDoc.value = TabisLegalDocType.TERMS }
                        .padding(vertical = 14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            painter = painterResource(R.drawable.ic_description_24dp),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = TabisColors.accentBlue,
                        )
                        Spacer(Modifier.width(12.dp))
                        Text(
                            text = stringResource(R.string.tabis_profile_terms_row),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            color = darkText,
                        )
                    }
                    Text("›", fontSize = 18.sp, color = textDim, fontWeight = FontWeight.Bold)
                }
                // A 0.5 dp strip in the border color acts as the divider between the two document
                // rows.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(0.5.dp)
                        .background(borderColor),
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { legalDoc.value = TabisLegalDocType.PRIVACY }
                        .padding(vertical = 14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            painter = painterResource(R.drawable.ic_privacy_24dp),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = TabisColors.accentBlue,
                        )
                        Spacer(Modifier.width(12.dp))
                        Text(
                            text = stringResource(R.string.tabis_profile_privacy_row),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            color = darkText,
                        )
                    }
                    Text("›", fontSize = 18.sp, color = textDim, fontWeight = FontWeight.Bold)
                }
            }
        }

        Spacer(Modifier.height(24.dp))

        // Account actions
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The button only raises showLogoutDialog; the actual logout happens in LogoutButton
            // after confirmation.
            Button(
                onClick = { showLogoutDialog.value = true },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = TabisShapes.pill,
                colors = ButtonDefaults.buttonColors(containerColor = cardColor),
            ) {
                Text(
                    text = stringResource(R.string.tabis_profile_logout_btn),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = darkText,
                )
            }
            // This text button opens the first step of the account deletion. The deletion
            // continues through step 2 and the code dialog.
            TextButton(
                onClick = { showDeleteStep1Dialog.value = true },
                modifier = Modifier.fillMaxWidth(),
                content = TabisProfileScreenSingletons.deleteButtonLabel,
            )
        }
    }
}

/**
 * Sets the loading flag on the calling thread before launching, so the badge switches to the
 * updating text on the next frame. The coroutine then reads the first component of
 * fetchProfileMe's result and replaces the profile only when it is non-null, and it clears the
 * flag afterwards. Each badge tap calls this again and launches its own fetch.
 */
private fun refreshProfile(
    scope: CoroutineScope,
    isLoadingProfile: MutableState<Boolean>,
    profileState: MutableState<TabisUserProfile?>
) {
    isLoadingProfile.value = true
    scope.launch {
        val profile = TabisSecurityManager.fetchProfileMe().first
        // A null result leaves the previous profile, or the TabisSecurityManager fallbacks, on
        // screen instead of blanking the card.
        if (profile != null) {
            profileState.value = profile
        }
        isLoadingProfile.value = false
    }
}

/**
 * Puts the text on the system clipboard as a plain-text clip labelled "Tabis ID", then shows a
 * short toast with the copied-ID string resource.
 */
private fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("Tabis ID", text))
    Toast.makeText(context, context.getString(R.string.tabis_profile_copied_id), Toast.LENGTH_SHORT).show()
}

/**
 * Split out so the AlertDialog title slot can take a simple lambda.
 */
@Composable private fun topUpDialogTitle(color: Color) {
    Text(stringResource(R.string.tabis_profile_topup_dialog_title), color = color, fontWeight = FontWeight.Bold)
}

/**
 * Shows the message with the target email filled into the string resource, followed by a
 * single-line numeric field bound to otp. Typing is capped at 6 characters, while the confirm
 * button enables from 4 trimmed characters.
 */
@Composable
private fun deleteOtpContent(email: String, messageColor: Color, textColor: Color, borderColor: Color, otp: MutableState<String>, hintColor: Color) {
    Column {
        Text(
            text = stringResource(R.string.tabis_profile_delete_otp_msg, email),
            color = messageColor,
            fontSize = 13.sp
        )
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedTextField(
            value = currentInput(otp),
            onValueChange = { v -> if (v.length <= 6) setOtp(otp, v) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("6-значный код", color = hintColor) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
            ),
            singleLine = true,
            shape = TabisShapes.input,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = textColor,
                unfocusedTextColor = textColor,
                focusedBorderColor = TabisColors.disconnectedRed,
                unfocusedBorderColor = borderColor,
            )
        )
    }
}

/**
 * The confirm button stays disabled until the trimmed code has at least 4 characters and no delete
 * is in progress. The typed code goes to the server, and onDeleted runs once it removed the account.
 */
@Composable
private fun deleteConfirmButton(scope: CoroutineScope, context: Context, onDeleted: () -> Unit, loading: MutableState<Boolean>, otp: MutableState<String>, dialogVisible: MutableState<Boolean>) {
    // setLoading runs before the launch so the button is already disabled when the next frame
    // draws, which stops a second tap from starting a second delete.
    Button(
        onClick = {
            setLoading(loading, true)
            scope.launch {
                // The server checks the code; only a success hides the dialog and runs onDeleted.
                // The finally block clears loading even if the call throws, so the buttons never
                // stay disabled.
                try {
                    deleteAccountComplete(context, onDeleted, otp, loading, dialogVisible)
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
        // The spinner replaces the label for as long as loading is true, with the same size and
        // white color as the payment and send-code spinners.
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

/**
 * Cancel for the code dialog. It is disabled while loading, which matches that dialog's
 * onDismissRequest, so the dialog can only close when no delete request is running.
 */
@Composable
private fun cancelButton(dialogVisible: MutableState<Boolean>, loading: MutableState<Boolean>, textGray: Color) {
    TextButton(
        onClick = { setDialogVisible(dialogVisible, false) },
        enabled = !isLoading(loading)
    ) {
        Text(stringResource(R.string.tabis_dialog_cancel), color = textGray)
    }
}

// The user ID is copied through copyToClipboard, which confirms the copy with a toast.
private fun copyUserCode(userCode: String, context: Context) {
    copyToClipboard(context, userCode)
}

private fun setProfile(s: MutableState<TabisUserProfile?>, v: TabisUserProfile?) { s.value = v }

private fun setInput(s: MutableState<String>, v: String) { s.value = v }

private fun setOtp(s: MutableState<String>, v: String) { s.value = v }

private fun setLegalDocType(s: MutableState<TabisLegalDocType?>, v: TabisLegalDocType?) { s.value = v }

// Payment is only possible for an amount of at least 60, after agreeing, and while no request runs.
@Composable
private fun PaymentButton(
    scope: CoroutineScope,
    context: Context,
    amountInput: MutableState<String>,
    agreed: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    showTopUpDialog: MutableState<Boolean>
) {
    // Empty or non-numeric text parses to null and becomes 0. For example, "" gives 0 and "59"
    // gives 59, which are both below 60 and keep the button disabled, while "60" passes. Input is
    // capped at 6 digits, so the largest value, 999999, fits in an Int.
    val amount = amountText(amountInput).toIntOrNull() ?: 0
    // All three conditions are re-read on each recomposition, so ticking the box, editing the
    // amount or a change in busy enables or disables the button at once.
    val canPay = amount >= 60 && isAgreed(agreed) && !isBusy(busy)

    // The lambda is remembered per scope, amount and context, so a click always pays the amount
    // shown when it was last composed; keying on amount rebuilds it as the text changes.
    val onPaymentClick = remember(scope, amount, context) {
        {
            // busy is set before the launch so the button and the cancel button disable on the
            // next frame and a second tap cannot start a second payment.
            setBusy(busy, true)
            // busy and showTopUpDialog are not remember keys, but both are remembered in the
            // parent without keys and keep the same instance for the screen's lifetime, so the
            // cached lambda still writes to the live state.
            scope.launch { topUpPayment(amount, context, busy, showTopUpDialog) }
            Unit
        }
    }

    // The click handler is remembered, while enabled is recomputed, so a stale handler is never
    // reachable while canPay is false.
    Button(
        onClick = onPaymentClick,
        enabled = canPay,
        shape = TabisShapes.pill,
        colors = ButtonDefaults.buttonColors(containerColor = TabisColors.accentBlue)
    ) {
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

/**
 * Cancel for the top-up dialog; disabled while busy, in step with the dialog's onDismissRequest
 * rule.
 */
@Composable
private fun PaymentCancelButton(
    showPaymentDialog: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    textColor: Color
) {
    // Remembered without keys; this is sound only because showPaymentDialog is the same remembered
    // instance on every call.
    val onCancelDialog = remember { { setDialogOpen(showPaymentDialog, false) } }
    TextButton(
        onClick = onCancelDialog,
        enabled = !isBusy(busy)
    ) {
        Text(stringResource(R.string.tabis_dialog_cancel), color = textColor)
    }
}

/**
 * The title reuses the logout button's string resource rather than having its own.
 */
@Composable
private fun LogoutDialogTitle(textColor: Color) {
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

/**
 * Confirm button of the logout dialog; it is the only path on this screen from the logout button
 * to onLogout.
 */
@Composable
private fun LogoutButton(
    onLogout: () -> Unit,
    showLogoutDialog: MutableState<Boolean>
) {
    // The order is to close the dialog, clear the session through TabisSecurityManager.logout, and
    // then notify the caller. Rebuilding the lambda when onLogout changes keeps a new callback
    // from being missed.
    val onLogoutConfirmed = remember(onLogout) {
        {
            setConfirmOpen(showLogoutDialog, false)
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

/**
 * Closes the logout dialog without any other effect; no busy flag applies, because the confirm
 * does no asynchronous work.
 */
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

/**
 * Body text of the first delete step, taken from a string resource.
 */
@Composable
private fun DeleteStep1Text(textColor: Color) {
    Text(
        stringResource(R.string.tabis_profile_delete_step1_msg),
        color = textColor,
        fontSize = 14.sp
    )
}

// Step 1: moves on to the code step
@Composable
fun profileStep1ConfirmButton(showStep1: MutableState<Boolean>, showStep2: MutableState<Boolean>) {
    // Both flags change in the same click, so within one recomposition the step 1 dialog leaves
    // and step 2 appears, with no frame where neither or both are shown.
    Button(
        onClick = {
            showStep1.value = false
            showStep2.value = true
        },
        shape = TabisShapes.pill,
        colors = ButtonDefaults.buttonColors(containerColor = TabisColors.disconnectedRed)
    ) {
        Text(
            text = stringResource(R.string.tabis_profile_delete_confirm),
            color = Color.White
        )
    }
}

/**
 * Closing step 1 leaves the delete flow entirely, because no other flag is touched.
 */
@Composable
fun profileStep1CancelButton(showStep1: MutableState<Boolean>, textColor: Color) {
    TextButton(
        onClick = { showStep1.value = false }
    ) {
        Text(
            text = stringResource(R.string.tabis_dialog_cancel),
            color = textColor
        )
    }
}

/**
 * Body text of step 2, taken from a string resource.
 */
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
    showStep2: MutableState<Boolean>,
    otpInput: MutableState<String>,
    showOtpDialog: MutableState<Boolean>
) {
    // Sets isSending before launching so the button disables and shows the spinner on the next
    // recomposition, which blocks a second tap while the request runs; deleteAccountSendOtp
    // receives isSending and is responsible for clearing it.
    Button(
        onClick = {
            isSending.value = true
            scope.launch {
                // The launch hands over the step 2 flag, the code input and the code dialog flag,
                // so the request can end step 2, prepare the input and open the code dialog once
                // it completes.
                deleteAccountSendOtp(context, isSending, showStep2, otpInput, showOtpDialog)
            }
        },
        enabled = !isSending.value,
        shape = TabisShapes.pill,
        colors = ButtonDefaults.buttonColors(containerColor = TabisColors.disconnectedRed)
    ) {
        // The same isSending flag is shared with the code dialog as its loading flag, so the
        // spinner here and the one on the delete button both follow that flag.
        if (isSending.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = "Отправить код",
                color = Color.White
            )
        }
    }
}

/**
 * Disabled while the send request runs, matching the step 2 onDismissRequest rule, so step 2
 * cannot be closed mid-request.
 */
@Composable
fun profileStep2CancelButton(showStep2: MutableState<Boolean>, isSending: MutableState<Boolean>, textColor: Color) {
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

/**
 * These one-line accessors read or write .value directly. A read made during composition still
 * subscribes the calling composable, so the buttons recompose when the state changes.
 */
private fun currentInput(s: MutableState<String>): String = s.value

private fun isLoading(s: MutableState<Boolean>): Boolean = s.value

private fun setLoading(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun setDialogVisible(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun amountText(s: MutableState<String>): String = s.value

private fun isAgreed(s: MutableState<Boolean>): Boolean = s.value

private fun isBusy(s: MutableState<Boolean>): Boolean = s.value

private fun setBusy(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun setDialogOpen(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun setConfirmOpen(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/**
 * Body of the top-up dialog: the amount in roubles (digits only) and the agreement to the Terms
 * and the Privacy policy, which PaymentButton reads as `agreed`. Both documents open in-app over
 * the dialog through legalDoc.
 */
@Composable
private fun topUpDialogBody(
    textDim: Color,
    darkText: Color,
    borderColor: Color,
    amountInput: MutableState<String>,
    agreed: MutableState<Boolean>,
    textMuted: Color,
    legalDoc: MutableState<TabisLegalDocType?>,
) {
    // The minimum stated in the hint text matches the 60 threshold that PaymentButton checks and
    // the default the top-up button writes into amountInput.
    Column {
        Text("Минимальная сумма пополнения — 60 ₽", color = textMuted, fontSize = 13.sp)
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = amountText(amountInput),
            onValueChange = { v -> if (v.all { it.isDigit() } && v.length <= 6) setInput(amountInput, v) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Сумма, ₽", color = textDim) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            shape = TabisShapes.input,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = darkText,
                unfocusedTextColor = darkText,
                focusedBorderColor = TabisColors.accentBlue,
                unfocusedBorderColor = borderColor,
            ),
        )
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The checkbox writes agreed directly, and that is the flag PaymentButton reads. Each
            // open of the dialog starts it unchecked.
            Checkbox(
                checked = isAgreed(agreed),
                onCheckedChange = { agreed.value = it },
                colors = CheckboxDefaults.colors(checkedColor = TabisColors.accentBlue, uncheckedColor = borderColor),
            )
            Text("Я принимаю условия документов", color = textMuted, fontSize = 12.sp)
        }
        // These links only set legalDoc. The top-up dialog stays open underneath, so its amount
        // and checkbox state are kept after the document is closed.
        TextButton(onClick = { setLegalDocType(legalDoc, TabisLegalDocType.TERMS) }) {
            Text(stringResource(R.string.tabis_profile_terms_row), color = TabisColors.accentBlue, fontSize = 12.sp)
        }
        TextButton(onClick = { setLegalDocType(legalDoc, TabisLegalDocType.PRIVACY) }) {
            Text(stringResource(R.string.tabis_profile_privacy_row), color = TabisColors.accentBlue, fontSize = 12.sp)
        }
    }
}
