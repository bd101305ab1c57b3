/*
 * Orders playlists alphabetically by name, ignoring case by lowercasing both names.
 */
package ru.brareren.muzloprovod.data

import kotlin.comparisons.compareValues

class NavidromePlaylistsNameComparator : Comparator<Playlist> {
    override fun compare(o1: Playlist, o2: Playlist): Int = compareValues(o1.name.lowercase(), o2.name.lowercase())
}
