package com.ixlerio.hdylight.ui.lamp.view

// Maps a list index to the key of the item at that index.
class MusicItemsKeyMapper(
    private val key: (item: Any?) -> Any,
    private val items: Array<Any?>
) : Function1<Int, Any> {
    /**
     * An index outside items throws ArrayIndexOutOfBoundsException, and null items reach key
     * unchanged.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
