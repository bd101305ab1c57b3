package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Song

/** A playlist entry while it can be dragged; [key] stays unique when a song appears twice. */
data class PlaylistDragTrack(val key: String, val song: Song)
