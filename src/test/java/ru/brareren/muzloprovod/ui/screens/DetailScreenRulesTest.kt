package ru.brareren.muzloprovod.ui.screens

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.brareren.muzloprovod.data.Genre
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.AppUiState

@RunWith(RobolectricTestRunner::class)
class DetailScreenRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun song(id: String, folder: String?) = Song(id, id, "a", "b", null, 60, false, folderPath = folder)

    @Test
    fun songsAreGroupedByTheirChildFolderBelowTheOpenedOne() {
        val folders = childFolders(
            listOf(
                song("1", "/music/rock/80s"),
                song("2", "/music/jazz"),
                song("3", "/music/rock"),
                song("4", "/music"),
                song("5", "/musicals/x"),
                song("6", null),
                song("7", "/music/"),
            ),
            "/music",
        )
        // Keys follow first appearance. Songs directly in "/music" (with or without a trailing
        // slash), songs with no folder, and the "/musicals" prefix are all left out.
        assertEquals(listOf("/music/rock", "/music/jazz"), folders.keys.toList())
        // Deeper folders are folded into their child folder below "/music".
        assertEquals(listOf("1", "3"), folders.getValue("/music/rock").map { it.id })
        assertEquals(listOf("2"), folders.getValue("/music/jazz").map { it.id })
    }

    @Test
    fun albumTrackCountTakesTheRussianPluralForm() {
        // Russian plurals: 1 and 21 take "трек", 2 and 22 take "трека", and 5, 11, 14, 111 and 0
        // take "треков".
        val labels = listOf(1, 2, 5, 11, 14, 21, 22, 111, 0).map { context.getString(russianTrackCountResource(it), it) }
        assertEquals(
            listOf("1 трек", "2 трека", "5 треков", "11 треков", "14 треков", "21 трек", "22 трека", "111 треков", "0 треков"),
            labels,
        )
    }

    @Test
    fun albumDurationIsShownInSecondsMinutesOrHours() {
        var labels = emptyList<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // albumDurationLabel runs only inside composition, so labels is filled once the looper
        // idles.
        activity.setContent { labels = listOf(45L, 150L, 3599L, 3725L).map { albumDurationLabel(it) } }
        shadowOf(Looper.getMainLooper()).idle()
        // 150 s shows as 2 min, dropping the leftover 30 s. 3725 s drops its 5 s.
        assertEquals(listOf("45 с", "2 мин", "59 мин", "1 ч 2 мин"), labels)
    }

    @Test
    fun genresWhoseNamesDifferOnlyInCaseAreBothShown() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val state = AppUiState(genres = listOf(Genre("Rock", 2, 1), Genre("rock", 1, 1)))
        activity.setContent { LazyVerticalGrid(GridCells.Fixed(2)) { genreGrid(state) {} } }
        // There is no assertion: the test passes as long as composing both names does not throw.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
