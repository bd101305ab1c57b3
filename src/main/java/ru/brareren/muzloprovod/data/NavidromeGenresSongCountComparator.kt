/*
 * Orders genres by song count, largest first.
 */
package ru.brareren.muzloprovod.data

import kotlin.comparisons.compareValues

class NavidromeGenresSongCountComparator : Comparator<Genre> {
    override fun compare(o1: Genre, o2: Genre): Int = compareValues(o2.songCount, o1.songCount)
}
