package ru.brareren.muzloprovod.data

import java.security.MessageDigest

fun ServerProfile.accountKey(): String {
    val digest = MessageDigest.getInstance("SHA-256")
    val source = buildString {
        append(id)
        append('\n')
        // Dropping whitespace and trailing slashes makes equivalent URLs yield the same key.
        append(baseUrl.trim().trimEnd('/'))
        append('\n')
        append(username)
    }
    return digest.digest(source.toByteArray())
        .joinToString(separator = "") { byte -> "%02x".format(byte) }
}
