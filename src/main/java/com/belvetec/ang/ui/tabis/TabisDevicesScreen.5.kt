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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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

// This part of TabisDevicesScreen.kt holds the device card composable.

@Composable
private fun DeviceCard(
    device: TabisDevice,
    isDarkTheme: Boolean,
    onChangeTariff: () -> Unit,
    onDelete: () -> Unit,
) {
    // Each colour is chosen once per theme here so every child below shares the same palette for
    // this card.
    val text = if (isDarkTheme) TabisColors.darkText else TabisColors.lightText
    val textMuted = if (isDarkTheme) TabisColors.darkTextMuted else TabisColors.lightTextMuted
    val textDim = if (isDarkTheme) TabisColors.darkTextDim else TabisColors.lightTextDim
    val card = if (isDarkTheme) TabisColors.darkCard else TabisColors.lightCard
    val cardSubtle = if (isDarkTheme) TabisColors.darkCardSubtle else TabisColors.lightCardSubtle
    val border = if (isDarkTheme) TabisColors.darkBorder else TabisColors.lightBorder

    // Modifier order matters: clip before background keeps the fill inside the card shape, and
    // padding last places the 18dp inset inside the border rather than around it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(TabisShapes.card)
            .background(card)
            .border(0.5.dp, border, TabisShapes.card)
            .padding(18.dp),
    ) {
        Column {
            // Top row: device name + status
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The inner row groups the icon and text on the left, so SpaceBetween pushes only
                // the status dot to the far right.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Device icon
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .background(TabisColors.accentBlueBg),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A null contentDescription makes accessibility services skip this icon;
                        // the device name next to it carries the meaning.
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
                            // The badge and its spacer appear together, so a non-primary name has
                            // no trailing gap.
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
                        // Shows the tariff name with the monthly cost in parentheses. For example,
                        // tariffName "Basic" and monthlyCost 200 give "Basic (200 …)", followed by
                        // the literal unit suffix.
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
                        // trafficGb is interpolated as it is, with no rounding or formatting. For
                        // example, 12.5 renders as "12.5 GB".
                        Text(
                            text = "${device.trafficGb} GB",
                            color = text,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily.Monospace,
                            modifier = Modifier.padding(top = 1.dp),
                        )
                    }
                    // End alignment right-aligns both the days count and the status text when
                    // their widths differ.
                    Column(horizontalAlignment = Alignment.End) {
                        // More than three days is green; exactly 3, 0 or a negative count is red.
                        // For example, 4 is green and 3 is red.
                        Text(
                            text = stringResource(R.string.tabis_devices_days_left, device.daysRemaining),
                            color = if (device.daysRemaining > 3) TabisColors.connectedGreen else TabisColors.disconnectedRed,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily.Monospace,
                        )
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
                // The spacer sits inside the token check, so a blank or whitespace-only token
                // removes both the row and the gap above it.
                Spacer(Modifier.height(10.dp))
                // The context is read here during composition because the clickable lambda below
                // runs outside composition and cannot read LocalContext itself.
                val context = LocalContext.current
                // clickable comes after clip so the ripple follows the innerCard shape, and before
                // padding so the padded area is part of the tap target too.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(TabisShapes.innerCard)
                        .background(cardSubtle)
                        .border(0.5.dp, border, TabisShapes.innerCard)
                        .clickable {
                            // The safe cast yields null if the service is not a ClipboardManager,
                            // and the safe call below then skips the copy.
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                            // "Device Code" is only the clip's label; the copied text is the raw
                            // token.
                            val clip = ClipData.newPlainText("Device Code", device.token)
                            clipboard?.setPrimaryClip(clip)
                            // The toast is shown whether or not setPrimaryClip ran.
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
                    // Unlike the device icon, this one is described because it is the only visual
                    // cue that the row copies the token.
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
                TextButton(onClick = onChangeTariff) {
                    Text(
                        text = stringResource(R.string.tabis_devices_change_tariff),
                        color = TabisColors.accentBlue,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // Only non-primary devices get a delete action, so the primary device can be
                // retargeted to another tariff but never removed from this card.
                if (!device.isPrimary) {
                    Spacer(Modifier.width(8.dp))
                    TextButton(onClick = onDelete) {
                        Text(
                            text = stringResource(R.string.tabis_devices_delete),
                            color = TabisColors.disconnectedRed,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}
