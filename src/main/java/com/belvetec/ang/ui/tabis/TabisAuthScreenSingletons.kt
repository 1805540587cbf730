/*
 * Holds label content for authentication-screen buttons as composable lambdas in a singleton
 * object, so each lambda is created once and the same instance is passed on every use. The
 * RowScope receiver matches a Material 3 button's content slot and limits calls to inside a row.
 * Every label reads its text from string resources and draws it in the accent blue.
 */
package com.belvetec.ang.ui.tabis

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors

internal object TabisAuthScreenSingletons {
    internal val forgotPasswordLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = stringResource(R.string.tabis_auth_forgot_password),
                color = TabisColors.accentBlue,
                fontSize = 12.sp,
        )
    }

    /**
     * The icon has no content description, so accessibility services skip it and the text after it
     * labels the button; the 8 dp spacer separates the 18 dp icon from that text.
     */
    internal val supportButtonLabel: @Composable RowScope.() -> Unit = {
        Icon(
                painter = painterResource(R.drawable.ic_tabis_chat),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = TabisColors.accentBlue,
        )
        Spacer(Modifier.width(8.dp))
        Text(
                text = stringResource(R.string.tabis_auth_support_btn), color = TabisColors.accentBlue, fontSize = 14.sp, fontWeight = FontWeight.Medium,
        )
    }

    /**
     * Shares one string resource and identical styling with readPrivacyLabel, so both render the
     * same text.
     */
    internal val readTermsLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = stringResource(R.string.tabis_legal_read),
                color = TabisColors.accentBlue,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
        )
    }

    internal val readPrivacyLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = stringResource(R.string.tabis_legal_read),
                color = TabisColors.accentBlue,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
        )
    }
}
