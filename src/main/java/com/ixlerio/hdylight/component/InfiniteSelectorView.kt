package com.ixlerio.hdylight.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import com.ixlerio.common.util.ResizeUtil

/**
 * A wheel showing the item before, the selected item and the item after. Dragging one row height
 * or tapping the item before or after moves the selection by one; loopMode 1 wraps round at the
 * ends, 0 stops there. Each move reports the new index and its text.
 */
@Composable
fun InfiniteSelectorView(
    width: Float,
    height: Float,
    textColor: Color,
    selectIndex: MutableState<Int>,
    itemBackgroundColor: Color,
    topBottomHeight: Float,
    loopMode: Int,
    dataArray: Array<String>,
    selected: (index: Int, text: String) -> Unit,
    unit: String = "",
) {
    val rowHeight = (height - 2 * topBottomHeight) / 3
    fun indexAt(offset: Int): Int? {
        val index = selectIndex.value + offset
        return if (loopMode == 1) Math.floorMod(index, dataArray.size) else index.takeIf { it in dataArray.indices }
    }
    fun move(offset: Int) {
        val index = indexAt(offset) ?: return
        selectIndex.value = index
        selected(index, dataArray[index])
    }
    @Composable
    fun Row(offset: Int, modifier: Modifier) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(ResizeUtil.getInstance().getWidth(rowHeight)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = indexAt(offset)?.let { dataArray[it] + if (offset == 0) unit else "" } ?: "",
                color = if (offset == 0) Color.White else textColor,
                fontSize = ResizeUtil.getInstance().getTextSize(if (offset == 0) 20f else 16f)
            )
        }
    }
    // A caller may hand in a new selectIndex as the value changes: the running drag goes on and
    // moves through the newest one.
    val currentMove = rememberUpdatedState<(Int) -> Unit>(::move)
    Column(
        modifier = Modifier
            .size(ResizeUtil.getInstance().getWidth(width), ResizeUtil.getInstance().getWidth(height))
            .padding(vertical = ResizeUtil.getInstance().getWidth(topBottomHeight))
            .pointerInput(Unit) {
                var dragged = 0f
                val step = ResizeUtil.getInstance().getWidth(rowHeight).toPx()
                detectVerticalDragGestures(onDragStart = { dragged = 0f }) { _, amount ->
                    dragged += amount
                    // Dragging down brings the item before into the middle.
                    while (dragged >= step) { currentMove.value(-1); dragged -= step }
                    while (dragged <= -step) { currentMove.value(1); dragged += step }
                }
            }
    ) {
        Row(-1, Modifier.clickable { move(-1) })
        Row(0, Modifier.background(itemBackgroundColor, RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f))))
        Row(1, Modifier.clickable { move(1) })
    }
}
