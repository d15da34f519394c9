/*
 * Turns an item-based content-type function into an index-based one over a fixed array.
 */
package com.ixlerio.hdylight.ui.lamp.view

class ItemContentTypeLookup(private val contentType: (Any) -> Any?,
                            private val items:Array<out Any>): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
