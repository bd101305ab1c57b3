package ru.brareren.muzloprovod.ui

import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.brareren.muzloprovod.data.MetaSettingsStore
import ru.brareren.muzloprovod.data.RatingKey
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.accountKey
import ru.brareren.muzloprovod.data.metaSettings
import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.stubs.MetaServiceStub

/** Connecting the meta service through the controller, as the settings dialog does. */
@RunWith(RobolectricTestRunner::class)
class MetaRatingsControllerTest {
    @Test
    fun connectsServiceAndRatesTrack() {
        // Port 0 lets the stub take a free port.
        val stub = MetaServiceStub.start(0, "secret")
        val context = RuntimeEnvironment.getApplication()
        // One thread runs both the controller's scope and the runBlocking calls, so test steps
        // never overlap the controller's own work.
        val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        val scope = CoroutineScope(dispatcher)
        val profile = ServerProfile("p1", "Дом", "http://music.local", "user", "password")
        val controller = MetaRatingsController(context, scope)
        try {
            runBlocking(dispatcher) {
                controller.initialize()
                controller.setServer(profile)
            }
            // A wrong token: the registration fails with the authorization message.
            val refused = CompletableDeferred<Boolean>()
            // The callback receives false when the registration fails.
            runBlocking(dispatcher) { controller.registerSource(stub.url, "wrong", profile) { refused.complete(it) } }
            runBlocking {
                assertFalse(withTimeout(10_000) { refused.await() })
                assertEquals("Неверный API-токен. Проверьте его в подключении сервиса.", controller.state.value.error)
            }
            val registered = CompletableDeferred<Boolean>()
            val saved = CompletableDeferred<Unit>()
            runBlocking(dispatcher) { controller.registerSource(stub.url, "secret", profile) { registered.complete(it) } }
            runBlocking { assertTrue(withTimeout(10_000) { registered.await() }) }
            runBlocking(dispatcher) { controller.save(stub.url, "secret") { saved.complete(Unit) } }
            // Saved, health checked and the source bound.
            val state = runBlocking {
                withTimeout(10_000) { saved.await() }
                // Saving is confirmed first, then the health check message and the source binding.
                withTimeout(10_000) { controller.state.first { it.sourceReady && it.message == "Подключение работает" } }
            }
            assertTrue(state.configured && state.account == profile.accountKey())
            runBlocking {
                assertEquals("secret", MetaSettingsStore(context).load()!!.token)
                // The token is stored encrypted.
                assertNotEquals("secret", context.metaSettings.data.first()[stringPreferencesKey("encrypted_token")])
            }
            val song = Song("t1", "Песня", "Артист", "Альбом", null, 180, false)
            val rated = CompletableDeferred<Boolean>()
            runBlocking(dispatcher) { controller.set(profile.accountKey(), song, ManualRating.EXPLICIT) { rated.complete(it) } }
            runBlocking { assertTrue(withTimeout(10_000) { rated.await() }) }
            // Ratings are keyed by the source id and the track id.
            val key = RatingKey(state.sourceId!!, "t1")
            runBlocking { withTimeout(10_000) { controller.state.first { it.ratings[key]?.value?.rating == ManualRating.EXPLICIT } } }
        } finally {
            // The scope is cancelled before the executor closes, so no coroutine is left to
            // dispatch to a closed thread.
            scope.cancel()
            dispatcher.close()
            stub.stop()
        }
    }
}
