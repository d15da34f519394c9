/*
 * Maps a list index to the key computed from items[index].
 */
package com.ixlerio.hdylight.ui.lamp.view

class MusicModeItemKey(
    private val key: Function1<Any?, Any?> ,
    private val items: Array<Any?> ,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
