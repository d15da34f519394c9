/*
 * Draws a wall-lamp card with a gradient on/off switch at the top and, below it, a lamp picture
 * split into three stacked bands, each with a brightness number and a dashed separator. All state
 * comes from the passed ColorViewModel: the switch reads isGradient, the numbers read
 * segmentedBrightness at indexes 0 to 2, and the band highlight reads selectSegment. Taps and
 * slider moves go back only through updateGradient, updateSelectSegment and updateBrightness. The
 * view keeps no state of its own and redraws from whatever the model exposes. Every length and
 * text size is passed through ResizeUtil before use.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.ui.floorLamp.viewModel.FloorColorViewModel
import com.ixlerio.hdylight.ui.lamp.viewModel.ColorViewModel

/**
 * segmentedBrightness must hold at least three entries, because indexes 0, 1 and 2 are read
 * directly and a shorter list would throw during composition. Band indexes run top to bottom as 0,
 * 1, 2.
 */
@Composable
fun WallLampSegmentView(viewModel: ColorViewModel) {
    // Padding comes before size, so the 10-unit start, top and end padding works as an outer
    // margin. The 373 by 319 card with its translucent grey rounded background sits inside that
    // margin; swapping the two modifiers would shrink the painted area instead.
    Column(
        modifier = Modifier
            .padding(
                ResizeUtil.getInstance().getWidth(10f), //start
                ResizeUtil.getInstance().getWidth(10f),//top
                ResizeUtil.getInstance().getWidth(10f),//end
                0.dp,//bottom
            )
            .size(
                ResizeUtil.getInstance().getWidth(373f),//width
                ResizeUtil.getInstance().getWidth(319f),//height
            )
            .background(
                Color(0x4D464646),
                RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //渐变
        Row(
            modifier = Modifier
                .padding(
                    ResizeUtil.getInstance().getWidth(16f),
                    0.dp,
                    ResizeUtil.getInstance().getWidth(16f),
                    0.dp
                )
                .fillMaxWidth()
                .height(ResizeUtil.getInstance().getWidth(70f)),
            horizontalArrangement = Arrangement.Start,//水平排列
            verticalAlignment = Alignment.CenterVertically,//垂直居中
        ) {
            Image(
                painter = painterResource(R.drawable.gradient),
                contentDescription = null,
                modifier = Modifier
                    .size(
                        ResizeUtil.getInstance().getWidth(30f),
                    )
            )
            Text(
                stringResource(R.string.gradient),
                modifier = Modifier.padding(
                    ResizeUtil.getInstance().getWidth(3f),
                    0.dp,
                    0.dp,
                    0.dp
                ),
                color = Color(0xFFFFFFFF),
                fontSize = ResizeUtil.getInstance().getTextSize(17f),
            )
            //Spacer就像是一个靠位器
            Spacer(modifier = Modifier.weight(1f))
            // Any isGradient value other than 0 shows the on image, so 0 means off and everything
            // else means on. The click only calls updateGradient; the picture changes when the
            // model's value changes, not from the tap itself.
            Image(
                painter = painterResource(
                    if (viewModel.isGradient.value == 0) R.mipmap.open_off else R.mipmap.open_on
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(
                        ResizeUtil.getInstance().getWidth(44f),
                        ResizeUtil.getInstance().getWidth(24f)
                    )
                    .clickable { viewModel.updateGradient() }
            )
        }

        // This 1-unit tall spacer with a background is the divider between the switch row and the
        // lamp area, inset 16 units on each side like the row above.
        Spacer(
            modifier = Modifier
                .padding(
                    ResizeUtil.getInstance().getWidth(16f),
                    0.dp,
                    ResizeUtil.getInstance().getWidth(16f),
                    0.dp
                )
                .fillMaxWidth()
                .height(ResizeUtil.getInstance().getWidth(1f))
                .background(Color(0xFF454545))
        )


        // Each child of this Box is anchored to its top start corner and placed by its start and
        // top padding, so those paddings work as x and y coordinates. Later children draw over
        // earlier ones, which is why the clickable bands come last and sit on top of the picture,
        // lines, labels and slider. The Box fills what is left of the 319-unit card after the
        // 70-unit row and the divider, about 248 units, which is enough for the lowest element
        // ending near y 224.
        Box(modifier = Modifier.fillMaxSize()) {
            // The picture starts at x 136.96 and is 100.07 wide, so its centre is near x 187. That
            // matches the centre of the 80-wide bands that start at 147.5 (147.5 + 40 = 187.5).
            Image(
                painter = painterResource(R.mipmap.wall_lamp_segment_bg),
                contentDescription = null,
                modifier = Modifier
                    .padding(
                        ResizeUtil.getInstance().getWidth(136.96f),
                        ResizeUtil.getInstance().getWidth(24f),
                        0.dp,
                        0.dp
                    )
                    .size(
                        ResizeUtil.getInstance().getWidth(100.07f),
                        ResizeUtil.getInstance().getWidth(200.11f)
                    )

            )
            // Each separator is a 180 by 1 canvas at x 80. The line runs from the left edge to
            // size.width at y 0, with a circle of 3 dp radius at each end. The dash intervals are
            // raw pixels, 20 on and 10 off, so unlike the stroke width and radius they do not
            // scale with density. This first separator, at y 121, is the boundary between bands 0
            // and 1.
            Canvas(
                modifier = Modifier
                    .padding(
                        ResizeUtil.getInstance().getWidth(80f),
                        ResizeUtil.getInstance().getWidth(121f),
                        0.dp,
                        0.dp
                    )
                    .size(
                        ResizeUtil.getInstance().getWidth(180f),
                        ResizeUtil.getInstance().getWidth(1f)
                    ),
                onDraw = {
                    drawCircle(
                        color = Color.White,
                        radius = 3.dp.toPx(),
                        center = Offset(0f, 0f),
                    )
                    drawLine(
                        color = Color.White,
                        start = Offset(0f, 0f),
                        end = Offset(size.width, 0f),
                        strokeWidth = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(
                                20f, 10f
                            )
                        )
                    )
                    drawCircle(
                        color = Color.White,
                        radius = 3.dp.toPx(),
                        center = Offset(size.width, 0f),
                    )
                }
            )

            // Each label sits 25 units above its band's lower separator (96 vs 121) and 18 to the
            // right of the line start (98 vs 80), so it falls inside the band it describes.
            // toInt() shows the value as a whole number.
            Text(
                viewModel.segmentedBrightness[0].toInt().toString(), //string
                modifier = Modifier.padding(
                    ResizeUtil.getInstance().getWidth(98f),
                    ResizeUtil.getInstance().getWidth(96f),
                    0.dp,
                    0.dp,
                ),
                color = Color(0xFFEEF3FF),
                fontSize = ResizeUtil.getInstance().getTextSize(14f),
            )


            // This separator is drawn the same way as the first, 47 units lower at y 168, and
            // marks the boundary between bands 1 and 2. The 47-unit step equals the band height
            // used by the clickable areas below.
            Canvas(
                modifier = Modifier
                    .padding(
                        ResizeUtil.getInstance().getWidth(80f),
                        ResizeUtil.getInstance().getWidth(168f),
                        0.dp,
                        0.dp
                    )
                    .size(
                        ResizeUtil.getInstance().getWidth(180f),
                        ResizeUtil.getInstance().getWidth(1f)
                    ),
                onDraw = {
                    drawCircle(
                        color = Color.White,
                        radius = 3.dp.toPx(),
                        center = Offset(0f, 0f),
                    )
                    drawLine(
                        color = Color.White,
                        start = Offset(0f, 0f),
                        end = Offset(size.width, 0f),
                        strokeWidth = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(
                                20f, 10f
                            )
                        )
                    )
                    drawCircle(
                        color = Color.White,
                        radius = 3.dp.toPx(),
                        center = Offset(size.width, 0f),
                    )
                }
            )
            // This is the label for band 1, at y 143, again 25 above its separator at 168.
            Text(
                viewModel.segmentedBrightness[1].toInt().toString(), //string
                modifier = Modifier.padding(
                    ResizeUtil.getInstance().getWidth(98f),
                    ResizeUtil.getInstance().getWidth(143f),
                    0.dp,
                    0.dp,
                ),
                color = Color(0xFFEEF3FF),
                fontSize = ResizeUtil.getInstance().getTextSize(14f),
            )

            // This separator is the lower edge of band 2, at y 215 (168 + 47).
            Canvas(
                modifier = Modifier
                    .padding(
                        ResizeUtil.getInstance().getWidth(80f),
                        ResizeUtil.getInstance().getWidth(215f),
                        0.dp,
                        0.dp
                    )
                    .size(
                        ResizeUtil.getInstance().getWidth(180f),
                        ResizeUtil.getInstance().getWidth(1f)
                    ),
                onDraw = {
                    drawCircle(
                        color = Color.White,
                        radius = 3.dp.toPx(),
                        center = Offset(0f, 0f),
                    )
                    drawLine(
                        color = Color.White,
                        start = Offset(0f, 0f),
                        end = Offset(size.width, 0f),
                        strokeWidth = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(
                                20f, 10f
                            )
                        )
                    )
                    drawCircle(
                        color = Color.White,
                        radius = 3.dp.toPx(),
                        center = Offset(size.width, 0f),
                    )
                }
            )

            // This is the label for band 2, at y 190, 25 above the separator at 215.
            Text(
                viewModel.segmentedBrightness[2].toInt().toString(),  //string
                modifier = Modifier.padding(
                    ResizeUtil.getInstance().getWidth(98f),
                    ResizeUtil.getInstance().getWidth(190f),
                    0.dp,
                    0.dp,
                ),
                color = Color(0xFFEEF3FF),
                fontSize = ResizeUtil.getInstance().getTextSize(14f),
            )
            // Whatever (type, value) pair the ProgressBar reports is passed unchanged to
            // updateBrightness. This view does not itself map a slider change onto a band.
            ProgressBar(ResizeUtil.getInstance().getWidth(49f),
                ResizeUtil.getInstance().getWidth(315f),
                direction = true, width = 44f, height = 150f,
                onProgress = { type, value ->
                    viewModel.updateBrightness(type, value)
                })
            //点击选择分段
            Spacer(
                modifier = Modifier
                    .padding(
                        ResizeUtil.getInstance().getWidth(147.5f),
                        ResizeUtil.getInstance().getWidth(121f),
                        0.dp,
                        0.dp
                    )
                    .size(
                        ResizeUtil.getInstance().getWidth(80f),
                        ResizeUtil.getInstance().getWidth(47f)
                    )
                    .background(
                        if ((viewModel.selectSegment.value) == 1)
                            Color(0xFFDA24FF)
                        else
                            Color.Transparent,
                    )
                    .clickable {
                        // Band 1 covers y 121 to 168, between the first two separators. It turns
                        // opaque purple when selectSegment is 1, which hides the part of the
                        // picture beneath it.
                        viewModel.updateSelectSegment(1)
                    }
            )
            // Band 0 is declared after band 1 but sits above it, spanning y 74 to 121. The bands
            // only touch and never overlap, so declaration order has no visible effect here. A
            // click passes the band's own index to updateSelectSegment, and the highlight moves
            // only once the model updates selectSegment.
            Spacer(
                modifier = Modifier
                    .padding(
                        ResizeUtil.getInstance().getWidth(147.5f),
                        ResizeUtil.getInstance().getWidth(74f),
                        0.dp,
                        0.dp
                    )
                    .size(
                        ResizeUtil.getInstance().getWidth(80f),
                        ResizeUtil.getInstance().getWidth(47f)
                    )
                    .background(
                        if ((viewModel.selectSegment.value) == 0)
                            Color(0xFFDA24FF)
                        else
                            Color.Transparent,
                    )
                    .clickable {
                        viewModel.updateSelectSegment(0)
                    }
            )

            // Band 2 spans y 168 to 215, the bottom band, and ends on the third separator.
            Spacer(
                modifier = Modifier
                    .padding(
                        ResizeUtil.getInstance().getWidth(147.5f),
                        ResizeUtil.getInstance().getWidth(168f),
                        0.dp,
                        0.dp
                    )
                    .size(
                        ResizeUtil.getInstance().getWidth(80f),
                        ResizeUtil.getInstance().getWidth(47f)
                    )
                    .background(
                        if ((viewModel.selectSegment.value) == 2)
                            Color(0xFFDA24FF)
                        else
                            Color.Transparent,
                    )
                    .clickable {
                        viewModel.updateSelectSegment(2)
                    }
            )

        }
    }
}

/**
 * The preview builds a FloorColorViewModel directly, which compiles only because it is a
 * ColorViewModel. The card then renders with whatever initial state that constructor sets.
 */
@Preview(showBackground = true)
@Composable
fun WallLampSegmentViewPreview() {
    val viewModel = FloorColorViewModel()
    WallLampSegmentView(viewModel)
}
