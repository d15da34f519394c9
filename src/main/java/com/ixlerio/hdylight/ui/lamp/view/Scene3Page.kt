/*
 * Shows a lamp scene picker: a row of tab buttons chooses one of the model's scene groups, and
 * below it a scrolling grid lays out that group's scenes four to a row, each as an icon with a
 * caption, followed by two sliders. All state lives in Scene3PageViewModel. The page reads
 * selectButtonIndex to pick the group and selectScene to pick which icon variant to draw. It
 * writes back only through the index assignment, updateSelectScene, updateSpeed and
 * updateBrightness. A group's scenes list and its sceneImages table are read together by position,
 * so they must be kept in step.
 */
package com.ixlerio.hdylight.ui.lamp.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.component.ProgressBar
import com.ixlerio.hdylight.ui.lamp.viewModel.Scene3PageViewModel

/**
 * The default model comes from remember, so it lives as long as this call site stays in the
 * composition; a caller that passes its own model controls its lifetime instead.
 */
@Composable
fun Scene3Page(
    model: Scene3PageViewModel = remember { Scene3PageViewModel() }
) {

    // The top row's 361 width plus its 16 start and end padding sums to 393, the same as the
    // grid's 373 plus its 10 on each side, so both sections line up in the values given to
    // getWidth.
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF201E1E))
    ) {
        // 按鈕切換
        Row(modifier = Modifier
            .padding(start = ResizeUtil.getInstance().getWidth(16f), top = ResizeUtil.getInstance().getWidth(16f),
                     end = ResizeUtil.getInstance().getWidth(16f), bottom = 0.dp)
            .width(ResizeUtil.getInstance().getWidth(361f)) .height(ResizeUtil.getInstance().getWidth(44f))
            .background(color = Color(0x99000000),
                        shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f))
            ),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // One Box is drawn per entry in buttonIds; the tab at the selected index gets a
            // lighter fill and white text, the others stay transparent with grey text. Four tabs
            // at 89 wide take 356 of the row's 361, so more than four would exceed the row.
            model.buttonIds.forEachIndexed { index, buttonId ->
                Box(
                    modifier = Modifier
                        .size(width = ResizeUtil.getInstance().getWidth(89f), height = ResizeUtil.getInstance().getWidth(40f))
                        .background(
                            color = if (model.selectButtonIndex.value == index) Color(0xFF454545) else Color.Transparent,
                            shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f))
                        ).clickable {
                            // Logs the index before and after the assignment below.
                            println("viewModel.selectButtonIndex.value = ${model.selectButtonIndex.value}")
                            // Changing the index switches which list of scenes and which image
                            // table the grid below reads.
                            model.selectButtonIndex.value = index
                            println("viewModel.selectButtonIndex.value = ${model.selectButtonIndex.value}")
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // buttonId is a string resource id, so the label is resolved for the current
                    // locale.
                    Text(text = stringResource(buttonId),
                         color = if (model.selectButtonIndex.value == index) Color.White else Color(0xFF999999),
                         fontSize = ResizeUtil.getInstance().getTextSize(17f))
                }
            }
        }

        // 圖片按鈕
        LazyColumn(
            modifier = Modifier
                .padding(start = ResizeUtil.getInstance().getWidth(10f), top = ResizeUtil.getInstance().getWidth(16f),
                         end = ResizeUtil.getInstance().getWidth(10f), bottom = ResizeUtil.getInstance().getWidth(10f)).fillMaxHeight()
                .width(ResizeUtil.getInstance().getWidth(373f))
                .background(
                    color = Color(0x4D464646),
                    shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f)) ),
        ) {

            // Each item receives a scene's string resource id. Only items whose index is a
            // multiple of 4 draw grid cells: each such item draws a whole row holding itself and
            // the next three, and the other items emit nothing unless they are the last. For seven
            // scenes, items 0 and 4 draw rows of four and three cells.
            itemsIndexed(model.scenes[model.selectButtonIndex.value]) { i, imageId ->
                if (i % 4 == 0 ) {
                    // Row width check: 20 + 4×60 + 3×31 + 20 = 373, the grid's width, which is why
                    // only the first three cells carry a 31 end gap.
                    Row(modifier = Modifier.padding(
                              start = ResizeUtil.getInstance().getWidth(20f), top = ResizeUtil.getInstance().getWidth(30f),
                              end = ResizeUtil.getInstance().getWidth(20f), bottom = 0.dp),
                        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top ) {
                        // First cell, at index i; it needs no bounds check because i itself comes
                        // from the list.
                        Column(modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = ResizeUtil.getInstance().getWidth(31f), bottom = 0.dp)
                                                  .width(ResizeUtil.getInstance().getWidth(60f))
                                                  .clickable {
                                                      // Passes the scene's resource id, the same id the
                                                      // highlight test compares against selectScene.
                                                      model.updateSelectScene(imageId)
                                                  },
                               verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            // A group's sceneImages holds two images per scene. The first size
                            // entries are the normal icons in scene order, and the next size
                            // entries are the selected icons. With 6 scenes and scene 2 selected,
                            // index 6 + 2 = 8 is drawn; otherwise index 2 is drawn. The table must
                            // hold at least twice the list's size.
                            Image(
                                painter = painterResource(id = if (model.selectScene.value == imageId) model.sceneImages[model.selectButtonIndex.value][model.scenes[model.selectButtonIndex.value].size+i] else model.sceneImages[model.selectButtonIndex.value][i]),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(ResizeUtil.getInstance().getWidth(60f))

                            )
                            // The caption is the scene's own string resource, centred under the
                            // 60-wide icon.
                            Text(
                                text = stringResource(id = imageId),
                                color = Color(0xFFFFFFFF), fontSize = ResizeUtil.getInstance().getTextSize(14f),
                                modifier = Modifier.padding(start = 0.dp, top = ResizeUtil.getInstance().getWidth(10f), end = 0.dp, bottom = 0.dp).fillMaxWidth(),
                                textAlign = TextAlign.Center,
                            )
                        }

                        // The second cell is drawn only when index i+1 exists; for a last row
                        // holding one scene, the row ends here.
                        if (i + 1 < model.scenes[model.selectButtonIndex.value].size) {
                            Column(
                                modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = ResizeUtil.getInstance().getWidth(31f), bottom = 0.dp)
                                                   .width(ResizeUtil.getInstance().getWidth(60f))
                                                    .clickable {
                                                        // The click looks up the id at i+1 when it fires, in
                                                        // the group selected at that moment.
                                                        model.updateSelectScene(model.scenes[model.selectButtonIndex.value][i+1])
                                                    },

                            ) {

                                // Same two-half lookup as the first cell, offset by i+1.
                                Image(
                                    painter = painterResource(id = if (model.selectScene.value == model.scenes[model.selectButtonIndex.value][i+1]) model.sceneImages[model.selectButtonIndex.value][model.scenes[model.selectButtonIndex.value].size+(i+1)] else model.sceneImages[model.selectButtonIndex.value][i+1]),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(ResizeUtil.getInstance().getWidth(60f))
                                )
                                Text(
                                    text = stringResource(model.scenes[model.selectButtonIndex.value][i+1]),
                                    color = Color(0xFFFFFFFF), fontSize = ResizeUtil.getInstance().getTextSize(14f),
                                    modifier = Modifier.padding(start = 0.dp, top = ResizeUtil.getInstance().getWidth(10f), end = 0.dp, bottom = 0.dp).fillMaxWidth(),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }

                        // The third cell is drawn only when index i+2 exists.
                        if (i + 2 < model.scenes[model.selectButtonIndex.value].size) {
                            Column(
                                modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = ResizeUtil.getInstance().getWidth(31f), bottom = 0.dp)
                                                   .width(ResizeUtil.getInstance().getWidth(60f))
                                                    .clickable {
                                                        model.updateSelectScene(model.scenes[model.selectButtonIndex.value][i+2])
                                                    },
                            ) {
                                // Same lookup, offset by i+2.
                                Image(
                                    painter = painterResource(id = if (model.selectScene.value == model.scenes[model.selectButtonIndex.value][i+2]) model.sceneImages[model.selectButtonIndex.value][model.scenes[model.selectButtonIndex.value].size+(i+2)] else model.sceneImages[model.selectButtonIndex.value][i+2]),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(ResizeUtil.getInstance().getWidth(60f))
                                )
                                Text(
                                    text = stringResource(model.scenes[model.selectButtonIndex.value][i+2]),
                                    color = Color(0xFFFFFFFF), fontSize = ResizeUtil.getInstance().getTextSize(14f),
                                    modifier = Modifier.padding(start = 0.dp, top = ResizeUtil.getInstance().getWidth(10f), end = 0.dp, bottom = 0.dp).fillMaxWidth(),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }

                        // The fourth cell is drawn only when index i+3 exists.
                        if (i + 3 < model.scenes[model.selectButtonIndex.value].size) {
                            // Unlike the other cells it has no end padding, since the row's 20 end
                            // padding already completes the 373 width.
                            Column(
                                modifier = Modifier.width(ResizeUtil.getInstance().getWidth(60f))
                                                    .clickable {
                                                        model.updateSelectScene(model.scenes[model.selectButtonIndex.value][i+3])
                                                    },
                            ) {
                                // Same lookup, offset by i+3.
                                Image(
                                    painter = painterResource(id = if (model.selectScene.value == model.scenes[model.selectButtonIndex.value][i+3]) model.sceneImages[model.selectButtonIndex.value][model.scenes[model.selectButtonIndex.value].size+(i+3)] else model.sceneImages[model.selectButtonIndex.value][i+3]),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(ResizeUtil.getInstance().getWidth(60f))
                                )
                                Text(
                                    text = stringResource(model.scenes[model.selectButtonIndex.value][i+3]),
                                    color = Color(0xFFFFFFFF), fontSize = ResizeUtil.getInstance().getTextSize(14f),
                                    modifier = Modifier.padding(start = 0.dp, top = ResizeUtil.getInstance().getWidth(10f), end = 0.dp, bottom = 0.dp).fillMaxWidth(),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
                // The sliders are attached to the last scene's item, so they appear once, after
                // the final row, and scroll with the grid. An empty group has no items, so no
                // sliders are shown for it.
                if (i == model.scenes[model.selectButtonIndex.value].size - 1) {
                    // Speed slider: it shows model.speed and hands each change, with its type, to
                    // updateSpeed.
                    ProgressBar(
                        ResizeUtil.getInstance().getWidth(20f), ResizeUtil.getInstance().getWidth(87f), ResizeUtil.getInstance().getWidth(16f), ResizeUtil.getInstance().getWidth(86f),
                        icon = R.mipmap.speed_icon, value = model.speed,
                        onValueChange = { type, value -> model.updateSpeed(type, value) }
                    )
                    // Brightness slider, set up the same way with named padding, reading
                    // model.brightness and reporting to updateBrightness.
                    ProgressBar(
                        paddingStart = ResizeUtil.getInstance().getWidth(87f), paddingBottom = ResizeUtil.getInstance().getWidth(10f), paddingEnd = ResizeUtil.getInstance().getWidth(86f),
                        icon = R.mipmap.brightness_icon, value = model.brightness,
                        onValueChange = { type, value -> model.updateBrightness(type, value) }
                    )
                }
            }
        }
    }
}
