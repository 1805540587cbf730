/*
 * Keeps the editor screen's delete and save icons and its fetch button label as composable lambdas
 * created once, so every composition receives the same instances. Each resolves its drawable or
 * string when it is composed.
 */
package com.belvetec.ang.ui.server

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

/** Shared composable lambdas for the server editor screen. */
internal object ComposableSingletonsServerActivityKt {
    @JvmField
    val deleteIcon: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = stringResource(R.string.acc_delete)
        )
    }

    @JvmField
    val saveIcon: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_fab_check),
            contentDescription = stringResource(R.string.acc_save)
        )
    }

    @JvmField
    val fetchCaButtonText: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.pinned_ca256_action_fetch))
    }
}
