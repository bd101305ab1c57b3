/*
 * Lists the two source types: Navidrome and Local.
 */
package ru.brareren.muzloprovod.data

enum class SourceType {
    Navidrome,
    Local,
}
