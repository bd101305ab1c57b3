package ru.brareren.muzloprovod.playback

import android.content.Context
import android.net.Uri
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import ru.brareren.muzloprovod.data.LocalMusicLibrary
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.stubs.StubDocumentsProvider

/** Test audio: silent 16-bit mono WAV files, which ExoPlayer plays without a decoder. */
internal object TestWav {
    private fun write(file: File, seconds: Int = 300) {
        // 8000 Hz × 2 bytes × seconds, so 300 s is 4,800,000 data bytes.
        val data = 8_000 * 2 * seconds
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8_000).putInt(16_000)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(data)
        file.parentFile?.mkdirs()
        // All-zero samples make the file silent.
        file.outputStream().use { it.write(header.array()); it.write(ByteArray(data)) }
    }

    /** A song outside any library, played from its file; short enough to be read in one go. */
    fun file(root: File, name: String, seconds: Int = 2): Song {
        val file = File(root, name)
        write(file, seconds)
        // The song's id is the file URI.
        return Song(Uri.fromFile(file).toString(), name, "Artist", "Album", null, seconds, false)
    }

    /**
     * Writes [titles] as WAV files into [folder] of the stand-in document storage at [root] and
     * returns that folder as a Local source with its scanned songs, in title order.
     */
    suspend fun library(context: Context, root: File, folder: String, vararg titles: String): Pair<ServerProfile, List<Song>> {
        titles.forEach { write(File(root, "$folder/$it.wav")) }
        val tree = StubDocumentsProvider.install(root, folder).toString()
        val library = LocalMusicLibrary(context)
        library.refresh(tree)
        // The songs are sorted by title so callers can index them in title order.
        return ServerProfile(folder, folder, tree, "", "", SourceType.Local) to library.songs(tree).sortedBy { it.title }
    }
}
