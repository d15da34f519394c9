/*
 * Key function that ignores its item and always returns null.
 */
package com.ixlerio.hdylight.ui.lamp.view

object MusicItemsNullKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
