/*
 * Owns one ExoPlayer and the play queue for the whole app, and publishes everything the UI shows
 * as a single PlaybackState in a StateFlow that every command rewrites. A command edits the queue
 * or index in that state and then calls prepareCurrent, which checks the content filter, builds a
 * MediaItem for the current song and hands it to the player. Player callbacks and a 250 ms ticker
 * feed position, duration, ReplayGain and errors back into the same state. Background jobs follow
 * content ratings and settings, and push conflated queue snapshots to the server. Radio, reconnect
 * and filter-blocking flags are read together by prepareCurrent, next and toggle, so they are
 * reset wherever the queue is replaced. After release the player and stores are closed, so no
 * other method should be called.
 */
package ru.brareren.muzloprovod.playback

import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.SystemClock
import android.widget.Toast
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.MusicLibrary
import ru.brareren.muzloprovod.data.NavidromeClient
import ru.brareren.muzloprovod.data.QueueEndAction
import ru.brareren.muzloprovod.data.QueueRatingState
import ru.brareren.muzloprovod.data.QueueRatings
import ru.brareren.muzloprovod.data.ReplayGain
import ru.brareren.muzloprovod.data.ReplayGainSettings
import ru.brareren.muzloprovod.data.ResumeStore
import ru.brareren.muzloprovod.data.SavedQueue
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.SettingsStore
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.data.accountKey
import ru.brareren.muzloprovod.data.amplitude
import ru.brareren.muzloprovod.data.network.ManualRating

/**
 * Minimum gap between two radio extension attempts; maybeExtendRadio sets radioRetryDelayMs to
 * this value after each launch, so later attempts wait at least 15 seconds.
 */
private const val RADIO_RETRY_DELAY_MS = 15_000L

/**
 * Долгоживущий владелец очереди и ExoPlayer.
 *
 * Поэтому воспроизведение не зависит от жизненного цикла Activity:
 * UI лишь наблюдает состояние и отправляет команды.
 */
class PlaybackController(
    context: Context,
    private val client: NavidromeClient,
    private val scope: CoroutineScope
) {
    /**
     * The application context is used so this long-lived object never keeps a caller's Activity
     * alive.
     */
    internal val appContext = context.applicationContext
    /**
     * The only audio processor in the sink; applyReplayGain sets its gain for each track, and
     * clear resets it to 1.
     */
    internal val replayGainProcessor = ReplayGainAudioProcessor()
    private val settingsStore = SettingsStore(appContext)
    /**
     * The true flag on setAudioAttributes lets ExoPlayer manage audio focus itself;
     * setHandleAudioBecomingNoisy pauses when headphones are unplugged, and WAKE_MODE_NETWORK
     * keeps CPU and Wi-Fi awake while streaming.
     */
    internal val player = ExoPlayer.Builder(
        appContext,
        object : DefaultRenderersFactory(appContext) {
            override fun buildAudioSink(
                context: Context,
                enableFloatOutput: Boolean,
                enableAudioOutputPlaybackParameters: Boolean
            ): AudioSink {
                // Float output is forced off whatever enableFloatOutput requests.
                val sink = DefaultAudioSink.Builder(context)
                    .setEnableFloatOutput(false)
                    .setEnableAudioOutputPlaybackParameters(enableAudioOutputPlaybackParameters)
                    .setAudioProcessors(arrayOf(replayGainProcessor))
                    .build()
                // The default sink is wrapped so that it accepts raw PCM only, which keeps every
                // sample on the path through the ReplayGain processor.
                return RawAudioSink(sink)
            }
        }
    ).setMediaSourceFactory(DefaultMediaSourceFactory(appContext)
        .setDataSourceFactory(PlaybackStreamCache.dataSourceFactory(appContext)))
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build(),
            true
        )
        .setHandleAudioBecomingNoisy(true)
        .setWakeMode(C.WAKE_MODE_NETWORK)
        .build()
    private val resumeStore = ResumeStore(appContext)
    internal val musicLibrary = MusicLibrary(appContext)
    /**
     * Gets begin when a new item is prepared, sample on every progress tick and play-state change,
     * and finish when the item is dropped.
     */
    private val scrobbles = ScrobbleReporter(appContext, client)
    private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val connectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * The initial state carries only the current system volume; everything else uses the
     * PlaybackState defaults.
     */
    internal val _state = MutableStateFlow(
        PlaybackState(volume = currentSystemVolume())
    )
    val state: StateFlow<PlaybackState> = _state.asStateFlow()

    private val queueRatings = QueueRatings(appContext, scope)
    /**
     * Latest snapshot from queueRatings; its ratings apply only while its account equals the
     * state's accountKey.
     */
    private var filterState = QueueRatingState()

    internal var server: ServerProfile? = null

    /**
     * True only while prepareCurrent swaps the media item, so onTracksChanged and refreshProgress
     * ignore data that still belongs to the previous track.
     */
    private var preparing = false
    private var progressJob: Job? = null
    /**
     * Position captured on the last player error; reconnect attempts and pauseReconnect continue
     * from it.
     */
    private var reconnectPositionMs = 0L
    /**
     * Set after a retryable error and cleared on STATE_READY or any track change; while it stays
     * set after a paused reconnect, toggle resumes retrying instead of plain playback.
     */
    private var reconnectPending = false
    private var retryJob: Job? = null
    /**
     * The user's play/pause intent, stored as wasPlaying in resume snapshots unless the track is
     * filter-blocked.
     */
    private var resumeRequested = false
    /**
     * Gain read from the selected audio track's tags; applyReplayGain uses it only when the song
     * itself has none.
     */
    private var streamReplayGain: ReplayGain? = null
    /**
     * Position and play wish of a track held back by the content filter, so playback can start
     * from there once ratings allow it.
     */
    private var filterPositionMs = 0L
    private var filterPlayRequested = false
    /**
     * True while prepareCurrent found no allowed track to play.
     */
    private var filterBlocked = false
    /**
     * Id of a track the user picked directly; prepareCurrent will not skip past it when it is
     * blocked. Every navigation step clears it.
     */
    private var directRequestTrackId: String? = null
    // Исходный порядок восстанавливается при выключении перемешивания.
    internal var originalOrder: List<String> = emptyList()

    /**
     * Receives the state on each progress refresh and is cancelled whenever the queue is cleared.
     */
    private val prefetcher = TrackPrefetcher(appContext, client, scope)
    /**
     * Stays Radio until settingsStore emits a stored value.
     */
    private var queueEndAction = QueueEndAction.Radio
    /**
     * Last snapshot written by saveResume, used to throttle writes; setting it to null forces the
     * next save.
     */
    private var lastSavedQueue: SavedQueue? = null
    /**
     * Conflated, so while one server save runs only the newest snapshot waits; a null queue is
     * sent when the queue became empty.
     */
    private val serverQueueUpdates = Channel<Pair<ServerProfile, SavedQueue?>>(Channel.CONFLATED)
    /**
     * Saves run one after another on the IO dispatcher, and runCatching keeps a failed request
     * from ending the loop.
     */
    private val serverQueueJob = scope.launch(Dispatchers.IO) {
        for ((profile, queue) in serverQueueUpdates) {
            runCatching { client.savePlayQueue(profile, queue) }
        }
    }

    /**
     * Requests ratings only when the account or the set of track ids changes; reordering yields
     * the same set, so distinctUntilChanged suppresses it.
     */
    private val queueRatingsJob = scope.launch {
        state
            .map { it.accountKey to it.queue.mapTo(hashSetOf(), Song::id) }
            .distinctUntilChanged()
            .collect { (_, trackIds) -> queueRatings.update(server, trackIds.toList(), _state.value.queue) }
    }

    /**
     * Mirrors rating updates into the state and re-prepares the current track when it became
     * disallowed or was already blocked.
     */
    private val contentFilterJob = scope.launch {
        queueRatings.state.collect { ratings ->
            filterState = ratings
            update {
                it.copy(
                    contentFilterEnabled = ratings.enabled,
                    contentRatings = if (ratings.account == it.accountKey) ratings.ratings else emptyMap(),
                )
            }
            if (_state.value.currentSong == null) return@collect
            // Заблокированный фильтром трек перепроверяется при каждом обновлении оценок, а
            // текущий трек, ставший запрещённым, готовится заново.
            if (isAllowed(_state.value.currentIndex) && !filterBlocked) return@collect
            // A blocked track keeps its stored play wish; an allowed one that just became
            // forbidden keeps playing intent if the player was going or reconnecting.
            val play = if (filterBlocked) filterPlayRequested else player.playWhenReady || _state.value.isReconnecting
            val position = if (filterBlocked) filterPositionMs else _state.value.positionMs
            prepareCurrent(play, position)
        }
    }

    /**
     * Switching the setting to Stop cancels only radio that next() started automatically; radio
     * the user started stays on.
     */
    private val queueEndSettingsJob = scope.launch {
        settingsStore.queueEndAction.collect { value ->
            queueEndAction = value
            if (value == QueueEndAction.Stop && automaticRadio) {
                // Incrementing radioSession makes the session value captured by an
                // already-launched extension stale.
                radioJob?.cancel()
                radioSession++
                if (radioWaitingAtEnd) finishQueue(R.string.queue_finished)
                radioEnabled = false
                automaticRadio = false
            }
        }
    }

    /**
     * Each emitted setting is copied into the state and applied to the processor at once.
     */
    private val replayGainSettingsJob = scope.launch {
        settingsStore.replayGain.collect { settings ->
            update { it.copy(replayGainSettings = settings) }
            applyReplayGain()
        }
    }

    init {
        // Offload отключён: звук должен проходить через DefaultAudioSink, где применяется ReplayGain.
        player.trackSelectionParameters = player.trackSelectionParameters
            .buildUpon()
            .setAudioOffloadPreferences(
                TrackSelectionParameters.AudioOffloadPreferences.Builder()
                    .setAudioOffloadMode(
                        TrackSelectionParameters.AudioOffloadPreferences.AUDIO_OFFLOAD_MODE_DISABLED
                    )
                    .build()
            )
            .build()
        player.addListener(object : Player.Listener {
            override fun onTracksChanged(tracks: Tracks) {
                // Events that arrive during preparation, or for an item that is no longer the
                // current song, are ignored.
                if (preparing || player.currentMediaItem?.mediaId != _state.value.currentSong?.id) return
                // Takes the first ReplayGain found in the metadata of any selected track of a
                // selected audio group, or null when none carries it.
                streamReplayGain = tracks.groups
                    .asSequence()
                    .filter { it.type == C.TRACK_TYPE_AUDIO && it.isSelected }
                    .flatMap { group ->
                        (0 until group.length)
                            .asSequence()
                            .filter(group::isTrackSelected)
                            .mapNotNull { group.getTrackFormat(it).metadata }
                    }
                    .mapNotNull { replayGainFromMetadata(it) }
                    .firstOrNull()
                // Для локальной медиатеки ReplayGain из тегов выбранной дорожки
                // сохраняется в песне очереди.
                if (
                    server?.type == SourceType.Local &&
                    tracks.groups.any { it.type == C.TRACK_TYPE_AUDIO && it.isSelected }
                ) {
                    val current = _state.value.currentSong ?: return
                    update {
                        it.copy(
                            queue = it.queue.map { song ->
                                if (song.id == current.id) {
                                    // Null is written too when the tags carry no gain, replacing
                                    // any value stored before.
                                    song.copy(replayGain = streamReplayGain)
                                } else {
                                    song
                                }
                            }
                        )
                    }
                }
                // applyReplayGain prefers the song's stored gain over the value just read from the
                // stream.
                applyReplayGain()
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                // Only user requests update resumeRequested; pauses for other reasons, such as
                // losing audio focus or unplugged headphones, are not saved as the user's choice.
                if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) {
                    resumeRequested = playWhenReady
                    // Force saves the user's play/pause choice immediately.
                    if (!playWhenReady) radioWaitingAtEnd = false
                    saveResume(force = true)
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                scrobbles.sample(isPlaying, player.duration)
                update { it.copy(isPlaying = isPlaying) }
                refreshProgress()
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Reaching READY ends any reconnect attempt and clears its flags.
                if (playbackState == Player.STATE_READY) {
                    retryJob?.cancel()
                    reconnectPending = false
                    update { it.copy(isReconnecting = false) }
                    refreshProgress()
                }
                // The ended state advances automatically, which lets next apply repeat-one, radio
                // or the queue-end action.
                if (playbackState == Player.STATE_ENDED) next(automatic = true)
            }

            override fun onPlayerError(error: PlaybackException) {
                // Запоминаем наибольшую известную позицию, с которой продолжит переподключение.
                reconnectPositionMs = player.currentPosition.coerceAtLeast(_state.value.positionMs)
                // The item is stopped so a retry can re-prepare it cleanly from
                // reconnectPositionMs.
                player.stop()
                update { it.copy(isPlaying = false, isReconnecting = true, positionMs = reconnectPositionMs) }
                // Local files are never retried: a missing file will not come back with the
                // network.
                if (server?.type == SourceType.Local) {
                    reconnectPending = false
                    retryJob?.cancel()
                    update {
                        it.copy(
                            isReconnecting = false,
                            errorMessage = appContext.getString(R.string.local_track_unavailable)
                        )
                    }
                    return
                }
                // Transient network errors start polling for a network; any other error is shown
                // with its code name, and toggle then retries from the last position.
                if (isRetryablePlaybackError(error.errorCode)) {
                    reconnectPending = true
                    scheduleReconnect()
                } else {
                    reconnectPending = false
                    retryJob?.cancel()
                    update {
                        it.copy(
                            isReconnecting = false,
                            errorMessage = appContext.getString(
                                R.string.playback_failed,
                                error.errorCodeName
                            )
                        )
                    }
                }
            }
        })
        // 250 ms ticker; refreshProgress also drives resume saving, radio extension and
        // prefetching.
        progressJob = scope.launch {
            while (isActive) {
                refreshProgress()
                delay(250)
            }
        }
    }

    /**
     * An index outside the queue is never allowed; ratings from a snapshot for another account
     * count as unknown (null) before contentAllowed decides.
     */
    private fun isAllowed(index: Int): Boolean {
        val song = _state.value.queue.getOrNull(index) ?: return false
        val rating = if (filterState.account == _state.value.accountKey) {
            filterState.ratings[song.id]?.value?.rating
        } else {
            null
        }
        return contentAllowed(filterState.enabled, rating)
    }

    fun retryContentRatings() {
        queueRatings.retry()
    }

    /**
     * Replaces the whole queue and resets radio, reconnect and filter flags before preparing the
     * chosen song.
     */
    fun play(
        server: ServerProfile,
        queue: List<Song>,
        song: Song,
        positionMs: Long = 0L,
        directSelection: Boolean = false
    ) {
        val index = queue.indexOfFirst { it.id == song.id }
        // A song that is not in the given queue starts nothing.
        if (index < 0) return
        // Явно выбранный трек, запрещённый фильтром контента, не запускается.
        if (
            directSelection &&
            filterState.enabled &&
            filterState.account == server.accountKey() &&
            filterState.ratings[song.id]?.value?.rating in listOf(
                ManualRating.EXPLICIT,
                ManualRating.UNKNOWN
            )
        ) {
            Toast.makeText(appContext, R.string.safe_content_track_blocked, Toast.LENGTH_SHORT).show()
            return
        }
        radioJob?.cancel()
        radioSession += 1
        radioEnabled = false
        automaticRadio = false
        radioWaitingAtEnd = false
        radioSeenIds.clear()
        // Saving before server and state are replaced stores the position in the previous queue
        // under the previous profile.
        saveResume(force = true)
        this.server = server
        // Точно выбранную вручную дорожку нельзя молча заменять первой разрешённой:
        // это изменило бы треклист под курсором. Остальные переходы вызываются без directSelection.
        filterBlocked = false
        directRequestTrackId = if (directSelection) song.id else null
        resumeRequested = true
        // The given order becomes the one restored when shuffle is turned off, since shuffle
        // starts disabled.
        originalOrder = queue.map { it.id }
        lastSavedQueue = null
        retryJob?.cancel()
        reconnectPending = false
        update {
            it.copy(
                queue = queue,
                currentIndex = index,
                positionMs = positionMs,
                isReconnecting = false,
                shuffleEnabled = false,
                accountKey = server.accountKey()
            )
        }
        prepareCurrent(play = true, startPositionMs = positionMs)
    }

    /**
     * Three paths: another account or another song starts a normal play; the song already playing
     * keeps playing while the queue around it is replaced.
     */
    fun playRadio(server: ServerProfile, queue: List<Song>, song: Song) {
        directRequestTrackId = null
        automaticRadio = false
        if (_state.value.accountKey != server.accountKey()) {
            play(server, queue, song)
        } else if (_state.value.currentSong?.id == song.id) {
            radioJob?.cancel()
            radioSession += 1
            radioEnabled = false
            radioWaitingAtEnd = false
            radioSeenIds.clear()
            saveResume(force = true)
            this.server = server
            originalOrder = queue.map { it.id }
            lastSavedQueue = null
            // No prepareCurrent call here, so the current track continues without interruption.
            _state.value = _state.value.replaceQueueForRadio(queue, song.id)
            saveResume(force = true)
        } else {
            play(server, queue, song)
        }
        // When play declined to start a queue for another account, the state still belongs to the
        // old account and radio stays off.
        if (_state.value.accountKey != server.accountKey()) return
        radioEnabled = true
        // Every seed song is excluded from later recommendations.
        radioSeenIds.addAll(queue.map { it.id })
        // Zeroed timers let maybeExtendRadio launch a request immediately.
        lastRadioAttemptMs = 0L
        radioRetryDelayMs = 0L
        // Repeat is turned off because radio grows the queue at its end instead of wrapping.
        _state.value = _state.value.copy(
            repeatMode = RepeatMode.Off
        )
        maybeExtendRadio()
    }

    /**
     * Checks run in priority order: a filter-blocked track flips its stored wish, a running
     * reconnect pauses, a paused reconnect resumes, an error retries, then ordinary pause, restart
     * after the end, or play.
     */
    fun toggle() {
        if (filterBlocked) {
            filterPlayRequested = !filterPlayRequested
            update { it.copy(contentFilterPlayRequested = filterPlayRequested) }
            if (filterPlayRequested) {
                queueRatings.retry()
                prepareCurrent(play = true, startPositionMs = filterPositionMs)
            }
        } else if (_state.value.isReconnecting) {
            pauseReconnect()
        } else if (reconnectPending) {
            resumeReconnect()
        } else if (_state.value.errorMessage != null) {
            // Повтор после ошибки продолжает с последней позиции, а не с начала.
            prepareCurrent(play = true, startPositionMs = _state.value.positionMs)
        } else if (player.isPlaying) {
            player.pause()
        } else if (player.playbackState == Player.STATE_ENDED) {
            radioWaitingAtEnd = false
            // After the end, the current track is prepared again from position 0.
            prepareCurrent(play = true)
        } else if (player.mediaItemCount > 0) {
            player.play()
        }
    }

    /** Явно задаёт желаемое состояние воспроизведения. */
    fun setPlayWhenReady(requested: Boolean) {
        if (filterBlocked) {
            filterPlayRequested = requested
            update { it.copy(contentFilterPlayRequested = requested) }
            if (requested) {
                queueRatings.retry()
                prepareCurrent(play = true, startPositionMs = filterPositionMs)
            }
            return
        }
        if (requested) {
            // player.play is enough only when an allowed item is loaded with no error and no
            // pending reconnect; otherwise the item is rebuilt at the last known position.
            if (
                isAllowed(_state.value.currentIndex) &&
                player.mediaItemCount > 0 &&
                _state.value.errorMessage == null &&
                !reconnectPending
            ) player.play() else prepareCurrent(
                play = true,
                startPositionMs = _state.value.positionMs
            )
        } else {
            player.pause()
            // Pausing during a reconnect also stops the retry loop.
            if (_state.value.isReconnecting) pauseReconnect()
        }
    }

    /**
     * Chooses the next index: e.g. queue of 3 at index 2 with repeat Off goes to radio or
     * finishes, with repeat All goes to 0, and with repeat One an automatic end replays index 2.
     */
    fun next(automatic: Boolean = false) {
        directRequestTrackId = null
        val s = _state.value
        if (s.currentSong == null) return
        val forward = when {
            // Repeat One applies only when a track ends by itself; a manual skip still moves on.
            automatic && s.repeatMode == RepeatMode.One -> s.currentIndex
            s.currentIndex < s.queue.lastIndex -> s.currentIndex + 1
            s.repeatMode == RepeatMode.Off -> {
                // Radio continues if already on or if the queue-end setting asks for it;
                // automaticRadio marks radio started here, so switching the setting to Stop can
                // cancel it.
                if (automatic && (radioEnabled || queueEndAction == QueueEndAction.Radio)) {
                    if (!radioEnabled) {
                        radioEnabled = true
                        automaticRadio = true
                        radioSeenIds.addAll(s.queue.map { it.id })
                        lastRadioAttemptMs = 0L
                        radioRetryDelayMs = 0L
                    }
                    radioWaitingAtEnd = true
                    maybeExtendRadio()
                } else if (automatic) {
                    finishQueue(R.string.queue_finished)
                }
                return
            }
            else -> 0
        }
        // Пропускаем треки, запрещённые фильтром контента.
        val index = eligibleQueueIndex(
            s.queue.size,
            forward,
            1,
            s.repeatMode != RepeatMode.Off,
            ::isAllowed
        )
        if (index == null) {
            // No allowed track was found. The index is still moved to forward, so prepareCurrent
            // records the blocked state and message for that track.
            _state.value = _state.value.copy(currentIndex = forward, positionMs = 0L)
            // A blocked track keeps the stored wish; otherwise the current play intent carries
            // over.
            val playRequested = if (filterBlocked) filterPlayRequested else player.playWhenReady || player.isPlaying
            prepareCurrent(play = automatic || playRequested)
            return
        }
        radioWaitingAtEnd = false
        retryJob?.cancel()
        reconnectPending = false
        update {
            it.copy(
                currentIndex = index,
                positionMs = 0L,
                isReconnecting = false
            )
        }
        val playRequested = if (filterBlocked) filterPlayRequested else player.playWhenReady || player.isPlaying
        prepareCurrent(play = automatic || playRequested)
    }

    /**
     * Past 5 seconds into an allowed track, this restarts it instead of moving back.
     */
    fun previous() {
        directRequestTrackId = null
        if (isAllowed(_state.value.currentIndex) && player.currentPosition > 5_000L) {
            player.seekTo(0)
            refreshProgress()
            return
        }
        val s = _state.value
        if (s.currentSong == null) return
        // At the start of the queue with repeat Off nothing happens; with repeat on it wraps to
        // the last song.
        val backward = when {
            s.currentIndex > 0 -> s.currentIndex - 1
            s.repeatMode == RepeatMode.Off -> return
            else -> s.queue.lastIndex
        }
        // Searches backward with step -1; when no allowed track is found the current index stays.
        val index = eligibleQueueIndex(
            s.queue.size,
            backward,
            -1,
            s.repeatMode != RepeatMode.Off,
            ::isAllowed
        ) ?: return
        retryJob?.cancel()
        reconnectPending = false
        update { it.copy(currentIndex = index, positionMs = 0L, isReconnecting = false) }
        val playRequested = if (filterBlocked) filterPlayRequested else player.playWhenReady || player.isPlaying
        prepareCurrent(play = playRequested)
    }

    /**
     * Turning shuffle on puts the current song first and shuffles the rest, e.g. [A,B,C,D] playing
     * C becomes [C, then A,B,D in random order] at index 0.
     */
    fun toggleShuffle() {
        val s = _state.value
        val current = s.currentSong ?: return
        if (s.queue.size < 2) return
        val enable = !s.shuffleEnabled
        val queue = if (enable) {
            listOf(current) + s.queue.filterNot { it.id == current.id }.shuffled()
        } else {
            val byId = s.queue.associateBy { it.id }
            // Turning it off rebuilds the queue from originalOrder, dropping ids no longer in the
            // queue, and finds the current song again by id.
            originalOrder.mapNotNull(byId::get)
        }
        update { it.copy(queue = queue, shuffleEnabled = enable, currentIndex = queue.indexOfFirst { song -> song.id == current.id }) }
        saveResume(force = true)
    }

    /**
     * Cycles Off, All, One and back to Off.
     */
    fun cycleRepeat() {
        update {
            it.copy(
                repeatMode = when (it.repeatMode) {
                    RepeatMode.Off -> RepeatMode.All
                    RepeatMode.All -> RepeatMode.One
                    RepeatMode.One -> RepeatMode.Off
                }
            )
        }
    }

    fun moveQueueItem(fromIndex: Int, toIndex: Int) {
        val old = _state.value
        val updated = old.moveQueueItem(fromIndex, toIndex)
        // The same instance means the move did not apply, so nothing is saved.
        if (updated === old) return
        _state.value = updated
        // Ручной порядок становится новым исходным, если перемешивание выключено.
        if (!updated.shuffleEnabled) originalOrder = updated.queue.map(Song::id)
        saveResume(force = true)
    }

    fun enqueue(server: ServerProfile, song: Song, playNext: Boolean) {
        val old = _state.value
        val current = old.currentSong
        // With nothing playing, or a song from another account, the song starts as a new one-song
        // queue.
        if (current == null || old.accountKey != server.accountKey()) {
            play(server, listOf(song), song)
            return
        }
        val updated = old.enqueue(song, playNext)
        if (updated === old) return
        _state.value = updated
        // Radio must not recommend a song the user added by hand.
        if (radioEnabled) radioSeenIds.add(song.id)
        originalOrder = updated.queue.map(Song::id)
        saveResume(force = true)
    }

    /**
     * Undoes a single removal, putting the song back at its old index.
     */
    fun restoreQueueItem(
        profile: ServerProfile,
        song: Song,
        index: Int,
        previous: PlaybackState
    ) {
        val old = _state.value
        // A song already in the queue is not added twice.
        if (old.queue.any { it.id == song.id }) return
        if (old.queue.isEmpty()) {
            // Отмена последней удалённой песни должна восстановить
            // исходную точку, состояние паузы и резюме.
            play(profile, listOf(song), song, previous.positionMs)
            // play always starts playback, so it is paused at once when the previous state was
            // neither playing nor reconnecting.
            if (!previous.isPlaying && !previous.isReconnecting) setPlayWhenReady(false)
            return
        }
        // A song from another account is not mixed into this queue.
        if (old.accountKey != profile.accountKey()) return
        val updated = old.restoreQueueItemAt(song, index)
        _state.value = updated
        originalOrder = updated.queue.map(Song::id)
        saveResume(force = true)
    }

    fun restoreClearedQueue(previous: PlaybackState) {
        val old = _state.value
        val updated = old.restoreClearedQueue(previous)
        if (updated === old) return
        _state.value = updated
        originalOrder = updated.queue.map(Song::id)
        saveResume(force = true)
    }

    /**
     * Keeps only the current song; radio stops because the queue it extended is gone.
     */
    fun clearQueue() {
        val old = _state.value
        val updated = old.keepOnlyCurrentTrack()
        if (updated === old) return
        radioJob?.cancel()
        radioSession += 1
        radioEnabled = false
        automaticRadio = false
        radioWaitingAtEnd = false
        radioSeenIds.clear()
        _state.value = updated
        originalOrder = updated.queue.map(Song::id)
        prefetcher.cancel()
        saveResume(force = true)
    }

    /**
     * Removing the last song clears everything and deletes the resume record locally and, for
     * Navidrome, on the server.
     */
    fun removeQueueItem(index: Int) {
        val old = _state.value
        val removedCurrent = index == old.currentIndex
        val updated = old.removeQueueItemAt(index)
        if (updated === old) return
        if (updated.queue.isEmpty()) {
            // The profile is read before clear sets server to null.
            val profile = server
            clear()
            profile?.let { resumeStore.delete(it) }
            profile?.takeIf { it.type == SourceType.Navidrome }
                ?.let { serverQueueUpdates.trySend(it to null) }
            return
        }
        _state.value = updated
        originalOrder = updated.queue.map(Song::id)
        if (removedCurrent) {
            radioWaitingAtEnd = false
            // Play intent is taken from the state before the removal.
            val shouldPlay = old.isPlaying || old.isReconnecting || old.contentFilterPlayRequested
            retryJob?.cancel()
            reconnectPending = false
            prepareCurrent(play = shouldPlay)
        } else {
            saveResume(force = true)
            maybeExtendRadio()
        }
    }

    fun seekTo(positionMs: Long) {
        // Seeks are clamped to the known duration; with duration 0 every seek goes to position 0.
        val duration = _state.value.durationMs.coerceAtLeast(0L)
        player.seekTo(positionMs.coerceIn(0L, duration))
        refreshProgress()
    }

    fun refreshProgress() {
        // Во время подготовки getDuration ещё отражает предыдущий трек,
        // поэтому прогресс и прослушивание не обновляются.
        if (preparing) return
        scrobbles.sample(player.isPlaying, player.duration)
        val s = _state.value
        val position =
            if (!s.isReconnecting && !filterBlocked) player.currentPosition.coerceAtLeast(0L)
            else s.positionMs
        val duration = if (s.isReconnecting) {
            s.durationMs
        } else {
            // Falls back to the song's own length when the player has none, e.g. 215 seconds gives
            // 215000 ms.
            player.duration.takeIf { it > 0L }
                ?: s.currentSong?.durationSeconds?.times(1000L)
                ?: 0L
        }
        update {
            it.copy(
                positionMs = position,
                durationMs = duration,
                volume = currentSystemVolume()
            )
        }
        // Called on every tick, but saveResume writes only when its throttle rule allows.
        saveResume()
        maybeExtendRadio()
        prefetcher.update(server, _state.value)
    }

    /**
     * radioSession grows on every reset, and radioSeenIds holds every id already queued or
     * recommended in this radio run.
     */
    private var radioJob: Job? = null
    internal var radioSession = 0L
    internal var radioEnabled = false
    internal var automaticRadio = false
    internal var radioWaitingAtEnd = false
    private var lastRadioAttemptMs = 0L
    internal var radioRetryDelayMs = 0L
    internal val radioSeenIds = mutableSetOf<String>()

    /**
     * Starts a background extension when five or fewer songs follow the current one: with
     * lastIndex 19, index 14 leaves 5 and proceeds, while index 13 leaves 6 and returns.
     */
    private fun maybeExtendRadio() {
        val s = _state.value
        val profile = server ?: return
        if (!radioEnabled || s.currentSong == null) return
        if (s.queue.lastIndex - s.currentIndex > 5) return
        // Extends only while playing or while waiting at the queue end.
        if (!s.isPlaying && !radioWaitingAtEnd) return
        if (radioJob?.isActive == true) return
        val now = SystemClock.elapsedRealtime()
        // The first attempt runs at once because lastRadioAttemptMs is 0; later ones wait
        // radioRetryDelayMs.
        if (lastRadioAttemptMs != 0L && now - lastRadioAttemptMs < radioRetryDelayMs) return
        lastRadioAttemptMs = now
        radioRetryDelayMs = RADIO_RETRY_DELAY_MS
        val session = radioSession
        // The last queued song seeds the request, and the seen ids are copied so later additions
        // do not change a running request.
        val base = s.queue.last()
        val excluded = radioSeenIds.toSet()
        radioJob = scope.launch {
            extendRadio(this@PlaybackController, session, profile, base, excluded)
        }
    }

    /**
     * Radio that the user started stays enabled; only radio started automatically at the queue end
     * is turned off.
     */
    internal fun finishQueue(messageRes: Int) {
        radioWaitingAtEnd = false
        if (automaticRadio) {
            radioEnabled = false
            automaticRadio = false
        }
        resumeRequested = false
        player.pause()
        saveResume(force = true)
        Toast.makeText(appContext, messageRes, Toast.LENGTH_SHORT).show()
    }

    /**
     * Writes when forced, on the first save, when the queue list instance or index changed, when
     * the position moved at least 5 s, or when the play wish changed: from 60000 ms, 64000 skips
     * and 65000 saves.
     */
    internal fun saveResume(force: Boolean = false) {
        val profile = server ?: return
        val s = _state.value
        if (s.currentSong == null) return
        val snapshot = SavedQueue(
            s.queue,
            s.currentIndex,
            s.positionMs,
            if (filterBlocked) filterPlayRequested else resumeRequested
        )
        val last = lastSavedQueue
        val playbackLocationChanged =
            force ||
                last == null ||
                last.songs !== snapshot.songs ||
                last.currentIndex != snapshot.currentIndex ||
                abs(last.positionMs - snapshot.positionMs) >= 5_000L
        if (playbackLocationChanged || last?.wasPlaying != snapshot.wasPlaying) {
            resumeStore.save(profile, snapshot)
            if (profile.type == SourceType.Navidrome) {
                serverQueueUpdates.trySend(profile to snapshot)
            }
            lastSavedQueue = snapshot
        }
    }

    /**
     * Maps the fraction onto the stream's range, e.g. min 0, max 15 and 0.5 gives 7.5, rounded to
     * 8; flags 0 shows no system volume UI.
     */
    fun setVolume(fraction: Float) {
        val min = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(min)
        val target = (min + fraction.coerceIn(0f, 1f) * (max - min)).roundToInt()
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0)
        refreshProgress()
    }

    /**
     * Only persists the value; replayGainSettingsJob applies it when the store emits.
     */
    fun setReplayGain(settings: ReplayGainSettings) {
        scope.launch { settingsStore.saveReplayGain(settings) }
    }

    /**
     * A gain stored on the song wins over the one read from the stream tags; with neither, null is
     * passed to amplitude.
     */
    private fun applyReplayGain() {
        val song = _state.value.currentSong
        val replayGain = song?.replayGain ?: streamReplayGain
        replayGainProcessor.gain = replayGain.amplitude(_state.value.replayGainSettings)
    }

    /**
     * Sets starred on every queued song whose id is in ids and clears it on all others.
     */
    fun updateFavorites(ids: Set<String>) {
        val s = _state.value
        update { it.copy(queue = s.queue.map { song -> song.copy(starred = song.id in ids) }) }
    }

    fun updateSong(song: Song) {
        val s = _state.value
        update { it.copy(queue = s.queue.map { item -> if (item.id == song.id) song else item }) }
        // Reapplied in case the replaced song carries a new gain.
        applyReplayGain()
    }

    /**
     * refreshProgress and saveResume run while server is still set, so the final position is saved
     * before the profile is dropped.
     */
    fun clear() {
        directRequestTrackId = null
        filterBlocked = false
        filterPlayRequested = false
        radioJob?.cancel()
        radioSession += 1
        radioEnabled = false
        automaticRadio = false
        radioWaitingAtEnd = false
        radioSeenIds.clear()
        refreshProgress()
        prefetcher.cancel()
        saveResume(force = true)
        scrobbles.finish()
        retryJob?.cancel()
        reconnectPending = false
        server = null
        player.stop()
        player.clearMediaItems()
        streamReplayGain = null
        replayGainProcessor.gain = 1f
        resumeRequested = false
        originalOrder = emptyList()
        // ReplayGain settings are kept; they come from the settings store, not from the queue.
        _state.value = PlaybackState(
            volume = currentSystemVolume(),
            replayGainSettings = _state.value.replayGainSettings
        )
    }

    /**
     * Jobs are cancelled first so no collector reacts while the final state is saved and the
     * player is released.
     */
    fun release() {
        queueRatingsJob.cancel()
        contentFilterJob.cancel()
        queueRatings.release()
        queueEndSettingsJob.cancel()
        replayGainSettingsJob.cancel()
        radioJob?.cancel()
        refreshProgress()
        prefetcher.cancel()
        saveResume(force = true)
        server = null
        scrobbles.finish()
        progressJob?.cancel()
        retryJob?.cancel()
        serverQueueUpdates.close()
        serverQueueJob.cancel()
        player.release()
        resumeStore.close()
    }

    /**
     * The blocked branch stops the player and either moves to the next allowed song and calls
     * itself again, or records a blocked state with a message; the allowed branch loads the
     * current song into the player.
     */
    internal fun prepareCurrent(
        play: Boolean,
        startPositionMs: Long = 0L,
        retryingExistingItem: Boolean = false
    ) {
        val profile = server ?: return
        if (!isAllowed(_state.value.currentIndex)) {
            filterPlayRequested = play
            filterPositionMs = startPositionMs
            retryJob?.cancel()
            reconnectPending = false
            scrobbles.finish()
            player.pause()
            player.stop()
            player.clearMediaItems()
            prefetcher.cancel()
            val requestedId = directRequestTrackId
            // Явно выбранный трек не заменяется следующим разрешённым.
            val directRequest = requestedId == _state.value.currentSong?.id
            // Searches from the blocked index itself with step 1; a direct request never moves to
            // another song.
            val nextIndex = if (directRequest) {
                null
            } else {
                eligibleQueueIndex(
                    _state.value.queue.size,
                    _state.value.currentIndex,
                    1,
                    _state.value.repeatMode != RepeatMode.Off,
                    ::isAllowed
                )
            }
            if (nextIndex == null) {
                filterBlocked = true
                val sameQueue =
                    filterState.account == _state.value.accountKey &&
                        filterState.trackIds == _state.value.queue.mapTo(hashSetOf(), Song::id)
                // Once ratings for exactly this queue have loaded, the play wish is dropped; while
                // they still load it is kept, so playback starts by itself if the check then
                // clears the track.
                if (sameQueue && !filterState.loading) {
                    filterPlayRequested = false
                }
                val explicit = directRequest && requestedId != null &&
                    filterState.ratings[requestedId]?.value?.rating in listOf(
                        ManualRating.EXPLICIT,
                        ManualRating.UNKNOWN
                    )
                // A direct request rated explicit or unknown wins, then loading or mismatched
                // ratings, then a failed check, and finally the case where no track in the queue
                // is allowed.
                val message = when {
                    explicit -> R.string.safe_content_track_blocked
                    filterState.loading || !sameQueue -> R.string.safe_content_checking
                    filterState.error -> R.string.safe_content_check_failed
                    else -> R.string.safe_content_none
                }
                update {
                    it.copy(
                        isPlaying = false,
                        positionMs = startPositionMs,
                        isReconnecting = false,
                        errorMessage = null,
                        contentFilterMessage = appContext.getString(message),
                        contentFilterPlayRequested = filterPlayRequested
                    )
                }
                saveResume(force = true)
                return
            }
            _state.value = _state.value.copy(
                currentIndex = nextIndex,
                positionMs = 0L
            )
            filterBlocked = false
            // The recursion ends because the new index was found by isAllowed.
            prepareCurrent(play, 0L)
            return
        }
        filterBlocked = false
        directRequestTrackId = null
        _state.value = _state.value.copy(contentFilterMessage = null, contentFilterPlayRequested = false)
        val song = _state.value.currentSong ?: return
        _state.value = _state.value.copy(errorMessage = null)
        // Set before stopping the player, so the ticker and track callbacks skip the previous
        // track's duration and tags.
        preparing = true
        // A reconnect retry keeps the scrobble session for the same song, and the player was
        // already stopped in onPlayerError.
        if (!retryingExistingItem) {
            scrobbles.finish()
            player.stop()
            scrobbles.begin(profile, song)
        }
        // The old track's tags are dropped until onTracksChanged reads the new ones.
        streamReplayGain = null
        applyReplayGain()
        // For local sources the song id is used directly as the URI.
        val uri = if (profile.type == SourceType.Local) song.id else runCatching { client.streamUrl(profile, song.id) }.getOrElse { error ->
            // A stream address that cannot be built is shown like a playback error, without retries.
            preparing = false
            update { it.copy(isPlaying = false, errorMessage = appContext.getString(R.string.playback_failed, error.toString())) }
            return
        }
        val item = MediaItem.Builder()
            .setMediaId(song.id)
            .setUri(uri)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(song.title)
                    .setArtist(song.artist)
                    .setAlbumTitle(song.album)
                    .build()
            )
            .apply {
                if (profile.type == SourceType.Navidrome) {
                    // The cache entry is keyed by profile and song rather than by the stream URL.
                    setCustomCacheKey(PlaybackStreamCache.cacheKey(profile, song.id))
                }
            }
            .build()
        // Negative start positions are clamped to 0.
        player.setMediaItem(item, startPositionMs.coerceAtLeast(0L))
        player.prepare()
        player.playWhenReady = play
        preparing = false
        refreshProgress()
    }

    /**
     * Polls every second while reconnecting and re-prepares once as soon as any active network
     * exists; a failing retry reaches onPlayerError, which schedules a new loop.
     */
    private fun scheduleReconnect() {
        // Only one retry loop runs at a time.
        if (retryJob?.isActive == true) return
        retryJob = scope.launch {
            while (isActive && _state.value.isReconnecting) {
                delay(1000.milliseconds)
                if (connectivityManager.activeNetwork != null) {
                    prepareCurrent(play = true, reconnectPositionMs, retryingExistingItem = true)
                    return@launch
                }
            }
        }
    }

    /**
     * reconnectPending stays set, so the next toggle resumes retrying instead of playing normally.
     */
    private fun pauseReconnect() {
        retryJob?.cancel()
        retryJob = null
        player.stop()
        resumeRequested = false
        update { it.copy(isPlaying = false, isReconnecting = false, positionMs = reconnectPositionMs) }
        saveResume(force = true)
    }

    private fun resumeReconnect() {
        if (_state.value.currentSong == null || server == null) return
        resumeRequested = true
        update { it.copy(isReconnecting = true, errorMessage = null) }
        saveResume(force = true)
        scheduleReconnect()
    }

    /**
     * Returns the volume as a fraction, e.g. min 0, max 15 and current 6 gives 0.4; an empty range
     * gives 0.
     */
    private fun currentSystemVolume(): Float {
        val min = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        val range = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - min
        if (range <= 0) return 0f
        val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        return ((current - min).toFloat() / range).coerceIn(0f, 1f)
    }

    private fun update(transform: (PlaybackState) -> PlaybackState) {
        // StateFlow является единым источником истины для всех экранов.
        _state.value = transform(_state.value)
    }
}
