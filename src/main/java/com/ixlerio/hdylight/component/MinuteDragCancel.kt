package com.ixlerio.hdylight.component

/**
 * Only logs; a cancelled drag keeps the row it had reached.
 */
private val MinuteDragCancel: () -> Unit = {
    println("onDragCancel ")
}
