/*
 * Draws a lamp-scene screen: a row of tab buttons picks one scene group, and a lazily built list
 * below shows that group's scenes four to a row, followed by speed and brightness sliders. All
 * state is read from and written to the Scene2PageViewModel. The one value selectButtonIndex picks
 * the tab highlight, the scene list (scenes) and the image list (sceneImages), so those lists must
 * line up group by group. Tapping a tab writes selectButtonIndex, tapping a scene calls
 * updateSelectScene, and selectScene then decides which image each cell shows. Every size and text
 * size is scaled from a fixed number through ResizeUtil.getWidth or getTextSize.
 */
package com.ixlerio.hdylight.ui.lamp.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.component.ProgressBar
import com.ixlerio.hdylight.ui.lamp.viewModel.Scene2PageViewModel

/**
 * The default model is built inside remember, so it lasts across recompositions at this call site
 * but is created afresh whenever Scene2Page enters composition again; a caller that needs the
 * state to outlive that passes its own model.
 */
@Composable
fun Scene2Page(
    model: Scene2PageViewModel = remember { Scene2PageViewModel() }
) {
    // The dark full-screen column puts the tab strip above the scene list. The list uses
    // fillMaxHeight, so it takes the height left over below the strip.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF201E1E)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        /*****************************顶部选择*************************** */
        Row(
            modifier = Modifier
                .padding(
                    start = ResizeUtil.getInstance().getWidth(16f),
                    top = ResizeUtil.getInstance().getWidth(16f),
                    end = ResizeUtil.getInstance().getWidth(16f)
                )
                .width(ResizeUtil.getInstance().getWidth(361f))
                .height(ResizeUtil.getInstance().getWidth(44f))
                .background(
                    color = Color(0x99000000),
                    shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f))
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Draws one 89 by 40 box per entry of buttonIds, laid left to right. Four boxes use
            // 356 of the strip's 361 width.
            model.buttonIds.forEachIndexed { index, item ->
                Box(
                    modifier = Modifier
                        .size(
                            ResizeUtil.getInstance().getWidth(89f),
                            ResizeUtil.getInstance().getWidth(40f)
                        )
                        .background(
                            color = if (model.selectButtonIndex.value == index) Color(0xFF454545) else Color.Transparent,
                            shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f))
                        )
                        .clickable {
                            // Logs the selected index before and after the write, so a tap can be
                            // traced in the console.
                            println("viewModel.selectButtonIndex.value = ${model.selectButtonIndex.value}")
                            // The tapped tab's position becomes the group index. The list below
                            // reads scenes[selectButtonIndex] and sceneImages[selectButtonIndex],
                            // so every tab position must also be a valid index into both of those
                            // lists.
                            model.selectButtonIndex.value = index
                            println("viewModel.selectButtonIndex.value = ${model.selectButtonIndex.value}")
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // buttonIds holds string resource ids. The selected tab is drawn in white text
                    // on a 0xFF454545 box, and the other tabs in grey text on a transparent box.
                    Text(
                        text = stringResource(id = item),
                        color = if (model.selectButtonIndex.value == index) Color.White else Color(0xFF999999),
                        fontSize = ResizeUtil.getInstance().getTextSize(17f)
                    )
                }
            }
        }
        /**************************************场景**************************************** */
        LazyColumn(
            modifier = Modifier
                .padding(
                    start = ResizeUtil.getInstance().getWidth(10f),
                    top = ResizeUtil.getInstance().getWidth(16f),
                    end = ResizeUtil.getInstance().getWidth(10f),
                    bottom = ResizeUtil.getInstance().getWidth(10f)
                )
                .fillMaxHeight()
                .width(ResizeUtil.getInstance().getWidth(373f))
                .background(
                    color = Color(0x4D464646),
                    shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                )
        ) {
            // Every scene in the selected group gets a list slot, but only slots whose index is a
            // multiple of four draw a row. Such a row shows that scene and up to three scenes
            // after it. Example with 6 scenes: index 0 draws scenes 0 to 3, index 4 draws scenes 4
            // and 5, and indices 1, 2, 3 and 5 draw no row. Index 5 is still the last slot, so it
            // adds the sliders.
            itemsIndexed(
                items = model.scenes[model.selectButtonIndex.value],
                itemContent = { index, item ->
                    if (index % 4 == 0) {
                        // Row for the scenes at index to index+3. The first three cells have a 31
                        // end padding and the fourth has none, so a full row spans 4×60 + 3×31 =
                        // 333, plus 20 on each side, which equals the list's 373 width.
                        Row(
                            modifier = Modifier.padding(
                                start = ResizeUtil.getInstance().getWidth(20f),
                                top = ResizeUtil.getInstance().getWidth(30f),
                                end = ResizeUtil.getInstance().getWidth(20f)
                            ),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top)
                        {
                            // The first cell is always drawn, because index itself is always
                            // inside the group. Tapping it selects the item at index.
                            Column(
                                modifier = Modifier
                                    .padding(end = ResizeUtil.getInstance().getWidth(31f))
                                    .width(ResizeUtil.getInstance().getWidth(60f))
                                    .clickable {
                                        // updateSelectScene receives the scene's string id itself.
                                        // Selection is later tested by equality with
                                        // selectScene.value, so if two scenes share an id, both
                                        // show as selected.
                                        model.updateSelectScene(item)
                                    },
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Each group's image list holds all the normal images first and
                                // all the selected images after them, so the selected image for
                                // scene i sits at i + group size. Example: with 6 scenes, a
                                // selected scene 2 uses sceneImages[group][8]. Each image list
                                // therefore needs at least twice as many entries as its scene
                                // list.
                                Image(
                                    painter = painterResource(
                                        id = if (model.selectScene.value == item) {
                                            // 选中场景
                                            model.sceneImages[model.selectButtonIndex.value][index + model.scenes[model.selectButtonIndex.value].size]
                                        } else {
                                            // The unselected image sits at the same position as
                                            // its scene.
                                            model.sceneImages[model.selectButtonIndex.value][index]
                                        }
                                    ),
                                    contentDescription = null,
                                    modifier = Modifier.size(ResizeUtil.getInstance().getWidth(60f))
                                )
                                // The label under the icon uses the same string id and is centred
                                // across the 60-wide cell.
                                Text(
                                    text = stringResource(id = item),
                                    color = Color(0xFFFFFFFF),
                                    fontSize = ResizeUtil.getInstance().getTextSize(14f),
                                    modifier = Modifier
                                        .padding(top = ResizeUtil.getInstance().getWidth(10f))
                                        .fillMaxWidth(),
                                    textAlign = TextAlign.Center
                                )
                            }
                            // The second cell is drawn only if index+1 is still inside the group.
                            // For a last row holding a single scene, this and the two checks below
                            // skip all three remaining cells.
                            if (index + 1 < model.scenes[model.selectButtonIndex.value].size) {
                                // 第二个
                                Column(
                                    modifier = Modifier
                                        .padding(end = ResizeUtil.getInstance().getWidth(31f))
                                        .width(ResizeUtil.getInstance().getWidth(60f))
                                        .clickable {
                                            // This cell reads its scene straight from the list at
                                            // index+1, because itemsIndexed only supplies the item
                                            // at index.
                                            model.updateSelectScene(model.scenes[model.selectButtonIndex.value][index + 1])
                                        },
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // Uses the same offset rule as the first cell, moved by one:
                                    // the selected image is at index+1+size and the normal image
                                    // at index+1.
                                    Image(
                                        painter = painterResource(
                                            id = if (model.selectScene.value == model.scenes[model.selectButtonIndex.value][index + 1]) {
                                                // 选中场景
                                                model.sceneImages[model.selectButtonIndex.value][index + 1 + model.scenes[model.selectButtonIndex.value].size]
                                            } else {
                                                model.sceneImages[model.selectButtonIndex.value][index + 1]
                                            }
                                        ),
                                        contentDescription = null,
                                        modifier = Modifier.size(ResizeUtil.getInstance().getWidth(60f))
                                    )
                                    // The label is read from the list at index+1, because this
                                    // cell has no item parameter of its own.
                                    Text(
                                        text = stringResource(id = model.scenes[model.selectButtonIndex.value][index + 1]),
                                        color = Color(0xFFFFFFFF),
                                        fontSize = ResizeUtil.getInstance().getTextSize(14f),
                                        modifier = Modifier
                                            .padding(top = ResizeUtil.getInstance().getWidth(10f))
                                            .fillMaxWidth(),
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }

                            // The third cell is guarded by index+2 < size. With 6 scenes, the row
                            // at index 4 stops before this cell, since 6 is not below 6.
                            if (index + 2 < model.scenes[model.selectButtonIndex.value].size) {
                                // 第三个
                                Column(
                                    modifier = Modifier
                                        .padding(end = ResizeUtil.getInstance().getWidth(31f))
                                        .width(ResizeUtil.getInstance().getWidth(60f))
                                        .clickable {
                                            // Tapping selects the scene at index+2, looked up
                                            // again from the current group.
                                            model.updateSelectScene(model.scenes[model.selectButtonIndex.value][index + 2])
                                        },
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // The selected image is at index+2+size and the normal image
                                    // at index+2.
                                    Image(
                                        painter = painterResource(
                                            id = if (model.selectScene.value == model.scenes[model.selectButtonIndex.value][index + 2]) {
                                                // 选中场景
                                                model.sceneImages[model.selectButtonIndex.value][index + 2 + model.scenes[model.selectButtonIndex.value].size]
                                            } else {
                                                model.sceneImages[model.selectButtonIndex.value][index + 2]
                                            }
                                        ),
                                        contentDescription = null,
                                        modifier = Modifier.size(ResizeUtil.getInstance().getWidth(60f))
                                    )
                                    // The label for the scene at index+2, styled like the other
                                    // cells.
                                    Text(
                                        text = stringResource(id = model.scenes[model.selectButtonIndex.value][index + 2]),
                                        color = Color(0xFFFFFFFF),
                                        fontSize = ResizeUtil.getInstance().getTextSize(14f),
                                        modifier = Modifier
                                            .padding(top = ResizeUtil.getInstance().getWidth(10f))
                                            .fillMaxWidth(),
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }

                            // The fourth cell ends the row. Unlike the first three cells, it has
                            // no end padding, which keeps the row inside the 20 side insets.
                            if (index + 3 < model.scenes[model.selectButtonIndex.value].size) {
                                // 第四个
                                Column(
                                    modifier = Modifier
                                        .width(ResizeUtil.getInstance().getWidth(60f))
                                        .clickable {
                                            // Tapping selects the scene at index+3.
                                            model.updateSelectScene(model.scenes[model.selectButtonIndex.value][index + 3])
                                        },
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // The selected image is at index+3+size. Example: in a group
                                    // of 8, the row at index 4 has its fourth cell at scene 7,
                                    // which shows image 15 when selected and image 7 when not.
                                    Image(
                                        painter = painterResource(
                                            id = if (model.selectScene.value == model.scenes[model.selectButtonIndex.value][index + 3]) {
                                                // 选中场景
                                                model.sceneImages[model.selectButtonIndex.value][index + 3 + model.scenes[model.selectButtonIndex.value].size]
                                            } else {
                                                model.sceneImages[model.selectButtonIndex.value][index + 3]
                                            }
                                        ),
                                        contentDescription = null,
                                        modifier = Modifier.size(ResizeUtil.getInstance().getWidth(60f))
                                    )
                                    // The label for the scene at index+3.
                                    Text(
                                        text = stringResource(id = model.scenes[model.selectButtonIndex.value][index + 3]),
                                        color = Color(0xFFFFFFFF),
                                        fontSize = ResizeUtil.getInstance().getTextSize(14f),
                                        modifier = Modifier
                                            .padding(top = ResizeUtil.getInstance().getWidth(10f))
                                            .fillMaxWidth(),
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                        }
                    }

                    // 进度条
                    if (index == model.scenes[model.selectButtonIndex.value].size-1) {
                        // Runs only for the group's last slot, so the sliders appear once, below
                        // the final row. For an empty group there is no last slot, so neither
                        // slider is drawn. The speed bar shows model.speed and passes the type and
                        // value of each change unchanged to updateSpeed.
                        ProgressBar(
                            startMargin = ResizeUtil.getInstance().getWidth(20f),
                            endMargin = ResizeUtil.getInstance().getWidth(87f),
                            topMargin = ResizeUtil.getInstance().getWidth(16f),
                            bottomMargin = ResizeUtil.getInstance().getWidth(86f),
                            imageId = R.mipmap.speed_icon,
                            progress = model.speed
                        ) { type, value ->
                            model.updateSpeed(type, value)
                        }

                        // The brightness bar omits startMargin, so its start inset is whatever
                        // ProgressBar defaults to rather than the speed bar's 20. It shows
                        // model.brightness and passes each change's type and value unchanged to
                        // updateBrightness.
                        ProgressBar(
                            endMargin = ResizeUtil.getInstance().getWidth(87f),
                            topMargin = ResizeUtil.getInstance().getWidth(10f),
                            bottomMargin = ResizeUtil.getInstance().getWidth(86f),
                            imageId = R.mipmap.brightness_icon,
                            progress = model.brightness,
                            onProgress = { type, value ->
                                model.updateBrightness(type, value)
                            })

                    }
                }
            )
        }
    }
}
