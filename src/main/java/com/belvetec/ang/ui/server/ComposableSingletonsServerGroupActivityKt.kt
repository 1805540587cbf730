/*
 * Supplies the group editor's delete and save icons as composable lambdas held in object fields,
 * created once and shared by every composition that uses them.
 */
package com.belvetec.ang.ui.server

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

/** Shared composable lambdas for the server group editor screen. */
internal object ComposableSingletonsServerGroupActivityKt {
    /**
     * Each icon's resources are looked up at composition time, so a locale change updates the
     * description text.
     */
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
