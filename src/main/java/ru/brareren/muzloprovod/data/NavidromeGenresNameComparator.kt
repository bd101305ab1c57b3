/*
 * Orders genres by a base comparator, then breaks ties by name, ignoring case by comparing
 * lowercased names.
 */
package ru.brareren.muzloprovod.data

import kotlin.comparisons.compareValues

class NavidromeGenresNameComparator(private val base: Comparator<Genre>) : Comparator<Genre> {
    override fun compare(o1: Genre, o2: Genre): Int = base.compare(o1, o2).let { if (it != 0) it else compareValues(o1.name.lowercase(), o2.name.lowercase()) }
}
