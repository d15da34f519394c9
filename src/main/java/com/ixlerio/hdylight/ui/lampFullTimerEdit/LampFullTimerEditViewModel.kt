/*
 * Holds one timer under edit as an immutable LampTimerModel inside a StateFlow, turns each pick on
 * the screen into a new copy of it, and on save packs it into one command sent through
 * BleDeviceUtil. Every setter goes through update, which replaces the whole model, so collectors
 * of timer see each change. Most fields hold indexes into the label arrays built here, and
 * saveClick turns the duration index into minutes.
 */
package com.ixlerio.hdylight.ui.lampFullTimerEdit

import androidx.compose.runtime.mutableStateOf
import com.ixlerio.hdylight.LampApplication
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.util.BleDeviceUtil
import com.ixlerio.hdylight.util.SceneUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * One lamp timer. hour, minute, durationMin, lightEffectType and musicId are indexes into the
 * screen's arrays; colorType is 0 colour, 1 colour temperature, 2 scene; days is a weekday mask
 * (Monday is bit 0).
 */
data class LampTimerModel(
    val enable: Boolean = false,
    val hour: Int = 0,
    val minute: Int = 0,
    val durationMin: Int = 0,
    val colorType: Int = 0,
    val red: Int = 255,
    val green: Int = 255,
    val blue: Int = 255,
    val colorTemperature: Int = 0,
    val scene: Int = 0,
    val brightness: Int = 50,
    val lightEffectType: Int = 0,
    val musicId: Int = 0,
    val volume: Int = 50,
    val days: Int = 0,
)

class LampFullTimerEditViewModel {
    /**
     * Only this class writes the model; the screen reads it through the read-only timer.
     */
    private val _timer = MutableStateFlow(LampTimerModel())
    val timer: StateFlow<LampTimerModel> = _timer.asStateFlow()

    /**
     * Pickers show these labels and report the chosen index, which is stored as it is, so index 7
     * means 07.
     */
    val timeHourArray = Array(24) { "%02d".format(it) }
    val timeMinArray = Array(60) { "%02d".format(it) }
    /**
     * Durations run from 5 to 120 minutes in steps of 5: index 0 is 5 and index 23 is 120.
     */
    val durationMinArray = Array(24) { ((it + 1) * 5).toString() }
    /**
     * Labels are read once, when the view model is made, in the order of SceneUtil.scene4Modes, so
     * a scene index matches that list.
     */
    val modelArray = SceneUtil.scene4Modes.map { LampApplication.context.getString(it) }.toTypedArray()
    val lightEffectArray = arrayOf(R.string.mode_static, R.string.mode_breath, R.string.mode_flash, R.string.mode_fade)
        .map { LampApplication.context.getString(it) }.toTypedArray()
    /**
     * Five entries labelled from 1, while musicId keeps the index that starts at 0.
     */
    val musicStrArray = Array(5) { LampApplication.context.getString(R.string.music) + " " + (it + 1) }
    val weekArray = arrayOf(
        R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
        R.string.friday, R.string.saturday, R.string.sunday
    )
    val timerModelValue = mutableStateOf(0)

    /**
     * Swaps in the model that change returns; StateFlow does not emit when the new model equals
     * the old one.
     */
    private fun update(change: (LampTimerModel) -> LampTimerModel) {
        _timer.value = change(_timer.value)
    }

    fun timerSwitchClick() = update { it.copy(enable = !it.enable) }
    fun hourSelected(index: Int) = update { it.copy(hour = index) }
    fun minuteSelected(index: Int) = update { it.copy(minute = index) }
    fun durationMinSelected(index: Int) = update { it.copy(durationMin = index) }
    fun colorTypeSelected(type: Int) = update { it.copy(colorType = type) }
    fun ringColorChanged(red: Int, green: Int, blue: Int) = update { it.copy(red = red, green = green, blue = blue) }

    /** The ring's angle (0..360) as a colour temperature from 0 to 100. */
    fun ringIlluminationChanged(value: Int) = update { it.copy(colorTemperature = value * 100 / 360) }

    /**
     * Writes both the Compose state and the model's scene, so the two stay equal.
     */
    fun modelSelected(index: Int) {
        timerModelValue.value = index
        update { it.copy(scene = index) }
    }

    fun brightnessChanged(value: Int) = update { it.copy(brightness = value) }
    fun lightEffectSelected(index: Int) = update { it.copy(lightEffectType = index) }
    fun musicSelected(index: Int) = update { it.copy(musicId = index) }
    fun volumeChanged(value: Int) = update { it.copy(volume = value) }

    /**
     * days 5 (bits 0 and 2) gives true for index 0, Monday, and for index 2, Wednesday.
     */
    fun isDaySelected(index: Int) = _timer.value.days and (1 shl index) != 0

    /**
     * Flips one bit: days 1 with index 6 becomes 65, and tapping 6 again gives 1.
     */
    fun weekDayClick(index: Int) = update { it.copy(days = it.days xor (1 shl index)) }

    /** Sends the whole timer to the lamp. */
    fun saveClick() {
        val t = _timer.value
        // The light part holds three values or one: 0 sends red, green and blue, 1 sends the
        // temperature, and any other colorType, 2 included, sends the scene.
        val light = when (t.colorType) {
            0 -> intArrayOf(t.red, t.green, t.blue)
            1 -> intArrayOf(t.colorTemperature)
            else -> intArrayOf(t.scene)
        }
        // Values go out in this order: enable as 1 or 0, hour, minute, duration in minutes,
        // colorType, the light values, brightness, effect, music, volume, days. For example,
        // durationMin 2 sends 15.
        BleDeviceUtil.instance.send(
            BleDeviceUtil.CMD_TIMER,
            if (t.enable) 1 else 0, t.hour, t.minute, durationMinArray[t.durationMin].toInt(), t.colorType,
            *light, t.brightness, t.lightEffectType, t.musicId, t.volume, t.days
        )
    }

    fun backClick(activity: LampFullTimerEditActivity) = activity.toLastActivity()

    /** The timer holds no resources; nothing is left to release when the screen goes. */
    fun dispose() {}
}
