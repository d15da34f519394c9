/*
 * Maps a list index to the content type computed from items[index].
 */
package com.ixlerio.hdylight.ui.lamp.view

class MusicModeItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: Array<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
