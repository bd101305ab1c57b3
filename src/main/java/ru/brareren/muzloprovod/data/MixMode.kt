/*
 * Lists the three mix modes: All, Favorites and Discoveries.
 */
package ru.brareren.muzloprovod.data

enum class MixMode { All, Favorites, Discoveries }
