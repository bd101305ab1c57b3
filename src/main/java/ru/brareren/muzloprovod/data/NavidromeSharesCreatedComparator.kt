/*
 * Orders shares by creation time, newest first, treating a missing time as 0.
 */
package ru.brareren.muzloprovod.data

import kotlin.comparisons.compareValues

class NavidromeSharesCreatedComparator : Comparator<PublicShare> {
    override fun compare(o1: PublicShare, o2: PublicShare): Int = compareValues(o2.createdAtMs ?: 0L, o1.createdAtMs ?: 0L)
}
