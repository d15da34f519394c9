/*
 * Builds the Compose screen for editing one lamp timer. It has a title bar with a back button, a
 * scrolling stack of cards and a save button pinned below them. The cards are the switch, start
 * time, duration, light source with brightness, light effect, music with volume, and repeat days.
 * The page reads the timer by collecting `viewModel.timer` as state and sends each user change to
 * a matching view-model method, so every card shows whatever the view model last emitted. All
 * sizes come from the `ResizeUtil` singleton, which `onCreate` initialises with this activity
 * before setting the content. `onToast` lets at most one message start within any two-second
 * window.
 */
package com.ixlerio.hdylight.ui.lampFullTimerEdit

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.component.IconButton
import com.ixlerio.hdylight.component.InfiniteSelectorView
import com.ixlerio.hdylight.component.ProgressButtonBar
import com.ixlerio.hdylight.component.RingColorPicker
import com.ixlerio.hdylight.component.RingIlluminationPicker
import com.ixlerio.hdylight.component.SelectDialogSample
import com.ixlerio.hdylight.ui.BaseActivity
import com.ixlerio.hdylight.ui.theme.LightTheme

/**
 * Hosts the timer-editing page and gives the view model two hooks: `toLastActivity` to close the
 * screen and `onToast` to show a throttled message.
 */
class LampFullTimerEditActivity : BaseActivity(){
    /**
     * Non-null only while a toast window is open. `onToast` checks it to drop repeat messages, and
     * a delayed main-thread task sets it back to null.
     */
    private var mToast : Toast? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Runs before `setContent`, so the singleton has been given this activity before the page
        // reads any width, text size or system-bar height from it.
        ResizeUtil.getInstance().init(this)
        setContent {
            LightTheme {
                // `remember` keeps this one view model across recompositions of this content.
                // State held by `remember` does not outlive the composition, so a recreated
                // activity builds a fresh model.
                val model = remember {
                    LampFullTimerEditViewModel()
                }
                LampFullTimerEditPage(model)
            }
        }
    }

    /**
     * Lays the page out as one full-width column with three parts: a fixed title row, a weighted
     * scrolling area holding the cards, and a fixed save button. Each card reads the timer
     * snapshot collected at the top of the scrolling area.
     */
    @Composable
    fun LampFullTimerEditPage(viewModel:LampFullTimerEditViewModel){
        // `enableEdgeToEdge` lets content draw behind the system bars, so the top and bottom
        // padding use the status-bar and navigation-bar heights to keep the page clear of them.
        Column(modifier = Modifier
            .padding(
                top = ResizeUtil.getInstance().statusBarHeight,
                bottom = ResizeUtil.getInstance().navigationBarHeight
            )
            .fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally){
            // The back button, a weighted spacer, the title and a second weighted spacer. The two
            // spacers split the free width evenly on either side of the title.
            Row(
                modifier = Modifier
                    .padding(start = ResizeUtil.getInstance().getWidth(16f), top = ResizeUtil.getInstance().getWidth(8f), end = ResizeUtil.getInstance().getWidth(16f))
                    .height(ResizeUtil.getInstance().getWidth(40f))
                    .width(ResizeUtil.getInstance().maxWidth), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start){
                // Hands the activity itself to the view model's back handler.
                IconButton(onClick = { viewModel.backClick(this@LampFullTimerEditActivity) })
                Spacer(modifier = Modifier.weight(1f))
                Text(text = stringResource(R.string.timing_edit), color = Color(0xFFF9F9F9), fontSize = ResizeUtil.getInstance().getTextSize(20f))
                Spacer(modifier = Modifier
                    .weight(1f)
                    .padding(end = ResizeUtil.getInstance().getWidth(40f)))
            }
            // `weight(1f)` gives this column only the height left after the title row and the save
            // button. That bounded height is what lets `verticalScroll` work, and it keeps the
            // save button on screen however long the cards get.
            Column(modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.Start){
                // Each new value emitted by `viewModel.timer` recomposes the cards below, and
                // `timerModel` always holds the latest snapshot.
                val timerModel by viewModel.timer.collectAsState()
                Row(modifier =
                    Modifier
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f))
                        .padding(top = ResizeUtil.getInstance().getWidth(16f))
                        .size(width = ResizeUtil.getInstance().getWidth(361f), height = ResizeUtil.getInstance().getWidth(70f))
                        .background(
                            Color(0x4D464646),
                            shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                        )
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f)), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start){
                    Text(text = stringResource(R.string.timer_switch), color = Color(0xFFF9F9F9), fontSize = ResizeUtil.getInstance().getTextSize(16f))
                    Spacer(modifier = Modifier.weight(1f))
                    // The switch image is chosen from `timerModel.enable`. A click only calls
                    // `timerSwitchClick`, so the picture changes only once the view model emits a
                    // timer with the new flag.
                    Image(modifier = Modifier
                        .width(ResizeUtil.getInstance().getWidth(44f))
                        .height(ResizeUtil.getInstance().getWidth(24f))
                        .clickable(onClick = { viewModel.timerSwitchClick() }), painter = painterResource(if (timerModel.enable)R.mipmap.open_on else R.mipmap.open_off), contentDescription = null)
                }
                // The start-time card puts an hour selector and a minute selector side by side
                // with a colon between them.
                Row(modifier =
                    Modifier
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f))
                        .padding(top = ResizeUtil.getInstance().getWidth(16f))
                        .size(width = ResizeUtil.getInstance().getWidth(361f), height = ResizeUtil.getInstance().getWidth(132f))
                        .background(
                            Color(0x4D464646),
                            shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                        )
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f)), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start){
                    Text(text = stringResource(R.string.timer_time), color = Color(0xFFF9F9F9), fontSize = ResizeUtil.getInstance().getTextSize(16f))
                    Spacer(modifier = Modifier.weight(1f))
                    // `remember` keyed on `hour` builds a new selection state whenever the model's
                    // hour changes, so the wheel jumps to the model's value. While the hour stays
                    // the same, the wheel keeps its own state between recompositions. For example,
                    // if the model goes from hour 6 to hour 7, the key changes and a fresh state
                    // holding 7 replaces the old one. The callback reports the chosen index into
                    // `timeHourArray`, not the displayed text.
                    InfiniteSelectorView(
                        width = 84f,
                        height = 132f,
                        textColor = Color(0xFF999999),
                        selectIndex = remember(key1 = timerModel.hour) { mutableStateOf(timerModel.hour) },
                        itemBackgroundColor = Color(0x33FFFFFF),
                        topBottomHeight = 20f,
                        loopMode = 1,
                        dataArray = viewModel.timeHourArray,
                        selected = { index, _ -> viewModel.hourSelected(index) }
                    )
                    Text(modifier = Modifier
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(5f)), text = ":", color = Color.White, fontSize = ResizeUtil.getInstance().getTextSize(20f))
                    // Works the same way as the hour wheel, keyed on `minute` and indexing
                    // `timeMinArray`.
                    InfiniteSelectorView(
                        width = 84f,
                        height = 132f,
                        textColor = Color(0xFF999999),
                        selectIndex = remember(key1 = timerModel.minute) { mutableStateOf(timerModel.minute) },
                        itemBackgroundColor = Color(0x33FFFFFF),
                        topBottomHeight = 20f,
                        loopMode = 1,
                        dataArray = viewModel.timeMinArray,
                        selected = { index, _ -> viewModel.minuteSelected(index) }
                    )
                }
                Row(modifier =
                    Modifier
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f))
                        .padding(top = ResizeUtil.getInstance().getWidth(16f))
                        .size(width = ResizeUtil.getInstance().getWidth(361f), height = ResizeUtil.getInstance().getWidth(132f))
                        .background(
                            Color(0x4D464646),
                            shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                        )
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f)), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start){
                    Text(text = stringResource(R.string.timer_duration), color = Color(0xFFF9F9F9), fontSize = ResizeUtil.getInstance().getTextSize(16f))
                    Spacer(modifier = Modifier.weight(1f))
                    // Keyed on `durationMin`. The selected index into `durationMinArray` goes to
                    // `durationMinSelected`, and the wheel shows each entry with the `min` unit.
                    InfiniteSelectorView(
                        width = 150f,
                        height = 132f,
                        textColor = Color(0xFF999999),
                        selectIndex = remember(key1 = timerModel.durationMin) { mutableStateOf(timerModel.durationMin) },
                        itemBackgroundColor = Color(0x33FFFFFF),
                        topBottomHeight = 20f,
                        loopMode = 1,
                        dataArray = viewModel.durationMinArray,
                        selected = { index, _ -> viewModel.durationMinSelected(index) },
                        unit = "min"
                    )
                }
                // The light card has no fixed height, because its middle part switches between a
                // colour ring, an illumination ring and a scene list, and these differ in size.
                Column(modifier =
                    Modifier
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f))
                        .padding(top = ResizeUtil.getInstance().getWidth(16f))
                        .width(ResizeUtil.getInstance().getWidth(361f))
                        .background(
                            Color(0x4D464646),
                            shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                        )
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f)), horizontalAlignment = Alignment.CenterHorizontally){
                    Row(modifier = Modifier
                        .height(ResizeUtil.getInstance().getWidth(70f)), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(
                            text = stringResource(R.string.timer_light),
                            color = Color(0xFFF9F9F9),
                            fontSize = ResizeUtil.getInstance().getTextSize(16f)
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // The list order fixes the type numbers: index 0 is colour, 1 is colour
                        // temperature and 2 is scene. The branch below relies on this order, so
                        // reordering the array changes which picker each type shows.
                        SelectDialogSample(
                            selected = remember(key1 = timerModel.colorType) { mutableStateOf(timerModel.colorType) },
                            dataArray = arrayOf(R.string.color, R.string.color_temperature_short, R.string.scene),
                            modifier = Modifier.height(ResizeUtil.getInstance().getWidth(70f)),
                            onResult = { type -> viewModel.colorTypeSelected(type) }
                        )
                    }
                    Spacer(modifier = Modifier
                        .padding(start = ResizeUtil.getInstance().getWidth(16f), end = ResizeUtil.getInstance().getWidth(16f))
                        .fillMaxWidth()
                        .height(ResizeUtil.getInstance().getWidth(1f))
                        .background(Color(0xFF454545)))
                    // Type 0 shows the colour ring and type 1 the illumination ring. Any other
                    // value, not only 2, falls through to the scene selector.
                    if (timerModel.colorType == 0){
                        // The ring reports red, green and blue as separate values, and they go
                        // straight to `ringColorChanged`.
                        RingColorPicker (
                            startMargin = ResizeUtil.getInstance().getWidth(30f),
                            endMargin = ResizeUtil.getInstance().getWidth(30f),
                            width = ResizeUtil.getInstance().getWidth(230f),
                            height = ResizeUtil.getInstance().getWidth(230f)
                            ) { red, green, blue ->
                            viewModel.ringColorChanged(red, green, blue)
                        }
                    }else if (timerModel.colorType == 1){
                        // The ring gets the three gradient stops as listed and reports one value,
                        // which is passed to `ringIlluminationChanged`.
                        RingIlluminationPicker(
                            startMargin = ResizeUtil.getInstance().getWidth(30f),
                            endMargin = ResizeUtil.getInstance().getWidth(30f),
                            width = ResizeUtil.getInstance().getWidth(230f),
                            height = ResizeUtil.getInstance().getWidth(230f),
                            colors = listOf(Color.Yellow, Color.Black,Color.Yellow)
                        ) { value ->
                            viewModel.ringIlluminationChanged(value)
                        }
                    }else{
                        // Unlike the other selectors, this one takes `viewModel.timerModelValue`
                        // directly rather than a state rebuilt from the timer snapshot. It uses
                        // `loopMode` 0, as do the effect and music lists, while the time and
                        // duration wheels use 1.
                        InfiniteSelectorView(
                            width = 200f,
                            height = 132f,
                            textColor = Color(0xFF999999),
                            selectIndex = viewModel.timerModelValue,
                            itemBackgroundColor = Color(0x33FFFFFF),
                            topBottomHeight = 20f,
                            loopMode = 0,
                            dataArray = viewModel.modelArray,
                            selected = { index, _ -> viewModel.modelSelected(index) }
                        )
                    }
                    // This thin divider separates the light picker from the brightness bar that
                    // follows.
                    Spacer(modifier = Modifier
                        .padding(start = ResizeUtil.getInstance().getWidth(16f), end = ResizeUtil.getInstance().getWidth(16f))
                        .fillMaxWidth()
                        .height(ResizeUtil.getInstance().getWidth(1f))
                        .background(Color(0xFF454545)))
                    // The card leaves 329 units across: the 328-unit bar with its buttons takes the
                    // 20-unit paddings above and below it.
                    ProgressButtonBar(
                        topMargin = ResizeUtil.getInstance().getWidth(20f),
                        bottomMargin = ResizeUtil.getInstance().getWidth(20f),
                        isShowButton = true,
                        width = 328f,
                        height = 44f,
                        progressWidth = 220f,
                        progressHeight = 44f,
                        imageId = R.mipmap.brightness_icon,
                        progress = remember(key1 = timerModel.brightness) { mutableStateOf(timerModel.brightness) },
                        onProgress = { _, value -> viewModel.brightnessChanged(value) }
                    )
                }
                // The light-effect card: `remember` keyed on `lightEffectType` resets the wheel
                // whenever the model's effect changes, and the chosen index into
                // `lightEffectArray` is reported back.
                Row(modifier =
                    Modifier
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f))
                        .padding(top = ResizeUtil.getInstance().getWidth(16f))
                        .size(width = ResizeUtil.getInstance().getWidth(361f), height = ResizeUtil.getInstance().getWidth(132f))
                        .background(
                            Color(0x4D464646),
                            shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                        )
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f)), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start){
                    Text(text = stringResource(R.string.light_effect), color = Color(0xFFF9F9F9), fontSize = ResizeUtil.getInstance().getTextSize(16f))
                    Spacer(modifier = Modifier.weight(1f))
                    InfiniteSelectorView(
                        width = 150f,
                        height = 132f,
                        textColor = Color(0xFF999999),
                        selectIndex = remember(key1 = timerModel.lightEffectType) { mutableStateOf(timerModel.lightEffectType) },
                        itemBackgroundColor = Color(0x33FFFFFF),
                        topBottomHeight = 20f,
                        loopMode = 0,
                        dataArray = viewModel.lightEffectArray,
                        selected = { index, _ -> viewModel.lightEffectSelected(index) }
                    )
                }
                // The music card stacks a title row, a song selector and a volume bar, with a
                // divider between each. The title row holds only the label.
                Column(modifier =
                    Modifier
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f))
                        .padding(top = ResizeUtil.getInstance().getWidth(16f))
                        .width(ResizeUtil.getInstance().getWidth(361f))
                        .background(
                            Color(0x4D464646),
                            shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                        )
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f)), horizontalAlignment = Alignment.CenterHorizontally){
                    Row(modifier = Modifier.height(ResizeUtil.getInstance().getWidth(70f)), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(
                            text = stringResource(R.string.timer_music),
                            color = Color(0xFFF9F9F9),
                            fontSize = ResizeUtil.getInstance().getTextSize(16f)
                        )
                        Spacer(modifier = Modifier.weight(1f))
                    }
                    Spacer(modifier = Modifier
                        .padding(start = ResizeUtil.getInstance().getWidth(16f), end = ResizeUtil.getInstance().getWidth(16f))
                        .fillMaxWidth()
                        .height(ResizeUtil.getInstance().getWidth(1f))
                        .background(Color(0xFF454545)))
                    // `musicId` serves directly as the selected index into `musicStrArray`, and
                    // the chosen index goes back through `musicSelected`.
                    InfiniteSelectorView(
                        width = 200f,
                        height = 132f,
                        textColor = Color(0xFF999999),
                        selectIndex = remember(key1 = timerModel.musicId) { mutableStateOf(timerModel.musicId) },
                        itemBackgroundColor = Color(0x33FFFFFF),
                        topBottomHeight = 20f,
                        loopMode = 0,
                        dataArray = viewModel.musicStrArray,
                        selected = { index, _ -> viewModel.musicSelected(index) }
                    )
                    Spacer(modifier = Modifier
                        .padding(start = ResizeUtil.getInstance().getWidth(16f), end = ResizeUtil.getInstance().getWidth(16f))
                        .fillMaxWidth()
                        .height(ResizeUtil.getInstance().getWidth(1f))
                        .background(Color(0xFF454545)))
                    // Uses the same 328-unit bar layout as the brightness bar. The first callback
                    // argument is ignored, and only the value reaches `volumeChanged`.
                    ProgressButtonBar(
                        topMargin = ResizeUtil.getInstance().getWidth(20f),
                        bottomMargin = ResizeUtil.getInstance().getWidth(20f),
                        isShowButton = true,
                        width = 328f,
                        height = 44f,
                        progressWidth = 220f,
                        progressHeight = 44f,
                        imageId = R.mipmap.volume_icon,
                        progress = remember(key1 = timerModel.volume) { mutableStateOf(timerModel.volume) },
                        onProgress = { _, value -> viewModel.volumeChanged(value) }
                    )
                }
                // The repeat card draws one tappable circle per entry of `weekArray`, after the
                // label.
                Row(modifier =
                    Modifier
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f))
                        .padding(top = ResizeUtil.getInstance().getWidth(16f))
                        .size(width = ResizeUtil.getInstance().getWidth(361f), height = ResizeUtil.getInstance().getWidth(70f))
                        .background(
                            Color(0x4D464646),
                            shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
                        )
                        .padding(horizontal = ResizeUtil.getInstance().getWidth(16f)), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start){
                    Text(text = stringResource(R.string.repeat), color = Color(0xFFF9F9F9), fontSize = ResizeUtil.getInstance().getTextSize(16f))
                    Spacer(modifier = Modifier.weight(1f))
                    // The selection is found by calling `isDaySelected` for each index while
                    // composing. A tap only calls `weekDayClick`, so the highlight reflects
                    // whatever `isDaySelected` returns the next time this row recomposes.
                    viewModel.weekArray.forEachIndexed { index, stringId ->
                        val selected: Boolean = viewModel.isDaySelected(index)
                        // The 30-unit box with a 15-unit corner radius makes a full circle. Its
                        // fill is the accent colour when the day is selected and grey otherwise.
                        Text(
                            text = stringResource(stringId),
                            color = Color.White,
                            fontSize = ResizeUtil.getInstance().getTextSize(16f),
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                .padding(end = ResizeUtil.getInstance().getWidth(10f))
                                .size(ResizeUtil.getInstance().getWidth(30f))
                                .background(Color(if (selected) 0xFFDA24FF else 0xFF565555), shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(15f)))
                                .clickable(onClick = { viewModel.weekDayClick(index) })
                        )
                    }
                }
            }
            // The save button sits outside the scrolling column, so it stays fixed at the bottom.
            // Across the width it takes 66 + 261 + 66 = 393 units, the same total as each card's
            // 16 + 361 + 16.
            Box(modifier = Modifier
                .padding(horizontal = ResizeUtil.getInstance().getWidth(66f))
                .padding(vertical = ResizeUtil.getInstance().getWidth(20f))
                .size(width = ResizeUtil.getInstance().getWidth(261f), height = ResizeUtil.getInstance().getWidth(60f))
                .background(
                    Color(0xFFDA24FF),
                    shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(36f))
                )
                .clickable(onClick = { viewModel.saveClick() }), contentAlignment = Alignment.Center){
                Text(text = stringResource(R.string.save_information), color = Color.White, fontSize = ResizeUtil.getInstance().getTextSize(16f))
            }
        }
    }

    /**
     * Closes the screen with `finish()`, returning to the previous activity.
     */
    fun toLastActivity(){
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Shows a short toast unless one was started within the last two seconds. A message that
     * arrives during that window is dropped, not queued.
     */
    fun onToast(str:String){
        if (mToast != null){
            return
        }

        // For example, a call at 0 s shows its text, a call at 1 s returns early, and a call after
        // 2 s shows again because the delayed task has cleared the field by then.
        mToast = Toast.makeText(this@LampFullTimerEditActivity,str,Toast.LENGTH_SHORT)
        mToast?.show()
        // The task is posted on the main looper, so the field is cleared on the UI thread. The
        // two-second window is counted from the call, independent of how long the toast actually
        // stays visible.
        Handler(Looper.getMainLooper()).postDelayed({
            mToast = null
        }, 2000)
    }

    /**
     * A design-time preview that paints a dark backdrop, builds its own view model and renders the
     * real page with it.
     */
    @Preview(device = Devices.DEFAULT,showSystemUi = false,showBackground = true)
    @Composable
    fun LampFullTimerEditPagePreview(){
        LightTheme {
            Spacer(modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF201E1E)))
            val model = remember{
                LampFullTimerEditViewModel()
            }
            // Keyed on `Unit`, this effect is set up once, and `model.dispose()` runs only when
            // the preview leaves composition.
            DisposableEffect(key1 = Unit) {
                onDispose {
                    model.dispose()
                }
            }
            LampFullTimerEditPage(model)
        }
    }
}
