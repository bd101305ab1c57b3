/*
 * Holds the meta UI state, an account string and the rating callbacks in one value. Note that
 * register returns a () -> Unit.
 */
package ru.brareren.muzloprovod.ui.components

import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.ui.MetaUiState

class RatingActions(
    val state: MetaUiState,
    val account: String,
    val register: (String, Song) -> (() -> Unit),
    val set: (Song, ManualRating, (Boolean) -> Unit) -> Unit,
    val retry: () -> Unit,
    val open: (Song) -> Unit,
)
