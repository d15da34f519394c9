/*
 * Draws a percentage slider with Jetpack Compose: a rounded track whose filled part follows an
 * integer value from 0 to 100, with an icon and a centred label showing the value.
 * ProgressButtonBar wraps ProgressBar with optional step buttons and passes the same MutableState
 * to it, so clicks and drags write one value and both parts recompose from it. Every change is
 * reported through onProgress with a type string: "onDrag" while dragging, "onDragEnd" when a drag
 * finishes or a button is clicked, and "onDragCancel" on a cancelled drag. Sizes are given as
 * plain floats and turned into Dp through ResizeUtil.getWidth, text sizes through getTextSize.
 */
package com.ixlerio.hdylight.component

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R

/**
 * Puts minus button, bar and plus button in a Column when direction is true or in a Row otherwise.
 * width and height size the whole group, while progressWidth and progressHeight size only the bar,
 * so the caller must leave room for two button slots of 54 units each (10 of padding plus 44 of
 * button). For example, a vertical bar of 150 needs a height of 258. If progress is not passed, a
 * state starting at 50 is remembered at this call site and shared with the inner bar.
 */
@SuppressLint("MutableCollectionMutableState")
@Composable
fun ProgressButtonBar(
    topMargin: Dp = 0.dp,
    startMargin: Dp = 0.dp,
    bottomMargin: Dp = 0.dp,
    endMargin: Dp = 0.dp,
    isShowButton: Boolean = false,
    direction: Boolean = false,
    width: Float = 220f,
    height: Float = 44f,

    progressWidth: Float = 220f,
    progressHeight: Float = 44f,
    bgColor: Color = Color(0x4DFFFFFF),
    pbColor: Color = Color.White,
    imageId: Int = R.mipmap.brightness_icon,
    progress: MutableState<Int> = remember { mutableStateOf(50) },
    onProgress: (type: String, value: Int) -> Unit,
) {
    // Margins are applied as padding before size, so they lie outside the fixed size and do not
    // shrink the content.
    val layoutModifier = Modifier
        // 边距
        .padding(
            start = startMargin,
            top = topMargin,
            end = endMargin,
            bottom = bottomMargin
        )
        .size(ResizeUtil.getInstance().getWidth(width), ResizeUtil.getInstance().getWidth(height))
    // 垂直
    if (direction) {
        // Plus sits above the bar and minus below it, so the upper button raises the value just as
        // dragging up on the bar does.
        Column (
            modifier = layoutModifier
        ) {
            // 加1按钮
            if (isShowButton) {
                // The guard keeps the value at most 100, but onProgress is called on every click,
                // so a click at 100 still reports 100 as "onDragEnd".
                Box (
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .padding(bottom = ResizeUtil.getInstance().getWidth(10f))
                        .size(ResizeUtil.getInstance().getWidth(44f))
                        .background(
                            Color(0x4DFFFFFF),
                            RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f))
                        )
                        .clickable(onClick = {
                            if (progress.value < 100) progress.value++
                            onProgress("onDragEnd", progress.value)
                        })
                ) {
                    Image(
                        painter = painterResource(R.mipmap.add),
                        contentDescription = null,
                        modifier = Modifier.size(ResizeUtil.getInstance().getWidth(24f))
                    )
                }
            } else {
                // When buttons are hidden, an empty box of the same padding and size keeps the bar
                // where it would be with buttons shown.
                Box (
                    modifier = Modifier
                        .padding(bottom = ResizeUtil.getInstance().getWidth(10f))
                        .size(ResizeUtil.getInstance().getWidth(44f))
                )
            }
            // The bar receives the same state and callback, so its drag handling and the buttons
            // change one shared value.
            ProgressBar(direction = direction, width = progressWidth, height = progressHeight, bgColor = bgColor, pbColor = pbColor, imageId = imageId, progress = progress, onProgress = onProgress)
            // 减1按钮
            if (isShowButton) {
                // The guard stops the value at 0, and as with plus, the callback fires even when
                // the value did not change.
                Box (
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .padding(top = ResizeUtil.getInstance().getWidth(10f))
                        .size(ResizeUtil.getInstance().getWidth(44f))
                        .background(
                            Color(0x4DFFFFFF),
                            RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f))
                        )
                        .clickable(onClick = {
                            if (progress.value > 0) progress.value--
                            onProgress("onDragEnd", progress.value)
                        })
                ) {
                    Image(
                        painter = painterResource(R.mipmap.delect),
                        contentDescription = null,
                        modifier = Modifier.size(ResizeUtil.getInstance().getWidth(24f))
                    )
                }
            } else {
                // This placeholder takes the same 54 units of height as the minus button it stands
                // in for, so the group's total height stays the same.
                Box (
                    modifier = Modifier
                        .padding(bottom = ResizeUtil.getInstance().getWidth(10f))
                        .size(ResizeUtil.getInstance().getWidth(44f))
                )
            }
        }
    }
    // 水平
    else {
        // Horizontal order is minus, bar, plus from left to right, each button kept 10 units from
        // the bar by padding on the side facing it.
        Row (
            modifier = layoutModifier
        ) {
            // 减1按钮
            if (isShowButton){
                // Minus comes first in the row; it clamps at 0 and reports "onDragEnd" on every
                // click.
                Box (
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .padding(end = ResizeUtil.getInstance().getWidth(10f))
                        .size(ResizeUtil.getInstance().getWidth(44f))
                        .background(
                            Color(0x4DFFFFFF),
                            RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f))
                        )
                        .clickable(onClick = {
                            if (progress.value > 0) progress.value--
                            onProgress("onDragEnd", progress.value)
                        })
                ) {
                    Image(
                        painter = painterResource(R.mipmap.delect),
                        contentDescription = null,
                        modifier = Modifier.size(ResizeUtil.getInstance().getWidth(24f))
                    )
                }
            } else {
                // Placeholder of the same 54-unit width, so the bar does not shift left when
                // buttons are hidden.
                Box (
                    modifier = Modifier
                        .padding(end = ResizeUtil.getInstance().getWidth(10f))
                        .size(ResizeUtil.getInstance().getWidth(44f))
                )
            }

            ProgressBar(direction = direction, width = progressWidth, height = progressHeight, bgColor = bgColor, pbColor = pbColor, imageId = imageId, progress = progress, onProgress = onProgress)

            // 加1按钮
            if (isShowButton) {
                // Plus is last in the row; it clamps at 100 and reports on every click, changed or
                // not.
                Box (
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .padding(start = ResizeUtil.getInstance().getWidth(10f))
                        .size(ResizeUtil.getInstance().getWidth(44f))
                        .background(
                            Color(0x4DFFFFFF),
                            RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f))
                        )
                        .clickable(onClick = {
                            if (progress.value < 100) progress.value++
                            onProgress("onDragEnd", progress.value)
                        })
                ) {
                    Image(
                        painter = painterResource(R.mipmap.add),
                        contentDescription = null,
                        modifier = Modifier.size(ResizeUtil.getInstance().getWidth(24f))
                    )
                }
            } else {
                Box (
                    modifier = Modifier
                        .padding(start = ResizeUtil.getInstance().getWidth(10f))
                        .size(ResizeUtil.getInstance().getWidth(44f))
                )
            }
        }
    }
}

/**
 * Draws one bar of width by height units and turns drags on it into changes of progress. The
 * filled part is a Spacer whose length is progress percent of the design size: with height 150 and
 * progress 50, the fill is getWidth(75f) tall. In vertical mode a weighted Spacer above pushes the
 * fill to the bottom so it grows upward. In horizontal mode the weighted Spacer comes after the
 * fill, so it grows from the left.
 */
@SuppressLint("MutableCollectionMutableState")
@Composable
fun ProgressBar(
    topMargin: Dp = 0.dp,
    startMargin: Dp = 0.dp,
    bottomMargin: Dp = 0.dp,
    endMargin: Dp = 0.dp,
    direction: Boolean = false,
    width: Float = 220f,
    height: Float = 44f,

    bgColor: Color = Color(0x4DFFFFFF),
    pbColor: Color = Color.White,
    imageId: Int = R.mipmap.brightness_icon,
    progress: MutableState<Int> = remember { mutableStateOf(50) },
    onProgress: (type: String, value: Int) -> Unit,
) {
    // Same margin-then-size order as in ProgressButtonBar, so the pointer input added below covers
    // only the sized area, not the margins.
    val layoutModifier = Modifier
        // 边距
        .padding(
            start = startMargin,
            top = topMargin,
            end = endMargin,
            bottom = bottomMargin
        )
        .size(ResizeUtil.getInstance().getWidth(width), ResizeUtil.getInstance().getWidth(height))
    // Children stack from the top-left corner, so track, icon and label overlap, and the icon and
    // label are placed with padding offsets.
    Box(
        modifier = layoutModifier.pointerInput(Unit) {
            // The gesture block is keyed on Unit, so it is not restarted on recomposition. It
            // keeps the direction and onProgress from first composition, while progress is read
            // through the state and stays current. Each drag event is converted to a percentage of
            // the measured size. Y is negated so that dragging up raises the value. The part of a
            // percent that toInt leaves is carried to the next event, so slow drags add up too.
            // Cancel reports the current value and does not restore the start value.
            var rest = 0f
            // Example for a horizontal bar measured 440 px wide: a 3 px move adds about 0.68 to
            // rest, which truncates to 0. The next 3 px brings rest to 1.36, so progress rises by
            // 1 and 0.36 is kept. A negative total truncates toward zero, so -1.4 lowers the value
            // by 1 and keeps -0.4. At 0 or 100 coerceIn holds the value, but the whole part is
            // still taken out of rest, so no overshoot builds up.
            detectDragGestures(
                onDragStart = { rest = 0f },
                onDragEnd = { onProgress("onDragEnd", progress.value) },
                onDragCancel = { onProgress("onDragCancel", progress.value) },
                onDrag = { _, dragAmount ->
                    // 拖动距离按控件尺寸换算成百分比
                    val offset = if (direction) -dragAmount.y / size.height else dragAmount.x / size.width
                    rest += offset * 100
                    progress.value = (progress.value + rest.toInt()).coerceIn(0, 100)
                    rest -= rest.toInt()
                    onProgress("onDrag", progress.value)
                }
            )
        },
        contentAlignment = Alignment.TopStart
    ) {
        // 垂直
        if (direction) {
            // 背景
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(bgColor, RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f)))
            ) {
                // 占位控件
                Spacer(modifier = Modifier.weight(1f))
                // 进度条
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(ResizeUtil.getInstance().getWidth(progress.value.toFloat() * height / 100f))
                        .background(pbColor, RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f)))
                )
            }
            // 图标
            Image(
                painter = painterResource(imageId),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = ResizeUtil.getInstance().getWidth(10f), top = ResizeUtil.getInstance().getWidth(110f)).size(ResizeUtil.getInstance().getWidth(24f))
            )
            // In vertical mode the label sits 83 units and the icon 110 units from the top, both
            // as fixed offsets that do not follow the height argument. The text spans the full
            // width and is centred.
            Text(text = progress.value.toString() + "%",
                modifier = Modifier
                    .padding(top = ResizeUtil.getInstance().getWidth(83f))
                    .fillMaxWidth(),
                color = Color(0xFF444444),
                fontSize = ResizeUtil.getInstance().getTextSize(12f),
                textAlign = TextAlign.Center
            )
        }
        // 水平
        else {
            // 背景
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .background(bgColor, RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f)))
            ) {
                // 进度条
                Spacer(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(ResizeUtil.getInstance().getWidth(progress.value.toFloat() * width / 100f))
                        .background(pbColor, RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f)))
                )
                // 占位控件
                Spacer(modifier = Modifier.weight(1f))
            }
            // 图标
            Image(
                painter = painterResource(imageId),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = ResizeUtil.getInstance().getWidth(16f), top = ResizeUtil.getInstance().getWidth(10f)).size(ResizeUtil.getInstance().getWidth(24f))
                    )
            // In horizontal mode the label is centred across the full width 13 units from the top,
            // and the icon sits 16 units from the left edge. Both overlay the fill, which can pass
            // under them.
            Text(text = progress.value.toString() + "%",
                modifier = Modifier
                    .padding(top = ResizeUtil.getInstance().getWidth(13f))
                    .fillMaxWidth(),
                color = Color(0xFF444444),
                fontSize = ResizeUtil.getInstance().getTextSize(12f),
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Renders a vertical bar with buttons: 258 units of height are 54 for each button slot plus 150
 * for the bar, and the 44-unit width matches the button size. The empty callback ignores every
 * change.
 */
@Preview(showBackground = true)
@Composable
fun ProgressBarPreview() {
    ProgressButtonBar(
        isShowButton = true,
        direction = true,
        width = 44f, height = 258f,
        progressWidth = 44f, progressHeight = 150f,
        onProgress = { _, _ -> }
    )
}
