/*
 * Key function that ignores its argument and always returns null.
 */
package com.ixlerio.hdylight.ui.lamp.view

object MusicModeNoKey : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
