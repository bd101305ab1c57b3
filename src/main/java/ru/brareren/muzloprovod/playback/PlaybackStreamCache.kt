/*
 * One process-wide disk cache for audio streams, created lazily on first use under
 * cacheDir/audio_streams. Playback data sources and prefetch writers both go through it. Entries
 * are keyed by account and song id rather than by URL, so the same song fetched through a
 * different URL hits the same entry.
 */
package ru.brareren.muzloprovod.playback

import android.content.Context
import android.net.Uri
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File
import ru.brareren.muzloprovod.data.accountKey
import ru.brareren.muzloprovod.data.ServerProfile

@UnstableApi
object PlaybackStreamCache {
    /**
     * 268,435,456 bytes. Past this size the least recently used content is evicted.
     */
    private const val MAX_CACHE_BYTES = 256L * 1024L * 1024L
    private var cache: SimpleCache? = null

    /**
     * Synchronized because SimpleCache allows one instance per directory. Two concurrent first
     * calls would otherwise each build one.
     */
    @Synchronized
    private fun getCache(context: Context): SimpleCache {
        val existing = cache
        if (existing != null) {
            return existing
        }
        return SimpleCache(
            File(context.applicationContext.cacheDir, "audio_streams"),
            LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES),
            StandaloneDatabaseProvider(context.applicationContext),
        ).also { cache = it }
    }

    /**
     * After a cache read or write error, the request falls back to the upstream network source.
     */
    fun dataSourceFactory(context: Context): CacheDataSource.Factory =
        CacheDataSource
            .Factory()
            .setCache(getCache(context))
            .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context.applicationContext))
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

    fun cacheKey(
        profile: ServerProfile,
        songId: String,
    ): String = "stream:${profile.accountKey()}:$songId"

    /**
     * Passing null for both the buffer and the progress listener means the writer allocates its
     * own buffer and reports no progress. Caller runs cache(), which blocks.
     */
    fun writer(
        context: Context,
        url: String,
        key: String,
    ): CacheWriter =
        CacheWriter(
            dataSourceFactory(context).createDataSourceForDownloading(),
            DataSpec
                .Builder()
                .setUri(Uri.parse(url))
                .setKey(key)
                .build(),
            null,
            null,
        )
}
