/*
 * Room row for one saved server, with the password kept encrypted, the source type stored as its
 * enum name, and a sort order.
 */
package ru.brareren.muzloprovod.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "server_profiles")
data class ServerProfileEntity(
    @PrimaryKey val id: String,
    val name: String,
    val baseUrl: String,
    val username: String,
    val encryptedPassword: String,
    val sourceType: String,
    val sortOrder: Int,
)
