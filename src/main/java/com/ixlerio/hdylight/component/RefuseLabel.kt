/*
 * Shows the Refuse button's caption in one fixed color; it can only be called inside a RowScope
 * such as a Button's content.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun RowScope.RefuseLabel(
    btnRefuse: String
) {
    Text(
        text = btnRefuse,
        color = Color(0xFF666666)
    )
}
