/*
 * Click action for one dropdown option that stores the option's index in list as the selection,
 * then closes the dropdown.
 */
package com.ixlerio.hdylight.component

import androidx.compose.runtime.MutableState

internal class SelectDialogOptionClick(
    private val list: Array<Int>,
    private val option: Int,
    private val selectedOption: MutableState<Int>,
    private val isExposedDropdownOpen: MutableState<Boolean>,
    private val onClick: (value: Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        val indexOf = list.indexOf(option)
        // An option missing from list changes nothing and never reaches onClick.
        if (indexOf != -1) {
            selectedOption.value = indexOf
            isExposedDropdownOpen.value = false
            onClick(indexOf)
        }
    }
}
