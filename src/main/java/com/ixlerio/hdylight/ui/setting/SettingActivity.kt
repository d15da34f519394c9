/*
 * Shows a settings screen that holds only a header: a back button and the settings title beside
 * it, in a dark row that fills the screen and is padded by a scaled 16. Pressing the button
 * finishes the activity.
 */
package com.ixlerio.hdylight.ui.setting

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.component.IconButton
import com.ixlerio.hdylight.ui.BaseActivity
import com.ixlerio.hdylight.ui.theme.LightTheme

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole screen is built in Compose inside the app's LightTheme, with no layout
        // resource.
        setContent {
            LightTheme {
                // Top alignment lines up the button and the title at the top of the row, which is
                // the full screen height.
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0xFF201E1E))
                        .padding(ResizeUtil.instance.getWidth(16f)),
                    verticalAlignment = Alignment.Top
                ) {
                    // finish() closes this screen and returns to the one beneath it.
                    IconButton { finish() }
                    Text(
                        text = stringResource(R.string.settings),
                        modifier = Modifier.padding(start = ResizeUtil.instance.getWidth(16f)),
                        color = Color.White,
                        fontSize = ResizeUtil.instance.getTextSize(20f)
                    )
                }
            }
        }
    }
}
