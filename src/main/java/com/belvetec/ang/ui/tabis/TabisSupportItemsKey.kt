package com.belvetec.ang.ui.tabis

// Maps a list index to the key of the item at that index.
internal class TabisSupportItemsKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * Throws when p1 falls outside the bounds of items.
     */
    override fun invoke(p1: Int): Any = key.invoke(
        items[p1]
    )
}
