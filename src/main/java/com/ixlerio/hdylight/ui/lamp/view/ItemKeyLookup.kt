/*
 * Maps an index to a key computed from the array item at that position.
 */
package com.ixlerio.hdylight.ui.lamp.view

class ItemKeyLookup(private val key: (Any) -> Any?,
                    private val items:Array<out Any>): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
