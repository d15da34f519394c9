package com.ixlerio.common.util

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Scales design units to the screen: the layouts are drawn for a screen 393 units wide, so one unit
 * is screenWidthDp / 393 dp. Until init is called the system display metrics are used.
 */
class ResizeUtil {
    private var appResources: Resources? = null

    private val resources: Resources
        get() = appResources ?: Resources.getSystem()

    private val metrics: DisplayMetrics
        get() = resources.displayMetrics

    private val scale: Float
        get() = metrics.widthPixels / metrics.density / DESIGN_WIDTH

    fun init(context: Context) {
        appResources = context.applicationContext.resources
    }

    fun getWidth(width: Float): Dp = (width * scale).dp

    fun getTextSize(size: Float): TextUnit = (size * scale).sp

    fun getDpToPx(dp: Float): Float = dp * metrics.density

    fun getPxtoDp(px: Float): Float = px / metrics.density

    val statusBarHeight: Dp
        get() = systemDimen("status_bar_height")

    val navigationBarHeight: Dp
        get() = systemDimen("navigation_bar_height")

    /** The width left for content between the 16-unit side margins. */
    val maxWidth: Dp
        get() = getWidth(DESIGN_WIDTH - 32f)

    private fun systemDimen(name: String): Dp {
        val id = resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) getPxtoDp(resources.getDimensionPixelSize(id).toFloat()).dp else 0.dp
    }

    companion object {
        private const val DESIGN_WIDTH = 393f

        @JvmField
        val instance = ResizeUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
