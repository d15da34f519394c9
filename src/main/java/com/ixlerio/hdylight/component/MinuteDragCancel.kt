/*
 * Drag-cancel callback for the minute column; it only prints a log line.
 */
package com.ixlerio.hdylight.component

val MinuteDragCancel: () -> Unit = {
    println("onDragCancel ")
}
