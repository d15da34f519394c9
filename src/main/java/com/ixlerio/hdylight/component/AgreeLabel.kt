/*
 * Shows the Agree button's caption in white text inside a button row; the caller passes the text
 * in already localized.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun RowScope.AgreeLabel(
    btnAgree: String
) {
    Text(
        text = btnAgree,
        color = Color.White
    )
}
