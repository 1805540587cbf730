package com.belvetec.ang.ui.tabis.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

// Corner shapes shared by the Tabis screens, from the largest container to the smallest chip.
object TabisShapes {
    val card = RoundedCornerShape(20.dp)
    val innerCard = RoundedCornerShape(12.dp)
    val input = RoundedCornerShape(12.dp)
    val badge = RoundedCornerShape(8.dp)
    val pill = RoundedCornerShape(50)
}
