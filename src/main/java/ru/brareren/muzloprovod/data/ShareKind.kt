/*
 * Lists the kinds of item that can be shared.
 */
package ru.brareren.muzloprovod.data

enum class ShareKind {
    Track,
    Album,
    Artist,
    Playlist,
    Collection,
}
