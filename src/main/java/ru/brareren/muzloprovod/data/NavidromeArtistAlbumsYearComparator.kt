/*
 * Orders albums by year, highest first, treating a missing year as 0.
 */
package ru.brareren.muzloprovod.data

import kotlin.comparisons.compareValues

class NavidromeArtistAlbumsYearComparator : Comparator<Album> {
    override fun compare(o1: Album, o2: Album): Int = compareValues(o2.year ?: 0, o1.year ?: 0)
}
