/*
 * Renders one folder of a lazy list as a full-width card with 6dp of vertical spacing. The card
 * shows the folder's songs through FolderCardContent, and tapping it reports the folder name to
 * onFolder.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.data.Song

internal class FolderCardItem(
    private val items: List<Map.Entry<String, List<Song>>>,
    private val onFolder: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Each entry is split into its key, the folder name, and its value, that folder's songs.
        val (folderName, songs) = items[index]
        // Only the folder name is passed to onFolder, not the songs.
        Card(
            onClick = { onFolder(folderName) },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 0.dp,
                        vertical = 6.dp,
                    ),
        ) {
            FolderCardContent(folderName, songs)
        }
    }
}
