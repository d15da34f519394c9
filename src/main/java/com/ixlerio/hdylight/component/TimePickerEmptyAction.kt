/*
 * No-op callback, private to this file, that does nothing when called.
 */
package com.ixlerio.hdylight.component

private val TimePickerEmptyAction: () -> Unit = {}
