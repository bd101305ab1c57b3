/*
 * Gives the app's own names to Material icons, so screens use these names rather than the icon set
 * directly; each property is a getter that reads the icon set on every access.
 */
package ru.brareren.muzloprovod.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Speed
import androidx.compose.ui.graphics.vector.ImageVector

/** The app's menu icons, taken from the Material icon set. */
object MuzLoProvodIcons {
    val Share: ImageVector get() = Icons.Default.Share
    val Speed: ImageVector get() = Icons.Default.Speed
    val Radio: ImageVector get() = Icons.Default.Radio
    val PlaylistPlay: ImageVector get() = Icons.AutoMirrored.Filled.PlaylistPlay
    val Album: ImageVector get() = Icons.Default.Album
    /**
     * Artist maps to the Person icon; the other names match their icons.
     */
    val Artist: ImageVector get() = Icons.Default.Person
}
