/*
 * Hosts the eave lamp control screen in Jetpack Compose. onCreate registers a notification channel
 * and resets the BLE scan flag. It then builds one TimeViewModel and one FloorLampViewModel and
 * draws FloorLampPage, with the time and week picker dialogs that timeViewModel's flags switch on.
 * FloorLampPage draws a header with back, settings and power buttons and a five-tab row; the tab
 * index held in model.selectButton decides which sub-page is drawn below it. The home button
 * disconnects every BLE device before leaving, and onDestroy stops the audio recording service and
 * music playback.
 */
package com.ixlerio.hdylight.ui.eave

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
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
import androidx.compose.ui.unit.dp

import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.component.EaveLampEffect
import com.ixlerio.hdylight.component.IconButton
import com.ixlerio.hdylight.component.TimePickerDialog
import com.ixlerio.hdylight.component.WeekPickerDialog
import com.ixlerio.hdylight.service.AudioRecordService
import com.ixlerio.hdylight.ui.floorLamp.FloorLampViewModel
import com.ixlerio.hdylight.ui.home.HomeActivity
import com.ixlerio.hdylight.ui.lamp.view.ColorPage
import com.ixlerio.hdylight.ui.lamp.view.MusicPage
import com.ixlerio.hdylight.ui.lamp.view.Scene2Page
import com.ixlerio.hdylight.ui.lamp.view.Scene4Page
import com.ixlerio.hdylight.ui.lamp.view.TimePage
import com.ixlerio.hdylight.ui.lamp.viewModel.TimeViewModel
import com.ixlerio.hdylight.ui.setting.SettingActivity
import com.ixlerio.hdylight.ui.theme.LightTheme
import com.ixlerio.hdylight.util.BleDeviceUtil
import com.ixlerio.hdylight.util.ColorUtil
import com.ixlerio.hdylight.util.MediaPlayerMusicUtil

class EaveLampActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The channel is registered before any content is set, so it already exists by the time
        // anything posts to "foreground_channel"; registering an existing channel id again on
        // Android does not fail.
        createNotificationChannel(this)
        // BleDeviceUtil is a shared singleton whose fields outlive activities, so the flag is
        // reset each time this screen is created.
        BleDeviceUtil.instance.scanFlag = 0
        setContent {
            LightTheme {
                // This full-screen dark Spacer is composed first, so the page and dialogs composed
                // after it are drawn over it.
                Spacer(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0xFF201E1E))
                )
                // remember keeps these instances only across recompositions; if the activity is
                // recreated, new view models are built and earlier state is lost.
                val timeViewModel = remember { TimeViewModel() }
                val floorLampViewModel = remember { FloorLampViewModel() }
                // The same timeViewModel goes to the page and to the dialogs below, so TimePage
                // and the pickers read and change one shared state.
                FloorLampPage(floorLampViewModel, timeViewModel)
                // The dialogs are composed after the page so they show above it. isOpenOrClose
                // picks whether the open or the close hour and minute are edited, and which send
                // call confirms them. The state object itself is handed to the dialog, not its
                // value, so the dialog can change it.
                if (timeViewModel.isShowTimePicker.value) {
                    if (timeViewModel.isOpenOrClose.value) {
                        TimePickerDialog(
                            timeViewModel.openHour,
                            timeViewModel.openMin,
                            isShowTimePicker = timeViewModel.isShowTimePicker,
                            onConfirmed = {
                                timeViewModel.sendTimeOpenLight()
                            },
                        )
                    } else {
                        TimePickerDialog(
                            timeViewModel.closeHour,
                            timeViewModel.closeMin,
                            isShowTimePicker = timeViewModel.isShowTimePicker,
                            onConfirmed = {
                                timeViewModel.sendTimeCloseLight()
                            },
                        )
                    }
                }

                // This block mirrors the time picker. The open or close week is edited, and a
                // change goes out through the same send call as that side's time.
                if (timeViewModel.isShowWeekPicker.value) {
                    if (timeViewModel.isOpenOrClose.value) {
                        WeekPickerDialog(
                            timeViewModel.openWeek,
                            isShowWeekPicker = timeViewModel.isShowWeekPicker,
                            onClick = {
                                timeViewModel.sendTimeOpenLight()
                            },
                        )
                    } else {
                        WeekPickerDialog(
                            timeViewModel.closeWeek,
                            isShowWeekPicker = timeViewModel.isShowWeekPicker,
                            onClick = {
                                timeViewModel.sendTimeCloseLight()
                            },
                        )
                    }
                }
            }
        }
    }

    /**
     * The default model is used only when no model is passed, as in the preview. The column is
     * padded by the navigation bar height because edge-to-edge drawing lets content run under it.
     * A fixed-ratio header box sits on top, and the tab-chosen sub-page fills the space below.
     */
    @Composable
    fun FloorLampPage(
        model: FloorLampViewModel = remember { FloorLampViewModel() },
        timeViewModel: TimeViewModel
    ) {
        Column(
            modifier = Modifier
                .padding(bottom = ResizeUtil.instance.navigationBarHeight)
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Edge-to-edge lets content draw under the status bar, so this spacer pushes the
            // header below it.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height = ResizeUtil.instance.statusBarHeight)
            )
            // Both sides are scaled with getWidth, so the header keeps a 393:300 ratio to the
            // screen width. Its children stack from the top-left corner and are placed only by
            // their top padding: the title row at 10, the power button at 60 and the tab row at
            // 199.
            Box(
                modifier = Modifier
                    .width(
                        ResizeUtil.instance.getWidth(393f)
                    )
                    .height(
                        ResizeUtil.instance.getWidth(300f)
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(id = R.mipmap.eave_lamp_bg),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                )
                // The effect is drawn over the background image, using the colours currently held
                // by the ColorUtil singleton.
                EaveLampEffect(colors = ColorUtil.instance.getEffectColors())
                Row(
                    modifier = Modifier
                        .padding(
                            start = ResizeUtil.instance.getWidth(16f),
                            end = ResizeUtil.instance.getWidth(16f),
                            top = ResizeUtil.instance.getWidth(10f)
                        )
                        .width(ResizeUtil.instance.getWidth(361f)),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top

                ) {
                    IconButton {
                        // Leaving through this button disconnects all BLE devices; see
                        // toHomeActivity.
                        toHomeActivity()
                    }
                    // This spacer and the one after the name column take equal shares of the
                    // leftover width, one on each side of the column.
                    Spacer(modifier = Modifier.weight(1f))

                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = model.name.value,
                            color = Color.White,
                            fontSize = ResizeUtil.instance.getTextSize(20f),
                            textAlign = TextAlign.Center,

                            )
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,

                            ) {
                            // The connection icon and label are resource ids supplied by the
                            // model, so they change whenever the model changes them.
                            Image(
                                painter = painterResource(id = model.connectImageId),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(
                                        end = ResizeUtil.instance.getWidth(5F)
                                    )
                                    .size(
                                        ResizeUtil.instance.getWidth(14f)
                                    )
                            )
                            Text(
                                text = stringResource(id = model.connectStrToId),
                                color = Color.White,
                                fontSize = ResizeUtil.instance.getTextSize(14f)
                            )
                        }
                    }
                    Spacer(modifier = Modifier.weight(1f))
                    IconButton(
                        iconRes = R.mipmap.setting_bt,
                    ) {
                        toSettingActivity()
                    }
                }
                //  开关
                IconButton(
                    iconRes = R.mipmap.light_open_icon,
                    bgColor = Color(if (model.isOpen.value) 0xFFDA24FF else 0x99FFFFFF),
                    height = ResizeUtil.instance.getWidth(129f),
                    width = ResizeUtil.instance.getWidth(337f),
                    modifier = Modifier.padding(start = ResizeUtil.instance.getWidth(28f), top = ResizeUtil.instance.getWidth(60f)),
                ) {
                    // The button's background reads model.isOpen, so toggling the state recolours
                    // it to magenta when on and translucent white when off.
                    model.onChangeOpenState()
                }
                // The order of these labels fixes the meaning of model.selectButton: 0 color, 1
                // mode, 2 music, 3 scene, 4 time. The branch at the bottom of the page uses the
                // same order.
                val btnList = arrayOf(
                    stringResource(R.string.color),
                    stringResource(R.string.mode),
                    stringResource(R.string.music),
                    stringResource(R.string.scene),
                    stringResource(R.string.time)
                )
                // Selected icons first, unselected icons at the same index + 5
                val btnIconList = arrayOf(
                    R.mipmap.color_bt_on,
                    R.mipmap.model_bt_on,
                    R.mipmap.music_bt_on,
                    R.mipmap.scene_bt_on,
                    R.mipmap.time_bt_on,
                    R.mipmap.color_bt_off,
                    R.mipmap.model_bt_off,
                    R.mipmap.music_bt_off,
                    R.mipmap.scene_bt_off,
                    R.mipmap.time_bt_off
                )
                // Each cell is 100 wide plus 16 start padding, and the last cell also has 16 end
                // padding: 5 × 116 + 16 = 596 width units. The row is only 393 wide, so it scrolls
                // horizontally.
                LazyRow(
                    modifier = Modifier
                        .padding(
                            start = 0.dp,
                            end = 0.dp,
                            top = ResizeUtil.instance.getWidth(199f),
                        )
                        .width(ResizeUtil.instance.getWidth(393f))
                        .height(
                            ResizeUtil.instance.getWidth(80f)
                        )
                ) {
                    // One cell is built per label, so index runs from 0 to 4.
                    items(btnList.size) { index ->
                        Column(
                            modifier = Modifier
                                .padding(
                                    start = ResizeUtil.instance.getWidth(16f),
                                    end = if (btnList[index] == stringResource(R.string.time)) {
                                        // Only the cell whose label equals the time string gets
                                        // end padding, so the last cell does not touch the row's
                                        // right edge.
                                        ResizeUtil.instance.getWidth(16f)
                                    } else {
                                        0.dp
                                    }
                                )
                                .width(ResizeUtil.instance.getWidth(100f))
                                .height(
                                    ResizeUtil.instance.getWidth(80f)
                                )
                                .background(
                                    color = if (btnList[index] == btnList[model.selectButton.value])
                                        Color(
                                            0xFFDA24FF
                                        ) else Color(
                                        0xFFFFFFFF
                                    ),
                                    shape = RoundedCornerShape(ResizeUtil.instance.getWidth(20f))
                                )
                                .clickable {
                                    // indexOf returns the first position holding an equal label;
                                    // when the five labels differ, this is the cell's own index.
                                    model.updateSelectButton(index = btnList.indexOf(btnList[index]))
                                },
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Image(
                                painter = painterResource(
                                    //painterResource 仅接受 Int 类型的资源 ID。
                                    //删除 .png 等后缀名，保留主文件名，转换为全小写，使用下划线替代连字符
                                    id = if (btnList[index] == btnList[model.selectButton.value]) {
                                        // The selected cell takes its icon from the first half of
                                        // btnIconList, at the same index as the label.
                                        btnIconList[btnList.indexOf(btnList[index])]
                                    } else {
                                        // An unselected cell takes the matching icon from the
                                        // second half. For example, music at index 2 uses entry 7,
                                        // music_bt_off.
                                        btnIconList[btnList.indexOf(btnList[index]) + 5]
                                    }
                                ),
                                modifier = Modifier
                                    .padding(
                                        top = ResizeUtil.instance.getWidth(10f),
                                    ),
                                contentDescription = null,
                            )
                            // The label is white on the magenta background of the selected cell
                            // and black on the white background of the others.
                            Text(
                                text = btnList[index],
                                color = if (btnList[index] == btnList[model.selectButton.value]) Color.White else Color.Black,
                                fontSize = ResizeUtil.instance.getTextSize(16f)
                            )
                        }
                    }
                }

            }
            // The tabs map to pages as follows: 0 ColorPage, 1 (mode) Scene4Page, 2 MusicPage, 3
            // (scene) Scene2Page. Any other value, including 4, shows TimePage with the shared
            // timeViewModel.
            if (model.selectButton.value == 0) {
                ColorPage(model.colorPageViewModel)
            } else if (model.selectButton.value == 1) {
                Scene4Page()
            } else if (model.selectButton.value == 2) {
                MusicPage()
            } else if (model.selectButton.value == 3) {
                Scene2Page()
            } else {
                TimePage(timeViewModel = timeViewModel)
            }
        }
    }

    /**
     * All devices are disconnected before HomeActivity starts, and finish() then removes this
     * screen from the back stack. Only this path disconnects; onDestroy does not.
     */
    fun toHomeActivity() {
        BleDeviceUtil.instance.disConnectAll()
        System.out.println("toHomeActivity BleDeviceUtil.getInstance().disConnectAll()")
        startActivity(
            Intent(
                this,
                HomeActivity::class.java
            ))
        finish()
    }

    fun toSettingActivity() {
        // This activity is not finished here, so going back from settings returns to this screen
        // with its state intact.
        startActivity(Intent(this, SettingActivity::class.java))
    }

    /**
     * NotificationChannel exists only from Android O (API 26), so on older versions nothing is
     * registered. The channel has low importance, and lights are enabled for it.
     */
    fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "foreground_channel",
                "Foreground Service",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.enableLights(true)
            val notificationManager =
                context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Only timeViewModel is passed, so FloorLampPage falls back to its default FloorLampViewModel
     * built with remember.
     */
    @Preview(showBackground = true)
    @Composable
    fun FloorLampActivityPreview() {
        LightTheme {
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFF201E1E))
            )
            FloorLampPage(timeViewModel = TimeViewModel())
        }
    }

    /**
     * The service and the music player are stopped on every destroy, including a destroy caused by
     * recreating the activity, because nothing here checks isFinishing.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopService(Intent(this, AudioRecordService::class.java))
        MediaPlayerMusicUtil.instance.stop()
    }
}
