/*
 * Drag-start callback that logs the start offset and resets minY to zero before a new drag.
 */
package com.ixlerio.hdylight.component

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

class MinuteDragStart( private val minY: Ref.FloatRef): (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        println("onDragStart = $offset")
        minY.element = 0f
    }
}
