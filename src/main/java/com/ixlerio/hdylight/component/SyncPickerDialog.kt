/*
 * Draws a sync confirmation panel centred over a dimmed full-screen backdrop, with a title, a
 * warning text and two buttons. The caller's isShow state is only ever written here: a backdrop
 * tap and both buttons set it to false. The function never reads it, so it draws whenever it is
 * composed. Only the confirm button runs onClick, and it does so after isShow has been set to
 * false. Every size, heights included, goes through ResizeUtil getWidth or getTextSize.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R

/**
 * isShow is the caller's visibility flag, which this dialog only clears. onClick defaults to doing
 * nothing, so without it confirm just closes the dialog.
 */
@Composable
fun SyncPickerDialog(isShow: MutableState<Boolean>, onClick: () -> Unit = {}) {
    // The backdrop is declared first, so the panel declared after it is drawn on top of it, in the
    // centre.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        //背景遮罩
        Spacer(modifier = Modifier
            .fillMaxSize()
            .background(Color(0x88000000))
            .clickable {
                // Tapping anywhere on the dimmed backdrop dismisses the dialog without calling
                // onClick.
                isShow.value = false
            })
        //内容弹窗
        Column(
            modifier = Modifier
                .width(ResizeUtil.getInstance().getWidth(345f))
                .height(ResizeUtil.getInstance().getWidth(300f))
                .background(
                    Color.White,
                    RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                )
                .pointerInput(Unit) {
                    // The panel sits above the backdrop and has its own pointer input, so taps on
                    // empty parts of the panel land here instead of reaching the backdrop and
                    // closing the dialog. Events are only printed and none are consumed. The loop
                    // has no exit and runs until its coroutine is cancelled when the modifier
                    // leaves composition.
                    awaitPointerEventScope { // 监听所有指针事件
                        while (true) {
                            val event = awaitPointerEvent()
                            event.changes.forEach { change ->
                                println("Event Type: ${change.type}") // 打印事件类型
                            }
                        }
                    }
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The 20 of padding on each side plus the 305 width gives 345, the full panel width,
            // with the title centred in a height of 56.
            Box(
                modifier = Modifier
                    .padding(
                        start = ResizeUtil.getInstance().getWidth(20f),
                        end = ResizeUtil.getInstance().getWidth(20f),
                    )
                    .width(ResizeUtil.getInstance().getWidth(305f))
                    .height(ResizeUtil.getInstance().getWidth(56f)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "设置同步",
                    color = Color(0xFF333333),
                    fontSize = ResizeUtil.getInstance().getTextSize(20f)
                )
            }
            // This divider runs across the full width of the panel, 1 high, under the title.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ResizeUtil.getInstance().getWidth(1f))
                    .background(
                        Color(0xFFEBEBEB)
                    )
            )
            // The body area is 154 high. The warning text is centred and, at size 20, wraps inside
            // the 305 width.
            Box(
                modifier = Modifier
                    .padding(
                        start = ResizeUtil.getInstance().getWidth(20f),
                        end = ResizeUtil.getInstance().getWidth(20f),
                    )
                    .width(ResizeUtil.getInstance().getWidth(305f))
                    .height(ResizeUtil.getInstance().getWidth(154f)),
                contentAlignment = Alignment.Center
            ) {
                // The text warns that enabling sync adds performance load on the light device and
                // may make connections unstable on phones below Android 12.
                Text(
                    text = "开启同步功能，会提升灯设备的性能开销，可能会导致在Android 12以下版本手机上出现连接不稳定的情况。在Android 12以下的版本中非必要，请不要开启",
                    color = Color(0xFF333333),
                    fontSize = ResizeUtil.getInstance().getTextSize(20f)
                )
            }
            // Padding comes before fillMaxWidth here, unlike the first divider, so this one is
            // inset by 20 on each side.
            Spacer(
                modifier = Modifier
                    .padding(
                        start = ResizeUtil.getInstance().getWidth(20f),
                        end = ResizeUtil.getInstance().getWidth(20f),
                    )
                    .fillMaxWidth()
                    .height(ResizeUtil.getInstance().getWidth(1f))
                    .background(
                        Color(0xFFEBEBEB)
                    )
            )
            // The Row sets no height of its own. The column's 300 minus 56, 1, 154 and 1 leaves
            // 88, and padding of 20 on all sides leaves 48 for the buttons' fillMaxHeight.
            Row(
                modifier = Modifier.padding(
                    all = ResizeUtil.getInstance().getWidth(20f)
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The close button is 140 wide with 25 of end padding. Adding the 140 confirm
                // button gives 305, and with the Row's 20 on each side that fills the 345 panel.
                Box(
                    modifier = Modifier
                        .padding(end = ResizeUtil.getInstance().getWidth(25f))
                        .fillMaxHeight()
                        .width(ResizeUtil.getInstance().getWidth(140f))
                        .background(
                            Color(0xFFEBEBEB),
                            RoundedCornerShape(ResizeUtil.getInstance().getWidth(36f))
                        )
                        .clickable {
                            // Close only hides the dialog and does not call onClick.
                            isShow.value = false
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.close),
                        color = Color(0xFF333333),
                        fontSize = ResizeUtil.getInstance().getTextSize(20f),
                        textAlign = TextAlign.Center
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(ResizeUtil.getInstance().getWidth(140f))
                        .background(
                            Color(0xFFDA24FF),
                            RoundedCornerShape(ResizeUtil.getInstance().getWidth(36f))
                        )
                        .clickable {
                            // isShow is cleared before onClick runs, so the dialog is already
                            // marked hidden when the callback starts.
                            isShow.value = false
                            onClick()
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.confirm),
                        color = Color(0xFFFFFFFF),
                        fontSize = ResizeUtil.getInstance().getTextSize(20f),
                        textAlign = TextAlign.Center
                    )
                }
            }


        }
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun SyncPickerDialogPreview() {
    // The preview holds its own state, starting at true. A tap can set it to false, but nothing
    // here reads it, so the preview keeps showing the dialog.
    val isShow = remember { mutableStateOf(true) }
    SyncPickerDialog(isShow)
}
