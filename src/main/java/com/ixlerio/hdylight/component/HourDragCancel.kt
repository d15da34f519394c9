/*
 * Drag-cancel callback for the hour column; it only prints a log line.
 */
package com.ixlerio.hdylight.component

val HourDragCancel: () -> Unit = {
    println("onDragCancel ")
}
