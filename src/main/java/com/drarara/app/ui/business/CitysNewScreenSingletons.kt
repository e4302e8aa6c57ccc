package com.drarara.app.ui.business

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Holds the screen's composable lambdas as singletons so they are built only once.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$CitysNewScreenKt` {

    /**
     * Each instance is built once from a stateless INSTANCE object; false skips change tracking
     * because nothing captured can change. The Int argument carries Compose's change flags.
     */
    internal val lambda_1: Function2<Composer?, Int?, Unit> = composableLambdaInstance(1188352725, false, `ComposableSingletons$CitysNewScreenKt$1`.INSTANCE) as Function2<Composer?, Int?, Unit>

    /**
     * The RowScope receiver means this content only fits slots expecting Row-scoped content.
     */
    internal val lambda_2: Function3<RowScope?, Composer?, Int?, Unit> = composableLambdaInstance(1272870360, false, `ComposableSingletons$CitysNewScreenKt$2`.INSTANCE) as Function3<RowScope?, Composer?, Int?, Unit>

    internal val lambda_3: Function3<RowScope?, Composer?, Int?, Unit> = composableLambdaInstance(1555946859, false, `ComposableSingletons$CitysNewScreenKt$3`.INSTANCE) as Function3<RowScope?, Composer?, Int?, Unit>

    internal val lambda_4: Function2<Composer?, Int?, Unit> = composableLambdaInstance(-1073924561, false, `ComposableSingletons$CitysNewScreenKt$4`.INSTANCE) as Function2<Composer?, Int?, Unit>
}
