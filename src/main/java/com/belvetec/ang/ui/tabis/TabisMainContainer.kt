/*
 * Decides the whole screen from one remembered flag: without a session it shows the auth screen
 * and stops, and with one it draws the selected tab under a bottom navigation bar. The flag starts
 * from the manager's login state and is then changed only through the callbacks passed down:
 * sign-in success sets it, and the profile's logout clears it. Separately, an update check runs
 * once at start, and if it finds a newer build, a dialog offers to download it and shows progress
 * while downloadTabisUpdate runs.
 */
package com.belvetec.ang.ui.tabis

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.pm.PackageInfoCompat
import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors
import kotlinx.coroutines.launch

// The tabs that have a screen in this app, in declaration order; Apps has none here.
private val shownTabs = TabisNavTab.entries.filter { it != TabisNavTab.Apps }

/**
 * Shows the sign-in screen while no session exists; once signed in, the tabs over a bottom bar.
 * Logging out, or deleting the account, brings the sign-in screen back.
 */
@Composable
fun TabisMainContainer(isDarkTheme: Boolean) {
    // Read from the manager once, when first composed; later changes come only through the
    // callbacks below.
    val signedIn = remember { mutableStateOf(TabisSecurityManager.isLoggedIn) }
    // rememberSaveable keeps the open tab across recreation of the activity, unlike the other
    // states here.
    val tab = rememberSaveable { mutableStateOf(TabisNavTab.Home) }
    val text = if (isDarkTheme) TabisColors.darkText else TabisColors.lightText
    val bg = if (isDarkTheme) TabisColors.darkBg else TabisColors.lightBg
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val updateInfo = remember { mutableStateOf<TabisAppUpdateInfo?>(null) }
    val isDownloadingUpdate = remember { mutableStateOf(false) }
    val downloadProgress = remember { mutableIntStateOf(0) }

    // Asked once when the container starts; only a version above the app's own is offered.
    LaunchedEffect(Unit) {
        // Runs once per entry into composition. A null result means nothing is offered. For
        // example, an own versionCode of 41 and a latest of 42 offers 42, while equal codes offer
        // nothing.
        val latest = TabisSecurityManager.fetchLatestVersion()
        // PackageInfoCompat returns the version code as a Long on every API level, and Kotlin
        // allows comparing the Int from the server against it.
        val own = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        if (latest != null && latest.versionCode > own) updateInfo.value = latest
    }

    // This dialog is composed before the sign-in check, so an offered update shows over the auth
    // screen as well as over the tabs.
    updateInfo.value?.let { update ->
        AlertDialog(
            onDismissRequest = { if (!isDownloadingUpdate.value) updateInfo.value = null },
            confirmButton = {
                Button(
                    onClick = {
                        isDownloadingUpdate.value = true
                        downloadProgress.intValue = 0
                        scope.launch { downloadTabisUpdate(context, update, downloadProgress, isDownloadingUpdate, updateInfo) }
                    },
                    enabled = !isDownloadingUpdate.value,
                    colors = ButtonDefaults.buttonColors(containerColor = TabisColors.accentBlue),
                    content = TabisMainContainerSingletons.updateButtonLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { updateInfo.value = null }, enabled = !isDownloadingUpdate.value) {
                    // Later is disabled during a download, and outside taps are ignored then, so
                    // the dialog cannot be closed while a download runs.
                    Text("Позже", color = text)
                }
            },
            title = { Text("Доступно обновление ${update.versionName}", color = text, fontWeight = FontWeight.Bold) },
            text = {
                if (isDownloadingUpdate.value) {
                    Column {
                        // Progress is an integer from 0 to 100, scaled to the indicator's 0 to 1
                        // range, so 45 becomes 0.45.
                        LinearProgressIndicator(progress = { downloadProgress.intValue / 100f }, modifier = Modifier.fillMaxWidth())
                        Text("Загрузка: ${downloadProgress.intValue}%", color = text, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
                    }
                } else {
                    Text("Установить новую версию приложения?", color = text, fontSize = 14.sp)
                }
            },
        )
    }

    // The return skips the tabs entirely; the update dialog above has already been composed by
    // this point.
    if (!signedIn.value) {
        // Success always lands on Home, whatever tab was open before the last logout.
        TabisAuthScreen(isDarkTheme = isDarkTheme, onActivationSuccess = {
            tab.value = TabisNavTab.Home
            signedIn.value = true
        })
        return
    }

    Box(modifier = Modifier.fillMaxSize().background(bg)) {
        // Home, and any tab without its own branch, which includes Apps, shows the home screen.
        when (tab.value) {
            TabisNavTab.Devices -> TabisDevicesScreen(isDarkTheme = isDarkTheme, onNavigateToProfile = { tab.value = TabisNavTab.Profile })
            // Logout only clears signedIn; the saved tab is reset on the next sign-in instead.
            TabisNavTab.Profile -> TabisProfileScreen(isDarkTheme = isDarkTheme, onLogout = { signedIn.value = false })
            TabisNavTab.Support -> TabisSupportScreen(isDarkTheme = isDarkTheme)
            else -> TabisHomeScreen(isDarkTheme = isDarkTheme)
        }
        // The bar is aligned to the bottom of the Box, so it is drawn on top of the screen content
        // rather than beside it.
        NavigationBar(modifier = Modifier.align(Alignment.BottomCenter), containerColor = if (isDarkTheme) TabisColors.darkCard else TabisColors.lightCard) {
            // shownTabs leaves out Apps, so Apps never appears here even though tabTitle and
            // tabIcon handle it.
            for (item in shownTabs) {
                // The Color.Unspecified tint keeps each drawable's own colors instead of tinting
                // it.
                NavigationBarItem(
                    selected = tab.value == item,
                    onClick = { tab.value = item },
                    icon = { Icon(painterResource(tabIcon(item)), contentDescription = null, modifier = Modifier.size(22.dp), tint = Color.Unspecified) },
                    label = { Text(tabTitle(item), color = if (tab.value == item) TabisColors.accentBlue else text, fontSize = 11.sp) },
                )
            }
        }
    }
}

/**
 * Every tab has a title, Apps included, because this when is an expression with no else branch and
 * must cover the whole enum.
 */
private fun tabTitle(tab: TabisNavTab): String = when (tab) {
    TabisNavTab.Home -> "Главная"
    TabisNavTab.Devices -> "Устройства"
    TabisNavTab.Apps -> "Приложения"
    TabisNavTab.Profile -> "Профиль"
    TabisNavTab.Support -> "Поддержка"
}

/**
 * Home and Apps share the bolt icon through the else branch.
 */
private fun tabIcon(tab: TabisNavTab): Int = when (tab) {
    TabisNavTab.Devices -> R.drawable.ic_tabis_devices
    TabisNavTab.Profile -> R.drawable.ic_description_24dp
    TabisNavTab.Support -> R.drawable.ic_tabis_chat
    else -> R.drawable.ic_tabis_bolt
}
