/*
 * A tappable icon on a rounded tinted background. The Box takes its size, shape and click, and the
 * Image sits centred inside it. Every default size goes through ResizeUtil, so the whole button
 * scales with screen width; a caller passing its own Dp sizes opts out of that scaling.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R

/**
 * An icon on a rounded background; the icon's resource name is its description.
 */
@Composable
fun IconButton(
    iconRes: Int = R.mipmap.back_icon,
    bgColor: Color = Color(0x33FFFFFF),
    height: Dp = ResizeUtil.getInstance().getWidth(40f),
    width: Dp = ResizeUtil.getInstance().getWidth(40f),
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The click area is the whole box, not just the icon. With the default 40-unit size, the
    // 30-unit icon leaves 5 units of background on each side.
    Box(
        modifier = modifier
            .size(width, height)
            .background(bgColor, RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f)))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The description is the drawable's entry name, such as "back_icon" for the default. An
        // iconRes that is not a resource id makes this lookup throw.
        Image(
            painter = painterResource(iconRes),
            contentDescription = LocalContext.current.resources.getResourceEntryName(iconRes),
            modifier = Modifier.size(ResizeUtil.getInstance().getWidth(30f))
        )
    }
}
