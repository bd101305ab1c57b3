package ru.brareren.muzloprovod.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.min

@Composable
private fun BoxWithConstraintsScope.AppRailContent(
    screen: Screen,
    onScreenSelected: (Screen) -> Unit
) {
    // Each item is capped at 82dp but shrinks so that all navigation items fit the rail's height.
    // For example, 420dp shared by 6 items gives 70dp each.
    val itemHeight = minOf(82.dp, maxHeight / navigation.size)
    // The icon takes 40% of the item height, capped at 26dp. A 50dp item gets a 20dp icon.
    val iconSize = minOf(26.dp, itemHeight * 0.40f)
    // Below 64dp the gap and padding are halved so the label keeps room.
    val iconLabelGap = if (itemHeight >= 64.dp) 4.dp else 2.dp
    val itemVerticalPadding = if (itemHeight >= 64.dp) 6.dp else 3.dp
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        navigation.forEach { item ->
            val title = stringResource(item.titleRes)
            // Highlighting compares screen.navigationScreen() with the item's screen, not screen
            // itself.
            val selected = screen.navigationScreen() == item.screen
            Column(
                modifier = Modifier
                    .width(132.dp)
                    .height(itemHeight)
                    .clip(MaterialTheme.shapes.extraLarge)
                    .background(if (selected) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent)
                    .clickable { onScreenSelected(item.screen) }
                    .padding(horizontal = 4.dp, vertical = itemVerticalPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = item.icon,
                    contentDescription = title,
                    modifier = Modifier.size(iconSize)
                )
                Spacer(Modifier.height(iconLabelGap))
                FittedRailLabel(
                    title = title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                )
            }
        }
    }
}

// Shrinks the single-line 13sp label so it fits the available box.
@Composable
private fun FittedRailLabel(
    title: String,
    modifier: Modifier = Modifier
) {
    val measurer = rememberTextMeasurer()
    val baseStyle = TextStyle(fontSize = 13.sp)
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        val density = LocalDensity.current
        // This measures the label at full 13sp as one unwrapped line, which is the baseline for
        // scaling.
        val baseSize = measurer.measure(title, baseStyle, softWrap = false, maxLines = 1).size
        val widthPx = with(density) { maxWidth.toPx() }
        val heightPx = with(density) { maxHeight.toPx() }
        // The scale is never above 1, so text only shrinks. coerceAtLeast(1) avoids dividing by
        // zero for an empty title. For example, a 120px label in a 90px box gives 0.75, which is
        // 9.75sp.
        val scale = min(
            1f,
            min(
                widthPx / baseSize.width.coerceAtLeast(1),
                heightPx / baseSize.height.coerceAtLeast(1)
            )
        )
        Text(
            text = title,
            style = baseStyle.copy(fontSize = 13.sp * scale),
            textAlign = TextAlign.Center,
            softWrap = false,
            maxLines = 1
        )
    }
}
