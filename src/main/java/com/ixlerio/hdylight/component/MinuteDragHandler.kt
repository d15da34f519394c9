/*
 * Same stepping as the hour handler but on minY and selectMin: the summed drag moves the minute
 * index one place per 43dp passed, and any remainder carries over to the next event.
 */
package com.ixlerio.hdylight.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import com.ixlerio.common.util.ResizeUtil
import kotlin.jvm.internal.Ref

class MinuteDragHandler(
    private val minY: Ref.FloatRef,
    private val selectMin: Ref.ObjectRef<MutableState<Int>>,
    val mins: Array<String>

) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        minY.element += offset.y
        when {
            minY.element > ResizeUtil.getInstance().getDpToPx(43f) -> {
                // 向下拖过一行，选择上一项（循环）
                selectMin.element.value -= 1
                if (selectMin.element.value == -1) selectMin.element.value = mins.size -1
                minY.element -= ResizeUtil.getInstance().getDpToPx(43f)
            }
            minY.element < -ResizeUtil.getInstance().getDpToPx(43f) -> {
                // 向上拖过一行，选择下一项（循环）

                selectMin.element.value += 1
                // Going past the last minute wraps to index 0, e.g. 59 plus one becomes 0 when
                // mins holds 60.
                if (selectMin.element.value == mins.size) selectMin.element.value = 0
                minY.element += ResizeUtil.getInstance().getDpToPx(43f)
            }
        }
    }
}
