/*
 * Builds the music screen: a row of three selector buttons above a content area chosen by the
 * model's selectButton value. Value 0 shows a mode list, 1 shows a microphone header, and any
 * other value shows a song list over a player panel with elapsed and total time, a seek bar and
 * previous, play/pause and next controls. Tapping the second or third button first asks
 * PermissionUtil for the matching permission when it is missing, and each launcher callback
 * reports back to the model only when nothing in the result was denied. MusicViewModel holds every
 * value the page reads, including the selected button, play state, times and progress. Seeking
 * goes straight to MediaPlayerMusicUtil, while the other controls call the model.
 */
package com.ixlerio.hdylight.ui.lamp.view

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.component.MusicProgressView
import com.ixlerio.hdylight.service.AudioRecordService
import com.ixlerio.hdylight.ui.lamp.viewModel.MusicViewModel
import com.ixlerio.hdylight.util.MediaPlayerMusicUtil
import com.ixlerio.hdylight.util.PermissionUtil
import com.ixlerio.hdylight.util.TimeUtil

/**
 * 音乐页面
 */
@Composable
fun MusicPage(model: MusicViewModel = remember { MusicViewModel() }) {
    // Six mode labels are resolved through stringResource on every composition, so they follow the
    // current configuration. They go to MusicModeItemContent together with the three icons in the
    // branch for value 0.
    val modes = arrayOf(
        stringResource(id = R.string.energy),
        stringResource(id = R.string.rhythm),
        stringResource(id = R.string.spectrum_1),
        stringResource(id = R.string.spectrum_2),
        stringResource(id = R.string.roll_1),
        stringResource(id = R.string.roll_2)
    )
    val icons =
        arrayOf(R.mipmap.energy_icon, R.mipmap.spectrum_icon, R.mipmap.roll_icon)
    // The context is read once here and used for the startService call on the next line. That call
    // sits in the composable body, so it is issued each time MusicPage composes, not only on first
    // entry.
    val context = LocalContext.current
    context.startService(Intent(LocalContext.current, AudioRecordService::class.java))
    // The order of these labels fixes the index of each button, and the index is what the click
    // handler and the content branches below test: 0 for the first label, 1 for the microphone
    // button and 2 for music.
    val buttons = arrayOf(
        stringResource(id = R.string.outer_wheat),
        stringResource(id = R.string.mobile_phone_microphone),
        stringResource(id = R.string.music)
    )
    // 申请麦克风权限
    val micPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {

        // An empty result map skips the loop and falls through to the success path. Any entry that
        // is false returns at once, so with one denied permission out of two the model is never
        // told. The callback reaches requestedMicPermission only when every entry is true.
        if (it.isNotEmpty()) {
            for (entry in it) {
                if (!entry.value) {
                    return@rememberLauncherForActivityResult
                }
            }
        }
        println("已获取录音权限")
        model.requestedMicPermission()
    }
    // This launcher mirrors the microphone one, with the same all-granted rule, but on success it
    // calls requestedMusicPermission. Keeping it separate lets each button's request report to its
    // own model method.
    val musicPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {

        if (it.isNotEmpty()) {
            for (entry in it) {
                if (!entry.value) {
                    return@rememberLauncherForActivityResult
                }
            }
        }
        println("已获取音乐权限")
        model.requestedMusicPermission()
    }

    // With the Unit key this effect runs once when the page enters composition and is not
    // restarted by recomposition. Disposal releases the model through MusicPageOnDispose.
    DisposableEffect(Unit) {
        println("DisposableEffect MusicPage")
        MusicPageOnDispose(model)
    }
    // The outer Column stacks the selector row on top of whichever content block the branch below
    // picks.
    Column {
        // The row is 361 wide and 44 high, and each of the three boxes inside is 119 by 40. The
        // boxes therefore fill 357 of the 361, which leaves a small margin around the highlighted
        // button.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .padding(ResizeUtil.getInstance().getWidth(16f))
                .width(ResizeUtil.getInstance().getWidth(361f))
                .height(ResizeUtil.getInstance().getWidth(44f))
                .background(
                    color = Color(0x99000000),
                    shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f))
                )
        ) {
            // For each button, the selected one gets the darker 0xff454545 background and white
            // text. The others get a transparent background and gray 0xff999999 text. Both colors
            // are read from model.selectButton, so changing it redraws the row.
            buttons.forEachIndexed { index, title ->
                Box(
                    contentAlignment = Alignment.Center,
                    modifier =
                    Modifier
                        .width(ResizeUtil.getInstance().getWidth(119f))
                        .height(ResizeUtil.getInstance().getWidth(40f))
                        .background(
                            color = if (index == model.selectButton.value) Color(0xff454545) else Color.Transparent,
                            shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(10f))
                        )
                        .clickable {
                            // Permission requests are made only for indexes 1 and 2, and only when
                            // PermissionUtil reports the permission as missing. Index 0 needs no
                            // permission and goes straight to the selection change.
                            if (index == 1) {
                                if (!PermissionUtil.getInstance().isHasMicPermission) {
                                    PermissionUtil
                                        .getInstance()
                                        .requestMicPermission(micPermissionLauncher)
                                }
                            }
                            if (index == 2) {
                                if (!PermissionUtil.getInstance().isHasMusicPermission) {
                                    PermissionUtil
                                        .getInstance()
                                        .requestMusicPermission(musicPermissionLauncher)
                                }
                            }
                            // The selection changes right after the request is launched, without
                            // waiting for the dialog result. The page switches tabs even if the
                            // user later denies the permission, and the launcher callback then
                            // decides whether the model is told.
                            model.onChangeSelectButton(index)
                        }
                ) {
                    Text(
                        text = title,
                        color = if (index == model.selectButton.value) Color(0xffffffff) else Color(
                            0xff999999
                        ),
                        fontSize = ResizeUtil.getInstance().getTextSize(17f),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        // The branch is chosen on every recomposition from selectButton. Only 0 and 1 are tested,
        // so 2, and any other value, falls into the final else and shows the music player.
        if (model.selectButton.value == 0) {
            LazyColumn(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .padding(
                        start = ResizeUtil.getInstance().getWidth(10f),
                        end = ResizeUtil.getInstance().getWidth(10f),
                        bottom = ResizeUtil.getInstance().getWidth(10f)
                    )
                    .width(ResizeUtil.getInstance().getWidth(373f))
                    .fillMaxHeight()
                    .background(
                        color = Color(0x4d464646),
                        shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                    )
            ) {
                // The count is always 1, so `it` is always 0. MusicModeItemContent gets a
                // one-element array and renders all modes itself.
                items(count = arrayOf(1).size) {
                    // with(x) { invoke(it) } calls invoke on the value that MusicModeItemContent
                    // returns, passing the item index, which is always 0 here.
                    with(MusicModeItemContent(arrayOf<Any?>(it), icons, model, modes)) { invoke(it) }
                }
            }
        } else if (model.selectButton.value == 1) {
            LazyColumn(
                modifier = Modifier
                    .padding(
                        start = ResizeUtil.getInstance().getWidth(10f),
                        end = ResizeUtil.getInstance().getWidth(10f),
                        bottom = ResizeUtil.getInstance().getWidth(10f)
                    )
                    .width(ResizeUtil.getInstance().getWidth(373f))
                    .fillMaxHeight()
                    .background(
                        color = Color(0x4d464646),
                        shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                    )
            ) {
                // This is the same single-item wrapper: MicrophoneHeaderItem gets an array holding
                // only 0.
                items(arrayOf(1).size) {
                    MicrophoneHeaderItem(it, arrayOf(it), model)
                }
            }
        } else {
            // This outer Column uses the same 373 width and background as the other two branches,
            // so switching tabs keeps the panel frame in place.
            Column(
                modifier = Modifier
                    .padding(
                        start = ResizeUtil.getInstance().getWidth(10f),
                        end = ResizeUtil.getInstance().getWidth(10f),
                        bottom = ResizeUtil.getInstance().getWidth(10f)
                    )
                    .width(ResizeUtil.getInstance().getWidth(373f))
                    .fillMaxHeight()
                    .background(
                        color = Color(0x4d464646),
                        shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                    )
            ) {
                // weight(1f) gives the song list all the height left after the fixed 108-high
                // player panel below it. Without the weight, a tall list could push the panel off
                // screen.
                LazyColumn(
                    modifier = Modifier
                        .padding(
                            start = ResizeUtil.getInstance().getWidth(9f),
                            end = ResizeUtil.getInstance().getWidth(9f)
                        )
                        .weight(1f)
                        .fillMaxWidth()
                ) {
                    // This is again a single item: MusicListItem gets an array holding only 0.
                    items(arrayOf(1).size) {
                        MusicListItem(it, arrayOf(it), model)
                    }
                }
                // The panel is 341 wide, which is the outer width 373 minus the 16 of padding on
                // each side.
                Column(
                    Modifier
                        .padding(
                            start = ResizeUtil.getInstance().getWidth(16f),
                            end = ResizeUtil.getInstance().getWidth(16f)
                        )
                        .width(ResizeUtil.getInstance().getWidth(341f))
                        .height(ResizeUtil.getInstance().getWidth(108f))
                        .background(
                            color = Color(0xff6b6a6a),
                            shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                        )
                ) {
                    Row(
                        modifier = Modifier
                            .padding(
                                start = ResizeUtil.getInstance().getWidth(16f),
                                end = ResizeUtil.getInstance().getWidth(16f)
                            )
                            .fillMaxWidth()
                            .height(ResizeUtil.getInstance().getWidth(28f)),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Elapsed time on the left and total time on the right are both converted
                        // with toInt before formatting. The Spacer with weight(1f) between them
                        // pushes the total to the far edge.
                        Text(
                            TimeUtil.getTimeMsToString(model.musicProgressTime.value.toInt()),
                            color = Color(0xffc7c7c7),
                            fontSize = ResizeUtil.getInstance().getTextSize(10f)
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        Text(
                            TimeUtil.getTimeMsToString(model.musicTime.value.toInt()),
                            color = Color(0xffc7c7c7),
                            fontSize = ResizeUtil.getInstance().getTextSize(10f)
                        )
                    }
                    // The seek target is derived from a 0–100 percent and the track length:
                    // percent 25 with musicTime 200000 gives 0.25 × 200000 = 50000, which is
                    // passed to seekTo. The float result is truncated by toInt. The model's
                    // progress values are not written here.
                    MusicProgressView(model.musicProgress, onScroll = { percent ->
                        val seekProgress =
                            (percent / 100f * model.musicTime.value.toFloat()).toInt()
                        MediaPlayerMusicUtil.getInstance().seekTo(seekProgress)
                    })
                    // The start paddings and icon sizes in this row add up to 315: 94+20, 37+40,
                    // 33+20 and 51+20. That fits inside the 341-wide panel.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .padding(top = ResizeUtil.getInstance().getWidth(16f))
                            .height(ResizeUtil.getInstance().getWidth(40f))
                    ) {
                        // The previous-track icon only forwards the tap to model.playLastMusic.
                        Image(painterResource(id = R.mipmap.last_icon),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = ResizeUtil.getInstance().getWidth(94f))
                                .size(
                                    ResizeUtil
                                        .getInstance()
                                        .getWidth(20f)
                                )
                                .clickable { model.playLastMusic() })
                        // The icon shows the action a tap will take: pause while isPlayMusic is
                        // true, and play otherwise. The tap itself always goes to
                        // onChangePlayState, which toggles the state.
                        Image(
                            painterResource(
                                id = if (model.isPlayMusic.value) R.mipmap.pause_icon else R.mipmap.play_icon
                            ),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = ResizeUtil.getInstance().getWidth(37f))
                                .size(
                                    ResizeUtil
                                        .getInstance()
                                        .getWidth(40f)
                                )
                                .clickable {
                                    model.onChangePlayState()
                                })
                        // The next-track icon only forwards the tap to model.playNextMusic.
                        Image(painterResource(id = R.mipmap.next_icon),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = ResizeUtil.getInstance().getWidth(33f))
                                .size(
                                    ResizeUtil
                                        .getInstance()
                                        .getWidth(20f)
                                )
                                .clickable { model.playNextMusic() })
                        // The sequential playback icon has no clickable modifier, so it is
                        // displayed only and does not react to taps.
                        Image(
                            painterResource(id = R.mipmap.sequential_playback_icon),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = ResizeUtil.getInstance().getWidth(51f))
                                .size(
                                    ResizeUtil
                                        .getInstance()
                                        .getWidth(20f)
                                )
                        )
                    }
                }
            }
        }

    }
}

/**
 * The preview calls MusicPage with its default argument, so the page builds and remembers its own
 * MusicViewModel rather than getting one passed in.
 */
@Composable
@Preview(showBackground = true)
fun MusicPagePreview() {
    MusicPage()
}
