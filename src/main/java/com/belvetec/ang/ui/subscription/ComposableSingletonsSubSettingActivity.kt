/*
 * Holds the icon and button-text lambdas for the subscription setting screen as object properties,
 * each created once on first access so every recomposition receives the same instance. Five of
 * them are plain composable lambdas for icon slots. The two text lambdas take a RowScope receiver,
 * matching the content parameter of Material 3 buttons. Drawables and strings are looked up each
 * time a lambda runs in composition, not when the object is created.
 */
package com.belvetec.ang.ui.subscription

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

/**
 * Composable singletons for lambda caching in subscription setting screen
 */
internal object ComposableSingletonsSubSettingActivity {
    
    /**
     * This is a separate instance from the edit screen's delete icon, so changing one leaves the
     * other screen unaffected.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = stringResource(R.string.acc_delete)
        )
    }
    
    val addSubscriptionIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_add_24dp),
            contentDescription = stringResource(R.string.acc_add_subscription)
        )
    }
    
    val updateSubscriptionsIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_restore_24dp),
            contentDescription = stringResource(R.string.acc_update_subscriptions)
        )
    }
    
    /**
     * Because of the RowScope receiver, this can only be passed where Row-scoped content is
     * expected, such as a button's content slot, not where a plain lambda is required.
     */
    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.action_cancel))
    }
    
    val editIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_edit_24dp),
            contentDescription = stringResource(R.string.acc_edit)
        )
    }
    
    val shareSubscriptionIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_share_24dp),
            contentDescription = stringResource(R.string.acc_share_subscription)
        )
    }
    
    /**
     * Same shape as cancelButtonText, so either fits a button content slot.
     */
    val okButtonText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.action_ok))
    }
}
