package com.belvetec.ang.ui.tabis.theme

import androidx.compose.ui.graphics.Color

/**
 * The palette of the Tabis screens: each neutral has a dark and a light value, chosen by the
 * screens from isDarkTheme; the accents are shared by both themes.
 */
object TabisColors {
    val darkBg = Color(0xFF0E1116)
    val darkCard = Color(0xFF171B22)
    val darkCardSubtle = Color(0xFF1D222B)
    val darkBorder = Color(0xFF2A303B)
    val darkBadgeBg = Color(0xFF1B2029)
    val darkText = Color(0xFFF2F4F8)
    val darkTextMuted = Color(0xFFB3BAC6)
    val darkTextDim = Color(0xFF7D8594)

    val lightBg = Color(0xFFF4F6FA)
    val lightCard = Color(0xFFFFFFFF)
    val lightCardSubtle = Color(0xFFF0F2F6)
    val lightBorder = Color(0xFFD9DDE5)
    val lightBadgeBg = Color(0xFFEEF1F6)
    val lightText = Color(0xFF12161D)
    val lightTextMuted = Color(0xFF4A5260)
    val lightTextDim = Color(0xFF7A8290)

    val accentBlue = Color(0xFF2F6FEB)
    val accentBlueBg = Color(0x262F6FEB)
    val connectedGreen = Color(0xFF1FA463)
    val disconnectedRed = Color(0xFFD93A3A)
}
