/*
 * Builds song lists from a library: a list of up to 20 long-unplayed songs, and a shuffled mix of
 * up to size songs filtered by MixMode. build removes duplicate ids and narrows the pool, then
 * picks random candidates one at a time. It avoids repeating the previous song's artist and, in
 * the All mode, weights picks toward starred, lightly played or never played songs. The passed
 * Random drives both the shuffle and the picks, so a seeded Random gives repeatable output.
 */
package ru.brareren.muzloprovod.data

import kotlin.random.Random

object MusicMix {
    private const val DAY = 24L * 60L * 60L * 1_000L

    /**
     * Songs with a null lastPlayedMs are excluded, and starred songs come first, then the oldest
     * play first. For example, with nowMs at day 100, a song last played on day 69 qualifies but
     * one played on day 70 does not.
     */
    fun forgotten(songs: List<Song>, nowMs: Long): List<Song> = songs
        .distinctBy { it.id }
        .filter { it.lastPlayedMs?.let { played -> played < nowMs - 30L * DAY } == true }
        .sortedWith(compareByDescending<Song> { it.starred }.thenBy { it.lastPlayedMs })
        .take(20)

    fun build(
        songs: List<Song>,
        mode: MixMode,
        nowMs: Long,
        random: Random = Random.Default,
        size: Int = 50
    ): List<Song> {
        val unique = songs.distinctBy { it.id }
        val source = unique.filter {
            when (mode) {
                MixMode.All -> true
                MixMode.Favorites -> it.starred
                MixMode.Discoveries -> it.playCount == 0L && it.lastPlayedMs == null
            }
        }
        // В общем миксе по возможности пропускаем песни, игравшие за последние сутки.
        val notRecent = source.filterNot { song ->
            song.lastPlayedMs?.let { it >= nowMs - DAY } == true
        }
        // If every song played within the last day, the mix falls back to the whole filtered
        // source, so the All mix is not empty just because everything is recent.
        val pool = if (mode == MixMode.All && notRecent.isNotEmpty()) notRecent else source
        val remaining = pool.shuffled(random).toMutableList()
        val result = mutableListOf<Song>()

        while (remaining.isNotEmpty() && result.size < size) {
            val last = result.lastOrNull()
            // If every remaining song shares the previous song's artist, the restriction is
            // dropped rather than ending the mix early.
            val candidates = remaining.filterNot { song ->
                last != null && sameArtist(last, song)
            }.ifEmpty { remaining }

            val next = if (mode == MixMode.All) {
                // 60% — избранное, 25% — прослушанные 1–5 раз, 15% — ещё не игравшие.
                val score = random.nextInt(100)
                // A score of 70 selects songs played 1 to 5 times; if no candidate fits the chosen
                // band, any candidate is taken.
                val weighted = candidates.filter { song ->
                    when {
                        score < 60 -> song.starred
                        score < 85 -> song.playCount in 1L..5L
                        else -> song.playCount == 0L && song.lastPlayedMs == null
                    }
                }.ifEmpty { candidates }
                weighted.random(random)
            } else candidates.random(random)
            result += next
            // The loop stops at size songs or when the pool runs out, so the result can be shorter
            // than size.
            remaining.removeAll { it.id == next.id }
        }
        return result
    }

    /**
     * Compares artist ids when both songs have artist lists; otherwise it compares the artist
     * names, ignoring case.
     */
    private fun sameArtist(a: Song, b: Song): Boolean {
        if (a.artists.isNotEmpty() && b.artists.isNotEmpty()) {
            return a.artists.any { artistA -> b.artists.any { it.id == artistA.id } }
        }
        return a.artist.equals(b.artist, ignoreCase = true)
    }
}
