package com.belvetec.ang.ui.tabis

// Maps a list index to the key of the item at that index.
internal class TabisSupportItemsKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * Throws when index falls outside the bounds of items.
     */
    override fun invoke(index: Int): Any = key.invoke(
        items[index]
    )
}
