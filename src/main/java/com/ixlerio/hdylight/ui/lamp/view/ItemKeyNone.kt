package com.ixlerio.hdylight.ui.lamp.view

/**
 * Returns null for every index, whatever value is passed.
 */
internal object ItemKeyNone: (Int) -> Any? {
    override fun invoke(p1:Int): Any? {
        return null
    }
}
