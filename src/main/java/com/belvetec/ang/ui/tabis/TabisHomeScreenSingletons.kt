/*
 * Supplies white-text label content for buttons in home-screen dialogs as RowScope composable
 * lambdas held in a singleton object, so each is created once and reused; font size and weight
 * come from the surrounding text style.
 */
package com.belvetec.ang.ui.tabis

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.belvetec.ang.R

internal object TabisHomeScreenSingletons {
    internal val zeroBalanceButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = stringResource(R.string.tabis_dialog_zero_balance_btn),
                color = Color.White,
        )
    }

    internal val telegramButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = stringResource(R.string.tabis_dialog_telegram_btn),
                color = Color.White,
        )
    }
}
