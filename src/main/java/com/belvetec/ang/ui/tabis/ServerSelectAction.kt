/*
 * Callback that selects the cached server by its guid, then dismisses.
 */
package com.belvetec.ang.ui.tabis

import com.belvetec.ang.dto.entities.ServersCache

internal class ServerSelectAction(
    private val onSelectServer: (String) -> Unit,
    private val server: ServersCache,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onSelectServer(server.guid)
        // Dismissal runs only after selection returns.
        onDismiss()
    }
}
