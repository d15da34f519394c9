/*
 * Draws the header of the music screen: a centered gray caption followed by a microphone graphic
 * whose level comes from the view model's micValue. Every size and font size is passed through
 * ResizeUtil.instance before use.
 */
package com.ixlerio.hdylight.ui.lamp.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyItemScope

import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.component.MicrophoneView
import com.ixlerio.hdylight.ui.lamp.viewModel.MusicViewModel

@Composable
fun LazyItemScope.MicrophoneHeaderItem(index:Int,items: Array<out Any>,viewModel:MusicViewModel) {
    Text(
        stringResource(R.string.transform_lighting_effects_according_to_music_rhythm),
        modifier = Modifier.padding(start = ResizeUtil.instance.getWidth(16f),
            top = ResizeUtil.instance.getWidth(18f),
            end = ResizeUtil.instance.getWidth(16f)
        ).fillMaxWidth(),
        color = Color(0xFF999999),
        fontSize = ResizeUtil.instance.getTextSize(16f),
        textAlign = TextAlign.Center
    )

    // The two bare 0.dp arguments are positional and fill the parameters declared between
    // outerCircleRadius and width in MicrophoneView. Width and height use the same scaled value,
    // so the graphic is square.
    MicrophoneView(strokeWidth = ResizeUtil.instance.getWidth(20f),
        outerCircleRadius = ResizeUtil.instance.getWidth(77f),
        0.dp, 0.dp, width = ResizeUtil.instance.getWidth(220f),
        height = ResizeUtil.instance.getWidth(220f),
        microphoneValue = viewModel.micValue)
}
