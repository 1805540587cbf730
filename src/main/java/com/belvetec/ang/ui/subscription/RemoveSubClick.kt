package com.belvetec.ang.ui.subscription

import androidx.compose.runtime.MutableState
import com.belvetec.ang.dto.entities.SubscriptionCache

/**
 * Click handler for removing one subscription; either defers removal to a confirmation step or
 * removes immediately, always keyed by the subscription guid.
 */
private class RemoveSubClick(private val confirmRemove: Boolean, private val subCache: SubscriptionCache, private val onRemoveSub: (String) -> Unit, private val removeTarget: MutableState<String?>): () -> Unit {
    override fun invoke() {
        if (confirmRemove) {
            // Remember the subscription so a confirmation can be shown before removing it
            removeTarget.value = subCache.guid
        } else {
            // Without confirmation, removal runs at once and removeTarget stays untouched.
            onRemoveSub(subCache.guid)
        }
    }
}
