package ru.brareren.muzloprovod.ui

import android.app.Application
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song

// Songs missing from orderedIds come first, then the listed ones in the given order.
internal fun List<Song>.withFavoriteOrder(orderedIds: List<String>): List<Song> {
    // With duplicate song ids the last song for that id wins.
    val songsById = associateBy { it.id }
    return orderedIds
        .mapNotNull(songsById::get)
        .distinctBy { it.id }
        .let { visible -> filterNot { it.id in orderedIds.toSet() } + visible }
}

// Rearranges only the songs whose ids are in visibleIds; all other songs keep their positions.
internal fun List<Song>.reorderVisibleFavorites(visibleIds: List<String>): List<Song> {
    val visibleIdSet = visibleIds.toSet()
    val currentVisibleIds = filter { it.id in visibleIdSet }.map(Song::id).toSet()
    // Duplicate ids, or a set that differs from the songs currently visible, leave the list
    // unchanged, so next() below can never run out.
    if (visibleIds.size != visibleIdSet.size || visibleIdSet != currentVisibleIds) return this

    val songsById = associateBy { it.id }
    val replacements = visibleIds.mapNotNull(songsById::get).iterator()
    // Each visible slot takes the next song in visibleIds order; e.g. [a,X,b] with visibleIds
    // [b,a] gives [b,X,a].
    return map { song -> if (song.id in visibleIdSet) replacements.next() else song }
}

internal fun AppViewModel.friendlyConnectionError(error: Throwable): String {
    // Walks the cause chain to the innermost throwable, so a wrapped timeout still maps to the
    // timeout message.
    val root = generateSequence(error) { it.cause }.last()
    val resources = getApplication<Application>().resources
    return when (root) {
        is SecurityException -> resources.getString(R.string.local_permission_needed)
        is SocketTimeoutException -> resources.getString(R.string.error_timeout)
        is UnknownHostException -> resources.getString(R.string.error_unknown_host)
        is ConnectException -> resources.getString(R.string.error_connection_refused)
        is SSLException -> resources.getString(R.string.error_ssl)
        else -> resources.getString(R.string.error_connection_generic)
    }
}
