package ru.brareren.muzloprovod.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

// Padded row with the optional navigation rail and the animated screen area.
@Composable
private fun MuzloprovodContentBody(
    showRail: Boolean,
    screen: Screen,
    model: AppViewModel,
    padding: PaddingValues,
    content: @Composable AnimatedContentScope.(Screen) -> Unit,
) {
    // Consuming the insets that padding already applied keeps descendants from padding for the
    // same system bars again.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .consumeWindowInsets(padding)
    ) {
        if (showRail) {
            // Remembered per model so the rail gets one callback instance instead of a new one on
            // every recomposition.
            AppRail(screen, remember(model) { model::selectScreen })
        }
        // Takes the width left beside the rail, or the full row when the rail is hidden.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
        ) {
            AnimatedContent(
                targetState = screen,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = remember { { screenTransitionSpec() } },
                label = "screenTransition",
                content = content,
            )
        }
    }
}

/**
 * Both fades start together; the old screen is gone after 120 ms, while the new one finishes at
 * 180 ms.
 */
private fun screenTransitionSpec(): ContentTransform =
    fadeIn(tween(180)) togetherWith fadeOut(tween(120))
