/*
 * Holds the whole screen state in one MutableStateFlow of AppUiState, and turns each UI action
 * into updates of that state, calls on the library and share clients and the stores, or commands
 * to the playback connection. At start it reads the saved servers off the main thread, picks the
 * first screen, starts long-lived collectors for meta ratings, playback, the queue-end setting and
 * the selected server, and then starts the library load. Loads and searches run in viewModelScope.
 * Each one stores its Job and takes a fresh number from libraryRequest or searchRequest, so
 * starting a new one cancels the one before. Results that arrive after the selected account has
 * changed are checked against accountKey and not applied. Opening details pushes DetailContext
 * snapshots that back() pops to restore earlier views, and top-level helpers reorder favourites
 * and turn network failures into user-facing messages.
 */
package ru.brareren.muzloprovod.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.data.Artist
import ru.brareren.muzloprovod.data.FavoriteOrderStore
import ru.brareren.muzloprovod.data.Genre
import ru.brareren.muzloprovod.data.LibraryCache
import ru.brareren.muzloprovod.data.LibrarySnapshot
import ru.brareren.muzloprovod.data.MixMode
import ru.brareren.muzloprovod.data.MusicLibrary
import ru.brareren.muzloprovod.data.MusicMix
import ru.brareren.muzloprovod.data.NavidromeClient
import ru.brareren.muzloprovod.data.Playlist
import ru.brareren.muzloprovod.data.PublicShare
import ru.brareren.muzloprovod.data.QueueEndAction
import ru.brareren.muzloprovod.data.ReplayGainSettings
import ru.brareren.muzloprovod.data.ResumeStore
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.ServerStore
import ru.brareren.muzloprovod.data.SettingsStore
import ru.brareren.muzloprovod.data.ShareLifetime
import ru.brareren.muzloprovod.data.ShareRequest
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SongLyrics
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.data.accountKey
import ru.brareren.muzloprovod.data.artistQueue
import ru.brareren.muzloprovod.data.loadArtistRatingTracks
import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.playback.PlaybackConnection
import ru.brareren.muzloprovod.playback.PlaybackState

/**
 * Holds the app's parts and its UI state; every screen's action comes here. Work that belongs to a
 * part (library loads, detail loads, search, playlists, shares) lives in the files beside this one.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Internal so helpers outside this class in the module can update the state; screens read only
     * the read-only uiState.
     */
    internal val _uiState = MutableStateFlow(AppUiState())
    val uiState: StateFlow<AppUiState> = _uiState.asStateFlow()

    internal val client = MusicLibrary(application)
    internal val shareClient = NavidromeClient()
    internal val store = ServerStore(application)
    internal val settingsStore = SettingsStore(application)
    internal val resumeStore = ResumeStore(application)
    internal val libraryCache = LibraryCache(application)
    internal val favoriteOrderStore = FavoriteOrderStore(application)
    /**
     * Held around libraryCache.save in saveCache, so concurrent cache writes run one at a time.
     */
    internal val cacheMutex = Mutex()
    internal val playback = PlaybackConnection(application, viewModelScope)
    val playbackState: StateFlow<PlaybackState> = playback.state
    val metaRatings = MetaRatingsController(application, viewModelScope)
    /**
     * Gets the queue as a lambda so each action reads the playback queue at the moment it runs,
     * not a list captured at construction.
     */
    private val playlistActions = PlaylistActions(
        application, viewModelScope, client, _uiState, { playback.state.value.queue }, ::withFavoriteStates,
    )

    /**
     * Incremented before each library load and handed to runLibraryLoad with it; searchRequest
     * below works the same way for searches and album browsing.
     */
    internal var libraryRequest = 0L
    internal var searchRequest = 0L
    /**
     * The user's favourites order, applied to every fetched favourites list in refreshFavorites,
     * replaced by reorderFavorites and emptied by resetLibraryState.
     */
    internal var favoriteOrderIds: List<String> = emptyList()
    internal val recentlyStarted = mutableMapOf<String, Long>()
    /**
     * Keyed by (accountKey, song id), so lyrics of one account are never shown for the same song
     * id on another; entries are not removed when the server changes.
     */
    internal val lyricsCache = mutableMapOf<Pair<String, String>, SongLyrics>()
    /**
     * The single in-flight detail load; it is cancelled before a new detail opens, on retry and on
     * back().
     */
    internal var detailJob: Job? = null
    /**
     * Stack of states taken by openDetail, popped by back() and emptied when the selected server
     * changes or is deleted.
     */
    internal val detailHistory = mutableListOf<DetailContext>()
    /**
     * Keyed by coverArtId alone, because URLs are built from the selected server; that is why
     * every server switch clears it.
     */
    internal val coverUrlCache = mutableMapOf<String, String>()
    private var libraryJob: Job? = null
    private var searchJob: Job? = null

    init {
        viewModelScope.launch {
            // Stored servers and the saved selection are read on the IO dispatcher, off the main
            // thread.
            val (servers, selectedId) = withContext(Dispatchers.IO) { loadServersAndSelection() }
            _uiState.update {
                it.copy(
                    servers = servers,
                    selectedServerId = selectedId,
                    screen = if (servers.any { server -> server.id == selectedId }) Screen.Home else Screen.Sources,
                )
            }
            // Initialised before its state flow starts being collected on the next line.
            metaRatings.initialize()
            // Each collect suspends for the life of the scope, so every collector gets its own
            // child coroutine and the library load below still runs.
            launch { metaRatings.state.collect(MetaStateCollector(this@AppViewModel)) }
            launch { playback.state.collect(PlaybackStateCollector(this@AppViewModel)) }
            launch { settingsStore.queueEndAction.collect(QueueEndActionCollector(this@AppViewModel)) }
            // distinctUntilChanged lets the profile collector react only when the selected server
            // actually changes, not on every state update.
            launch { SelectedServerFlow(uiState).distinctUntilChanged().collect(ServerProfileCollector(this@AppViewModel)) }
            // Only this startup load passes autoResume = true; later loads from retry or server
            // switch do not.
            _uiState.value.selectedServer?.let { loadLibrary(it, autoResume = true) }
            // loadLibrary only launches its job, so initializing turns false once the load has
            // started, not when it has finished.
            _uiState.update { it.copy(initializing = false) }
        }
    }

    internal fun unknownTitle() = getApplication<Application>().getString(R.string.unknown_title)

    internal fun unknownArtist() = getApplication<Application>().getString(R.string.unknown_artist)

    /** Marks each song starred when it is among the loaded favourites. */
    internal fun withFavoriteStates(songs: Collection<Song>): List<Song> {
        val state = _uiState.value
        // Until favourites are loaded, star flags are left as the server sent them instead of all
        // being cleared.
        if (!state.favoritesLoaded) return songs.toList()
        val ids = state.favorites.mapTo(HashSet()) { it.id }
        // Unchanged songs keep their instance. Example: favourites {a}, input [a(starred=false),
        // b(starred=false)] gives [a(starred=true), b as given].
        return songs.map { if (it.starred == it.id in ids) it else it.copy(starred = it.id in ids) }
    }

    internal fun refreshForgotten() {
        _uiState.update { it.copy(forgottenSongs = MusicMix.forgotten(it.songs, System.currentTimeMillis())) }
    }

    internal fun refreshFavorites(force: Boolean = false) {
        val server = _uiState.value.selectedServer ?: return
        // Only one refresh runs at a time; force (pull to refresh) reloads even when favourites
        // are already loaded.
        if (_uiState.value.favoritesLoading || (!force && _uiState.value.favoritesLoaded)) return
        _uiState.update { it.copy(favoritesLoading = true, favoritesPullRefreshing = force, favoritesError = null) }
        viewModelScope.launch {
            try {
                val favorites = client.favorites(server, unknownTitle(), unknownArtist()).withFavoriteOrder(favoriteOrderIds)
                // The account may have changed while the request ran; the result is then
                // discarded, and the finally block still clears the loading flags.
                if (_uiState.value.selectedServer?.accountKey() != server.accountKey()) return@launch
                _uiState.update { it.copy(favorites = favorites, favoritesLoaded = true) }
                // A separate update from the one above, because withFavoriteStates reads
                // _uiState.value and must already see the new favourites and favoritesLoaded =
                // true.
                _uiState.update { it.copy(songs = withFavoriteStates(it.songs), detailSongs = withFavoriteStates(it.detailSongs)) }
                playback.updateFavorites(favorites.mapTo(HashSet()) { it.id })
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                _uiState.update { it.copy(favoritesError = friendlyConnectionError(error)) }
            } finally {
                _uiState.update { it.copy(favoritesLoading = false, favoritesPullRefreshing = false) }
            }
        }
    }

    internal suspend fun saveCache(server: ServerProfile) {
        val state = _uiState.value
        // Skips the write when the selection has moved to another account, so one account's
        // library never lands in another's cache.
        if (state.selectedServer?.accountKey() != server.accountKey()) return
        // The snapshot is taken before waiting for the lock, so it reflects the state at call
        // time.
        val snapshot = LibrarySnapshot(state.songs, state.favorites, state.favoritesLoaded, state.newestAlbums, state.recentAlbums)
        cacheMutex.withLock { libraryCache.save(server, snapshot) }
    }

    internal fun resetLibraryState() {
        // Running loads and searches are cancelled first, so their results cannot land on the
        // fresh state.
        libraryJob?.cancel()
        searchJob?.cancel()
        favoriteOrderIds = emptyList()
        _uiState.update {
            // A new default state that keeps only these fields; library, favourites, search,
            // detail, playlist and share data all go back to their defaults.
            AppUiState(
                meta = it.meta, queueEndAction = it.queueEndAction, screen = it.screen, initializing = it.initializing,
                servers = it.servers, selectedServerId = it.selectedServerId, mixMode = it.mixMode,
                connectionSavedRevision = it.connectionSavedRevision,
            )
        }
    }

    internal fun loadLibrary(server: ServerProfile, autoResume: Boolean = false) {
        val request = ++libraryRequest
        libraryJob?.cancel()
        _uiState.update {
            // Playlists are marked loading only for Navidrome sources.
            it.copy(libraryLoading = true, libraryError = null, playlistsLoading = server.type == SourceType.Navidrome)
        }
        libraryJob = viewModelScope.launch { runLibraryLoad(autoResume, server, request) }
    }

    fun retryLibrary() {
        _uiState.value.selectedServer?.let { loadLibrary(it) }
    }

    fun refreshHome() {
        refreshForgotten()
        refreshFavorites()
    }

    // Navigation.

    fun navigate(screen: Screen) {
        _uiState.update {
            // Choosing the current screen is a no-op, so the remembered background and origin
            // screens are not overwritten with the screen itself.
            when (screen) {
                it.screen -> it
                // Player and Queue remember where they were opened from. Example: Home → Player
                // sets playerBackgroundScreen to Home, and collapsePlayer returns there.
                Screen.Player -> it.copy(screen = screen, playerBackgroundScreen = it.screen)
                Screen.Queue -> it.copy(screen = screen, queueOriginScreen = it.screen)
                else -> it.copy(screen = screen)
            }
        }
    }

    fun collapsePlayer() {
        _uiState.update { if (it.screen == Screen.Player) it.copy(screen = it.playerBackgroundScreen) else it }
    }

    fun back() {
        val state = _uiState.value
        when (state.screen) {
            Screen.Detail -> {
                // The detail load is cancelled before popping, so it cannot write into the state
                // that is being restored.
                detailJob?.cancel()
                val previous = detailHistory.removeLastOrNull()
                _uiState.update {
                    when {
                        // Empty history: leave the detail for Home.
                        previous == null -> it.copy(screen = Screen.Home, detailTarget = null)
                        // Going back from one detail to an earlier one stays on Detail and
                        // restores only the detail fields of that snapshot; detailLoading is
                        // forced off because its job is gone.
                        previous.origin == Screen.Detail -> it.copy(
                            detailTarget = previous.uiState.detailTarget,
                            detailSongs = previous.uiState.detailSongs,
                            detailAlbums = previous.uiState.detailAlbums,
                            detailLyrics = previous.uiState.detailLyrics,
                            detailError = previous.uiState.detailError,
                            detailOpenedFromPlayer = previous.uiState.detailOpenedFromPlayer,
                            detailLoading = false,
                        )
                        else -> it.copy(screen = previous.origin, detailTarget = null, detailOpenedFromPlayer = false)
                    }
                }
            }
            Screen.Player -> collapsePlayer()
            Screen.Queue -> _uiState.update { it.copy(screen = it.queueOriginScreen) }
            Screen.PlaybackSettings, Screen.PublicShares, Screen.MetaSettings -> navigate(Screen.Settings)
            // Without a selected server, back from Sources stays on Sources, since there is no
            // Home to show.
            Screen.Sources -> navigate(if (state.selectedServer != null) Screen.Settings else Screen.Sources)
            else -> navigate(Screen.Home)
        }
    }

    fun openDetail(target: DetailTarget) {
        val server = _uiState.value.selectedServer ?: return
        val state = _uiState.value
        // Pushes the whole current state with its screen, plus the targets of the contexts already
        // on the stack.
        detailHistory += DetailContext(state, state.screen, detailHistory.mapNotNull { it.uiState.detailTarget })
        detailJob?.cancel()
        _uiState.update {
            it.copy(
                screen = Screen.Detail,
                detailTarget = target,
                detailOpenedFromPlayer = if (it.screen == Screen.Detail) it.detailOpenedFromPlayer else it.screen == Screen.Player,
                detailLoading = true,
                detailSongs = emptyList(),
                detailAlbums = emptyList(),
                detailLyrics = null,
                detailError = null,
            )
        }
        // The server is captured above, so the load runs against the account selected when the
        // detail opened.
        detailJob = viewModelScope.launch { loadDetailContent(target, this@AppViewModel, server) }
    }

    /**
     * Reloads the current target in place; no history entry is pushed, unlike openDetail.
     */
    fun retryDetail() {
        val state = _uiState.value
        val server = state.selectedServer ?: return
        val target = state.detailTarget ?: return
        detailJob?.cancel()
        _uiState.update { it.copy(detailLoading = true, detailError = null) }
        detailJob = viewModelScope.launch { loadDetailContent(target, this@AppViewModel, server) }
    }

    internal fun rememberLyrics(key: Pair<String, String>, lyrics: SongLyrics) {
        lyricsCache[key] = lyrics
    }

    /** Keeps the player's lyrics status on the current song of the current account. */
    internal fun syncCurrentLyrics(state: PlaybackState) {
        val song = state.currentSong ?: return
        // Without an account key there is nothing to key lyrics on, so the status is left
        // untouched.
        val key = (state.accountKey ?: return) to song.id
        // Every playback emission calls this, so the early return keeps a Loading or Missing
        // status for the same song from being reset.
        if (_uiState.value.playerLyricsKey == key) return
        _uiState.update {
            it.copy(playerLyricsKey = key, playerLyricsStatus = if (key in lyricsCache) LyricsStatus.Available else LyricsStatus.Unknown)
        }
    }

    fun checkCurrentLyrics() {
        val server = _uiState.value.selectedServer ?: return
        val song = playback.state.value.currentSong ?: return
        // Uses the selected server's account key, the same key that rememberLyrics stores under.
        val key = server.accountKey() to song.id
        if (key in lyricsCache) {
            _uiState.update { it.copy(playerLyricsKey = key, playerLyricsStatus = LyricsStatus.Available) }
            return
        }
        _uiState.update { it.copy(playerLyricsKey = key, playerLyricsStatus = LyricsStatus.Loading) }
        viewModelScope.launch {
            val status = try {
                // A null result from the client means no lyrics (Missing); a non-null result is
                // cached for this account and song.
                client.lyrics(server, song)?.let { rememberLyrics(key, it); LyricsStatus.Available } ?: LyricsStatus.Missing
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                LyricsStatus.Error
            }
            // Applied only if the player still shows the same account and song; a result that
            // arrives after a song change is dropped.
            _uiState.update { if (it.playerLyricsKey == key) it.copy(playerLyricsStatus = status) else it }
        }
    }

    // Sources.

    fun connect(profile: ServerProfile) {
        val state = _uiState.value
        // Only one connection attempt at a time; taps while one is running are ignored.
        if (state.connectionInProgress) return
        val existing = state.servers.firstOrNull { it.id == profile.id }
        // A check is needed for a new profile or a changed URL, username or password; other edits
        // to a stored profile skip it.
        val needsCheck = existing == null ||
            existing.baseUrl != profile.baseUrl || existing.username != profile.username || existing.password != profile.password
        _uiState.update { it.copy(connectionInProgress = true, connectionError = null) }
        viewModelScope.launch { connectServer(needsCheck, profile, existing) }
    }

    fun selectServer(profile: ServerProfile) {
        // Selecting the server already in use just returns to Home, without reloading anything.
        if (profile.id == _uiState.value.selectedServerId) {
            navigate(Screen.Home)
            return
        }
        viewModelScope.launch {
            store.select(profile.id)
            detailJob?.cancel()
            detailHistory.clear()
            playback.clear()
            coverUrlCache.clear()
            // The selection is set before resetLibraryState, which keeps selectedServerId.
            _uiState.update { it.copy(selectedServerId = profile.id, screen = Screen.Home) }
            resetLibraryState()
            // Must follow resetLibraryState, which cancels libraryJob; called earlier, the new
            // load would be cancelled straight away.
            loadLibrary(profile)
        }
    }

    fun deleteSource(profile: ServerProfile) {
        viewModelScope.launch {
            // The profile is removed on the IO dispatcher, which returns the profiles that remain.
            val remaining = withContext(Dispatchers.IO) { removeRemainingProfile(this@AppViewModel, profile) }
            val wasSelected = profile.id == _uiState.value.selectedServerId
            _uiState.update { it.copy(servers = remaining) }
            // Deleting a profile that is not in use only updates the list.
            if (!wasSelected) return@launch
            detailJob?.cancel()
            detailHistory.clear()
            playback.clear()
            coverUrlCache.clear()
            // The first remaining profile becomes selected, but the screen still goes to Sources;
            // with none left, nothing is selected and nothing loads.
            val next = remaining.firstOrNull()
            next?.let { store.select(it.id) }
            _uiState.update { it.copy(selectedServerId = next?.id, screen = Screen.Sources) }
            resetLibraryState()
            next?.let { loadLibrary(it) }
        }
    }

    fun dismissConnectionError() = _uiState.update { it.copy(connectionError = null) }

    fun dismissActionError() = _uiState.update { it.copy(actionError = null) }

    fun dismissActionMessage() = _uiState.update { it.copy(actionMessage = null) }

    // Search and library lists.

    fun searchMusic(query: String) {
        val server = _uiState.value.selectedServer ?: return
        val request = ++searchRequest
        searchJob?.cancel()
        val tab = _uiState.value.libraryTab
        // Loading shows for any non-blank query and for any tab other than Tracks, even with a
        // blank query.
        _uiState.update { it.copy(searchQuery = query, searchError = null, searchLoading = query.isNotBlank() || tab != LibraryTab.Tracks) }
        // A blank query on Tracks only clears results and sends no request; the other tabs still
        // query with a blank string, which lists their items.
        if (query.isBlank() && tab == LibraryTab.Tracks) {
            _uiState.update { it.copy(searchSongs = emptyList()) }
            return
        }
        searchJob = viewModelScope.launch { searchMusicRequest(query, tab, this@AppViewModel, server, request) }
    }

    fun retrySearch() = searchMusic(_uiState.value.searchQuery)

    /**
     * The current query is run again on the new tab.
     */
    fun selectLibraryTab(tab: LibraryTab) {
        _uiState.update { it.copy(libraryTab = tab) }
        searchMusic(_uiState.value.searchQuery)
    }

    /** Fills the library's album list when it is still empty. */
    fun loadMoreAlbums() {
        val server = _uiState.value.selectedServer ?: return
        // Fetches only when no albums are listed yet and no search is running; the fetch takes a
        // new searchRequest number like a search does.
        if (_uiState.value.browseAlbums.isNotEmpty() || _uiState.value.searchLoading) return
        val request = ++searchRequest
        searchJob?.cancel()
        _uiState.update { it.copy(searchLoading = true) }
        searchJob = viewModelScope.launch { searchMusicRequest("", LibraryTab.Albums, this@AppViewModel, server, request) }
    }

    // Playback.

    /** Plays the song within the list the user sees it in. */
    fun play(song: Song) {
        val state = _uiState.value
        // The list is the one the current screen shows. Example: on Home with a non-blank query it
        // is searchSongs; if the song is not in that list, it plays alone.
        val list = when (state.screen) {
            Screen.Detail -> state.detailSongs
            Screen.Favorites -> state.favorites
            Screen.Queue, Screen.Player -> playback.state.value.queue
            else -> if (state.searchQuery.isNotBlank()) state.searchSongs else state.songs
        }.takeIf { songs -> songs.any { it.id == song.id } } ?: listOf(song)
        playSongAt(list, list.indexOfFirst { it.id == song.id })
    }

    fun playSongs(songs: List<Song>) = playSongAt(songs, 0)

    fun playSongAt(songs: List<Song>, index: Int) {
        val server = _uiState.value.selectedServer ?: return
        // An index outside the list, such as -1 from indexOf, plays nothing.
        val song = songs.getOrNull(index) ?: return
        playback.play(server, songs, song, directSelection = true)
    }

    /**
     * indexOf matches by equality, so a song no longer equal to a forgotten-list entry gives -1
     * and nothing plays.
     */
    fun playForgotten(song: Song) = playSongAt(_uiState.value.forgottenSongs, _uiState.value.forgottenSongs.indexOf(song))

    fun selectHomeSection(mode: MixMode) = _uiState.update { it.copy(mixMode = mode) }

    fun playMix(mode: MixMode) {
        selectHomeSection(mode)
        // The mix is built from the whole loaded library at the current time.
        playSongs(MusicMix.build(_uiState.value.songs, mode, System.currentTimeMillis()))
    }

    fun shuffleLibrary() = playSongs(_uiState.value.songs.shuffled())

    private fun playLoaded(shuffled: Boolean, load: suspend (ServerProfile) -> List<Song>) {
        val server = _uiState.value.selectedServer ?: return
        viewModelScope.launch {
            try {
                // Loaded songs get the current favourite flags before they are queued; shuffling
                // happens after loading.
                val songs = withFavoriteStates(load(server))
                playSongs(if (shuffled) songs.shuffled() else songs)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Load failures go to actionError, and nothing plays.
                _uiState.update { it.copy(actionError = friendlyConnectionError(error)) }
            }
        }
    }

    fun playAlbum(album: Album) = playLoaded(false) { client.albumSongs(it, album.id, unknownTitle(), unknownArtist()) }

    fun shuffleAlbum(album: Album) = playLoaded(true) { client.albumSongs(it, album.id, unknownTitle(), unknownArtist()) }

    fun playPlaylist(playlist: Playlist) = playLoaded(false) { client.playlistSongs(it, playlist.id, unknownTitle(), unknownArtist()) }

    fun shufflePlaylist(playlist: Playlist) = playLoaded(true) { client.playlistSongs(it, playlist.id, unknownTitle(), unknownArtist()) }

    /**
     * Only the first page (page 0) of the genre is loaded, and it is always shuffled.
     */
    fun playGenre(genre: Genre) = playLoaded(true) { client.genreSongsPage(it, genre.name, 0, unknownTitle(), unknownArtist()) }

    /** Plays the open detail's songs. */
    fun playAlbum(shuffled: Boolean = false) {
        val songs = _uiState.value.detailSongs
        playSongs(if (shuffled) songs.shuffled() else songs)
    }

    /** Plays everything of the open artist: the songs of its albums and the known ones, most played first. */
    fun playArtistAll(shuffled: Boolean = false) {
        val state = _uiState.value
        // Works only while an artist detail is open.
        val target = state.detailTarget as? DetailTarget.Artist ?: return
        // Ignored while an artist queue is already being built.
        if (state.artistQueueLoading) return
        _uiState.update { it.copy(artistQueueLoading = true) }
        playLoaded(shuffled) { server ->
            try {
                // Uses the albums and songs from the state read at the tap, not later updates.
                val albumSongs = albumSongsForArtist(state.detailAlbums, Semaphore(4), server)
                artistQueue(Artist(target.id, target.name), albumSongs, state.detailSongs)
            } finally {
                _uiState.update { it.copy(artistQueueLoading = false) }
            }
        }
    }

    fun togglePlayback() = playback.toggle()

    fun next() = playback.next()

    fun previous() = playback.previous()

    fun seekTo(positionMs: Long) = playback.seekTo(positionMs)

    fun setVolume(value: Float) = playback.setVolume(value)

    fun toggleQueueShuffle() = playback.toggleShuffle()

    fun cycleRepeat() = playback.cycleRepeat()

    fun retryContentRatings() = playback.retryContentRatings()

    fun setReplayGain(settings: ReplayGainSettings) = playback.setReplayGain(settings)

    fun setQueueEndAction(action: QueueEndAction) {
        // Only persisted here; uiState.queueEndAction changes through the settings collector
        // started in init.
        viewModelScope.launch { settingsStore.saveQueueEndAction(action) }
    }

    fun startRadio(song: Song) {
        val server = _uiState.value.selectedServer ?: return
        playback.playRadio(server, listOf(song), song)
    }

    fun playNext(song: Song) = enqueue(song, playNext = true)

    fun addToQueue(song: Song) = enqueue(song, playNext = false)

    private fun enqueue(song: Song, playNext: Boolean) {
        val server = _uiState.value.selectedServer ?: return
        playback.enqueue(server, song, playNext)
        _uiState.update {
            // The confirmation message is set right after the song is handed to playback, without
            // waiting for any result.
            it.copy(actionMessage = getApplication<Application>().getString(if (playNext) R.string.added_next else R.string.added_to_queue))
        }
    }

    fun skipToQueueItem(index: Int) {
        val server = _uiState.value.selectedServer ?: return
        val queue = playback.state.value.queue
        // Restarts the same queue from the chosen item; an index outside the queue does nothing.
        queue.getOrNull(index)?.let { playback.play(server, queue, it, directSelection = true) }
    }

    fun moveQueueItem(fromIndex: Int, toIndex: Int) = playback.moveQueueItem(fromIndex, toIndex)

    fun removeFromQueue(index: Int) = playback.removeQueueItem(index)

    fun clearQueue() = playback.clearQueue()

    /** Removes the queue item; the returned action puts it back. */
    fun removeQueueItemWithUndo(index: Int): (() -> Unit)? {
        val server = _uiState.value.selectedServer ?: return null
        // The whole playback state from before the removal is captured, so undo can rebuild the
        // queue around the original index.
        val previous = playback.state.value
        val song = previous.queue.getOrNull(index) ?: return null
        playback.removeQueueItem(index)
        return { playback.restoreQueueItem(server, song, index, previous) }
    }

    /** Clears the queue; the returned action brings it back. */
    fun clearQueueWithUndo(): (() -> Unit)? {
        val previous = playback.state.value
        // An empty queue has nothing to restore, so no undo action is returned.
        if (previous.queue.isEmpty()) return null
        playback.clearQueue()
        return { playback.restoreClearedQueue(previous) }
    }

    fun resumePlayback() {
        val server = _uiState.value.selectedServer ?: return
        val saved = _uiState.value.savedQueue ?: return
        // Plays the saved queue from the saved song at its saved position; nothing happens without
        // a saved current song.
        saved.currentSong?.let { playback.play(server, saved.songs, it, saved.resumePositionMs) }
    }

    // Favourites.

    fun toggleFavorite(song: Song) {
        val server = _uiState.value.selectedServer ?: return
        // A second tap while a like request for this song is still pending is ignored.
        if (song.id in _uiState.value.pendingLikeIds) return
        // The song counts as liked if either its flag or the favourites list says so. Example:
        // starred = false but present in favourites gives starred = false, an unlike.
        val starred = !(song.starred || _uiState.value.favorites.any { it.id == song.id })
        _uiState.update { it.copy(pendingLikeIds = it.pendingLikeIds + song.id) }
        viewModelScope.launch {
            try {
                client.setStarred(server, song.id, starred)
                if (_uiState.value.selectedServer?.accountKey() != server.accountKey()) return@launch
                _uiState.update { state ->
                    val favorites = if (starred) {
                        // Any old entry is removed first, so a newly liked song appears once and
                        // at the end.
                        state.favorites.filterNot { it.id == song.id } + song.copy(starred = true)
                    } else {
                        state.favorites.filterNot { it.id == song.id }
                    }
                    fun List<Song>.marked() = map { if (it.id == song.id) it.copy(starred = starred) else it }
                    state.copy(
                        favorites = favorites,
                        songs = state.songs.marked(),
                        detailSongs = state.detailSongs.marked(),
                        searchSongs = state.searchSongs.marked(),
                    )
                }
                // Playback gets the ids from the state just written, then the snapshot is saved to
                // the cache.
                playback.updateFavorites(_uiState.value.favorites.mapTo(HashSet()) { it.id })
                saveCache(server)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                _uiState.update { it.copy(actionError = friendlyConnectionError(error)) }
            } finally {
                // The pending mark is cleared whether the request succeeded or failed.
                _uiState.update { it.copy(pendingLikeIds = it.pendingLikeIds - song.id) }
            }
        }
    }

    /** Likes or unlikes the song that is playing. */
    fun toggleLike() {
        playback.state.value.currentSong?.let(::toggleFavorite)
    }

    fun reorderFavorites(visibleIds: List<String>) {
        val server = _uiState.value.selectedServer ?: return
        // Ids that do not match the favourites shown leave the list unchanged, and that unchanged
        // order is still stored below.
        val favorites = _uiState.value.favorites.reorderVisibleFavorites(visibleIds)
        // Stored in memory, so later favourites refreshes keep this order.
        favoriteOrderIds = favorites.map { it.id }
        _uiState.update { it.copy(favorites = favorites) }
        // Saved in the background; the new order is already on screen.
        viewModelScope.launch { persistFavoriteOrder(server, favoriteOrderIds) }
    }

    // Playlists.

    fun choosePlaylistFor(song: Song) = playlistActions.choosePlaylistFor(song)

    fun dismissPlaylistPicker() = playlistActions.dismissPlaylistPicker()

    fun addSelectedSongToPlaylist(playlist: Playlist) = playlistActions.addSelectedSongToPlaylist(playlist)

    fun createPlaylistForSelectedSong(name: String) = playlistActions.createPlaylistForSelectedSong(name)

    fun saveQueueAsPlaylist(name: String) = playlistActions.saveQueueAsPlaylist(name)

    fun removePlaylistTrack(index: Int) = playlistActions.removePlaylistTrack(index)

    fun reorderPlaylistTracks(tracks: List<Song>) = playlistActions.reorderPlaylistTracks(tracks)

    fun renamePlaylist(name: String) = playlistActions.renamePlaylist(name)

    fun deletePlaylist() = playlistActions.deletePlaylist()

    // Covers.

    fun coverArtUrl(song: Song): String = coverArtUrl(song.coverArtId).orEmpty()

    fun coverArtUrl(coverArtId: String?): String? {
        val server = _uiState.value.selectedServer ?: return null
        if (coverArtId.isNullOrBlank()) return null
        // Cache hits skip building the URL; the key holds no server, which is why server switches
        // clear the cache.
        return coverUrlCache.getOrPut(coverArtId) { client.coverArtUrl(server, coverArtId) }
    }

    // Sharing.

    internal suspend fun prepareTrackShare(song: Song, lifetime: ShareLifetime?): TrackShare? {
        val server = _uiState.value.selectedServer ?: return null
        return buildTrackShare(server, song, this, lifetime)
    }

    internal suspend fun prepareCollectionShare(request: ShareRequest, lifetime: ShareLifetime): TrackShare? {
        // Collection shares exist only for Navidrome sources; any other source gets null.
        val server = _uiState.value.selectedServer?.takeIf { it.type == SourceType.Navidrome } ?: return null
        // The expiry is computed from the current time when the share is created.
        val expiresAt = lifetime.expiresAt(System.currentTimeMillis())
        return TrackShare(
            text = shareClient.createShare(server, request.ids, expiresAt, request.title),
            title = request.title,
            kind = request.kind,
            artist = request.artist,
            expiresAtMs = expiresAt,
        )
    }

    internal fun reportShareError() = _uiState.update { it.copy(actionError = getApplication<Application>().getString(R.string.share_failed)) }

    fun refreshPublicShares() {
        // Does nothing unless the selected source is Navidrome.
        val server = _uiState.value.selectedServer?.takeIf { it.type == SourceType.Navidrome } ?: return
        _uiState.update { it.copy(publicSharesLoading = true, publicSharesError = null) }
        viewModelScope.launch {
            try {
                val shares = shareClient.shares(server)
                // The list is applied only if the same account is still selected.
                if (_uiState.value.selectedServer?.accountKey() == server.accountKey()) _uiState.update { it.copy(publicShares = shares) }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                _uiState.update { it.copy(publicSharesError = friendlyConnectionError(error)) }
            } finally {
                _uiState.update { it.copy(publicSharesLoading = false) }
            }
        }
    }

    fun revokePublicShare(share: PublicShare) = changePublicShare(share, null)

    fun extendPublicShare(share: PublicShare, lifetime: ShareLifetime) = changePublicShare(share, lifetime)

    private fun changePublicShare(share: PublicShare, lifetime: ShareLifetime?) {
        val server = _uiState.value.selectedServer ?: return
        // Only one share change at a time; publicShareMutationId records which share it concerns.
        if (_uiState.value.publicShareMutation) return
        _uiState.update { it.copy(publicShareMutation = true, publicShareMutationId = share.id) }
        viewModelScope.launch { mutatePublicShare(lifetime, server, share) }
    }

    // Ratings.

    fun rateAlbum(rating: ManualRating, onResult: (String?) -> Unit) {
        val server = _uiState.value.selectedServer ?: return
        val album = _uiState.value.detailTarget as? DetailTarget.Album ?: return
        // Album details are passed as a lambda, so the fetch happens only when metaRatings calls
        // it.
        metaRatings.rateAlbum(server.accountKey(), album.id, rating, {
            client.albumDetails(server, album.id, unknownTitle(), unknownArtist())
        }, onResult)
    }

    fun rateArtist(ids: List<String>, rating: ManualRating, onResult: (String?) -> Unit) {
        val server = _uiState.value.selectedServer ?: return
        val artist = _uiState.value.detailTarget as? DetailTarget.Artist ?: return
        metaRatings.rateArtist(server.accountKey(), artist.id, ids, rating, onResult)
    }

    suspend fun loadArtistRatingTracks(): List<String> {
        // Returns an empty list when no server is selected or no artist detail is open.
        val server = _uiState.value.selectedServer ?: return emptyList()
        val artist = _uiState.value.detailTarget as? DetailTarget.Artist ?: return emptyList()
        return loadArtistRatingTracks(
            Artist(artist.id, artist.name),
            loadAlbums = { client.artistAlbums(server, artist.id) },
            loadAlbum = { client.albumDetails(server, it, unknownTitle(), unknownArtist()) },
            loadPage = { client.libraryPage(server, it, unknownTitle(), unknownArtist()) },
        )
    }

    override fun onCleared() {
        // Releases the playback connection when the view model is cleared.
        playback.release()
    }
}

// Songs missing from orderedIds come first, then the listed ones in the given order.
internal fun List<Song>.withFavoriteOrder(orderedIds: List<String>): List<Song> {
    // Example: songs [A, B, C], orderedIds [C, X, A] gives visible [C, A] (X has no song),
    // unlisted [B], result [B, C, A].
    val songsById = associateBy { it.id }
    return orderedIds
        .mapNotNull(songsById::get)
        .distinctBy { it.id }
        .let { visible -> filterNot { it.id in orderedIds.toSet() } + visible }
}

// Rearranges only the songs whose ids are in visibleIds; all other songs keep their positions.
internal fun List<Song>.reorderVisibleFavorites(visibleIds: List<String>): List<Song> {
    // Example: [A, B, C, D] with visibleIds [C, A] passes every check; replacements yield C then
    // A, giving [C, B, A, D].
    val visibleIdSet = visibleIds.toSet()
    val currentVisibleIds = filter { it.id in visibleIdSet }.map(Song::id)
    // Duplicate ids, here or in the list, or a set that differs from the songs currently visible,
    // leave the list unchanged, so next() below can never run out.
    if (visibleIds.size != visibleIdSet.size || visibleIds.size != currentVisibleIds.size || visibleIdSet != currentVisibleIds.toSet()) return this

    val songsById = associateBy { it.id }
    val replacements = visibleIds.mapNotNull(songsById::get).iterator()
    return map { song -> if (song.id in visibleIdSet) replacements.next() else song }
}

internal fun AppViewModel.friendlyConnectionError(error: Throwable): String {
    // Walks the cause chain to the innermost throwable, so a wrapped timeout still maps to the
    // timeout message; an SSL failure anywhere in the chain maps to the SSL message.
    val root = generateSequence(error) { it.cause }.let { chain -> chain.firstOrNull { it is SSLException } ?: chain.last() }
    val resources = getApplication<Application>().resources
    // Each chain is matched by the type of the chosen throwable; any type not listed gets the
    // generic connection message.
    return when (root) {
        is SecurityException -> resources.getString(R.string.local_permission_needed)
        is SocketTimeoutException -> resources.getString(R.string.error_timeout)
        is UnknownHostException -> resources.getString(R.string.error_unknown_host)
        is ConnectException -> resources.getString(R.string.error_connection_refused)
        is SSLException -> resources.getString(R.string.error_ssl)
        else -> resources.getString(R.string.error_connection_generic)
    }
}
