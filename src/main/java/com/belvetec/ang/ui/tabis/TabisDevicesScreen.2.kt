package com.belvetec.ang.ui.tabis

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.belvetec.ang.R
import kotlinx.coroutines.launch

@Composable
fun TabisDevicesScreen(
    onBack: () -> Unit
) {

    val scope = rememberCoroutineScope()

    // Held with remember rather than rememberSaveable, so this state resets on configuration
    // changes such as rotation.
    var devices by remember { mutableStateOf<List<TabisDevice>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }
    var showAddDialog by remember { mutableStateOf(false) }
    var nameInput by remember { mutableStateOf("") }
    var addressInput by remember { mutableStateOf("") }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var selectedDevice by remember { mutableStateOf<TabisDevice?>(null) }
    var errorMessage by remember { mutableStateOf("") }

    // Edit device state
    var showEditDialog by remember { mutableStateOf(false) }
    var editingDevice by remember { mutableStateOf<TabisDevice?>(null) }
    var isSaving by remember { mutableStateOf(false) }

    // Refresh device list
    fun refreshDevices() {
        isLoading = true
        // Runs in the composition's scope, so leaving the screen cancels the fetch and isLoading
        // is not reset.
        scope.launch {
            val result = TabisSecurityManager.fetchProfileMe()
            // Only the second element of the result is kept; this replaces the whole list.
            devices = result.second
            isLoading = false
        }
    }

}

@Composable
private fun addTitle(color: Color) {
    Text(
        text = stringResource(R.string.tabis_devices_add_title),
        color = color,
        fontWeight = FontWeight.Bold
    )
}
