/*
 * Supplies the custom config editor's delete and save icons as lambdas created once when the
 * object initializes, so repeated compositions get the same instances.
 */
package com.belvetec.ang.ui.server

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

/** Shared composable lambdas for the custom config editor screen. */
internal object ComposableSingletonsServerCustomConfigActivityKt {
    @JvmField
    val deleteIcon: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = stringResource(R.string.acc_delete)
        )
    }

    /**
     * The check drawable marks the save action. Screen readers announce its content description,
     * not the image.
     */
    @JvmField
    val saveIcon: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_fab_check),
            contentDescription = stringResource(R.string.acc_save)
        )
    }
}
