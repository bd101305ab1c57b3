package ru.brareren.muzloprovod.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

// This excerpt holds part of the top-level functions of MuzloprovodApp.kt: dialog state callbacks,
// the scroll key for detail targets, the navigation mapping, and the bottom bar and side rail.
// Members used here but declared in other parts of the file:
// private val navigation: List<NavItem>
// private fun setFlag(state: MutableState<Boolean>, value: Boolean)
// private fun readText(state: MutableState<String>): String
// private fun writeText(state: MutableState<String>, text: String)
// @Composable fun AppRailContent(screen: Screen, onSelect: (Screen) -> Unit, scope: BoxWithConstraintsScope)

// Creates a playlist for the selected song, named with the dialog's current text.
private fun createPlaylistFromDialog(model: AppViewModel, playlistName: MutableState<String>) {
    model.createPlaylistForSelectedSong(readText(playlistName))
}

/**
 * The typed name is kept here and cleared only when the dialog is next opened.
 */
private fun dismissPlaylistDialog(dialogVisible: MutableState<Boolean>) {
    setFlag(dialogVisible, false)
}

// Clears the name field before showing the dialog.
private fun openPlaylistDialog(playlistName: MutableState<String>, dialogVisible: MutableState<Boolean>) {
    writeText(playlistName, "")
    setFlag(dialogVisible, true)
}

/**
 * The kind prefix keeps keys distinct when an album, artist or playlist share the same id.
 */
private fun DetailTarget.scrollKey(): String = when (this) {
    is DetailTarget.Album -> "album:$id"
    is DetailTarget.Artist -> "artist:$id"
    is DetailTarget.Lyrics -> "lyrics:${song.id}"
    is DetailTarget.Folder -> "folder:$path"
    is DetailTarget.Playlist -> "playlist:$id"
    // Genres carries no data, so it is matched by equality and always gets the same key.
    DetailTarget.Genres -> "genres"
    is DetailTarget.Genre -> "genre:$name"
}

// Screens at these positions are highlighted under the Settings navigation item.
private fun Screen.navigationScreen(): Screen = when (ordinal) {
    // Matches by ordinal, so reordering or inserting Screen entries changes which screens light up
    // the Settings item.
    6, 7, 8, 10 -> Screen.Settings
    else -> this
}

@Composable
private fun AppBottomBar(
    screen: Screen,
    onSelect: (Screen) -> Unit
) {
    // With zero insets the bar adds no system bar padding of its own.
    NavigationBar(
        containerColor = MaterialTheme.colorScheme.background,
        tonalElevation = 0.dp,
        windowInsets = WindowInsets(0)
    ) {
        // Queue has a navigation entry but never gets a bottom bar item.
        navigation.filter { it.screen != Screen.Queue }.forEach { item ->
            val label = stringResource(item.titleRes)
            // Compares the mapped screen, so a screen folded under Settings still marks the
            // Settings item as selected.
            NavigationBarItem(
                selected = screen.navigationScreen() == item.screen,
                onClick = { onSelect(item.screen) },
                icon = { Icon(item.icon, contentDescription = label) },
                label = { Text(label, softWrap = false, maxLines = 1) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.primary,
                    selectedTextColor = MaterialTheme.colorScheme.primary,
                    indicatorColor = Color.Transparent,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }
    }
}

@Composable
private fun AppRail(
    screen: Screen,
    onSelect: (Screen) -> Unit
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxHeight()
            .width(140.dp)
            .background(MaterialTheme.colorScheme.background)
            .padding(vertical = 4.dp)
    ) {
        // Passes this scope so the rail content can read the rail's own constraints.
        AppRailContent(screen, onSelect, this)
    }
}
