/*
 * Draws a scene picker panel for a Scene4ViewModel: a grid of scene icons with text labels, four
 * to a row, followed by a speed bar and a brightness bar. The model supplies the list of scene
 * label resource ids, the selected index and the speed and brightness values. Each tap on a cell
 * or bar is passed back to the model through updateSelectScene, updateSpeed or updateBrightness.
 * The icon for each cell is chosen by comparing selectScene.value with that cell's index. All
 * sizes and text sizes go through ResizeUtil, so the layout scales with the screen.
 */
package com.ixlerio.hdylight.ui.lamp.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.tooling.preview.Preview

import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.component.ProgressButtonBar
import com.ixlerio.hdylight.ui.lamp.viewModel.Scene4ViewModel
import com.ixlerio.hdylight.util.SceneUtil

/**
 * The default model is created inside remember, so the same instance survives recompositions at
 * this call site; a caller that passes its own model controls its lifetime and can share it.
 */
@Composable
fun Scene4Page(model: Scene4ViewModel = remember {Scene4ViewModel()}) {
    // The icon list is read on every recomposition and must hold at least twice as many entries as
    // model.scenes: normal icons at 0..n-1, selected icons at n..2n-1. With 8 scenes and scene 2
    // selected, the cell uses sceneIcons[10]; a shorter list throws IndexOutOfBoundsException when
    // a cell is drawn.
    val sceneIcons = SceneUtil.getScene4ModeImages()
    // A fixed width of 373 scaled units, inset by padding and given a rounded background. The
    // colour is in ARGB form with the alpha byte first, so the gray is semi-transparent.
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
                RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
            )
    ) {
        // One dummy item whose value is ignored, so the whole grid and both bars are composed
        // together as a single scrolling block rather than as separate lazy items.
        items(arrayOf(0)) { _ ->
            // Scenes are laid out four per row; selected icons follow the normal ones in sceneIcons.
            // index is a value per scene, so each click reports its own scene.
            model.scenes.forEachIndexed { index, scene ->
                if (index % 4 == 0) {
                    // A Row is only emitted when index is a multiple of four; for the other
                    // indices the loop does nothing, because the row started at the preceding
                    // multiple of four has already drawn that scene. With 6 scenes, rows start at
                    // index 0 (scenes 0 to 3) and index 4 (scenes 4 and 5).
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier.padding(
                            start = ResizeUtil.getInstance().getWidth(20f),
                            end = ResizeUtil.getInstance().getWidth(20f),
                            top = ResizeUtil.getInstance().getWidth(30f)
                        )
                    ) {
                        // 模式
                        Column(
                            modifier = Modifier
                                .padding(end = ResizeUtil.getInstance().getWidth(31f))
                                .width(ResizeUtil.getInstance().getWidth(60f))
                                .clickable(
                                )
                                {
                                    // The absolute scene index is passed, not the column position,
                                    // so the model's selection matches the icon check below.
                                    model.updateSelectScene(index)
                                }
                            ,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Image(
                                painter = painterResource(id = if(model.selectScene.value == index) {
                                    // The selected icon sits exactly one list length after its
                                    // normal icon.
                                    sceneIcons[index + model.scenes.size]
                                } else {
                                    sceneIcons[index]
                                }),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(ResizeUtil.getInstance().getWidth(60f)),
                            )

                            // scene is the string resource id of the scene at index. The other
                            // columns read model.scenes at their own offset for the same reason.
                            Text(
                                text = stringResource(id = scene),
                                modifier = Modifier
                                    .padding(top = ResizeUtil.getInstance().getWidth(10f))
                                    .fillMaxWidth(),
                                color = Color.White,
                                fontSize = ResizeUtil.getInstance().getTextSize(14f),
                                textAlign = TextAlign.Center
                            )
                        }

                        // Guards the second slot so a short last row stops at the end of scenes.
                        // With 5 scenes, the row at index 4 passes none of the three guards and
                        // shows one cell.
                        if(index + 1 < model.scenes.size) {
                            // Same shape as the first column: a fixed 60-unit width and a 31-unit
                            // trailing gap before the next cell.
                            Column(
                                modifier = Modifier
                                    .padding(end = ResizeUtil.getInstance().getWidth(31f))
                                    .width(ResizeUtil.getInstance().getWidth(60f))
                                    .clickable(

                                    )
                                    {
                                        // The offset here must match the one used in the icon
                                        // check and the label lookup in this column. Otherwise a
                                        // tap would select a different scene from the one shown.
                                        model.updateSelectScene( index + 1)
                                    }
                                ,
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Highlighted when the model's selected index equals index + 1.
                                Image(
                                    painter = painterResource(id = if(model.selectScene.value == index + 1) {
                                        // Selected variant: index + 1 shifted by the scene count,
                                        // for example 9 for scene 1 of 8.
                                        sceneIcons[index + 1 + model.scenes.size]
                                    } else {
                                        sceneIcons[index + 1]
                                    }),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(ResizeUtil.getInstance().getWidth(60f)),
                                )

                                // Reads the label directly from the list, because the loop's scene
                                // variable belongs to the row's first cell only.
                                Text(
                                    text = stringResource(id = model.scenes[index + 1]),
                                    modifier = Modifier
                                        .padding(top = ResizeUtil.getInstance().getWidth(10f))
                                        .fillMaxWidth(),
                                    color = Color.White,
                                    fontSize = ResizeUtil.getInstance().getTextSize(14f),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }

                        // Third slot, shown only when at least three scenes remain from the row
                        // start.
                        if(index + 2 < model.scenes.size) {
                            Column(
                                modifier = Modifier
                                    .padding(end = ResizeUtil.getInstance().getWidth(31f))
                                    .width(ResizeUtil.getInstance().getWidth(60f))
                                    .clickable(

                                    )
                                    {
                                        // Selects the scene two places after the row start.
                                        model.updateSelectScene( index + 2)
                                    }
                                ,
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Image(
                                    painter = painterResource(id = if(model.selectScene.value == index + 2) {
                                        // Selected variant for the third cell, offset by the scene
                                        // count like the others.
                                        sceneIcons[index + 2 + model.scenes.size]
                                    } else {
                                        sceneIcons[index + 2]
                                    }),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(ResizeUtil.getInstance().getWidth(60f)),
                                )

                                // Label for the third cell, read from the list at index + 2.
                                Text(
                                    text = stringResource(id = model.scenes[index + 2]),
                                    modifier = Modifier
                                        .padding(top = ResizeUtil.getInstance().getWidth(10f))
                                        .fillMaxWidth(),
                                    color = Color.White,
                                    fontSize = ResizeUtil.getInstance().getTextSize(14f),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }

                        // Fourth and last slot of the row, shown only when index + 3 is still
                        // inside the list.
                        if(index + 3 < model.scenes.size) {
                            // Unlike the other three cells, this one has no trailing padding; only
                            // the Row's end padding follows it.
                            Column(
                                modifier = Modifier
                                    .width(ResizeUtil.getInstance().getWidth(60f))
                                    .clickable(

                                    )
                                    {
                                        // Selects the scene three places after the row start.
                                        model.updateSelectScene( index + 3)
                                    }
                                ,
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Image(
                                    painter = painterResource(id = if(model.selectScene.value == index + 3) {
                                        // Selected variant for the fourth cell, for example 11 for
                                        // scene 3 of 8.
                                        sceneIcons[index + 3 + model.scenes.size]
                                    } else {
                                        sceneIcons[index + 3]
                                    }),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(ResizeUtil.getInstance().getWidth(60f)),
                                )

                                // Label for the fourth cell, read from the list at index + 3.
                                Text(
                                    text = stringResource(id = model.scenes[index + 3]),
                                    modifier = Modifier
                                        .padding(top = ResizeUtil.getInstance().getWidth(10f))
                                        .fillMaxWidth(),
                                    color = Color.White,
                                    fontSize = ResizeUtil.getInstance().getTextSize(14f),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }

            }

            // The speed and brightness bars share width and progressWidth. They differ in icon,
            // bound value, callback and startMargin.
            ProgressButtonBar(
                startMargin = ResizeUtil.getInstance().getWidth(20f),
                topMargin = ResizeUtil.getInstance().getWidth(23f),
                endMargin = ResizeUtil.getInstance().getWidth(22f),
                isShowButton = true,
                width = 328f,
                progressWidth = 220f,
                imageId = R.mipmap.speed_icon,
                progress = model.speed
            ) { type, value -> model.updateSpeed(type, value) }

            // No startMargin is passed here, unlike the speed bar above, so ProgressButtonBar's
            // default applies.
            ProgressButtonBar(
                topMargin = ResizeUtil.getInstance().getWidth(23f),
                endMargin = ResizeUtil.getInstance().getWidth(22f),
                isShowButton = true,
                width = 328f,
                progressWidth = 220f,
                imageId = R.mipmap.brightness_icon,
                progress = model.brightness,
                ) { type, value -> model.updateBrightness(type, value) }

            // Bottom gap after the brightness bar, placed inside the single item so it scrolls
            // with the content above it.
            Spacer(modifier = Modifier.height(ResizeUtil.getInstance().getWidth(30f)))
        }
    }
}

/**
 * Renders the page with the default, remembered model, so the preview shows whatever state a
 * freshly constructed Scene4ViewModel holds.
 */
@Preview
@Composable
fun Scene4PagePreview() {
    Scene4Page()
}
