/*
 * Renders the device list screen and its three dialogs (add device, change tariff, confirm
 * delete), and keeps all of their state in MutableState holders created in TabisDevicesScreen.
 * Those holders are passed by reference to the helper composables and to the action functions
 * addTabisDevice, changeTabisDeviceTariff and deleteTabisDevice, together with the coroutine
 * scope, the loading flag and the device list, so an action can write results straight back into
 * the screen. Each action follows the same order: its busy flag is set to true before a coroutine
 * is launched, and while busy its dialog ignores dismissal and disables its buttons. Loading goes
 * through refreshDevices, which swaps the whole list only when the profile fetch returns a
 * non-null first element. A fixed limit of five devices decides whether the add button or a limit
 * message is shown.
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors
import com.belvetec.ang.ui.tabis.theme.TabisShapes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Owns every piece of screen state and builds the UI from it. Visibility is driven by state: the
 * add dialog by a Boolean, and the tariff and delete dialogs by nullable device holders, where
 * non-null means open for that device. The onNavigateToProfile parameter is accepted, but the body
 * shown here never calls it.
 */
@Composable
fun TabisDevicesScreen(
    isDarkTheme: Boolean,
    @Suppress("UNUSED_PARAMETER") onNavigateToProfile: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Context is passed to the action functions and is used when a card copies a token to the
    // clipboard.
    val context = LocalContext.current
    // The scope is bound to this composition, so coroutines launched from it are cancelled when
    // the screen leaves composition. Every network action and refresh runs in it.
    val scope = rememberCoroutineScope()
    // Each palette value is chosen on every recomposition from isDarkTheme, so a theme switch
    // repaints the whole screen without any extra state.
    val darkText = if (isDarkTheme) TabisColors.darkText else TabisColors.lightText
    val muted = if (isDarkTheme) TabisColors.darkTextMuted else TabisColors.lightTextMuted
    val dim = if (isDarkTheme) TabisColors.darkTextDim else TabisColors.lightTextDim
    val card = if (isDarkTheme) TabisColors.darkCard else TabisColors.lightCard
    val cardSubtle = if (isDarkTheme) TabisColors.darkCardSubtle else TabisColors.lightCardSubtle
    val border = if (isDarkTheme) TabisColors.darkBorder else TabisColors.lightBorder
    val badgeBg = if (isDarkTheme) TabisColors.darkBadgeBg else TabisColors.lightBadgeBg

    // The list starts empty and is filled by the first refresh. These holders use remember and not
    // rememberSaveable, so their values are kept across recompositions but not across activity
    // recreation.
    val devices = remember { mutableStateOf(emptyList<TabisDevice>()) }
    val isLoading = remember { mutableStateOf(false) }
    val showAddDialog = remember { mutableStateOf(false) }
    val newName = remember { mutableStateOf("") }
    // Tariff keys are plain strings; "base" is the default and is also restored each time the add
    // dialog opens.
    val newTariff = remember { mutableStateOf("base") }
    val isAddBusy = remember { mutableStateOf(false) }
    // tariffDevice is the device whose tariff is being edited, and it also gates the tariff
    // dialog. tariffValue is the choice inside the dialog and is kept apart from the device's own
    // plan until the change is confirmed.
    val tariffDevice = remember { mutableStateOf<TabisDevice?>(null) }
    val tariffValue = remember { mutableStateOf("base") }
    val tariffBusy = remember { mutableStateOf(false) }
    // A non-null value opens the delete confirmation for that device. deleteBusy locks the dialog
    // while the request runs.
    val confirmDeleteDevice = remember { mutableStateOf<TabisDevice?>(null) }
    val deleteBusy = remember { mutableStateOf(false) }

    // Load devices on start
    LaunchedEffect(Unit) { refreshDevices(scope, isLoading, devices) }

    // Add device dialog
    if (showAddDialog.value) {
        // Dismissing by back press or an outside tap is ignored while a submit runs, so the dialog
        // cannot close under an unfinished request.
        AlertDialog(
            onDismissRequest = { if (!isAddBusy.value) showAddDialog.value = false },
            confirmButton = {
                DeviceDialogConfirmButton(scope, isAddBusy, newName) {
                    // This runs as the body of the coroutine that the confirm button launches
                    // after setting isAddBusy to true. It receives the name and tariff inputs, the
                    // busy and visibility flags, and the refresh inputs (scope, isLoading,
                    // devices).
                    addTabisDevice(context, newName, newTariff, isAddBusy, showAddDialog, scope, isLoading, devices)
                }
            },
            dismissButton = { DeviceDialogCancelButton(showAddDialog, isAddBusy, dim) },
            title = { addTitle(darkText) },
            text = { AddDeviceForm(darkText, border, dim, cardSubtle, newName, newTariff) },
            shape = TabisShapes.card,
            containerColor = card,
        )
    }

    // Tariff selector dialog
    tariffDevice.value?.let { dev ->
        AlertDialog(
            onDismissRequest = { if (!tariffBusy.value) tariffDevice.value = null },
            confirmButton = {
                Button(
                    onClick = { onConfirmTariffChange(scope, tariffBusy, dev, context, tariffValue, tariffDevice, isLoading, devices) },
                    enabled = !tariffBusy.value,
                    shape = TabisShapes.pill,
                    colors = ButtonDefaults.buttonColors(containerColor = TabisColors.accentBlue),
                ) { if (tariffBusy.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp) else Text(stringResource(R.string.tabis_dialog_ok), color = Color.White) }
            },
            dismissButton = {
                TextButton(
                    onClick = { tariffDevice.value = null },
                    enabled = !tariffBusy.value,
                ) { Text(stringResource(R.string.tabis_dialog_cancel), color = dim) }
            },
            title = {
                Text(
                    text = stringResource(R.string.tabis_devices_change_tariff) + ": " + dev.deviceName,
                    color = darkText,
                    fontWeight = FontWeight.Bold,
                )
            },
            text = { tariffDialogBody(cardSubtle, border, tariffValue, darkText) },
            shape = TabisShapes.card,
            containerColor = card,
        )
    }

    // Delete confirmation
    confirmDeleteDevice.value?.let { d ->
        AlertDialog(
            onDismissRequest = { if (!deleteBusy.value) confirmDeleteDevice.value = null },
            confirmButton = { Button(onClick = { onConfirmDeviceDelete(scope, deleteBusy, d, context, confirmDeleteDevice, isLoading, devices) }, enabled = !deleteBusy.value, shape = TabisShapes.pill, colors = ButtonDefaults.buttonColors(containerColor = TabisColors.disconnectedRed)) { if (deleteBusy.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp) else Text("Удалить", color = Color.White) } },
            dismissButton = { TextButton(onClick = { confirmDeleteDevice.value = null }, enabled = !deleteBusy.value) { Text(stringResource(R.string.tabis_dialog_cancel), color = dim) } },
            title = TabisDevicesScreenSingletons.deleteDialogTitle,
            text = { Text(stringResource(R.string.tabis_devices_delete_confirm, d.deviceName), color = muted, fontSize = 14.sp) },
            shape = TabisShapes.card,
            containerColor = card,
        )
    }

    // The root column scrolls vertically. Its 104dp bottom padding leaves room below the add
    // button or the limit message.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp)
            .padding(top = 16.dp, bottom = 104.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header: title + refresh button
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // The title block is stacked above the device counter.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = stringResource(R.string.tabis_devices_title),
                    color = darkText,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The counter shows the current list size against the same fixed limit of 5 that
                // the add button checks. For example, three devices render "(3/5)".
                Text(
                    text = "HARDWARE TUNNELS (${devices.value.size}/5)",
                    color = dim,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp,
                )
            }
            // The refresh badge calls refreshDevices directly. The isLoading flag changes only the
            // label text; it does not disable the tap.
            Box(
                modifier = Modifier
                    .clip(TabisShapes.badge)
                    .background(badgeBg)
                    .border(0.5.dp, border, TabisShapes.badge)
                    .clickable { refreshDevices(scope, isLoading, devices) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The label follows isLoading, which refreshDevices sets to true on a tap and back
                // to false when its coroutine finishes.
                Text(
                    text = if (isLoading.value) "ОБНОВЛЕНИЕ..." else "ОБНОВИТЬ",
                    color = TabisColors.accentBlue,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // This is a static explanatory subtitle under the header.
        Text(
            text = stringResource(R.string.tabis_devices_subtitle),
            color = muted,
            fontSize = 13.sp,
            lineHeight = 18.sp,
        )

        Spacer(Modifier.height(20.dp))

        // Device cards
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // One card is drawn per device in list order, and each card's lambdas capture that
            // specific device.
            for (device in devices.value) {
                // Before the dialog opens, its selection is seeded from the device: any plan other
                // than "premium" maps to "base". For example, a plan of "trial" starts on "base".
                // tariffValue is set before tariffDevice so the dialog's first frame already shows
                // that choice.
                DeviceCard(
                    device = device,
                    isDarkTheme = isDarkTheme,
                    onChangeTariff = { tariffValue.value = if (device.tariffPlan != "premium") "base" else "premium"; tariffDevice.value = device },
                    onDelete = { confirmDeleteDevice.value = device },
                )
            }
        }

        Spacer(Modifier.height(24.dp))

        // Add button or limit message
        if (devices.value.size < 5) {
            // Opening the dialog clears the name and resets the tariff, so input from a cancelled
            // attempt does not carry over. This button appears for 0 to 4 devices; at 5 or more
            // the limit box replaces it.
            Button(
                onClick = {
                    newName.value = ""
                    newTariff.value = "base"
                    showAddDialog.value = true
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                shape = TabisShapes.pill,
                colors = ButtonDefaults.buttonColors(containerColor = TabisColors.accentBlue),
                content = TabisDevicesScreenSingletons.addDeviceButtonLabel,
            )
        } else {
            // This box is shown instead of the add button once the list holds five or more
            // devices.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(TabisShapes.card)
                    .background(card)
                    .border(0.5.dp, border, TabisShapes.card)
                    .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.tabis_devices_limit_msg),
                    color = muted,
                    fontSize = 13.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }
    }
}

// Refresh device list
internal fun refreshDevices(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    devices: MutableState<List<TabisDevice>>
) {
    // The flag is set synchronously, before the coroutine starts, so the badge label switches on
    // the next frame.
    isLoading.value = true
    scope.launch {
        // The result is a pair: its first element is tested for null and its second is the device
        // list.
        val result = TabisSecurityManager.fetchProfileMe()
        // The second element replaces the whole list; a failed fetch (no profile) keeps the
        // shown list instead of clearing it.
        if (result.first != null) devices.value = result.second
        // The flag is cleared whether or not the list was replaced.
        isLoading.value = false
    }
}

/**
 * This is the add dialog's title text in the given color.
 */
@Composable
private fun addTitle(color: Color) {
    Text(
        text = stringResource(R.string.tabis_devices_add_title),
        color = color,
        fontWeight = FontWeight.Bold
    )
}

/**
 * These are the tariff keys used by the add form. The same literals appear directly in the screen
 * and in tariffDialogBody, so a change to a key has to be made in all three places.
 */
private const val TARIFF_BASE = "base"
private const val TARIFF_PREMIUM = "premium"

/**
 * These four accessors are thin read and write wrappers over the form's state holders, used only
 * by AddDeviceForm.
 */
private fun nameText(s: MutableState<String>): String = s.value

private fun setName(s: MutableState<String>, v: String) { s.value = v }

private fun selectedTariff(s: MutableState<String>): String = s.value

private fun setTariff(s: MutableState<String>, v: String) { s.value = v }

// Form body: device name field followed by the selectable tariff boxes.
@Composable
private fun AddDeviceForm(
    textColor: Color,
    borderColor: Color,
    hintColor: Color,
    cardColor: Color,
    nameState: MutableState<String>,
    tariffState: MutableState<String>
) {
    // The name field and the two tariff boxes write straight into the holders passed in. The
    // confirm button reads the name holder to decide whether it is enabled.
    Column {
        // Each keystroke replaces the name state, which recomposes the confirm button's enabled
        // check.
        OutlinedTextField(
            value = nameText(nameState),
            onValueChange = { setName(nameState, it) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = {
                Text(stringResource(R.string.tabis_devices_name_hint), color = hintColor)
            },
            singleLine = true,
            shape = TabisShapes.input,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = textColor,
                unfocusedTextColor = textColor,
                focusedBorderColor = TabisColors.accentBlue,
                unfocusedBorderColor = borderColor
            )
        )
        Spacer(Modifier.height(16.dp))
        Text(
            stringResource(R.string.tabis_devices_tariff_label),
            color = hintColor,
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.sp
        )
        Spacer(Modifier.height(8.dp))
        // The base option is drawn as selected (accent background and a 1dp accent border) or
        // unselected (card color and a 0.5dp border). Tapping it sets the tariff state, and
        // recomposition repaints both options, so only one looks selected at a time.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(TabisShapes.innerCard)
                .background(if (selectedTariff(tariffState) == TARIFF_BASE) TabisColors.accentBlueBg else cardColor)
                .border(
                    if (selectedTariff(tariffState) == TARIFF_BASE) 1.dp else 0.5.dp,
                    if (selectedTariff(tariffState) == TARIFF_BASE) TabisColors.accentBlue else borderColor,
                    TabisShapes.innerCard
                )
                .clickable { setTariff(tariffState, TARIFF_BASE) }
                .padding(14.dp)
        ) {
            Text(
                stringResource(R.string.tabis_devices_tariff_base),
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        Spacer(Modifier.height(8.dp))
        // The premium option mirrors the base box and is highlighted only when the state equals
        // the premium key.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(TabisShapes.innerCard)
                .background(if (selectedTariff(tariffState) == TARIFF_PREMIUM) TabisColors.accentBlueBg else cardColor)
                .border(
                    if (selectedTariff(tariffState) == TARIFF_PREMIUM) 1.dp else 0.5.dp,
                    if (selectedTariff(tariffState) == TARIFF_PREMIUM) TabisColors.accentBlue else borderColor,
                    TabisShapes.innerCard
                )
                .clickable { setTariff(tariffState, TARIFF_PREMIUM) }
                .padding(14.dp)
        ) {
            Text(
                stringResource(R.string.tabis_devices_tariff_premium),
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

// Confirm button of the device dialog: marks the dialog as busy and starts the submit
// coroutine; while busy it shows a spinner instead of its label.
@Composable
private fun DeviceDialogConfirmButton(
    scope: CoroutineScope,
    isSaving: MutableState<Boolean>,
    nameInput: MutableState<String>,
    submit: suspend CoroutineScope.() -> Unit
) {
    // The busy flag is set before the launch, so enabled turns false on the next recomposition and
    // a second tap cannot start another submit. Enabled also needs a name that is not blank after
    // trimming; for example, "   " keeps the button disabled.
    Button(
        onClick = {
            isSaving.value = true
            scope.launch(block = submit)
        },
        enabled = nameInput.value.trim().isNotBlank() && !isSaving.value,
        shape = TabisShapes.pill,
        colors = ButtonDefaults.buttonColors(containerColor = TabisColors.accentBlue)
    ) {
        // While saving, a small white spinner replaces the OK label.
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
    // Closing only flips visibility; the name and tariff are reset the next time the add button
    // opens the dialog.
    TextButton(onClick = { showDialog.value = false }, enabled = !isSaving.value) {
        Text(text = stringResource(R.string.tabis_dialog_cancel), color = textColor)
    }
}

/**
 * This is a stateless card. It gets its data and two callbacks from the screen and derives its own
 * palette from isDarkTheme instead of receiving colors.
 */
@Composable
private fun DeviceCard(
    device: TabisDevice,
    isDarkTheme: Boolean,
    onChangeTariff: () -> Unit,
    onDelete: () -> Unit,
) {
    val text = if (isDarkTheme) TabisColors.darkText else TabisColors.lightText
    val textMuted = if (isDarkTheme) TabisColors.darkTextMuted else TabisColors.lightTextMuted
    val textDim = if (isDarkTheme) TabisColors.darkTextDim else TabisColors.lightTextDim
    val card = if (isDarkTheme) TabisColors.darkCard else TabisColors.lightCard
    val cardSubtle = if (isDarkTheme) TabisColors.darkCardSubtle else TabisColors.lightCardSubtle
    val border = if (isDarkTheme) TabisColors.darkBorder else TabisColors.lightBorder

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(TabisShapes.card)
            .background(card)
            .border(0.5.dp, border, TabisShapes.card)
            .padding(18.dp),
    ) {
        // The layout from top to bottom: an icon, name and tariff row with an activity dot; a
        // traffic and days panel; an optional token row; and the action buttons.
        Column {
            // Top row: device name + status
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Device icon
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .background(TabisColors.accentBlueBg),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_tabis_devices),
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = TabisColors.accentBlue,
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = device.deviceName,
                                color = text,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            // The primary badge shows only for the primary device; the same flag
                            // hides that device's delete action.
                            if (device.isPrimary) {
                                Spacer(Modifier.width(8.dp))
                                Box(
                                    modifier = Modifier
                                        .clip(TabisShapes.badge)
                                        .background(TabisColors.accentBlueBg)
                                        .padding(horizontal = 6.dp, vertical = 2.dp),
                                ) {
                                    Text(
                                        text = stringResource(R.string.tabis_devices_primary_badge),
                                        color = TabisColors.accentBlue,
                                        fontSize = 9.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = FontFamily.Monospace,
                                    )
                                }
                            }
                        }
                        // The tariff name is followed by the monthly cost in parentheses.
                        Text(
                            text = "${device.tariffName} (${device.monthlyCost} \u20BD/\u043C\u0435\u0441)",
                            color = textMuted,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(top = 2.dp),
                        )
                    }
                }

                // Status dot
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(
                            if (device.isActive) TabisColors.connectedGreen else TabisColors.disconnectedRed,
                        ),
                )
            }

            Spacer(Modifier.height(14.dp))

            // Traffic + days
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(TabisShapes.innerCard)
                    .background(cardSubtle)
                    .border(0.5.dp, border, TabisShapes.innerCard)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column {
                        Text(
                            text = stringResource(R.string.tabis_devices_traffic_label),
                            color = textDim,
                            fontSize = 9.sp,
                            fontFamily = FontFamily.Monospace,
                        )
                        Text(
                            text = "${device.trafficGb} GB",
                            color = text,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily.Monospace,
                            modifier = Modifier.padding(top = 1.dp),
                        )
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        // The days text is green when more than 3 days remain and red otherwise.
                        // For example, 4 shows green, while 3 or 0 shows red.
                        Text(
                            text = stringResource(R.string.tabis_devices_days_left, device.daysRemaining),
                            color = if (device.daysRemaining > 3) TabisColors.connectedGreen else TabisColors.disconnectedRed,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily.Monospace,
                        )
                        // This is the status text supplied by the device, shown without changes.
                        Text(
                            text = device.statusText,
                            color = textDim,
                            fontSize = 10.sp,
                            modifier = Modifier.padding(top = 1.dp),
                        )
                    }
                }
            }

            // Token display
            if (device.token.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                // The context is read inside the token branch, so it is taken only for cards that
                // have a non-blank token.
                val context = LocalContext.current
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(TabisShapes.innerCard)
                        .background(cardSubtle)
                        .border(0.5.dp, border, TabisShapes.innerCard)
                        .clickable {
                            // The safe cast yields null if the service is not a ClipboardManager.
                            // In that case nothing is copied, but the toast below still shows.
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                            // The first argument is the clip's user-visible label; the clip
                            // content is the raw token.
                            val clip = ClipData.newPlainText("Device Code", device.token)
                            clipboard?.setPrimaryClip(clip)
                            // Confirms the copy to the user with a short toast.
                            Toast.makeText(context, context.getString(R.string.tabis_devices_code_copied), Toast.LENGTH_SHORT).show()
                        }
                        .padding(horizontal = 12.dp, vertical = 9.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = stringResource(R.string.tabis_devices_code_label),
                            color = textDim,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = device.token,
                            color = TabisColors.accentBlue,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                        )
                    }
                    // This is a trailing copy icon. Tapping anywhere on the row performs the copy,
                    // not just the icon.
                    Icon(
                        painter = painterResource(R.drawable.ic_copy),
                        contentDescription = stringResource(R.string.tabis_devices_copy_code),
                        modifier = Modifier.size(16.dp),
                        tint = textMuted,
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // Actions
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Change tariff is shown on every card; delete is added only for devices that are
                // not primary.
                TextButton(onClick = onChangeTariff, content = TabisDevicesScreenSingletons.changeTariffLabel)
                if (!device.isPrimary) {
                    Spacer(Modifier.width(8.dp))
                    TextButton(onClick = onDelete, content = TabisDevicesScreenSingletons.deleteDeviceLabel)
                }
            }
        }
    }
}

// Tariff selection: two cards, the selected one is highlighted with the accent colors.
@Composable
private fun tariffDialogBody(
    cardColor: Color,
    borderColor: Color,
    tariffState: MutableState<String>,
    textColor: Color
) {
    // This is the tariff dialog body. It draws the same two selectable boxes as AddDeviceForm but
    // compares against string literals, and a tap writes straight into tariffValue.
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Базовый
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(TabisShapes.innerCard)
                .background(if (tariffState.value == "base") TabisColors.accentBlueBg else cardColor)
                .border(
                    width = if (tariffState.value == "base") 1.dp else 0.5.dp,
                    color = if (tariffState.value == "base") TabisColors.accentBlue else borderColor,
                    shape = TabisShapes.innerCard
                )
                .clickable { tariffState.value = "base" }
                .padding(14.dp)
        ) {
            // This is the base option label.
            Text(
                text = stringResource(R.string.tabis_devices_tariff_base),
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        Spacer(Modifier.height(8.dp))

        // Премиум
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(TabisShapes.innerCard)
                .background(if (tariffState.value == "premium") TabisColors.accentBlueBg else cardColor)
                .border(
                    width = if (tariffState.value == "premium") 1.dp else 0.5.dp,
                    color = if (tariffState.value == "premium") TabisColors.accentBlue else borderColor,
                    shape = TabisShapes.innerCard
                )
                .clickable { tariffState.value = "premium" }
                .padding(14.dp)
        ) {
            // This is the premium option label.
            Text(
                text = stringResource(R.string.tabis_devices_tariff_premium),
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

// Marks the tariff change as in progress and runs it in the background.
private fun onConfirmTariffChange(
    scope: CoroutineScope,
    loadingState: MutableState<Boolean>,
    device: TabisDevice,
    context: Context,
    tariffState: MutableState<String>,
    deviceToChangeTariff: MutableState<TabisDevice?>,
    isLoading: MutableState<Boolean>,
    devicesState: MutableState<List<TabisDevice>>
) {
    // The busy flag is set before launching, so the dialog's buttons disable and dismissal is
    // blocked right away. tariffBusy arrives here as loadingState, and it is passed on with the
    // chosen value and the dialog's device holder.
    loadingState.value = true
    scope.launch {
        // The same scope is passed on, along with the busy, target, loading and devices states
        // that the update receives.
        changeTabisDeviceTariff(device, context, tariffState, loadingState, deviceToChangeTariff, scope, isLoading, devicesState)
    }
}

// Marks the device action as in progress and runs it in the background.
private fun onConfirmDeviceDelete(
    scope: CoroutineScope,
    loadingState: MutableState<Boolean>,
    device: TabisDevice,
    context: Context,
    deviceToDelete: MutableState<TabisDevice?>,
    isLoading: MutableState<Boolean>,
    devicesState: MutableState<List<TabisDevice>>
) {
    // As in the tariff path, deleteBusy is set before launching so the confirmation dialog locks
    // at once. The device holder is passed along with the refresh inputs.
    loadingState.value = true
    scope.launch {
        // The scope is passed on again along with the loading flag and the device list.
        deleteTabisDevice(device, context, loadingState, deviceToDelete, scope, isLoading, devicesState)
    }
}

/**
 * Stores the given device in the holder; any reader of that state recomposes.
 */
private fun onSelectDevice(device: TabisDevice, selectedDeviceState: MutableState<TabisDevice>) {
    selectedDeviceState.value = device
}
