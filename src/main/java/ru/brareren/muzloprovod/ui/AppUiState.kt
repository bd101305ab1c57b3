/*
 * Holds, as one immutable value, everything the UI draws: the current screen, server profiles and
 * selection, library lists, search, favorites, playlists, public shares, lyrics, the detail view,
 * and progress and error flags. Most data areas pair a list with a loading flag and a nullable
 * error message, so a screen can show content, a spinner and an error independently. As a data
 * class, it is changed by making copies, so holders of an older snapshot do not see later changes.
 * The selected profile is looked up from the server list and the selected id, not stored a second
 * time.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.data.Artist
import ru.brareren.muzloprovod.data.Genre
import ru.brareren.muzloprovod.data.MixMode
import ru.brareren.muzloprovod.data.Playlist
import ru.brareren.muzloprovod.data.PublicShare
import ru.brareren.muzloprovod.data.QueueEndAction
import ru.brareren.muzloprovod.data.SavedQueue
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SongLyrics

data class AppUiState(
    val meta: MetaUiState = MetaUiState(),
    val publicShares: List<PublicShare> = emptyList(),
    val publicSharesLoading: Boolean = false,
    val publicSharesError: String? = null,
    val publicShareMutation: Boolean = false,
    val publicShareMutationId: String? = null,
    val queueEndAction: QueueEndAction = QueueEndAction.Radio,
    val screen: Screen = Screen.Sources,
    val playerBackgroundScreen: Screen = Screen.Home,
    val queueOriginScreen: Screen = Screen.Home,
    val initializing: Boolean = true,
    val servers: List<ServerProfile> = emptyList(),
    val selectedServerId: String? = null,
    val songs: List<Song> = emptyList(),
    val libraryTab: LibraryTab = LibraryTab.Tracks,
    val browseAlbums: List<Album> = emptyList(),
    val browseArtists: List<Artist> = emptyList(),
    val playlists: List<Playlist> = emptyList(),
    val playlistsLoading: Boolean = false,
    val playlistsError: String? = null,
    val genres: List<Genre> = emptyList(),
    val searchQuery: String = "",
    val searchSongs: List<Song> = emptyList(),
    val searchLoading: Boolean = false,
    val searchError: String? = null,
    val favorites: List<Song> = emptyList(),
    val favoritesLoading: Boolean = false,
    val favoritesPullRefreshing: Boolean = false,
    val favoritesError: String? = null,
    val favoritesLoaded: Boolean = false,
    val pendingLikeIds: Set<String> = emptySet(),
    val newestAlbums: List<Album> = emptyList(),
    val recentAlbums: List<Album> = emptyList(),
    val forgottenSongs: List<Song> = emptyList(),
    val savedQueue: SavedQueue? = null,
    val playerLyricsKey: Pair<String, String>? = null,
    val playerLyricsStatus: LyricsStatus = LyricsStatus.Unknown,
    val mixMode: MixMode = MixMode.All,
    val actionError: String? = null,
    val actionMessage: String? = null,
    val playlistSaving: Boolean = false,
    val playlistMutationInProgress: Boolean = false,
    val playlistTargetSong: Song? = null,
    val libraryLoading: Boolean = false,
    val libraryError: String? = null,
    val connectionInProgress: Boolean = false,
    val connectionError: String? = null,
    val connectionSavedRevision: Long = 0,
    val detailTarget: DetailTarget? = null,
    val detailOpenedFromPlayer: Boolean = false,
    val detailLoading: Boolean = false,
    val artistQueueLoading: Boolean = false,
    val detailLyrics: SongLyrics? = null,
    val detailSongs: List<Song> = emptyList(),
    val detailAlbums: List<Album> = emptyList(),
    val detailError: String? = null,
) {
    // Returns the first profile whose id matches. It is null when no id is selected or when the id
    // is no longer in servers, such as after that profile is removed from the list.
    val selectedServer: ServerProfile?
        get() = servers.firstOrNull { it.id == selectedServerId }
}
