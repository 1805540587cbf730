package com.belvetec.ang.ui.tabis

// Maps a list index to the content type of the item at that index.
internal class TabisSupportItemsContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Throws when index falls outside the bounds of items; the result may be null.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(
        items[index]
    )
}
