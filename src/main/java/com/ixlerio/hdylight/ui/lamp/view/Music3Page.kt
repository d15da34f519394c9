/*
 * Builds a Compose screen with a grid of selectable music entries, a volume bar and a bar of
 * playback buttons, all backed by Music3ViewModel. The page reads the label list and the icon list
 * from the model. The icon list holds a normal icon for each label, followed by a selected icon
 * for each label, so a selected icon sits at label count plus position. Taps are passed back to
 * the model as calls, and the page observes the model's selectMusic, volume and isPlay flows
 * through collectAsState so it redraws when they emit. Every size and text size goes through
 * ResizeUtil, which scales design units to the screen.
 */
package com.ixlerio.hdylight.ui.lamp.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.collectAsState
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
import com.ixlerio.hdylight.component.ProgressButtonBar
import com.ixlerio.hdylight.ui.lamp.viewModel.Music3ViewModel

/**
 * The default model is created inside remember, so the same instance survives recomposition at
 * this call site. A caller can pass in its own model instead.
 */
@Composable
fun Music3Page(model: Music3ViewModel = remember { Music3ViewModel() }) {
    // Normal icons come first, followed by the selected-state icons in the same order
    val musicImageArray = model.musicImageArray
    // The outer padding, the width of 373 units and the translucent rounded background frame the
    // whole page as one panel.
    LazyColumn(
        modifier = Modifier
            .padding(
                ResizeUtil.instance.getWidth(10f),
                ResizeUtil.instance.getWidth(16f),
                ResizeUtil.instance.getWidth(10f),
                ResizeUtil.instance.getWidth(10f)
            )
            .fillMaxHeight()
            .width(ResizeUtil.instance.getWidth(373f))
            .background(
                Color(0x4D464646),
                shape = RoundedCornerShape(ResizeUtil.instance.getWidth(20f))
            ),
    ) {
        // The list has exactly one element, so the lazy list has a single item that holds the
        // entire page. The page scrolls as one block instead of loading rows one at a time.
        items(arrayOf(0)) {
            // Every label index is visited, but only indexes divisible by four draw anything. Each
            // of those indexes draws a row for entries i to i+3. With 10 labels, rows start at 0,
            // 4 and 8, and the last row shows only entries 8 and 9 because the checks for 10 and
            // 11 fail.
            model.musicStrArray.forEachIndexed { i, string ->
                // Each row holds up to four entries
                if (i % 4 == 0) {
                    // Each row has 30 units of top padding and no bottom padding, so the rows are
                    // spaced only by their top gaps.
                    Row(
                        modifier = Modifier.padding(
                            ResizeUtil.instance.getWidth(20f),
                            ResizeUtil.instance.getWidth(30f),
                            ResizeUtil.instance.getWidth(20f),
                            0.dp
                        ),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The first entry of a row is drawn without a bounds check, because i is
                        // always below the label count here. Each entry is 60 units wide with a
                        // 31-unit gap after it.
                        Column(
                            modifier = Modifier
                                .padding(end = ResizeUtil.instance.getWidth(31f))
                                .width(ResizeUtil.instance.getWidth(60f))
                                .clickable {
                                    // Selection is not stored locally. The index goes to the
                                    // model, and the highlight comes back through selectMusic.
                                    model.updateSelectMusic(i)
                                }, horizontalAlignment = Alignment.Start
                        ) {
                            // The selected entry takes its icon from the second half of the icon
                            // list. With 8 labels and entry 2 selected, the index is 8 + 2 = 10;
                            // otherwise it is 2. The icon list therefore needs at least twice as
                            // many items as the label list.
                            Image(
                                painter = painterResource(
                               if (model.selectMusic.collectAsState().value == i) musicImageArray[model.musicStrArray.size + i] else musicImageArray[i]),
                                contentDescription = null,
                                modifier = Modifier.size(ResizeUtil.instance.getWidth(60f)))
                            // The label entry is a string resource id, resolved here and centred
                            // under the icon.
                            Text(modifier = Modifier.padding(top = ResizeUtil.instance.getWidth(10f)).fillMaxWidth(),
                                text = stringResource(string),
                                textAlign = TextAlign.Center,
                                fontSize = ResizeUtil.instance.getTextSize(14f),
                                color = Color.White)
                        }
                        // The second entry of a row is drawn only when that index exists. This
                        // keeps a short final row from reading past the end of the label list.
                        if (i + 1 < model.musicStrArray.size) {
                            Column(
                                modifier = Modifier
                                    .padding(end = ResizeUtil.instance.getWidth(31f))
                                    .width(ResizeUtil.instance.getWidth(60f))
                                    .clickable {
                                        model.updateSelectMusic(i + 1)
                                    }, horizontalAlignment = Alignment.Start
                            ) {
                                Image(
                                    painter = painterResource(
                                        if (model.selectMusic.collectAsState().value == i + 1) musicImageArray[model.musicStrArray.size + i + 1] else musicImageArray[i + 1]),
                                    contentDescription = null,
                                    modifier = Modifier.size(ResizeUtil.instance.getWidth(60f)))
                                Text(modifier = Modifier.padding(top = ResizeUtil.instance.getWidth(10f)).fillMaxWidth(),
                                    text = stringResource(model.musicStrArray[i + 1]),
                                    textAlign = TextAlign.Center,
                                    fontSize = ResizeUtil.instance.getTextSize(14f),
                                    color = Color.White)
                            }
                        }
                        // The same bounds check applies to the third entry of the row.
                        if (i + 2 < model.musicStrArray.size) {
                            Column(
                                modifier = Modifier
                                    .padding(end = ResizeUtil.instance.getWidth(31f))
                                    .width(ResizeUtil.instance.getWidth(60f))
                                    .clickable {
                                        model.updateSelectMusic(i + 2)
                                    }, horizontalAlignment = Alignment.Start
                            ) {
                                Image(
                                    painter = painterResource(
                                        if (model.selectMusic.collectAsState().value == i + 2) musicImageArray[model.musicStrArray.size + i + 2] else musicImageArray[i + 2]),
                                    contentDescription = null,
                                    modifier = Modifier.size(ResizeUtil.instance.getWidth(60f)))
                                Text(modifier = Modifier.padding(top = ResizeUtil.instance.getWidth(10f)).fillMaxWidth(),
                                    text = stringResource(model.musicStrArray[i + 2]),
                                    textAlign = TextAlign.Center,
                                    fontSize = ResizeUtil.instance.getTextSize(14f),
                                    color = Color.White)
                            }
                        }
                        // The fourth entry has no end padding, so the last column ends without a
                        // trailing gap.
                        if (i + 3 < model.musicStrArray.size) {
                            Column(
                                modifier = Modifier
                                    .width(ResizeUtil.instance.getWidth(60f))
                                    .clickable {
                                        model.updateSelectMusic(i + 3)
                                    }, horizontalAlignment = Alignment.Start
                            ) {
                                Image(
                                    painter = painterResource(
                                        if (model.selectMusic.collectAsState().value == i + 3) musicImageArray[model.musicStrArray.size + i + 3] else musicImageArray[i + 3]),
                                    contentDescription = null,
                                    modifier = Modifier.size(ResizeUtil.instance.getWidth(60f)))
                                Text(modifier = Modifier.padding(top = ResizeUtil.instance.getWidth(10f)).fillMaxWidth(),
                                    text = stringResource(model.musicStrArray[i + 3]),
                                    textAlign = TextAlign.Center,
                                    fontSize = ResizeUtil.instance.getTextSize(14f),
                                    color = Color.White)
                            }
                        }
                    }
                }
            }
            // This volume bar sits below the grid. Its width and height are passed as plain
            // floats, while its paddings are already converted by ResizeUtil. The max state wraps
            // the latest value collected from the model's volume flow. Each change is reported
            // with a type and a volume, and both are forwarded unchanged to updateVolume.
            ProgressButtonBar(
                paddingStart = ResizeUtil.instance.getWidth(30f),
                paddingLeft = ResizeUtil.instance.getWidth(23f),
                paddingRight = ResizeUtil.instance.getWidth(16f),
                paddingEnd = ResizeUtil.instance.getWidth(22f),
                enable = true,
                width = 328f,
                height = 44f,
                width2 = 220f,
                height2 = 44f,
                icon = R.mipmap.volume_icon,
                max = mutableStateOf(model.volume.collectAsState().value),
                onProgressChange = {type, volume ->
                    model.updateVolume(type, volume)
                }
            )
            // The control bar is 328 by 50 units with a translucent white rounded background. The
            // four chained padding calls each add one side.
            Row(
                modifier = Modifier
                    .padding(top = ResizeUtil.instance.getWidth(12f))
                    .padding(start = ResizeUtil.instance.getWidth(23f))
                    .padding(end = ResizeUtil.instance.getWidth(22f))
                    .padding(bottom = ResizeUtil.instance.getWidth(30f))
                    .size(
                        ResizeUtil.instance.getWidth(328f),
                        ResizeUtil.instance.getWidth(50f)
                    )
                    .background(
                        Color(0x4DFFFFFF),
                        shape = RoundedCornerShape(ResizeUtil.instance.getWidth(10f))
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The previous button keeps no state of its own and only asks the model to move
                // back through lastMusic.
                Image(
                    modifier = Modifier.padding(start = ResizeUtil.instance.getWidth(64f)).size(ResizeUtil.instance.getWidth(20f)).clickable {
                        model.lastMusic()
                    },
                    painter = painterResource(id = R.mipmap.last_icon),
                    contentDescription = null
                )
                // When isPlay holds 1, this button shows the pause icon; any other value shows the
                // play icon. A tap calls updateMusicState, and the icon changes only when isPlay
                // emits a new value.
                Image(
                    modifier = Modifier.padding(start = ResizeUtil.instance.getWidth(60f)).size(ResizeUtil.instance.getWidth(40f)).clickable {
                        model.updateMusicState()
                    },
                    painter = painterResource(id = if (model.isPlay.collectAsState().value == 1) R.mipmap.pause_icon else R.mipmap.play_icon),
                    contentDescription = null
                )
                // The next button likewise delegates to the model through nextMusic.
                Image(
                    modifier = Modifier.padding(start = ResizeUtil.instance.getWidth(60f)).size(ResizeUtil.instance.getWidth(20f)).clickable {
                        model.nextMusic()
                    },
                    painter = painterResource(id = R.mipmap.next_icon),
                    contentDescription = null
                )
            }
            // This adds 30 units of space below the control bar, on top of the bar's own 30-unit
            // bottom padding.
            Spacer(modifier = Modifier.height(ResizeUtil.instance.getWidth(30f)))
        }

    }
}

/**
 * The preview renders the page with its default remembered model.
 */
@Preview
@Composable
fun Music3PagePreview() {
    Music3Page()
}
