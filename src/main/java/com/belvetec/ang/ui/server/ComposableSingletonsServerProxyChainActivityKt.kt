/*
 * Provides the proxy chain editor's delete, save, add-member and remove icons, plus a header for
 * the members list, as composable lambdas created once. Each resolves its drawable and string
 * while it is being composed.
 */
package com.belvetec.ang.ui.server

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belvetec.ang.R

/** Shared composable lambdas for the proxy chain editor screen. */
internal object ComposableSingletonsServerProxyChainActivityKt {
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
    val addMemberIcon: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_add_24dp),
            contentDescription = stringResource(R.string.acc_add_member)
        )
    }

    /**
     * The LazyItemScope receiver means this is composed as an item inside a lazy list.
     */
    @JvmField
    val membersHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        // The padding runs start 16, top 8, end 0, bottom 8, so the text sits 16 dp in from the
        // leading edge with no trailing inset.
        Text(
            text = stringResource(R.string.server_proxy_chain_members),
            modifier = Modifier.padding(16.dp, 8.dp, 0.dp, 8.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * This uses the same drawable as deleteIcon but a different content description, so the two
     * buttons get different spoken labels.
     */
    @JvmField
    val removeIcon: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = stringResource(R.string.acc_remove)
        )
    }
}
