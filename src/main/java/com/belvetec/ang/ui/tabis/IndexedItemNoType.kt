package com.belvetec.ang.ui.tabis

class IndexedItemNoType(private val items: List<Any>) : (Int) -> Any? {
    // The item is only looked up; every item has no content type.
    override fun invoke(index: Int): Any? {
        // The lookup keeps the index check, so an out-of-range index throws.
        items[index]
        return null
    }
}
