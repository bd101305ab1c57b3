package ru.brareren.muzloprovod.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Settings
import ru.brareren.muzloprovod.R

// Pairs each screen with its label resource and its icon.
private val navigation = listOf(
    NavItem(Screen.Home, R.string.nav_home, Icons.Default.Home),
    NavItem(Screen.Library, R.string.nav_library, Icons.Default.LibraryMusic),
    NavItem(Screen.Favorites, R.string.nav_favorites, Icons.Default.Favorite),
    NavItem(Screen.Queue, R.string.nav_queue, Icons.AutoMirrored.Filled.QueueMusic),
    NavItem(Screen.Settings, R.string.nav_settings, Icons.Default.Settings)
)
