/*
 * Turns vertical drag deltas into hour steps: offsets pile up in hourY, and once the sum passes
 * 43dp in pixels the selected index moves one place, wrapping around, and 43dp is taken back off
 * the sum.
 */
package com.ixlerio.hdylight.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import com.ixlerio.common.util.ResizeUtil
import kotlin.jvm.internal.Ref

class HourDragHandler(
    private val hourY: Ref.FloatRef,
    private val selectHour: Ref.ObjectRef<MutableState<Int>>,
    val hours: Array<String>

) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        hourY.element += offset.y
        when {
            hourY.element > ResizeUtil.getInstance().getDpToPx(43f) -> {
                // 向下拖过一行，选择上一项（循环）
                selectHour.element.value -= 1
                // Index 0 minus one gives -1, which wraps to the last item, e.g. 23 when hours
                // holds 24.
                if (selectHour.element.value == -1) selectHour.element.value = hours.size -1
                hourY.element -= ResizeUtil.getInstance().getDpToPx(43f)
            }
            hourY.element < -ResizeUtil.getInstance().getDpToPx(43f) -> {
                // 向上拖过一行，选择下一项（循环）
                selectHour.element.value += 1
                if (selectHour.element.value == hours.size) selectHour.element.value = 0
                hourY.element += ResizeUtil.getInstance().getDpToPx(43f)
            }
        }
    }
}
