/*
 * A dropdown selector that shows the current option's string followed by a down arrow. Tapping it
 * sets a remembered open flag that expands the DropdownMenu anchored to the Box. Each menu row
 * shows one string id from dataArray, and its click handler is built from the array, that option,
 * the selected state, the open flag and onResult.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.ixlerio.common.util.ResizeUtil

/**
 * Shows the selected option (a string id of dataArray); a tap opens the list of options, and
 * picking one selects it and reports its index.
 */
@Composable
fun SelectDialogSample(
    selected: MutableState<Int>,
    dataArray: Array<Int>,
    modifier: Modifier = Modifier,
    onResult: (index: Int) -> Unit,
) {
    // The open flag is local to each selector, so each one opens and closes on its own. Dismissing
    // the menu by tapping outside sets the flag back to false.
    val isExposedDropdownOpen = remember { mutableStateOf(false) }
    Box(modifier = modifier.clickable { isExposedDropdownOpen.value = true }, contentAlignment = Alignment.Center) {
        // selected.value is used as an index into dataArray, so it must lie within its indices; an
        // out-of-range value throws here.
        Text(
            text = stringResource(dataArray[selected.value]) + " ▾",
            color = Color.White,
            fontSize = ResizeUtil.getInstance().getTextSize(16f)
        )
        DropdownMenu(expanded = isExposedDropdownOpen.value, onDismissRequest = { isExposedDropdownOpen.value = false }) {
            dataArray.forEach { option ->
                DropdownMenuItem(
                    text = { Text(stringResource(option)) },
                    onClick = SelectDialogOptionClick(dataArray, option, selected, isExposedDropdownOpen, onResult)
                )
            }
        }
    }
}
