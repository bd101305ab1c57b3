/*
 * Turns a cover-art URL into a three-stop vertical gradient tinted by the cover's colours. A
 * produced state loads a 36x36 software bitmap through Coil's shared image loader and averages
 * each horizontal third into one colour off the main thread. Each colour is blended faintly into
 * the theme background and animated over 650 ms. With no URL or a failed load, every stop equals
 * the background, so the brush is flat.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun rememberAlbumBackground(coverArtUrl: String?): Brush {
    val context = LocalContext.current
    val fallback = MaterialTheme.colorScheme.background
    val palette by produceState<List<Color>?>(null, coverArtUrl, context) {
        // Clears the old palette whenever the URL or context changes, so the previous cover's tint
        // fades back to the background instead of staying while the new image loads.
        value = null
        val url = coverArtUrl ?: return@produceState
        val imageLoader = Coil.imageLoader(context)
        // Hardware bitmaps cannot be read with getPixel, so they are disabled here; the 36x36 size
        // keeps the loop at 1296 pixels.
        val request = ImageRequest.Builder(context)
            .data(url)
            .size(36, 36)
            .allowHardware(false)
            .build()
        val result = imageLoader.execute(request) as? SuccessResult ?: return@produceState
        value = withContext(Dispatchers.Default) {
            val bitmap = result.drawable.toBitmap(36, 36)
            // Alpha-weighted average colour of three horizontal bands of the cover
            (0..2).map { band ->
                var red = 0f
                var green = 0f
                var blue = 0f
                var alphaTotal = 0f
                // Band 0 covers rows 0 to 11, band 1 rows 12 to 23, and band 2 rows 24 to 35.
                for (y in band * 12 until (band + 1) * 12) {
                    for (x in 0 until 36) {
                        val pixel = bitmap.getPixel(x, y)
                        // With alpha 128, a pixel counts about half as much as an opaque one, and
                        // a fully transparent pixel adds nothing.
                        val alpha = (pixel ushr 24) / 255f
                        red += ((pixel shr 16) and 255) * alpha
                        green += ((pixel shr 8) and 255) * alpha
                        blue += (pixel and 255) * alpha
                        alphaTotal += alpha
                    }
                }
                // A fully transparent band has no weight to divide by, so it uses the theme
                // background.
                if (alphaTotal == 0f) {
                    fallback
                } else {
                    Color(red / alphaTotal / 255f, green / alphaTotal / 255f, blue / alphaTotal / 255f)
                }
            }
        }
    }
    val top by animateColorAsState(
        targetValue = palette?.let { lerp(fallback, it[0], 0.24f) } ?: fallback,
        animationSpec = tween(650),
        label = "albumTop",
    )
    val middle by animateColorAsState(
        targetValue = palette?.let { lerp(fallback, it[1], 0.18f) } ?: fallback,
        animationSpec = tween(650),
        label = "albumMiddle",
    )
    val bottom by animateColorAsState(
        targetValue = palette?.let { lerp(fallback, it[2], 0.10f) } ?: fallback,
        animationSpec = tween(650),
        label = "albumBottom",
    )
    // Rebuilds the brush only when one of the animated colours changes.
    return remember(top, middle, bottom) {
        Brush.verticalGradient(listOf(top, middle, bottom))
    }
}
