/*
 * Builds two row-scoped composable lambdas from selectSensitivityLevelAlert1 and
 * selectSensitivityLevelAlert2. Each is created once, when this object loads, and then shared by
 * every caller.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsSelectSensitivityLevelAlertKt {
    /**
     * JvmField exposes a plain static field, and false creates the lambda untracked.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lambda_1: Function3<RowScope?, Composer?, Int, Unit> =
        composableLambdaInstance(
            739906227,
            false,
            selectSensitivityLevelAlert1
        ) as Function3<RowScope?, Composer?, Int, Unit>
    /**
     * Same shape as the first lambda, but under a different key and wrapping the second block.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lambda_2: Function3<RowScope?, Composer?, Int, Unit> =
        composableLambdaInstance(
            1584986652,
            false,
            selectSensitivityLevelAlert2
        ) as Function3<RowScope?, Composer?, Int, Unit>
}
