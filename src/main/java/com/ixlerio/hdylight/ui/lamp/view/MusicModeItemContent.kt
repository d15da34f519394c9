/*
 * Renders one lazy-list item of music settings: a grey description, then one row of two selectable
 * mode buttons per icon, then a sensitivity slider. Button colours are chosen by reading
 * viewModel.selectMusicMode.value during composition, so the highlight follows whatever mode the
 * view model holds. Button clicks and slider progress go to lambda objects built on the same
 * viewModel, which closes the loop from input back to the highlight. The composable is an
 * extension on LazyItemScope, so it can only be called from inside a lazy list item.
 */
package com.ixlerio.hdylight.ui.lamp.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.component.ProgressBar
import com.ixlerio.hdylight.ui.lamp.viewModel.MusicViewModel

// List item content: description, music mode buttons laid out in pairs per icon, and the sensitivity slider.
class MusicModeItemContent(
    private val items: Array<Any?> ,
    private val musicModesIcon: Array<Int> ,
    private val viewModel: MusicViewModel ,
    private val musicModes: Array<String>,
) {
    /**
     * Every size goes through ResizeUtil.getInstance(), so the list scales with the screen width.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Description text, padded 16 scaled units on both sides and 18 on top, so it sits
        // slightly inside the 20-unit inset used by the button rows below.
        Text(
            text = stringResource(R.string.transform_lighting_effects_according_to_music_rhythm),
            Modifier.padding(start = ResizeUtil.getInstance().getWidth(16f)  ,  top = ResizeUtil.getInstance().getWidth(18f)  ,  end = ResizeUtil.getInstance().getWidth(16f)),
            color = Color(0xFF999999) ,
            fontSize = ResizeUtil.getInstance().getTextSize(16f) ,
        )
        // Each row holds modes row*2 and row*2+1, so musicModes needs at least twice as
        // many entries as musicModesIcon; e.g. 3 icons use modes 0..5, and a shorter array throws.
        for ((row ,
            icon ,
            ) in musicModesIcon.withIndex()) {
            // Outer row per icon; each row spans 20 + 156 + 21 + 156 + 20 = 373 scaled units, and
            // the 20-unit top padding spaces consecutive rows apart.
            Row(
                modifier= Modifier
                    .padding(
                        start = ResizeUtil.getInstance().getWidth(20f),
                        top = ResizeUtil.getInstance().getWidth(20f),
                        end = ResizeUtil.getInstance().getWidth(20f)
                    ) ,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ){
                // Highlighted when selectMusicMode equals row*2; the click passes the row index,
                // which MusicModeEvenLambda turns into that mode index (row 2 selects mode 4).
                Row(
                    modifier= Modifier
                        .padding(
                            end = ResizeUtil.getInstance().getWidth(21f)
                        )
                        .size(
                            width = ResizeUtil.getInstance().getWidth(156f),
                            height = ResizeUtil.getInstance().getWidth(60f)
                        )
                        .background(if (viewModel.selectMusicMode.value==row*2) Color(0xFFDA24FF) else Color(0xFF454545),
                            shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f),)   )
                        .clickable(onClick = MusicModeEvenLambda(viewModel, row))
                    ,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ){
                    // Left label reads musicModes[row*2]; for row 1 it shows musicModes[2].
                    Text(
                        text=musicModes[row*2],
                        Modifier.padding(
                            start = ResizeUtil.getInstance().getWidth(10f)),
                        color=Color(0xFFFFFFFF),
                        fontSize= ResizeUtil.getInstance().getTextSize(14f)
                    )
                    // The weighted spacer takes all width the label leaves inside the fixed
                    // 156-unit button, pushing the icon to the right edge.
                    Spacer(modifier = Modifier.weight(1f))
                    // Decorative icon with no content description, inset 5 units top and bottom
                    // and 10 from the right edge.
                    Image(
                        painterResource(id = icon),
                        contentDescription = null,
                        modifier= Modifier
                            .padding(
                                top = ResizeUtil.getInstance().getWidth(5f),
                                end = ResizeUtil.getInstance().getWidth(10f),
                                bottom = ResizeUtil.getInstance().getWidth(5f)
                            ),
                    )
                }
                // Second button is mode row*2+1; MusicModeOddLambda turns the row index into it.
                // Both buttons in a row draw the same icon.
                Row(
                    modifier= Modifier
                        .size(
                            width = ResizeUtil.getInstance().getWidth(156f),
                            height = ResizeUtil.getInstance().getWidth(60f)
                        )
                        .background(if (viewModel.selectMusicMode.value==(row*2)+1) Color(0xFFDA24FF) else Color(0xFF454545),
                            shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f),)   )
                        .clickable(onClick = MusicModeOddLambda(viewModel, row))
                    ,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ){
                    // Right label reads musicModes[row*2+1]; for row 1 it shows musicModes[3],
                    // beside the left button's musicModes[2].
                    Text(
                        text=musicModes[(row*2)+1],
                        Modifier.padding(
                            start = ResizeUtil.getInstance().getWidth(10f)),
                        color=Color(0xFFFFFFFF),
                        fontSize= ResizeUtil.getInstance().getTextSize(14f)
                    )
                    // Same weighted spacer as the left button, so the icon sits on the right edge
                    // here too.
                    Spacer(modifier = Modifier.weight(1f))
                    // Same insets as the left icon, so both icons in a row line up at the same
                    // height.
                    Image(
                        painterResource(id = icon),
                        contentDescription = null,
                        modifier= Modifier
                            .padding(
                                top = ResizeUtil.getInstance().getWidth(5f),
                                end = ResizeUtil.getInstance().getWidth(10f),
                                bottom = ResizeUtil.getInstance().getWidth(5f)
                            ),
                    )
                }
            }
        }
        // The slider follows the last mode row; its height is passed as a raw 43f while the
        // margins are already scaled through ResizeUtil, and each progress change goes to
        // MusicSensitivityLambda on the same viewModel.
        ProgressBar(height = 43f,
            startMargin = ResizeUtil.getInstance().getWidth(20f), topMargin = ResizeUtil.getInstance().getWidth(20f),
            imageId = R.mipmap.sensitivity_icon,//需要显示的滑块图片
            onProgress = MusicSensitivityLambda(viewModel))
    }
}
