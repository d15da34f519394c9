/*
 * Draws one scene card: a background picked by the scene's sceneType, a dark clickable overlay, an
 * icon picked by its type, the name, a device-count badge and a delete button. Children of the
 * outer Box are stacked in source order, so each later child is drawn over the ones before it. The
 * card tells its caller what happened only through onClick: "onClick" for a tap on the overlay,
 * and "delete" once the user confirms in the dialog that the delete button opens. The only local
 * state is showDialog, which links the delete button to that dialog.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.data.entity.SceneInfo
import com.ixlerio.hdylight.util.SceneUtil

/**
 * Every size and font size goes through ResizeUtil from a fixed design value, so the layout
 * numbers below are in those design units.
 */
@Composable
fun SceneItem(
    state: MutableState<SceneInfo> = remember { // 为所有参数设置默认值
        // This default is a remembered sample SceneInfo, so the card can be drawn with no
        // arguments, as the preview does.
        mutableStateOf(SceneInfo(0, "壁灯场景", 0, 10, "walllamp","", 0))
    },
    onClick: (String) -> Unit = {}
) {
    // This is remembered per card, so each card keeps its own open or closed dialog across
    // recompositions.
    val showDialog = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .size(
                ResizeUtil.getInstance().getWidth(174f),
                ResizeUtil.getInstance().getWidth(164f)
            )
    ) {
        Image(
            painter = painterResource(SceneUtil.getSceneBgImageId(state.value.sceneType)),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
        // An alpha of 0xB2 is 178/255, about 70% black, which darkens the background image; only
        // this layer carries the tap that reports "onClick".
        Spacer(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    color = Color(0xB2000000),
                    shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                )
                .clickable {
                    onClick("onClick")
                }
        )

        // It is drawn after the overlay, so the icon is not dimmed by it.
        Image(
            painter = painterResource(SceneUtil.getSceneImageId(state.value.type)),
            contentDescription = null,
            modifier = Modifier.size(ResizeUtil.getInstance().getWidth(60f))
        )

        // Padding is applied before width, so the text spans 70 to 164 and the end padding of 10
        // brings it to 174, the card's full width.
        Text(
            text = state.value.name,
            modifier = Modifier
                .padding(
                    start = ResizeUtil.getInstance().getWidth(70f),
                    top = ResizeUtil.getInstance().getWidth(10f),
                    end = ResizeUtil.getInstance().getWidth(10f),
                    bottom = 0.dp
                )
                .height(ResizeUtil.getInstance().getWidth(60f))
                .width(ResizeUtil.getInstance().getWidth(94f)),
            color = Color.White,
            fontSize = ResizeUtil.getInstance().getTextSize(17f),
            textAlign = TextAlign.Right
        )
        // Outer padding puts the badge top at 126, and its height of 30 ends it at 156 inside the
        // card height of 164; the background is 0x4D white, about 30%, and the inner 13 on each
        // side pads the count.
        Box(
            modifier = Modifier
                .padding(
                    start = ResizeUtil.getInstance().getWidth(10f),
                    top = ResizeUtil.getInstance().getWidth(126f)
                )
                .height(ResizeUtil.getInstance().getWidth(30f))
                .background(
                    color = Color(0x4DFFFFFF),
                    shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f))
                )
                .padding(
                    start = ResizeUtil.getInstance().getWidth(13f),
                    top = 0.dp,
                    end = ResizeUtil.getInstance().getWidth(13f),
                    bottom = 0.dp
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = state.value.deviceCount.toString(),
                color = Color.White,
                fontSize = ResizeUtil.getInstance().getTextSize(14f),
                textAlign = TextAlign.Center
            )
        }
        // It is the last child, so it is drawn over everything else; it only opens the dialog and
        // does not delete anything itself.
        ImageButton(painterResource(R.mipmap.delect),
                width = ResizeUtil.getInstance().getWidth(126f),
            height = ResizeUtil.getInstance().getWidth(132f),
            x = 0.dp,
            y = 0.dp,
            onClick = {
                showDialog.value = true
            })
    }

    //确定是否删除该设备
    if (showDialog.value) {
        // The dialog sits outside the Box and exists only while showDialog is true; closing from
        // outside, cancelling and confirming all reset the flag.
        AlertDialog(
            onDismissRequest = { showDialog.value = false }, // 点击外部关闭对话框
            confirmButton = {
                TextButton(
                    onClick = {
                        showDialog.value = false
                        onClick("delete") // 确认删除
                    }
                ) {
                    // "delete" is sent only from here, after the flag is cleared.
                    Text(stringResource(R.string.confirm))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showDialog.value = false } // 取消
                ) {
                    Text(stringResource(R.string.base_dialog_cancel))
                }
            },
            title = { Text(stringResource(R.string.prompt)) },
            text = { Text(stringResource(R.string.do_you_want_to_delete_the_device, state.value.name)) }
        )
    }
}
@Preview
@Composable
fun SceneItemPreview(){
    // No arguments are passed, so the default sample state and a no-op onClick are used.
    SceneItem()

}
