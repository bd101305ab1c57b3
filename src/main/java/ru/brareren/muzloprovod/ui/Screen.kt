/*
 * Lists every screen the UI can navigate to by value.
 */
package ru.brareren.muzloprovod.ui

enum class Screen { Home, Library, Favorites, Player, Queue, Settings, PlaybackSettings, PublicShares, Sources, Detail, MetaSettings }
