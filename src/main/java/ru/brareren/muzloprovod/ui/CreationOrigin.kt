/*
 * Sealed choice: a queue origin, or a picker origin carrying one song.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

internal sealed interface CreationOrigin {
    data object Queue : CreationOrigin
    data class Picker(val song: Song) : CreationOrigin
}
