/*
 * Draws a favorite heart as two stacked icons. The bottom one is an outline whose tint blends from
 * outlineTint to tint. The top one is a filled heart clipped by a circle centred on the icon. A
 * single fraction drives both, animating over 320 ms toward 1 when starred and toward 0 when not.
 * The draw step reads starred directly: while starring it keeps the fill inside a growing circle,
 * and while unstarring it cuts a growing hole out of the fill.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlin.math.hypot

/**
 * При добавлении в избранное заливка сердца растёт кругом от центра, при снятии из центра расширяется вырез.
 */
@Composable
fun AnimatedFavoriteIcon(
    songId: String,
    starred: Boolean,
    description: String,
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colorScheme.primary,
    outlineTint: Color = tint,
) {
    // Keying by songId discards the animation state for a new song. animateFloatAsState then
    // starts at its target, so the new song's state appears without animating.
    key(songId) {
        val favoriteFill by animateFloatAsState(
            targetValue = if (starred) 1f else 0f,
            animationSpec = tween(durationMillis = 320, easing = FastOutSlowInEasing),
            label = "favoriteFill",
        )

        Box(
            modifier = modifier
                .size(24.dp)
                .semantics {
                    // The description sits on the Box and both icons pass null, so the pair is
                    // announced once.
                    contentDescription = description
                },
            contentAlignment = Alignment.TopStart,
        ) {
            Icon(
                imageVector = Icons.Default.FavoriteBorder,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                tint = lerp(outlineTint, tint, favoriteFill),
            )
            Icon(
                imageVector = Icons.Default.Favorite,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .drawWithContent {
                        // At fill 0 nothing is drawn, so only the outline remains.
                        if (favoriteFill > 0f) {
                            // While unstarring, the fill falls from 1 to 0, so this value rises
                            // from 0 to 1. For example, a fill of 0.25 gives coverage 0.75.
                            val coverageProgress = if (starred) favoriteFill else 1f - favoriteFill
                            // Full coverage uses half the diagonal so the circle reaches the
                            // corners. For a 48×48 px area, the diagonal is about 67.9 px, so the
                            // radius is about 33.9 px at full coverage and about 17 px at coverage
                            // 0.5.
                            val revealRadius = hypot(size.width.toDouble(), size.height.toDouble())
                                .toFloat() * 0.5f * coverageProgress
                            val reveal = Path().apply {
                                addOval(
                                    Rect(
                                        center.x - revealRadius,
                                        center.y - revealRadius,
                                        center.x + revealRadius,
                                        center.y + revealRadius,
                                    )
                                )
                            }
                            // Intersect draws the heart only inside the circle. Difference draws
                            // it only outside the circle, so the hole widens.
                            val clipMode = if (starred) ClipOp.Intersect else ClipOp.Difference
                            val canvas = drawContext.canvas
                            val drawSize = drawContext.size
                            // Saving and restoring the canvas keeps the clip from affecting later
                            // drawing. The finally block restores it even if drawContent throws.
                            canvas.save()
                            try {
                                drawContext.transform.clipPath(reveal, clipMode)
                                drawContent()
                            } finally {
                                canvas.restore()
                                // The size captured before clipping is written back, so the scope
                                // ends with the size it started with.
                                drawContext.size = drawSize
                            }
                        }
                    },
                tint = tint,
            )
        }
    }
}
