/*
 * Treats only unspecified I/O errors and network connection failures or timeouts as transient, so
 * playback retries them.
 */
package ru.brareren.muzloprovod.playback

import androidx.media3.common.PlaybackException

fun isRetryablePlaybackError(errorCode: Int): Boolean =
    errorCode == PlaybackException.ERROR_CODE_IO_UNSPECIFIED ||
        errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED ||
        errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
