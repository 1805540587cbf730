/*
 * Shows a modal bottom sheet listing cached servers so the user can pick one, with a header
 * showing the server count and a refresh pill. The caller owns all state: it passes the list and
 * the selected guid in and gets taps back through onSelectServer, onRefreshServers and onDismiss.
 * The sheet only redraws when the caller passes new arguments. Each colour is picked from the dark
 * or light variant of TabisColors by the isDarkTheme flag.
 */
package com.belvetec.ang.ui.tabis

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belvetec.ang.R
import com.belvetec.ang.dto.entities.ServersCache
import com.belvetec.ang.ui.tabis.theme.TabisColors

@Composable
fun TabisServerPickerSheet(
    servers: List<ServersCache>,
    selectedGuid: String?,
    isDarkTheme: Boolean,
    onSelectServer: (String) -> Unit,
    onRefreshServers: () -> Unit = {},
    onDismiss: () -> Unit
) {
    // Skipping the partial state means the sheet opens fully expanded, never half-height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Each of these lines picks the dark or light variant of one palette slot, so all colours
    // below follow isDarkTheme together.
    val text = if (isDarkTheme) TabisColors.darkText else TabisColors.lightText
    val textMuted = if (isDarkTheme) TabisColors.darkTextMuted else TabisColors.lightTextMuted
    val textDim = if (isDarkTheme) TabisColors.darkTextDim else TabisColors.lightTextDim
    val card = if (isDarkTheme) TabisColors.darkCard else TabisColors.lightCard
    val cardSubtle = if (isDarkTheme) TabisColors.darkCardSubtle else TabisColors.lightCardSubtle
    val border = if (isDarkTheme) TabisColors.darkBorder else TabisColors.lightBorder
    val bg = if (isDarkTheme) TabisColors.darkBg else TabisColors.lightBg

    // Swiping the sheet away or tapping the scrim calls onDismiss. Closing after a row tap is left
    // to the click action built for each row.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = bg
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = stringResource(R.string.tabis_sheet_servers_title),
                        color = text,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The count comes straight from servers.size, so an empty list shows 0 here
                    // while the body shows the empty message.
                    Text(
                        text = "${servers.size} СЕРВЕРОВ",
                        color = textDim,
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }

                // Clip comes before background and clickable so the fill and the ripple stay
                // inside the 20dp rounded shape. Padding comes after clickable, so the padded area
                // also counts as part of the tap target.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(cardSubtle)
                        .border(0.5.dp, border, RoundedCornerShape(20.dp))
                        .clickable { onRefreshServers() }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_tabis_bolt),
                        contentDescription = null,
                        modifier = Modifier.size(13.dp),
                        tint = TabisColors.accentBlue
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = "ОБНОВИТЬ",
                        color = TabisColors.accentBlue,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // An empty list shows a centred message instead of an empty LazyColumn.
            if (servers.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.tabis_sheet_no_servers),
                        color = textMuted,
                        fontSize = 13.sp
                    )
                }
            } else {
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Rows are keyed by guid so Compose keeps each row's identity when the list is
                    // reordered or refreshed. Compose's lazy lists throw on duplicate keys, so
                    // every guid in servers must be unique.
                    itemsIndexed(
                        items = servers,
                        key = { _, item -> item.guid }
                    ) { _, item ->
                        val isSelected = item.guid == selectedGuid
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (isSelected) TabisColors.accentBlue.copy(alpha = 0.1f) else card)
                                .border(
                                    width = 0.5.dp,
                                    color = if (isSelected) TabisColors.accentBlue.copy(alpha = 0.3f) else border,
                                    shape = RoundedCornerShape(12.dp)
                                )
                                .clickable(onClick = ServerSelectAction(onSelectServer, item, onDismiss))
                                .padding(14.dp)
                        ) {
                            Column {
                                // The selected row's remarks are drawn in bold, other rows in
                                // medium weight.
                                Text(
                                    text = item.profile.remarks,
                                    color = text,
                                    fontSize = 13.sp,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                                )
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = "${item.profile.server}:${item.profile.serverPort}",
                                    color = textMuted,
                                    fontSize = 11.sp,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
