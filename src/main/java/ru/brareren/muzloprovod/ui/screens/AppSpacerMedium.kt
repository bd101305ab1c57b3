package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/** A medium vertical gap between blocks of a screen. */
@Composable
internal fun AppSpacerMedium() {
    // The height comes from AppSpacing.medium, so changing that value changes every gap built with
    // this.
    Spacer(Modifier.height(AppSpacing.medium))
}
