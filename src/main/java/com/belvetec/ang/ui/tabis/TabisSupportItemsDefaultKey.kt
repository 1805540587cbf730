/*
 * A key function that gives null for every item, whatever its value.
 */
package com.belvetec.ang.ui.tabis

internal object TabisSupportItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
