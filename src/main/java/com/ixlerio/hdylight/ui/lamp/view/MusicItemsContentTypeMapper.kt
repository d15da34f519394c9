package com.ixlerio.hdylight.ui.lamp.view

// Maps a list index to the content type of the item at that index.
class MusicItemsContentTypeMapper(
    private val contentType: (item: Any?) -> Any?,
    private val items: Array<Any?>
) : Function1<Int, Any?> {
    /**
     * The index must lie in 0 until items.size, and a null content type is returned unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
