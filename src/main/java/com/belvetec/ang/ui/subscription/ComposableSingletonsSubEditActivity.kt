/*
 * Stores two icon lambdas in object properties, each created once on first access and then shared
 * by every caller. Each lambda resolves its drawable and description only when it runs inside
 * composition.
 */
package com.belvetec.ang.ui.subscription

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

/**
 * Composable singletons for lambda caching in subscription edit screen
 */
internal object ComposableSingletonsSubEditActivity {
    
    /**
     * The content description comes from a string resource, so screen readers announce the action
     * rather than the image.
     */
    val saveIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_fab_check),
            contentDescription = stringResource(R.string.acc_save)
        )
    }
    
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = stringResource(R.string.acc_delete)
        )
    }
}
