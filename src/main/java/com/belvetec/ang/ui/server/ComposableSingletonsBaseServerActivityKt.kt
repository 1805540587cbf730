/*
 * Holds three composable lambdas built once when the object initializes, so each screen that
 * passes one into a slot reuses the same instance. Strings and icons are resolved during
 * composition and follow the current configuration.
 */
package com.belvetec.ang.ui.server

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

/** Shared composable lambdas for the base server editor screen. */
internal object ComposableSingletonsBaseServerActivityKt {
    /**
     * The RowScope receiver means this can only go into slots whose content runs in a row, such as
     * a button body.
     */
    @JvmField
    val fetchCaButtonText: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.pinned_ca256_action_fetch))
    }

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
}
