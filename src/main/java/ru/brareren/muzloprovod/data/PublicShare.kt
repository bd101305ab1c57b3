/*
 * A shared link with its visit count, optional creation and expiry times, and a kind that defaults
 * to Collection.
 */
package ru.brareren.muzloprovod.data

data class PublicShare(
    val id: String,
    val url: String,
    val title: String,
    val description: String,
    val expiresAtMs: Long?,
    val createdAtMs: Long?,
    val visitCount: Long,
    val kind: ShareKind = ShareKind.Collection,
    val artist: String? = null,
) {
    /**
     * A null expiry never expires, and the boundary counts as expired: expiresAtMs 1000 at nowMs
     * 1000 gives true.
     */
    fun isExpired(nowMs: Long): Boolean = expiresAtMs != null && expiresAtMs <= nowMs
}
