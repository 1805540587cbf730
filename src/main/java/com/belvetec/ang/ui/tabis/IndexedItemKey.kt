/*
 * Maps an index to the key computed from that position's item.
 */
package com.belvetec.ang.ui.tabis

class IndexedItemKey(private val key: (Int, Any) -> Any, private val items: List<Any>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
