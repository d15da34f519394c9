/*
 * Debug loop that awaits pointer events forever and prints the type of each change.
 */
package com.ixlerio.hdylight.component

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

private suspend fun AwaitPointerEventScope.logPointerEvents() {
    while (true) {
        val event = awaitPointerEvent()
        event.changes.forEach { change ->
            println("Event Type: ${change.type}")
        }
    }
}
