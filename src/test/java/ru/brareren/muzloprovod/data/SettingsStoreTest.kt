/*
 * Checks that SettingsStore keeps the queue end action and the ReplayGain settings, and that
 * FavoriteOrderStore keeps a favorite order per account. Each value is read back through a new
 * instance, so it comes from storage.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun settingsAndFavoriteOrderAreKept() = runBlocking(Dispatchers.IO) {
        val settings = SettingsStore(context)
        settings.saveQueueEndAction(QueueEndAction.Stop)
        val gain = ReplayGainSettings(ReplayGainMode.Album, preampDb = 20f, preventClipping = false)
        settings.saveReplayGain(gain)
        assertEquals(QueueEndAction.Stop, SettingsStore(context).queueEndAction.first())
        // The preamp is kept within ±12 dB.
        assertEquals(gain.copy(preampDb = 12f), SettingsStore(context).replayGain.first())

        val orders = FavoriteOrderStore(context)
        val server = ServerProfile("n", "Дом", "http://127.0.0.1:4533", "me", "p")
        // The order is kept as given, not sorted.
        orders.save(server, listOf("s3", "s1", "s2"))
        assertEquals(listOf("s3", "s1", "s2"), FavoriteOrderStore(context).load(server))
        // An account with no saved order gets an empty list, not null.
        assertEquals(emptyList<String>(), orders.load(server.copy(id = "other")))
    }
}
