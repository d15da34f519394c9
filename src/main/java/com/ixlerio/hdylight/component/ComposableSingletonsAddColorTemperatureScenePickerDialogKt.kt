/*
 * Wraps addColorTemperatureScenePickerDialog1 once in a shared composable lambda that every caller
 * reuses across compositions.
 */
package com.ixlerio.hdylight.component

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsAddColorTemperatureScenePickerDialogKt {
    /**
     * JvmField exposes a static field with no getter; the unchecked cast narrows the result to a
     * Composer-and-Int call.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lambda_1: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1058924911,
        false,
        addColorTemperatureScenePickerDialog1
    ) as Function2<Composer?, Int, Unit>
}
