/*
 * Orders albums by a base comparator and breaks ties by album name in natural string order.
 */
package ru.brareren.muzloprovod.data

import kotlin.comparisons.compareValues

class NavidromeArtistAlbumsNameComparator(private val base: Comparator<Album>) : Comparator<Album> {
    override fun compare(o1: Album, o2: Album): Int = base.compare(o1, o2).let { if (it != 0) it else compareValues(o1.name, o2.name) }
}
