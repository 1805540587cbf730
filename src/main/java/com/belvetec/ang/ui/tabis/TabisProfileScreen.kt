package com.belvetec.ang.ui.tabis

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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors
import com.belvetec.ang.ui.tabis.theme.TabisShapes

@Composable
fun TabisProfileScreen(
    isDarkTheme: Boolean,
    onLogout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    val darkText = if (isDarkTheme) TabisColors.darkText else TabisColors.lightText
    val textMuted = if (isDarkTheme) TabisColors.darkTextMuted else TabisColors.lightTextMuted
    val textDim = if (isDarkTheme) TabisColors.darkTextDim else TabisColors.lightTextDim
    val cardColor = if (isDarkTheme) TabisColors.darkCard else TabisColors.lightCard
    val cardSubtle = if (isDarkTheme) TabisColors.darkCardSubtle else TabisColors.lightCardSubtle
    val borderColor = if (isDarkTheme) TabisColors.darkBorder else TabisColors.lightBorder
    val badgeBg = if (isDarkTheme) TabisColors.darkBadgeBg else TabisColors.lightBadgeBg

    // All dialog and input state is held with remember rather than rememberSaveable. Open dialogs
    // and typed text are therefore lost on configuration change, and the screen reloads the
    // profile when it recreates.
    val profile = remember { mutableStateOf<TabisUserProfile?>(null) }
    val isLoadingProfile = remember { mutableStateOf(false) }
    val showDetailsDialog = remember { mutableStateOf(false) }
    // Default day count shown in the details dialog. The replenish button resets this to "60" and
    // collapses the panel on every open, so a previous session's input never carries over.
    val daysInput = remember { mutableStateOf("60") }
    val isPanelOpen = remember { mutableStateOf(false) }
    val isConfirmOpen = remember { mutableStateOf(false) }
    val showIdDialog = remember { mutableStateOf(false) }
    val showBalanceDialog = remember { mutableStateOf(false) }
    val showRechargeDialog = remember { mutableStateOf(false) }
    val showEmailDialog = remember { mutableStateOf(false) }
    val editText = remember { mutableStateOf("") }
    val isBusy = remember { mutableStateOf(false) }
    val legalDoc = remember { mutableStateOf<TabisLegalDocType?>(null) }

    // Fullscreen legal docs (Terms / Privacy).
    legalDoc.value?.let { type ->
        TabisLegalDocDialog(
            type = type,
            isDarkTheme = isDarkTheme,
            onDismiss = { legalDoc.value = null },
        )
    }

    // Runs once when the screen first enters composition, since the key Unit never changes. Later
    // reloads happen only through the sync badge tap.
    LaunchedEffect(Unit) {
        refreshProfile(scope, isLoadingProfile, profile)
    }

    // The details dialog ignores outside taps and back presses while the inner confirmation step
    // is open. This stops the dialog from closing in the middle of a confirmation.
    if (showDetailsDialog.value) {
        AlertDialog(
            onDismissRequest = { if (!isConfirmOpen.value) showDetailsDialog.value = false },
            confirmButton = {
                detailsConfirm(scope, context, daysInput, isPanelOpen, isConfirmOpen, showDetailsDialog)
            },
            dismissButton = { detailsDismiss(showDetailsDialog, isConfirmOpen, textDim) },
            title = { detailsTitleText(darkText) },
            text = { detailsBody(textDim, darkText, borderColor, daysInput, isPanelOpen, textMuted, legalDoc) },
            shape = TabisShapes.card,
            containerColor = cardColor,
        )
    }

    // Confirming the ID dialog triggers onLogout. The button that opens this dialog is labelled
    // with the logout string.
    if (showIdDialog.value) {
        AlertDialog(
            onDismissRequest = { showIdDialog.value = false },
            confirmButton = { idConfirm(onLogout, showIdDialog) },
            dismissButton = { idDismiss(showIdDialog, textDim) },
            title = { idTitle(darkText) },
            text = { idBody(textMuted) },
            shape = TabisShapes.card,
            containerColor = cardColor,
        )
    }

    if (showBalanceDialog.value) {
        // The balance dialog's confirm hands off to the recharge dialog through
        // showRechargeDialog, and the recharge flow can in turn open the email dialog. Their
        // shared editText state is why these dialogs are chained rather than independent.
        AlertDialog(
            onDismissRequest = { showBalanceDialog.value = false },
            confirmButton = { balanceConfirm(showBalanceDialog, showRechargeDialog) },
            dismissButton = { balanceDismiss(showBalanceDialog, textDim) },
            title = { balanceTitle() },
            text = { balanceBody(textMuted) },
            shape = TabisShapes.card,
            containerColor = cardColor,
        )
    }

    if (showRechargeDialog.value) {
        // Dismissal is blocked while isBusy is set, so the dialog stays up until the running
        // recharge request finishes. The email dialog below follows the same rule.
        AlertDialog(
            onDismissRequest = { if (!isBusy.value) showRechargeDialog.value = false },
            confirmButton = {
                rechargeConfirm(scope, context, isBusy, showRechargeDialog, editText, showEmailDialog)
            },
            dismissButton = { rechargeDismiss(showRechargeDialog, isBusy, textDim) },
            title = { rechargeTitle() },
            text = { rechargeBody(textMuted) },
            shape = TabisShapes.card,
            containerColor = cardColor,
        )
    }

    if (showEmailDialog.value) {
        // Falls back to the stored email from TabisSecurityManager when the profile has not loaded
        // yet or the load failed, so the dialog never shows an empty field while a request is in
        // flight.
        val emailText = profile.value?.email ?: TabisSecurityManager.userEmail
        AlertDialog(
            onDismissRequest = { if (!isBusy.value) showEmailDialog.value = false },
            confirmButton = { emailConfirm(scope, context, onLogout, isBusy, editText, showEmailDialog) },
            dismissButton = { emailDismiss(showEmailDialog, isBusy, textDim) },
            title = { emailTitle() },
            text = { emailBody(emailText, textMuted, darkText, borderColor, editText, textDim) },
            shape = TabisShapes.card,
            containerColor = cardColor,
        )
    }

    // Every displayed field prefers the freshly loaded profile and falls back to
    // TabisSecurityManager. This way the screen shows cached values immediately and then switches
    // to server values once refreshProfile fills the profile.
    val email = profile.value?.email ?: TabisSecurityManager.userEmail
    val nickname = profile.value?.nickname ?: TabisSecurityManager.userNickname
    val userCode = profile.value?.userCode ?: TabisSecurityManager.userCode
    val balance = profile.value?.balance ?: TabisSecurityManager.userBalance
    // No cached fallback exists for days remaining, so it reads 0 until the profile loads.
    val daysRemaining = profile.value?.daysRemaining ?: 0
    // take(10) keeps only the leading date part of the timestamp. For example,
    // "2024-03-05T12:00:00Z" becomes "2024-03-05". Shorter strings pass through whole, and an
    // empty string hides the registration row below.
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
            // Stacks the title above the monospace "USER ACCOUNT" caption on the left side of the
            // header row.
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
                // The badge label reflects isLoadingProfile, which refreshProfile toggles. Tapping
                // again while loading starts another refresh, because nothing here prevents it.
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
                        // Takes the first character of the nickname, uppercased. If the nickname
                        // is empty or blank, the avatar shows "U" instead.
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

                // The registration line is shown only when a date is known from either source.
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
                        // Shows 0 days until the profile arrives, because daysRemaining has no
                        // cached fallback.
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
                        isPanelOpen.value = false
                        daysInput.value = "60"
                        showDetailsDialog.value = true
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = TabisShapes.pill,
                    colors = ButtonDefaults.buttonColors(containerColor = TabisColors.accentBlue),
                ) {
                    Text("ПОПОЛНИТЬ")
                }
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
        // The Terms and Privacy rows set legalDoc, which makes the fullscreen TabisLegalDocDialog
        // above compose. Dismissing that dialog clears legalDoc back to null.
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
                // A 0.5dp divider between the two legal rows, matching the card border width.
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
            Button(
                onClick = { showIdDialog.value = true },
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
            // This text button opens the balance dialog rather than an edit form. The edit flow
            // continues through the recharge and email dialogs.
            TextButton(
                onClick = { showBalanceDialog.value = true },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("ИЗМЕНИТЬ")
            }
        }
    }
}
