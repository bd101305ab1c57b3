/*
 * Two values naming what happens when the queue ends: Stop or Radio.
 */
package ru.brareren.muzloprovod.data

enum class QueueEndAction { Stop, Radio }
