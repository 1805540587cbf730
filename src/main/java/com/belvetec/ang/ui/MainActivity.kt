/*
 * Entry activity: before any UI exists it calls the security manager's init with this activity,
 * then hands the whole window to the main container inside a Material theme that follows the
 * system dark setting.
 */
package com.belvetec.ang.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import com.belvetec.ang.ui.tabis.TabisMainContainer
import com.belvetec.ang.ui.tabis.TabisSecurityManager

// The app's start: sets up the account server's client and shows the main container.
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TabisSecurityManager.init(this)
        // init runs before setContent, so the container's first read of the manager's login flag
        // comes after it.
        setContent {
            val isDarkTheme = isSystemInDarkTheme()
            MaterialTheme(colorScheme = if (isDarkTheme) darkColorScheme() else lightColorScheme()) {
                TabisMainContainer(isDarkTheme = isDarkTheme)
            }
        }
    }
}
