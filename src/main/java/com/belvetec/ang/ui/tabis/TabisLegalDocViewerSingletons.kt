/*
 * Two button-label lambdas for the legal document viewer, each built once as an object property so
 * every caller gets the same instance. stringResource runs inside the lambda at composition, so
 * the text still follows the current configuration.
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

// Singleton composable slot lambdas for TabisLegalDocViewer.
internal object TabisLegalDocViewerSingletons {

    /**
     * No color is set, so the text takes the content color that the enclosing button provides.
     */
    val outlinedButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.tabis_legal_open_browser),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
    }

    val closeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.tabis_legal_close),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

}
