/*
 * Holds three composable lambdas built once from sceneItem1, sceneItem2 and sceneItem3. The first
 * two run with a RowScope receiver, and the third runs without one, so they fit different content
 * slots.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsSceneItemKt {
    /**
     * The unchecked cast gives the row-scoped call shape of RowScope, Composer and Int.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lambda_1: Function3<RowScope?, Composer?, Int, Unit> =
        composableLambdaInstance(-207248490, false, sceneItem1) as Function3<RowScope?, Composer?, Int, Unit>
    /**
     * Each lambda has its own key, which keeps it distinct from the other two.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lambda_2: Function3<RowScope?, Composer?, Int, Unit> =
        composableLambdaInstance(654585112, false, sceneItem2) as Function3<RowScope?, Composer?, Int, Unit>
    /**
     * Cast to Function2, since this block takes no RowScope receiver.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lambda_3: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        984306013,
        false,
        sceneItem3
    ) as Function2<Composer?, Int, Unit>
}
