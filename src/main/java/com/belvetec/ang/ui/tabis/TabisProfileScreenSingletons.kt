/*
 * Label and title lambdas for the profile screen, each created once, the first time the object is
 * used, and then passed around as the same reference. The RowScope lambdas fill button content
 * rows, while the receiver-less ones fill slots that take a plain composable. The three delete
 * titles share TabisColors.disconnectedRed with bold weight, and every string except one is looked
 * up through stringResource at composition time.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors

// Singleton composable slot lambdas for [TabisProfileScreen].
internal object TabisProfileScreenSingletons {
    val logoutLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.tabis_profile_logout_btn),
            color = Color.White,
        )
    }
    // Two-step delete confirmation.
    val deleteStep1Title: @Composable () -> Unit = {
        Text(
            stringResource(R.string.tabis_profile_delete_step1_title),
            color = TabisColors.disconnectedRed,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * This text is a literal rather than a resource lookup, so it reads the same in every locale.
     */
    val continueLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Да, продолжить",
            color = Color.White,
        )
    }
    val deleteStep2Title: @Composable () -> Unit = {
        Text(
            stringResource(R.string.tabis_profile_delete_step2_title),
            color = TabisColors.disconnectedRed,
            fontWeight = FontWeight.Bold,
        )
    }
    val deleteOtpTitle: @Composable () -> Unit = {
        Text(
            stringResource(R.string.tabis_profile_delete_otp_title),
            color = TabisColors.disconnectedRed,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * The icon and text sit side by side in the button row, with an 8dp spacer between them.
     * contentDescription is null, so accessibility services read only the text label.
     */
    val topUpButtonLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_tabis_bolt),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            stringResource(R.string.tabis_profile_topup_btn),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
    /**
     * Red, 13sp medium text, smaller and lighter than the 15sp semibold top-up label. No color
     * comes from the button, since it is set here.
     */
    val deleteButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.tabis_profile_delete_btn),
            color = TabisColors.disconnectedRed,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
