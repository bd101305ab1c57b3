/*
 * Coordinates a remote ratings service for the selected music server. It keeps the connection
 * (configuration, API client and repository), publishes a MetaUiState through a StateFlow, and
 * launches all network work on the supplied scope. A shared revision counter ties these together:
 * install, setServer and disconnect increment it. Each launched operation captures the counter and
 * compares it afterwards, so results that belong to an old source are discarded or reported as
 * errors. Visible tracks are reference-counted through visible(), and schedule() debounces the
 * restore and refresh work. initialize() loads the stored connection, and setActive(true) starts a
 * forced refresh every minute.
 */
package ru.brareren.muzloprovod.ui

import android.content.Context
import android.os.SystemClock
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import retrofit2.HttpException
import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.data.AlbumRatingException
import ru.brareren.muzloprovod.data.AlbumRatingRequest
import ru.brareren.muzloprovod.data.ArtistRatingRequest
import ru.brareren.muzloprovod.data.MetaConfiguration
import ru.brareren.muzloprovod.data.MetaRatingCache
import ru.brareren.muzloprovod.data.MetaRatingsRepository
import ru.brareren.muzloprovod.data.MetaSettingsStore
import ru.brareren.muzloprovod.data.RatingKey
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.data.accountKey
import ru.brareren.muzloprovod.data.loadAlbumRatingRequest
import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.data.network.MetaApi
import ru.brareren.muzloprovod.data.network.createMetaApi

/**
 * Fields are plain vars without synchronization, so the guards in each public method and the
 * coroutines launched on scope read and write them directly.
 */
class MetaRatingsController(
    private val context: Context,
    private val scope: CoroutineScope,
) {
    internal val store = MetaSettingsStore(context)
    /**
     * Written only through change(), except in disconnect, which replaces the whole state.
     */
    private val mutableState = MutableStateFlow(MetaUiState())
    val state: StateFlow<MetaUiState> = mutableState.asStateFlow()

    private var api: MetaApi? = null
    private var repository: MetaRatingsRepository? = null
    internal var configuration: MetaConfiguration? = null
    internal var registeredConfiguration: MetaConfiguration? = null
    internal var registeredServer: ServerProfile? = null
    internal var server: ServerProfile? = null
    private var collector: Job? = null
    private var request: Job? = null
    private var debounce: Job? = null
    private var periodic: Job? = null
    /**
     * Generation counter for the current source and configuration; an async result counts only if
     * the counter still equals the value captured at launch.
     */
    internal var revision = 0L
    internal var active = false
    /**
     * While true, rateArtist, set and loadRegistrations refuse to run, and refresh only retries
     * authorization; install, check and successful saves clear it.
     */
    internal var authorizationFailed = false
    internal var boundAt = 0L
    internal var lastBindingAttempt = 0L
    /**
     * Kept after a failed album save, so that a retry with the same key reuses the already loaded
     * track batch; cleared on success.
     */
    private var albumRequest: AlbumRatingRequest? = null
    private var albumRequestKey: List<String?>? = null
    private var albumSaving = false
    private var artistRequest: ArtistRatingRequest? = null
    private var artistRequestKey: List<String?>? = null
    private var artistSaving = false
    /**
     * Maps each rating key to the SystemClock.elapsedRealtime() value of its last confirmed load;
     * install and disconnect clear it.
     */
    internal val loadedAt = mutableMapOf<RatingKey, Long>()
    /**
     * Keys that have a single-track write in flight; set() uses add() returning false to reject a
     * duplicate write.
     */
    internal val pendingWrites = mutableSetOf<RatingKey>()
    internal val descriptions = mutableMapOf<Pair<String, String>, Song>()
    /**
     * Reference count per (account, track id), raised by visible() and lowered by the lambda it
     * returns.
     */
    private val visible = mutableMapOf<Pair<String, String>, Int>()

    fun rateArtist(
        account: String,
        artistId: String,
        ids: List<String>,
        rating: ManualRating,
        onComplete: (String?) -> Unit,
    ) {
        val sourceId = state.value.sourceId
        val repository = repository
        // Artist and album saves exclude each other; either flag blocks both methods.
        if (artistSaving || albumSaving) {
            onComplete("Оценки уже отправляются. Дождитесь завершения.")
            return
        }
        // The account check ensures that the rating targets the server that is currently selected,
        // not a stale screen's server.
        if (
            sourceId == null ||
            repository == null ||
            !state.value.sourceReady ||
            authorizationFailed ||
            account != server?.let(ServerProfile::accountKey)
        ) {
            onComplete("Нет подтверждённого подключения оценок для этого Navidrome. Проверьте источник.")
            return
        }
        val captured = revision
        // The key identifies the exact batch so a retry resumes the same request.
        val key = listOf(account, sourceId, state.value.baseUrl, artistId, rating.name) + ids
        artistSaving = true
        // Both flags are set before the coroutine starts, so a second tap that arrives before the
        // coroutine runs is already rejected.
        change { it.copy(artistSaving = true) }
        scope.launch {
            var message: String? = null
            try {
                val request = if (artistRequestKey == key) {
                    requireNotNull(artistRequest)
                } else {
                    ArtistRatingRequest(sourceId, ids, rating).also {
                        artistRequestKey = key
                        artistRequest = it
                    }
                }
                request.save { batch ->
                    saveArtistRatings(batch, captured, this@MetaRatingsController, repository, sourceId, account)
                }
                // If the source changed while saving, this throws IllegalStateException; the
                // generic catch then reports the source change, and the partial request stays
                // stored.
                kotlin.check(captured == revision)
                artistRequest = null
                artistRequestKey = null
                authorizationFailed = false
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                // Progress is counted against distinct ids: with ids [a, b, a, c] and 2 confirmed,
                // the message reads "2 из 3".
                val completedCount = if (artistRequestKey == key) artistRequest?.completedCount ?: 0 else 0
                message = when {
                    captured != revision -> "Источник изменился. Откройте артиста заново."
                    cause is HttpException && cause.code() == 401 ->
                        "Подтверждено: $completedCount из ${ids.distinct().size}. " +
                            "Неверный API-токен. Проверьте подключение сервиса."
                    else ->
                        "Подтверждено: $completedCount из ${ids.distinct().size}. " +
                            "Повторите оставшиеся. Последний пакет мог выполниться на сервере; повтор безопасен."
                }
            } finally {
                artistSaving = false
                change { it.copy(artistSaving = false) }
            }
            // Called after the flag is cleared, with null on success, so the callback may start
            // another save at once.
            onComplete(message)
        }
    }

    fun rateAlbum(
        account: String,
        albumId: String,
        rating: ManualRating,
        load: suspend () -> Pair<Album, List<Song>>,
        onComplete: (String?) -> Unit,
    ) {
        val sourceId = state.value.sourceId
        val repository = repository
        if (albumSaving || artistSaving) {
            onComplete("Оценки уже отправляются. Дождитесь завершения.")
            return
        }
        // Unlike rateArtist, an earlier authorization failure does not block this method; a 401 is
        // reported after the attempt instead.
        if (
            sourceId == null ||
            repository == null ||
            !state.value.sourceReady ||
            account != server?.let(ServerProfile::accountKey)
        ) {
            onComplete("Нет подтверждённого подключения оценок для этого Navidrome. Проверьте источник.")
            return
        }
        val captured = revision
        // The key holds no track ids because the track list comes from load inside the coroutine.
        val key = listOf(account, sourceId, state.value.baseUrl, albumId, rating.name)
        albumSaving = true
        change { it.copy(albumSaving = true) }
        scope.launch {
            // Set once the batch has been handed to the service.
            var sent = false
            var message: String? = null
            try {
                // A matching key reuses the stored request and skips load entirely.
                val batch = (if (albumRequestKey == key) albumRequest else null)
                    ?: loadAlbumRatingRequest(albumId, sourceId, rating, load).also {
                        albumRequestKey = key
                        albumRequest = it
                    }
                // Checked after loading, because load suspends and the source may change while it
                // runs.
                if (captured != revision) {
                    throw AlbumRatingException("Музыкальный источник изменился. Откройте альбом заново.")
                }
                // Set before setBatch, so an IOException can be told apart: one from setBatch may
                // have reached the server, while one from loading did not.
                sent = true
                repository.setBatch(batch)
                // Load times are recorded for the batch's tracks only if the source is still the
                // same one; the stored request is cleared either way.
                if (captured == revision) {
                    batch.trackIds.forEach { trackId ->
                        loadedAt[RatingKey(sourceId, trackId)] = SystemClock.elapsedRealtime()
                    }
                    authorizationFailed = false
                }
                albumRequest = null
                albumRequestKey = null
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                message = when (cause) {
                    is AlbumRatingException -> cause.message
                    is HttpException -> when (cause.code()) {
                        400 -> "Сервис отклонил список треков. Оценки в приложении сохранены. Повторите запрос."
                        401 -> "Неверный API-токен. Исправьте подключение в «Источниках» и повторите запрос."
                        415 -> "Сервис не поддерживает формат пакетной оценки. Проверьте совместимость сервиса."
                        else -> "Ошибка сервиса оценок. Повторите тот же запрос; повтор безопасен."
                    }
                    is IOException -> if (sent) {
                        "Не удалось получить подтверждение. Изменение могло выполниться на сервере. Повторите тот же запрос."
                    } else {
                        "Не удалось загрузить полный список треков альбома. Проверьте сеть и повторите запрос."
                    }
                    else -> "Не удалось подтвердить изменение оценок альбома. Повторите тот же запрос; повтор безопасен."
                }
            } finally {
                albumSaving = false
                change { it.copy(albumSaving = false) }
            }
            onComplete(message)
        }
    }

    /**
     * Collecting filterEnabled suspends indefinitely, so it runs in its own coroutine and the
     * stored configuration can still be loaded and installed. A null result from load installs
     * nothing.
     */
    suspend fun initialize() {
        scope.launch {
            store.filterEnabled.collect(FilterEnabledCollector(this@MetaRatingsController))
        }
        try {
            store.load()?.let(::install)
        } catch (cause: CancellationException) {
            throw cause
        } catch (_: Exception) {
            change {
                it.copy(error = "Не удалось прочитать настройки оценок. Подключите сервис заново.")
            }
        }
    }

    /**
     * Returns early when the account key is unchanged, including null to null. Switching from
     * server A to server B increments the revision, cancels the refresh, clears the source fields
     * of the state and reschedules.
     */
    fun setServer(value: ServerProfile?) {
        val account = value?.let(ServerProfile::accountKey)
        if (account == server?.let(ServerProfile::accountKey)) return
        revision += 1
        request?.cancel()
        server = value
        request = null
        boundAt = 0L
        lastBindingAttempt = 0L
        change {
            it.copy(
                busy = false,
                error = null,
                account = account,
                sourceId = null,
                sourceName = null,
                sourceReady = false,
                needsRegistration = false,
                registryLoading = false,
            )
        }
        schedule()
    }

    /**
     * Each call adds one reference, and the returned lambda should run once per call: two calls
     * followed by one disposal leave the count at 1. Entries in descriptions are never removed
     * here.
     */
    fun visible(account: String, track: Song): () -> Unit {
        val key = account to track.id
        descriptions[key] = track
        visible[key] = (visible[key] ?: 0) + 1
        schedule()
        return {
            val count = (visible[key] ?: 0) - 1
            if (count > 0) visible[key] = count else visible.remove(key)
        }
    }

    /**
     * Only records the tracks; unlike visible(), it schedules no refresh.
     */
    fun describe(account: String, songs: List<Song>) {
        songs.forEach { descriptions[account to it.id] = it }
    }

    /**
     * Any change cancels the periodic job. Activation refreshes at once and then every 60 seconds
     * until deactivation or scope cancellation.
     */
    fun setActive(value: Boolean) {
        if (active == value) return
        active = value
        periodic?.cancel()
        if (active) {
            refresh(force = true)
            periodic = scope.launch {
                while (isActive) {
                    delay(60_000L)
                    refresh(force = true)
                }
            }
        }
    }

    /**
     * The revision is incremented first, so in-flight results are discarded before the API, the
     * repository and its cache (keyed by baseUrl) are replaced. The state is rebuilt from scratch,
     * keeping only filterEnabled.
     */
    internal fun install(value: MetaConfiguration) {
        revision += 1
        request?.cancel()
        collector?.cancel()
        request = null
        configuration = value
        api = createMetaApi(value.baseUrl, value.token)
        val source = MetaRatingsRepository(api!!, MetaRatingCache(context, value.baseUrl))
        repository = source
        authorizationFailed = false
        boundAt = 0L
        lastBindingAttempt = 0L
        loadedAt.clear()
        change {
            MetaUiState(
                configured = true,
                baseUrl = value.baseUrl,
                account = server?.let(ServerProfile::accountKey),
                filterEnabled = it.filterEnabled,
            )
        }
        collector = scope.launch { collectRatingStates(source, this@MetaRatingsController) }
        schedule()
    }

    /**
     * Calls within 200 ms cancel one another, so a burst of visible() calls ends in one restore
     * and one non-forced refresh.
     */
    internal fun schedule() {
        debounce?.cancel()
        debounce = scope.launch {
            delay(200L)
            repository?.let { restoreVisibleRatings(it, this@MetaRatingsController) }
            refresh()
        }
    }

    /**
     * busy is set synchronously, so a repeated save before the task finishes is ignored.
     */
    fun save(url: String, token: String, onSaved: () -> Unit) {
        if (state.value.busy) return
        change { it.copy(busy = true, error = null) }
        scope.launch { SaveConnectionTask(token, this@MetaRatingsController, url, onSaved)() }
    }

    /**
     * The store is cleared first; if that throws, the in-memory connection stays and only an error
     * is shown. The selected server is kept.
     */
    fun disconnect() {
        if (state.value.busy) return
        scope.launch {
            try {
                store.clear()
                revision += 1
                request?.cancel()
                collector?.cancel()
                configuration = null
                registeredConfiguration = null
                registeredServer = null
                api = null
                repository = null
                loadedAt.clear()
                mutableState.value = MetaUiState(filterEnabled = state.value.filterEnabled)
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                change {
                    it.copy(error = "Не удалось отключить сервис. Повторите попытку.")
                }
            }
        }
    }

    /**
     * Only the store is written here; the state is not changed directly.
     */
    fun setFilterEnabled(enabled: Boolean) {
        scope.launch {
            try {
                store.setFilterEnabled(enabled)
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                change {
                    it.copy(error = "Не удалось сохранить фильтр. Повторите попытку.")
                }
            }
        }
    }

    /**
     * The stuck request is cancelled so that refresh's isActive guard does not skip the forced
     * health check, which runs even when inactive.
     */
    fun check() {
        authorizationFailed = false
        request?.cancel()
        request = null
        scope.launch {
            repository?.retryAuthorization()
            refresh(force = true, checkHealth = true)
        }
    }

    /**
     * Requires an API, a repository and a configuration. It skips when inactive unless checking
     * health, allows one request at a time, and after an authorization failure only retries
     * authorization.
     */
    fun refresh(force: Boolean = false, checkHealth: Boolean = false) {
        val client = api ?: return
        val repo = repository ?: return
        val config = configuration ?: return
        // Captured now, so refreshRatings can compare against the server as it was when the
        // refresh was requested.
        val expectedServer = server
        if (!active && !checkHealth) return
        if (request?.isActive == true) return
        if (authorizationFailed) {
            scope.launch { repo.retryAuthorization() }
            return
        }
        val currentRevision = revision
        request = scope.launch {
            refreshRatings(checkHealth, this@MetaRatingsController, client, expectedServer, repo, force, config, currentRevision)
        }
    }

    fun set(account: String, track: Song, rating: ManualRating, onComplete: (Boolean) -> Unit) {
        val sourceId = state.value.sourceId
        // Every rejection calls onComplete(false) synchronously, before any coroutine runs.
        val repo = repository ?: return onComplete(false)
        if (!state.value.sourceReady || sourceId == null || authorizationFailed) {
            return onComplete(false)
        }
        if (account != server?.let(ServerProfile::accountKey)) return onComplete(false)
        repo.describe(sourceId, listOf(track))
        val key = RatingKey(sourceId, track.id)
        // The key is rejected if the state already shows a pending rating or a write is already
        // tracked.
        if (state.value.ratings[key]?.pending == true || !pendingWrites.add(key)) {
            return onComplete(false)
        }
        val currentRevision = revision
        scope.launch { setRating(repo, key, rating, currentRevision, onComplete) }
    }

    fun loadRegistrations() {
        val client = api ?: return
        // registryLoading is set before launching, so repeated calls are ignored until
        // fetchRegistrations finishes.
        if (state.value.registryLoading || authorizationFailed) return
        val currentRevision = revision
        change { it.copy(registryLoading = true) }
        scope.launch { fetchRegistrations(client, currentRevision, this@MetaRatingsController) }
    }

    fun registerSource(
        url: String,
        token: String,
        source: ServerProfile,
        onComplete: (Boolean) -> Unit,
    ) {
        // Non-Navidrome sources and calls made while busy return without invoking onComplete.
        if (source.type != SourceType.Navidrome || state.value.busy || state.value.registryLoading) return
        // A blank token falls back to the configured token, or to an empty string when nothing is
        // configured.
        val resolvedToken = token.ifBlank { configuration?.token.orEmpty() }
        registeredConfiguration = null
        registeredServer = null
        val currentRevision = revision
        // The registration job replaces the refresh job in request, so refresh() skips while
        // registration runs.
        request?.cancel()
        change {
            it.copy(busy = true, error = null)
        }
        request = scope.launch { RegisterSourceTask(url, resolvedToken, source, currentRevision, this@MetaRatingsController, onComplete)() }
    }

    /**
     * Only entries for the current account with non-blank ids of at most 512 characters count:
     * with account X selected, (Y, "1") and (X, "") are dropped and (X, "7") yields
     * RatingKey(sourceId, "7").
     */
    internal fun visibleKeys(sourceId: String?): List<RatingKey> {
        if (sourceId == null) return emptyList()
        val sourceAccount = server?.let(ServerProfile::accountKey)
        return visible.keys
            .filter { it.first == sourceAccount && it.second.isNotBlank() && it.second.length <= 512 }
            .map { RatingKey(sourceId, it.second) }
    }

    /**
     * This read-modify-write is not atomic; it relies on all callers running on one thread.
     */
    internal fun change(transform: (MetaUiState) -> MetaUiState) {
        mutableState.value = transform(mutableState.value)
    }
}
