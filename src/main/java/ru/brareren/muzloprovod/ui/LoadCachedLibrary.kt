package ru.brareren.muzloprovod.ui

import kotlinx.coroutines.sync.withLock
import ru.brareren.muzloprovod.data.LibrarySnapshot
import ru.brareren.muzloprovod.data.ServerProfile

// Reads of the library cache are serialized by cacheMutex.
internal suspend fun AppViewModel.loadCachedLibrary(server: ServerProfile): LibrarySnapshot? = cacheMutex.withLock { libraryCache.load(server) }
