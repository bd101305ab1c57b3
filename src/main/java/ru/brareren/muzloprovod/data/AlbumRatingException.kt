package ru.brareren.muzloprovod.data

/**
 * An album or batch rating that cannot be sent; the message is shown to the user as it is.
 */
class AlbumRatingException(message: String) : Exception(message)
