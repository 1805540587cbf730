/*
 * Holds the update button's label as one shared lambda whose RowScope receiver matches a button
 * content slot; the string resource resolves each time it composes, not when the object is
 * created.
 */
package com.belvetec.ang.ui.tabis

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.belvetec.ang.R

// Singleton composable slot lambdas for [TabisMainContainer].
internal object TabisMainContainerSingletons {

    val updateButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.tabis_update_btn_update),
            fontWeight = FontWeight.Bold
        )
    }

}
