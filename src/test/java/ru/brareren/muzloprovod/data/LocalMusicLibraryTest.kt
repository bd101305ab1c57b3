/*
 * Checks that MusicLibrary scans a local folder source: tags, albums, genres, covers, stars, play
 * counts, search and folder listing. Before each test the local-music resource folder is copied
 * into a temporary folder as Music. StubDocumentsProvider serves that folder and returns a tree
 * URI, which becomes the base URL of a Local profile that refreshLocal scans. After each test the
 * access is revoked.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.brareren.muzloprovod.stubs.StubDocumentsProvider

@RunWith(RobolectricTestRunner::class)
class LocalMusicLibraryTest {
    @get:Rule
    val storage = TemporaryFolder()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val library = MusicLibrary(context)
    private lateinit var server: ServerProfile

    // Music/untagged.wav, Music/Rock/01 first.flac, Music/Rock/02 second.ogg, Music/Jazz/Live/03.flac
    // and Music/Jazz/Live/cover.png
    @Before
    fun chooseFolder() = runBlocking(Dispatchers.IO) {
        // Each test gets its own copy under the rule's temporary root, so nothing a test changes
        // reaches the resources or another test.
        File(javaClass.getResource("/local-music")!!.toURI()).copyRecursively(File(storage.root, "Music"))
        val tree = StubDocumentsProvider.install(storage.root, "Music")
        // For a Local profile the tree URI is the baseUrl, with an empty username and password.
        server = ServerProfile("l", "Папка", tree.toString(), "", "", SourceType.Local)
        library.refreshLocal(server)
    }

    @After
    fun revoke() = StubDocumentsProvider.revoke()

    /**
     * Page 0 holds all four songs here, as folderIsScannedWithTags asserts.
     */
    private fun songs() = runBlocking(Dispatchers.IO) { library.libraryPage(server, 0, "?", "?") }

    @Test
    fun folderIsScannedWithTags() = runBlocking(Dispatchers.IO) {
        val songs = songs().associateBy { it.title }
        assertEquals(setOf("Первая", "Вторая", "Третья", "untagged"), songs.keys)
        val first = songs.getValue("Первая")
        // A song's id is its document URI under the provider's tree.
        assertTrue(first.id.startsWith("content://com.android.externalstorage.documents/tree/"))
        assertEquals(listOf("Группа", "Альбом", "Music/Rock", "Music/Rock/01 first.flac"), listOf(first.artist, first.album, first.folderPath, first.path))
        assertEquals(listOf(1, 1), listOf(first.trackNumber, first.durationSeconds))
        assertEquals(2, songs.getValue("Вторая").trackNumber)
        assertEquals("Music/Jazz/Live", songs.getValue("Третья").folderPath)
        // A picture in the folder is the cover of its songs.
        assertTrue(songs.getValue("Третья").coverArtId!!.endsWith("Live%2Fcover.png"))
        // No tags: the name stands for the title, and the song is in no album.
        assertEquals(listOf("", null, "Music"), songs.getValue("untagged").let { listOf(it.artist, it.albumId, it.folderPath) })

        val albums = library.searchAlbums(server, "", 0).associateBy { it.name }
        assertEquals(setOf("Альбом", "Живой"), albums.keys)
        assertEquals(2, albums.getValue("Альбом").songCount)
        assertEquals(first.albumId, albums.getValue("Альбом").id)
        assertEquals(2, library.albumSongs(server, first.albumId!!, "?", "?").size)
        // "Rock; Post-Rock" and "rock" make two genres, Rock counting both songs of one album.
        assertEquals(
            listOf(Genre("Rock", 2, 1), Genre("Jazz", 1, 1), Genre("Post-Rock", 1, 1)),
            library.genres(server),
        )
    }

    @Test
    fun starsAndPlaysAreKept() = runBlocking(Dispatchers.IO) {
        val songs = songs().associateBy { it.title }
        library.setStarred(server, songs.getValue("Третья").id, true)
        assertEquals(listOf("Третья"), library.favorites(server, "?", "?").map { it.title })

        // recordPlayed is called on fresh LocalMusicLibrary instances, so the counts read back
        // after the rescan come from stored data, not from one object's memory.
        LocalMusicLibrary(context).recordPlayed(songs.getValue("Первая").id, 1_000L)
        LocalMusicLibrary(context).recordPlayed(songs.getValue("Третья").id, 2_000L)
        LocalMusicLibrary(context).recordPlayed(songs.getValue("Первая").id, 3_000L)
        library.refreshLocal(server)
        val played = songs().associateBy { it.title }.getValue("Первая")
        // Первая was played twice, at 1000 and 3000 ms, so its count is 2 and its last play is the
        // later time, and both survive the second refreshLocal.
        assertEquals(listOf(2L, 3_000L), listOf(played.playCount, played.lastPlayedMs))
        // recent orders albums by their latest play: Альбом at 3000 comes before Живой at 2000.
        assertEquals(listOf("Альбом", "Живой"), library.albumList(server, "recent").map { it.name })
    }

    @Test
    fun searchAndFoldersFindTheirSongs() = runBlocking(Dispatchers.IO) {
        // The query альбом matches the album name Альбом regardless of case, so both Rock songs
        // are found.
        assertEquals(setOf("Первая", "Вторая"), library.libraryPage(server, 0, "?", "?", query = "альбом").map { it.title }.toSet())
        assertEquals(listOf("Живой"), library.searchAlbums(server, "жив", 0).map { it.name })
        assertEquals(listOf("Другой"), library.searchArtists(server, "друг", 0).map { it.name })
        assertEquals(listOf("Первая", "Вторая"), library.folderSongs(server, "Music/Rock").map { it.title })
        // Only songs directly in Music come back, not those in its subfolders.
        assertEquals(listOf("untagged"), library.folderSongs(server, "Music").map { it.title })
    }

    @Test
    fun lostAccessIsASecurityException() {
        StubDocumentsProvider.revoke()
        // The refresh runs inside the assertThrows lambda, so the SecurityException escapes
        // runBlocking and is caught there.
        assertThrows(SecurityException::class.java) { runBlocking(Dispatchers.IO) { library.refreshLocal(server) } }
    }
}
