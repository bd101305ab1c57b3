/*
 * Checks how Subsonic JSON becomes the app's data: a song list through SubsonicEnvelopeDto and
 * toSong, structured lyrics through LyricsListDto.lyrics, and plain text through
 * SongLyrics.fromPlainText. Runs as a plain JUnit test with kotlinx.serialization.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.brareren.muzloprovod.data.ReplayGain
import ru.brareren.muzloprovod.data.SongLyrics

class SubsonicMappingTest {
    // The settings NavidromeClient decodes with.
    private val json = Json {
        // Needed for keys the DTOs do not declare, such as extra in the first song.
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    @Test
    fun songJsonMapsToSong() {
        val body = """
            {"subsonic-response":{"status":"ok","version":"1.16.1","type":"navidrome","randomSongs":{"song":[
              {"id":"s1","title":"Кино","artist":"Группа","album":"Звезда","albumId":"a1","artistId":"r1",
               "duration":215,"starred":"2024-01-02T03:04:05Z","played":"2024-02-01T00:00:00Z","genre":"Rock",
               "replayGain":{"trackGain":-6.5,"albumGain":-5.0,"trackPeak":0.9},"coverArt":"","extra":1},
              {"id":"s2","title":"","artist":""}
            ]}}}
        """.trimIndent()
        // toSong takes the texts to use when the title or artist is empty.
        val songs = json.decodeFromString<SubsonicEnvelopeDto>(body).response.randomSongs!!.song
            .map { it.toSong("Без названия", "Неизвестен") }

        val first = songs[0]
        assertEquals("Кино", first.title)
        assertEquals("Группа", first.artist)
        assertEquals("Звезда", first.album)
        assertEquals(215, first.durationSeconds)
        assertTrue(first.starred)
        // The played time, converted to epoch milliseconds.
        assertEquals(1706745600000L, first.lastPlayedMs)
        // An empty coverArt gives no cover id.
        assertNull(first.coverArtId)
        assertEquals(listOf("r1"), first.artists.map { it.id })
        assertEquals(ReplayGain(trackGain = -6.5, albumGain = -5.0, trackPeak = 0.9), first.replayGain)

        val second = songs[1]
        assertEquals("Без названия", second.title)
        assertEquals("Неизвестен", second.artist)
        assertFalse(second.starred)
        // With no play count in the JSON, the value stays null rather than zero.
        assertNull(second.playCount)
    }

    @Test
    fun structuredLyricsGiveSyncedLinesWithOffset() {
        val body = """
            {"structuredLyrics":[
              {"kind":"translation","synced":false,"line":[{"value":"перевод"}]},
              {"synced":true,"offset":-200,"line":[{"start":0,"value":"Привет мир"},{"start":1500,"value":"Вторая"}],
               "cueLine":[{"index":0,"value":"Привет мир","cue":[
                 {"start":0,"value":"Привет","byteStart":0,"byteEnd":11},{"start":600,"value":"мир","byteStart":13,"byteEnd":18}]}]}
            ]}
        """.trimIndent()
        // The lines come from the synced entry; the unsynced translation is not among them.
        val lyrics = json.decodeFromString<LyricsListDto>(body).lyrics()!!

        assertEquals(listOf("Привет мир", "Вторая"), lyrics.lines.map { it.text })
        assertTrue(lyrics.hasWordTiming)
        assertEquals(-200L, lyrics.offsetMs)
        // Byte ranges are inclusive and count UTF-8 bytes, two per Cyrillic letter. Bytes 0 to 11
        // are Привет, chars 0 to 6, and bytes 13 to 18 are мир, chars 7 to 10, with the space at
        // byte 12.
        assertEquals(listOf(0 to 6, 7 to 10), lyrics.lines[0].cues.map { it.startChar to it.endCharExclusive })
        // With the -200 ms offset the second line starts at 1700 ms of playback.
        assertEquals(0, lyrics.activeLineIndex(1650))
        assertEquals(1, lyrics.activeLineIndex(1700))
    }

    @Test
    fun plainTextLyricsAreUnsynced() {
        val lyrics = SongLyrics.fromPlainText("Строка один\nСтрока два")!!
        assertEquals(2, lyrics.lines.size)
        assertFalse(lyrics.hasTiming)
        assertNull(lyrics.activeLineIndex(10_000))
        // Blank text gives null, and so does an empty DTO list.
        assertNull(SongLyrics.fromPlainText("  "))
        assertNull(LyricsListDto().lyrics())
    }
}
