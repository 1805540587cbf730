package com.belvetec.ang.ui.tabis

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors
import com.belvetec.ang.ui.tabis.theme.TabisShapes

/**
 * setTariff stores these strings in tariffState, and each box compares selectedTariff against
 * them. If the stored value matches neither, no box is highlighted.
 */
private const val TARIFF_BASE = "base"
private const val TARIFF_PREMIUM = "premium"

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
    Column {
        // The value goes through nameText and setName rather than reading or writing nameState
        // directly.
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
                focusedBorderColor = TabisColors.AccentBlue,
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
        // Modifier order matters here. clip comes before background so the fill follows the
        // rounded shape. clickable follows clip so the press ripple stays inside it. padding comes
        // last so the padded area is clickable too. When selected, the box gets the accent fill
        // and a 1dp accent border; otherwise it gets cardColor and a 0.5dp border.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(TabisShapes.innerCard)
                .background(if (selectedTariff(tariffState) == TARIFF_BASE) TabisColors.AccentBlueBg else cardColor)
                .border(
                    if (selectedTariff(tariffState) == TARIFF_BASE) 1.dp else 0.5.dp,
                    if (selectedTariff(tariffState) == TARIFF_BASE) TabisColors.AccentBlue else borderColor,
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
        // Same layout as the base box, with only the compared constant and the label changed, so
        // any style change has to be made in both.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(TabisShapes.innerCard)
                .background(if (selectedTariff(tariffState) == TARIFF_PREMIUM) TabisColors.AccentBlueBg else cardColor)
                .border(
                    if (selectedTariff(tariffState) == TARIFF_PREMIUM) 1.dp else 0.5.dp,
                    if (selectedTariff(tariffState) == TARIFF_PREMIUM) TabisColors.AccentBlue else borderColor,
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
