/*
 * A shared index-to-key function that returns null for every index.
 */
package com.ixlerio.hdylight.ui.lamp.view

internal object ItemKeyNone: (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return null
    }
}
