/*
 * Provides label content for the devices screen as composable lambdas kept in a singleton object,
 * each built once and reused. Three take a RowScope receiver for button content slots; the dialog
 * title takes none. All text comes from string resources.
 */
package com.belvetec.ang.ui.tabis

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors

internal object TabisDevicesScreenSingletons {
    internal val addDeviceButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = stringResource(R.string.tabis_devices_add_btn),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
        )
    }

    internal val changeTariffLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = stringResource(R.string.tabis_devices_change_tariff),
                color = TabisColors.accentBlue,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Shares its string with deleteDialogTitle, and both use the theme's disconnected red instead
     * of the accent blue used by the other labels.
     */
    internal val deleteDeviceLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = stringResource(R.string.tabis_devices_delete_device), color = TabisColors.disconnectedRed, fontSize = 12.sp, fontWeight = FontWeight.Medium,
        )
    }

    /**
     * Has no receiver, matching the plain composable type of an AlertDialog title slot, and sets
     * no font size, so the surrounding text style decides it.
     */
    internal val deleteDialogTitle: @Composable () -> Unit = {
        Text(
                text = stringResource(R.string.tabis_devices_delete_device),
                color = TabisColors.disconnectedRed,
                fontWeight = FontWeight.Bold,
        )
    }
}
